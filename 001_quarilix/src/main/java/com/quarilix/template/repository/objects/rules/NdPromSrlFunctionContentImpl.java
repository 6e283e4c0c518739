/*
 * Wraps a "function" named-content node as an editable SRL function entity. The body is read
 * lazily: the constructors leave the cached body null, and getSrlBodyContent builds a Body over
 * the node's "body" child on first use, which getSrlBody and getChildren then reuse.
 * setSrlBodyContent writes the new body into the node, moves parent ownership and fires a change
 * event. clone copies the object, clears the copy's cached body and lets a CloneVisitor fill in
 * the rest.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.util.NdBaseObject;

/**
 * A function in the SRL content tree.
 * 
 */
public class NdPromSrlFunctionContentImpl
	extends SrlFunctionalContentBase
	implements NdPromSrlFunctionContent, NdPromSrlFunction
{
	/**
	 * Groups of field names, one row per field; the body field sits in row 5.
	 */
	private static final String[][] fieldNames;
	private NdPromSrlBodyTextContent srlBodyContent;

	static {
		fieldNames = new String[][] {
			new String[] { "comment" },
			new String[] { "name" },
			new String[] { "type", "array", "association" },
			new String[] { "parameters" },
			new String[] { FIELD_FUNCTIONAL_EXECUTION_MODE },
			new String[] { FIELD_SRL_BODY },
		};
	}

	/**
	 * Create a function from the given content.
	 */
	public NdPromSrlFunctionContentImpl(NdNamedContent content, NdPromEntityNode parent)
	{
		super(content, parent);
		resetSrlBodyContent();
	}

	/**
	 * Create a new function.
	 */
	public NdPromSrlFunctionContentImpl(NdPromProject project)
	{
		// The built node already holds "name" and "body" children, so the lazy body lookup finds
		// one; the parent stays null here.
		this(createFunctionContent(), null);

		PromContentUtils.applyManagementProperties(this, project);
	}

	private static NdNamedContent createFunctionContent()
	{
		NdNamedContent fctnContent = new NdNamedContent("function");
		fctnContent.addElement(new NdNamedContent("name"));
		fctnContent.addElement(new NdNamedContent(FIELD_SRL_BODY));
		return fctnContent;
	}

	private void resetSrlBodyContent()
	{
		this.srlBodyContent = null;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent#getSrlBodyContent()
	 */
	public NdPromSrlBodyTextContent getSrlBodyContent()
	{
		if (this.srlBodyContent == null)
		{
			// Built once and cached; later calls return the same wrapper until the body is set or
			// the object is cloned.
			this.srlBodyContent = new Body(node().getChildByName(FIELD_SRL_BODY), this);
		}
		return this.srlBodyContent;
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent#setSrlBodyContent(com.quarilix.template.repository.objects.rules.NdPromSrlBodyTextContent)
	 */
	public void setSrlBodyContent(NdPromSrlBodyTextContent srlBodyTextContent)
	{
		// The node is updated before the cached wrapper; row 5 of fieldNames is the body field.
		// oldValue is only the cached wrapper, so it is null if the body was never read.
		SrlNodeFactory.updateNamedContent(node(), srlBodyTextContent, allNames(), 5);
		NdPromSrlBodyTextContent oldValue = this.srlBodyContent;
		releaseChild(this.srlBodyContent);
		this.srlBodyContent = srlBodyTextContent;
		adoptChild(this.srlBodyContent);
		// No event is fired when the old and new bodies are equal.
		if (!NdBaseObject.areEqual(this.srlBodyContent, oldValue))
		{
			firePropertyModified(this, this, null, FIELD_SRL_BODY, oldValue, this.srlBodyContent);
		}
	}

	public NdPromSrlBody getSrlBody()
	{
		return (NdPromSrlBody)getSrlBodyContent();
	}

	public NdPromGroupContent getContainingGroupContent()
	{
		NdPromEntityNode parent = getParent();
		return (parent instanceof NdPromGroupContent) ? (NdPromGroupContent)parent : null;
	}

	public NdPromGroup getContainingGroup()
	{
		return (NdPromGroup)getContainingGroupContent();
	}

	public NdPromSrlProjectItems getContainingSrlProjectItems()
	{
		// A group that is not also NdPromSrlProjectItems makes this cast throw ClassCastException;
		// a null group yields null.
		return (NdPromSrlProjectItems)getContainingGroup();
	}

	/**
	 * Get a list of child nodes.
	 */
	public NdPromEntityNode[] getChildren()
	{
		// Calling getSrlBody here forces the lazy body to exist, and it is passed after the
		// inherited children.
		return SrlNodeFactory.collectEntityNodes(new Object[] { super.getChildren(), getSrlBody() });
	}

	protected String[][] allNames()
	{
		return fieldNames;
	}

	/**
	 * Get the object's type.
	 */
	public int getType()
	{
		return 12;
	}

	/**
	 * Clone this node, along with all its children.
	 */
	public Object clone()
	{
		NdPromSrlFunctionContentImpl clone = (NdPromSrlFunctionContentImpl)super.clone();
		// Cleared so the copy rebuilds its body wrapper on its next read instead of keeping
		// whatever reference came over from this object.
		clone.resetSrlBodyContent();
		try {
			clone.accept(new CloneVisitor(this));
		} catch (NdRomException e) {
			// clone cannot throw checked exceptions, so visitor failures are rethrown unchecked.
			throw new NdRomRuntimeException(e);
		}
		return clone;
	}
	
	/**
	 * Accept an entity content visitor to a visitor.
	 */
	public void accept(NdPromEntityContentVisitor visitor) throws NdRomException
	{
		visitor.visit(this);
	}

	/**
	 * Accept an entity visitor to a visitor.
	 */
	public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
	{
		visitor.visit(this);
	}
}
