package io.es4j.queue.models;

import io.vertx.core.json.JsonObject;

import java.time.Instant;

/**
 * A message as the queue stores it: the payload as JSON with the name of its class.
 */
public record RawMessage(
  String id,
  Instant scheduled,
  Instant expiration,
  Integer priority,
  Integer retryCounter,
  MessageState messageState,
  String payloadClass,
  JsonObject payload,
  JsonObject failures,
  String tenant
) {
}
