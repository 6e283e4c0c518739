/*
 * Wraps a named-object content element and exposes its properties, initializer and
 * class-execution-mode children as wrapper objects that are built lazily. Each cache field starts
 * at a shared sentinel. On the first getter call the child is looked up by name in node(), and
 * either a wrapper or null is cached. Setters write the change into the element through
 * SrlNodeFactory.updateNamedContent, passing a row index into contentNames, and then replace the
 * cached field. clone resets the caches on the copy and runs a CloneVisitor over it.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromItem;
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
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdBaseObject;

/**
 * SRL named object.
 */
public class NdPromSrlNamedObjectContentImpl extends TypedEntity implements NdPromSrlNamedObjectContent, NdPromSrlNamedObject {

	/**
	 * One row of child element names per slot. The index passed to
	 * SrlNodeFactory.updateNamedContent selects a row: 3 is properties, 4 is the two initializer
	 * names and 5 is class-execution-mode. Reordering the rows would send the setters to the wrong
	 * slot.
	 */
	private static final String[][] contentNames = {
			{"comment"}, {"name"}, {"type", "array", "association"}, {"properties"}, {"initializer", "structured-initializer"}, {"class-execution-mode"}
	};

	// lazy-initialized
	private NdPromSrlPropertiesContent propertiesContent;

	// lazy-initialized
	private NdPromSrlInitializerTextContent initializerContent;


	// lazy-initialized
	private NdPromTextContent classExecutionModeContent;

	// lazy initialized - will be loaded by isBomSupported() method
	private Boolean bomSupported;

	/**
	 * NdPromSrlNamedObjectContentImpl constructor.
	 * @param content The content.
	 * @param parent  The parent.
	 */
	public NdPromSrlNamedObjectContentImpl(NdNamedContent content, NdPromEntityNode parent) {
		super(content, parent);
		// Must run after super so that the caches hold their sentinels. If a cache were left null,
		// its getter would read null as a finished lookup that found no child, and would never
		// consult the element.
		initContentFields();
	}

	/**
	 * Constructor creates new entity.
	 */
	public NdPromSrlNamedObjectContentImpl(NdPromProject project) {
		this(createDefaultContent(), null);
		PromContentUtils.applyManagementProperties(this, project);
	}

	/**
	 * The new element has an empty name child and a type child with the text object, but no
	 * properties or initializer child. On a fresh entity getSrlPropertyContents therefore returns
	 * an empty array and getSrlInitializerContent returns null.
	 */
	private static NdNamedContent createDefaultContent() {
		NdNamedContent content = new NdNamedContent("named-object");
		content.addElement(new NdNamedContent("name"));
		NdNamedContent typeContent = new NdNamedContent("type");
		typeContent.addElement(new NdText("object"));
		content.addElement(typeContent);
		return content;
	}

	/**
	 * A sentinel means not looked up yet, while null means looked up and absent. The getters
	 * compare by identity, so the sentinels must stay the shared constants.
	 */
	private void initContentFields() {
		propertiesContent = NdPromSrlPropertiesContentImpl._NOT_COMPUTED;
		initializerContent = Initializer.EMPTY_INITIALIZER_TEXT_CONTENT;
		classExecutionModeContent = PromTextContent.EMPTY;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#isBomSupported()
	 */
	public boolean isBomSupported() {
		// If no containing item is found, the field stays null, the method returns false and the
		// lookup runs again on the next call. Once a Boolean is stored, it is never recomputed.
		if (bomSupported == null) {
			NdPromItem item = PromContentUtils.findItem(getContentContainer());
			if (item != null) {
				int contentTemplate = NdPromProjectUtil.getContentType(item);
				if (contentTemplate == 1 || contentTemplate == 3) {
					bomSupported = Boolean.TRUE;
				} else {
					bomSupported = Boolean.FALSE;
				}
			}
		}
		// Only Boolean.TRUE or Boolean.FALSE is ever stored, so the identity test is exact, and
		// null gives false.
		return bomSupported == Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#getSrlPropertyContents()
	 */
	public NdPromSrlPropertyRawContent[] getSrlPropertyContents() {
		// With no properties child the caller gets a new empty array rather than null.
		NdPromSrlPropertiesContent propertiesContent = getPropertiesContent();
		if (propertiesContent != null) {
			return propertiesContent.getSrlPropertyContents();
		}
		return new NdPromSrlPropertyRawContent[0];
	}

	/**
	 * Gets properties content.
	 * @return The properties content.
	 */
	private NdPromSrlPropertiesContent getPropertiesContent() {
		// The lookup runs once, and a null result is cached as well, so later calls skip the
		// search until setPropertiesContent stores another value.
		if (propertiesContent == NdPromSrlPropertiesContentImpl._NOT_COMPUTED) {
			NdNamedContent ndNamedContent = node().getChildByName("properties");
			propertiesContent = ndNamedContent != null ? new NamedObjectPropertiesContent(ndNamedContent, this) : null;
		}
		return propertiesContent;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#getSrlInitializerContent()
	 */
	public NdPromSrlInitializerTextContent getSrlInitializerContent() {
		// Only the element named initializer is searched for, not structured-initializer.
		if (initializerContent == Initializer.EMPTY_INITIALIZER_TEXT_CONTENT) {
			NdNamedContent ndNamedContent = node().getChildByName("initializer");
			initializerContent = ndNamedContent != null? new Initializer(ndNamedContent, this) : null;
		}
		return initializerContent;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#getClassExecutionModeContent()
	 */
	public NdPromTextContent getClassExecutionModeContent() {
		if (classExecutionModeContent == PromTextContent.EMPTY) {
			classExecutionModeContent = SrlNodeFactory.toTextContent(node().getChildByName("class-execution-mode"));
		}
		return classExecutionModeContent;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#setClassExecutionModeContent(com.quarilix.template.repository.objects.NdPromTextContent)
	 */
	public void setClassExecutionModeContent(NdPromTextContent classExecutionModeContent) {
		// Incoming content is renamed to the class-execution-mode element name before it is
		// written. A null value skips the rename and is passed on unchanged.
		if (classExecutionModeContent != null) {
			classExecutionModeContent = SrlNodeFactory.renameTextContent("class-execution-mode", classExecutionModeContent);
		}
		SrlNodeFactory.updateNamedContent(node(), classExecutionModeContent, allNames(), 5);
		// oldValue is read from the raw field rather than through the getter, so before any get
		// call it is the PromTextContent.EMPTY sentinel.
		NdPromTextContent oldValue = this.classExecutionModeContent;
		this.classExecutionModeContent = classExecutionModeContent;
		// The event passes null where the initializer setter passes the containing ruleset.
		if (!NdBaseObject.areEqual(this.classExecutionModeContent, oldValue)) {
			firePropertyModified(this, this, null, "class-execution-mode", oldValue, this.classExecutionModeContent);
		}
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#insertSrlPropertyContentAt(com.quarilix.template.repository.objects.rules.NdPromSrlPropertyRawContent, int)
	 */
	public void insertSrlPropertyContentAt(NdPromSrlPropertyRawContent propertyContent, int index) {
		// The first insert into an object with no properties creates an empty properties element
		// and stores it through setPropertiesContent. This puts it in the element tree before the
		// property is added.
		NdPromSrlPropertiesContent propertiesContent = getPropertiesContent();
		if (propertiesContent == null) {
			NdNamedContent ndNamedContent = new NdNamedContent("properties");
			propertiesContent = new NamedObjectPropertiesContent(ndNamedContent, this);
			setPropertiesContent(propertiesContent);
		}
		propertiesContent.insertSrlPropertyContentAt(propertyContent, index);
		adoptChild(propertyContent);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#removeSrlPropertyContent(com.quarilix.template.repository.objects.rules.NdPromSrlPropertyRawContent)
	 */
	public void removeSrlPropertyContent(NdPromSrlPropertyRawContent prop) {
		// Precondition: the object must already have a properties child, because the result is
		// dereferenced on the next line without a null check.
		NdPromSrlPropertiesContent propertiesContent = getPropertiesContent();
		propertiesContent.removeSrlPropertyContent(prop);
		releaseChild(prop);
		// Removing the last property drops the whole properties element. The cache becomes null,
		// so later reads return an empty array without another lookup.
		if (propertiesContent.getSrlPropertyContents().length == 0) {
			setPropertiesContent(null);
		}
	}

	/**
	 * Sets properties content.
	 * @param propertiesContent The properties content.
	 */
	private void setPropertiesContent(NdPromSrlPropertiesContent propertiesContent) {
		// Uses row 3. Unlike the public setters, this method fires no event and neither adopts nor
		// releases the wrapper.
		SrlNodeFactory.updateNamedContent(node(), propertiesContent, contentNames, 3);
		this.propertiesContent = propertiesContent;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent#setSrlInitializerContent(com.quarilix.template.repository.objects.rules.NdPromSrlInitializerTextContent)
	 */
	public void setSrlInitializerContent(NdPromSrlInitializerTextContent initializerContent) {
		// Reading through the getter loads the current wrapper first, so releaseChild below
		// detaches the real previous child rather than the sentinel.
		NdPromSrlInitializerTextContent oldValue = getSrlInitializerContent();
		SrlNodeFactory.updateNamedContent(node(), initializerContent, allNames(), 4);
		releaseChild(this.initializerContent);
		this.initializerContent = initializerContent;
		adoptChild(this.initializerContent);
		if (!NdBaseObject.areEqual(this.initializerContent, oldValue)) {
			firePropertyModified(this, this, getContainingSrlRulesetContent(), "initializer", oldValue, this.initializerContent);
		}
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject#getSrlProperties()
	 */
	public NdPromSrlProperty[] getSrlProperties() {
		return SrlNodeFactory.toProperties(getSrlPropertyContents());
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject#getSrlInitializer()
	 */
	public NdPromSrlInitializer getSrlInitializer() {
		// Returns null when there is no initializer. A non-null content must also implement
		// NdPromSrlInitializer, or the cast throws ClassCastException.
		return (NdPromSrlInitializer) getSrlInitializerContent();
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.group.NdPromGroupItemContent#getContainingGroupContent()
	 */
	public NdPromGroupContent getContainingGroupContent() {
		NdPromEntityNode parentNode = getParent();
		return parentNode instanceof NdPromGroupContent ? ((NdPromGroupContent) parentNode) : null;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.group.NdPromGroupItem#getContainingGroup()
	 */
	public NdPromGroup getContainingGroup() {
		return (NdPromGroup) getContainingGroupContent();
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlProjectItem#getContainingSrlProjectItems()
	 */
	public NdPromSrlProjectItems getContainingSrlProjectItems() {
		// Null passes through both casts, but a non-null group must also implement
		// NdPromSrlProjectItems.
		return (NdPromSrlProjectItems) getContainingGroup();
	}

	public NdPromEntityNode[] getChildren() {
		// The array mixes single nodes with a property array, and the single nodes may be null,
		// which is why it goes through collectEntityNodes.
		return SrlNodeFactory.collectEntityNodes(new Object[]{
				getSrlGenericType(),
				getSrlProperties(),
				getSrlInitializer()
		});
	}

	protected String[][] allNames() {
		return contentNames;
	}

	public int getType() {
		return 13;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// Resetting the copy's caches to sentinels makes the clone load its own wrappers instead
		// of keeping the ones copied from this object.
		NdPromSrlNamedObjectContentImpl res = (NdPromSrlNamedObjectContentImpl) super.clone();
		res.initContentFields();
		try {
			NdPromEntityContentVisitor v = new CloneVisitor(this);
			// clone cannot declare the checked NdRomException, so a failure in the visitor is
			// rethrown wrapped in NdRomRuntimeException.
			res.accept(v);
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
		return res;
	}

	public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}

	public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}

}
