/*
 * Receives command messages from the command queue and passes each one to a handler bean picked by
 * its command type. Spring fills the handler map with handler beans keyed by bean name. popup
 * builds a key from the command type and looks it up in that map. A message with no command type,
 * or no matching bean, is logged and dropped.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit;

import cn.hutool.core.util.StrUtil;

import com.lc.ibps.cloud.mq.consumer.api.consumer.IQueueConsumer;
import com.lc.ibps.cloud.mq.consumer.api.handler.ICommandQueueHandler;
import com.lc.ibps.cloud.mq.core.model.Message;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * rabbit 命令队列消费者
 */
@RabbitListener(bindings = @QueueBinding(
        value = @Queue(value = "ibps.topic.command"),
        exchange = @Exchange(value = "ibps.exchange.command")
))
public class RabbitCommandQueueConsumer<M extends Message<?>> implements IQueueConsumer<M> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    // Spring replaces this empty map with every ICommandQueueHandler bean keyed by bean name, so
    // bean names must match the keys popup builds.
    @Autowired
    private Map<String, ICommandQueueHandler<Message<?>>> commandQueueHandlers = new HashMap<String, ICommandQueueHandler<Message<?>>>();

    /**
     * 接收命令队列消息
     *
     * @param message 命令消息
     */
    @Override
    @RabbitHandler
    public void popup(M message) {
        // With no command type no key can be built, so the message is only logged.
        if (null == message || null == message.getCommandType()) {
            logger.warn("message or handler type is null.");
            return;
        }
        // 按命令类型的驼峰名查找处理器 bean
        String handlerKey = StrUtil.toCamelCase(message.getCommandType()) + "CommandQueueHandler";
        // For a command type of user_sync the key is userSyncCommandQueueHandler, and null means
        // no bean has that name.
        ICommandQueueHandler<Message<?>> commandQueueHandler = commandQueueHandlers.get(handlerKey);
        if (null != commandQueueHandler) {
            commandQueueHandler.send(message);
        } else {
            logger.warn("the handler type of {} is null.", message.getCommandType());
        }
    }
}
