/*
 * Assembles and rewrites DeadLetterRecord values, which carry eleven fields: an id, scheduling and
 * expiration instants, priority, retry count, message state, payload class and payload, failed
 * processors, verticle id and a BaseRecord. Callers either start an empty mutable builder, set
 * fields fluently and call build, or wrap an existing record with from and derive changed copies
 * through the With interface. The static factory, build, builder(from), With.with() and every
 * withX default pass the fields in one fixed constructor order. Adding or reordering a field
 * therefore means editing all of those calls together. Nothing here validates values, so nulls
 * reach the DeadLetterRecord constructor unchanged.
 */
package io.es4j.queue.postgres.models;

import io.es4j.queue.models.MessageState;
import io.es4j.sql.models.BaseRecord;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Instances are mutable and have no synchronization. Each setter writes its field and returns
 * this. A builder can be reused after build, because build reads the fields at call time and later
 * setter calls only affect records built afterwards.
 */
public class DeadLetterRecordBuilder {
    /**
     * Every field starts null from the no-argument constructor, including the boxed priority and
     * retryCounter, so an unset field reaches the built record as null rather than a default such
     * as 0.
     */
    private String id;

    private Instant scheduled;

    private Instant expiration;

    private Integer priority;

    private Integer retryCounter;

    private MessageState messageState;

    private String payloadClass;

    private JsonObject payload;

    private JsonObject failedProcessors;

    private String verticleId;

    private BaseRecord baseRecord;

    /**
     * Private, so the public entry points are builder(), builder(from) and With.with(); this one
     * leaves every field null.
     */
    private DeadLetterRecordBuilder() {
    }

    /**
     * Takes the fields in the same order as the DeadLetterRecord constructor; builder(from) and
     * With.with() use it to preload a builder from existing values.
     */
    private DeadLetterRecordBuilder(String id, Instant scheduled, Instant expiration, Integer priority,
            Integer retryCounter, MessageState messageState, String payloadClass, JsonObject payload,
            JsonObject failedProcessors, String verticleId, BaseRecord baseRecord) {
        this.id = id;
        this.scheduled = scheduled;
        this.expiration = expiration;
        this.priority = priority;
        this.retryCounter = retryCounter;
        this.messageState = messageState;
        this.payloadClass = payloadClass;
        this.payload = payload;
        this.failedProcessors = failedProcessors;
        this.verticleId = verticleId;
        this.baseRecord = baseRecord;
    }

    /**
     * Factory method to construct instances of DeadLetterRecord
     */
    public static DeadLetterRecord DeadLetterRecord(String id, Instant scheduled, Instant expiration, Integer priority,
            Integer retryCounter, MessageState messageState, String payloadClass, JsonObject payload,
            JsonObject failedProcessors, String verticleId, BaseRecord baseRecord) {
        // Named after the type it creates, so callers write
        // DeadLetterRecordBuilder.DeadLetterRecord(...); it only forwards to the constructor and
        // adds no checks or defaults.
        return new DeadLetterRecord(id, scheduled, expiration, priority, retryCounter, messageState, payloadClass,
                payload, failedProcessors, verticleId, baseRecord);
    }

    /**
     * Convenience method for building builders of DeadLetterRecord
     */
    public static DeadLetterRecordBuilder builder() {
        // Calling build() on this result with no setters passes eleven nulls to the
        // DeadLetterRecord constructor.
        return new DeadLetterRecordBuilder();
    }

    /**
     * Convenience method for making builders of DeadLetterRecord by existing values
     */
    public static DeadLetterRecordBuilder builder(DeadLetterRecord from) {
        // A null from fails with a NullPointerException at the first accessor call. The builder
        // stores whatever references the accessors return and makes no copies of the JsonObject or
        // BaseRecord values itself.
        return new DeadLetterRecordBuilder(from.id(), from.scheduled(), from.expiration(), from.priority(),
                from.retryCounter(), from.messageState(), from.payloadClass(), from.payload(), from.failedProcessors(),
                from.verticleId(), from.baseRecord());
    }

    /**
     * Convenience method for making "with" instances of DeadLetterRecord
     */
    public static With from(DeadLetterRecord from) {
        // The wrapper reads from lazily. A null record is accepted here and only fails when a With
        // method first calls an accessor.
        return new _FromWith(from);
    }

    /**
     * Return a Stream of the properties of the given DeadLetterRecord
     */
    public static Stream<java.util.Map.Entry<String, Object>> stream(DeadLetterRecord record) {
        // Entries are created when this method runs, one per field, in constructor parameter
        // order. SimpleImmutableEntry accepts null values, so unset fields appear as entries whose
        // value is null. Calling setValue on an entry throws UnsupportedOperationException.
        // Collecting this stream with Collectors.toMap throws a NullPointerException as soon as
        // one value is null.
        return Stream
            .of(
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("id", record.id()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("scheduled", record.scheduled()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("expiration", record.expiration()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("priority", record.priority()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("retryCounter", record.retryCounter()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("messageState", record.messageState()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("payloadClass", record.payloadClass()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("payload", record.payload()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("failedProcessors",
                        record.failedProcessors()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("verticleId", record.verticleId()),
                new java.util.AbstractMap.SimpleImmutableEntry<String, Object>("baseRecord", record.baseRecord()));
    }

    /**
     * Convenience method to assist in fluently constructing a new DeadLetterRecord
     */
    public DeadLetterRecord build() {
        // Does not reset the fields, so the same builder can produce several records; two calls
        // with no setter call in between pass identical arguments.
        return new DeadLetterRecord(id, scheduled, expiration, priority, retryCounter, messageState, payloadClass,
                payload, failedProcessors, verticleId, baseRecord);
    }

    @Override
    public String toString() {
        // Null fields print as the text null; payload and failedProcessors print through
        // JsonObject.toString, which can make this string long.
        return "DeadLetterRecordBuilder[" + "id=" + id + ", " + "scheduled=" + scheduled + ", " + "expiration="
                + expiration + ", " + "priority=" + priority + ", " + "retryCounter=" + retryCounter + ", "
                + "messageState=" + messageState + ", " + "payloadClass=" + payloadClass + ", " + "payload=" + payload
                + ", " + "failedProcessors=" + failedProcessors + ", " + "verticleId=" + verticleId + ", "
                + "baseRecord=" + baseRecord + "]";
    }

    @Override
    public int hashCode() {
        // Derived from every current field value, so the hash changes after any setter call. A
        // builder that is modified while it is a HashMap or HashSet key can no longer be found
        // there.
        return Objects
            .hash(id, scheduled, expiration, priority, retryCounter, messageState, payloadClass, payload,
                    failedProcessors, verticleId, baseRecord);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by value over all eleven fields and holds only against another
        // DeadLetterRecordBuilder, never against a DeadLetterRecord with the same values.
        // Objects.equals treats two nulls as equal, so two fresh builders compare equal.
        return this == o
                || (o instanceof DeadLetterRecordBuilder r
                && Objects.equals(id, r.id)
                && Objects.equals(scheduled, r.scheduled)
                && Objects.equals(expiration, r.expiration)
                && Objects.equals(priority, r.priority)
                && Objects.equals(retryCounter, r.retryCounter)
                && Objects.equals(messageState, r.messageState)
                && Objects.equals(payloadClass, r.payloadClass)
                && Objects.equals(payload, r.payload)
                && Objects.equals(failedProcessors, r.failedProcessors)
                && Objects.equals(verticleId, r.verticleId)
                && Objects.equals(baseRecord, r.baseRecord));
    }

    /**
     * Fluent method for setting the id
     */
    public DeadLetterRecordBuilder id(String id) {
        // No null or format check: any value, null included, is stored and passed on by build
        // unchanged.
        this.id = id;
        return this;
    }

    public String id() {
        return id;
    }

    /**
     * Fluent method for setting the scheduled
     */
    public DeadLetterRecordBuilder scheduled(Instant scheduled) {
        this.scheduled = scheduled;
        return this;
    }

    public Instant scheduled() {
        return scheduled;
    }

    /**
     * Fluent method for setting the expiration
     */
    public DeadLetterRecordBuilder expiration(Instant expiration) {
        // Nothing here relates expiration to scheduled, so an expiration earlier than scheduled is
        // stored as given.
        this.expiration = expiration;
        return this;
    }

    public Instant expiration() {
        return expiration;
    }

    /**
     * Fluent method for setting the priority
     */
    public DeadLetterRecordBuilder priority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public Integer priority() {
        return priority;
    }

    /**
     * Fluent method for setting the retryCounter
     */
    public DeadLetterRecordBuilder retryCounter(Integer retryCounter) {
        // Replaces the count rather than incrementing it. An increment has to read first, as in
        // b.retryCounter(b.retryCounter() + 1). That throws a NullPointerException while the field
        // is still null, because the null Integer is unboxed.
        this.retryCounter = retryCounter;
        return this;
    }

    public Integer retryCounter() {
        return retryCounter;
    }

    /**
     * Fluent method for setting the messageState
     */
    public DeadLetterRecordBuilder messageState(MessageState messageState) {
        this.messageState = messageState;
        return this;
    }

    public MessageState messageState() {
        return messageState;
    }

    /**
     * Fluent method for setting the payloadClass
     */
    public DeadLetterRecordBuilder payloadClass(String payloadClass) {
        this.payloadClass = payloadClass;
        return this;
    }

    public String payloadClass() {
        return payloadClass;
    }

    /**
     * Fluent method for setting the payload
     */
    public DeadLetterRecordBuilder payload(JsonObject payload) {
        // Stores the reference without copying, so changes made to the same JsonObject before
        // build show up in what build passes on.
        this.payload = payload;
        return this;
    }

    public JsonObject payload() {
        return payload;
    }

    /**
     * Fluent method for setting the failedProcessors
     */
    public DeadLetterRecordBuilder failedProcessors(JsonObject failedProcessors) {
        // Same reference handling as payload: the JsonObject is kept, not copied.
        this.failedProcessors = failedProcessors;
        return this;
    }

    public JsonObject failedProcessors() {
        return failedProcessors;
    }

    /**
     * Fluent method for setting the verticleId
     */
    public DeadLetterRecordBuilder verticleId(String verticleId) {
        this.verticleId = verticleId;
        return this;
    }

    public String verticleId() {
        return verticleId;
    }

    /**
     * Fluent method for setting the baseRecord
     */
    public DeadLetterRecordBuilder baseRecord(BaseRecord baseRecord) {
        this.baseRecord = baseRecord;
        return this;
    }

    public BaseRecord baseRecord() {
        return baseRecord;
    }

    /**
     * The "with" interface - useful reference for correctly updating the
     * DeadLetterRecord model
     */
    public interface With {
        /**
         * These eleven accessors are the interface's only abstract methods. Every default below
         * reads them at call time, so any implementation gains the builder and copy helpers.
         */
        String id();

        Instant scheduled();

        Instant expiration();

        Integer priority();

        Integer retryCounter();

        MessageState messageState();

        String payloadClass();

        JsonObject payload();

        JsonObject failedProcessors();

        String verticleId();

        BaseRecord baseRecord();

        /**
         * Creates a new DeadLetterRecordBuilder from this instance - should only be
         * used for the With interface
         */
        default DeadLetterRecordBuilder with() {
            // Returns a fresh builder on each call; setting its fields never alters the object
            // this With reads from.
            return new DeadLetterRecordBuilder(id(), scheduled(), expiration(), priority(), retryCounter(),
                    messageState(), payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Consumes a DeadLetterRecordBuilder function to update and build a new
         * DeadLetterRecord instance
         */
        default DeadLetterRecord with(Consumer<DeadLetterRecordBuilder> consumer) {
            DeadLetterRecordBuilder builder = with();
            // The consumer edits a preloaded builder, and only then is it built. For example,
            // with(b -> b.priority(5)) yields a copy whose priority is 5 and whose other ten
            // fields come from this object. If the consumer throws, no record is built.
            consumer.accept(builder);
            return builder.build();
        }

        /**
         * Creates a new DeadLetterRecord from this with id updated
         */
        default DeadLetterRecord withId(String id) {
            // Each withX default calls the constructor directly, without a builder. It replaces
            // exactly one argument and re-reads the other ten accessors, and the source is left
            // unchanged. The result is a DeadLetterRecord rather than a With, so changing two
            // fields needs a second from(...) call or with(consumer).
            return new DeadLetterRecord(id, scheduled(), expiration(), priority(), retryCounter(), messageState(),
                    payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with scheduled updated
         */
        default DeadLetterRecord withScheduled(Instant scheduled) {
            return new DeadLetterRecord(id(), scheduled, expiration(), priority(), retryCounter(), messageState(),
                    payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with expiration updated
         */
        default DeadLetterRecord withExpiration(Instant expiration) {
            return new DeadLetterRecord(id(), scheduled(), expiration, priority(), retryCounter(), messageState(),
                    payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with priority updated
         */
        default DeadLetterRecord withPriority(Integer priority) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority, retryCounter(), messageState(),
                    payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with retryCounter updated
         */
        default DeadLetterRecord withRetryCounter(Integer retryCounter) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority(), retryCounter, messageState(),
                    payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with messageState updated
         */
        default DeadLetterRecord withMessageState(MessageState messageState) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority(), retryCounter(), messageState,
                    payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with payloadClass updated
         */
        default DeadLetterRecord withPayloadClass(String payloadClass) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(),
                    payloadClass, payload(), failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with payload updated
         */
        default DeadLetterRecord withPayload(JsonObject payload) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(),
                    payloadClass(), payload, failedProcessors(), verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with failedProcessors updated
         */
        default DeadLetterRecord withFailedProcessors(JsonObject failedProcessors) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(),
                    payloadClass(), payload(), failedProcessors, verticleId(), baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with verticleId updated
         */
        default DeadLetterRecord withVerticleId(String verticleId) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(),
                    payloadClass(), payload(), failedProcessors(), verticleId, baseRecord());
        }

        /**
         * Creates a new DeadLetterRecord from this with baseRecord updated
         */
        default DeadLetterRecord withBaseRecord(BaseRecord baseRecord) {
            return new DeadLetterRecord(id(), scheduled(), expiration(), priority(), retryCounter(), messageState(),
                    payloadClass(), payload(), failedProcessors(), verticleId(), baseRecord);
        }
    }

    /**
     * Keeps only the wrapped record and forwards each accessor to it, holding no copies of the
     * field values.
     */
    private static final class _FromWith implements With {
        private final DeadLetterRecord from;

        /**
         * Convenience constructor for the With builder interface
         */
        private _FromWith(DeadLetterRecord from) {
            this.from = from;
        }

        @Override
        public String id() {
            return from.id();
        }

        @Override
        public Instant scheduled() {
            return from.scheduled();
        }

        @Override
        public Instant expiration() {
            return from.expiration();
        }

        @Override
        public Integer priority() {
            return from.priority();
        }

        @Override
        public Integer retryCounter() {
            return from.retryCounter();
        }

        @Override
        public MessageState messageState() {
            return from.messageState();
        }

        @Override
        public String payloadClass() {
            return from.payloadClass();
        }

        @Override
        public JsonObject payload() {
            return from.payload();
        }

        @Override
        public JsonObject failedProcessors() {
            return from.failedProcessors();
        }

        @Override
        public String verticleId() {
            return from.verticleId();
        }

        @Override
        public BaseRecord baseRecord() {
            return from.baseRecord();
        }
    }
}
