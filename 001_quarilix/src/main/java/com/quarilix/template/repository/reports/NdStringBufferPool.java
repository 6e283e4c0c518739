/*
 * Keeps a queue of 50 KB StringBuffers for reuse. put clears a buffer and appends it at the tail,
 * and get takes the oldest from the head, making a fresh buffer when the queue is empty. The head
 * is a sentinel node whose buffer is never handed out.
 */
package com.quarilix.template.repository.reports;

public class NdStringBufferPool {

    private static final int BUFFER_CAPACITY = 50 * 1024;
    private static final int DEFAULT_POOL_SIZE = 3;
    private BufferNode head = new BufferNode(null);
    private BufferNode tail = head;

    public NdStringBufferPool(int size) {
        for (int i = 0; i < size; i++) {
            put(new StringBuffer(BUFFER_CAPACITY));
        }
    }

    public NdStringBufferPool() {
        this(DEFAULT_POOL_SIZE);
    }

    /** Stores a string buffer instance in the pool. */
    public boolean put(StringBuffer buf) {
        if (buf == null) {
            throw new IllegalArgumentException();
        }
        // Empties the content but keeps the capacity, so a pooled buffer always comes out empty.
        buf.setLength(0);
        BufferNode node = new BufferNode(buf);
        tail.next = node;
        tail = node;
        return true;
    }

    /** Obtains a string buffer instance from the pool. */
    public StringBuffer get() {

        StringBuffer buf = null;
        BufferNode node = head.next;
        if (node != null) {
            buf = node.buffer;
            // Clearing the reference stops this node, which becomes the sentinel, from holding the
            // buffer just handed out.
            node.buffer = null;
            head = node;
        } else {
            buf = new StringBuffer(BUFFER_CAPACITY);
        }
        return buf;
    }

    private class BufferNode {

        StringBuffer buffer;
        BufferNode next = null;

        BufferNode(StringBuffer buf) {
            this.buffer = buf;
        }

        BufferNode(StringBuffer buf, BufferNode node) {
            buffer = buf;
            next = node;
        }
    }
}
