/*
 * Builds a producer, a transaction manager, a processor manager with 3 retries and a subscriber on
 * one pool. It subscribes before enqueueing, so polling is already running when the rows commit.
 * It then enqueues every argument in one transaction, waits up to 30 seconds for all of them to be
 * processed, and finally unsubscribes and closes the pool.
 */
package io.es4j.queue.example;

import io.es4j.queue.models.Message;
import io.es4j.queue.models.MessageProcessorManager;
import io.es4j.queue.models.QueueTransaction;
import io.es4j.queue.postgres.PgMessageProducer;
import io.es4j.queue.postgres.PgQueueTransactionManager;
import io.es4j.queue.postgres.PgTaskSubscriber;
import io.smallrye.mutiny.Uni;
import io.vertx.mutiny.pgclient.PgBuilder;
import io.vertx.pgclient.PgConnectOptions;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Enqueues each command-line argument as a message and prints each payload as it is processed.
 * The database comes from the PG* environment settings.
 */
public class QueueExample {
  public record Greeting(String text) {
  }

  public static void main(String[] args) throws InterruptedException {
    final var pool = PgBuilder.pool().connectingTo(PgConnectOptions.fromEnv()).build();
    final var producer = new PgMessageProducer(pool);
    // The latch holds one count per argument. With no arguments, the wait returns at once and the
    // empty enqueue writes nothing.
    final var processed = new CountDownLatch(args.length);
    final var manager = new MessageProcessorManager(new PgQueueTransactionManager(pool), Map.of(Greeting.class, (message, transaction) -> {
      System.out.println("Processed " + message.payload());
      processed.countDown();
      return Uni.createFrom().voidItem();
    }), 3);
    final var subscriber = new PgTaskSubscriber(pool);
    subscriber.subscribe(manager).await().indefinitely();

    // Tenant, schedule, expiration and priority are all null, so each row is CREATED and due at
    // once. The claim's null-safe tenant match still finds it.
    final var messages = Arrays.stream(args)
      .map(text -> new Message<>(UUID.randomUUID().toString(), null, null, null, null, new Greeting(text)))
      .toList();
    pool.withTransaction(connection -> producer.enqueue(messages, new QueueTransaction(connection))).await().indefinitely();

    // This is false when not every message was processed within 30 seconds, and the exit status
    // then becomes 1.
    final var allProcessed = processed.await(30, TimeUnit.SECONDS);
    subscriber.unsubscribe().await().indefinitely();
    pool.closeAndAwait();
    // Mutiny's default scheduler, which times the polls, keeps non-daemon threads alive.
    System.exit(allProcessed ? 0 : 1);
  }
}
