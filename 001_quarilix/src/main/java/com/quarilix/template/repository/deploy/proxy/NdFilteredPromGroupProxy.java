/*
 * Gives a read-only filtered view of a group whose target serves as both NdPromGroup and
 * NdPromGroupContent. Group items and item contents are passed through the filtered-content
 * factory, with NdRomException rethrown as NdRomRuntimeException. When the factory has an entity
 * filter, getContentContainers returns a copy of the target's containers in which the srl section
 * holds containers gathered from the filtered item contents. That copy is built once and kept in
 * cachedContainers. Edits throw NdNotImplementedYetException, and the remaining queries go
 * straight to the target.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.util.NdNotImplementedYetException;

import java.util.Vector;

public class NdFilteredPromGroupProxy extends com.quarilix.template.repository.deploy.proxy.NdAbstractFilteredContentProxy implements com.quarilix.template.repository.objects.group.NdPromGroup,com.quarilix.template.repository.objects.group.NdPromGroupContent {
     public NdFilteredPromGroupProxy(Object proxyTarget, NdFilteredProjectContentProxyFactory proxyFactory) {
         super(proxyTarget, proxyFactory);
     }

     /**
      * Null until the first filtered getContentContainers call; nothing in this class clears it,
      * so later changes in the target or its items are not picked up.
      */
     NdContentContainer[] cachedContainers;

     /**
      * Casts each scanned container to NdContentSection, so a non-section before the match throws
      * ClassCastException; returns the first section whose name equals sectionName, or null when
      * none matches or containers is empty.
      */
     private NdContentSection findSection(NdContentContainer[] containers,
                                             String sectionName)
    {
      NdContentSection section = null;
      for (int ii = 0; ii < containers.length; ii++) {
        NdContentSection test = (NdContentSection)containers[ii];
        if (sectionName.equals(test.getSectionName())) {
          section = test;
          break;
        }
      }
      return section;
    }

    /**
     * Drops only the container children of the srl section and leaves its other elements; with no
     * srl section nothing is changed.
     */
    private void removeSrlContainers(NdContentContainer[] containers)
    {
      NdContentSection section = findSection(containers, "srl");
      if (section != null) {
        NdContentElement[] elements = section.getElements();
        for (int ii = 0; ii < elements.length; ii++) {
          if (elements[ii] instanceof NdContentContainer) {
            section.removeChild(elements[ii]);
          }
        }
      }
    }

    /**
     * Appends the filtered containers to the srl section in order; base must hold an srl section
     * whenever filtered is non-empty, since the null from findSection is not checked.
     */
    private void addSrlContainers(NdContentContainer[] base,
                                  NdContentContainer[] filtered)
    {
      NdContentSection section = findSection(base, "srl");
      for (int ii = 0; ii < filtered.length; ii++) {
        section.addElement(filtered[ii]);
      }
    }

    private NdContentContainer[] getFilteredContainers()
    {
      // Built only on the first call; the same array is returned afterwards.
      if (cachedContainers == null) {
        NdContentContainer[] items =
            collectSrlContainers(getGroupItemContents());

        // replace all of the srl containers
        cachedContainers =
            getTargetGroupContent().
            getContentContainers().clone();
        // Each container is swapped for its clone() before the srl section is edited, so the
        // removal and additions act on the objects clone returned rather than on those in the
        // target's array.
        for (int ii = 0; ii < cachedContainers.length; ii++) {
          cachedContainers[ii] = (NdContentContainer) cachedContainers[ii].clone();
        }
        // Removal must come first, because removeSrlContainers drops every container child of the
        // section and would otherwise strip the ones being added.
        removeSrlContainers(cachedContainers);
        addSrlContainers(cachedContainers, items);
      }
      return cachedContainers;
    }

    /**
     * Collects the content containers of the srl entity contents among the given group item contents.
     *
     * @param contentElements group item contents to scan
     * @return the collected content containers
     */
    private NdContentContainer[] collectSrlContainers(NdPromGroupItemContent[] contentElements) {
        // Example: contents [ruleset proxy R, non-srl item N, plain srl content P] yield
        // [R.getContentContainer(), clone of P's container]; N is skipped and order is kept.
        Vector vector = new Vector();
        for (int ii = 0; ii < contentElements.length; ii++) {
          NdPromGroupItemContent meld = contentElements[ii];
          if (meld instanceof NdPromSrlEntityContent) {
            NdContentContainer nItem = null;
            // Ruleset proxies supply their own container without a clone; other filtered proxies
            // are unwrapped, and the clone is taken of their target's container rather than of
            // anything on the proxy.
            if (meld instanceof NdFilteredPromSrlRulesetProxy) {
              nItem = ( (NdFilteredPromSrlRulesetProxy)
                       contentElements[ii]).getContentContainer();
            }
            else if (meld instanceof NdFilteredContentProxy){
              NdFilteredContentProxy ff = (NdFilteredContentProxy)
                                          contentElements[ii];
              nItem = (NdContentContainer)
                      ( (NdPromSrlEntityContent) ff.getProxyTarget()).
                      getContentContainer().clone();
            }
                    else {
              nItem = (NdContentContainer)
                      ( (NdPromSrlEntityContent) contentElements[ii]).
                      getContentContainer()
                  .clone();
            }
            vector.addElement(nItem);
          }
        }
        NdContentContainer[] items = new NdContentContainer[vector.size()];
        vector.copyInto(items);
        return items;
    }
    

    protected com.quarilix.template.repository.objects.group.NdPromGroup getTargetGroup() {
        return (com.quarilix.template.repository.objects.group.NdPromGroup)super.getProxyTarget();
    }

    protected com.quarilix.template.repository.objects.group.NdPromGroupContent getTargetGroupContent() {
        return (com.quarilix.template.repository.objects.group.NdPromGroupContent)super.getProxyTarget();
    }

    /**
     * The method declares no checked exceptions, so a failure reading the target's items is
     * rethrown as NdRomRuntimeException with the original passed along.
     */
    public com.quarilix.template.repository.objects.group.NdPromGroupItem[] getGroupItems() {
        try {
            return getFilteredContentFactory().getFilteredGroupItemProxies(getTargetGroup().getGroupItems());
        } catch (NdRomException e) {
            throw new NdRomRuntimeException(NdStrings.getMessage("ErrorGettingFilteredGroupItemProxies"), e);
        }
    }
    public com.quarilix.template.repository.objects.group.NdPromGroupItemContent[] getGroupItemContents() {
        try {
            return getFilteredContentFactory().getFilteredGroupItemContentProxies(getTargetGroupContent().getGroupItemContents());
        } catch (NdRomException e) {
            throw new NdRomRuntimeException(NdStrings.getMessage("ErrorGettingFilteredGroupItemProxies"), e);
        }
    }
    public com.quarilix.template.engine.NdContentContainer[] getContentContainers() {
        NdContentContainer[] containers = getTargetGroupContent().getContentContainers();
        // With no entity filter the target's own array is returned, not a copy; with one, the
        // cached rebuilt copy is returned instead.
        if (getFilteredContentFactory().getEntityFilter() != null) {
           containers = getFilteredContainers();
        }
        return containers;
    }
    /**
     * The single container is the target's and is not rebuilt from the filtered items.
     */
    public com.quarilix.template.engine.NdContentContainer getContentContainer() {
        return getTargetGroupContent().getContentContainer();
    }
    public void insertGroupItemContentAt(com.quarilix.template.repository.objects.group.NdPromGroupItemContent content, int index) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }
    public void removeGroupItemContent(com.quarilix.template.repository.objects.group.NdPromGroupItemContent content) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }
    public int getType() {
        return getTargetGroup().getType();
    }
    public int getSubType() {
        return getTargetGroup().getSubType();
    }
    public com.quarilix.template.repository.objects.NdPromEntityNode getParent() {
        return getTargetGroup().getParent();
    }
    public com.quarilix.template.repository.objects.NdPromEntityNode[] getChildren() {
        return getTargetGroup().getChildren();
    }
    public com.quarilix.template.repository.NdPromItem getItem() {
        return getTargetGroup().getItem();
    }
    public com.quarilix.template.engine.NdInstantiationElement getEntityManagementProperties() throws com.quarilix.template.repository.NdRomException {
        return getTargetGroup().getEntityManagementProperties();
    }
    public void setEntityManagementProperties(com.quarilix.template.engine.NdInstantiation instantiation) throws com.quarilix.template.repository.NdRomException {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }
    /**
     * Clones the target's content and wraps the clone through the factory, so the result is a
     * proxy over the copy rather than a copy of this proxy.
     */
    public Object clone() {
        return getFilteredContentFactory().getEntityContentProxy((NdPromGroupContent) getTargetGroupContent().clone());
    }
    public com.quarilix.template.repository.NdPromItem getContainingItem() {
        return getTargetGroupContent().getContainingItem();
    }
    /**
     * The visitor is handed to the target's accept, unlike the directory proxy, which visits with
     * itself.
     */
    public void accept(com.quarilix.template.repository.objects.NdPromEntityContentVisitor visitor) throws com.quarilix.template.repository.NdRomException {
        getTargetGroupContent().accept(visitor);
    }
    public com.quarilix.template.repository.objects.NdPromTextContent getCommentContent() {
        return getTargetGroupContent().getCommentContent();
    }
    public com.quarilix.template.repository.objects.NdPromTextContent getNameContent() {
        return getTargetGroupContent().getNameContent();
    }
    public void setCommentContent(com.quarilix.template.repository.objects.NdPromTextContent content) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }
    public void setNameContent(com.quarilix.template.repository.objects.NdPromTextContent content) {
        throw new NdNotImplementedYetException(NdStrings.getMessage("CannotModifyProjectContentsThroughProxy"));
    }
}
