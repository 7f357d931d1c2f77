/*
 * Builds MessageRecordQuery values, which filter messages by id, state and from/to bounds on
 * schedule time, expiration time, priority and retry count, plus QueryOptions. A query can come
 * straight from the static factory, from a builder whose chained setters fill fields before build,
 * or from wrapping an existing query with from and deriving changed copies through the With
 * interface. Every path passes the eleven values in one fixed order, which must match the
 * MessageRecordQuery constructor.
 */
package io.es4j.queue.postgres.models;

import io.es4j.queue.models.MessageState;
import io.es4j.sql.models.QueryOptions;

import java.time.Instant;
import java.util.AbstractMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class MessageRecordQueryBuilder {

  /**
   * Fields mirror the query's components one to one; each stays null until set, and build passes
   * null through unchanged.
   */
  private List<String> ids;
  private List<MessageState> states;
  private Instant scheduledFrom;
  private Instant scheduledTo;
  private Instant expirationFrom;
  private Instant expirationTo;
  private Integer priorityFrom;
  private Integer priorityTo;
  private Integer retryCounterFrom;
  private Integer retryCounterTo;
  private QueryOptions options;

  /**
   * Empty builder, reached only through builder(), so every field begins null.
   */
  private  MessageRecordQueryBuilder() {
  }

  /**
   * Full constructor used by builder(from) and With.with(); it stores each reference as given
   * without copying the lists.
   */
  private  MessageRecordQueryBuilder(
    List<String> ids,
    List<MessageState> states,
    Instant scheduledFrom,
    Instant scheduledTo,
    Instant expirationFrom,
    Instant expirationTo,
    Integer priorityFrom,
    Integer priorityTo,
    Integer retryCounterFrom,
    Integer retryCounterTo,
    QueryOptions options
  ) {
    this.ids = ids;
    this.states = states;
    this.scheduledFrom = scheduledFrom;
    this.scheduledTo = scheduledTo;
    this.expirationFrom = expirationFrom;
    this.expirationTo = expirationTo;
    this.priorityFrom = priorityFrom;
    this.priorityTo = priorityTo;
    this.retryCounterFrom = retryCounterFrom;
    this.retryCounterTo = retryCounterTo;
    this.options = options;
  }

  /**
   * Static shortcut that builds a query from all eleven values without a builder; the arguments
   * follow constructor order, so swapping two Instant or two Integer arguments compiles silently.
   */
  public static MessageRecordQuery MessageRecordQuery(
    List<String> ids,
    List<MessageState> states,
    Instant scheduledFrom,
    Instant scheduledTo,
    Instant expirationFrom,
    Instant expirationTo,
    Integer priorityFrom,
    Integer priorityTo,
    Integer retryCounterFrom,
    Integer retryCounterTo,
    QueryOptions options
  ) {
    return new MessageRecordQuery(
      ids, states, scheduledFrom, scheduledTo, expirationFrom, expirationTo, priorityFrom, priorityTo, retryCounterFrom, retryCounterTo, options
    );
  }

  public static MessageRecordQueryBuilder builder() {
    return new MessageRecordQueryBuilder();
  }

  /**
   * Seeds a new builder with every value of an existing query, so single fields can be overwritten
   * before build while the source is only read. A null argument throws NullPointerException at the
   * first accessor call.
   */
  public static MessageRecordQueryBuilder builder(MessageRecordQuery from) {
    return new MessageRecordQueryBuilder(from.ids(), from.states(), from.scheduledFrom(), from.scheduledTo(), from.expirationFrom(), from.expirationTo(), from.priorityFrom(), from.priorityTo(), from.retryCounterFrom(), from.retryCounterTo(), from.options());
  }

  /**
   * Wraps the query in a With view whose getters read it on demand, so callers derive a modified
   * copy in one call; for example, from(q).withPriorityTo(5) returns a query equal to q in every
   * field except priorityTo, which is 5.
   */
  public static With from(MessageRecordQuery from) {
    return new _FromWith(from);
  }
  /**
   * Lists the query as eleven name/value pairs in declaration order, with names matching the
   * accessor names; a null field becomes an entry with a null value, which SimpleImmutableEntry
   * permits.
   */
  public static java.util.stream.Stream<java.util.Map.Entry<String, Object>> stream(MessageRecordQuery record) {
    return Stream.of(
      new AbstractMap.SimpleImmutableEntry<String, Object>("ids", record.ids()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("states", record.states()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("scheduledFrom", record.scheduledFrom()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("scheduledTo", record.scheduledTo()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("expirationFrom", record.expirationFrom()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("expirationTo", record.expirationTo()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("priorityFrom", record.priorityFrom()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("priorityTo", record.priorityTo()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("retryCounterFrom", record.retryCounterFrom()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("retryCounterTo", record.retryCounterTo()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("options", record.options())
    );
  }

  /**
   * Creates a new query from the current field values and leaves the builder usable, so calling
   * build again after one setter yields a second query that differs only in that field. If no
   * setter was called, every component is null.
   */
  public MessageRecordQuery build() {
    return new MessageRecordQuery(
      ids, states, scheduledFrom, scheduledTo, expirationFrom, expirationTo, priorityFrom, priorityTo, retryCounterFrom, retryCounterTo, options
    );
  }

  public String toString() {
    return "MessageRecordQueryBuilder[" + "ids=" + ids + ", " + "states=" + states + ", " + "scheduledFrom=" + scheduledFrom + ", " + "scheduledTo=" + scheduledTo + ", " + "expirationFrom=" + expirationFrom + ", " + "expirationTo=" + expirationTo + ", " + "priorityFrom=" + priorityFrom + ", " + "priorityTo=" + priorityTo + ", " + "retryCounterFrom=" + retryCounterFrom + ", " + "retryCounterTo=" + retryCounterTo + ", " + "options=" + options + ']';
  }

  /**
   * Hash and equality cover all eleven fields, so two builders holding equal values compare equal;
   * because the fields are mutable, the hash changes after any setter call.
   */
  public int hashCode() {
    return Objects.hash(ids, states, scheduledFrom, scheduledTo, expirationFrom, expirationTo, priorityFrom, priorityTo, retryCounterFrom, retryCounterTo, options);
  }

  public boolean equals(
    final Object o
  ) {
    // The pattern match binds r only when o is a MessageRecordQueryBuilder, and Objects.equals
    // treats two nulls as equal, so two fresh builders are equal.
    return this == o
    || o instanceof MessageRecordQueryBuilder r
    && (Objects.equals(ids, r.ids)
    && Objects.equals(states, r.states)
    && Objects.equals(scheduledFrom, r.scheduledFrom)
    && Objects.equals(scheduledTo, r.scheduledTo)
    && Objects.equals(expirationFrom, r.expirationFrom)
    && Objects.equals(expirationTo, r.expirationTo)
    && Objects.equals(priorityFrom, r.priorityFrom)
    && Objects.equals(priorityTo, r.priorityTo)
    && Objects.equals(retryCounterFrom, r.retryCounterFrom)
    && Objects.equals(retryCounterTo, r.retryCounterTo)
    && Objects.equals(options, r.options));
  }

  /**
   * Each setter overwrites one field and returns this for chaining, and the paired no-argument
   * method reads the value back. No validation happens, so a from bound above its to bound is
   * accepted.
   */
  public MessageRecordQueryBuilder ids(List<String> value) {
    this.ids = value;
    return this;
  }

  public List<String> ids() {
    return ids;
  }

  public MessageRecordQueryBuilder states(List<MessageState> value) {
    this.states = value;
    return this;
  }

  public List<MessageState> states() {
    return states;
  }

  public MessageRecordQueryBuilder scheduledFrom(Instant value) {
    this.scheduledFrom = value;
    return this;
  }

  public Instant scheduledFrom() {
    return scheduledFrom;
  }

  public MessageRecordQueryBuilder scheduledTo(Instant value) {
    this.scheduledTo = value;
    return this;
  }

  public Instant scheduledTo() {
    return scheduledTo;
  }

  public MessageRecordQueryBuilder expirationFrom(Instant value) {
    this.expirationFrom = value;
    return this;
  }

  public Instant expirationFrom() {
    return expirationFrom;
  }

  public MessageRecordQueryBuilder expirationTo(Instant value) {
    this.expirationTo = value;
    return this;
  }

  public Instant expirationTo() {
    return expirationTo;
  }

  public MessageRecordQueryBuilder priorityFrom(Integer value) {
    this.priorityFrom = value;
    return this;
  }

  public Integer priorityFrom() {
    return priorityFrom;
  }

  public MessageRecordQueryBuilder priorityTo(Integer value) {
    this.priorityTo = value;
    return this;
  }

  public Integer priorityTo() {
    return priorityTo;
  }

  public MessageRecordQueryBuilder retryCounterFrom(Integer value) {
    this.retryCounterFrom = value;
    return this;
  }

  public Integer retryCounterFrom() {
    return retryCounterFrom;
  }

  public MessageRecordQueryBuilder retryCounterTo(Integer value) {
    this.retryCounterTo = value;
    return this;
  }

  public Integer retryCounterTo() {
    return retryCounterTo;
  }

  public MessageRecordQueryBuilder options(QueryOptions value) {
    this.options = value;
    return this;
  }

  public QueryOptions options() {
    return options;
  }

  /**
   * Read-only view of the eleven query values whose default methods derive new queries, so an
   * implementer supplies only the getters; from returns _FromWith as the implementation.
   */
  public interface With {
    List<String> ids();
    List<MessageState> states();
    Instant scheduledFrom();
    Instant scheduledTo();
    Instant expirationFrom();
    Instant expirationTo();
    Integer priorityFrom();
    Integer priorityTo();
    Integer retryCounterFrom();
    Integer retryCounterTo();
    QueryOptions options();

    /**
     * Opens a builder seeded from this view's current values, for changing several fields before
     * one build.
     */
    default MessageRecordQueryBuilder with () {
      return new MessageRecordQueryBuilder(ids(), states(), scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    /**
     * Applies the consumer's edits to a fresh builder and builds once, so from(q).with(b ->
     * b.priorityFrom(1).priorityTo(3)) changes both bounds and keeps the rest of q; a null
     * consumer throws NullPointerException at accept.
     */
    default MessageRecordQuery with(java.util.function.Consumer<MessageRecordQueryBuilder> consumer) {
      final var builder = with();
      consumer.accept(builder);
      return builder.build();
    }

    /**
     * Each withX method replaces exactly one position in the constructor call and copies the other
     * ten values from the getters, without using a builder.
     */
    default MessageRecordQuery withIds(List<String> value) {
      return
        new MessageRecordQuery(value, states(), scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withStates(List<MessageState> value) {
      return
        new MessageRecordQuery(ids(), value, scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withScheduledFrom(Instant value) {
      return
        new MessageRecordQuery(ids(), states(), value, scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withScheduledTo(Instant value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), value, expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withExpirationFrom(Instant value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), scheduledTo(), value, expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withExpirationTo(Instant value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), scheduledTo(), expirationFrom(), value, priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withPriorityFrom(Integer value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), value, priorityTo(), retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withPriorityTo(Integer value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), value, retryCounterFrom(), retryCounterTo(), options());
    }

    default MessageRecordQuery withRetryCounterFrom(Integer value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), value, retryCounterTo(), options());
    }

    default MessageRecordQuery withRetryCounterTo(Integer value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), value, options());
    }

    default MessageRecordQuery withOptions(QueryOptions value) {
      return
        new MessageRecordQuery(ids(), states(), scheduledFrom(), scheduledTo(), expirationFrom(), expirationTo(), priorityFrom(), priorityTo(), retryCounterFrom(), retryCounterTo(), value);
    }
  }

  /**
   * Adapter holding a reference to the query; each getter forwards to it at call time rather than
   * caching, and a null query is only detected when a getter runs.
   */
  private static final class _FromWith implements With {
    private final MessageRecordQuery from;
    private _FromWith(MessageRecordQuery from) { this.from = from; }
    // ids
    @Override
    public List<String> ids() {
      return from.ids();
    }
    // states
    @Override
    public List<MessageState> states() {
      return from.states();
    }
    // scheduledFrom
    @Override
    public Instant scheduledFrom() {
      return from.scheduledFrom();
    }
    // scheduledTo
    @Override
    public Instant scheduledTo() {
      return from.scheduledTo();
    }
    // expirationFrom
    @Override
    public Instant expirationFrom() {
      return from.expirationFrom();
    }
    // expirationTo
    @Override
    public Instant expirationTo() {
      return from.expirationTo();
    }
    // priorityFrom
    @Override
    public Integer priorityFrom() {
      return from.priorityFrom();
    }
    // priorityTo
    @Override
    public Integer priorityTo() {
      return from.priorityTo();
    }
    // retryCounterFrom
    @Override
    public Integer retryCounterFrom() {
      return from.retryCounterFrom();
    }
    // retryCounterTo
    @Override
    public Integer retryCounterTo() {
      return from.retryCounterTo();
    }
    // options
    @Override
    public QueryOptions options() {
      return from.options();
    }
  }
}
