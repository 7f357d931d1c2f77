/*
 * Checks MessageBuilder and RawMessageBuilder without a database. from(source) followed by a with
 * method for one component changes only that component. with(consumer) changes several components
 * through a builder. The source record stays equal to its original values. stream yields name and
 * value entries in component order.
 */
package io.es4j.queue.models;

import io.vertx.core.json.JsonObject;
import org.junit.jupiter.api.Test;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ModelBuildersTest {

  /**
   * Fixed instants that are only compared with each other and never with the clock, so the outcome
   * does not depend on when the test runs.
   */
  private static final Instant SCHEDULED = Instant.parse("2026-01-01T00:00:00Z");
  private static final Instant EXPIRATION = Instant.parse("2026-02-01T00:00:00Z");

  @Test
  void messageCopiesChangeOneFieldAndStreamInComponentOrder() {
    final var source = new Message<>("id", "tenant", SCHEDULED, EXPIRATION, 1, "payload");

    assertEquals(new Message<>("id", "tenant", SCHEDULED, EXPIRATION, 1, "other"), MessageBuilder.from(source).withPayload("other"));
    // Setting scheduled to the expiration value makes exactly one component differ from the
    // source.
    assertEquals(new Message<>("id", "tenant", EXPIRATION, EXPIRATION, 1, "payload"), MessageBuilder.from(source).withScheduled(EXPIRATION));
    assertEquals(new Message<>("id", "tenant", SCHEDULED, EXPIRATION, 5, "payload"), MessageBuilder.from(source).with(builder -> builder.priority(5)));
    // Compared after all the copies, to show that none of them changed the source.
    assertEquals(new Message<>("id", "tenant", SCHEDULED, EXPIRATION, 1, "payload"), source);
    assertEquals(
      List.of("messageId", "tenant", "scheduled", "expiration", "priority", "payload"),
      MessageBuilder.stream(source).map(Map.Entry::getKey).toList()
    );
    assertEquals(List.of("id", "tenant", SCHEDULED, EXPIRATION, 1, "payload"), MessageBuilder.stream(source).map(Map.Entry::getValue).toList());
  }

  @Test
  void rawMessageCopiesChangeOneFieldAndStreamInComponentOrder() {
    final var payload = new JsonObject().put("a", 1);
    final var failures = new JsonObject().put("b", 2);
    // payload and failures are different objects, so copying payload into failures shows that only
    // the failures component changes.
    final var source = new RawMessage("id", SCHEDULED, EXPIRATION, 1, 2, MessageState.CREATED, "Payload", payload, failures, "tenant");

    assertEquals(
      new RawMessage("id", SCHEDULED, EXPIRATION, 1, 3, MessageState.CREATED, "Payload", payload, failures, "tenant"),
      RawMessageBuilder.from(source).withRetryCounter(3)
    );
    assertEquals(
      new RawMessage("id", SCHEDULED, EXPIRATION, 1, 2, MessageState.CREATED, "Payload", payload, payload, "tenant"),
      RawMessageBuilder.from(source).withFailures(payload)
    );
    assertEquals(
      new RawMessage("id", SCHEDULED, EXPIRATION, 1, 2, MessageState.RETRY, "Payload", payload, failures, "other"),
      RawMessageBuilder.from(source).with(builder -> builder.messageState(MessageState.RETRY).tenant("other"))
    );
    // After the copies the source must still hold counter 2, state CREATED and tenant "tenant".
    assertEquals(new RawMessage("id", SCHEDULED, EXPIRATION, 1, 2, MessageState.CREATED, "Payload", payload, failures, "tenant"), source);
    assertEquals(
      List.of("id", "scheduled", "expiration", "priority", "retryCounter", "messageState", "payloadClass", "payload", "failures", "tenant"),
      RawMessageBuilder.stream(source).map(Map.Entry::getKey).toList()
    );
    // Values come in the same order as the names, including the same payload and failures objects.
    assertEquals(
      List.of("id", SCHEDULED, EXPIRATION, 1, 2, MessageState.CREATED, "Payload", payload, failures, "tenant"),
      RawMessageBuilder.stream(source).map(Map.Entry::getValue).toList()
    );
  }
}
