/*
 * Unregisters each visited entity's management-properties instantiation from the template that
 * contains it, mirroring NdPromContentAttachVisitor visit for visit. Leaf contents remove only
 * their own properties. Ruleset and smart-forms page visits remove theirs and then call the
 * walker's default visit to reach their children. A BOM removes its own only when it is external.
 * The template is looked up at detach time from the entity's current content container; it is not
 * remembered from attaching.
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

public class NdPromContentDetachVisitor extends EntityContentWalker {

    /**
     * Silently skips entities with no template found or no properties. The holder must be an
     * AbstractPromEntity, and non-null properties must be an NdInstantiation, or the casts throw
     * ClassCastException.
     */
    private void detachEntityManagementProperties(NdPromEntityManagementPropertiesHolder epmh)
            throws NdRomException
    {
        AbstractPromEntity promEntity = (AbstractPromEntity) epmh;

        NdStructuredTemplate template =
                PromContentUtils.findTemplate(promEntity.getContentContainer());

        NdInstantiation emPropsInitiation =
                (NdInstantiation) epmh.getEntityManagementProperties();
        if (template != null && emPropsInitiation != null) {
            // The instance passed is the one the holder keeps now, so properties replaced after
            // attaching are the ones removal is asked for.
            template.removeSubInstantiation(emPropsInitiation);
        }
    }

    /**
     * Leaf contents remove only their own properties and do not call the walker.
     */
    public void visit(NdPromSrlEventRuleContent eventRuleContent)
            throws NdRomException {
        detachEntityManagementProperties(eventRuleContent);
    }

    public void visit(NdPromSrlFunctionContent functionContent)
            throws NdRomException {
        detachEntityManagementProperties(functionContent);
    }

    public void visit(NdPromSrlRuleflowFunctionalContent functionalContent)
            throws NdRomException {
        detachEntityManagementProperties(functionalContent);
    }

    public void visit(NdPromSrlNamedObjectContent namedObjectContent)
            throws NdRomException {
        detachEntityManagementProperties(namedObjectContent);
    }

    public void visit(NdPromSrlPatternContent patternContent)
            throws NdRomException {
        detachEntityManagementProperties(patternContent);
    }

    public void visit(NdPromSrlRuleContent ruleContent) throws NdRomException {
        detachEntityManagementProperties(ruleContent);
    }

    public void visit(NdPromSrlRulesetContent rulesetRuleContent)
            throws NdRomException {
        // The ruleset's own properties are removed before its items are walked, the same order the
        // attach visitor uses.
        detachEntityManagementProperties(rulesetRuleContent);
        super.visit(rulesetRuleContent); //make sure we walk the ruleset items
    }

    public void visit(NdPromSrlVariableContent variableContent)
            throws NdRomException {
        detachEntityManagementProperties(variableContent);
    }

    public void visit(NdPromSrlReasonCodeListContent reasonCodeListContent)
            throws NdRomException {
        detachEntityManagementProperties(reasonCodeListContent);
    }

    public void visit(NdPromSrlClassContent classContent)
            throws NdRomException {
        detachEntityManagementProperties(classContent);
    }

    public void visit(NdPromSrlEnumerationContent enumerationContent)
            throws NdRomException {
        detachEntityManagementProperties(enumerationContent);
    }

    /**
     * A non-external BOM removes nothing of its own here; only the walker's default visit runs for
     * it.
     */
    public void visit(NdPromBomContent bomContent)
            throws NdRomException {
        if (bomContent instanceof NdPromExternalBomContent) {
            detachEntityManagementProperties(bomContent);
        } else {
            super.visit(bomContent);
        }
    }

    public void visit(NdPromFlowRuleflowContent ruleflowContent)
            throws NdRomException {
        detachEntityManagementProperties(ruleflowContent);
    }

    public void visit(NdPromAaiQuestionSetContent questionSetContent)
            throws NdRomException {
        detachEntityManagementProperties(questionSetContent);
    }

    public void visit(NdPromSmartFormsFormContent formContent)
            throws NdRomException {
        detachEntityManagementProperties(formContent);
    }

    public void visit(NdPromSmartFormsPageContent pageContent)
            throws NdRomException {
        // The page's properties go first. The walker then visits its event rules, each removing
        // its own in the event-rule visit below.
        detachEntityManagementProperties(pageContent);
        super.visit(pageContent); //visit the event rules
    }

    public void visit(NdPromSmartFormsEventRuleContent eventRuleContent)
            throws NdRomException {
        detachEntityManagementProperties(eventRuleContent);
    }
}
