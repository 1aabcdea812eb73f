package com.lc.ibps.cloud.mq.consumer.api.consumer;

/**
 * 队列消费者
 *
 * @param <M> 消息类型
 */
public interface IQueueConsumer<M> {
    /**
     * 接收队列消息
     *
     * @param message 消息
     */
    void popup(M message);
}
