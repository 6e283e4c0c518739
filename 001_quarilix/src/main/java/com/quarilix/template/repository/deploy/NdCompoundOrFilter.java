package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;

/**
 * A compound filter implementation to implement the OR operation
 */
public class NdCompoundOrFilter extends NdAbstractCompoundFilter {

    /**
     * Default constructor for filter factories
     */
    public NdCompoundOrFilter(NdRomExtractorFilterConfig config,
                              NdRomExtractorFilterContext ctx)
        throws NdRomException {

        // Passes no condition array. The final false is what makes this an OR filter;
        // NdCompoundAndFilter passes true.
        super(config, ctx, null, false);
    }

    /**
     * Complete constructor for programmatic use of this class
     * @param config    the <code>NdRomExtractorFilterConfig</code> object
     *                  containing information about what type of compound
     *                  filter configuration that this filter object
     *                  represents
     * @param ctx       the <code>NdRomExtractorFilterContext</code> object
     *                  containing information about the scope of the
     *                  extractor that this filter is being applied to
     * @param conditions 
     *                  array of configured filter rule objects
     * @throws <code>NdRomException</code> if the filter cannot be
     *                  constructed
     */
    public NdCompoundOrFilter(NdRomExtractorFilterConfig config,
                              NdRomExtractorFilterContext ctx,
                              NdRomExtractorFilterConfig[] conditions)
        throws NdRomException {
        
        // Passes the same false flag as the factory constructor, so both constructors build an OR
        // filter. They differ only in the conditions passed.
        super(config, ctx, conditions, false);
    }
}
