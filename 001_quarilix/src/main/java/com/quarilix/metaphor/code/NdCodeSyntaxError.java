/*
 * Immutable error span with its message, which exposes its start offset and message and serializes
 * as offsets and message joined by its own separator.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

/**
 * An error in a span of the text (from the start offset up to the end offset) and its message.
 */
public class NdCodeSyntaxError implements NdHmiSerializableType {

    private static final String SEPARATOR = "__ND_CSERR__";

    private int startOffset;
    private int endOffset;
    private String message;

    /**
     * The offsets are not checked.
     */
    public NdCodeSyntaxError(int startOffset, int endOffset, String message) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.message = message;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Start offset, end offset and message.
     */
    public String serializeValue() {
        // For start 4, end 9 and message "unexpected ;", the value is
        // "4__ND_CSERR__9__ND_CSERR__unexpected ;"; a null message is written as the word null.
        return startOffset + SEPARATOR + endOffset + SEPARATOR + message;
    }
}
