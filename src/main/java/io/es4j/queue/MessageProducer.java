package io.es4j.queue;

import io.es4j.queue.models.Message;
import io.es4j.queue.models.MessageID;
import io.es4j.queue.models.QueueTransaction;
import io.smallrye.mutiny.Uni;

import java.util.List;

/**
 * The interface MessageProducer is a common interface for queue implementations to allow clients to
 * enqueue messages
 */

public interface MessageProducer {

  /**
   * Adds a new message to Queue
   * used by integrations using transactions
   *
   * @param message TheMessage to publish
   * @param sqlTransaction the transaction to enqueue in
   * @return Completes when the message is queued
   */
  <T> Uni<Void> enqueue(Message<T> message, QueueTransaction sqlTransaction);

  /**
   * Adds new messages to queue in single transaction
   *
   * @param messages messages to add
   * @param sqlTransaction the transaction to enqueue in
   *
   * @return Completes when the messages are queued
   */
  <T> Uni<Void> enqueue(List<Message<T>> messages, QueueTransaction sqlTransaction);


  /**
   * Cancels an scheduled message in the message queue
   *
   * @param messageID message id
   *
   */
  Uni<Void> cancel(MessageID messageID);

}
