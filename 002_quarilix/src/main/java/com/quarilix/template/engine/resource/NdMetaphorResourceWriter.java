/*
 * Writes metaphor resources. Keyed text writes are refused: writeLines and writeString always
 * throw an exception naming the key, while write accepts its input and does nothing.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceWriter;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;

public class NdMetaphorResourceWriter extends NdDefResourceWriter
{
    /**
     * Construct an instance.
     */
    public NdMetaphorResourceWriter()
    {
    }

    /**
     * @see NdDefResourceWriter#write
     */
    public void write(NdResource rsrc, String s)
        throws NdResourceException
    {
    }

    /**
     * @see NdDefResourceWriter#writeLines
     */
    public void writeLines(NdResource rsrc, String key, String[] lines)
        throws NdResourceException
    {
        // The rejected key is formatted into the message so the failing entry can be identified;
        // writeString uses the same message.
        throw new NdResourceException(NdStrings.formatMessage("IllegalMetaphorSetText", key));
    }

    /**
     * @see NdDefResourceWriter#writeString
     */
    public void writeString(NdResource rsrc, String key, String s)
        throws NdResourceException
    {
        throw new NdResourceException(NdStrings.formatMessage("IllegalMetaphorSetText", key));
    }
}
