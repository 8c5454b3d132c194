/*
 * Runs the full application against an embedded broker with both switches on and no listener type,
 * so the factory delivers records one at a time. The test sends two values, waits for the
 * "records" listener, and then checks the delivered order, the committed offset and how many child
 * containers the listener's container runs.
 */
package cn.com.pc.cloud.starter.kafka.app;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.config.KafkaListenerEndpointRegistry;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.test.annotation.DirtiesContext;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(properties = {"spring.kafka.producer.pc-mode-enable=true", "spring.kafka.consumer.pc-mode-enable=true"})
@EmbeddedKafka(partitions = 1, topics = "pc-records")
@DirtiesContext
class RecordListenerTest {

    @Autowired
    @Qualifier("pcKafkaTemplate")
    private KafkaTemplate<String, String> pcKafkaTemplate;

    @Autowired
    private EmbeddedKafkaBroker broker;

    @Autowired
    private KafkaListenerEndpointRegistry registry;

    @Test
    void sentRecordsReachTheListenerOneACallAndTheirOffsetsAreCommitted() throws Exception {
        pcKafkaTemplate.send("pc-records", "a");
        pcKafkaTemplate.send("pc-records", "b");

        // Waits up to 30 seconds; if the time runs out, await returns false and the assertion
        // fails.
        assertThat(TestApplication.RECORDS_LATCH.await(30, TimeUnit.SECONDS)).isTrue();
        assertThat(TestApplication.RECORDS).containsExactly("a", "b");
        // The two records sit at offsets 0 and 1, so once both are acknowledged the committed
        // offset for group pc-test on partition 0 is the next one to read, 2.
        assertThat(KafkaTestUtils.getCurrentOffset(broker.getBrokersAsString(), "pc-test", "pc-records", 0)
                .offset()).isEqualTo(2);
        // The concurrent container holds one child per consumer thread, and this test expects two.
        assertThat(((ConcurrentMessageListenerContainer<?, ?>) registry.getListenerContainer("records"))
                .getContainers()).hasSize(2);
    }
}
