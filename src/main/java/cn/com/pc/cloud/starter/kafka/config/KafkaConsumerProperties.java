/*
 * Holds the consumer settings as wrapper types, so a key left unset stays null instead of taking a
 * zero or false default; Lombok's @Data supplies the setters that Spring's binding fills.
 */
package cn.com.pc.cloud.starter.kafka.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Consumer settings bound from spring.kafka.consumer.*, passed to Kafka as they are.
 */
@Data
@ConfigurationProperties(prefix = "spring.kafka.consumer")
public class KafkaConsumerProperties {

    private String bootstrapServers;

    private String groupId;

    private Boolean enableAutoCommit;

    private String autoOffsetReset;

    private Integer fetchMaxBytes;

    private String keyDeserializer;

    private String valueDeserializer;

    private Integer maxPollRecords;
}
