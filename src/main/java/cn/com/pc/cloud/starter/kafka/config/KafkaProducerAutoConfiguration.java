/*
 * Creates a KafkaTemplate for String keys and values, only when
 * spring.kafka.producer.pc-mode-enable is "true". Bound producer properties fill a client config
 * map, which becomes a DefaultKafkaProducerFactory. The template wrapping that factory is
 * registered as pcKafkaTemplate unless a KafkaTemplate bean already exists.
 */
package cn.com.pc.cloud.starter.kafka.config;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

@Configuration
@EnableConfigurationProperties(KafkaProducerProperties.class)
@ConditionalOnProperty(prefix = "spring.kafka.producer", name = "pc-mode-enable", havingValue = "true")
public class KafkaProducerAutoConfiguration {


    @Autowired
    private KafkaProducerProperties kafkaProducerProperties;

    /**
     * Copies twelve producer settings into a new map keyed by Kafka client config names. These
     * cover retries, acks, batching, compression, blocking and size limits, and serializers, and
     * each bound value is passed through unchanged.
     */
    private Map<String, Object> getKafkaProducerConfig() {
        Map<String, Object> producerConf = new HashMap<>();
        producerConf.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaProducerProperties.getBootstrapServers());
        producerConf.put(ProducerConfig.RETRIES_CONFIG, kafkaProducerProperties.getRetries());
        producerConf.put(ProducerConfig.ACKS_CONFIG, kafkaProducerProperties.getAcks());
        producerConf.put(ProducerConfig.BUFFER_MEMORY_CONFIG, kafkaProducerProperties.getBufferMemory());
        producerConf.put(ProducerConfig.BATCH_SIZE_CONFIG, kafkaProducerProperties.getBatchSize());
        producerConf.put(ProducerConfig.LINGER_MS_CONFIG, kafkaProducerProperties.getLingerMs());
        producerConf.put(ProducerConfig.COMPRESSION_TYPE_CONFIG, kafkaProducerProperties.getCompressionType());
        producerConf.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, kafkaProducerProperties.getMaxBlockMs());
        producerConf.put(ProducerConfig.MAX_REQUEST_SIZE_CONFIG, kafkaProducerProperties.getMaxRequestSize());
        producerConf.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, kafkaProducerProperties.getKeySerializer());
        producerConf.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, kafkaProducerProperties.getValueSerializer());
        producerConf.put(ProducerConfig.REQUEST_TIMEOUT_MS_CONFIG, kafkaProducerProperties.getRequestTimeoutMs());
        return producerConf;
    }

    /**
     * Builds a new producer factory on each call, and the template bean calls it once.
     */
    private ProducerFactory<String, String> producerFactory() {
        return new DefaultKafkaProducerFactory<>(getKafkaProducerConfig());
    }

    /**
     * The missing-bean check is by the return type, so any KafkaTemplate defined elsewhere
     * suppresses this bean.
     */
    @ConditionalOnMissingBean
    @Bean("pcKafkaTemplate")
    public KafkaTemplate<String, String> getKafkaTemplate() {
        return new KafkaTemplate<>(producerFactory());
    }

}
