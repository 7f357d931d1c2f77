package io.es4j.queue.models;

import java.time.Instant;

/**
 * A message as callers enqueue it and processors receive it. No component is defaulted or
 * checked.
 */
public record Message<T>(
  String messageId,
  String tenant,
  Instant scheduled,
  Instant expiration,
  Integer priority,
  T payload
) {
}
