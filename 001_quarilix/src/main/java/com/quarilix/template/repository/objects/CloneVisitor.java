/*
 * Copies entity management properties from an original content tree onto a cloned tree of the same
 * shape. The visitor is created with the original root and then accepted by the clone's root. Each
 * visit method treats its argument as the clone and the field original as its counterpart. Leaf
 * visits copy the properties. Ruleset, ruleset-items, group, BOM and smart-forms page visits pair
 * the clone's children with the original's children by position, point original at each match and
 * recurse through accept. Both trees must therefore list matching children in the same order.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSetContent;
import com.quarilix.template.repository.objects.bom.NdPromBomContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlBomContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPatternContent;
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
import com.quarilix.template.repository.objects.smartforms.EventRuleHolder;
import com.quarilix.template.repository.properties.NdPromEntityManagementPropertiesHolder;
import com.quarilix.template.repository.query.objects.NdPromQueryContent;
import com.quarilix.util.NdArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CloneVisitor extends EntityContentWalker {
    /**
     * Counterpart in the original tree of the content being visited. Composite visits overwrite it
     * for each child and never restore it, so after a child loop it refers to the last child
     * matched.
     */
    private NdPromEntityContent original;

    /**
     * The argument must be the original counterpart of the content this visitor is first accepted
     * by, because the first visit casts it to that content's type.
     */
    public CloneVisitor(NdPromEntityContent original) {
        this.original = original;
    }

    /**
     * Gives the clone its own copy of the original's entity management properties. Both original
     * and content are cast to NdPromEntityManagementPropertiesHolder, so each visited type must
     * implement it or a ClassCastException is thrown. When the original has no properties, the
     * clone is left untouched.
     */
    private void cloneEntityManagementProperties(NdPromEntityContent content)
            throws NdRomException {

        NdPromEntityManagementPropertiesHolder emHolderOrig =
                (NdPromEntityManagementPropertiesHolder) original;

        NdInstantiationElement originalEmProps =
                emHolderOrig.getEntityManagementProperties();

        if (originalEmProps != null) {
            try {
                NdInstantiation cloneEmProps;

                // An instantiation is copied with clone(). Any other element is taken to be an
                // NdStructuredInstance and converted with cloneAsInstantiation, and the converted
                // copy is then named after its template's IDE name.
                if (originalEmProps instanceof NdInstantiation) {
                    cloneEmProps = (NdInstantiation)originalEmProps.clone();
                } else {
                    cloneEmProps = (
                        (NdStructuredInstance) originalEmProps).cloneAsInstantiation();

                    cloneEmProps.setName(
                            cloneEmProps.getTemplate().getIdeName());
                }

                //set the clone's entity properties
                NdPromEntityManagementPropertiesHolder emHolderCurr =
                        (NdPromEntityManagementPropertiesHolder) content;

                // Replaces whatever properties the clone held with the instantiation just built.
                emHolderCurr.setEntityManagementProperties(cloneEmProps);
            }
            catch (NdTemplateException e) {
                // Template-engine failures from cloning or conversion reach callers as
                // NdRomException.
                throw new NdRomException(e);
            }
        }
    }

    public void visit(NdPromSrlEventRuleContent ruleContent)
            throws NdRomException {
        cloneEntityManagementProperties(ruleContent);
    }

    public void visit(NdPromSrlFunctionContent functionContent)
            throws NdRomException {
        cloneEntityManagementProperties(functionContent);
    }

    public void visit(NdPromSrlRuleflowFunctionalContent functionalContent)
        throws NdRomException {

        cloneEntityManagementProperties(functionalContent);
    }

    public void visit(NdPromSrlNamedObjectContent namedObjContent)
            throws NdRomException {
        cloneEntityManagementProperties(namedObjContent);
    }

    public void visit(NdPromSrlPatternContent patternContent)
            throws NdRomException {
        cloneEntityManagementProperties(patternContent);
    }

    public void visit(NdPromSrlRuleContent ruleContent)
            throws NdRomException {
        cloneEntityManagementProperties(ruleContent);
    }

    public void visit(NdPromSrlRulesetContent rulesetContent)
            throws NdRomException {
        cloneEntityManagementProperties(rulesetContent);

        //get the sub-items for the clone and the original

        NdPromSrlRulesetItemContent[] rulesetItems =
                rulesetContent.getSrlRulesetItemContents();

        // The cast is made before any child is visited, so it still reads the ruleset's own
        // counterpart rather than one of its items.
        NdPromSrlRulesetContent rulesetOrig =
                (NdPromSrlRulesetContent) original;

        NdPromSrlRulesetItemContent[] rulesetItemsOrig =
                rulesetOrig.getSrlRulesetItemContents();

        // Item i of the clone is paired with item i of the original, so the original must have at
        // least as many items in the same order. Items that are not NdPromEntityContent are
        // skipped without shifting the pairing: with items [x, y, z] where y is not an entity, x
        // pairs with original 0 and z with original 2.
        for (int i = 0; i < rulesetItems.length; i++) {
            if (rulesetItems[i] instanceof NdPromEntityContent) {
                original = (NdPromEntityContent) rulesetItemsOrig[i];

                NdPromEntityContent content =
                        (NdPromEntityContent) rulesetItems[i];

                content.accept(this);
            }
        }
    }

    public void visit(NdPromSrlVariableContent variableContent)
            throws NdRomException {
        cloneEntityManagementProperties(variableContent);
    }

    /**
     * Unlike the ruleset, the group's own properties are not copied; only its children that lie in
     * a section are visited.
     */
    public void visit(NdPromGroupContent groupContent)
            throws NdRomException {
        //get the child items, ordered by section...
        NdPromEntityContent[] contentA = orderBySection(groupContent);

        //get the child items of the original content, also ordered by section.
        NdPromGroupContent grpContentOrig = (NdPromGroupContent) original;

        NdPromEntityContent[] contentB = orderBySection(grpContentOrig);

        //...this guarantees that they will be "in sync", segment-wise

        for (int i = 0; i < contentA.length; i++) {
            // Pairing by position holds only if both groups yield the same number of items per
            // section in the same order. A longer clone list would index past the end of contentB.
            original = contentB[i];
            contentA[i].accept(this);
        }
    }

    /**
     * Flattens a group's entity items into one array grouped by section name. Items with no
     * enclosing section are dropped, and within a section items keep their order from
     * getGroupItemContents. Section names go into sections through addSorted when each first
     * appears, and the result joins the per-section lists in the order sections holds them. For
     * example, a in S2, b in S1 and c in S2 give S2=[a, c] and S1=[b], then [b, a, c] if S1 comes
     * first.
     */
    private NdPromEntityContent[] orderBySection(NdPromGroupContent parent) {

        NdArray sections = new NdArray();

        Map map = new HashMap();

        NdPromGroupItemContent[] gItems = parent.getGroupItemContents();

        for (int i = 0; i < gItems.length; i++) {
            if (gItems[i] instanceof NdPromEntityContent) {
                NdPromEntityContent gItem = (NdPromEntityContent) gItems[i];

                String sectionName = findSectionName(gItem);

                if (sectionName != null) {
                    //add them to lists for each section

                    ArrayList secList = (ArrayList) map.get(sectionName);
                    // A name not yet in the map is a new section, so it is recorded in sections
                    // once, before its list is created.
                    if (secList == null) {
                        sections.addSorted(sectionName);
                        secList = new ArrayList();
                        map.put(sectionName, secList);
                    }

                    secList.add(gItem);
                }
            }
        }

        //Create an array with ALL of the items, ordered by section.
        ArrayList list = new ArrayList();

        // Every name in sections has a non-null list in map, because the two are filled together
        // above.
        for (int i = 0; i < sections.count(); i++) {
            list.addAll((ArrayList) map.get(sections.get(i)));
        }

        //...then pass them back as an array.

        return (NdPromEntityContent[]) list.toArray(
                new NdPromEntityContent[list.size()]);
    }

    /**
     * Climbs the content-element parents, starting at the entity's container. Returns the name of
     * the nearest NdContentSection, or null when the container is null or no ancestor is a
     * section.
     */
    private String findSectionName(NdPromEntityContent content) {
        NdContentElement sectionContainer = null;

        NdContentElement parent = content.getContentContainer();

        //move up the tree until we reach the NdContentSection
        while (parent != null && !(parent instanceof NdContentSection)) {
            parent = parent.getParent();
        }

        if (parent != null) {
            //we found the section, return its name
            sectionContainer = parent;

            NdContentSection section = (NdContentSection) sectionContainer;

            return section.getSectionName();
        }

        return null;
    }

    /**
     * Pairs the clone's ruleset items with the original's by index, as the ruleset visit does. No
     * properties are copied for this items holder itself. Non-entity items are skipped, and the
     * original must have at least as many items.
     */
    public void visit(NdPromSrlRulesetItemsContent srlRulesetItemsContent)
            throws NdRomException
    {
        //get the sub-items for the clone and the original

        NdPromSrlRulesetItemContent[] contentsA =
                srlRulesetItemsContent.getSrlRulesetItemContents();

        NdPromSrlRulesetItemsContent contentOrig =
                (NdPromSrlRulesetItemsContent) original;

        NdPromSrlRulesetItemContent[] contentsB =
                contentOrig.getSrlRulesetItemContents();

        //match the original's sub-items with the clone's...

        for (int i = 0; i < contentsA.length; i++) {
            if (contentsA[i] instanceof NdPromEntityContent) {
                original = (NdPromEntityContent) contentsB[i];

                NdPromEntityContent content = (NdPromEntityContent) contentsA[i];
                        content.accept(this);
                }
            }
    }

    public void visit(NdPromSrlReasonCodeListContent reasonCodeListContent)
            throws NdRomException {
        cloneEntityManagementProperties(reasonCodeListContent);
    }

    public void visit(NdPromSrlClassContent classContent)
            throws NdRomException {
        cloneEntityManagementProperties(classContent);
    }

    public void visit(NdPromSrlEnumerationContent enumerationContent)
            throws NdRomException {
        cloneEntityManagementProperties(enumerationContent);
    }

    public void visit(NdPromQueryContent queryContent)
            throws NdRomException
    {
        cloneEntityManagementProperties(queryContent);
    }

    /**
     * The BOM's own properties are copied for every BOM kind. Only an NdPromSrlBomContent has its
     * children paired, all classes first and then all enumerations, each by index against the
     * original, which must then also be an NdPromSrlBomContent.
     */
    public void visit(NdPromBomContent bomContent)
            throws NdRomException {
        cloneEntityManagementProperties(bomContent);

        if (bomContent instanceof NdPromSrlBomContent) {
            NdPromSrlBomContent bomContentA =
                    (NdPromSrlBomContent) bomContent;

            NdPromSrlClassContent[] srlClassContentsA =
                    bomContentA.getClassContents();

            // original is read here, before the class loop points it at each class. Reading it
            // after that loop would give the last class instead of the BOM.
            NdPromSrlBomContent bomContentB = (NdPromSrlBomContent) original;
            NdPromSrlClassContent[] classContentsB =
                    bomContentB.getClassContents();

            for (int i = 0; i < srlClassContentsA.length; i++) {
                //visit class contents (in original)
                original = classContentsB[i];
                srlClassContentsA[i].accept(this);
            }

            NdPromSrlEnumerationContent[] enumContentsA =
                    bomContentA.getEnumerationContents();

            NdPromSrlEnumerationContent[] enumContentsB =
                    bomContentB.getEnumerationContents();

            for (int i = 0; i < enumContentsA.length; i++) {
                //visit enum contents (in original)
                original = enumContentsB[i];
                enumContentsA[i].accept(this);
            }
        }
    }

    public void visit(NdPromFlowRuleflowContent ruleflowContent)
            throws NdRomException {
        cloneEntityManagementProperties(ruleflowContent);
    }

    public void visit(NdPromAaiQuestionSetContent questionSetContent)
            throws NdRomException {
        cloneEntityManagementProperties(questionSetContent);
    }

    public void visit(NdPromSmartFormsFormContent formContent)
            throws NdRomException {
        cloneEntityManagementProperties(formContent);
    }

    /**
     * Copies the page's properties, then pairs its event rules with the original page's by index.
     * The original page's holder must hold at least as many rules.
     */
    public void visit(NdPromSmartFormsPageContent pageContent)
            throws NdRomException {
        cloneEntityManagementProperties(pageContent);

        // Taken before the event-rule loop, which overwrites original with each matched rule.
        NdPromSmartFormsPageContent pageContentOrig =
                (NdPromSmartFormsPageContent) original;

        //clone the event rules...

        EventRuleHolder erHolderA =
                pageContent.getEventRuleCollectionContent();

        EventRuleHolder erHolderOrig =
                pageContentOrig.getEventRuleCollectionContent();

        NdPromSmartFormsEventRuleContent[] contentsA =
                erHolderA.getEventRules();

        NdPromSmartFormsEventRuleContent[] contentsB =
                erHolderOrig.getEventRules();

        //clone the event rules

        for (int i = 0; i < contentsA.length; i++) {
            //visit contents (in original)
            original = contentsB[i];
            contentsA[i].accept(this);
        }
    }

    public void visit(NdPromSmartFormsEventRuleContent ruleContent)
            throws NdRomException
    {
        cloneEntityManagementProperties(ruleContent);
    }
}
