package com.quarilix.template.introspector;

/**
 * Perform only those queries that are allowed without requiring
 * any additional query based on the user's rights.  For example:
 * 1. Top most value of the list of values associated with this property.
 * 2. Top most operator if there is a mark based limit.
 */
public interface NdInstanceNode extends NdAbstractInstanceNode {

    /**
     * Return the top most value of the option list for this property.
     * If the property is unvalued, return the display value of the template.
     * When the display value is not a String, return the result of converting 
     * the display value to a String.
     *
     * The definition of the method "convertDisplayValueToString" is local
     * to a particular instantiation.  This method MUST be invoked on the 
     * instantiation corresponding to this instantiation, not its project
     * definition.
     */
    public String getValue();
    // The result of getValue is the same as 
    // getValueOptions()[0], but avoids the additional RMA requests required
    // for the valueOptions

    Class getValueProviderClass();

    /**
     * NdInstanceNodeImpl answers both SRL queries from display info fixed at construction, so
     * later element changes are not reflected.
     */
    boolean isSRLEntityNode();

    String getSRLEntityName();
    
} // NdInstanceNode
