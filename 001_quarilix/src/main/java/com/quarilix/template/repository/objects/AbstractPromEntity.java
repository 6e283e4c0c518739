/*
 * Wraps one content container in an entity with a parent link, and works out its template,
 * instance, item and event manager by walking from that container up to its enclosing content
 * section through PromContentUtils. Attribute helpers read and write string attributes on the
 * container, and the typed getters and setters agree on the "true"/"false" text form. Change
 * notifications go to the project's event manager, reached through the item, so an entity with no
 * reachable item fires nothing. Parents are set and cleared through adoptChild and releaseChild,
 * and clone detaches the copy from its parent.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.events.NdPromManagementPropertiesChangedEvent;

public abstract class AbstractPromEntity implements NdPromEntityNode, NdInnovatorConstants {
    private NdContentContainer contentContainer;
    private NdPromEntityNode parent;

    protected AbstractPromEntity(NdContentContainer contentContainer, NdPromEntityNode parent) {
        this.contentContainer = contentContainer;
        this.parent = parent;
    }

    public NdPromEntityNode getParent() {
        return parent;
    }

    public NdPromEntityNode [] getChildren() {
        // A new empty array is returned on each call, so an entity is a leaf unless a subclass
        // overrides this.
        return new NdPromEntityNode[0]; // default
    }

    void setParent(NdPromEntityNode parent) {
        this.parent = parent;
    }

    /**
     * Only AbstractPromEntity and FixableObject children get their parent set; any other object
     * passes through unchanged.
     */
    protected void adoptChild(Object child) {
        if (child instanceof AbstractPromEntity) {
            ((AbstractPromEntity)child).setParent(this);
        }
        else if (child instanceof FixableObject) {
            ((FixableObject)child).assignParent(this);
        }
    }

    /**
     * Mirrors adoptChild, clearing the link with null for the same two kinds of child and ignoring
     * any other object.
     */
    protected void releaseChild(Object child) {
        if (child instanceof AbstractPromEntity) {
            ((AbstractPromEntity)child).setParent(null);
        }
        else if (child instanceof FixableObject) {
            ((FixableObject)child).assignParent(null);
        }
    }

    public NdContentContainer getContentContainer() {
        return contentContainer;
    }

    protected void setContentContainer(NdContentContainer contentContainer) {
        this.contentContainer = contentContainer;
    }

    protected NdContentSection findContentSection() {
        return PromContentUtils.findContentSection(contentContainer);
    }

    protected NdPromTemplate findTemplate() {
        return (NdPromTemplate)PromContentUtils.findTemplate(contentContainer);
    }

    /**
     * An entity with no reachable template is reported as not editable, the same as one whose
     * template is fixed.
     */
    public boolean isEditable() {
        NdPromTemplate template = findTemplate();
        if (template != null) {
            return template.isFixed() ? false : true;
        }
        return false;
    }

    public NdPromInstance findInstance() {
        NdInstantiationElement instElement = PromContentUtils.findAssociatedElement(contentContainer);
        return instElement != null ? (NdPromInstance)instElement.getInstantiation() : null;
    }

    public NdPromItem findItem() {
        return PromContentUtils.findItem(contentContainer);
    }

    /**
     * A FixableObject parent supplies the item, so the container walk in findItem runs only when
     * the parent is of another kind or null.
     */
    public NdPromItem getItem() {
        if (parent instanceof FixableObject) {
            return ((FixableObject)parent).getItem();
        }
        return findItem();
    }

    /**
     * True only when the enclosing section exists and is bound to an instantiation element; a
     * section that only belongs to a template gives false.
     */
    protected boolean hasAssociatedInstance() {
        NdContentSection section = findContentSection();
        return section != null && section.getAssociatedElement() != null;
    }

    /**
     * A null result here makes each fire method below drop its event without error.
     */
    protected NdPromEventManager getEventManager() {
        NdPromItem item = findItem();
        return item != null ? item.getProject().getEventManager() : null;
    }

    protected void firePropertyModified(Object source, Object object, Object property, String attributeName, Object oldValue, Object newValue) {
        NdPromEventManager eventManager = getEventManager();
        if (eventManager != null) {
            eventManager.firePromObjectModified(source, object, property, attributeName, oldValue, newValue);
        }
    }

    protected void fireObjectAdded(Object source, Object parentObject, Object object, String propertyName, int position) {
        NdPromEventManager eventManager = getEventManager();
        if (eventManager != null) {
            eventManager.firePromObjectAdded(source, parentObject, object, propertyName, position);
        }
    }

    protected void fireObjectRemoved(Object source, Object parentObject, Object object, String propertyName, int position) {
        NdPromEventManager eventManager = getEventManager();
        if (eventManager != null) {
            eventManager.firePromObjectRemoved(source, parentObject, object, propertyName, position);
        }
    }

    protected void fireManagementPropertiesChanged(Object source, NdInstantiationElement parentElement, NdInstantiationElement element,
                                                   NdStructureChangedEvent structureEvent, NdValueChangedEvent valueEvent) {
        NdPromEventManager eventManager = getEventManager();
        if (eventManager != null) {
            NdPromManagementPropertiesChangedEvent managementPropertiesChangedEvent = new NdPromManagementPropertiesChangedEvent(
                    source, parentElement, element, structureEvent, valueEvent);
            eventManager.fireManagementPropertiesChangedEvent(managementPropertiesChangedEvent);
        }
    }

    /**
     * The container must be an NdNamedContent for every attribute helper; a null result means the
     * attribute is absent.
     */
    private String getAttribute(String attributeName) {
        return ((NdNamedContent)contentContainer).getAttributeValue(attributeName);
    }

    /**
     * An absent attribute yields defaultValue, while a present but non-numeric one such as "12a"
     * fails parsing and surfaces as an unchecked NdRomRuntimeException.
     */
    protected int getIntAttribute(String attributeName, int defaultValue) {
        try {
            String stringValue = getAttribute(attributeName);
            return stringValue == null ? defaultValue : Integer.parseInt(stringValue);
        } catch (NumberFormatException e) {
            throw new NdRomRuntimeException(e);
        }
    }

    /**
     * Only the exact text "true" counts as true, so "TRUE" or "yes" read as false; the default is
     * used only when the attribute is absent.
     */
    protected boolean getBooleanAttribute(String attributeName, boolean defaultValue) {
        String stringValue = getAttribute(attributeName);
        return stringValue == null ? defaultValue : stringValue.equals("true");
    }

    protected String getStringAttribute(String attributeName, String defaultValue) {
        String stringValue = getAttribute(attributeName);
        return stringValue == null ? defaultValue : stringValue;
    }

    protected void setStringAttribute(String attributeName, String value) {
        ((NdNamedContent)contentContainer).setAttributeValue(attributeName, value);
    }

    /**
     * Writes the same literal forms that getBooleanAttribute compares against, so a value survives
     * a write and read-back.
     */
    protected void setBooleanAttribute(String attributeName, boolean value) {
        ((NdNamedContent)contentContainer).setAttributeValue(attributeName, value ? "true" : "false");
    }

    /**
     * The field-by-field copy from super.clone is then given the result of createNonAnnotatedCopy
     * instead of the original's container reference, and its parent is cleared so the copy starts
     * detached.
     */
    protected Object clone() {
        try {
            AbstractPromEntity copy = (AbstractPromEntity)super.clone();
            copy.contentContainer = (NdContentContainer)contentContainer.createNonAnnotatedCopy();
            copy.parent = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Raised when the runtime class does not implement Cloneable; the checked exception is
            // wrapped as unchecked.
            throw new NdRomRuntimeException(e);
        }
    }
}
