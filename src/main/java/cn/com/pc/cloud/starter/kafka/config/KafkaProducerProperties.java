/*
 * Holds the producer settings as wrapper types, so any key missing from the configuration stays
 * null rather than zero. Lombok's @Data supplies the setters that Spring's binding uses for each
 * spring.kafka.producer.* key.
 */
package cn.com.pc.cloud.starter.kafka.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Producer settings bound from spring.kafka.producer.*, passed to Kafka as they are.
 */
@Data
@ConfigurationProperties(prefix = "spring.kafka.producer")
public class KafkaProducerProperties {

    private String bootstrapServers;

    private Integer retries;

    private String acks;

    private Long bufferMemory;

    private Integer batchSize;

    private Long lingerMs;

    private String compressionType;

    private Long maxBlockMs;

    private Integer maxRequestSize;

    private String keySerializer;

    private String valueSerializer;

    private Integer requestTimeoutMs;
}
