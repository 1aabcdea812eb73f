package com.lc.ibps.cloud.mq.consumer.api.handler;

/**
 * 消息队列处理器，bean 名为 {@code <小写的消息类型>MessageQueueHandler}
 *
 * @param <M> 消息类型
 */
public interface IMessageQueueHandler<M> {
    /**
     * 处理消息
     *
     * @param message 消息
     */
    void send(M message);
}
