package com.lc.ibps.cloud.mq.consumer.api.handler;

/**
 * 命令队列处理器，bean 名为 {@code <驼峰的命令类型>CommandQueueHandler}
 *
 * @param <M> 消息类型
 */
public interface ICommandQueueHandler<M> {
    /**
     * 处理命令
     *
     * @param message 命令消息
     */
    void send(M message);
}
