/*
 * A QueueException subtype that passes its QueueError straight to the parent constructor.
 */
package io.es4j.queue.exceptions;

public class MessageException extends QueueException {
  public MessageException(QueueError eventxError) {
    super(eventxError);
  }
}
