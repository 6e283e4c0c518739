/*
 * Records a line range and a text range in the template source for each content element, along
 * with template key aliases and the source name. Each setter fetches or lazily creates the
 * element's TextPosition, whose fields start at -1, and overwrites one field. Getters return -1
 * when the element has no entry or that field was never set. setTextEnd also files the position in
 * a sorted map so that findElementByPosition can find an element from a position; that map orders
 * keys by text start, so an element's setTextStart has to run before its setTextEnd.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdHashMap;

import java.util.Hashtable;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Maps content elements to their line and text positions in the
 * template source.
 */
public class PositionIndex
{
    /**
     * Returns the position recorded for a content element.
     */
    protected TextPosition getPosition(NdContentElement element)
    {
        // Returns null, not a position of -1s, for an element that was never passed to a setter.
        return (TextPosition)positions.get(element);
    }

    private NdHashMap positions = new NdHashMap();

    private final Hashtable aliases = new Hashtable();

    private final Hashtable elementPositions = new Hashtable();
    /**
     * Keyed by the TextPosition objects themselves and compared with compareTo on text start only,
     * so a later element with the same text start replaces the earlier one's entry; e.g. two
     * elements both starting at offset 12 leave only the second.
     */
    private final SortedMap elementsByPosition = new TreeMap();
    private String sourceName;


    /**
     * Sets the name of the source this position map was generated from.
     */
    protected void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    /**
     * Returns the name of the source this position map was generated from.
     */
    public String getSourceName()
    {
        return sourceName;
    }

    protected void setTextStart(NdContentElement element, int position)
    {
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos == null)
        {
            pos = new TextPosition();
            positions.put(element, pos);
        }
        pos.textStart = position;
    }

    public int getTextStart(NdContentElement element)
    {
        int p = -1;
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos != null)
        {
            p = pos.textStart;
        }
        return p;
    }

    protected void setTextEnd(NdContentElement element, int position)
    {
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos == null)
        {
            pos = new TextPosition();
            positions.put(element, pos);
        }
        pos.textEnd = position;
        // The key is the same object stored in positions, so its textStart must already be final
        // here; changing it later would leave the key misplaced in the sorted map.
        elementsByPosition.put(pos, element);
    }

    protected NdContentElement findElementByPosition(TextPosition pos)
    {
        // Matches on text start alone: a query TextPosition(12, 99) finds the element whose
        // recorded text start is 12, whatever its end.
        return (NdContentElement)elementsByPosition.get(pos);
    }

    public int getTextEnd(NdContentElement element)
    {
        int p = -1;
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos != null)
        {
            p = pos.textEnd;
        }
        return p;
    }

    protected void setLineStart(NdContentElement element, int position)
    {
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos == null)
        {
            pos = new TextPosition();
            positions.put(element, pos);
        }
        pos.lineStart = position;
    }

    public int getLineStart(NdContentElement element)
    {
        int p = -1;
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos != null)
        {
            p = pos.lineStart;
        }
        return p;
    }

    protected void setLineEnd(NdContentElement element, int position)
    {
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos == null)
        {
            pos = new TextPosition();
            positions.put(element, pos);
        }
        pos.lineEnd = position;
    }

    public int getLineEnd(NdContentElement element)
    {
        int p = -1;
        TextPosition pos = (TextPosition)positions.get(element);
        if (pos != null)
        {
            p = pos.lineEnd;
        }
        return p;
    }

    /**
     * Returns null when no alias was stored; the lookup uses the key's equals and hashCode.
     */
    public TemplateKey getAlias(TemplateKey originalTemplateKey)
    {
        return (TemplateKey)aliases.get(originalTemplateKey);
    }

    public TextPosition getElementPosition(NdContentElement element)
    {
        return (TextPosition)elementPositions.get(element);
    }

    /**
     * Returns the live record rather than a snapshot, so its values change if setters run for the
     * element afterwards.
     */
    public TextPosition findPosition(NdContentElement element)
    {
        return (TextPosition)positions.get(element);
    }

    /**
     * Maps a template key to an alias key.
     */
    public void putAlias(TemplateKey preparedTemplateKey, TemplateKey localTemplateKey)
    {
        // Hashtable rejects nulls, so a null key or alias throws NullPointerException.
        aliases.put(preparedTemplateKey, localTemplateKey);
    }

    /**
     * The fields are private, but the enclosing PositionIndex writes them directly; outside code
     * can only read them.
     */
    public static final class TextPosition implements Comparable
    {
        private int lineStart;
        private int lineEnd;
        private int textStart;
        private int textEnd;

        /**
         * Used by the index for lazy entries; -1 in a field marks a value not yet recorded.
         */
        private TextPosition()
        {
            textStart = -1;
            textEnd = -1;
            lineStart = -1;
            lineEnd = -1;
        }

        /**
         * Leaves the line fields at -1; enough for a findElementByPosition query, which compares
         * textStart only.
         */
        public TextPosition(int startOffset, int endOffset)
        {
            textStart = startOffset;
            textEnd = endOffset;
            lineStart = -1;
            lineEnd = -1;
        }

        public TextPosition(int lineStart, int lineEnd, int textStart, int textEnd)
        {
            this.lineStart = lineStart;
            this.lineEnd = lineEnd;
            this.textStart = textStart;
            this.textEnd = textEnd;
        }

        public boolean contains(TextPosition otherPosition)
        {
            // Inclusive at both ends and ignores lines: [2, 10] contains [2, 10] and [3, 9] but
            // not [1, 9].
            return (textStart <= otherPosition.textStart) && (textEnd >= otherPosition.textEnd);
        }

        public int hashCode()
        {
            // The sum of both text offsets, consistent with equals, which compares the same two
            // fields; [3, 7] and [4, 6] share a hash but are not equal.
            return textStart + textEnd;
        }

        public boolean equals(Object other)
        {
            if (other == this)
            {
                return true;
            }

            if (other instanceof TextPosition)
            {
                return (textStart == ((TextPosition)other).textStart) &&
                       (textEnd == ((TextPosition)other).textEnd);
            }

            return false;
        }

        /**
         * Orders by textStart only, so [5, 8] and [5, 20] compare as 0 although equals reports
         * them different; any argument that is not a TextPosition also compares as 0.
         */
        public int compareTo(Object o)
        {
            if (o == this)
            {
                return 0;
            }

            if (o instanceof TextPosition)
            {
                if (textStart == ((TextPosition)o).textStart)
                {
                    return 0;
                }

                if (textStart > ((TextPosition)o).textStart)
                {
                    return 1;
                }

                return -1;
            }

            return 0;
        }

        public int getTextStart()
        {
            return textStart;
        }

        public int getTextEnd()
        {
            return textEnd;
        }

        public int getLineStart()
        {
            return lineStart;
        }

        public int getLineEnd()
        {
            return lineEnd;
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer();
            // Produces e.g. "line: 1, 3: [10, 42]": the line range first, then the text range.
            buffer.append("line: " + lineStart + ", " + lineEnd + ": [" +
                          textStart + ", " + textEnd + "]");

            return buffer.toString();
        }
    }

}
