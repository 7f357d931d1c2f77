/*
 * Pairs a message ID with a tenant as a repository record key.
 */
package io.es4j.queue.postgres.models;

import io.es4j.sql.models.RepositoryRecordKey;

public record DeadLetterKey(String messageID, String tenant) implements RepositoryRecordKey {
}
