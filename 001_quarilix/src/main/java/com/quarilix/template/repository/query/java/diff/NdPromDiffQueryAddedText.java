/*
 * Records a text insertion found by the diff. The line it belongs to is passed to the
 * NdPromDiffQueryTextEdit base, and the offset and size of the added text are stored here.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryAddedText extends NdPromDiffQueryTextEdit
{
    private int addedTextOffset;

    private int addedTextSize;

    public NdPromDiffQueryAddedText(int lineNumber, int addedTextOffset, int addedTextSize)
    {
        super(lineNumber);

        this.addedTextOffset = addedTextOffset;
        this.addedTextSize = addedTextSize;
    }

    public int getAddedTextOffset()
    {
        return addedTextOffset;
    }

    public int getAddedTextSize()
    {
        return addedTextSize;
    }
}
