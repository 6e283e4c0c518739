/*
 * Stands for one enumeration item in template content and delays building its BomEnumItem until
 * the item is known to belong to a fixed or instance enumeration. The resolved flag records that
 * knowledge. It comes from the parent's isFixedOrInstance, from initResolved's content-type check,
 * or is forced by getMember. Most member-style accessors call requireMember and then delegate to
 * the built member. Replacing the content or cloning drops the member so that it is rebuilt from
 * current content.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdBoundExternalEnumerationItem;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdExternalMemberWrapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalPropertyConstraint;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.template.repository.util.NdPromProjectUtil;

class LazyEnumerationItem
        extends PromTextContent
        implements NdPromSrlEnumerationItemContent, NdPromEnumerationItem, NdExternalMemberWrapper {
    /**
     * Null until ensureMember runs while the item counts as fixed or instance. Cleared by
     * releaseMember and clone.
     */
    private BomEnumItem member;
    /**
     * Once true, it stays true until clone resets it. A false value is rechecked against the
     * parent on each call.
     */
    private boolean resolved;

    LazyEnumerationItem(NdNamedContent elm, NdPromSrlEnumerationContentImpl parent) {
        super(elm, parent);
    }

    /**
     * Builds a free-standing "enum-item" node with no parent, and adds a text child only when
     * value is not null.
     */
    LazyEnumerationItem(String value) {
        this(createContent(value), null);
    }

    private static NdNamedContent createContent(String value) {
        NdNamedContent result = new NdNamedContent("enum-item");
        if (value != null) {
            result.addElement(new NdText(value));
        } // if
        return result;
    }

    /**
     * Asks the parent only while unresolved. A parent that is not a DelegatingBomClass, or that
     * answers false, leaves the flag false, so the question is asked again next time.
     */
    private boolean isFixedOrInstance() {
        if (!resolved) {
            NdPromEntityNode parent = getParent();
            if (parent instanceof DelegatingBomClass) {
                resolved = ((DelegatingBomClass) parent).isFixedOrInstance();
            } // if
        } // if
        return resolved;
    }

    /**
     * Accessors call this first. It fails with a runtime exception for other enumeration kinds,
     * and otherwise makes sure the member exists.
     */
    void requireMember() {
        if (!isFixedOrInstance()) {
            throw new NdRomRuntimeException(NdStrings.getString("OperationOnlySupportedOnFixedOrInstance"));
        } // if
        ensureMember();
    }

    private void ensureMember() {
        if (this.member == null) {
            if (isFixedOrInstance()) {
                this.member = new BomEnumItem(this);
            } // if
        } // if
    }

    /**
     * Releases the resources of the member's declaring enumeration, then forgets the member so
     * that the next access builds a fresh one.
     */
    private void releaseMember() {
        BomEnumeration member = null;
        if (this.member != null) {
            member = (BomEnumeration) this.member.getDeclaringClass();
            if (member != null) {
                member.releaseResources();
            } // if
        } // if
        this.member = null;
    }

    /**
     * Forces resolved to true before building, so this returns a member even when the parent check
     * would have refused, unlike requireMember.
     */
    BomEnumItem getMember() {
        this.resolved = true;
        ensureMember();
        return this.member;
    }

    public NdExternalMember getWrappedMember() {
        return getMember();
    }

    /**
     * Decides the flag from the content type of the item that holds the parent's container. A
     * missing item counts as unresolved, and a resolved item gets its member built at once.
     */
    void initResolved(NdPromSrlEnumerationContentImpl parent) {
        NdPromItem item = PromContentUtils.findItem(parent.getContentContainer());
        if (item != null) {
            int contentType = NdPromProjectUtil.getContentType(item);
            // content types 1 and 3 are the fixed and instance kinds
            this.resolved = contentType == 1 ||
            		contentType == 3;
        } // if
        else {
            this.resolved = false;
        } // else
        if (this.resolved) {
            ensureMember();
        } // if
    }

    /**
     * The member is released first, so it is never built from the old content.
     */
    public void setContentContainer(NdContentContainer container) {
        releaseMember();
        super.setContentContainer(container);
    }

    public NdPromSrlEnumerationContent getContainingSrlEnumerationContent() {
        return (NdPromSrlEnumerationContent) getParent();
    }

    public String getName() {
        requireMember();
        return this.member.getName();
    }

    public String getShortDescription() {
        requireMember();
        return this.member.getShortDescription();
    }

    /**
     * Returns null without requiring a member, so it works for any enumeration kind.
     */
    public String getComment() {
        return null;
    }

    public boolean isExpert() {
        requireMember();
        return this.member.isExpert();
    }

    public boolean isHidden() {
        requireMember();
        return this.member.isHidden();
    }

    public String getWarningMessage() {
        requireMember();
        return this.member.getWarningMessage();
    }

    public NdBoundExternalEnumerationItem getRuntimeBinding() throws NdObjectModelNotBoundException {
        requireMember();
        return this.member.getRuntimeBinding();
    }

    public boolean isBound() {
        requireMember();
        return this.member.isBound();
    }

    public boolean isFinal() {
        requireMember();
        return this.member.isFinal();
    }

    public NdExternalTypeDescriptor getPropertyType() {
        requireMember();
        return this.member.getPropertyType();
    }

    public NdExternalMethod getReadMethod() {
        requireMember();
        return this.member.getReadMethod();
    }

    public NdExternalMethod getWriteMethod() {
        requireMember();
        return this.member.getWriteMethod();
    }

    public boolean isCacheable() {
        requireMember();
        return this.member.isCacheable();
    }

    public boolean isObjectAssignmentByValue(Object type) {
        requireMember();
        return this.member.isObjectAssignmentByValue(type);
    }

    public boolean isSetOperationProperty() {
        requireMember();
        return this.member.isSetOperationProperty();
    }

    public NdExternalClass getDeclaringClass() {
        requireMember();
        return this.member.getDeclaringClass();
    }

    public boolean isStatic() {
        requireMember();
        return this.member.isStatic();
    }

    public AbstractPromEntity getAssociatedContent() {
        return this;
    }

    public boolean isSrlProperty() {
        return true;
    }

    /**
     * Goes through getPropertyType, so it has the same fixed-or-instance requirement as the other
     * accessors.
     */
    public String getPropertyTypeName() {
        return PropertyTypeNames.nameOf(getPropertyType());
    }

    /**
     * Resets the member and the flag so that the copy builds its own member rather than sharing
     * this one.
     */
    public Object clone() {
        LazyEnumerationItem result = ((LazyEnumerationItem) super.clone());
        result.member = null;
        result.resolved = false;
        return result;
    }

    public NdExternalPropertyConstraint[] getPropertyConstraints() {
        requireMember();
        return this.member.getPropertyConstraints();
    }
}
