package io.es4j.queue.models;

import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Builder for class RawMessage
 *
 */
public class RawMessageBuilder {

  /**
   * Copy-with helpers for an existing RawMessage. Implementers supply the ten accessors. Each
   * withX default builds a new RawMessage with one field replaced and reads the other nine from
   * the accessors.
   */
  public interface With {

    /**
     * The consumer edits a builder seeded with all ten current values. Fields it does not set keep
     * them.
     */
    default RawMessage with(Consumer<RawMessageBuilder> builderConsumer) {
      RawMessageBuilder builder = this.with();
      builderConsumer.accept(builder);
      return builder.build();
    }

    default RawMessageBuilder with() {
      // The argument order must match the private constructor: id, scheduled, expiration,
      // priority, retryCounter, messageState, payloadClass, payload, failures, tenant.
      // Neighbouring pairs share a type, so a swap would still compile.
      return new RawMessageBuilder(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(), payloadClass(), payload(), failures(), tenant());
    }

    String id();
    Instant scheduled();
    Instant expiration();
    Integer priority();
    Integer retryCounter();
    MessageState messageState();
    String payloadClass();
    JsonObject payload();
    JsonObject failures();
    String tenant();

    /**
     * The arguments mirror the RawMessage constructor order, with tenant last, unlike Message
     * where it comes second. The pairs scheduled/expiration, priority/retryCounter and
     * payload/failures are same-typed, so the compiler cannot catch them swapped.
     */
    default RawMessage withId(String id) {
      return new RawMessage(id, scheduled(), expiration(), priority(), retryCounter(), messageState(), payloadClass(), payload(), failures(), tenant());
    }

    default RawMessage withScheduled(Instant scheduled) {
      return new RawMessage(id(), scheduled, expiration(), priority(), retryCounter(), messageState(), payloadClass(), payload(), failures(), tenant());
    }

    default RawMessage withExpiration(Instant expiration) {
      return new RawMessage(id(), scheduled(), expiration, priority(), retryCounter(), messageState(), payloadClass(), payload(), failures(), tenant());
    }

    default RawMessage withPriority(Integer priority) {
      return new RawMessage(id(), scheduled(), expiration(), priority, retryCounter(), messageState(), payloadClass(), payload(), failures(), tenant());
    }

    default RawMessage withRetryCounter(Integer retryCounter) {
      return new RawMessage(id(), scheduled(), expiration(), priority(), retryCounter, messageState(), payloadClass(), payload(), failures(), tenant());
    }

    default RawMessage withMessageState(MessageState messageState) {
      return new RawMessage(id(), scheduled(), expiration(), priority(), retryCounter(), messageState, payloadClass(), payload(), failures(), tenant());
    }

    default RawMessage withPayloadClass(String payloadClass) {
      return new RawMessage(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(), payloadClass, payload(), failures(), tenant());
    }

    default RawMessage withPayload(JsonObject payload) {
      return new RawMessage(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(), payloadClass(), payload, failures(), tenant());
    }

    default RawMessage withFailures(JsonObject failures) {
      return new RawMessage(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(), payloadClass(), payload(), failures, tenant());
    }

    default RawMessage withTenant(String tenant) {
      return new RawMessage(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(), payloadClass(), payload(), failures(), tenant);
    }
  }

  private String id;
  private Instant scheduled;
  private Instant expiration;
  private Integer priority;
  private Integer retryCounter;
  private MessageState messageState;
  private String payloadClass;
  private JsonObject payload;
  private JsonObject failures;
  private String tenant;

  /**
   * Used by builder(). Every field starts null, including retryCounter and messageState, and
   * build() passes those nulls straight to RawMessage.
   */
  private RawMessageBuilder() {
  }

  /**
   * Tenant is the last parameter here, while in MessageBuilder it is the second. Keep every call
   * site in this order.
   */
  private RawMessageBuilder(String id, Instant scheduled, Instant expiration, Integer priority, Integer retryCounter, MessageState messageState, String payloadClass, JsonObject payload, JsonObject failures, String tenant) {
    this.id = id;
    this.scheduled = scheduled;
    this.expiration = expiration;
    this.priority = priority;
    this.retryCounter = retryCounter;
    this.messageState = messageState;
    this.payloadClass = payloadClass;
    this.payload = payload;
    this.failures = failures;
    this.tenant = tenant;
  }

  /**
   * Static factory to get the builder initialized with all values from the given RawMessage
   *
   *
   * @param from
   *     The instance to create the builder from.
   * @return builder A new builder instance.
   */
  public static RawMessageBuilder builder(RawMessage from) {
    // Copies references only. The payload and failures JsonObjects are the source's own instances,
    // so mutating them through the builder also changes the source RawMessage.
    return new RawMessageBuilder(from.id(), from.scheduled(), from.expiration(), from.priority(), from.retryCounter(), from.messageState(), from.payloadClass(), from.payload(), from.failures(), from.tenant());
  }

  /**
   * Direct passthrough to the RawMessage constructor. Nothing is defaulted or checked.
   */
  public static RawMessage RawMessage(String id, Instant scheduled, Instant expiration, Integer priority, Integer retryCounter, MessageState messageState, String payloadClass, JsonObject payload, JsonObject failures, String tenant) {
    return new RawMessage(id , scheduled , expiration , priority , retryCounter , messageState , payloadClass , payload , failures , tenant);
  }
  /**
   * Static factory to get the builder
   *
   * @return builder A new builder instance.
   */
  public static RawMessageBuilder builder() {
    return new RawMessageBuilder();
  }

  /**
   * Static factory to get the lambda friendly With
   *
   * @param from
   *     The instance to get the values from.
   * @return builder A new with instance.
   */
  public static With from(RawMessage from) {
    return new From(from);
  }


  /**
   * Static factory to stream the given record
   *
   * @param from
   *     The instance to stream.
   * @return A stream interface of the by RawMessage defined Fields
   */
  public static Stream<Map.Entry<String, Object>> stream(RawMessage from) {
    // Entries follow the constructor order, with tenant last. JsonObject values are the same
    // instances, not copies, and null fields still yield entries.
    return Stream.of(new AbstractMap.SimpleImmutableEntry<String, Object>("id", from.id()), new AbstractMap.SimpleImmutableEntry<String, Object>("scheduled", from.scheduled()), new AbstractMap.SimpleImmutableEntry<String, Object>("expiration", from.expiration()), new AbstractMap.SimpleImmutableEntry<String, Object>("priority", from.priority()), new AbstractMap.SimpleImmutableEntry<String, Object>("retryCounter", from.retryCounter()), new AbstractMap.SimpleImmutableEntry<String, Object>("messageState", from.messageState()), new AbstractMap.SimpleImmutableEntry<String, Object>("payloadClass", from.payloadClass()), new AbstractMap.SimpleImmutableEntry<String, Object>("payload", from.payload()), new AbstractMap.SimpleImmutableEntry<String, Object>("failures", from.failures()), new AbstractMap.SimpleImmutableEntry<String, Object>("tenant", from.tenant()));
  }


  /**
   * Instantiates a new RawMessage with values from the computed builder fields
   *
   * @return RawMessage A new RawMessage instance.
   */
  public RawMessage build() {
    // Each call returns a new RawMessage, but payload and failures are the builder's own
    // JsonObject instances. Later mutation of them shows in every message built from this builder.
    return new RawMessage(this.id, this.scheduled, this.expiration, this.priority, this.retryCounter, this.messageState, this.payloadClass, this.payload, this.failures, this.tenant);
  }

  /**
   * Returns a string representation of this builder
   *
   * @return String The string representation.
   */
  @Override
  public String toString() {
    // JsonObject's toString renders its JSON, so payload and failures appear as encoded text.
    return "RawMessageBuilder[id=" + id + ", scheduled=" + scheduled + ", expiration=" + expiration + ", priority=" + priority + ", retryCounter=" + retryCounter + ", messageState=" + messageState + ", payloadClass=" + payloadClass + ", payload=" + payload + ", failures=" + failures + ", tenant=" + tenant + "]";
  }

  /**
   * Returns a hash code value for this builder instance.
   *
   * @return hash The hash code value.
   */
  @Override
  public int hashCode() {
    // JsonObject hashes by content, so this hash changes if payload or failures are mutated after
    // being set, not only when a setter runs.
    return Objects.hash(this.id, this.scheduled, this.expiration, this.priority, this.retryCounter, this.messageState, this.payloadClass, this.payload, this.failures, this.tenant);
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
    // payload and failures compare through JsonObject.equals, which is by content, so builders
    // holding different instances with equal JSON are equal.
    if (obj instanceof RawMessageBuilder _RawMessageBuilder) {
      return Objects.equals(id, _RawMessageBuilder.id) && Objects.equals(scheduled, _RawMessageBuilder.scheduled) && Objects.equals(expiration, _RawMessageBuilder.expiration) && Objects.equals(priority, _RawMessageBuilder.priority) && Objects.equals(retryCounter, _RawMessageBuilder.retryCounter) && Objects.equals(messageState, _RawMessageBuilder.messageState) && Objects.equals(payloadClass, _RawMessageBuilder.payloadClass) && Objects.equals(payload, _RawMessageBuilder.payload) && Objects.equals(failures, _RawMessageBuilder.failures) && Objects.equals(tenant, _RawMessageBuilder.tenant);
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
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder id(String id) {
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
   * scheduled  type is Instant
   *
   * @param scheduled
   *        The new builder value
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder scheduled(Instant scheduled) {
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
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder expiration(Instant expiration) {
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
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder priority(Integer priority) {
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
   * retryCounter  type is Integer
   *
   * @param retryCounter
   *        The new builder value
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder retryCounter(Integer retryCounter) {
    // Boxed Integer. Null is accepted, and equals treats it as different from 0.
    this.retryCounter = retryCounter;
    return this;
  }

  /**
   * _Optional_
   * retryCounter  type is Integer
   *
   * @return Integer The current builder value
   */
  public Integer retryCounter() {
    return retryCounter;
  }

  /**
   * _Optional_
   * messageState type is MessageState
   *
   * @param messageState
   *        The new builder value
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder messageState(MessageState messageState) {
    // Any MessageState may be set. No transition rule between states is checked here.
    this.messageState = messageState;
    return this;
  }

  /**
   * _Optional_
   * messageState type is MessageState
   *
   * @return MessageState The current builder value
   */
  public MessageState messageState() {
    return messageState;
  }

  /**
   * _Optional_
   * payloadClass  type is String
   *
   * @param payloadClass
   *        The new builder value
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder payloadClass(String payloadClass) {
    // Stored as a plain String. Nothing checks that it names a loadable class or matches the
    // payload.
    this.payloadClass = payloadClass;
    return this;
  }

  /**
   * _Optional_
   * payloadClass  type is String
   *
   * @return String The current builder value
   */
  public String payloadClass() {
    return payloadClass;
  }

  /**
   * _Optional_
   * payload  type is JsonObject
   *
   * @param payload
   *        The new builder value
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder payload(JsonObject payload) {
    this.payload = payload;
    return this;
  }

  /**
   * _Optional_
   * payload  type is JsonObject
   *
   * @return JsonObject The current builder value
   */
  public JsonObject payload() {
    return payload;
  }

  /**
   * _Optional_
   * failures  type is JsonObject
   *
   * @param failures
   *        The new builder value
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder failures(JsonObject failures) {
    this.failures = failures;
    return this;
  }

  /**
   * _Optional_
   * failures  type is JsonObject
   *
   * @return JsonObject The current builder value
   */
  public JsonObject failures() {
    return failures;
  }

  /**
   * _Optional_
   * tenant  type is String
   *
   * @param tenant
   *        The new builder value
   * @return RawMessageBuilder This builder
   */
  public RawMessageBuilder tenant(String tenant) {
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
   * Reads each value from the wrapped RawMessage on demand. The JsonObjects it returns are the
   * wrapped instances themselves.
   */
  private static final class From implements With {
    private final RawMessage from;

    private From(RawMessage from) {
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
     * scheduled
     * type is Instant
     *
     * @return Instant The current with value
     */
    public Instant scheduled() {
      return from.scheduled();
    }

    /**
     * expiration
     * type is Instant
     *
     * @return Instant The current with value
     */
    public Instant expiration() {
      return from.expiration();
    }

    /**
     * priority
     * type is Integer
     *
     * @return Integer The current with value
     */
    public Integer priority() {
      return from.priority();
    }

    /**
     * retryCounter
     * type is Integer
     *
     * @return Integer The current with value
     */
    public Integer retryCounter() {
      return from.retryCounter();
    }

    /**
     * messageState
     * type is MessageState
     *
     * @return MessageState The current with value
     */
    public MessageState messageState() {
      return from.messageState();
    }

    /**
     * payloadClass
     * type is String
     *
     * @return String The current with value
     */
    public String payloadClass() {
      return from.payloadClass();
    }

    /**
     * payload
     * type is JsonObject
     *
     * @return JsonObject The current with value
     */
    public JsonObject payload() {
      return from.payload();
    }

    /**
     * failures
     * type is JsonObject
     *
     * @return JsonObject The current with value
     */
    public JsonObject failures() {
      return from.failures();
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
