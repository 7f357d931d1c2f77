/*
 * Builds and copies MessageTransactionQuery records, each holding id and processor lists plus
 * query options. The builder collects the three fields through fluent setters, and build() passes
 * them to the record constructor. builder(from) and the With interface seed a builder from an
 * existing record, so a caller can change one field and get a new record. The _FromWith wrapper
 * feeds a record's values to With's default methods, and stream() exposes the fields as name/value
 * pairs.
 */
package io.es4j.queue.postgres.models;

import io.es4j.sql.models.QueryOptions;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

@SuppressWarnings({"unused", "UnusedReturnValue", "SameReturnValue"})
public class MessageTransactionQueryBuilder {
  private List<String> ids;
  private List<String> processors;
  private QueryOptions options;

  // All three fields start null; build() does no null check, so unset fields reach the record
  // constructor as null.
  private MessageTransactionQueryBuilder() {
  }
  private MessageTransactionQueryBuilder(List<String> ids, List<String> processors, QueryOptions options) {
    this.ids = ids;
    this.processors = processors;
    this.options = options;
  }

  // Creates the record directly from the three values, without going through a builder.
  public static MessageTransactionQuery MessageTransactionQuery(List<String> ids, List<String> processors, QueryOptions options) {
    return new MessageTransactionQuery(ids, processors, options);
  }
  public static MessageTransactionQueryBuilder builder() {
    return new MessageTransactionQueryBuilder();
  }
  public static MessageTransactionQueryBuilder builder(MessageTransactionQuery from) {
    // Copies references only, so the record and the new builder share the same list objects.
    return new MessageTransactionQueryBuilder(from.ids(), from.processors(), from.options());
  }
  public static With from(MessageTransactionQuery from) {
    return new _FromWith(from);
  }
  // Yields entries in the fixed order ids, processors, options; the entries reject setValue, and
  // their values may be null.
  public static Stream<Map.Entry<String, Object>> stream(MessageTransactionQuery record) {
    return Stream.of(
      new AbstractMap.SimpleImmutableEntry<>("ids", record.ids()),
      new AbstractMap.SimpleImmutableEntry<>("processors", record.processors()),
      new AbstractMap.SimpleImmutableEntry<>("options", record.options())
    );
  }


  public MessageTransactionQuery build() {
    return new MessageTransactionQuery(ids, processors, options);
  }
  @Override
  public String toString() {
    return "MessageTransactionQueryBuilder[ids=" +
      ids +
      ", processors=" +
      processors +
      ", options=" +
      options +
      "]";
  }
  @Override
  public int hashCode() {
    return Objects.hash(ids, processors, options);
  }
  @Override
  public boolean equals(Object o) {
    // Compares the current field values, so two builders that are equal now may differ after a
    // setter call, which also changes hashCode.
    return this == o || o instanceof MessageTransactionQueryBuilder other && (Objects.equals(ids, other.ids) && Objects.equals(processors, other.processors) && Objects.equals(options, other.options));
  }

  public MessageTransactionQueryBuilder ids(List<String> ids) {
    this.ids = ids;
    return this;
  }
  public List<String> ids() {
    return this.ids;
  }
  public MessageTransactionQueryBuilder processors(List<String> processors) {
    this.processors = processors;
    return this;
  }
  public List<String> processors() {
    return this.processors;
  }
  public MessageTransactionQueryBuilder options(QueryOptions options) {
    this.options = options;
    return this;
  }
  public QueryOptions options() {
    return this.options;
  }
  public interface With {
    List<String> ids();
    List<String> processors();
    QueryOptions options();
    default MessageTransactionQueryBuilder with() {
      return new MessageTransactionQueryBuilder(this.ids(), this.processors(), this.options());
    }
    /**
     * Copies the values into a fresh builder, lets the consumer change it, then builds; for
     * example, b -> b.ids(newIds) returns a record with newIds and the original processors and
     * options.
     */
    default MessageTransactionQuery with(Consumer<MessageTransactionQueryBuilder> consumer) {
      var builder = with();
      consumer.accept(builder);
      return builder.build();
    }
          /**
           * Builds the record directly and skips the builder.
           */
          default MessageTransactionQuery withIds(List<String> ids) { return new MessageTransactionQuery(ids, processors(), options()); }
          default MessageTransactionQuery withProcessors(List<String> processors) { return new MessageTransactionQuery(ids(), processors, options()); }
          default MessageTransactionQuery withOptions(QueryOptions options) { return new MessageTransactionQuery(ids(), processors(), options); }
    }
    // Reads through to the wrapped record on every call, so no values are copied into the wrapper.
    private static final class _FromWith implements With {
    private final MessageTransactionQuery from;
    private _FromWith(MessageTransactionQuery from) {
      this.from = from;
    }
    public List<String> ids() { return from.ids(); }
    public List<String> processors() { return from.processors(); }
    public QueryOptions options() { return from.options(); }
  }
}
