/*
 * Declares one operation that passes a message and a QueueTransaction to a caller-supplied
 * function returning a Uni.
 */
package io.es4j.queue;

import io.es4j.queue.models.Message;
import io.es4j.queue.models.QueueTransaction;
import io.smallrye.mutiny.Uni;

import java.util.function.BiFunction;

public interface QueueTransactionManager {
  <M> Uni<Void> transaction(Message<M> message, BiFunction<Message<M>, QueueTransaction, Uni<Void>> function);

}
