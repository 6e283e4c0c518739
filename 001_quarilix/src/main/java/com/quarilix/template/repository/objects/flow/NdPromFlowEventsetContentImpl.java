/*
 * Serves as both the editable content and the read-only view of an eventset flow item, backed by
 * an "eventset" record whose events follow the comment and name fields. The event list is
 * collected lazily and cached. Insert and remove change the record and the cache in step, adopt or
 * release the event, and fire an event. The full name is built from the parent's full name and
 * this item's position among the parent's flow elements.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.objects.flow.NdFlowElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;

import java.util.Vector;

public class NdPromFlowEventsetContentImpl extends NamedFlowItem implements NdPromFlowEventsetContent, NdPromFlowEventset {
    /**
     * Cached event list; null until first use, after which the insert and remove methods keep it
     * in step with the record.
     */
    private Vector eventContents;

    /**
     * Events take field slot 2, after comment and name.
     */
    private static final String[] [] eventsetFieldNames
        = { { "comment"}, { "name"}, { "event"}};

    public NdPromFlowEventsetContentImpl(NdNamedContent eventsetRecord, FlowElementIndexer parent) {
        super(eventsetRecord, parent);
        clearCache();
    }

    public NdPromFlowEventsetContentImpl(NdPromProject project) {
        this(createDefaultContent(), null);
    }

    /**
     * The default record is an empty "eventset" with no events.
     */
    private static NdNamedContent createDefaultContent() {
        NdNamedContent record = new NdNamedContent("eventset");
        return record;
    }

    private void clearCache() {
        eventContents = null;
    }

    public NdPromFlowEventContent[] getFlowEventContents() {
        if (eventContents == null) {
            eventContents = FlowUtils.collectEvents(node(), this);
        }
        NdPromFlowEventContent[] result = new NdPromFlowEventContent[eventContents.size()];
        eventContents.copyInto(result);
        return result;
    }

    public void insertFlowEventContentAt(NdPromFlowEventContent event, int index) {
        // The cache is loaded before the record changes, so the inserted event is not picked up
        // twice.
        if (eventContents == null) {
            eventContents = FlowUtils.collectEvents(node(), this);
        }
        FlowUtils.insertContent(node(), event, eventsetFieldNames, 2, index);

        eventContents.insertElementAt(event, index);
        adoptChild(event);
        fireObjectAdded(this, this, null, null, index);
    }

    public void removeFlowEventContent(NdPromFlowEventContent event) {
        if (eventContents == null) {
            eventContents = FlowUtils.collectEvents(node(), this);
        }
        FlowUtils.removeContent(node(), event);
        eventContents.removeElement(event);
        releaseChild(event);
        // Removal events carry -1 instead of the removed position.
        fireObjectRemoved(this, this, null, null, -1);
    }

    public NdPromFlowEvent[] getFlowEvents() {
        return FlowUtils.toEventArray(getFlowEventContents());
    }

    public NdPromEntityNode[] getChildren() {
        return getFlowEvents();
    }

    protected String[][] allNames() {
        return eventsetFieldNames;
    }

    public int getType() {
        return 45;
    }

    public int getSubType() {
        return 0;
    }

    /**
     * The clone's cache is cleared so it rebuilds its event list from its own record.
     */
    public Object clone() {
        NdPromFlowEventsetContentImpl clone = (NdPromFlowEventsetContentImpl) super.clone();
        clone.clearCache();
        return clone;
    }

    public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }

    /**
     * Passes the parent's full name, this item's name and its position among the parent's flow
     * elements; with no parent, the prefix is null and the position is 0.
     */
    public StringBuffer getFullName() {
        FlowElementIndexer parent = (FlowElementIndexer) getParent();
        return NdFlowElement.buildFullName((parent != null) ? parent.getFullName() : null, getName(), (parent != null) ? parent.getFlowElementIndex(this) : 0);
    }
}
