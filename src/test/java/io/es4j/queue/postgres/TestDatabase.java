/*
 * Shared helpers for the queue tests: a pool configured from the PG* environment variables, a
 * message factory, a blocking query that returns every row, and a polling wait, each bounded by
 * TIMEOUT.
 */
package io.es4j.queue.postgres;

import io.es4j.queue.models.Message;
import io.vertx.mutiny.pgclient.PgBuilder;
import io.vertx.mutiny.sqlclient.Pool;
import io.vertx.mutiny.sqlclient.Row;
import io.vertx.mutiny.sqlclient.Tuple;
import io.vertx.pgclient.PgConnectOptions;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The PostgreSQL that the PG* environment settings name, and reads of the queue's tables.
 */
public final class TestDatabase {
  public static final Duration TIMEOUT = Duration.ofSeconds(15);

  private TestDatabase() {
  }

  public static Pool pool() {
    return PgBuilder.pool().connectingTo(PgConnectOptions.fromEnv()).build();
  }

  public static <T> Message<T> message(T payload, Instant scheduled, Instant expiration, Integer priority) {
    // A random UUID keeps ids from colliding across tests and runs, and the fixed tenant is what
    // the transaction log assertions expect.
    return new Message<>(UUID.randomUUID().toString(), "tenant", scheduled, expiration, priority, payload);
  }

  public static List<Row> rows(Pool pool, String sql, Object... params) {
    final var rows = new ArrayList<Row>();
    // Parameters bind positionally to $1, $2 and so on, and the rows are copied into a list so
    // callers can size or stream them.
    pool.preparedQuery(sql).execute(Tuple.from(params)).await().atMost(TIMEOUT).forEach(rows::add);
    return rows;
  }

  /**
   * Waits, at most TIMEOUT, until the condition holds.
   */
  public static void awaitUntil(BooleanSupplier condition) throws InterruptedException {
    final var deadline = Instant.now().plus(TIMEOUT);
    // The condition is checked before any sleep, so one that already holds returns at once;
    // otherwise it is rechecked every 50 ms until the deadline fails the test.
    while (!condition.getAsBoolean()) {
      assertTrue(Instant.now().isBefore(deadline), "condition not met within " + TIMEOUT);
      Thread.sleep(50);
    }
  }
}
