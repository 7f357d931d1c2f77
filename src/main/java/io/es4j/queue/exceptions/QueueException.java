package io.es4j.queue.exceptions;

/**
 * Unchecked exception of the queue, carrying the QueueError it is given.
 */
public class QueueException extends RuntimeException {
  private final QueueError error;

  public QueueException(QueueError error) {
    // The cause text becomes getMessage(), which is what the failures map records for a processor.
    super(error.cause());
    this.error = error;
  }

  public QueueError error() {
    return error;
  }
}
