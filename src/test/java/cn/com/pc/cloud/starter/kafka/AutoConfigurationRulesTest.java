/*
 * Checks the rules that decide which starter beans appear, using a lightweight context that loads
 * only the two auto-configurations. The tests cover the pc-mode-enable switches, which
 * listener.type values give a batch factory, and backing off when the application defines its own
 * template and factory. No broker is contacted, because the tests only inspect bean definitions
 * and factory flags.
 */
package cn.com.pc.cloud.starter.kafka;

import java.util.Map;

import cn.com.pc.cloud.starter.kafka.config.KafkaConsumerAutoConfiguration;
import cn.com.pc.cloud.starter.kafka.config.KafkaProducerAutoConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.ConfigDataApplicationContextInitializer;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.kafka.config.ConcurrentKafkaListenerContainerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;

import static org.assertj.core.api.Assertions.assertThat;

class AutoConfigurationRulesTest {

    private static final String PRODUCER_ON = "spring.kafka.producer.pc-mode-enable=true";

    private static final String CONSUMER_ON = "spring.kafka.consumer.pc-mode-enable=true";

    /**
     * The initializer also loads the application's config files. ApplicationContextRunner is
     * immutable, so each withPropertyValues or withBean call below builds a fresh runner and
     * leaves this shared one unchanged.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withInitializer(new ConfigDataApplicationContextInitializer())
            .withConfiguration(AutoConfigurations.of(
                    KafkaProducerAutoConfiguration.class, KafkaConsumerAutoConfiguration.class));

    @Test
    void eachConfigurationIsOnOnlyWhenItsSwitchIsTrue() {
        // With neither switch set, neither bean may appear.
        runner.run(context -> assertThat(context)
                .doesNotHaveBean("pcKafkaTemplate").doesNotHaveBean("pcKafkaListenerFactory"));
        // The value "yes" must not count as on, so only the literal true enables the producer
        // side.
        runner.withPropertyValues("spring.kafka.producer.pc-mode-enable=yes", "spring.kafka.consumer.pc-mode-enable=false")
                .run(context -> assertThat(context)
                        .doesNotHaveBean("pcKafkaTemplate").doesNotHaveBean("pcKafkaListenerFactory"));
        // The producer switch alone gives the template but not the listener factory, so the two
        // switches are independent.
        runner.withPropertyValues(PRODUCER_ON).run(context -> assertThat(context)
                .hasBean("pcKafkaTemplate").doesNotHaveBean("pcKafkaListenerFactory"));
    }

    @Test
    void onlyATypeEndingInBatchGivesABatchFactory() {
        // Turning the consumer on without any listener.type must give a record factory.
        runner.withPropertyValues(CONSUMER_ON).run(context -> assertThat(isBatch(context)).isFalse());
        // Each case is traced separately: an empty value and "single" give a record factory, while
        // "batch" and "BATCH" give a batch one, so matching ignores case.
        Map.of("", false, "single", false, "batch", true, "BATCH", true).forEach((type, batch) -> runner
                .withPropertyValues(CONSUMER_ON, "spring.kafka.listener.type=" + type)
                .run(context -> assertThat(isBatch(context)).as("type %s", type).isEqualTo(batch)));
    }

    private static boolean isBatch(ApplicationContext context) {
        // isBatchListener returns a Boolean that may be null, and Boolean.TRUE.equals counts null
        // as false.
        return Boolean.TRUE.equals(context.getBean("pcKafkaListenerFactory",
                ConcurrentKafkaListenerContainerFactory.class).isBatchListener());
    }

    @Test
    void anApplicationsOwnBeansTakePrecedence() {
        // With both switches on, a user KafkaTemplate and ConcurrentKafkaListenerContainerFactory
        // must stop the starter from defining its own beans.
        runner.withPropertyValues(PRODUCER_ON, CONSUMER_ON)
                .withBean(KafkaTemplate.class, () -> new KafkaTemplate<>(new DefaultKafkaProducerFactory<>(Map.of())))
                .withBean(ConcurrentKafkaListenerContainerFactory.class)
                .run(context -> assertThat(context)
                        .doesNotHaveBean("pcKafkaTemplate").doesNotHaveBean("pcKafkaListenerFactory"));
    }
}
