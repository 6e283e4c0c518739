package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;

/**
 * An NdPromSrlBomContent represents the SRL classes and enumerations in a
 * single component.
 */
public interface NdPromSrlBomContent extends NdPromBomContent
{
    /**
     * Get the SRL Class Contents belonging to this SRL Bom.
     *
     * @return A SRL Class content array. It may have 0 elements. Elements
     *         will be in the order that the classes are to be written out
     *         into the SRL.
     */
    public NdPromSrlClassContent[] getClassContents();

    /**
     * Insert the given SRLClassContent at the specified index.
     */
    public void insertClassContentAt( NdPromSrlClassContent ic, int index ) throws NdRomException;

    /**
     * Remove an SRL class content.
     */
    public void removeClassContent( NdPromSrlClassContent ic ) throws NdRomException;

    /**
     * Get the Enumeration contents belonging to this SRL Bom.
     *
     * @return A SRL Enumeration content array. It may have 0 elements.
     *         Elements will be in the order that the enumerations are to be
     *         written out into the SRL.
     */
    public NdPromSrlEnumerationContent[] getEnumerationContents();

    /**
     * Insert an SRL enumeration content at the specified index.
     */
    public void insertEnumerationContentAt( NdPromSrlEnumerationContent ec, int index ) throws NdRomException;

    /**
     * Remove an SRL enumeration content.
     */
    public void removeEnumerationContent( NdPromSrlEnumerationContent ec ) throws NdRomException;

    /**
     * Clone this content.
     */
    public Object clone();
}
