/*
 * Receives messages from the message queue and passes each one to a handler bean chosen by its
 * message type. Spring fills the handler map with handler beans keyed by bean name. popup
 * lowercases the type to form the lookup key. Messages lacking a type or a matching handler are
 * logged and dropped.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit;

import com.lc.ibps.cloud.mq.consumer.api.consumer.IQueueConsumer;
import com.lc.ibps.cloud.mq.consumer.api.handler.IMessageQueueHandler;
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
 * rabbit 消息队列消费者
 */
@RabbitListener(bindings = @QueueBinding(
        value = @Queue(value = "ibps.topic.message"),
        exchange = @Exchange(value = "ibps.exchange.message")
))
public class RabbitMessageQueueConsumer<M extends Message<?>> implements IQueueConsumer<M> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    // Spring swaps this empty map for every IMessageQueueHandler bean keyed by its bean name.
    @Autowired
    private Map<String, IMessageQueueHandler<Message<?>>> messageQueueHandlers = new HashMap<String, IMessageQueueHandler<Message<?>>>();

    /**
     * 接收消息队列消息
     *
     * @param message 消息
     */
    @Override
    @RabbitHandler
    public void popup(M message) {
        // A null message type would throw in toLowerCase below, so it is caught here.
        if (null == message || null == message.getMessageType()) {
            logger.warn("message or handler type is null.");
            return;
        }
        // 按小写的消息类型查找处理器 bean
        String handlerKey = message.getMessageType().toLowerCase() + "MessageQueueHandler";
        // For a message type of SMS the key is smsMessageQueueHandler, so handler bean names must
        // use the lowercased type.
        IMessageQueueHandler<Message<?>> messageQueueHandler = messageQueueHandlers.get(handlerKey);
        if (null != messageQueueHandler) {
            messageQueueHandler.send(message);
        } else {
            logger.warn("the handler type of {} is null.", message.getMessageType());
        }
    }
}
