/*
 * One visit overload per concrete content type, covering the rules, bom, group, query, flow, aai,
 * smartforms and xml packages; 34 in all. Contents call back the matching overload through
 * NdPromEntityContent.accept. No overload takes the general content interface, so calling visit on
 * a value typed only as NdPromEntityContent does not compile, and dispatch has to go through
 * accept. Any overload may throw NdRomException to stop the visit. Adding a content type means
 * adding an overload here, which every implementing class must then supply.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.bom.NdPromBomContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationItemsContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranchContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventsetContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocessContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariableContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlCodeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlNameContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPatternContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeListContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctionalContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemsContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsEventRuleContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsFormContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsPageContent;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.query.objects.NdPromQueryContent;

public interface NdPromEntityContentVisitor {

    /**
     * Overloads for the Srl content types from the rules package: event rule, function, ruleflow
     * functional, named object, pattern, rule, ruleset and variable.
     */
    void visit(NdPromSrlEventRuleContent content) throws NdRomException;
    
    void visit(NdPromSrlFunctionContent content) throws NdRomException;
    
    void visit(NdPromSrlRuleflowFunctionalContent content) throws NdRomException;

    void visit(NdPromSrlNamedObjectContent content) throws NdRomException;
    
    void visit(NdPromSrlPatternContent content) throws NdRomException;
    
    void visit(NdPromSrlRuleContent content) throws NdRomException;
    
    void visit(NdPromSrlRulesetContent content) throws NdRomException;
    
    void visit(NdPromSrlVariableContent content) throws NdRomException;

    /**
     * More rules-package Srl contents (code and name), with the bom-package enumeration items
     * placed between them.
     */
    void visit(NdPromSrlCodeContent srlSourceContent) throws NdRomException;

    void visit(NdPromSrlEnumerationItemsContent srlEnumerationItemsContent) throws NdRomException;

    void visit(NdPromSrlNameContent srlNameContent) throws NdRomException;

    /**
     * The group content is the only overload taking a type from the group package.
     */
    void visit(NdPromGroupContent content) throws NdRomException;

    /**
     * Srl properties, ruleset items and reason code list also come from the rules package.
     */
    void visit(NdPromSrlPropertiesContent srlPropertiesContent) throws NdRomException;

    void visit(NdPromSrlRulesetItemsContent srlRulesetItemsContentImpl) throws NdRomException;
            
    void visit(NdPromSrlReasonCodeListContent srlReasonCodeListContent) throws NdRomException;
    
    /**
     * Srl class and Srl enumeration contents come from the bom package, even though their names
     * match the rules-package types.
     */
    void visit(NdPromSrlClassContent srlClassContent) throws NdRomException;

    void visit(NdPromSrlEnumerationContent srlEnumerationContentImpl) throws NdRomException;

    /**
     * The query content comes from the query objects package, outside the content packages.
     */
    void visit(NdPromQueryContent ndPromQueryContent) throws NdRomException;

    /**
     * The bom content overload sits beside the Srl class and enumeration overloads for the same
     * package.
     */
    void visit(NdPromBomContent ndPromBomContent) throws NdRomException;


    /**
     * These and the overloads that follow, down to the event content, take the flow-package types:
     * ruleflow, task, loop, decision, eventset, subprocess, decision branch, variable, assignment
     * and event.
     */
    void visit(NdPromFlowRuleflowContent ndPromFlowRuleflowContent) throws NdRomException;


    void visit(NdPromFlowTaskContent ndPromFlowTaskContent) throws NdRomException;

    void visit(NdPromFlowLoopContent content) throws NdRomException;

    void visit(NdPromFlowDecisionContent content) throws NdRomException;

    void visit(NdPromFlowEventsetContent content) throws NdRomException;

    void visit(NdPromFlowSubprocessContent content) throws NdRomException;

    void visit(NdPromFlowDecisionBranchContent content) throws NdRomException;

    void visit(NdPromFlowVariableContent content) throws NdRomException;

    void visit(NdPromFlowAssignmentContent content) throws NdRomException;

    void visit(NdPromFlowEventContent content) throws NdRomException;

    /**
     * The question set content from the aai package.
     */
    void visit(NdPromAaiQuestionSetContent content) throws NdRomException;

    /**
     * The smartforms package contributes three overloads: form, page and event rule.
     */
    void visit(NdPromSmartFormsFormContent form) throws NdRomException;

    void visit(NdPromSmartFormsPageContent page) throws NdRomException;

    void visit(NdPromSmartFormsEventRuleContent eventRuleContent) throws NdRomException;

    /**
     * An xml entity rather than a content type, yet it is dispatched like the others.
     */
    void visit(NdPromXmlEntity ndPromXmlEntity) throws NdRomException;

}
