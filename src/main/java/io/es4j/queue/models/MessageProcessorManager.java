package io.es4j.queue.models;

/**
 * Runs the processors of a subscriber.
 */
public class MessageProcessorManager {
}
