/*
 * Runs PgMessageProducer against a real database. It checks which state a new row gets, that
 * enqueued rows commit or roll back with the caller's transaction, and that cancel removes only a
 * waiting row whose id and tenant both match. Rows are read back with plain SQL through
 * TestDatabase helpers.
 */
package io.es4j.queue.postgres;

import io.es4j.queue.exceptions.MessageException;
import io.es4j.queue.models.Message;
import io.es4j.queue.models.MessageID;
import io.es4j.queue.models.QueueTransaction;
import io.smallrye.mutiny.Uni;
import io.vertx.core.json.JsonObject;
import io.vertx.mutiny.sqlclient.Pool;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;

import static io.es4j.queue.postgres.TestDatabase.TIMEOUT;
import static io.es4j.queue.postgres.TestDatabase.message;
import static io.es4j.queue.postgres.TestDatabase.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PgMessageProducerTest {
  record Order(String item, int quantity) {
  }

  private static Pool pool;
  private static PgMessageProducer producer;

  @BeforeAll
  static void start() {
    pool = TestDatabase.pool();
    producer = new PgMessageProducer(pool);
  }

  @AfterAll
  static void stop() {
    pool.closeAndAwait();
  }

  /**
   * An empty list means that no row with this id exists.
   */
  private static List<String> states(Message<?> message) {
    return rows(pool, "select state from queue_message where id = $1", message.messageId()).stream().map(row -> row.getString("state")).toList();
  }

  @Test
  void enqueueWritesAWaitingRowInTheCallersTransaction() {
    // A null schedule, so the row is expected to be CREATED.
    final var now = message(new Order("book", 2), null, null, 3);
    // Scheduled an hour ahead, so the row is expected to be SCHEDULED.
    final var later = message(new Order("pen", 1), Instant.now().plusSeconds(3600), null, null);

    // Both enqueues share one caller transaction and commit together.
    pool.withTransaction(connection -> producer.enqueue(now, new QueueTransaction(connection))
      .chain(() -> producer.enqueue(later, new QueueTransaction(connection)))
    ).await().atMost(TIMEOUT);

    // The row is looked up under tenant "tenant", the tenant the test messages are expected to
    // carry.
    final var row = rows(pool, "select * from queue_message where id = $1 and tenant = $2", now.messageId(), "tenant").get(0);
    assertEquals("CREATED", row.getString("state"));
    assertEquals(0, row.getInteger("retry_counter"));
    assertEquals(3, row.getInteger("priority"));
    assertEquals(Order.class.getName(), row.getString("payload_class"));
    // The payload is stored as JSON built from the record's components.
    assertEquals(new JsonObject().put("item", "book").put("quantity", 2), row.getJsonObject("payload"));
    assertEquals(List.of("SCHEDULED"), states(later));
  }

  @Test
  void batchEnqueueWritesAllOrNone() {
    final var first = message(new Order("cup", 1), null, null, null);
    final var second = message(new Order("mug", 1), null, null, null);
    final var third = message(new Order("jug", 1), null, null, null);

    // The failure after the batch rolls back the whole transaction, and assertThrows receives the
    // original exception.
    final var failure = assertThrows(IllegalStateException.class, () -> pool.withTransaction(connection ->
      producer.enqueue(List.of(first, second), new QueueTransaction(connection))
        .chain(() -> Uni.createFrom().failure(new IllegalStateException("rolled back")))
    ).await().atMost(TIMEOUT));
    assertEquals("rolled back", failure.getMessage());
    // Neither row of the rolled-back batch remains.
    assertEquals(List.of(), states(first));
    assertEquals(List.of(), states(second));

    // The empty list returns at once without using the connection. second can be enqueued again
    // because its earlier insert was rolled back.
    pool.withTransaction(connection -> producer.enqueue(List.<Message<Order>>of(), new QueueTransaction(connection))
      .chain(() -> producer.enqueue(List.of(second, third), new QueueTransaction(connection)))
    ).await().atMost(TIMEOUT);
    assertEquals(List.of("CREATED"), states(second));
    assertEquals(List.of("CREATED"), states(third));
  }

  @Test
  void cancelRemovesOnlyAWaitingMessageOfThatIdAndTenant() {
    // A schedule an hour ahead keeps this row SCHEDULED, which is a waiting state.
    final var waiting = message(new Order("lamp", 1), Instant.now().plusSeconds(3600), null, null);
    final var processing = message(new Order("desk", 1), null, null, null);
    pool.withTransaction(connection -> producer.enqueue(List.of(waiting, processing), new QueueTransaction(connection))).await().atMost(TIMEOUT);
    // Moves this row out of the waiting states, as a claim would.
    rows(pool, "update queue_message set state = 'PROCESSING' where id = $1", processing.messageId());

    // A null tenant does not match the row's tenant "tenant", so the cancel fails and the row
    // survives.
    final var otherTenant = assertThrows(MessageException.class, () -> producer.cancel(new MessageID(waiting.messageId(), null)).await().atMost(TIMEOUT));
    assertEquals("Message not found", otherTenant.error().cause());
    assertEquals(List.of("SCHEDULED"), states(waiting));

    // With both id and tenant matching, the waiting row is deleted.
    producer.cancel(new MessageID(waiting.messageId(), "tenant")).await().atMost(TIMEOUT);
    assertEquals(List.of(), states(waiting));

    // A second cancel finds no row and fails again.
    assertThrows(MessageException.class, () -> producer.cancel(new MessageID(waiting.messageId(), "tenant")).await().atMost(TIMEOUT));
    // A PROCESSING row is not waiting, so its cancel fails and the row stays.
    assertThrows(MessageException.class, () -> producer.cancel(new MessageID(processing.messageId(), "tenant")).await().atMost(TIMEOUT));
    assertTrue(states(processing).contains("PROCESSING"));
    // Removes the row this test moved to PROCESSING.
    rows(pool, "delete from queue_message where id = $1", processing.messageId());
  }
}
