/*
 * Creates a Kafka listener container factory, only when spring.kafka.consumer.pc-mode-enable is
 * "true". Bound consumer properties fill a client config map, which becomes a
 * DefaultKafkaConsumerFactory. The bean method wraps that factory in a concurrent container
 * factory and applies ack mode, concurrency, batch mode and the missing-topic rule from the
 * listener properties. The result is registered as pcKafkaListenerFactory unless a bean of that
 * type already exists.
 */
package cn.com.pc.cloud.starter.kafka.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import cn.com.pc.cloud.starter.kafka.constant.Const;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.config.KafkaListenerContainerFactory;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.util.StringUtils;

@Configuration
@EnableConfigurationProperties({KafkaConsumerProperties.class, KafkaListenerProperties.class})
@ConditionalOnProperty(prefix = "spring.kafka.consumer", name = "pc-mode-enable", havingValue = "true")
public class KafkaConsumerAutoConfiguration {

    @Autowired
    private KafkaConsumerProperties kafkaConsumerProperties;

    @Autowired
    private KafkaListenerProperties kafkaListenerProperties;

    // Copies eight consumer settings into a new map keyed by Kafka client config names, passing
    // each bound value through unchanged, so each call yields an independent map.
    private Map<String, Object> getKafkaConsumerConfig() {
        Map<String, Object> consumerConfig = new HashMap<>();
        consumerConfig.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaConsumerProperties.getBootstrapServers());
        consumerConfig.put(ConsumerConfig.GROUP_ID_CONFIG, kafkaConsumerProperties.getGroupId());
        consumerConfig.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, kafkaConsumerProperties.getEnableAutoCommit());
        consumerConfig.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, kafkaConsumerProperties.getAutoOffsetReset());
        consumerConfig.put(ConsumerConfig.FETCH_MAX_BYTES_CONFIG, kafkaConsumerProperties.getFetchMaxBytes());
        consumerConfig.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, kafkaConsumerProperties.getKeyDeserializer());
        consumerConfig.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, kafkaConsumerProperties.getValueDeserializer());
        consumerConfig.put(ConsumerConfig.MAX_POLL_RECORDS_CONFIG, kafkaConsumerProperties.getMaxPollRecords());
        return consumerConfig;
    }

    // Builds a new factory on each call, and the bean method calls it once.
    private ConsumerFactory<String, String> consumerFactory() {
        return new DefaultKafkaConsumerFactory<>(getKafkaConsumerConfig());
    }

    @ConditionalOnMissingBean
    @Bean("pcKafkaListenerFactory")
    KafkaListenerContainerFactory<ConcurrentMessageListenerContainer<String, String>> pcKafkaListenerFactory() {
        ConcurrentKafkaListenerContainerFactory<String, String> factory =
                new ConcurrentKafkaListenerContainerFactory<>();
        factory.setConsumerFactory(this.consumerFactory());
        // With MANUAL_IMMEDIATE the listener must acknowledge records itself, and each
        // acknowledgment commits the offset at once instead of waiting for the poll loop.
        factory.getContainerProperties().setAckMode(ContainerProperties.AckMode.MANUAL_IMMEDIATE);
        factory.setConcurrency(kafkaListenerProperties.getConcurrency());
        // Batch mode turns on when the type ends with "batch", ignoring case, so "batch" and
        // "BATCH" qualify while "single", empty or null leave per-record listening.
        if (!Objects.isNull(kafkaListenerProperties.getType())
                && StringUtils.hasLength(kafkaListenerProperties.getType())
                && StringUtils.endsWithIgnoreCase(kafkaListenerProperties.getType(), Const.LISTENER_TYPE)) {
            factory.setBatchListener(true);
        }
        // When true, the containers fail to start if a subscribed topic does not exist on the
        // broker.
        factory.setMissingTopicsFatal(kafkaListenerProperties.getMissingTopicsFatal());
        return factory;
    }

}
