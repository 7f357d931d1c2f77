package io.es4j.sql.models;

/**
 * Options shared by every query.
 */
public record QueryOptions() {
}
