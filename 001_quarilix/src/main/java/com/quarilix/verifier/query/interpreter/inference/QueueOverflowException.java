package com.quarilix.verifier.query.interpreter.inference;

/**
 * Exception to be thrown when a queue overflow . i.e. that it has reached the
 * maximum capacity
 *
 */
public class QueueOverflowException extends Exception {

    /** Constructor which directs the message to a default message */
    public QueueOverflowException() {
        // The default message is just "overflow". KeyedQueueMap rethrows with a message naming the
        // key.
        super("overflow");
    }

    /**
     * @param s
     *            local message
     */
    public QueueOverflowException(String s) {
        super(s);
    }
}
