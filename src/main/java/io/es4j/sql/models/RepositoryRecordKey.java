package io.es4j.sql.models;

/**
 * Marks a record as the key of a stored row.
 */
public interface RepositoryRecordKey {
}
