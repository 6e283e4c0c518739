/*
 * Wraps a repository "enumeration" node as an SRL enumeration and serves a BomEnumeration2
 * delegate through getDelegate and getWrappedClass. Item operations go to an items-section object
 * created lazily from the "enum-items" child. Inserting a resolved item, removing any item, or
 * renaming drops the delegate so it reloads its items on the next request. The delegate is built
 * only while isFixedOrInstance() holds.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassWrapper;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;

/**
 * Rom base object representing an SRL BOM enumeration.
 *
 */
public class NdPromSrlEnumerationContentImpl extends DelegatingBomClass
		implements NdPromSrlEnumerationContent, NdPromEnumeration, NdExternalClassWrapper {

	/**
	 * Child element order of an enumeration node: comment, name, then the items section at slot 2.
	 */
	private static final String[][] enumElementNames
			= {{"comment"}, {"name"}, {"enum-items"}};

	/**
	 * Items section wrapper; null until getEnumItemsContent first runs after a reset.
	 */
	private NdPromSrlEnumerationItemsContentImpl enumItemsContent;
	/**
	 * Delegate built by ensureExternalEnumeration; null means not built or dropped after an edit.
	 */
	private BomEnumeration2 externalEnumeration;

	public NdPromSrlEnumerationContentImpl(NdNamedContent content, NdPromEntityNode parent) {
		super(content, parent);
		resetFixedOrInstance();
	}

	/**
	 * Builds a new enumeration from the template with no parent, then applies the repository's
	 * management properties.
	 */
	public NdPromSrlEnumerationContentImpl(NdPromProject repository) {
		this(createEnumerationTemplate(), null);
		PromContentUtils.applyManagementProperties(this, repository);
	}

	private static NdNamedContent createEnumerationTemplate() {
		// Produces <enumeration><name/><enum-items/></enumeration>, so a new enumeration starts
		// with an empty items section.
		NdNamedContent content = new NdNamedContent("enumeration");
		content.addElement(new NdNamedContent("name"));
		content.addElement(new NdNamedContent("enum-items"));
		return content;
	}

	/**
	 * Called by the constructor and by clone; drops both references without calling
	 * releaseResources.
	 */
	void resetFixedOrInstance() {
		super.resetFixedOrInstance();
		enumItemsContent = null;
		externalEnumeration = null;
	}

	/**
	 * Leaves the delegate null when isFixedOrInstance() is false, so getDelegate can return null;
	 * items are loaded right after construction.
	 */
	private void ensureExternalEnumeration() {
		if (externalEnumeration == null && isFixedOrInstance()) {
			externalEnumeration = new BomEnumeration2(this);
			externalEnumeration.loadItems();
		}
	}

	/**
	 * Frees the delegate's resources before dropping it, whereas invalidateDelegate only forgets
	 * the reference.
	 */
	void clearExternalEnumeration() {
		if (externalEnumeration != null) {
			externalEnumeration.releaseResources();
			externalEnumeration = null;
		}
	}

	// Invalidate delegate if previously active so it will reload itself when requested.
	void invalidateDelegate() {
		externalEnumeration = null;
	}

	BomClassBase getDelegate() {
		ensureExternalEnumeration();
		return externalEnumeration;
	}

	public NdExternalClass getWrappedClass() {
		return getDelegate();
	}

	// NdPromSrlEnumerationItemsContainerContent implementation
	public NdPromSrlEnumerationItemRawContent[] getSrlEnumerationItemContents() {
		// Each call returns the array built by the items section for this enumeration.
		return getEnumItemsContent().getSrlEnumerationItemContents();
	}

	private NdPromSrlEnumerationItemsContentImpl getEnumItemsContent() {
		if (enumItemsContent == null) {
			NdNamedContent itemsContent = node().getChildByName("enum-items");
			// Child may be null.
			enumItemsContent = new NdPromSrlEnumerationItemsContentImpl(itemsContent, this);
		}
		return enumItemsContent;
	}

	// NdPromSrlEnumerationItemsContainerContent implementation
	public void insertSrlEnumerationItemContentAt(NdPromSrlEnumerationItemRawContent content, int index)
			throws NdRomException {
		// Only resolved items are bound to this enumeration and invalidate the delegate; they must
		// also be LazyEnumerationItem for the cast, while placeholders are inserted as they are.
		if (content instanceof NdPromSrlEnumerationItemContent) {
			((LazyEnumerationItem) content).initResolved(this);
			clearExternalEnumeration();
		}
		getEnumItemsContent().insertSrlEnumerationItemContentAt(content, index);
		// Adoption follows the insert, so an item is not adopted when the insert throws.
		adoptChild(content);
	}

	// NdPromSrlEnumerationItemsContainerContent implementation
	public void removeSrlEnumerationItemContent(NdPromSrlEnumerationItemRawContent content)
			throws NdRomException {
		// Unlike insertion, removal always drops the delegate, whatever the item's type.
		clearExternalEnumeration();
		getEnumItemsContent().removeSrlEnumerationItemContent(content);
		releaseChild(content);
	}

	public void setNameContent(NdPromTextContent nameContent) {
		// The delegate was built from the old name, so it is dropped before the rename.
		clearExternalEnumeration();
		super.setNameContent(nameContent);
	}

	public NdPromGroupContent getContainingGroupContent() {
		NdPromEntityNode parent = getParent();
		return (parent instanceof NdPromGroupContent) ? (NdPromGroupContent) parent : null;
	}

	public NdPromGroup getContainingGroup() {
		return (NdPromGroup) getContainingGroupContent();
	}

	public NdPromSrlProjectItems getContainingSrlProjectItems() {
		return (NdPromSrlProjectItems) getContainingGroup();
	}

	public NdPromEntityNode[] getChildren() {
		// Reports no child nodes; items are reached through getSrlEnumerationItemContents instead.
		return new NdPromEntityNode[0];
	}

	public int getType() {
		// Type code for enumerations; the class wrapper returns 18.
		return 19;
	}

	protected String[][] allNames() {
		return enumElementNames;
	}

	public NdPromSrlEntityContent getAssociatedContent() {
		return this;
	}

	public NdPromSrlInitializer getSrlInitializer() {
		// Enumerations carry no initializer, so this always returns null.
		return null;
	}

	// Object override
	public Object clone() {
		// The shallow copy shares the item wrapper and delegate, so both are reset before a
		// CloneVisitor built from the original runs over the clone; its checked NdRomException is
		// wrapped because clone cannot declare it.
		NdPromSrlEnumerationContentImpl clone = (NdPromSrlEnumerationContentImpl) super.clone();
		clone.resetFixedOrInstance();
		try {
			clone.accept(new CloneVisitor(this));
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
		return clone;
	}

	public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}
}
