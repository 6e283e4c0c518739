package com.quarilix.template.repository.objects;

/**
 * This is the parent of ruleset items. Each item returns its ruleset from
 * NdTemplateRepositorySrlRulesetItem.getContainingRuleset, and that link has no setter there, so
 * setting the items here is the only declared way in.
 */
public interface NdTemplateRepositorySrlRulesetEntity extends NdTemplateRepositoryEntity {

    /**
     * Gets javadoc comment
     *
     * @return
     */
    public String getComment();

    /**
     * Gets ruleset name
     *
     * @return
     */
    public String getName();
    
    /**
     * Gets ruleset execution mode
     * @return
     */
    public String getFunctionalExecutionMode();

    /**
     * Return ruleset's return type
     *
     * @return
     */
    public NdTemplateRepositorySrlGenericType getSrlGenericType();

    /**
     * Gets SRL model of ruleset's parameters
     *
     * @return
     */
    public NdTemplateRepositorySrlParameter[] getSrlParameters();
    
    /**
     * Gets SRL model of ruleset's items
     *
     * @return
     */
    public NdTemplateRepositorySrlRulesetItem[] getSrlRulesetItems();

    /**
     * Sets javadoc comment
     *
     * @param comment
     */
    public void setComment(String comment);
    
    /**
     * Sets ruleset's name
     *
     * @param name
     */
    public void setName(String name);
    
    /**
     * Sets ruleset's execution mode
     * @param functionalExecutionMode
     */
    public void setFunctionalExecutionMode(String functionalExecutionMode);
    
    /**
     * Sets the ruleset return type
     *
     * @param srlGenericType
     */
    public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType);
    
    /**
     * Sets the parameters of this ruleset
     *
     * @param srlParameters
     */
    public void setSrlParameters(NdTemplateRepositorySrlParameter[] srlParameters);
    
    /**
     * Sets ruleset's contained rulesetitems
     *
     * @param srlRulesetItems
     */
    public void setSrlRulesetItems(NdTemplateRepositorySrlRulesetItem[] srlRulesetItems);
}
