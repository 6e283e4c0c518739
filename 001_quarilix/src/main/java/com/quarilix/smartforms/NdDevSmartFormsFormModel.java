package com.quarilix.smartforms;

/******************************************************
 * <p/>
 * Represents the form model for a multi-page form.
 **/
public interface NdDevSmartFormsFormModel extends NdDevSmartFormsPageModelBase {

    /**
     * Adds a page to the form set
     *
     * @param pageId the page id
     */
    void addPage(String pageId);

    /**
     * Adds a page to the form set
     *
     * @param pageReference a page reference for a particular page
     */
    void addPage(NdDevSmartFormsPageReference pageReference);

    /**
     * Removes all page references.
     */
    void removePages();

    /**
     * Returns an array of page references for the pages in this project
     * form.
     *
     * @return An array of <code>NdDevSmartFormsPageReference</code> objects.
     */
    NdDevSmartFormsPageReference[] getPageReferences();

    /**
     * @return the page id for pages contained in this form set
     */
    String[] getPageIds();

    /**
     * @param pageId the page id
     * @return the page reference for a given page id
     */
    NdDevSmartFormsPageReference getPageReference(String pageId);

    /**
     * Add a ruleset.
     *
     * @param rulesetReference the ruleset reference
     */
    void addRulesetReference(NdDevSmartFormsRulesetReference rulesetReference);

    /**
     * Get an array of the ruleset references defined for this page model.
     *
     * @return The ruleset references.
     */
    NdDevSmartFormsRulesetReference[] getRulesetReferences();

    /**
     * @param rulesetId the ruleset id
     * @return the ruleset reference for a given ruleset id
     */
    NdDevSmartFormsRulesetReference getRulesetReference(String rulesetId);


    /**
     * Removes all ruleset references.
     */
    void removeRulesets();

    /**
     * Add a ruleset by id only.
     *
     * @param rulesetId The id of the ruleset to add.
     */
    void addRulesetId(String rulesetId);
}
