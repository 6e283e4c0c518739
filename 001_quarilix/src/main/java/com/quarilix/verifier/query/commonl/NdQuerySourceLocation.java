/*
 * Immutable span of query source text: start and end offsets, first and last line and column, and
 * the covered text. The seven-argument constructor records a span directly. concat and the
 * two-location constructor merge two spans into one that starts where the left one starts and ends
 * where the right one ends. NdToken uses it as its source location.
 */
package com.quarilix.verifier.query.commonl;

import com.quarilix.verifier.er.NdExternalCodeLocation;

public class NdQuerySourceLocation implements NdExternalCodeLocation {
    private final int beginOffset;
    private final int endOffset;
    private final int firstLine;
    private final int lastLine;
    private final int firstColumn;
    private final int lastColumn;
    private final String text;

    /**
     * The merged text comes from the lexer for the whole merged span rather than from joining the
     * two texts.
     */
    public static NdQuerySourceLocation concat(NdQueryLexer lexer, NdQuerySourceLocation leftLocation, NdQuerySourceLocation rightLocation) {
        return new NdQuerySourceLocation(leftLocation, rightLocation, lexer.getText(leftLocation, rightLocation));
    }

    /**
     * Both arguments must be NdQuerySourceLocation instances, because their offsets are read
     * through a cast; any other NdExternalCodeLocation throws ClassCastException here. The left
     * span supplies the start values and the right span the end values.
     */
    public NdQuerySourceLocation(NdExternalCodeLocation left, NdExternalCodeLocation right, String theText) {
        beginOffset = ((NdQuerySourceLocation) left).beginOffset;
        endOffset = ((NdQuerySourceLocation) right).endOffset;
        firstLine = left.getFirstLine();
        firstColumn = left.getFirstColumn();
        lastLine = right.getLastLine();
        lastColumn = right.getLastColumn();
        text = theText;
    }

    public NdQuerySourceLocation(int beginOffset, int endOffset,
                                 int firstLine, int firstColumn,
                                 int lastLine, int lastColumn, String theText) {
        this.beginOffset = beginOffset;
        this.endOffset = endOffset;
        this.firstLine = firstLine;
        this.firstColumn = firstColumn;
        this.lastLine = lastLine;
        this.lastColumn = lastColumn;
        this.text = theText;
    }

    public int getBeginOffset() {
        return beginOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public int getFirstLine() {
        return firstLine;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    public int getLastLine() {
        return lastLine;
    }

    public String getText() {
        return text;
    }

    /**
     * Renders as [firstLine,firstColumn..lastLine,lastColumn]:text, for example [3,5..3,9]:item.
     */
    public String toString() {
        return "[" + firstLine + "," + firstColumn + ".." + lastLine
         +    "," + lastColumn + "]" + ":" + text;

    }
}
