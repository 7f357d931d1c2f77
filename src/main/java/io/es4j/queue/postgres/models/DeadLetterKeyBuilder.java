package io.es4j.queue.postgres.models;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Mutable, non-thread-safe builder for DeadLetterKey; setters return this so calls can be chained,
 * and build() may be called repeatedly.
 */
public class DeadLetterKeyBuilder {
    private String messageID;

    private String tenant;

    /**
     * Every field starts as null; build() does no validation, so a key built without setters holds
     * null messageID and tenant.
     */
    private DeadLetterKeyBuilder() {
    }

    private DeadLetterKeyBuilder(String messageID, String tenant) {
        this.messageID = messageID;
        this.tenant = tenant;
    }

    /**
     * Factory method to construct instances of DeadLetterKey
     */
    public static DeadLetterKey DeadLetterKey(String messageID, String tenant) {
        return new DeadLetterKey(messageID, tenant);
    }

    /**
     * Convenience method for building builders of DeadLetterKey
     */
    public static DeadLetterKeyBuilder builder() {
        return new DeadLetterKeyBuilder();
    }

    /**
     * Convenience method for making builders of DeadLetterKey by existing values
     */
    public static DeadLetterKeyBuilder builder(DeadLetterKey from) {
        // Copies the two components of an existing key; the builder can then be changed without
        // affecting the source record, which is immutable.
        return new DeadLetterKeyBuilder(from.messageID(), from.tenant());
    }

    /**
     * Convenience method for making "with" instances of DeadLetterKey
     */
    public static With from(DeadLetterKey from) {
        // Wraps the key so the With defaults can produce changed copies without first creating a
        // builder.
        return new _FromWith(from);
    }

    /**
     * Return a Stream of the properties of the given DeadLetterKey
     */
    public static Stream<java.util.Map.Entry<String, Object>> stream(DeadLetterKey record) {
        // Entries come in record component order, messageID then tenant; null components are
        // allowed because SimpleImmutableEntry accepts null values.
        return Stream
            .of(
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("messageID", record.messageID()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("tenant", record.tenant()));
    }

    /**
     * Convenience method to assist in fluently constructing a new DeadLetterKey
     */
    public DeadLetterKey build() {
        return new DeadLetterKey(messageID, tenant);
    }

    @Override
    public String toString() {
        return "DeadLetterKeyBuilder[messageID=" + messageID + ", tenant=" + tenant + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageID, tenant);
    }

    @Override
    public boolean equals(Object o) {
        return this == o
                || (o instanceof DeadLetterKeyBuilder r
                && Objects.equals(messageID, r.messageID)
                && Objects.equals(tenant, r.tenant));
    }

    /**
     * Fluent method for setting the messageID
     */
    public DeadLetterKeyBuilder messageID(String messageID) {
        this.messageID = messageID;
        return this;
    }

    public String messageID() {
        return messageID;
    }

    /**
     * Fluent method for setting the tenant
     */
    public DeadLetterKeyBuilder tenant(String tenant) {
        this.tenant = tenant;
        return this;
    }

    public String tenant() {
        return tenant;
    }

    /**
     * The "with" interface - useful reference for correctly updating the
     * DeadLetterKey model
     */
    public interface With {
        String messageID();

        String tenant();

        /**
         * Creates a new DeadLetterKeyBuilder from this instance - should only be used
         * for the With interface
         */
        default DeadLetterKeyBuilder with() {
            return new DeadLetterKeyBuilder(messageID(), tenant());
        }

        /**
         * Consumes a DeadLetterKeyBuilder function to update and build a new
         * DeadLetterKey instance
         */
        default DeadLetterKey with(Consumer<DeadLetterKeyBuilder> consumer) {
            DeadLetterKeyBuilder builder = with();
            consumer.accept(builder);
            return builder.build();
        }

        /**
         * Creates a new DeadLetterKey from this with messageID updated
         */
        default DeadLetterKey withMessageID(String messageID) {
            return new DeadLetterKey(messageID, tenant());
        }

        /**
         * Creates a new DeadLetterKey from this with tenant updated
         */
        default DeadLetterKey withTenant(String tenant) {
            return new DeadLetterKey(messageID(), tenant);
        }
    }

    /**
     * Adapter that forwards each accessor to the wrapped key, which is held by reference.
     */
    private static final class _FromWith implements With {
        private final DeadLetterKey from;

        /**
         * Convenience constructor for the With builder interface
         */
        private _FromWith(DeadLetterKey from) {
            this.from = from;
        }

        @Override
        public String messageID() {
            return from.messageID();
        }

        @Override
        public String tenant() {
            return from.tenant();
        }
    }
}
