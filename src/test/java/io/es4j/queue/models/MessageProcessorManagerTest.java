/*
 * Runs MessageProcessorManager against a real database through PgQueueTransactionManager, with
 * retries set to 1. A single processor for Task lets each payload's outcome choose success, a
 * MessageException or a plain failure. calls records which payloads actually reached the
 * processor, so a test can show that an undecodable payload never does.
 */
package io.es4j.queue.models;

import io.es4j.queue.exceptions.MessageException;
import io.es4j.queue.exceptions.QueueError;
import io.es4j.queue.postgres.PgQueueTransactionManager;
import io.es4j.queue.postgres.TestDatabase;
import io.smallrye.mutiny.Uni;
import io.vertx.core.json.JsonObject;
import io.vertx.mutiny.sqlclient.Pool;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import static io.es4j.queue.postgres.TestDatabase.TIMEOUT;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MessageProcessorManagerTest {
  record Task(String outcome) {
  }

  private static Pool pool;
  /**
   * Shared by both tests, so the test that asserts its contents clears it first, since JUnit fixes
   * no test order.
   */
  private static final List<String> calls = new CopyOnWriteArrayList<>();
  private static final BiFunction<Message<Object>, QueueTransaction, Uni<Void>> processor = (message, transaction) -> {
    final var outcome = ((Task) message.payload()).outcome();
    calls.add(outcome);
    return switch (outcome) {
      case "done" -> Uni.createFrom().voidItem();
      case "bad" -> Uni.createFrom().failure(new MessageException(new QueueError("bad message", null, 400)));
      default -> Uni.createFrom().failure(new IllegalStateException("try again"));
    };
  };
  private static MessageProcessorManager manager;

  @BeforeAll
  static void start() {
    pool = TestDatabase.pool();
    // With retries set to 1, one retry is allowed after the first failure.
    manager = new MessageProcessorManager(new PgQueueTransactionManager(pool), Map.of(Task.class, processor), 1);
  }

  @AfterAll
  static void stop() {
    pool.closeAndAwait();
  }

  /**
   * Builds a message the way the subscriber hands one over after a claim: PROCESSING, counter 0,
   * no failures, tenant "tenant".
   */
  private static RawMessage claimed(JsonObject payload) {
    return RawMessageBuilder.RawMessage(UUID.randomUUID().toString(), null, null, null, 0, MessageState.PROCESSING, Task.class.getName(), payload, null, "tenant");
  }

  private static RawMessage process(RawMessage rawMessage) {
    return manager.process(rawMessage).await().atMost(TIMEOUT);
  }

  @Test
  void aFailureIsRetriedUntilTheRetriesAreUsedUp() {
    // Failures are keyed by the processor's class name. A second failure overwrites the same key,
    // so the expected map stays the same across both attempts.
    final var failures = new JsonObject().put(processor.getClass().getName(), "try again");

    // A plain failure raises the counter from 0 to 1; since 1 > 1 is false, the state is RETRY.
    // The next attempt raises it to 2, and 2 > 1 gives RETRIES_EXHAUSTED.
    final var retry = process(claimed(JsonObject.mapFrom(new Task("fail"))));
    assertEquals(MessageState.RETRY, retry.messageState());
    assertEquals(1, retry.retryCounter());
    assertEquals(failures, retry.failures());

    final var exhausted = process(retry);
    assertEquals(MessageState.RETRIES_EXHAUSTED, exhausted.messageState());
    assertEquals(2, exhausted.retryCounter());
    assertEquals(failures, exhausted.failures());
  }

  @Test
  void successProcessesAndABadMessageOrPayloadFailsAtOnce() {
    calls.clear();
    assertEquals(MessageState.PROCESSED, process(claimed(JsonObject.mapFrom(new Task("done")))).messageState());

    // A MessageException is fatal, so the counter stays at 0 instead of rising.
    final var bad = process(claimed(JsonObject.mapFrom(new Task("bad"))));
    assertEquals(MessageState.FATAL_FAILURE, bad.messageState());
    assertEquals(0, bad.retryCounter());
    assertEquals(new JsonObject().put(processor.getClass().getName(), "bad message"), bad.failures());

    // An object where the String field outcome is expected makes mapTo throw. The message becomes
    // FATAL_FAILURE before the processor runs, which is why calls has no third entry.
    final var undecodable = process(claimed(new JsonObject().put("outcome", new JsonObject())));
    assertEquals(MessageState.FATAL_FAILURE, undecodable.messageState());
    assertEquals(0, undecodable.retryCounter());
    assertEquals(List.of("done", "bad"), calls);
  }
}
