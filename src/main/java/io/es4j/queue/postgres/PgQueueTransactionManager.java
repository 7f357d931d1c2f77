/*
 * Opens a pool transaction, inserts a transaction-log row for the message, and then runs the
 * function on the same connection, wrapped in a QueueTransaction. If either the log insert or the
 * function's Uni fails, withTransaction rolls both back. The schema is created first.
 */
package io.es4j.queue.postgres;

import io.es4j.queue.QueueTransactionManager;
import io.es4j.queue.models.Message;
import io.es4j.queue.models.QueueTransaction;
import io.es4j.queue.postgres.models.MessageTransactionBuilder;
import io.es4j.sql.models.BaseRecord;
import io.smallrye.mutiny.Uni;
import io.vertx.mutiny.sqlclient.Pool;
import io.vertx.mutiny.sqlclient.Tuple;

import java.util.function.BiFunction;

/**
 * Runs a function in a transaction that also writes the transaction log: both commit together or
 * neither does.
 */
public class PgQueueTransactionManager implements QueueTransactionManager {
  private static final String LOG = "insert into queue_transaction_log (id, processor_class, message_class, tenant) values ($1, $2, $3, $4)";

  private final Pool pool;
  private final Uni<Void> schema;

  public PgQueueTransactionManager(Pool pool) {
    this.pool = pool;
    this.schema = QueueSchema.create(pool);
  }

  @Override
  public <M> Uni<Void> transaction(Message<M> message, BiFunction<Message<M>, QueueTransaction, Uni<Void>> function) {
    return schema.chain(() -> pool.withTransaction(connection -> {
      final var log = MessageTransactionBuilder.builder()
        .id(message.messageId())
        .processorClass(function.getClass().getName())
        .messageClass(message.payload().getClass().getName())
        .baseRecord(new BaseRecord(message.tenant()))
        .build();
      // The log insert comes first, and the function is applied only once the insert succeeds.
      return connection.preparedQuery(LOG).execute(Tuple.of(log.id(), log.processorClass(), log.messageClass(), log.baseRecord().tenant()))
        .chain(() -> function.apply(message, new QueueTransaction(connection)));
    }));
  }
}
