package io.es4j.queue.models;

import io.vertx.mutiny.sqlclient.SqlConnection;

/**
 * An open SQL transaction: every statement run on its connection commits or rolls back with it.
 */
public record QueueTransaction(SqlConnection connection) {
}
