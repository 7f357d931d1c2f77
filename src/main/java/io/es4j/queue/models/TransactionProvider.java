/*
 * Enumerates transaction providers, and it defines only one constant, VERTX_PG_CLIENT.
 */
package io.es4j.queue.models;

public enum TransactionProvider {
  VERTX_PG_CLIENT
}
