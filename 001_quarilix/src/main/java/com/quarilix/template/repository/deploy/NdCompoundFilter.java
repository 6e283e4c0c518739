package com.quarilix.template.repository.deploy;

/**
 * A filter that advertises itself as being able to retain
 * a set of rules pertinent to item and entity, attributes
 * and/or contents.
 */
public interface NdCompoundFilter 
    extends NdPromEntityFilter,
            NdPromItemFilter,
            NdPromEntityContentFilter,
            NdPromContentFilter {

    /**
     * Retrieve the rule configuration found at the specified
     * index in this filter's compound ruleset.
     *
     * @param index the integer position of the configuration  
     *              object to retrieve
     * @return the <code>NdRomExtractorFilterConfig</code> object
     *         found at the specified index
     */
    public NdRomExtractorFilterConfig 
        getRomExtractorFilterConfig(int index);
        
    /**
     * Set an <code>NdRomExtractorFilterConfig</code> object in
     * this compound filter's ruleset.
     *
     * @param index     valid index position within the ruleset
     * @param config    the <code>NdRomExtractorFilterConfig</code>
     *                  object to set at the specified position within
     *                  this compound filter's ruleset.
     */
    public void setRomExtractorFilterConfig(int index,
                                            NdRomExtractorFilterConfig config);

    /**
     * Retrieve the set of rule configurations defined for this
     * compound filter instance.
     *
     * @return the <code>NdRomExtractorFilterConfig</code> object
     *         array containing the definitions for all rules that 
     *         this compound filter is known to retain/use
     */
    public NdRomExtractorFilterConfig[]
        getRomExtractorFilterConfig();

    /**
     * Set the ruleset for this compound filter.
     *
     * @param rules the <code>NdRomExtractorFilterConfig</code> object
     *              array containing the rule definitions
     */
    public void setRomExtractorFilterConfig(NdRomExtractorFilterConfig[] rules);

    /**
     * @return  <code>true</code> if this filter object retains at least
     *          one filter rule that applies to entity contents.
     */
    boolean containsEntityContentFilter();

    /**
     * @return  <code>true</code> if this filter object retains at least
     *          one filter rule that applies to entities.
     */
    boolean containsEntityFilter();
}
