/*
 * Immutable token span with its kind, serialized as three fields joined by its own separator.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

/**
 * A span of the text (from the start offset up to the end offset) and the kind of token it is,
 * which decides its colour.
 */
public class NdCodeSyntaxElement implements NdHmiSerializableType {

    /**
     * Marker between the three serialized fields; the kind should not contain it.
     */
    private static final String SEPARATOR = "__ND_CSE__";

    private int startOffset;
    private int endOffset;
    private String kind;

    /**
     * Offsets are stored as given, with no check that the start is before the end or inside the
     * text.
     */
    public NdCodeSyntaxElement(int startOffset, int endOffset, String kind) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.kind = kind;
    }

    /**
     * Start offset, end offset and kind, for example "0__ND_CSE__3__ND_CSE__keyword".
     */
    public String serializeValue() {
        return startOffset + SEPARATOR + endOffset + SEPARATOR + kind;
    }
}
