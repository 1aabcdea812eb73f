/*
 * Carries one queued message: a payload plus a message type or a command type, which the example
 * publisher sets depending on the exchange it sends to.
 */
package com.lc.ibps.cloud.mq.core.model;

import java.io.Serializable;

/**
 * 默认消息，以 Java 序列化在队列中传递
 *
 * @param <T> 消息内容类型
 */
public class DefaultMessage<T> implements Message<T>, Serializable {
    /**
     * Fixed so that a serialized message stays readable after the class is rebuilt with compatible
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private String messageType;
    private String commandType;
    private T payload;

    @Override
    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}
