/*
 * Presents a ruleset through a filter. Ruleset items and their contents pass through
 * NdFilteredProjectContentProxyFactory. For a target of sub-type 0, when the factory has an entity
 * filter, getContentContainer returns a cloned container whose "ruleset-body" child holds copies
 * of only the filtered item containers. That container is built on first use and cached in a
 * field. Other getters read the target directly, and every setter, insert or remove throws
 * NdNotImplementedYetException.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlObjectModelVisitor;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.util.NdNotImplementedYetException;

public class NdFilteredPromSrlRulesetProxy extends NdAbstractFilteredContentProxy implements NdPromSrlRuleset, NdPromSrlRulesetContent {
    /**
     * Cache for getFilteredContentContainer. It is null until the first call that needs it and is
     * never reset, so changes made to the target's items afterwards do not appear in it.
     */
    private NdContentContainer filteredContentContainer;

    public NdFilteredPromSrlRulesetProxy(final Object argTarget, final NdFilteredProjectContentProxyFactory argFactory) {
        super(argTarget, argFactory);
    }

    /**
     * Reads the element array once and then removes each listed element from the named content; an
     * empty array removes nothing.
     */
    private void removeAllElements(NdNamedContent argNamedContent) {
        NdContentElement[] removeElementArray_ = argNamedContent.getElements();
        for (int i = 0; i < removeElementArray_.length; i++) {
            argNamedContent.removeChild(removeElementArray_[i]);
        }
    }

    // Lazily builds a copy of the target's content whose ruleset body holds only the filtered items
    private NdContentContainer getFilteredContentContainer() {
        // Only the first call builds the copy; every later call returns the same container object.
        if (filteredContentContainer == null) {
            // These are the same factory-filtered item contents that getSrlRulesetItemContents
            // returns to callers.
            NdPromSrlRulesetItemContent[] filteredPromSrlRulesetItemContents_ =
                    getSrlRulesetItemContents();

            // The work is done on a clone of the target's container, not on the container object
            // the target returns.
            filteredContentContainer = (NdContentContainer) this.getTargetRulesetContent()
                    .getContentContainer().clone();

            // The body child is looked up by the name "ruleset-body", then cleared so that only
            // the items added in the loop remain.
            NdNamedContent rulesetBody = filteredContentContainer
                    .getChildByName("ruleset-body");
            removeAllElements(rulesetBody);

            // Each filtered item's container is cloned and appended in the factory's order, and
            // with zero filtered items the body stays empty. For example, if the target has items
            // A, B and C and the filter keeps A and C, the body ends with clones of A and then C.
            for (int i = 0; i < filteredPromSrlRulesetItemContents_.length; i++) {

                // The cast requires every filtered item content to also be an
                // NdPromSrlEntityContent; otherwise a ClassCastException escapes from the lazy
                // build.
                rulesetBody.addElement((NdContentContainer) ((NdPromSrlEntityContent) filteredPromSrlRulesetItemContents_[i])
                        .getContentContainer().clone());

            }
        }
        return filteredContentContainer;
    }

    protected NdPromSrlRuleset getTargetRuleset() {
        return (NdPromSrlRuleset) getProxyTarget();
    }

    protected NdPromSrlRulesetContent getTargetRulesetContent() {
        return (NdPromSrlRulesetContent) getProxyTarget();
    }

    /**
     * Items and item contents are the only children this class filters; getChildren below still
     * returns the target's children unchanged.
     */
    public NdPromSrlRulesetItem[] getSrlRulesetItems() {
        return getFilteredContentFactory().getFilteredRulesetItems(getTargetRuleset().getSrlRulesetItems());
    }

    public NdPromSrlRulesetItemContent[] getSrlRulesetItemContents() {
        return getFilteredContentFactory().getFilteredRulesetItemContents(getTargetRulesetContent()
                .getSrlRulesetItemContents());
    }

    /**
     * The target's container is fetched on every call, even when the filtered copy is returned.
     * Filtering applies only when the target's sub-type is 0 and the factory's entity filter is
     * non-null. For example, sub-type 0 with a filter yields the cached filtered copy, while any
     * other sub-type, or a null filter, yields the target's own container.
     */
    public NdContentContainer getContentContainer() {
        NdContentContainer defaultContentContainer_ =
                getTargetRulesetContent().getContentContainer();
        if (getTargetRulesetContent().getSubType() == 0 &&
                this.getFilteredContentFactory().getEntityFilter() != null) {
            return getFilteredContentContainer();
        } else {
            return defaultContentContainer_;
        }

    }

    /**
     * This visitor is handed to the target, so it walks the target rather than this proxy; the
     * entity-content accept further down behaves the same way.
     */
    public void accept(NdPromSrlObjectModelVisitor argVisitor) throws NdRomException {
        getTargetRuleset().accept(argVisitor);
    }

    /**
     * Both generate overloads run on the target and do not read the filtered container built
     * above.
     */
    public String generate() throws NdRomException {
        return getTargetRuleset().generate();
    }

    public String generate(NdUnresolvedContentHandler argNdUnresolvedContentHandler)
            throws NdRomException {
        return getTargetRuleset().generate(argNdUnresolvedContentHandler);
    }

    public NdPromEntityNode[] getChildren() {
        return getTargetRuleset().getChildren();
    }

    public String getComment() {
        return getTargetRuleset().getComment();
    }

    public NdPromGroup getContainingGroup() {
        return getTargetRuleset().getContainingGroup();
    }

    public NdPromSrlProjectItems getContainingSrlProjectItems() {
        return getTargetRuleset().getContainingSrlProjectItems();
    }

    public NdInstantiationElement getEntityManagementProperties() throws NdRomException {
        return getTargetRuleset().getEntityManagementProperties();
    }

    public String getFunctionalExecutionMode() {
        return getTargetRuleset().getFunctionalExecutionMode();
    }

    public NdPromItem getItem() {
        return getTargetRuleset().getItem();
    }

    public String getName() {
        return getTargetRuleset().getName();
    }

    public NdPromEntityNode getParent() {
        return getTargetRuleset().getParent();
    }

    public NdPromSrlGenericType getSrlGenericType() {
        return getTargetRuleset().getSrlGenericType();
    }

    public NdPromSrlParameter[] getSrlParameters() {
        return getTargetRuleset().getSrlParameters();
    }

    public int getType() {
        return getTargetRuleset().getType();
    }

    /**
     * Reports the target's sub-type, the same value getContentContainer tests against 0.
     */
    public int getSubType() {
        return getTargetRuleset().getSubType();
    }

    /**
     * Refused like every other modifying call in this class, so the target is never reached.
     */
    public void setEntityManagementProperties(NdInstantiation argInstantiation) throws NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    /**
     * The target's content is cloned and passed to the factory's getEntityContentProxy, so callers
     * receive whatever the factory wraps the copy in rather than a raw clone.
     */
    public Object clone() {
        return getFilteredContentFactory().getEntityContentProxy((NdPromSrlRulesetContent)
                getTargetRulesetContent().clone());
    }

    public NdPromTextContent getFunctionalExecutionModeContent() {
        return getTargetRulesetContent().getFunctionalExecutionModeContent();
    }

    public NdPromSrlGenericTypeContent getSrlGenericTypeContent() {
        return getTargetRulesetContent().getSrlGenericTypeContent();
    }

    public NdPromSrlParameterContent[] getSrlParameterContents() {
        return getTargetRulesetContent().getSrlParameterContents();
    }

    public void accept(NdPromEntityContentVisitor argVisitor) throws NdRomException {
        getTargetRulesetContent().accept(argVisitor);
    }

    public NdPromTextContent getCommentContent() {
        return getTargetRulesetContent().getCommentContent();
    }

    public NdPromTextContent getNameContent() {
        return getTargetRulesetContent().getNameContent();
    }

    public NdPromGroupContent getContainingGroupContent() {
        return getTargetRulesetContent().getContainingGroupContent();
    }

    /**
     * From here to the end of the class, inserts, removals and content setters all throw with the
     * "CannotModifyProjectContentsThroughProxy" message key.
     */
    public void insertSrlRulesetItemContentAt(NdPromSrlRulesetItemContent argChild, int argNewIndex) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public int removeSrlRulesetItemContent(NdPromSrlRulesetItemContent argChild) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void setFunctionalExecutionModeContent(NdPromTextContent argPromTextContent) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void setSrlGenericTypeContent(
            NdPromSrlGenericTypeContent argPromSrlGenericTypeContent) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void insertSrlParameterContentAt(NdPromSrlParameterContent argChild, int argNewIndex) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public int removeSrlParameterContent(NdPromSrlParameterContent argChild) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void setCommentContent(NdPromTextContent argComment) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

    public void setNameContent(NdPromTextContent argName) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }

}
