/*
 * Runs a small Spring Boot app that turns command-line arguments into queued messages and prints
 * what its two handlers receive. main closes the context as soon as run returns, so run publishes
 * every non-option argument and then sleeps three seconds to let the listeners handle them first.
 * The tests also use the static publish method to send messages.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit.example;

import com.lc.ibps.cloud.mq.consumer.api.handler.ICommandQueueHandler;
import com.lc.ibps.cloud.mq.consumer.api.handler.IMessageQueueHandler;
import com.lc.ibps.cloud.mq.core.model.DefaultMessage;
import com.lc.ibps.cloud.mq.core.model.Message;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 示例应用：发出命令行上的每个 kind:type:payload，等待处理后退出
 */
@SpringBootApplication
public class RabbitConsumerExample implements ApplicationRunner {
    @Autowired
    private RabbitTemplate rabbitTemplate;

    public static void main(String[] args) {
        SpringApplication.run(RabbitConsumerExample.class, args).close();
    }

    @Bean
    public IMessageQueueHandler<Message<?>> emailMessageQueueHandler() {
        return message -> System.out.println("email handler got " + message.getMessageType() + ": " + message.getPayload());
    }

    @Bean
    public ICommandQueueHandler<Message<?>> userSyncCommandQueueHandler() {
        return message -> System.out.println("user_sync handler got " + message.getCommandType() + ": " + message.getPayload());
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        for (String arg : args.getNonOptionArgs()) {
            publish(rabbitTemplate, arg);
        }
        Thread.sleep(3000);
    }

    /**
     * 发出一条 kind:type:payload，type 为空则不设类型
     */
    public static void publish(RabbitTemplate rabbitTemplate, String arg) {
        // A limit of 3 keeps colons inside the payload, so command:user_sync:a:b gives payload
        // a:b. An argument with fewer than two colons leaves parts too short, and the indexing
        // below fails.
        String[] parts = arg.split(":", 3);
        String type = parts[1].isEmpty() ? null : parts[1];
        DefaultMessage<String> message = new DefaultMessage<>();
        message.setPayload(parts[2]);
        // Any kind other than command, including a misspelt one, is published as a message.
        if ("command".equals(parts[0])) {
            message.setCommandType(type);
            // The routing key is empty, so only the type set on the message tells the handlers
            // apart.
            rabbitTemplate.convertAndSend("ibps.exchange.command", "", message);
        } else {
            message.setMessageType(type);
            rabbitTemplate.convertAndSend("ibps.exchange.message", "", message);
        }
    }
}
