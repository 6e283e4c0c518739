package com.quarilix.smartforms;

import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsRuleset;

/**
 * ***********************************************
 * <p/>
 * This model contains a collection of rule objects.
 */

public interface NdSmartFormsRulesetModel {

    /**
     * Initialize the model using an NdPromSmartFormsRuleset
     * object from the repository
     */
    public void initialize(NdPromSmartFormsRuleset promRuleset);

    /**
     * Returns the PromSmartFormsRuleset object used for provisioning.
     *
     * @return the PromSmartFormsRuleset object used for provisioning
     */
    public NdPromSmartFormsRuleset getPromRulesetModel();

    /**
     * This method returns all of the
     * rules that this object currently
     * possesses.
     *
     * @return the array of rules
     */

    NdSmartFormsRuleModel[] getRules();

    /**
     * This method sets the rule objects defined for this module
     *
     * @param rules the array of rules
     */

    void setRules(NdSmartFormsRuleModel[] rules);

    /**
     * Returns an array of variables defined for this module.
     *
     * @return the variables specified for this ruleset module
     */
    NdSmartFormsFormProperty[] getVariables();

    /**
     * Gets the document type supported by this object (the resource type)
     *
     * @return the document type
     */
    String getDocumentType();

    /**
     * Returns the componentModel representing the target of this ruleset
     *
     * @return the component model
     */
    NdSmartFormsComponentModel getComponentModel();

    /**
     * Sets the component model
     *
     * @param componentModel the component model
     */
    void setComponentModel(NdSmartFormsComponentModel componentModel);

    /**
     * Gets the name of the ruleset
     * @return The name.
     */
    public String getName();

    /**
     * Gets the reference of the ruleset module.
     * @return The reference of the module.
     */
    public String getReference();

    /**
     * Gets the executionMode of the ruleset
     * @return the execution mode of the ruleset
     */
    public String getExecutionMode();

}
