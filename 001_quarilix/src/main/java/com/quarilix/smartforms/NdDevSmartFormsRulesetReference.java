package com.quarilix.smartforms;

/***************************************************
 * <p/>
 * Implementations of this interface are used
 * by {@link com.quarilix.smartforms.NdDevSmartFormsFormModel} and
 * {@link com.quarilix.smartforms.NdDevSmartFormsPageModel}
 * objects to link to a particular ruleset.
 */
public interface NdDevSmartFormsRulesetReference {

    /**
     * @return the unique id of this reference
     */
    String getId();

    /**
     * @return the ruleset display name.
     */
    String getDisplayName();


    /**
     * This method sets the ruleset displayName (for display purposes).
     *
     * @param displayName the ruleset name
     */
    void setDisplayName(String displayName);
}
