package io.es4j.queue.models;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Builder for class MessageID
 *
 */
public class MessageIDBuilder {

  /**
   * Implementers supply id and tenant. withId and withTenant return a new MessageID with one of
   * the two replaced.
   */
  public interface With {

    default MessageID with(Consumer<MessageIDBuilder> builderConsumer) {
      MessageIDBuilder builder = this.with();
      builderConsumer.accept(builder);
      return builder.build();
    }

    /**
     * Returns a fresh builder per call, seeded from id() and tenant().
     */
    default MessageIDBuilder with() {
      return new MessageIDBuilder(id(), tenant());
    }

    String id();
    String tenant();

    default MessageID withId(String id) {
      return new MessageID(id, tenant());
    }

    default MessageID withTenant(String tenant) {
      return new MessageID(id(), tenant);
    }
  }

  private String id;
  private String tenant;

  /**
   * Used by builder(). Both fields start null, and MessageID does not check its components, so
   * build() without setters yields a MessageID of two nulls.
   */
  private MessageIDBuilder() {
  }

  private MessageIDBuilder(String id, String tenant) {
    this.id = id;
    this.tenant = tenant;
  }

  /**
   * Static factory to get the builder initialized with all values from the given MessageID
   *
   *
   * @param from
   *     The instance to create the builder from.
   * @return builder A new builder instance.
   */
  public static MessageIDBuilder builder(MessageID from) {
    return new MessageIDBuilder(from.id(), from.tenant());
  }

  /**
   * Shorthand for the MessageID constructor. Nothing is defaulted or checked.
   */
  public static MessageID MessageID(String id, String tenant) {
    return new MessageID(id , tenant);
  }
  /**
   * Static factory to get the builder
   *
   * @return builder A new builder instance.
   */
  public static MessageIDBuilder builder() {
    return new MessageIDBuilder();
  }

  /**
   * Static factory to get the lambda friendly With
   *
   * @param from
   *     The instance to get the values from.
   * @return builder A new with instance.
   */
  public static With from(MessageID from) {
    return new From(from);
  }


  /**
   * Static factory to stream the given record
   *
   * @param from
   *     The instance to stream.
   * @return A stream interface of the by MessageID defined Fields
   */
  public static Stream<Map.Entry<String, Object>> stream(MessageID from) {
    // Entry order follows the record components, id then tenant. A null component still yields an
    // entry.
    return Stream.of(new AbstractMap.SimpleImmutableEntry<String, Object>("id", from.id()), new AbstractMap.SimpleImmutableEntry<String, Object>("tenant", from.tenant()));
  }


  /**
   * Instantiates a new MessageID with values from the computed builder fields
   *
   * @return MessageID A new MessageID instance.
   */
  public MessageID build() {
    return new MessageID(this.id, this.tenant);
  }

  /**
   * Returns a string representation of this builder
   *
   * @return String The string representation.
   */
  @Override
  public String toString() {
    return "MessageIDBuilder[id=" + id + ", tenant=" + tenant + "]";
  }

  /**
   * Returns a hash code value for this builder instance.
   *
   * @return hash The hash code value.
   */
  @Override
  public int hashCode() {
    // Uses the same two fields as equals. The hash changes whenever a setter runs, so a builder
    // used as a map key must not be modified.
    return Objects.hash(this.id, this.tenant);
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
    if (obj instanceof MessageIDBuilder _MessageIDBuilder) {
      return Objects.equals(id, _MessageIDBuilder.id) && Objects.equals(tenant, _MessageIDBuilder.tenant);
    } else {
      return false;
    }
  }

  /**
   * _Optional_
   * id  type is String
   *
   * @param id
   *        The new builder value
   * @return MessageIDBuilder This builder
   */
  public MessageIDBuilder id(String id) {
    this.id = id;
    return this;
  }

  /**
   * _Optional_
   * id  type is String
   *
   * @return String The current builder value
   */
  public String id() {
    return id;
  }

  /**
   * _Optional_
   * tenant  type is String
   *
   * @param tenant
   *        The new builder value
   * @return MessageIDBuilder This builder
   */
  public MessageIDBuilder tenant(String tenant) {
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
   * Delegates each accessor to the wrapped MessageID rather than copying the values.
   */
  private static final class From implements With {
    private final MessageID from;

    private From(MessageID from) {
      this.from = from;
    }

    /**
     * id
     * type is String
     *
     * @return String The current with value
     */
    public String id() {
      return from.id();
    }

    /**
     * tenant
     * type is String
     *
     * @return String The current with value
     */
    public String tenant() {
      return from.tenant();
    }

  }

}
