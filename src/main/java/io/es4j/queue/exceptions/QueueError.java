/*
 * Immutable error details: a cause, a hint, and an Integer code.
 */
package io.es4j.queue.exceptions;

public record QueueError(String cause, String hint, Integer internalCode) {
}
