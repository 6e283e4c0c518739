package com.quarilix.template.engine;

/**
 * Provides a generic template key implementation based on an offset value.
 * @see  TemplateKey
 */
public class OffsetKey implements TemplateKey
{
    /**
     * equals is not overridden, so keys with the same offset stay distinct.
     */
    int offset;

    public OffsetKey(int offset)
    {
        this.offset = offset;
    }

    public int getOffset()
    {
        return offset;
    }
}
