/*
 * Runs PgQueueTransactionManager against a live PostgreSQL and reads queue_message and
 * queue_transaction_log directly to check that a function passed to transaction commits or rolls
 * back together with the log row the manager writes. One pool, producer and manager are built
 * before all tests, and the pool is closed after them. The last test builds its own pool and
 * manager on a database that does not exist yet. It checks that a failed first call does not stop
 * a later call from creating the schema.
 */
package io.es4j.queue.postgres;

import io.es4j.queue.models.Message;
import io.es4j.queue.models.QueueTransaction;
import io.smallrye.mutiny.Uni;
import io.vertx.mutiny.pgclient.PgBuilder;
import io.vertx.mutiny.sqlclient.Pool;
import io.vertx.pgclient.PgConnectOptions;
import io.vertx.pgclient.PgException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;

import static io.es4j.queue.postgres.TestDatabase.TIMEOUT;
import static io.es4j.queue.postgres.TestDatabase.message;
import static io.es4j.queue.postgres.TestDatabase.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PgQueueTransactionManagerTest {
  record Invoice(String number) {
  }

  private static Pool pool;
  private static PgMessageProducer producer;
  private static PgQueueTransactionManager transactionManager;

  @BeforeAll
  static void start() {
    pool = TestDatabase.pool();
    producer = new PgMessageProducer(pool);
    transactionManager = new PgQueueTransactionManager(pool);
  }

  @AfterAll
  static void stop() {
    pool.closeAndAwait();
  }

  /**
   * Each log row is rendered as processor_class, message_class and tenant joined by spaces, so one
   * string equality checks all three columns.
   */
  private static List<String> log(Message<?> message) {
    return rows(pool, "select processor_class || ' ' || message_class || ' ' || tenant as log from queue_transaction_log where id = $1", message.messageId())
      .stream().map(row -> row.getString("log")).toList();
  }

  private static int queued(Message<?> message) {
    return rows(pool, "select id from queue_message where id = $1", message.messageId()).size();
  }

  @Test
  void successCommitsTheFunctionsWritesAndOneLogRow() {
    final var message = message(new Invoice("A-1"), null, null, null);
    // The method reference is held in a variable so that the class name asserted below belongs to
    // the very object handed to the manager, which is what gets logged as the processor.
    final BiFunction<Message<Invoice>, QueueTransaction, Uni<Void>> enqueue = producer::enqueue;

    transactionManager.transaction(message, enqueue).await().atMost(TIMEOUT);

    assertEquals(1, queued(message));
    assertEquals(List.of(enqueue.getClass().getName() + " " + Invoice.class.getName() + " tenant"), log(message));
  }

  @Test
  void failureRollsBackTheFunctionsWritesAndTheLogRow() {
    final var message = message(new Invoice("A-2"), null, null, null);
    final var error = new IllegalStateException("processor failed");

    final var thrown = assertThrows(IllegalStateException.class, () -> transactionManager.transaction(message, (m, transaction) ->
      producer.enqueue(m, transaction).invoke(() -> {
        throw error;
      })
    ).await().atMost(TIMEOUT));

    // assertSame shows that the processor's own exception reaches the caller unwrapped.
    assertSame(error, thrown);
    assertEquals(0, queued(message));
    assertEquals(List.of(), log(message));
  }

  @Test
  void aTransactionAfterAFailedSchemaCreationCreatesTheSchema() {
    // A random name keeps the database absent at first, and the dashes are stripped so the name
    // stays a valid unquoted identifier.
    final var database = "queue_" + UUID.randomUUID().toString().replace("-", "");
    final var laterPool = PgBuilder.pool().connectingTo(PgConnectOptions.fromEnv().setDatabase(database)).build();
    final var laterManager = new PgQueueTransactionManager(laterPool);
    final var message = message(new Invoice("A-3"), null, null, null);
    try {
      // Connecting to the absent database fails, so this first call cannot create the schema.
      assertThrows(PgException.class, () -> laterManager.transaction(message, (m, transaction) -> Uni.createFrom().voidItem()).await().atMost(TIMEOUT));
      pool.query("create database " + database).execute().await().atMost(TIMEOUT);

      laterManager.transaction(message, (m, transaction) -> Uni.createFrom().voidItem()).await().atMost(TIMEOUT);

      assertEquals(1, rows(laterPool, "select id from queue_transaction_log where id = $1", message.messageId()).size());
    } finally {
      // The later pool is closed before the drop because PostgreSQL refuses to drop a database
      // that still has open connections.
      laterPool.closeAndAwait();
      pool.query("drop database if exists " + database).execute().await().atMost(TIMEOUT);
    }
  }
}
