/*
 * Key pairing a message id with a tenant, as a RepositoryRecordKey.
 */
package io.es4j.queue.postgres.models;

import io.es4j.sql.models.RepositoryRecordKey;

public record MessageTransactionID(
  String messageId,
  String tenant
) implements RepositoryRecordKey {
}
