package io.es4j.queue.models;

import java.time.Instant;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Builder for class Message
 *
 */
public class MessageBuilder<T> {

  /**
   * Copy-with helpers for an existing Message. Implementers supply the six accessors. Every
   * default builds a new Message and only reads the accessors, so the source is never changed
   * here.
   */
  public interface With<T> {

    /**
     * The consumer edits a fresh builder seeded with the current values. Fields it leaves alone
     * keep those values, and its edits never reach the source.
     */
    default Message<T> with(Consumer<MessageBuilder<T>> builderConsumer) {
      MessageBuilder<T> builder = this.with();
      builderConsumer.accept(builder);
      return builder.build();
    }

    /**
     * Each call returns an independent builder, so repeated calls all start again from the source
     * values.
     */
    default MessageBuilder<T> with() {
      return new MessageBuilder<>(messageId(), tenant(), scheduled(), expiration(), priority(), payload());
    }

    String messageId();
    String tenant();
    Instant scheduled();
    Instant expiration();
    Integer priority();
    T payload();

    /**
     * Each withX copies the other five values by calling the accessors at that moment. Through
     * From, that means the wrapped Message's current components.
     */
    default Message<T> withMessageId(String messageId) {
      return new Message<>(messageId, tenant(), scheduled(), expiration(), priority(), payload());
    }

    default Message<T> withTenant(String tenant) {
      return new Message<>(messageId(), tenant, scheduled(), expiration(), priority(), payload());
    }

    default Message<T> withScheduled(Instant scheduled) {
      return new Message<>(messageId(), tenant(), scheduled, expiration(), priority(), payload());
    }

    default Message<T> withExpiration(Instant expiration) {
      return new Message<>(messageId(), tenant(), scheduled(), expiration, priority(), payload());
    }

    default Message<T> withPriority(Integer priority) {
      return new Message<>(messageId(), tenant(), scheduled(), expiration(), priority, payload());
    }

    default Message<T> withPayload(T payload) {
      return new Message<>(messageId(), tenant(), scheduled(), expiration(), priority(), payload);
    }
  }

  private String messageId;
  private String tenant;
  private Instant scheduled;
  private Instant expiration;
  private Integer priority;
  private T payload;

  /**
   * Used by builder(). Every field starts null, so build() on an untouched builder passes six
   * nulls to the Message constructor.
   */
  private MessageBuilder() {
  }

  private MessageBuilder(String messageId, String tenant, Instant scheduled, Instant expiration, Integer priority, T payload) {
    this.messageId = messageId;
    this.tenant = tenant;
    this.scheduled = scheduled;
    this.expiration = expiration;
    this.priority = priority;
    this.payload = payload;
  }

  /**
   * Same as calling the Message constructor directly. No field is defaulted or checked.
   */
  public static <T> Message<T> Message(String messageId, String tenant, Instant scheduled, Instant expiration, Integer priority, T payload) {
    return new Message<>(messageId, tenant, scheduled, expiration, priority, payload);
  }

  /**
   * Static factory to get the builder
   *
   * @return builder A new builder instance.
   */
  public static <T> MessageBuilder<T> builder() {
    return new MessageBuilder<>();
  }

  /**
   * Static factory to get the builder initialized with all values from the given Message
   *
   *
   * @param from
   *     The instance to create the builder from.
   * @return builder A new builder instance.
   */
  public static <T> MessageBuilder<T> builder(Message<T> from) {
    // Copies references, not values. A mutable payload is shared between the source Message and
    // the builder.
    return new MessageBuilder<>(from.messageId(), from.tenant(), from.scheduled(), from.expiration(), from.priority(), from.payload());
  }

  /**
   * Static factory to get the lambda friendly With
   *
   * @param from
   *     The instance to get the values from.
   * @return builder A new with instance.
   */
  public static <T> With<T> from(Message<T> from) {
    return new From<>(from);
  }


  /**
   * Static factory to stream the given record
   *
   * @param from
   *     The instance to stream.
   * @return A stream interface of the by Message defined Fields
   */
  public static <T> Stream<Map.Entry<String, Object>> stream(Message<T> from) {
    // Entries follow the Message component order. SimpleImmutableEntry accepts null values, so a
    // null field still yields an entry instead of being skipped.
    return Stream.of(new AbstractMap.SimpleImmutableEntry<String, Object>("messageId", from.messageId()), new AbstractMap.SimpleImmutableEntry<String, Object>("tenant", from.tenant()), new AbstractMap.SimpleImmutableEntry<String, Object>("scheduled", from.scheduled()), new AbstractMap.SimpleImmutableEntry<String, Object>("expiration", from.expiration()), new AbstractMap.SimpleImmutableEntry<String, Object>("priority", from.priority()), new AbstractMap.SimpleImmutableEntry<String, Object>("payload", from.payload()));
  }


  /**
   * Instantiates a new Message with values from the computed builder fields
   *
   * @return Message A new Message instance.
   */
  public Message<T> build() {
    // Each call creates a new Message. The builder can be changed and built again, and earlier
    // results keep the references they were built with.
    return new Message<>(this.messageId, this.tenant, this.scheduled, this.expiration, this.priority, this.payload);
  }

  /**
   * Returns a string representation of this builder
   *
   * @return String The string representation.
   */
  @Override
  public String toString() {
    // Null fields, including a null payload, are printed as "null" by string concatenation.
    return "MessageBuilder[messageId=" + messageId + ", tenant=" + tenant + ", scheduled=" + scheduled + ", expiration=" + expiration + ", priority=" + priority + ", payload=" + payload + "]";
  }

  /**
   * Returns a hash code value for this builder instance.
   *
   * @return hash The hash code value.
   */
  @Override
  public int hashCode() {
    // Covers the same six fields as equals, so the two stay consistent. The builder is mutable and
    // its hash changes after any setter, so a builder that is still being changed should not key a
    // hash map.
    return Objects.hash(this.messageId, this.tenant, this.scheduled, this.expiration, this.priority, this.payload);
  }

  /**
   * Indicates whether some other builder instance is equal to this one.
   *
   * @param obj
   *     The object to check for equality.
   * @return boolean The state whether the given object is equal to this instance.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Matches a MessageBuilder of any T, because generics are erased. Payloads are compared with
    // Objects.equals, so builders with different type arguments but equal payloads are equal.
    if (obj instanceof MessageBuilder<?> _MessageBuilder) {
      return Objects.equals(messageId, _MessageBuilder.messageId) && Objects.equals(tenant, _MessageBuilder.tenant) && Objects.equals(scheduled, _MessageBuilder.scheduled) && Objects.equals(expiration, _MessageBuilder.expiration) && Objects.equals(priority, _MessageBuilder.priority) && Objects.equals(payload, _MessageBuilder.payload);
    } else {
      return false;
    }
  }

  /**
   * _Optional_
   * messageId  type is String
   *
   * @param messageId
   *        The new builder value
   * @return MessageBuilder This builder
   */
  public MessageBuilder<T> messageId(String messageId) {
    // Setters accept null and return this for chaining. Nothing is validated before build().
    this.messageId = messageId;
    return this;
  }

  /**
   * _Optional_
   * messageId  type is String
   *
   * @return String The current builder value
   */
  public String messageId() {
    return messageId;
  }

  /**
   * _Optional_
   * tenant  type is String
   *
   * @param tenant
   *        The new builder value
   * @return MessageBuilder This builder
   */
  public MessageBuilder<T> tenant(String tenant) {
    this.tenant = tenant;
    return this;
  }

  /**
   * _Optional_
   * tenant  type is String
   *
   * @return String The current builder value
   */
  public String tenant() {
    return tenant;
  }

  /**
   * _Optional_
   * scheduled  type is Instant
   *
   * @param scheduled
   *        The new builder value
   * @return MessageBuilder This builder
   */
  public MessageBuilder<T> scheduled(Instant scheduled) {
    this.scheduled = scheduled;
    return this;
  }

  /**
   * _Optional_
   * scheduled  type is Instant
   *
   * @return Instant The current builder value
   */
  public Instant scheduled() {
    return scheduled;
  }

  /**
   * _Optional_
   * expiration  type is Instant
   *
   * @param expiration
   *        The new builder value
   * @return MessageBuilder This builder
   */
  public MessageBuilder<T> expiration(Instant expiration) {
    this.expiration = expiration;
    return this;
  }

  /**
   * _Optional_
   * expiration  type is Instant
   *
   * @return Instant The current builder value
   */
  public Instant expiration() {
    return expiration;
  }

  /**
   * _Optional_
   * priority  type is Integer
   *
   * @param priority
   *        The new builder value
   * @return MessageBuilder This builder
   */
  public MessageBuilder<T> priority(Integer priority) {
    this.priority = priority;
    return this;
  }

  /**
   * _Optional_
   * priority  type is Integer
   *
   * @return Integer The current builder value
   */
  public Integer priority() {
    return priority;
  }

  /**
   * _Optional_
   * payload  type is T
   *
   * @param payload
   *        The new builder value
   * @return MessageBuilder This builder
   */
  public MessageBuilder<T> payload(T payload) {
    this.payload = payload;
    return this;
  }

  /**
   * _Optional_
   * payload  type is T
   *
   * @return T The current builder value
   */
  public T payload() {
    return payload;
  }


  /**
   * Reads each value through to the wrapped Message on every call instead of copying it up front.
   */
  private static final class From<T> implements With<T> {
    private final Message<T> from;

    private From(Message<T> from) {
      this.from = from;
    }

    public String messageId() {
      return from.messageId();
    }

    public String tenant() {
      return from.tenant();
    }

    public Instant scheduled() {
      return from.scheduled();
    }

    public Instant expiration() {
      return from.expiration();
    }

    public Integer priority() {
      return from.priority();
    }

    public T payload() {
      return from.payload();
    }

  }

}
