/*
 * Holds the listener container settings; only missingTopicsFatal has a default, so an unset
 * concurrency or type stays null.
 */
package cn.com.pc.cloud.starter.kafka.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Listener container settings bound from spring.kafka.listener.*.
 */
@Data
@ConfigurationProperties(prefix = "spring.kafka.listener")
public class KafkaListenerProperties {

    private Integer concurrency;

    private String type;

    /**
     * Defaults to false when spring.kafka.listener.missing-topics-fatal is absent from the
     * configuration.
     */
    private Boolean missingTopicsFatal = false;
}
