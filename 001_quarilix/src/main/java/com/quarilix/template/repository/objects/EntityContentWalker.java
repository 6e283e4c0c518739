/*
 * Implements the entity-content visitor as a depth-first walker that descends only into container
 * contents: ruleset and ruleset-item lists, groups, a query's execute function, the classes and
 * enumerations of an SRL BOM, and the event rules of a smart-forms page. Every other visit method
 * does nothing. A subclass overrides the visits for the kinds it cares about, and calls super on
 * the container kinds to keep descending. Each child is sent through its own accept(this), which
 * routes control back to the matching visit overload, here or in a subclass. The walker itself
 * holds no state between calls.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.bom.NdPromBomContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlBomContent;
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
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemsContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsEventRuleContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsFormContent;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsPageContent;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.query.objects.NdPromQueryContent;

public class EntityContentWalker implements NdPromEntityContentVisitor {

    /**
     * Leaf kinds such as this one end the descent, because their bodies are empty; override them
     * to act on each visited item.
     */
    public void visit(NdPromSrlEventRuleContent eventRuleContent) throws NdRomException {
    }

    public void visit(NdPromSrlFunctionContent functionContent) throws NdRomException {
    }

    public void visit(NdPromSrlRuleflowFunctionalContent functionContent) throws NdRomException {
    } 

    public void visit(NdPromSrlNamedObjectContent namedContent) throws NdRomException {
    }

    public void visit(NdPromSrlPatternContent patternContent) throws NdRomException {
    }

    public void visit(NdPromSrlRuleContent ruleContent) throws NdRomException {
    }

    /**
     * Visits each ruleset item in array order. The item array must be non-null, and an empty
     * ruleset visits nothing.
     */
    public void visit(NdPromSrlRulesetContent rulesetContent) throws NdRomException {
        NdPromSrlRulesetItemContent[] itemContents = rulesetContent.getSrlRulesetItemContents();
        int len = itemContents.length;
        for (int i = 0; i < len; i++) {
            // Items that are not entity contents are skipped silently, and null entries are
            // skipped too, because instanceof is false for null.
            if(itemContents[i] instanceof NdPromEntityContent)
                 ( (NdPromEntityContent)itemContents[i]).accept(this);
        }
    }

    public void visit(NdPromSrlVariableContent variableContent) throws NdRomException {
    }

    public void visit(NdPromSrlCodeContent codeContent) throws NdRomException {
    }

    public void visit(NdPromSrlEnumerationItemsContent enumerationItemsContent) throws NdRomException {
    }

    public void visit(NdPromSrlNameContent textContent) throws NdRomException {
    }

    /**
     * Works the same way as the ruleset walk, over the group's items. Only entries that are entity
     * contents are dispatched, so a group with three items of which one is not an entity content
     * triggers two visits.
     */
    public void visit(NdPromGroupContent groupContent) throws NdRomException {
        NdPromGroupItemContent[] groupContents = groupContent.getGroupItemContents();
        int len = groupContents.length;
        for (int i = 0; i < len; i++) {
            if(groupContents[i] instanceof NdPromEntityContent)
                 ( (NdPromEntityContent)groupContents[i]).accept(this);
        }
    }

    public void visit(NdPromSrlPropertiesContent propertiesContent) throws NdRomException {
    }

    /**
     * Uses the same traversal as the ruleset visit, applied to a bare item list rather than a full
     * ruleset.
     */
    public void visit(NdPromSrlRulesetItemsContent rulesetItemsContent) throws NdRomException {
        NdPromSrlRulesetItemContent[] itemContents = rulesetItemsContent.getSrlRulesetItemContents();
        int len = itemContents.length;
        for (int i = 0; i < len; i++) {
            if(itemContents[i] instanceof NdPromEntityContent)
                 ( (NdPromEntityContent)itemContents[i]).accept(this);
        }
    }

    public void visit(NdPromSrlReasonCodeListContent reasonCodeListContent) throws NdRomException {
    }

    public void visit(NdPromSrlClassContent classContent) throws NdRomException {
    }

    public void visit(NdPromSrlEnumerationContent enumerationContent) throws NdRomException {
    }

    /**
     * A query contributes only its execute-function content to the walk, and that content must be
     * non-null.
     */
    public void visit(NdPromQueryContent queryContent) throws NdRomException {
        queryContent.getExecuteFunctionContent().accept(this);
    }

    /**
     * Only SRL BOMs are descended into; any other BOM content is treated as a leaf. All classes
     * are visited before any enumeration, so an override sees the classes of a BOM first.
     */
    public void visit(NdPromBomContent bomContent) throws NdRomException {
        if( bomContent instanceof NdPromSrlBomContent) {
            NdPromSrlBomContent content = (NdPromSrlBomContent )bomContent;

            NdPromSrlClassContent[] classes = content.getClassContents();
            // There is no instanceof or null guard here, unlike the ruleset and group walks, so
            // every array entry is dispatched.
            for(int i=0; i<classes.length; i++) classes[i].accept( this );

            NdPromSrlEnumerationContent[] enums = content.getEnumerationContents();
            for(int i=0; i<enums.length; i++) enums[i].accept( this );
        }
    }

    public void visit(NdPromFlowRuleflowContent rulesCollectionContent) throws NdRomException {
    }

    /**
     * The flow visits declare no checked exception, so by Java's override rules a subclass
     * override cannot throw NdRomException from them.
     */
    public void visit(NdPromFlowTaskContent taskContent) {
    }

    public void visit(NdPromFlowLoopContent loopContent) {
    }

    public void visit(NdPromFlowDecisionContent decisionContent) {
    }

    public void visit(NdPromFlowEventsetContent eventsetContent) {
    }

    public void visit(NdPromFlowSubprocessContent functionContent) {
    }

    public void visit(NdPromFlowDecisionBranchContent branchContent) {
    }

    public void visit(NdPromFlowVariableContent variableContent) {
    }

    public void visit(NdPromFlowAssignmentContent assignmentContent) {
    }

    public void visit(NdPromFlowEventContent eventContent) {
    }

    public void visit(NdPromAaiQuestionSetContent questionSetContent) throws NdRomException {
    }

    public void visit(NdPromSmartFormsFormContent formContent) throws NdRomException {
    }

    /**
     * Reaches the event rules through the page's event-rule collection, which must be non-null,
     * and visits them in array order.
     */
    public void visit(NdPromSmartFormsPageContent pageContent) throws NdRomException {
        NdPromSmartFormsEventRuleContent[] ruleContents = pageContent.getEventRuleCollectionContent().getEventRules();
        for(int i=0; i<ruleContents.length; i++) ruleContents[i].accept( this );
    }

    public void visit(NdPromSmartFormsEventRuleContent eventRuleContent) throws NdRomException {
    }


    /**
     * XML entities are leaves of the walk.
     */
    public void visit(NdPromXmlEntity xmlEntity) throws NdRomException {
    }
}
