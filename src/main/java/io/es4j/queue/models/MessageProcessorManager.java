package io.es4j.queue.models;

import io.es4j.queue.QueueTransactionManager;
import io.es4j.queue.exceptions.MessageException;
import io.smallrye.mutiny.Uni;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Runs the processor of a message's payload class in a queue transaction and gives back the
 * message with the state that the outcome calls for.
 */
public class MessageProcessorManager {
  private final QueueTransactionManager transactionManager;
  private final Map<Class<?>, BiFunction<Message<Object>, QueueTransaction, Uni<Void>>> processors;
  private final Map<String, Class<?>> payloadClasses;
  private final int retries;

  /**
   * @param processors the processor of each payload class
   * @param retries how many times a message is tried again after its first failure
   */
  public MessageProcessorManager(QueueTransactionManager transactionManager, Map<Class<?>, BiFunction<Message<Object>, QueueTransaction, Uni<Void>>> processors, int retries) {
    this.transactionManager = transactionManager;
    this.processors = processors;
    // Keyed by class name because a stored row carries only the name. Two classes with the same
    // name would make toMap throw a duplicate-key error.
    this.payloadClasses = processors.keySet().stream().collect(Collectors.toMap(Class::getName, Function.identity()));
    this.retries = retries;
  }

  /**
   * The names of the payload classes that have a processor.
   */
  public List<String> payloadClasses() {
    return List.copyOf(payloadClasses.keySet());
  }

  /**
   * PROCESSED when the processor succeeds; FATAL_FAILURE when the payload cannot be decoded or the
   * processor fails with a MessageException; else RETRY with the counter raised, or
   * RETRIES_EXHAUSTED once the retries are used up.
   */
  public Uni<RawMessage> process(RawMessage rawMessage) {
    // The subscriber claims only rows whose payload class is in payloadClasses(), so for those
    // rows both lookups find an entry.
    final var payloadClass = payloadClasses.get(rawMessage.payloadClass());
    final var processor = processors.get(payloadClass);
    final Message<Object> message;
    // A payload that cannot be decoded fails the same way every time, so it is fatal and the
    // processor never runs.
    try {
      message = new Message<>(rawMessage.id(), rawMessage.tenant(), rawMessage.scheduled(), rawMessage.expiration(), rawMessage.priority(), rawMessage.payload().mapTo(payloadClass));
    } catch (RuntimeException decodeError) {
      return Uni.createFrom().item(failed(rawMessage, processor, decodeError, true));
    }
    // The processor runs inside the queue transaction. PROCESSED is returned only after that
    // transaction has committed.
    return transactionManager.transaction(message, processor)
      .replaceWith(() -> RawMessageBuilder.from(rawMessage).withMessageState(MessageState.PROCESSED))
      .onFailure().recoverWithItem(error -> failed(rawMessage, processor, error, error instanceof MessageException));
  }

  private RawMessage failed(RawMessage rawMessage, Object processor, Throwable error, boolean fatal) {
    // Works on a copy, so the failures of the message passed in stay as they were.
    final var failures = rawMessage.failures() == null ? new JsonObject() : rawMessage.failures().copy();
    // One entry per processor class, so a later failure of the same processor replaces the earlier
    // text rather than adding to it.
    failures.put(processor.getClass().getName(), error.getMessage());
    // Example with retries = 1: the first failure raises the counter 0→1, and 1 > 1 is false, so
    // RETRY. The second raises it to 2, and 2 > 1 gives RETRIES_EXHAUSTED, so the processor runs
    // retries + 1 times. A fatal failure keeps the counter.
    final var retryCounter = fatal ? rawMessage.retryCounter() : rawMessage.retryCounter() + 1;
    final var state = fatal ? MessageState.FATAL_FAILURE : retryCounter > retries ? MessageState.RETRIES_EXHAUSTED : MessageState.RETRY;
    return RawMessageBuilder.from(rawMessage).with(builder -> builder.messageState(state).retryCounter(retryCounter).failures(failures));
  }
}
