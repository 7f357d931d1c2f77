package io.es4j.sql.models;

/**
 * What every stored row carries beside its own fields.
 */
public record BaseRecord(String tenant) {
}
