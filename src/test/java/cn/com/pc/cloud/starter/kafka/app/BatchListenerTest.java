/*
 * Runs the full application against an embedded broker with listener.type set to batch, sends two
 * values through the starter's template, and expects the List-taking listener in TestApplication
 * to receive both. @DirtiesContext closes the context after the class, so its listener containers
 * cannot consume in later test classes.
 */
package cn.com.pc.cloud.starter.kafka.app;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.annotation.DirtiesContext;

import static org.assertj.core.api.Assertions.assertThat;

@SpringBootTest(properties = {"spring.kafka.producer.pc-mode-enable=true", "spring.kafka.consumer.pc-mode-enable=true",
        "spring.kafka.listener.type=batch"})
@EmbeddedKafka(partitions = 1, topics = "pc-batch")
@DirtiesContext
class BatchListenerTest {

    @Autowired
    @Qualifier("pcKafkaTemplate")
    private KafkaTemplate<String, String> pcKafkaTemplate;

    @Test
    void batchTypeGivesTheListenerListsOfRecords() throws Exception {
        pcKafkaTemplate.send("pc-batch", "a");
        pcKafkaTemplate.send("pc-batch", "b");

        // The latch counts records, not calls, so it reaches zero whether the two values arrive in
        // one batch or in two.
        assertThat(TestApplication.BATCHES_LATCH.await(30, TimeUnit.SECONDS)).isTrue();
        // The topic has one partition, so the order of the sends is kept.
        assertThat(TestApplication.BATCHES).containsExactly("a", "b");
    }
}
