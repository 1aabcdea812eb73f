/*
 * Starts three Spring Boot contexts against a RabbitMQ broker and checks how published messages
 * reach handler beans and how settings reach the Rabbit beans. The shared Application's handlers
 * append text records to a static queue, and next waits there for the record tagged with a test's
 * random run id. Routing publishes through the example's publish method, Settings only inspects
 * beans, and ApplicationConnectionFactory swaps in its own connection factory and checks that
 * delivery still works.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.cloud.mq.consumer.api.handler.ICommandQueueHandler;
import com.lc.ibps.cloud.mq.consumer.api.handler.IMessageQueueHandler;
import com.lc.ibps.cloud.mq.consumer.rabbit.example.RabbitConsumerExample;
import com.lc.ibps.cloud.mq.core.model.Message;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Each context is closed after its tests, so that its listeners alone consume from the queues
 */
class RabbitConsumerTest {
    /**
     * Static so it outlives each closed context, which means records from earlier tests or runs
     * may still sit here; this is why next filters by run id.
     */
    static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
        /**
         * The bean names follow the handler interfaces' rules: email is the lowercased message
         * type Email, and userSync is the camel-cased command type user_sync.
         */
        @Bean
        public IMessageQueueHandler<Message<?>> emailMessageQueueHandler() {
            return message -> RECEIVED.add("email " + message.getPayload());
        }

        @Bean
        public ICommandQueueHandler<Message<?>> userSyncCommandQueueHandler() {
            return message -> RECEIVED.add("userSync " + message.getPayload());
        }
    }

    // the first record of this run: earlier runs' leftovers are skipped
    static String next(String run) throws InterruptedException {
        String record;
        // Each poll waits up to 10 seconds and returns null when nothing arrives, which ends the
        // loop so the caller's assertion fails instead of hanging. For example, with records email
        // old and then email new and run new, the first is dropped and the second returned.
        while ((record = RECEIVED.poll(10, TimeUnit.SECONDS)) != null && !record.contains(run)) {
        }
        return record;
    }

    /**
     * Message and command routing; untyped and unmatched messages go first: with one consumer, order holds
     */
    @Nested
    @SpringBootTest
    @DirtiesContext
    @ExtendWith(OutputCaptureExtension.class)
    class Routing {
        @Autowired
        private RabbitTemplate rabbitTemplate;

        @Test
        void messageReachesHandlerOfLowercasedType(CapturedOutput output) throws Exception {
            String run = UUID.randomUUID().toString();
            // split(":", 3) turns message::id into kind message, an empty type published as null,
            // and payload id. Fax names no handler once lowercased, so neither of the first two
            // messages adds a record.
            RabbitConsumerExample.publish(rabbitTemplate, "message::" + run);
            RabbitConsumerExample.publish(rabbitTemplate, "message:Fax:" + run);
            RabbitConsumerExample.publish(rabbitTemplate, "message:Email:" + run);
            // Only the Email message produces a record for this run, so it must be the first one
            // found.
            assertEquals("email " + run, next(run));
            // The untyped message is expected to log this text on standard output.
            assertTrue(output.getOut().contains("message or handler type is null."));
        }

        @Test
        void commandReachesHandlerOfCamelCasedType(CapturedOutput output) throws Exception {
            String run = UUID.randomUUID().toString();
            // The order is the same as for messages: untyped, then fax_send with no faxSend
            // handler, then user_sync, which maps to userSync.
            RabbitConsumerExample.publish(rabbitTemplate, "command::" + run);
            RabbitConsumerExample.publish(rabbitTemplate, "command:fax_send:" + run);
            RabbitConsumerExample.publish(rabbitTemplate, "command:user_sync:" + run);
            assertEquals("userSync " + run, next(run));
            assertTrue(output.getOut().contains("message or handler type is null."));
        }
    }

    /**
     * Settings reaching the connection factory, template and listener containers
     */
    @Nested
    @SpringBootTest(properties = {"mq.consumer.rabbit.host=127.0.0.1", "mq.consumer.rabbit.publisher-confirms=true",
            "mq.consumer.rabbit.concurrent-consumers=2", "mq.consumer.rabbit.max-concurrent-consumers=3",
            "mq.consumer.rabbit.prefetch-count=7"})
    @DirtiesContext
    class Settings {
        @Test
        void settingsReachConnectionAndListenerContainerFactories(ApplicationContext context) {
            // Host and publisher confirms come from the properties above, overriding the localhost
            // and false defaults.
            CachingConnectionFactory connectionFactory = context.getBean(CachingConnectionFactory.class);
            assertEquals("127.0.0.1", connectionFactory.getHost());
            assertTrue(connectionFactory.isPublisherConfirms());
            RabbitTemplate rabbitTemplate = context.getBean(RabbitTemplate.class);
            // Each lookup is expected to build a new template, yet all of them must share the one
            // connection factory.
            assertNotSame(rabbitTemplate, context.getBean(RabbitTemplate.class));
            assertSame(connectionFactory, rabbitTemplate.getConnectionFactory());
            // Reads the consumer settings by field name on every registered listener container.
            for (MessageListenerContainer container : context.getBean(RabbitListenerEndpointRegistry.class).getListenerContainers()) {
                assertEquals(2, ReflectionTestUtils.getField(container, "concurrentConsumers"));
                assertEquals(3, ReflectionTestUtils.getField(container, "maxConcurrentConsumers"));
                assertEquals(7, ReflectionTestUtils.getField(container, "prefetchCount"));
            }
        }
    }

    @Nested
    @SpringBootTest
    @DirtiesContext
    class ApplicationConnectionFactory {
        @TestConfiguration
        static class Factory {
            @Bean
            public ConnectionFactory connectionFactory() {
                return new CachingConnectionFactory("127.0.0.1");
            }
        }

        @Test
        void applicationConnectionFactoryTakesPrecedence(ApplicationContext context) throws Exception {
            // the only connection factory, so the template and listeners run on it
            assertEquals("127.0.0.1", context.getBean(CachingConnectionFactory.class).getHost());
            String run = UUID.randomUUID().toString();
            // A delivered Email message proves that the template and listeners work through this
            // factory.
            RabbitConsumerExample.publish(context.getBean(RabbitTemplate.class), "message:Email:" + run);
            assertEquals("email " + run, next(run));
        }
    }
}
