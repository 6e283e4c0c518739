/*
 * Wraps a repository "class" node as an editable SRL business class and serves a BomClass2
 * delegate through getDelegate and getWrappedClass. The properties, superclass type, initializer
 * and execution-mode sections are each cached in a field that resetFixedOrInstance sets to a
 * sentinel, and the first read fills it from the matching child element. Setters write the new
 * section into the node at the slot given by classElementNames, replace the cached field, and drop
 * the delegate so it is rebuilt from current content. Name and superclass changes also clear the
 * owning BOM's class or subclass index. The delegate is built only while isFixedOrInstance()
 * holds.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassWrapper;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializerTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertiesContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlPropertyRawContent;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.objects.rules.Initializer;
import com.quarilix.util.NdBaseObject;

/**
 * Rom base object representing an SRL business class.
 *
 */
public class NdPromSrlClassContentImpl extends DelegatingBomClass
		implements NdPromSrlClassContent, NdPromClass, NdExternalClassWrapper {

	/**
	 * Order of child elements in a class node; each inner array lists the names one slot may take,
	 * and the setters pass slot 2 for the superclass type (type, array or association), 3 for
	 * properties, 4 for the initializer and 5 for the execution mode.
	 */
	private static final String[][] classElementNames
			= {{"comment"}, {"name"}, {"type", "array", "association"}, {"properties"},
					{"initializer", "structured-initializer"}, {"class-execution-mode"}};

	/**
	 * Delegate built by ensureExternalClass; null means not built yet or dropped after an edit.
	 */
	private BomClass2 externalClass;
	/**
	 * _NOT_COMPUTED means the node has not been searched yet; null means it was searched and has
	 * no properties section.
	 */
	private NdPromSrlPropertiesContent propertiesContent;
	/**
	 * Null means not computed, so the next getSuperclassTypeContent rebuilds it from the node.
	 */
	private NdPromSrlGenericTypeContent superclassTypeContent;
	/**
	 * EMPTY_INITIALIZER_TEXT_CONTENT means not looked up yet; null means the node has no
	 * initializer element.
	 */
	private NdPromSrlInitializerTextContent srlInitializerContent;
	/**
	 * PromTextContent.EMPTY means not looked up yet.
	 */
	private NdPromTextContent classExecutionModeContent;


	public NdPromSrlClassContentImpl(NdNamedContent content, NdPromEntityNode node) {
		// resetFixedOrInstance puts every cache at its sentinel so the lazy getters read from this
		// node.
		super(content, node);
		resetFixedOrInstance();
	}

	public NdPromSrlClassContentImpl(NdPromProject repository) {
		// Builds a fresh class from the template with no parent, then applies the repository's
		// management properties.
		this(createClassTemplate(), null);
		PromContentUtils.applyManagementProperties(this, repository);
	}

	public boolean equals(Object o) {
		boolean equals;
		// A BomClass2 argument is compared by its associated content, so a delegate can equal the
		// wrapper it belongs to.
		if (o instanceof BomClass2) {
			equals = super.equals(((BomClass2) o).getAssociatedContent());
		} else {
			equals = super.equals(o);
		}
		return equals;
	}

	/**
	 * Produces <class><name/><type>object</type></class>; "object" is also the fallback superclass
	 * name in ensureExternalClass.
	 */
	private static NdNamedContent createClassTemplate() {
		NdNamedContent content = new NdNamedContent("class");
		content.addElement(new NdNamedContent("name"));
		NdNamedContent typeContent = new NdNamedContent("type");
		typeContent.addElement(new NdText("object"));
		content.addElement(typeContent);
		return content;
	}

	/**
	 * Called by the constructor and by clone; it drops the delegate reference without calling
	 * reset on it, unlike clearExternalClass.
	 */
	void resetFixedOrInstance() {
		super.resetFixedOrInstance();
		propertiesContent = NdPromSrlPropertiesContentImpl._NOT_COMPUTED;
		superclassTypeContent = null;
		externalClass = null;
		srlInitializerContent = Initializer.EMPTY_INITIALIZER_TEXT_CONTENT;
		classExecutionModeContent = PromTextContent.EMPTY;
	}

	/**
	 * Leaves externalClass null when isFixedOrInstance() is false, so getDelegate can return null.
	 * The superclass name comes from the superclass type content; if conversion throws
	 * NdRomException, "object" is used, and properties are built only after construction.
	 */
	private void ensureExternalClass() {
		if (externalClass == null && isFixedOrInstance()) {
			String className = getName();
			String superName;
			try {
				superName = NdPromSrlGenericTypeContentUtil.convertToString(
						getSuperclassTypeContent(), false);
			} catch (NdRomException e) {
				superName = "object";
			}
			externalClass = new BomClass2(this, className, superName);
			externalClass.buildProperties();
		}
	}

	BomClassBase getDelegate() {
		ensureExternalClass();
		return externalClass;
	}

	public NdExternalClass getWrappedClass() {
		return getDelegate();
	}

	/**
	 * Calls reset on the old delegate before dropping it, whereas invalidateDelegate only forgets
	 * the reference.
	 */
	void clearExternalClass() {
		if (externalClass != null) {
			externalClass.reset();
			externalClass = null;
		}
	}

	// Invalidate delegate if previously active so it will reload itself when requested.
	void invalidateDelegate() {
		externalClass = null;
	}

	/**
	 * Returns the content objects representing the property declarations in the
	 * properties section of the class. If there is no properties section, returns
	 * an array of size zero.
	 *
	 * @return An array of content objects representing the property
	 * declarations, or an empty array.
	 */
	public NdPromSrlPropertyRawContent[] getSrlPropertyContents() {
		// Local shadows the field; getPropertiesContent yields null when the class has no
		// properties section.
		NdPromSrlPropertiesContent propertiesContent = getPropertiesContent();
		if (propertiesContent != null) {
			return propertiesContent.getSrlPropertyContents();
		} else {
			return new NdPromSrlPropertyRawContent[0];
		}
	}

	/**
	 * Only the first call after a reset searches the node; a missing "properties" child is cached
	 * as null, so later calls return null without searching until setPropertiesContent changes it.
	 */
	private NdPromSrlPropertiesContent getPropertiesContent() {
		if (propertiesContent == NdPromSrlPropertiesContentImpl._NOT_COMPUTED) {
			NdNamedContent propertiesNode = node().getChildByName("properties");
			propertiesContent = (propertiesNode != null)
					? new PropertiesContent(propertiesNode, this) : null;
		}
		return propertiesContent;
	}


	/**
	 * Null marks the value as not computed, so after resetFixedOrInstance the next call rebuilds
	 * it from the whole class node.
	 */
	public NdPromSrlGenericTypeContent getSuperclassTypeContent() {
		if (superclassTypeContent == null) {
			superclassTypeContent = SrlNodeFactory.createGenericTypeContent(node(), this);
		}
		return superclassTypeContent;
	}


	public NdPromSrlInitializerTextContent getSrlInitializerContent() {
		// Loading the node is triggered by the sentinel, not by null, so a class without an
		// initializer returns the cached null on later calls.
		if (srlInitializerContent == Initializer.EMPTY_INITIALIZER_TEXT_CONTENT) {
			NdNamedContent initContent = node().getChildByName("initializer");
			srlInitializerContent = (initContent != null)
					? new Initializer(initContent, this) : null;
		}
		return srlInitializerContent;
	}


	public void insertSrlPropertyContentAt(NdPromSrlPropertyRawContent property, int index) {
		// Only fixed-or-instance classes bind the property and drop the delegate; the cast
		// requires a BomSrlProperty.
		if (isFixedOrInstance()) {
			// Bind the property to this class and drop the cached external class.
			((BomSrlProperty) property).initFromClassContent(this);
			clearExternalClass();
		}

		NdPromSrlPropertiesContent propertiesContent = getPropertiesContent();
		if (propertiesContent == null) {
			// Create the properties section on first use and attach it to the node.
			NdNamedContent propertiesNode = new NdNamedContent("properties");
			propertiesContent = new PropertiesContent(propertiesNode, this);
			setPropertiesContent(propertiesContent);
		}
		propertiesContent.insertSrlPropertyContentAt(property, index);
		// Adoption follows the insert, so if the section's insert throws, the property is not
		// adopted.
		adoptChild(property);
	}


	/**
	 * Callers may remove only from a class that has a properties section; with none,
	 * getPropertiesContent returns null.
	 */
	public void removeSrlPropertyContent(NdPromSrlPropertyRawContent property) {
		clearExternalClass();

		NdPromSrlPropertiesContent propertiesContent = getPropertiesContent();
		propertiesContent.removeSrlPropertyContent(property);
		releaseChild(property);
		// Removing the last property takes the whole section out of the node and sets the field to
		// null, so getSrlPropertyContents returns an empty array and the next insert creates a new
		// section.
		if (propertiesContent.getSrlPropertyContents().length == 0) {
			setPropertiesContent(null);
		}
	}


	private void setPropertiesContent(NdPromSrlPropertiesContent propertiesContent) {
		// Passing null, as removeSrlPropertyContent does, clears slot 3; the field is updated only
		// after the node.
		SrlNodeFactory.updateNamedContent(node(), propertiesContent, classElementNames, 3);
		this.propertiesContent = propertiesContent;
	}


	public void setSuperclassTypeContent(NdPromSrlGenericTypeContent superclassTypeContent) {
		// The delegate captured the old superclass name, so it must be dropped; the BOM's subclass
		// index is cleared because the hierarchy changed, and nothing is cleared when
		// getContentImpl returns null.
		clearExternalClass();
		SrlNodeFactory.updateNamedContent(node(), superclassTypeContent, allNames(), 2);
		this.superclassTypeContent = superclassTypeContent;
		NdPromSrlBomContentImpl bom = getContentImpl();
		if (bom != null) {
			bom.clearSubclassIndex();
		}
	}


	public void setNameContent(NdPromTextContent nameContent) {
		// The delegate captured the old class name at build time; the BOM's class index is cleared
		// for the same reason.
		clearExternalClass();
		super.setNameContent(nameContent);
		NdPromSrlBomContentImpl bom = getContentImpl();
		if (bom != null) {
			bom.clearClassIndex();
		}
	}


	public void setSrlInitializerContent(NdPromSrlInitializerTextContent srlInitializerContent)
			throws NdRomException {
		clearExternalClass();
		// Forces the old initializer to be loaded from the node if still at the sentinel, so
		// releaseChild below gets the real previous content rather than the sentinel.
		getSrlInitializerContent();
		SrlNodeFactory.updateNamedContent(node(), srlInitializerContent, allNames(), 4);
		releaseChild(this.srlInitializerContent);
		this.srlInitializerContent = srlInitializerContent;
		adoptChild(this.srlInitializerContent);
	}


	public NdPromTextContent getClassExecutionModeContent() {
		// A missing element goes through SrlNodeFactory.toTextContent, and the field is reloaded
		// only while it still holds the EMPTY sentinel.
		if (classExecutionModeContent == PromTextContent.EMPTY) {
			NdNamedContent element = node().getChildByName("class-execution-mode");
			classExecutionModeContent = SrlNodeFactory.toTextContent(element);
		}
		return classExecutionModeContent;
	}


	public void setClassExecutionModeContent(NdPromTextContent classExecutionModeContent) {
		// Non-null content is renamed to the "class-execution-mode" element before being written
		// at slot 5; null clears the slot.
		if (classExecutionModeContent != null) {
			classExecutionModeContent = SrlNodeFactory.renameTextContent(
					"class-execution-mode", classExecutionModeContent);
		}
		SrlNodeFactory.updateNamedContent(node(), classExecutionModeContent, allNames(), 5);
		NdPromTextContent oldContent = this.classExecutionModeContent;
		this.classExecutionModeContent = classExecutionModeContent;
		// A property-modified event fires only when old and new differ according to
		// NdBaseObject.areEqual, so setting the same value twice notifies once.
		if (!NdBaseObject.areEqual(this.classExecutionModeContent, oldContent)) {
			firePropertyModified(this, this, null, "class-execution-mode", oldContent,
					this.classExecutionModeContent);
		}
	}

	protected String[][] allNames() {
		return classElementNames;
	}

	public int getType() {
		// Type code for classes; the enumeration wrapper returns 19.
		return 18;
	}

	public NdPromSrlInitializer getSrlInitializer() {
		// requireFixedOrInstance runs before the delegate is built, because ensureExternalClass
		// leaves it null for other classes.
		requireFixedOrInstance();
		ensureExternalClass();
		return externalClass.getSrlInitializer();
	}

	public NdPromGroupContent getContainingGroupContent() {
		NdPromEntityNode parent = getParent();
		// Any parent that is not a group content yields null, and the casts in the two methods
		// below pass that null through.
		return (parent instanceof NdPromGroupContent) ? (NdPromGroupContent) parent : null;
	}

	public NdPromGroup getContainingGroup() {
		return (NdPromGroup) getContainingGroupContent();
	}

	public NdPromSrlProjectItems getContainingSrlProjectItems() {
		// Succeeds only when the parent group also implements NdPromSrlProjectItems.
		return (NdPromSrlProjectItems) getContainingGroup();
	}

	public NdPromSrlEntityContent getAssociatedContent() {
		return this;
	}

	// Object override
	public Object clone() {
		// The shallow copy shares every cache with the original, so they are reset before a
		// CloneVisitor built from the original runs over the clone. Its checked NdRomException is
		// wrapped because clone cannot declare it.
		NdPromSrlClassContentImpl clone = (NdPromSrlClassContentImpl) super.clone();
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
