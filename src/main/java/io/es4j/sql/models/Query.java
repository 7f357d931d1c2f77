package io.es4j.sql.models;

/**
 * Marks a record as the filter of a query on one table.
 */
public interface Query {
}
