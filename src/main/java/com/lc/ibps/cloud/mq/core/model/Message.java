package com.lc.ibps.cloud.mq.core.model;

/**
 * 队列消息
 *
 * @param <T> 消息内容类型
 */
public interface Message<T> {
    /**
     * @return 消息类型，消息队列按它查找处理器
     */
    String getMessageType();

    /**
     * @return 命令类型，命令队列按它查找处理器
     */
    String getCommandType();

    /**
     * @return 消息内容
     */
    T getPayload();
}
