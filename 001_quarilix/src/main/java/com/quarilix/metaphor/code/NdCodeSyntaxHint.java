/*
 * Immutable hint text for a span, serialized as its start, end and text joined by its own
 * separator.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

/**
 * A hint shown for a span of the text (from the start offset up to the end offset), e.g. the
 * signature of a call with the current argument in bold.
 */
public class NdCodeSyntaxHint implements NdHmiSerializableType {

    private static final String SEPARATOR = "__ND_CSH__";

    private int startOffset;
    private int endOffset;
    private String text;

    public NdCodeSyntaxHint(int startOffset, int endOffset, String text) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.text = text;
    }

    /**
     * Start offset, end offset and text.
     */
    public String serializeValue() {
        // For 10, 25 and "max(int a, int b)", the value is "10__ND_CSH__25__ND_CSH__max(int a, int
        // b)".
        return startOffset + SEPARATOR + endOffset + SEPARATOR + text;
    }
}
