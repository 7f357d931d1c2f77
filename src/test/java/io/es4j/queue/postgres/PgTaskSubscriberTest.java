/*
 * Drives PgTaskSubscriber end to end. Each test subscribes a MessageProcessorManager whose
 * processors are keyed by payload class and enqueues messages through PgMessageProducer. It then
 * polls the queue_message, queue_dead_letter and queue_transaction_log tables until the expected
 * outcome shows up. The pool, producer and transaction manager are shared by all tests, while
 * subscribe builds a new subscriber in each test and it is stopped after each one. Payload types
 * are nested records of this class, which lets setup delete only this test's leftovers. Processors
 * record what they see in concurrent collections because the subscriber calls them while the test
 * thread polls.
 */
package io.es4j.queue.postgres;

import io.es4j.queue.exceptions.MessageException;
import io.es4j.queue.exceptions.QueueError;
import io.es4j.queue.models.Message;
import io.es4j.queue.models.MessageID;
import io.es4j.queue.models.MessageProcessorManager;
import io.es4j.queue.models.QueueTransaction;
import io.smallrye.mutiny.Uni;
import io.vertx.core.json.JsonObject;
import io.vertx.mutiny.sqlclient.Pool;
import io.vertx.mutiny.sqlclient.Row;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import static io.es4j.queue.postgres.TestDatabase.TIMEOUT;
import static io.es4j.queue.postgres.TestDatabase.awaitUntil;
import static io.es4j.queue.postgres.TestDatabase.message;
import static io.es4j.queue.postgres.TestDatabase.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PgTaskSubscriberTest {
  record Job(String name) {
  }

  record Ranked(int rank) {
  }

  record Flaky(String name) {
  }

  record Broken(String name) {
  }

  record Stale(String name) {
  }

  record Slow(String name) {
  }

  private static Pool pool;
  private static PgMessageProducer producer;
  private static PgQueueTransactionManager transactionManager;
  private PgTaskSubscriber subscriber;

  @BeforeAll
  static void start() {
    pool = TestDatabase.pool();
    producer = new PgMessageProducer(pool);
    transactionManager = new PgQueueTransactionManager(pool);
    // The payload classes of this test are its own: drop what an interrupted run left of them.
    QueueSchema.create(pool).await().atMost(TIMEOUT);
    // Nested records have binary names such as PgTaskSubscriberTest$Job, so this class name
    // followed by $% matches this test's payload classes.
    rows(pool, "delete from queue_message where payload_class like $1", PgTaskSubscriberTest.class.getName() + "$%");
  }

  @AfterAll
  static void stop() {
    pool.closeAndAwait();
  }

  @AfterEach
  void unsubscribe() {
    // Stops polling before the next test constructs a new subscriber on the same tables.
    subscriber.unsubscribe().await().atMost(TIMEOUT);
  }

  /**
   * retries is how many further attempts a failing message gets; with 2, the flaky processor below
   * is called three times in all.
   */
  private void subscribe(Map<Class<?>, BiFunction<Message<Object>, QueueTransaction, Uni<Void>>> processors, int retries) {
    subscriber = new PgTaskSubscriber(pool);
    subscriber.subscribe(new MessageProcessorManager(transactionManager, processors, retries)).await().atMost(TIMEOUT);
  }

  @SafeVarargs
  private static <T> void enqueue(Message<T>... messages) {
    // All given messages are written in one transaction, so they are committed together.
    pool.withTransaction(connection -> producer.enqueue(List.of(messages), new QueueTransaction(connection))).await().atMost(TIMEOUT);
  }

  /**
   * An empty list means the row has left queue_message, whether it was processed or moved to the
   * dead letter table.
   */
  private static List<String> states(Message<?> message) {
    return rows(pool, "select state from queue_message where id = $1", message.messageId()).stream().map(row -> row.getString("state")).toList();
  }

  /**
   * Returns null while no dead letter row exists, which is what the awaitUntil below keeps polling
   * on.
   */
  private static JsonObject deadLetter(Message<?> message) {
    return rows(pool, "select state, retry_counter, failed_processors, verticle_id from queue_dead_letter where id = $1", message.messageId())
      .stream().map(Row::toJson).findFirst().orElse(null);
  }

  @Test
  void processesAnEnqueuedMessageOnceInALoggedTransaction() throws InterruptedException {
    final var processed = new CopyOnWriteArrayList<Object>();
    final BiFunction<Message<Object>, QueueTransaction, Uni<Void>> processor = (message, transaction) -> {
      processed.add(message.payload());
      return Uni.createFrom().voidItem();
    };
    subscribe(Map.of(Job.class, processor), 0);
    final var message = message(new Job("one"), null, null, null);

    transactionManager.transaction(message, producer::enqueue).await().atMost(TIMEOUT);

    awaitUntil(() -> states(message).isEmpty());
    assertEquals(List.of(new Job("one")), processed);
    final var processors = rows(pool, "select processor_class from queue_transaction_log where id = $1", message.messageId())
      .stream().map(row -> row.getString("processor_class")).toList();
    // Two log rows are expected: one from the enqueue transaction above, logged under the method
    // reference's class, and one from processing, logged under the processor's class.
    assertEquals(2, processors.size());
    assertTrue(processors.contains(processor.getClass().getName()));
  }

  @Test
  void aScheduledMessageWaitsForItsTimeAndABatchGoesByPriority() throws InterruptedException {
    final var processed = new CopyOnWriteArrayList<Integer>();
    final var processedAt = new ConcurrentHashMap<Integer, Instant>();
    // One second ahead, so the first poll after subscribing finds this message not yet due.
    final var scheduled = Instant.now().plusSeconds(1).truncatedTo(ChronoUnit.MILLIS);
    // Priorities are 9, 1, none and 5, and only rank 0 is scheduled; enqueuing before subscribing
    // lets the first poll see the three due messages together.
    enqueue(
      message(new Ranked(0), scheduled, null, 9),
      message(new Ranked(1), null, null, 1),
      message(new Ranked(2), null, null, null),
      message(new Ranked(3), null, null, 5)
    );

    subscribe(Map.of(Ranked.class, (message, transaction) -> {
      final var rank = ((Ranked) message.payload()).rank();
      processedAt.put(rank, Instant.now());
      processed.add(rank);
      return Uni.createFrom().voidItem();
    }), 0);

    awaitUntil(() -> processed.size() == 4);
    // Expected order traced: rank 3 (priority 5), then rank 1 (priority 1), then rank 2 (no
    // priority), and rank 0 last despite priority 9 because it is not due until scheduled.
    assertEquals(List.of(3, 1, 2, 0), processed);
    // Negating isBefore allows processing at exactly the scheduled instant.
    assertFalse(processedAt.get(0).isBefore(scheduled));
  }

  @Test
  void failedAndExpiredMessagesMoveToTheDeadLetterTable() throws InterruptedException {
    final var attempts = new CopyOnWriteArrayList<Object>();
    final BiFunction<Message<Object>, QueueTransaction, Uni<Void>> flaky = (message, transaction) -> {
      attempts.add(message.payload());
      return Uni.createFrom().failure(new IllegalStateException("flaky"));
    };
    final BiFunction<Message<Object>, QueueTransaction, Uni<Void>> broken = (message, transaction) -> {
      attempts.add(message.payload());
      return Uni.createFrom().failure(new MessageException(new QueueError("broken", null, 400)));
    };
    final BiFunction<Message<Object>, QueueTransaction, Uni<Void>> stale = (message, transaction) -> {
      attempts.add(message.payload());
      return Uni.createFrom().voidItem();
    };
    // Flaky's plain exception is retried until three attempts are spent, Broken's MessageException
    // is treated as fatal at once, and Stale expired a second ago.
    subscribe(Map.of(Flaky.class, flaky, Broken.class, broken, Stale.class, stale), 2);
    final var flakyMessage = message(new Flaky("f"), null, null, null);
    final var brokenMessage = message(new Broken("b"), null, null, null);
    final var staleMessage = message(new Stale("s"), null, Instant.now().minusSeconds(1), null);

    enqueue(flakyMessage);
    enqueue(brokenMessage);
    enqueue(staleMessage);

    awaitUntil(() -> deadLetter(flakyMessage) != null && deadLetter(brokenMessage) != null && deadLetter(staleMessage) != null);
    final var exhausted = deadLetter(flakyMessage);
    assertEquals("RETRIES_EXHAUSTED", exhausted.getString("state"));
    // retry_counter counts every attempt of the flaky message: the first plus two retries.
    assertEquals(3, exhausted.getInteger("retry_counter"));
    // failed_processors maps the failing processor's class name to its error message.
    assertEquals(new JsonObject().put(flaky.getClass().getName(), "flaky"), exhausted.getJsonObject("failed_processors"));
    assertTrue(exhausted.getString("verticle_id") != null);
    final var fatal = deadLetter(brokenMessage);
    assertEquals("FATAL_FAILURE", fatal.getString("state"));
    // A fatal failure is dead-lettered on its first attempt, so the counter stays at zero.
    assertEquals(0, fatal.getInteger("retry_counter"));
    assertEquals(new JsonObject().put(broken.getClass().getName(), "broken"), fatal.getJsonObject("failed_processors"));
    assertEquals("EXPIRED", deadLetter(staleMessage).getString("state"));
    // The tally shows three Flaky calls, one Broken call and no Stale call, so expiry is checked
    // before the processor runs.
    assertEquals(Map.of(Flaky.class, 3L, Broken.class, 1L), attempts.stream().collect(Collectors.groupingBy(Object::getClass, Collectors.counting())));
    assertEquals(List.of(), states(flakyMessage));
    assertEquals(List.of(), states(staleMessage));
  }

  @Test
  void unsubscribeFinishesTheClaimedBatchesAndClaimsNoMore() throws InterruptedException {
    final var started = new CountDownLatch(1);
    final var processed = new CopyOnWriteArrayList<Object>();
    // The processor signals that it has started, then waits a second before recording the payload,
    // so unsubscribe is called while a claimed batch is still running.
    subscribe(Map.of(Slow.class, (message, transaction) -> {
      started.countDown();
      return Uni.createFrom().voidItem().onItem().delayIt().by(Duration.ofSeconds(1)).invoke(() -> processed.add(message.payload()));
    }), 0);
    // A second manager on the same subscriber: unsubscribe stops and awaits both.
    subscriber.subscribe(new MessageProcessorManager(transactionManager, Map.of(Job.class, (message, transaction) -> Uni.createFrom().voidItem()), 0)).await().atMost(TIMEOUT);
    final var claimed = message(new Slow("claimed"), null, null, null);
    enqueue(claimed);
    // Waiting on the latch makes sure the claimed message is being processed before unsubscribe is
    // called.
    assertTrue(started.await(TIMEOUT.toMillis(), TimeUnit.MILLISECONDS));

    subscriber.unsubscribe().await().atMost(TIMEOUT);
    // The claimed row is already gone once unsubscribe completes, so unsubscribe waited for the
    // running batch to finish.
    assertEquals(List.of(), states(claimed));

    final var later = message(new Slow("later"), null, null, null);
    enqueue(later);
    final var observedUntil = Instant.now().plusSeconds(1);
    // The later message stays CREATED for a full second, showing that nothing claims it after
    // unsubscribe.
    while (Instant.now().isBefore(observedUntil)) {
      assertEquals(List.of("CREATED"), states(later));
      Thread.sleep(100);
    }
    assertEquals(List.of(new Slow("claimed")), processed);
    // The later message is never processed, so it is cancelled to take it off the queue.
    producer.cancel(new MessageID(later.messageId(), later.tenant())).await().atMost(TIMEOUT);
  }
}
