/*
 * Turns Message values into queue_message rows, and deletes waiting rows when a message is
 * cancelled. enqueue writes through the connection of the caller's QueueTransaction, so its rows
 * exist only if that transaction commits. cancel runs on its own pool connection. Both first wait
 * on the schema Uni, which runs the table script once and runs it again only after a failed
 * attempt.
 */
package io.es4j.queue.postgres;

import io.es4j.queue.MessageProducer;
import io.es4j.queue.exceptions.MessageException;
import io.es4j.queue.exceptions.QueueError;
import io.es4j.queue.models.Message;
import io.es4j.queue.models.MessageID;
import io.es4j.queue.models.MessageState;
import io.es4j.queue.models.QueueTransaction;
import io.es4j.queue.models.RawMessageBuilder;
import io.smallrye.mutiny.Uni;
import io.vertx.core.json.JsonObject;
import io.vertx.mutiny.sqlclient.Pool;
import io.vertx.mutiny.sqlclient.Tuple;

import java.time.Instant;
import java.util.List;

import static io.es4j.queue.postgres.QueueSchema.offsetDateTime;

/**
 * Enqueues messages into the queue table in the caller's transaction.
 */
public class PgMessageProducer implements MessageProducer {
  /**
   * The ten placeholders take their values in the order of the Tuple that row() builds, so the two
   * must change together.
   */
  private static final String INSERT = "insert into queue_message (id, tenant, scheduled, expiration, priority, retry_counter, state, payload_class, payload, failures) values ($1, $2, $3, $4, $5, $6, $7, $8, $9, $10)";
  /**
   * "is not distinct from" compares nulls as equal, so a null tenant matches only a row with a
   * null tenant. The state filter restricts deletion to CREATED, SCHEDULED or RETRY, so a row
   * already claimed for processing is never removed here.
   */
  private static final String CANCEL = "delete from queue_message where id = $1 and tenant is not distinct from $2 and state = any($3)";

  private final Pool pool;
  /**
   * Each producer gets its own memoized Uni. Every call chains on it, but the script runs only on
   * the first successful subscription.
   */
  private final Uni<Void> schema;

  public PgMessageProducer(Pool pool) {
    this.pool = pool;
    this.schema = QueueSchema.create(pool);
  }

  @Override
  public <T> Uni<Void> enqueue(Message<T> message, QueueTransaction sqlTransaction) {
    return enqueue(List.of(message), sqlTransaction);
  }

  @Override
  public <T> Uni<Void> enqueue(List<Message<T>> messages, QueueTransaction sqlTransaction) {
    if (messages.isEmpty()) {
      // The client refuses a batch without rows; there is nothing to queue.
      return Uni.createFrom().voidItem();
    }
    return schema.chain(() -> {
        // A single instant is taken for the whole batch, so every message in the call is judged
        // against the same moment.
        final var now = Instant.now();
        final var rows = messages.stream().map(message -> row(message, now)).toList();
        // The batch runs on the caller's connection, so its rows commit or roll back with the rest
        // of the caller's transaction.
        return sqlTransaction.connection().preparedQuery(INSERT).executeBatch(rows);
      })
      .replaceWithVoid();
  }

  @Override
  public Uni<Void> cancel(MessageID messageID) {
    // A row count of zero means that no waiting row has this id and tenant, whether the id is
    // unknown, the tenant differs or the message is already being processed. That case fails with
    // a MessageException whose code is 404.
    return schema.chain(() -> pool.preparedQuery(CANCEL).execute(Tuple.of(messageID.id(), messageID.tenant(), QueueSchema.WAITING)))
      .chain(rows -> rows.rowCount() == 0
        ? Uni.createFrom().failure(new MessageException(new QueueError("Message not found", "No waiting message has id " + messageID.id() + " and tenant " + messageID.tenant(), 404)))
        : Uni.createFrom().voidItem()
      );
  }

  private static <T> Tuple row(Message<T> message, Instant now) {
    // A message is SCHEDULED only if its time is strictly after now. A null time, or one at or
    // before now, gives CREATED and makes the message due at once.
    final var scheduled = message.scheduled() != null && message.scheduled().isAfter(now);
    final var rawMessage = RawMessageBuilder.builder()
      .id(message.messageId())
      .scheduled(message.scheduled())
      .expiration(message.expiration())
      .priority(message.priority())
      .retryCounter(0)
      .messageState(scheduled ? MessageState.SCHEDULED : MessageState.CREATED)
      .payloadClass(message.payload().getClass().getName())
      .payload(JsonObject.mapFrom(message.payload()))
      .tenant(message.tenant())
      .build();
    // The tenant goes second here to match the INSERT column list, although it is the last
    // component of RawMessage.
    return Tuple.from(new Object[] {
      rawMessage.id(),
      rawMessage.tenant(),
      offsetDateTime(rawMessage.scheduled()),
      offsetDateTime(rawMessage.expiration()),
      rawMessage.priority(),
      rawMessage.retryCounter(),
      rawMessage.messageState().name(),
      rawMessage.payloadClass(),
      rawMessage.payload(),
      rawMessage.failures()
    });
  }
}
