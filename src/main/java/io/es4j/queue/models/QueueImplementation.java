/*
 * Enumerates three queue implementation choices as plain constants without fields.
 */
package io.es4j.queue.models;

public enum QueueImplementation {
  RABBITMQ,
  PG_QUEUE,
  SOLACE
}
