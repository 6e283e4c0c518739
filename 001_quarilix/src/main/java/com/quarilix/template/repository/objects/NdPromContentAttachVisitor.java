/*
 * Registers each visited entity's management-properties instantiation as a sub-instantiation of
 * the template that contains the entity. Each visit finds the template from the entity's content
 * container and adds the properties to it. Ruleset and smart-forms page visits then call the
 * walker's default visit to reach their children. A BOM registers its own properties only when it
 * is external. NdPromContentDetachVisitor performs the matching removal through the same set of
 * visits.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.bom.NdPromBomContent;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPatternContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeListContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctionalContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsEventRuleContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsFormContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsPageContent;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesConstants;

public class NdPromContentAttachVisitor extends EntityContentWalker implements
        NdRomManagementPropertiesConstants {

    /**
     * Does nothing when no template is found for the entity or it has no properties. The holder
     * must be an AbstractPromEntity, and properties that are present must be an NdInstantiation;
     * otherwise the casts throw ClassCastException.
     */
    private void attachEntityManagementProperties(
            NdPromEntityManagementPropertiesHolder epmh)
            throws NdRomException {
        AbstractPromEntity promEntity = (AbstractPromEntity) epmh;

        NdStructuredTemplate template =
                PromContentUtils.findTemplate(promEntity.getContentContainer());

        NdInstantiation emPropsInstantiation =
                (NdInstantiation) epmh.getEntityManagementProperties();
        if (template != null && emPropsInstantiation != null) {
            // The holder's own object is passed, not a copy, so the template and the holder refer
            // to one instance.
            template.addSubInstantiation(emPropsInstantiation);
        }
    }

    /**
     * Leaf contents attach only their own properties and do not call the walker, so nothing
     * beneath them is visited.
     */
    public void visit(NdPromSrlEventRuleContent eventRuleContent)
            throws NdRomException {
        attachEntityManagementProperties(eventRuleContent);
    }

    public void visit(NdPromSrlFunctionContent functionContent)
            throws NdRomException {
        attachEntityManagementProperties(functionContent);
    }

    public void visit(NdPromSrlRuleflowFunctionalContent functionalContent)
            throws NdRomException {
        attachEntityManagementProperties(functionalContent);
    }

    public void visit(NdPromSrlNamedObjectContent namedObjectContent)
            throws NdRomException {
        attachEntityManagementProperties(namedObjectContent);
    }

    public void visit(NdPromSrlPatternContent patternContent)
            throws NdRomException {
        attachEntityManagementProperties(patternContent);
    }

    public void visit(NdPromSrlRuleContent ruleContent) throws NdRomException {
        attachEntityManagementProperties(ruleContent);
    }

    public void visit(NdPromSrlRulesetContent rulesetRuleContent)
            throws NdRomException {
        // The ruleset's own properties are attached before its items are walked, so the parent is
        // registered ahead of its children.
        attachEntityManagementProperties(rulesetRuleContent);
        super.visit(rulesetRuleContent); //make sure we walk the ruleset items
    }

    public void visit(NdPromSrlVariableContent variableContent)
            throws NdRomException {
        attachEntityManagementProperties(variableContent);
    }

    public void visit(NdPromSrlReasonCodeListContent reasonCodeListContent)
            throws NdRomException {
        attachEntityManagementProperties(reasonCodeListContent);
    }

    public void visit(NdPromSrlClassContent classContent)
            throws NdRomException {
        attachEntityManagementProperties(classContent);
    }

    public void visit(NdPromSrlEnumerationContent enumerationContent)
            throws NdRomException {
        attachEntityManagementProperties(enumerationContent);
    }

    /**
     * Only an external BOM has its own properties attached. Any other BOM gets none here and is
     * handed to the walker's default visit, which decides which of its children are reached.
     */
    public void visit(NdPromBomContent bomContent)
            throws NdRomException {
        if (bomContent instanceof NdPromExternalBomContent) {
            attachEntityManagementProperties(bomContent);
        } else {
            super.visit(bomContent);
        }
    }

    public void visit(NdPromFlowRuleflowContent ruleflowContent)
            throws NdRomException {
        attachEntityManagementProperties(ruleflowContent);
    }

    public void visit(NdPromAaiQuestionSetContent questionSetContent)
            throws NdRomException {
        attachEntityManagementProperties(questionSetContent);
    }

    public void visit(NdPromSmartFormsFormContent formContent)
            throws NdRomException {
        attachEntityManagementProperties(formContent);
    }

    public void visit(NdPromSmartFormsPageContent pageContent)
            throws NdRomException {
        // Page properties are attached first. The event rules, reached through the walker, each
        // attach their own in the event-rule visit below.
        attachEntityManagementProperties(pageContent);
        super.visit(pageContent); //visit the event rules
    }

    public void visit(NdPromSmartFormsEventRuleContent eventRuleContent)
            throws NdRomException {
        attachEntityManagementProperties(eventRuleContent);
    }
}
