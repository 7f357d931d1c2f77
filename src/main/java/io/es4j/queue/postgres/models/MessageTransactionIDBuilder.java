/*
 * Builds MessageTransactionID keys made of a messageId and a tenant. A key can come from the
 * static factory, from setting both fields and calling build, or from wrapping an existing key
 * with from and deriving copies through With. Every path passes messageId first and tenant second.
 */
package io.es4j.queue.postgres.models;

import java.util.AbstractMap;
import java.util.Objects;
import java.util.stream.Stream;

public class MessageTransactionIDBuilder {

  private String messageId;
  private String tenant;

  private  MessageTransactionIDBuilder() {
  }

  private  MessageTransactionIDBuilder(
    String messageId,
    String tenant
  ) {
    this.messageId = messageId;
    this.tenant = tenant;
  }

  /**
   * Both parameters are Strings, so passing tenant first compiles but builds a key with the two
   * values swapped.
   */
  public static MessageTransactionID MessageTransactionID(
    String messageId,
    String tenant
  ) {
    return new MessageTransactionID(
      messageId, tenant
    );
  }

  public static MessageTransactionIDBuilder builder() {
    return new MessageTransactionIDBuilder();
  }

  /**
   * Seeds a builder with both values of an existing key; a null key throws NullPointerException at
   * the first accessor.
   */
  public static MessageTransactionIDBuilder builder(MessageTransactionID from) {
    return new MessageTransactionIDBuilder(from.messageId(), from.tenant());
  }

  public static With from(MessageTransactionID from) {
    return new _FromWith(from);
  }
  public static java.util.stream.Stream<java.util.Map.Entry<String, Object>> stream(MessageTransactionID record) {
    return Stream.of(
      new AbstractMap.SimpleImmutableEntry<String, Object>("messageId", record.messageId()),
      new AbstractMap.SimpleImmutableEntry<String, Object>("tenant", record.tenant())
    );
  }

  /**
   * Unset fields stay null, so building an empty builder gives a key whose messageId and tenant
   * are both null.
   */
  public MessageTransactionID build() {
    return new MessageTransactionID(
      messageId, tenant
    );
  }

  public String toString() {
    return "MessageTransactionIDBuilder[" + "messageId=" + messageId + ", " + "tenant=" + tenant + ']';
  }

  public int hashCode() {
    return Objects.hash(messageId, tenant);
  }

  public boolean equals(
    final Object o
  ) {
    // Two builders are equal when messageId and tenant both match, with two nulls counting as
    // equal.
    return this == o
    || o instanceof MessageTransactionIDBuilder r
    && (Objects.equals(messageId, r.messageId)
    && Objects.equals(tenant, r.tenant));
  }

  public MessageTransactionIDBuilder messageId(String value) {
    this.messageId = value;
    return this;
  }

  public String messageId() {
    return messageId;
  }

  public MessageTransactionIDBuilder tenant(String value) {
    this.tenant = value;
    return this;
  }

  public String tenant() {
    return tenant;
  }

  public interface With {
    String messageId();
    String tenant();

    /**
     * with(consumer) edits a seeded builder and builds once, while withMessageId and withTenant
     * replace one value directly; for example, from(k).withTenant("t2") keeps k's messageId.
     */
    default MessageTransactionIDBuilder with () {
      return new MessageTransactionIDBuilder(messageId(), tenant());
    }

    default MessageTransactionID with(java.util.function.Consumer<MessageTransactionIDBuilder> consumer) {
      final var builder = with();
      consumer.accept(builder);
      return builder.build();
    }

    default MessageTransactionID withMessageId(String value) {
      return
        new MessageTransactionID(value, tenant());
    }

    default MessageTransactionID withTenant(String value) {
      return
        new MessageTransactionID(messageId(), value);
    }
  }

  /**
   * Reads the wrapped key on every call instead of copying its values.
   */
  private static final class _FromWith implements With {
    private final MessageTransactionID from;
    private _FromWith(MessageTransactionID from) { this.from = from; }
    // messageId
    @Override
    public String messageId() {
      return from.messageId();
    }
    // tenant
    @Override
    public String tenant() {
      return from.tenant();
    }
  }
}
