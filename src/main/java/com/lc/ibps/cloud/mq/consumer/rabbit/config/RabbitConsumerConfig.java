/*
 * Builds the RabbitMQ connection, template and listener container factory from
 * RabbitConsumerConfigure settings, and registers the two queue consumers as beans. Registration
 * is what lets @EnableRabbit find their @RabbitListener bindings, since the consumer classes carry
 * no component annotation. The template and the container factory both get their connections from
 * connectionFactory(). The connection factory and template yield to beans of the same name defined
 * elsewhere.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit.config;

import com.lc.ibps.cloud.mq.consumer.api.consumer.IQueueConsumer;
import com.lc.ibps.cloud.mq.consumer.rabbit.RabbitCommandQueueConsumer;
import com.lc.ibps.cloud.mq.consumer.rabbit.RabbitMessageQueueConsumer;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * rabbit 消费者配置
 */
@EnableRabbit
@Configuration
public class RabbitConsumerConfig {
    /**
     * Holds host, credentials, virtual host, confirm mode and consumer sizing read by every
     * factory method below.
     */
    @Autowired
    private RabbitConsumerConfigure rabbitConsumerConfigure;

    @Bean
    @ConditionalOnMissingBean(name = "connectionFactory")
    public ConnectionFactory connectionFactory() {
        CachingConnectionFactory connectionFactory = new CachingConnectionFactory();
        connectionFactory.setHost(rabbitConsumerConfigure.getHost());
        connectionFactory.setPort(rabbitConsumerConfigure.getPort());
        connectionFactory.setUsername(rabbitConsumerConfigure.getUsername());
        connectionFactory.setPassword(rabbitConsumerConfigure.getPassword());
        connectionFactory.setVirtualHost(rabbitConsumerConfigure.getVirtualHost());
        // Publisher confirms make the broker acknowledge each published message on this
        // connection.
        connectionFactory.setPublisherConfirms(rabbitConsumerConfigure.isPublisherConfirms());
        return connectionFactory;
    }

    /**
     * Prototype scope gives each injection point its own RabbitTemplate over the shared connection
     * factory.
     */
    @Bean
    @Scope("prototype")
    @ConditionalOnMissingBean(name = "rabbitTemplate")
    public RabbitTemplate rabbitTemplate() {
        return new RabbitTemplate(this.connectionFactory());
    }

    @Bean
    public SimpleRabbitListenerContainerFactory rabbitListenerContainerFactory() {
        SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
        factory.setConnectionFactory(this.connectionFactory());
        //消费者的个数
        factory.setConcurrentConsumers(rabbitConsumerConfigure.getConcurrentConsumers());
        // Consumers start at the concurrent count and may be scaled up to this maximum under load.
        factory.setMaxConcurrentConsumers(rabbitConsumerConfigure.getMaxConcurrentConsumers());
        // Caps how many unacknowledged messages the broker pushes to each consumer at a time.
        factory.setPrefetchCount(rabbitConsumerConfigure.getPrefetchCount());
        return factory;
    }

    /**
     * 消息队列消费者
     *
     * @return 消息队列消费者
     */
    @Bean
    public IQueueConsumer<DefaultMessage<?>> rabbitMessageQueueConsumer() {
        // Typed with DefaultMessage, so popup receives DefaultMessage instances from the message
        // queue.
        return new RabbitMessageQueueConsumer<>();
    }

    /**
     * 命令行队列消费者
     *
     * @return 命令队列消费者
     */
    @Bean
    public IQueueConsumer<DefaultMessage<?>> rabbitCommandQueueConsumer() {
        // Binds the command queue to the command exchange through the class-level @RabbitListener.
        return new RabbitCommandQueueConsumer<>();
    }
}
