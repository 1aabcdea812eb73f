/*
 * Holds the connection and listener settings bound from the application's properties, with Spring
 * Boot's relaxed binding, so a key such as publisher-confirms fills publisherConfirms. The
 * Settings tests expect the host and publisherConfirms to reach the caching connection factory,
 * and the three consumer numbers to reach every listener container.
 */
package com.lc.ibps.cloud.mq.consumer.rabbit.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * rabbit 消费者设置，取自应用的 mq.consumer.rabbit.* 配置；默认值连接本机 RabbitMQ 的默认账号
 */
@ConfigurationProperties(prefix = "mq.consumer.rabbit")
public class RabbitConsumerConfigure {
    private String host = "localhost";
    /**
     * 5672 is the standard AMQP port without TLS.
     */
    private int port = 5672;
    private String username = "guest";
    private String password = "guest";
    private String virtualHost = "/";
    private boolean publisherConfirms;
    /**
     * Both consumer counts default to 1, so each listener runs one consumer and handles a queue's
     * messages in arrival order, which the Routing tests rely on.
     */
    private int concurrentConsumers = 1;
    private int maxConcurrentConsumers = 1;
    /**
     * Caps how many unacknowledged messages the broker sends to each consumer before it waits for
     * acknowledgements.
     */
    private int prefetchCount = 250;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVirtualHost() {
        return virtualHost;
    }

    public void setVirtualHost(String virtualHost) {
        this.virtualHost = virtualHost;
    }

    public boolean isPublisherConfirms() {
        return publisherConfirms;
    }

    public void setPublisherConfirms(boolean publisherConfirms) {
        this.publisherConfirms = publisherConfirms;
    }

    public int getConcurrentConsumers() {
        return concurrentConsumers;
    }

    public void setConcurrentConsumers(int concurrentConsumers) {
        this.concurrentConsumers = concurrentConsumers;
    }

    public int getMaxConcurrentConsumers() {
        return maxConcurrentConsumers;
    }

    public void setMaxConcurrentConsumers(int maxConcurrentConsumers) {
        this.maxConcurrentConsumers = maxConcurrentConsumers;
    }

    public int getPrefetchCount() {
        return prefetchCount;
    }

    public void setPrefetchCount(int prefetchCount) {
        this.prefetchCount = prefetchCount;
    }
}
