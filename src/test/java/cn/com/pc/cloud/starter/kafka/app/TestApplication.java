/*
 * Provides the Boot application for the listener tests and gathers what its two listeners receive
 * into static lists and latches that the tests read. Listener threads write to these while the
 * test thread waits and reads, so the lists are copy-on-write and the latches mark completion.
 * Each latch starts at 2 to match the two values each test sends.
 */
package cn.com.pc.cloud.starter.kafka.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.Acknowledgment;

/**
 * Outside the starter's package, so only Boot's loading brings its configurations in.
 */
@SpringBootApplication
public class TestApplication {

    static final List<String> RECORDS = new CopyOnWriteArrayList<>();

    static final CountDownLatch RECORDS_LATCH = new CountDownLatch(2);

    static final List<String> BATCHES = new CopyOnWriteArrayList<>();

    static final CountDownLatch BATCHES_LATCH = new CountDownLatch(2);

    /**
     * idIsGroup=false lets "records" name the container for the registry lookup while the consumer
     * group comes from the consumer settings.
     */
    @KafkaListener(id = "records", idIsGroup = false, topics = "pc-records", containerFactory = "pcKafkaListenerFactory")
    void listen(ConsumerRecord<String, String> record, Acknowledgment ack) {
        RECORDS.add(record.value());
        // Acknowledging here commits the record's offset; RecordListenerTest checks this through
        // the committed offset.
        ack.acknowledge();
        RECORDS_LATCH.countDown();
    }

    @KafkaListener(topics = "pc-batch", containerFactory = "pcKafkaListenerFactory")
    void listen(List<ConsumerRecord<String, String>> records, Acknowledgment ack) {
        records.forEach(record -> {
            BATCHES.add(record.value());
            // Counting down per record lets the test finish whether the broker delivers one batch
            // of two records or two batches of one.
            BATCHES_LATCH.countDown();
        });
        // A single acknowledgment covers the whole batch and comes only after every record has
        // been recorded.
        ack.acknowledge();
    }
}
