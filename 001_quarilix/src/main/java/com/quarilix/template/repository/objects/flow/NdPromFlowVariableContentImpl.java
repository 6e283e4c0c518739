/*
 * Presents a "variable" element as an editable flow variable with a name, a type and an optional
 * initial value. Getters build and cache typed views of those children. Setters write into the
 * node at the slot given by fieldNames, swap the cache, move ownership and fire a change event.
 * The value cache uses ValueImpl.emptyValueContent as its not-loaded marker because null means the
 * variable has no value.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;

public class NdPromFlowVariableContentImpl extends AbstractPromContentNode implements
		NdPromFlowVariableContent, NdPromFlowVariable {

	public NdPromFlowVariableContentImpl(NdNamedContent variableContent, NdPromEntityNode parent) {
		super(variableContent, parent);
		this.init();
	}

	/**
	 * The skeleton has an empty name child and a type child holding the text "object", but no
	 * value child, so getFlowValueContent returns null for it.
	 */
	public NdPromFlowVariableContentImpl(NdPromProject project) {
		this(createVariableContent(), null);
	}

	private static NdNamedContent createVariableContent() {

		NdNamedContent variableContent = new NdNamedContent("variable");
		variableContent.addElement(new NdNamedContent(NdPromFlowVariableContent.FIELD_NAME));
		NdNamedContent typeField = new NdNamedContent(NdPromFlowVariableContent.FIELD_SRL_GENERIC_TYPE);
		typeField.addElement(new NdText("object"));
		variableContent.addElement(typeField);
		return variableContent;
	}

	/**
	 * Called after construction and on clone, so every view is rebuilt from the node on first use.
	 */
	private void init() {

		this.nameContent = null;
		this.flowTypeContent = null;
		this.flowValueContent = ValueImpl.emptyValueContent;
	}

	public NdPromTextContent getNameContent() {
		if (this.nameContent == null) {
			this.nameContent = PromContentUtils.toTextContent(this.node().getChildByName(NdPromFlowVariableContent.FIELD_NAME));
		}
		return this.nameContent;
	}

	/**
	 * Always wraps whatever getChildByName returns in a new TypeImpl, so once loaded the type view
	 * is never null.
	 */
	public NdPromFlowTypeTextContent getFlowTypeContent() {
		if (this.flowTypeContent == null) {
			this.flowTypeContent = new TypeImpl(this.node().getChildByName(NdPromFlowVariableContent.FIELD_SRL_GENERIC_TYPE), this);
		}
		return this.flowTypeContent;
	}

	/**
	 * A value child that is missing or has no elements counts as absent and caches null; after
	 * that the child is never read again.
	 */
	public NdPromFlowValueTextContent getFlowValueContent() {
		if (this.flowValueContent == ValueImpl.emptyValueContent) {
			NdNamedContent valueElement = this.node().getChildByName(
					NdPromFlowVariableContent.FIELD_INITIAL_VALUE_SRL_EXPRESSION);
			this.flowValueContent = valueElement != null && valueElement.getElementCount() > 0 ? new ValueImpl(
					valueElement, this)
					: null;
		}
		return this.flowValueContent;
	}

	/**
	 * Renames the content to "name" before writing it at NAME_POS. The event's old value is the
	 * cached field, which is null if never read.
	 */
	public void setNameContent(NdPromTextContent newNameContent) {
		newNameContent = PromContentUtils.renameTextContent(NdPromFlowVariableContent.FIELD_NAME, newNameContent);
		PromContentUtils.updateNamedContent(this.node(), newNameContent, fieldNames, NAME_POS);
		NdPromTextContent oldContent = this.nameContent;
		this.nameContent = newNameContent;
		this.firePropertyModified(this, this, null, NdPromFlowVariableContent.FIELD_NAME, oldContent, newNameContent);
	}

	public void setFlowTypeContent(NdPromFlowTypeTextContent newFlowTypeContent) {

		PromContentUtils.updateNamedContent(this.node(), newFlowTypeContent, fieldNames, TYPE_POS);
		this.releaseChild(this.flowTypeContent);
		NdPromFlowTypeTextContent old = this.flowTypeContent;
		this.flowTypeContent = newFlowTypeContent;
		this.adoptChild(this.flowTypeContent);

		this.firePropertyModified(this, this, null, NdPromFlowVariableContent.FIELD_SRL_GENERIC_TYPE, old, newFlowTypeContent);
	}

	/**
	 * Unlike the other setters, this reads the old value through the getter, so releaseChild and
	 * the event get the loaded value rather than the not-loaded marker.
	 */
	public void setFlowValueContent(NdPromFlowValueTextContent newFlowValueContent) {
		NdPromFlowValueTextContent old = this.getFlowValueContent();
		PromContentUtils.updateNamedContent(this.node(), newFlowValueContent, fieldNames, VALUE_POS);
		this.releaseChild(old);
		this.flowValueContent = newFlowValueContent;
		this.adoptChild(this.flowValueContent);
		this.firePropertyModified(this, this, null, NdPromFlowVariableContent.FIELD_INITIAL_VALUE_SRL_EXPRESSION, old, newFlowValueContent);
	}

	//Implementation of NdPromNamed

	public String getName() {
		try {
			return this.getNameContent().generate();
		} catch (NdRomException nre) {
			throw new NdRomRuntimeException(nre);
		}
	}

	//Implementation of NdPromFlowVariable

	public NdPromFlowType getFlowType() {
		return (NdPromFlowType) this.getFlowTypeContent();
	}

	public NdPromFlowValue getFlowValue() {
		return (NdPromFlowValue) this.getFlowValueContent();
	}

	//Implementation of NdPromEntityNode

	public NdPromEntityNode[] getChildren() {
		// removeNullNodes drops the value when the variable has none, so the result holds one or
		// two nodes.
		return PromContentUtils.removeNullNodes(new NdPromEntityNode[]{this.getFlowType(), this.getFlowValue()});
	}

	public int getType() {
		return 47;
	}

	public int getSubType() {
		return 0;
	}

	/**
	 * Resets the clone's caches so its views are built lazily on first use.
	 */
	public Object clone() {
		NdPromFlowVariableContentImpl clonedImpl = (NdPromFlowVariableContentImpl) super.clone();
		clonedImpl.init();
		return clonedImpl;
	}

	// implementation of NdPromEntityContent interface

	public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}

	// end of implementation of NdPromEntityContent interface

	private static final String[][] fieldNames = {{NdPromFlowVariableContent.FIELD_NAME}, {NdPromFlowVariableContent.FIELD_SRL_GENERIC_TYPE},
			{NdPromFlowVariableContent.FIELD_INITIAL_VALUE_SRL_EXPRESSION}};

	/**
	 * Indices into fieldNames, passed with it to PromContentUtils to choose each child's slot.
	 */
	private static final int NAME_POS = 0;
	private static final int TYPE_POS = 1;
	private static final int VALUE_POS = 2;
	private NdPromTextContent nameContent;
	private NdPromFlowTypeTextContent flowTypeContent;
	private NdPromFlowValueTextContent flowValueContent;
}
