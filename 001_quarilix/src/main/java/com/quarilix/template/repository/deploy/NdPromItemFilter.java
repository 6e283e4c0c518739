package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

/**
 * A filter evaluates whether a given PROM extraction item can be included in
 * extraction results.
 */
public interface NdPromItemFilter extends NdRomExtractorFilter
{
    /**
     * Determines if a given item instance should be included in extraction results
     * based on an evaluated condition.
     *
     * @param item the item to evaluate in the test.
     *
     * @return true if the item should be included; false otherwise.
     *
     * @exception NdRomException if an error prevents proper evaluation.
     */
    boolean isPromItemIncluded(NdPromItem item)
        throws NdRomException;
}
