/*
 * Enumerates nine message states, and their declaration order fixes each ordinal.
 */
package io.es4j.queue.models;

public enum MessageState {
  CREATED,
  PROCESSING,
  SCHEDULED,
  EXPIRED,
  RETRY,
  RETRIES_EXHAUSTED,
  RECOVERY,
  PROCESSED,
  FATAL_FAILURE
}
