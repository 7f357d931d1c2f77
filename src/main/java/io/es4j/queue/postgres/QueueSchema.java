package io.es4j.queue.postgres;

import io.smallrye.mutiny.Uni;
import io.vertx.mutiny.sqlclient.Pool;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The queue's tables, created from queue-schema.sql when missing, and the conversions their
 * columns need.
 */
final class QueueSchema {
  /**
   * The states of a message that waits to be processed.
   */
  static final String[] WAITING = {"CREATED", "SCHEDULED", "RETRY"};

  private QueueSchema() {
  }

  /**
   * Creates the missing tables once, on the first subscription of the returned Uni; after a
   * failure, the next subscription tries again.
   */
  static Uni<Void> create(Pool pool) {
    final var failed = new AtomicBoolean();
    // The script is read inside item(), so a read error fails the returned Uni instead of
    // create().
    return Uni.createFrom().item(QueueSchema::script)
      .chain(script -> pool.query(script).execute())
      .replaceWithVoid()
      .memoize().until(() -> failed.getAndSet(false))
      .onFailure().invoke(() -> failed.set(true));
  }

  /**
   * Null stays null, because scheduled and expiration are optional columns.
   */
  static OffsetDateTime offsetDateTime(Instant instant) {
    return instant == null ? null : instant.atOffset(ZoneOffset.UTC);
  }

  static Instant instant(OffsetDateTime offsetDateTime) {
    return offsetDateTime == null ? null : offsetDateTime.toInstant();
  }

  private static String script() {
    try (InputStream stream = QueueSchema.class.getResourceAsStream("/queue-schema.sql")) {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
