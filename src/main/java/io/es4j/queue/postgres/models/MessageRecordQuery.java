package io.es4j.queue.postgres.models;

import io.es4j.queue.models.MessageState;
import io.es4j.sql.models.Query;
import io.es4j.sql.models.QueryOptions;

import java.time.Instant;
import java.util.List;

/**
 * Query filter on the queue table: ids, states and a range for each of the other fields.
 */
public record MessageRecordQuery(
  List<String> ids,
  List<MessageState> states,
  Instant scheduledFrom,
  Instant scheduledTo,
  Instant expirationFrom,
  Instant expirationTo,
  Integer priorityFrom,
  Integer priorityTo,
  Integer retryCounterFrom,
  Integer retryCounterTo,
  QueryOptions options
) implements Query {
}
