package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomRuntimeException;

import java.util.Vector;

/**
 * Base for entity nodes backed by an ordered list of content containers plus a parent link.
 * Several lookups below consult only the first container.
 */
public abstract class FixableObject implements NdPromEntityNode, NdInnovatorConstants {

    private Vector containers = new Vector();
    private NdPromEntityNode parent;

    /**
     * Containers keep the array's order. An empty array is accepted, but getContainingTemplate
     * then throws on the empty list.
     */
    protected FixableObject(NdContentContainer[] containerArray,
                            NdPromEntityNode parent) {
        for (int i = 0; i < containerArray.length; i++) {
            containers.addElement(containerArray[i]);
        }
        this.parent = parent;
    }

    public NdPromEntityNode getParent() {
        return parent;
    }

    void assignParent(NdPromEntityNode parent) {
        this.parent = parent;
    }

    // Tie the given entity into the hierarchy: "this" is the parent
    // of the child entity.
    protected void adoptChild(Object child) {
        // A child that is neither kind is silently left unparented.
        if(child instanceof AbstractPromEntity) {
            ((AbstractPromEntity) child).setParent(this);
        } else if(child instanceof FixableObject) {
            ((FixableObject) child).assignParent(this);
        }
    }

    // Remove the given child entity from the hierarchy
    // The given entity is no longer parented.
    protected void releaseChild(Object child) {
        if(child instanceof AbstractPromEntity) {
            ((AbstractPromEntity) child).setParent(null);
        } else if(child instanceof FixableObject) {
            ((FixableObject) child).assignParent(null);
        }
    }

    // Returns all of the containers contained by this node
    public NdContentContainer[] getContentContainers() {
        // Returns a fresh array, so callers editing it do not change this node's list.
        NdContentContainer[] array = new NdContentContainer[containers.size()];
        containers.copyInto(array);
        return array;
    }

    // Adds the given container to the array of containers owned by this node
    protected void addContainer(NdContentContainer container) {
        containers.addElement(container);
    }

    // Inserts container into containers at index i
    protected void insertContainer(NdContentContainer container, int i) {
        containers.insertElementAt(container, i);
    }

    // Removes the given container from the containers owned by this node.
    protected void removeContainer(NdContentContainer container) {
        containers.removeElement(container);
    }

    // Get the ith content container of this node
    protected NdContentContainer getContainer(int i) {
        return (NdContentContainer) containers.elementAt(i);
    }

    // Set the ith content container of this node
    protected void setContainer(NdContentContainer container, int i) {
        containers.setElementAt(container, i);
    }

    // Returns the code tree, aka template, that owns this node.
    protected NdPromTemplate getContainingTemplate() {
        // Only container 0 is consulted. With no containers, elementAt(0) throws
        // ArrayIndexOutOfBoundsException.
        NdContentElement firstContainer =
                (NdContentElement) containers.elementAt(0);
        return (NdPromTemplate) PromContentUtils.findTemplate(firstContainer);
    }

    // Returns true if the containing code tree is not fixed, false otherwise
    // (also when there is no containing code tree).
    public boolean isEditable() {
        NdPromTemplate template = getContainingTemplate();
        if (template != null) {
            return !template.isFixed();
        } else {
            return false;
        }
    }

    protected NdPromItem getContainingItem() {
        // Utility method to find the parent Item
        return (containers.size() > 0 ? PromContentUtils.findItem((NdContentElement)
                containers.elementAt(0)) : null);
    }

    public NdPromItem getItem() {
        // Recurses through FixableObject parents, so the item comes from the topmost
        // FixableObject's first container.
        if (parent instanceof FixableObject) {
            return ((FixableObject) parent).getItem();
        } else {
            return getContainingItem();
        }
    }

    protected Object clone() {
        try {
            FixableObject clone = (FixableObject) super.clone();
            // super.clone() copies the reference to the same Vector. A new one keeps the clone's
            // container list from being shared with this node's list.
            clone.containers = new Vector();
            for (int i = 0; i < containers.size(); i++) {
                // Each container is replaced by a non-annotated copy. The parent reference is not
                // replaced.
                clone.containers.addElement(
                    ((NdContentContainer) containers.elementAt(i)).createNonAnnotatedCopy());
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Wrapped unchecked because this clone() declares no checked exception.
            throw new NdRomRuntimeException(e);
        }
    }
}
