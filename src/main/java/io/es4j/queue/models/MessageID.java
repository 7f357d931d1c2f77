/*
 * Two MessageIDs are equal only when both id and tenant match.
 */
package io.es4j.queue.models;

public record MessageID(String id, String tenant) {
}
