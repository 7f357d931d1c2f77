package io.es4j.queue.postgres.models;

import io.es4j.sql.models.BaseRecord;

/**
 * A row of the transaction log: the message, the processor that ran in the transaction and the
 * message's payload class.
 */
public record MessageTransaction(
  String id,
  String processorClass,
  String messageClass,
  BaseRecord baseRecord
) {
}
