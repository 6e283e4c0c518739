// Stand-in for the ruleset model of the smart-forms add-on (the forms generator, not part of this
// code): it answers from the repository ruleset it was initialized with and keeps the rules and
// component model set on it.
package com.quarilix.smartform.model;

import com.quarilix.smartforms.NdSmartFormsComponentModel;
import com.quarilix.smartforms.NdSmartFormsFormProperty;
import com.quarilix.smartforms.NdSmartFormsRuleModel;
import com.quarilix.smartforms.NdSmartFormsRulesetModel;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsRuleset;

public class NdDevSmartFormsRulesetModelImpl implements NdSmartFormsRulesetModel
{
    private NdPromSmartFormsRuleset promRuleset;
    private NdSmartFormsRuleModel[] rules = new NdSmartFormsRuleModel[0];
    private NdSmartFormsComponentModel componentModel;

    public void initialize(NdPromSmartFormsRuleset promRuleset)
    {
        this.promRuleset = promRuleset;
    }

    public NdPromSmartFormsRuleset getPromRulesetModel()
    {
        return promRuleset;
    }

    public NdSmartFormsRuleModel[] getRules()
    {
        return rules;
    }

    public void setRules(NdSmartFormsRuleModel[] rules)
    {
        this.rules = rules;
    }

    public NdSmartFormsFormProperty[] getVariables()
    {
        return new NdSmartFormsFormProperty[0];
    }

    /**
     * The advisor class of the ruleset's document type.
     */
    public String getDocumentType()
    {
        return promRuleset.getDocumentType().getAdvisorClassName();
    }

    public NdSmartFormsComponentModel getComponentModel()
    {
        return componentModel;
    }

    public void setComponentModel(NdSmartFormsComponentModel componentModel)
    {
        this.componentModel = componentModel;
    }

    public String getName()
    {
        return promRuleset.getName();
    }

    public String getReference()
    {
        return promRuleset.getUniqueId();
    }

    public String getExecutionMode()
    {
        return promRuleset.getExecutionMode();
    }
}
