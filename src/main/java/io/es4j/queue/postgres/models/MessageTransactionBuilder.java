/*
 * Builds MessageTransaction values, which pair an id with processorClass and messageClass strings
 * and a BaseRecord. Callers can use the static factory, fill a builder and call build, or wrap an
 * existing transaction with from and derive copies through With. Every path passes the four values
 * in the order id, processorClass, messageClass, baseRecord, which matches the MessageTransaction
 * constructor.
 */
package io.es4j.queue.postgres.models;

import io.es4j.sql.models.BaseRecord;

import java.util.AbstractMap;
import java.util.Objects;
import java.util.stream.Stream;

public class MessageTransactionBuilder {

  /**
   * Fields start null and reach the built transaction unchanged, null included.
   */
  private String id;
  private String processorClass;
  private String messageClass;
  private BaseRecord baseRecord;

  private  MessageTransactionBuilder() {
  }

  private  MessageTransactionBuilder(
    String id,
    String processorClass,
    String messageClass,
    BaseRecord baseRecord
  ) {
    this.id = id;
    this.processorClass = processorClass;
    this.messageClass = messageClass;
    this.baseRecord = baseRecord;
  }

  /**
   * Builds a transaction directly; id, processorClass and messageClass are all Strings, so a
   * swapped argument compiles without error.
   */
  public static MessageTransaction MessageTransaction(
    String id,
    String processorClass,
    String messageClass,
    BaseRecord baseRecord
  ) {
    return new MessageTransaction(
      id, processorClass, messageClass, baseRecord
    );
  }

  public static MessageTransactionBuilder builder() {
    return new MessageTransactionBuilder();
  }

  /**
   * Seeds a builder from every field of an existing transaction; the source is only read, and a
   * null source throws NullPointerException.
   */
  public static MessageTransactionBuilder builder(MessageTransaction from) {
    return new MessageTransactionBuilder(from.id(), from.processorClass(), from.messageClass(), from.baseRecord());
  }

  public static With from(MessageTransaction from) {
    return new _FromWith(from);
  }
  /**
   * Exposes the four fields as name/value entries in declaration order, and keeps null values as
   * entries with null.
   */
  public static java.util.stream.Stream<java.util.Map.Entry<String, Object>> stream(MessageTransaction record) {
    return Stream.of(
      new AbstractMap.SimpleImmutableEntry<String, Object>("id", record.id()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("processorClass", record.processorClass()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("messageClass", record.messageClass()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("baseRecord", record.baseRecord())
    );
  }

  /**
   * Each call creates a new transaction from the current fields, so one builder can produce
   * several variants.
   */
  public MessageTransaction build() {
    return new MessageTransaction(
      id, processorClass, messageClass, baseRecord
    );
  }

  public String toString() {
    return "MessageTransactionBuilder[" + "id=" + id + ", " + "processorClass=" + processorClass + ", " + "messageClass=" + messageClass + ", " + "baseRecord=" + baseRecord + ']';
  }

  /**
   * Equality and hash compare all four fields through the null-tolerant Objects methods; the hash
   * changes whenever a setter runs.
   */
  public int hashCode() {
    return Objects.hash(id, processorClass, messageClass, baseRecord);
  }

  public boolean equals(
    final Object o
  ) {
    return this == o
    || o instanceof MessageTransactionBuilder r
    && (Objects.equals(id, r.id)
    && Objects.equals(processorClass, r.processorClass)
    && Objects.equals(messageClass, r.messageClass)
    && Objects.equals(baseRecord, r.baseRecord));
  }

  /**
   * Setters overwrite one field without validation and return this for chaining.
   */
  public MessageTransactionBuilder id(String value) {
    this.id = value;
    return this;
  }

  public String id() {
    return id;
  }

  public MessageTransactionBuilder processorClass(String value) {
    this.processorClass = value;
    return this;
  }

  public String processorClass() {
    return processorClass;
  }

  public MessageTransactionBuilder messageClass(String value) {
    this.messageClass = value;
    return this;
  }

  public String messageClass() {
    return messageClass;
  }

  public MessageTransactionBuilder baseRecord(BaseRecord value) {
    this.baseRecord = value;
    return this;
  }

  public BaseRecord baseRecord() {
    return baseRecord;
  }

  /**
   * Getters plus default methods that derive new transactions: with() seeds a builder,
   * with(consumer) edits that builder and builds once, and each withX swaps one constructor
   * argument while copying the other three.
   */
  public interface With {
    String id();
    String processorClass();
    String messageClass();
    BaseRecord baseRecord();

    default MessageTransactionBuilder with () {
      return new MessageTransactionBuilder(id(), processorClass(), messageClass(), baseRecord());
    }

    default MessageTransaction with(java.util.function.Consumer<MessageTransactionBuilder> consumer) {
      final var builder = with();
      consumer.accept(builder);
      return builder.build();
    }

    default MessageTransaction withId(String value) {
      return
        new MessageTransaction(value, processorClass(), messageClass(), baseRecord());
    }

    default MessageTransaction withProcessorClass(String value) {
      return
        new MessageTransaction(id(), value, messageClass(), baseRecord());
    }

    default MessageTransaction withMessageClass(String value) {
      return
        new MessageTransaction(id(), processorClass(), value, baseRecord());
    }

    default MessageTransaction withBaseRecord(BaseRecord value) {
      return
        new MessageTransaction(id(), processorClass(), messageClass(), value);
    }
  }

  /**
   * Forwards each getter to the wrapped transaction on demand, so from(t).withId("x") returns t's
   * values with only id replaced.
   */
  private static final class _FromWith implements With {
    private final MessageTransaction from;
    private _FromWith(MessageTransaction from) { this.from = from; }
    // id
    @Override
    public String id() {
      return from.id();
    }
    // processorClass
    @Override
    public String processorClass() {
      return from.processorClass();
    }
    // messageClass
    @Override
    public String messageClass() {
      return from.messageClass();
    }
    // baseRecord
    @Override
    public BaseRecord baseRecord() {
      return from.baseRecord();
    }
  }
}
