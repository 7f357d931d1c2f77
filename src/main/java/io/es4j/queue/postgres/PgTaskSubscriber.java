/*
 * Each subscription starts a loop. A poll moves expired waiting rows to the dead-letter table,
 * claims up to 20 due rows by setting them to PROCESSING, hands them one at a time to the manager
 * and writes each outcome back; the loop then waits 200 ms and repeats while subscribed holds. The
 * subscribed flag and the polling Uni are shared by every subscription of one instance, so a
 * single unsubscribe stops all of them. verticleId stamps the dead letters this instance writes.
 */
package io.es4j.queue.postgres;

import io.es4j.queue.TaskSubscriber;
import io.es4j.queue.models.MessageProcessorManager;
import io.es4j.queue.models.MessageState;
import io.es4j.queue.models.RawMessage;
import io.es4j.queue.models.RawMessageBuilder;
import io.es4j.queue.postgres.models.DeadLetterRecordBuilder;
import io.es4j.sql.models.BaseRecord;
import io.smallrye.mutiny.Multi;
import io.smallrye.mutiny.Uni;
import io.vertx.mutiny.sqlclient.Pool;
import io.vertx.mutiny.sqlclient.Row;
import io.vertx.mutiny.sqlclient.RowSet;
import io.vertx.mutiny.sqlclient.Tuple;

import java.time.Duration;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.StreamSupport;

import static io.es4j.queue.postgres.QueueSchema.instant;
import static io.es4j.queue.postgres.QueueSchema.offsetDateTime;

/**
 * Polls the queue table for due messages and hands them to each subscribed MessageProcessorManager.
 */
public class PgTaskSubscriber implements TaskSubscriber {
  private static final Logger LOGGER = Logger.getLogger(PgTaskSubscriber.class.getName());
  private static final Duration POLL_INTERVAL = Duration.ofMillis(200);
  private static final int BATCH_SIZE = 20;
  /**
   * One statement deletes the expired waiting rows and inserts them as dead letters with state $3
   * and verticle id $4. A null expiration never compares as less, so such rows never expire.
   */
  private static final String EXPIRE = """
    with expired as (
      delete from queue_message where state = any($1) and expiration < $2 returning *
    )
    insert into queue_dead_letter (id, tenant, scheduled, expiration, priority, retry_counter, state, payload_class, payload, failed_processors, verticle_id)
    select id, tenant, scheduled, expiration, priority, retry_counter, $3, payload_class, payload, failures, $4 from expired""";
  /**
   * "for update skip locked" makes concurrent pollers skip rows that another claim has locked
   * instead of waiting for them, so each row goes to one poll. Only rows that are due, not
   * expired, in a waiting state and of a payload class the manager handles are claimed, highest
   * priority first, nulls last, at most $5 of them.
   */
  private static final String CLAIM = """
    update queue_message m set state = $1 from (
      select id, tenant from queue_message
      where state = any($2) and (scheduled is null or scheduled <= $3) and (expiration is null or expiration >= $3) and payload_class = any($4)
      order by priority desc nulls last limit $5 for update skip locked
    ) claimed
    where m.id = claimed.id and m.tenant is not distinct from claimed.tenant
    returning m.*""";
  private static final String DELETE = "delete from queue_message where id = $1 and tenant is not distinct from $2";
  private static final String RETRY = "update queue_message set state = $3, retry_counter = $4, failures = $5 where id = $1 and tenant is not distinct from $2";
  private static final String DEAD_LETTER = "insert into queue_dead_letter (id, tenant, scheduled, expiration, priority, retry_counter, state, payload_class, payload, failed_processors, verticle_id) values ($1, $2, $3, $4, $5, $6, $7, $8, $9, $10, $11)";

  private final Pool pool;
  private final Uni<Void> schema;
  /**
   * Random for each instance; it tells apart the dead letters written by different subscribers.
   */
  private final String verticleId = UUID.randomUUID().toString();
  private volatile boolean subscribed;
  /**
   * Starts out completed, so the first subscription has a Uni to combine with.
   */
  private volatile Uni<Void> polling = Uni.createFrom().voidItem();

  public PgTaskSubscriber(Pool pool) {
    this.pool = pool;
    this.schema = QueueSchema.create(pool);
  }

  /**
   * Polls until unsubscribed; completes once the first poll has started.
   */
  @Override
  public Uni<Void> subscribe(MessageProcessorManager manager) {
    return schema.invoke(() -> {
      subscribed = true;
      // deferred calls poll anew on each repetition, which gives a fresh "now". A failed poll is
      // logged and turned into null, so it does not end the loop. After the delay the flag is
      // read, and false stops the repeat.
      final var loop = Uni.createFrom().deferred(() -> poll(manager))
        .onFailure().invoke(error -> LOGGER.log(Level.WARNING, "Polling the queue failed", error))
        .onFailure().recoverWithNull()
        .onItem().delayIt().by(POLL_INTERVAL)
        .replaceWith(() -> subscribed)
        .repeat().whilst(Boolean::booleanValue)
        .collect().last()
        .replaceWithVoid()
        .memoize().indefinitely();
      // Because the loop is memoized, this subscription starts the one run. The later subscription
      // made by unsubscribe waits for that same run instead of starting another.
      loop.subscribe().with(ignored -> {
      });
      // Combining with the earlier polling Uni makes unsubscribe wait for every loop started on
      // this instance.
      polling = Uni.combine().all().unis(polling, loop).discardItems();
    });
  }

  /**
   * Stops polling for every manager; completes when the batches in hand are written and no other
   * will be claimed.
   */
  @Override
  public Uni<Void> unsubscribe() {
    // Each loop sees false only after its current poll and delay, so the returned Uni can complete
    // up to 200 ms after the last batch is written.
    subscribed = false;
    return polling;
  }

  private Uni<Void> poll(MessageProcessorManager manager) {
    // The expiry and the claim share this instant, so a row cannot be expired by one query and
    // still be due for the other.
    final var now = offsetDateTime(Instant.now());
    final var payloadClasses = manager.payloadClasses().toArray(String[]::new);
    // Messages are processed and written one after another, in the sorted order. A failure of one
    // message is logged and dropped, so the rest of the batch is still handled.
    return pool.preparedQuery(EXPIRE).execute(Tuple.of(QueueSchema.WAITING, now, MessageState.EXPIRED.name(), verticleId))
      .chain(() -> pool.preparedQuery(CLAIM).execute(Tuple.of(MessageState.PROCESSING.name(), QueueSchema.WAITING, now, payloadClasses, BATCH_SIZE)))
      .onItem().transformToMulti(rows -> Multi.createFrom().iterable(claimed(rows)))
      .onItem().transformToUniAndConcatenate(rawMessage -> manager.process(rawMessage).chain(this::write)
        .onFailure().invoke(error -> LOGGER.log(Level.WARNING, "Processing message " + rawMessage.id() + " failed", error))
        .onFailure().recoverWithNull()
      )
      .collect().last()
      .replaceWithVoid();
  }

  /**
   * The claim's priority order is applied again in Java, because the rows an update returns carry
   * no order of their own. For example, priorities 5, null and 9 are handled as 9, 5 and then
   * null.
   */
  private static List<RawMessage> claimed(RowSet<Row> rows) {
    return StreamSupport.stream(rows.spliterator(), false)
      .map(PgTaskSubscriber::rawMessage)
      .sorted(Comparator.comparing(RawMessage::priority, Comparator.nullsLast(Comparator.reverseOrder())))
      .toList();
  }

  private Uni<Void> write(RawMessage outcome) {
    final var key = Tuple.of(outcome.id(), outcome.tenant());
    return switch (outcome.messageState()) {
      case PROCESSED -> pool.preparedQuery(DELETE).execute(key).replaceWithVoid();
      // The row goes back to RETRY, which is a waiting state, so a later poll can claim it again
      // with its raised counter.
      case RETRY -> pool.preparedQuery(RETRY)
        .execute(Tuple.of(outcome.id(), outcome.tenant(), outcome.messageState().name(), outcome.retryCounter(), outcome.failures()))
        .replaceWithVoid();
      // This branch covers FATAL_FAILURE, RETRIES_EXHAUSTED and any other state. The delete and
      // the insert share one transaction, so the message ends up in exactly one of the two tables.
      default -> pool.withTransaction(connection -> connection.preparedQuery(DELETE).execute(key)
        .chain(() -> connection.preparedQuery(DEAD_LETTER).execute(deadLetter(outcome)))
      ).replaceWithVoid();
    };
  }

  private Tuple deadLetter(RawMessage outcome) {
    final var record = DeadLetterRecordBuilder.builder()
      .id(outcome.id())
      .scheduled(outcome.scheduled())
      .expiration(outcome.expiration())
      .priority(outcome.priority())
      .retryCounter(outcome.retryCounter())
      .messageState(outcome.messageState())
      .payloadClass(outcome.payloadClass())
      .payload(outcome.payload())
      .failedProcessors(outcome.failures())
      .verticleId(verticleId)
      .baseRecord(new BaseRecord(outcome.tenant()))
      .build();
    // The values follow the $1 to $11 order of DEAD_LETTER; the message's failures are stored as
    // failed_processors.
    return Tuple.from(new Object[] {
      record.id(),
      record.baseRecord().tenant(),
      offsetDateTime(record.scheduled()),
      offsetDateTime(record.expiration()),
      record.priority(),
      record.retryCounter(),
      record.messageState().name(),
      record.payloadClass(),
      record.payload(),
      record.failedProcessors(),
      record.verticleId()
    });
  }

  /**
   * valueOf throws for a state name that MessageState lacks, and that fails the whole poll.
   */
  private static RawMessage rawMessage(Row row) {
    return RawMessageBuilder.RawMessage(
      row.getString("id"),
      instant(row.getOffsetDateTime("scheduled")),
      instant(row.getOffsetDateTime("expiration")),
      row.getInteger("priority"),
      row.getInteger("retry_counter"),
      MessageState.valueOf(row.getString("state")),
      row.getString("payload_class"),
      row.getJsonObject("payload"),
      row.getJsonObject("failures"),
      row.getString("tenant")
    );
  }
}
