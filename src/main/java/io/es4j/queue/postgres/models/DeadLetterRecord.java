package io.es4j.queue.postgres.models;

import io.es4j.queue.models.MessageState;
import io.es4j.sql.models.BaseRecord;
import io.vertx.core.json.JsonObject;

import java.time.Instant;

/**
 * A row of the dead-letter table: a message that is not processed any more, with the failures of
 * its processors and the subscriber that gave it up.
 */
public record DeadLetterRecord(
  String id,
  Instant scheduled,
  Instant expiration,
  Integer priority,
  Integer retryCounter,
  MessageState messageState,
  String payloadClass,
  JsonObject payload,
  JsonObject failedProcessors,
  String verticleId,
  BaseRecord baseRecord
) {
}
