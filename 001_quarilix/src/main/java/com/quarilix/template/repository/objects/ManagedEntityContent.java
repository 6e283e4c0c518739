/*
 * Base for entity content that has a lazily read name and comment and an attached
 * management-properties instantiation. The getters read the "name" and "comment" child nodes on
 * first use. The setters rename the given content, write it into the node at slot 1 (name) or 0
 * (comment) of allNames(), cache it, and fire a property-modified event only on a real change.
 * Management properties are found lazily, either from an annotated dynamic parent or through a
 * managementPropertiesRef attribute resolved in the owning template. Once they are found, this
 * object listens to that instantiation and re-fires value or structure changes in its subtree as
 * management-properties-changed events. Cloning resets the caches, so the copy looks everything up
 * again.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.AnnotatedNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesConstants;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.DeterminatorKey;

public abstract class ManagedEntityContent
        extends AbstractPromContentNode
        implements NdPromEntity, NdPromEntityContent, NdPromNamed, NdPromNamedContent, NdInstantiationModelListener,
        NdRomManagementPropertiesConstants {
    /**
     * Holds EMPTY until first read; any other value, including null, is kept as the cached result.
     */
    private NdPromTextContent commentContent;
    private NdPromTextContent nameContent;
    /**
     * Null means not found yet. Because a lookup that finds nothing also leaves null, the lookup
     * is repeated on every call until it succeeds.
     */
    protected NdInstantiationElement managementProperties;


    protected ManagedEntityContent(
            NdNamedContent contentContainer,
            NdPromEntityNode parentNode) {
        super(contentContainer, parentNode);
        initFields();
    }

    // EMPTY marks a content that has not been read from the node yet
    private void initFields() {
        commentContent = PromTextContent.EMPTY;
        nameContent = PromTextContent.EMPTY;
        managementProperties = null;
    }

    /**
     * Returns the name table passed to updateNamedContent. Index 0 is used for the comment and
     * index 1 for the name.
     */
    protected abstract String[][] allNames();


    /***************************************************************************
     * Get entity comment content
     *
     * @return      Entity comment content
     *
     * @see         #setCommentContent
     */

    public NdPromTextContent getCommentContent() {
        // Identity comparison with the sentinel, so a cached null is not read again.
        if (commentContent == PromTextContent.EMPTY) {
            commentContent =
                    PromContentUtils.toTextContent(
                            node().getChildByName("comment"));
        }
        return commentContent;
    }


    /***************************************************************************
     * Get entity name content.
     *
     * @return      Entity name content
     *
     * @see         #setNameContent
     */

    public NdPromTextContent getNameContent() {
        if (nameContent == PromTextContent.EMPTY) {
            nameContent =
                    PromContentUtils.toTextContent(
                            node().getChildByName("name"));
        }
        return nameContent;
    }


    /***************************************************************************
     * Set entity comment content.
     *
     * @param   textContent                entity comment content.
     *
     * @see     #getCommentContent
     *
     */
    public void setCommentContent(NdPromTextContent textContent) {
        // Renames the content to "comment", the same child name that getCommentContent reads back.
        textContent = PromContentUtils.renameTextContent("comment", textContent);

        String[][] allNames = allNames();

        // The node is updated before the cache and the event, so listeners already see the changed
        // node.
        PromContentUtils.updateNamedContent(node(), textContent, allNames, 0);

        NdPromTextContent oldComment = commentContent;

        commentContent = textContent;


        // Fires only when areEqual reports a difference, so setting the same comment twice fires
        // once.
        if (!NdBaseObject.areEqual(commentContent, oldComment)) {
            firePropertyModified(
                    this,
                    this,
                    null,
                    "comment",
                    oldComment,
                    commentContent);
        }
    }


    /***************************************************************************
     * Sets entity name content.
     *
     * @param   textContent                entity name content.
     *
     * @see     #getNameContent
     */

    public void setNameContent(NdPromTextContent textContent) {
        textContent = PromContentUtils.renameTextContent("name", textContent);

        String[][] allNames = allNames();

        PromContentUtils.updateNamedContent(node(), textContent, allNames, 1);


        NdPromTextContent oldName = nameContent;

        nameContent = textContent;

        // The template's IDE name is synced before listeners are told of the rename.
        syncIdeName(nameContent);

        if (!NdBaseObject.areEqual(nameContent, oldName)) {
            firePropertyModified(this, this, null, "name", oldName, nameContent);
        }
    }

    // a top-level entity of a fixed template passes its name on to the template
    protected void syncIdeName(NdPromTextContent newName) {
        // Acts only for a top-level entity (no parent) inside a fixed template, and is a no-op
        // otherwise. A null name clears the IDE name.
        NdPromTemplate tmpl = findTemplate();
        if (tmpl != null && tmpl.isFixed() && getParent() == null) {
            try {
                tmpl.setIdeName(newName != null ? newName.generate() : null);
            } catch (NdRomException e) {
                throw new NdRomRuntimeException(NdStrings.get("DynamicContentNotExpected"), e);
            }
        }
    }


    /***************************************************************************
     * Get entity comment.
     *
     * @return      Entity comment
     *
     * @see         #setCommentContent
     */

    public String getComment() {
        NdPromTextContent co = getCommentContent();

        try {
            // A missing comment gives null, but a generation failure is rethrown as a runtime
            // exception, unlike getName.
            return (co != null) ? co.generate() : null;
        }
        catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
    }


    /***************************************************************************
     * Get entity name.
     *
     * @return      Entity name
     *
     * @see         #setNameContent
     */

    public String getName() {
        NdPromTextContent n = getNameContent();
        try {
            // A missing name and a generation failure both give "", so the result is never null.
            return (n != null) ? n.generate() : "";
        }
        catch (NdRomException e) {
            // ignored, the name is then empty
            return "";
        }
    }

    /**
     * Returns null when the ref attribute is absent or no template encloses the content. Otherwise
     * it resolves the id among the template's sub-instantiations.
     */
    private static NdInstantiation findManagementProperties(NdNamedContent content) {
        String id = content.getAttributeValue("managementPropertiesRef");
        if (id == null) return null;
        NdStructuredTemplate tmpl = PromContentUtils.findTemplate(content);
        if (tmpl == null) return null;
        return tmpl.lookupSubInstantiationById(id);
    }


    /**
     * Lookup order: first the "__ENTITY_PROPERTIES__VH__" element of an annotated node's dynamic
     * parent, then the ref on the annotated node's original element. A plain node resolves the ref
     * on its own container.
     */
    public NdInstantiationElement getEntityManagementProperties() throws NdRomException {
        if (managementProperties == null) {
            NdNamedContent container = (NdNamedContent) getContentContainer();
            if (container.isAnnotatedNode()) {
                AnnotatedNamedContent annotated = (AnnotatedNamedContent) container;
                NdContentElement parent = annotated.getParent();
                if (parent.isAnnotatedDynamicNode()) {
                    managementProperties = ((DynamicNode) parent).getInstantiationElement().lookup(
                            "__ENTITY_PROPERTIES__VH__");
                }

                if (managementProperties == null) {
                    managementProperties = findManagementProperties(
                            (NdNamedContent) annotated.getOriginalContentElement());
                }
            } else {
                managementProperties = findManagementProperties(container);
            }
            // The listener is added to the owning instantiation only when a lookup succeeds. Later
            // calls return the cache, so it is not added twice.
            if (managementProperties != null) managementProperties.getInstantiation().addListener(this);
        }
        return managementProperties;
    }

    /**
     * Passing the current instance does nothing and fires no event.
     */
    public void setEntityManagementProperties(NdInstantiation instantiation) throws NdRomException {
        if (managementProperties == instantiation) return;
        NdStructuredTemplate tmpl = PromContentUtils.findTemplate(getContentContainer());

        // Detaches the previous properties: it stops listening to them and removes them from the
        // template. This assumes the stored element is an NdInstantiation.
        if (managementProperties != null) {
            NdInstantiation old = (NdInstantiation) managementProperties;
            old.removeListener(this);

            if (tmpl != null) tmpl.removeSubInstantiation(old);
        }

        NdInstantiationElement old = managementProperties;
        managementProperties = instantiation;

        if (managementProperties != null) {
            NdInstantiation i = (NdInstantiation) managementProperties;
            i.addListener(this);
            // The generated id is set on the instantiation and also stored as
            // managementPropertiesRef, so findManagementProperties can later resolve it through
            // the template.
            String refId = (new DeterminatorKey(i)).generate(DeterminatorKey.ID_KIND);
            i.setId(refId);
            setStringAttribute("managementPropertiesRef", refId);
            if (tmpl != null) tmpl.addSubInstantiation(i);
        } else {
            // Passing null clears the ref attribute, so later lookups on this node find nothing.
            setStringAttribute("managementPropertiesRef", null);
        }
        // Fires for every actual change, including to or from null, carrying both the old and the
        // new instance.
        fireManagementPropertiesChanged(this, old, instantiation, null, null);
    }

    /**
     * Re-fires only events whose source lies under the management properties. Other changes on the
     * same instantiation are ignored.
     */
    public void valueChanged(NdValueChangedEvent event) {
        if (isInManagementChain(event.getSource())) {
            fireManagementPropertiesChanged(this, managementProperties, managementProperties, null, event);
        }
    }

    public void structureChanged(NdStructureChangedEvent event) {
        if (isInManagementChain(event.getSource())) {
            fireManagementPropertiesChanged(this, managementProperties, managementProperties, event, null);
        }
    }

    /**
     * Walks from the source up through its parents to the root. For example, a grandchild of the
     * management element returns true. If managementProperties is null, no element matches and the
     * result is false.
     */
    private boolean isInManagementChain(Object source) {
        boolean isInChain = false;
        NdInstantiationElement element = (NdInstantiationElement) source;
        while (element != null) {
            if (element == managementProperties) isInChain = true;
            element = element.getParent();
        }
        return isInChain;
    }

    /**
     * Runs a CloneVisitor built around this entity over the given entity. Any NdRomException is
     * rethrown unchecked.
     */
    protected void acceptVisitor(ManagedEntityContent entity) {
        CloneVisitor visitor;
        try {
            visitor = new CloneVisitor(this);
            entity.accept(visitor);
        } catch (NdRomException e) {
            throw new NdRomRuntimeException(e);
        }
    }

    /**
     * The default subtype is 0.
     */
    public int getSubType() {
        return 0;
    }

    /***************************************************************************
     * Returns a copy whose cached contents and management properties are reset.
     *
     * @return      Object clone
     */

    protected Object clone() {
        // initFields resets the name and comment caches and the management properties. The copy
        // therefore reads them again and registers its own listener, instead of sharing the
        // original's state.
        ManagedEntityContent cloned = (ManagedEntityContent) (super.clone());
        cloned.initFields();
        return cloned;
    }

}
