package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomConnectionContext;

/**
 * The interface that identifies the filter-level data that is needed to
 * filter returned entries and/or entity content.
 */
public interface NdRomExtractorFilterContext {
    /**
     * Gets the numeric type for the filter.
     * 
     * @return the filter type.
     */
    int getFilterType();

    /**
     * Gets the ROM connection context within which the ROM connection exists.
     * 
     * @return the ROM connection context.
     */
    NdRomConnectionContext getRomConnectionContext();
}
