/*
 * Presents a "task" element of the template tree as an editable flow task. Getters turn the child
 * elements into typed content objects on first use and cache them. Setters write the new content
 * into the element at the slot given by fieldNames, swap the cache, move ownership of the child
 * and fire a change event. Each cache has its own not-loaded marker: null for most,
 * PromTextContent.EMPTY for the ruleflow name, FlowOutputImpl.emptyOutputContent for the output
 * and UNSET_TYPE for the type code. init resets every marker after construction and on clone.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.PromTextContent;

import java.util.Vector;

public class NdPromFlowTaskContentImpl extends NamedFlowItem implements NdPromFlowTaskContent, NdPromFlowTask {

	/**
	 * init must run after super so the caches start at their markers; subType is set afterwards
	 * and init never touches it.
	 */
	public NdPromFlowTaskContentImpl(NdNamedContent flowElementContent, FlowElementIndexer indexer, int subType) {
		super(flowElementContent, indexer);
		this.init();
		this.subType = subType;
	}

	/**
	 * Builds a fresh task element for the given subType and wraps it with no indexer.
	 */
	public NdPromFlowTaskContentImpl(NdPromProject project, int subType) {
		this(createTaskContent(subType), null, subType);
	}

	/**
	 * Always adds implementation and return-type children. For subType 51 it also adds a
	 * ruleflow-name child and sets type "ruleflow functional", so getImplementationType later
	 * returns 3; any other subType gets "ruleset", which gives 1.
	 */
	private static NdNamedContent createTaskContent(int subType) {

		NdNamedContent taskContent = new NdNamedContent("task");
		taskContent.addElement(new NdNamedContent("implementation"));
		taskContent.addElement(new NdNamedContent("return-type"));

		if (subType == 51) {
			taskContent.addElement(new NdNamedContent("ruleflow-name"));
			taskContent.addAttribute("type", "ruleflow functional");
		} else {
			taskContent.addAttribute("type", "ruleset");
		}
		return taskContent;
	}

	/**
	 * ruleflowNameContent ends on the EMPTY marker, not on null, because that marker is what
	 * getRuleflowNameContent tests.
	 */
	private void init() {

		this.implementationNameContent = null;
		this.ruleflowNameContent = null;
		this.implementationType = UNSET_TYPE;
		this.flowReturnTypeContent = null;
		this.flowParameterContents = null;
		this.flowInputContents = null;
		this.flowOutputContent = FlowOutputImpl.emptyOutputContent;

		this.ruleflowNameContent = PromTextContent.EMPTY;
	}

	public NdPromTextContent getImplementationNameContent() {
		if (this.implementationNameContent == null) {
			this.implementationNameContent = PromContentUtils
					.toTextContent(this.node().getChildByName("implementation"));
		}
		return this.implementationNameContent;
	}

	/**
	 * The child is looked up only while the cache still holds PromTextContent.EMPTY; any other
	 * value, null included, is returned as is.
	 */
	public NdPromTextContent getRuleflowNameContent() {
		if (this.ruleflowNameContent == PromTextContent.EMPTY) {
			this.ruleflowNameContent = PromContentUtils
					.toTextContent(this.node().getChildByName("ruleflow-name"));
		}
		return this.ruleflowNameContent;
	}

	/**
	 * Maps the type attribute once: "ruleset" gives 1, "function" gives 2, "ruleflow functional"
	 * gives 3, and a missing or unknown value gives -1. Since UNSET_TYPE is -100 rather than -1,
	 * an unknown value is cached too and the attribute is not read again.
	 */
	public int getImplementationType() {

		if (this.implementationType == UNSET_TYPE) {

			String type = this.getStringAttribute("type", null);

			if ("ruleset".equals(type)) {
				this.implementationType = 1;
			} else if ("function".equals(type)) {
				this.implementationType = 2;
			} else if ("ruleflow functional".equals(type)) {
				this.implementationType = 3;
			} else {
				this.implementationType = -1;
			}
		}
		return this.implementationType;

	}

	public NdPromFlowReturnTypeTextContent getFlowReturnTypeContent() {
		if (this.flowReturnTypeContent == null) {
			this.flowReturnTypeContent = new FlowReturnTypeImpl(this.node().getChildByName("return-type"), this);
		}
		return this.flowReturnTypeContent;
	}

	/**
	 * Loads the Vector on the first call, then copies it into a new array on every call. Callers
	 * can change the array without touching the cache, but the elements themselves are shared.
	 */
	public NdPromFlowParameterTextContent[] getFlowParameterContents() {

		if (this.flowParameterContents == null) {
			this.flowParameterContents = FlowUtils.collectParameters(this.node(), this);
		}

		NdPromFlowParameterTextContent[] flowParameterContentsArray = new NdPromFlowParameterTextContent[this.flowParameterContents
				.size()];
		this.flowParameterContents.copyInto(flowParameterContentsArray);
		return flowParameterContentsArray;
	}

	public NdPromFlowInputTextContent[] getFlowInputContents() {

		if (this.flowInputContents == null) {
			this.flowInputContents = FlowUtils.collectInputs(this.node(), this);
		}

		NdPromFlowInputTextContent[] flowInputContentsArray = new NdPromFlowInputTextContent[this.flowInputContents
				.size()];
		this.flowInputContents.copyInto(flowInputContentsArray);
		return flowInputContentsArray;
	}

	/**
	 * The marker separates not-loaded from absent. With no output child the cache becomes null,
	 * and later calls return null without searching the node again.
	 */
	public NdPromFlowOutputContent getFlowOutputContent() {
		if (this.flowOutputContent == FlowOutputImpl.emptyOutputContent) {
			NdNamedContent outputElement = this.node().getChildByName("output");
			this.flowOutputContent = outputElement != null ? new FlowOutputImpl(outputElement, this) : null;
		}
		return this.flowOutputContent;
	}

	/**
	 * Renames the content to "implementation" so the element written into the node has the right
	 * name, then places it at IMPLEMENTATION_POS. The event's old value is the cached field, which
	 * is still null if the getter was never called.
	 */
	public void setImplementationNameContent(NdPromTextContent newImplementationName) {
		newImplementationName = PromContentUtils.renameTextContent("implementation",
				newImplementationName);
		PromContentUtils.updateNamedContent(this.node(), newImplementationName, fieldNames, IMPLEMENTATION_POS);
		NdPromTextContent oldContent = this.implementationNameContent;
		this.implementationNameContent = newImplementationName;
		this.firePropertyModified(this, this, null, "implementation", oldContent, newImplementationName);
	}

	/**
	 * The same steps as setImplementationNameContent, at RULEFLOW_NAME_POS. The old value is
	 * PromTextContent.EMPTY if the name was never read.
	 */
	public void setRuleflowNameContent(NdPromTextContent newRuleflowNameContent) {
		newRuleflowNameContent = PromContentUtils.renameTextContent("ruleflow-name",
				newRuleflowNameContent);
		PromContentUtils.updateNamedContent(this.node(), newRuleflowNameContent, fieldNames, RULEFLOW_NAME_POS);
		NdPromTextContent old = this.ruleflowNameContent;
		this.ruleflowNameContent = newRuleflowNameContent;
		this.firePropertyModified(this, this, null, "ruleflow-name", old, newRuleflowNameContent);
	}

	/**
	 * The reverse of getImplementationType. Codes other than 1, 2 and 3 throw
	 * NdRomRuntimeException before the node or the cache is changed, and the event's old value is
	 * always null.
	 */
	public void setType(int newImplementationType) {

		String implementationTypeAsString;

		switch (newImplementationType) {
		case 1:
			implementationTypeAsString = "ruleset";
			break;
		case 2:
			implementationTypeAsString = "function";
			break;
		case 3:
			implementationTypeAsString = "ruleflow functional";
			break;
		default:
			throw new NdRomRuntimeException(NdStrings.format("UnexpectedTaskTypeCode",
					new Integer(newImplementationType)));
		}

		this.setStringAttribute("type", implementationTypeAsString);
		this.implementationType = newImplementationType;
		this.firePropertyModified(this, this, null, "type", null, implementationTypeAsString);

	}

	/**
	 * The node is updated first, then ownership moves from the old cached child to the new one, so
	 * only the child now held stays adopted.
	 */
	public void setFlowReturnTypeContent(NdPromFlowReturnTypeTextContent newFlowReturnTypeContent) {
		PromContentUtils.updateNamedContent(this.node(), newFlowReturnTypeContent, fieldNames, RETURN_TYPE_POS);
		this.releaseChild(this.flowReturnTypeContent);
		NdPromFlowReturnTypeTextContent old = this.flowReturnTypeContent;
		this.flowReturnTypeContent = newFlowReturnTypeContent;
		this.adoptChild(newFlowReturnTypeContent);
		this.firePropertyModified(this, this, null, "return-type", old, newFlowReturnTypeContent);
	}

	/**
	 * Loads the cache first so the Vector lines up with the node's parameter children before idx
	 * is applied to both. idx must lie in 0..size, or Vector.insertElementAt throws
	 * ArrayIndexOutOfBoundsException. The event uses the same property name as input changes.
	 */
	public void insertFlowParameterContentAt(NdPromFlowParameterTextContent newFlowParameterContent, int idx) {

		if (this.flowParameterContents == null) {
			this.flowParameterContents = FlowUtils.collectParameters(this.node(), this);
		}

		PromContentUtils.insertContent(this.node(), newFlowParameterContent, fieldNames, PARAMETER_POS, idx);
		this.flowParameterContents.insertElementAt(newFlowParameterContent, idx);
		this.adoptChild(newFlowParameterContent);
		this.fireObjectAdded(this, this, null, "parameter-srl-generic-types", idx);
	}

	/**
	 * Removes the child from the node and the first equal entry from the cache, then releases it.
	 * The event gets index -1 because the position is never computed.
	 */
	public void removeFlowParameterContent(NdPromFlowParameterTextContent flowParameterContentToRemove) {
		if (this.flowParameterContents == null) {
			this.flowParameterContents = FlowUtils.collectParameters(this.node(), this);
		}
		PromContentUtils.removeContent(this.node(), flowParameterContentToRemove);
		this.flowParameterContents.removeElement(flowParameterContentToRemove);
		this.releaseChild(flowParameterContentToRemove);
		this.fireObjectRemoved(this, this, null, "parameter-srl-generic-types", -1);
	}

	/**
	 * Mirrors insertFlowParameterContentAt, using INPUT_POS and the inputs cache.
	 */
	public void insertFlowInputContentAt(NdPromFlowInputTextContent newFlowInputContent, int idx) {

		if (this.flowInputContents == null) {
			this.flowInputContents = FlowUtils.collectInputs(this.node(), this);
		}

		PromContentUtils.insertContent(this.node(), newFlowInputContent, fieldNames, INPUT_POS, idx);
		this.flowInputContents.insertElementAt(newFlowInputContent, idx);
		this.adoptChild(newFlowInputContent);
		this.fireObjectAdded(this, this, null, "parameter-srl-generic-types", idx);
	}

	public void removeFlowInputContent(NdPromFlowInputTextContent flowInputContentToRemove) {
		if (this.flowInputContents == null) {
			this.flowInputContents = FlowUtils.collectInputs(this.node(), this);
		}
		PromContentUtils.removeContent(this.node(), flowInputContentToRemove);
		this.flowInputContents.removeElement(flowInputContentToRemove);
		this.releaseChild(flowInputContentToRemove);
		this.fireObjectRemoved(this, this, null, "parameter-srl-generic-types", -1);
	}

	/**
	 * Follows the same node-first, release-then-adopt order as setFlowReturnTypeContent. The event
	 * is named "output-variable", while the child element is named "output".
	 */
	public void setFlowOutputContent(NdPromFlowOutputContent newFlowOutputContent) {
		PromContentUtils.updateNamedContent(this.node(), newFlowOutputContent, fieldNames, OUTPUT_POS);
		this.releaseChild(this.flowOutputContent);
		NdPromFlowOutputContent old = this.flowOutputContent;
		this.flowOutputContent = newFlowOutputContent;
		this.adoptChild(this.flowOutputContent);
		this.firePropertyModified(this, this, null, "output-variable", old, newFlowOutputContent);
	}

	/**
	 * Wraps the checked NdRomException from generate in NdRomRuntimeException, so callers need not
	 * declare it.
	 */
	public String getImplementation() {
		try {
			return this.getImplementationNameContent().generate();
		} catch (NdRomException nre) {
			throw new NdRomRuntimeException(nre);
		}
	}

	public String getRuleflowName() {
		try {
			return this.getRuleflowNameContent().generate();
		} catch (NdRomException nre) {
			throw new NdRomRuntimeException(nre);
		}
	}

	/**
	 * The cached content object also serves as the model type, so it must implement
	 * NdPromFlowReturnType or the cast throws ClassCastException.
	 */
	public NdPromFlowReturnType getFlowReturnType() {
		return (NdPromFlowReturnType) this.getFlowReturnTypeContent();
	}

	public NdPromFlowParameter[] getFlowParameters() {
		return FlowUtils.toParameterArray(this.getFlowParameterContents());
	}

	public NdPromFlowInput[] getFlowInputs() {
		return FlowUtils.toInputArray(this.getFlowInputContents());
	}

	/**
	 * A null output content casts to null, so this returns null when the task has no output child.
	 */
	public NdPromFlowOutput getFlowOutput() {
		return (NdPromFlowOutput) this.getFlowOutputContent();
	}

	/**
	 * Passes the return type, the parameter and input arrays and a possibly null output to
	 * collectEntityNodes; each getter loads its cache first if needed.
	 */
	public NdPromEntityNode[] getChildren() {
		Object[] objects = new Object[]{this.getFlowReturnType(), this.getFlowParameters(), this.getFlowInputs(),
				this.getFlowOutput()};
		return PromContentUtils.collectEntityNodes(objects);
	}

	protected String[][] allNames() {
		return fieldNames;
	}

	public int getType() {
		return 41;
	}

	public int getSubType() {
		return this.subType;
	}

	/**
	 * The clone starts from not-loaded markers and builds its views lazily, while subType keeps
	 * whatever super.clone set.
	 */
	public Object clone() {
		NdPromFlowTaskContentImpl clonedImpl = (NdPromFlowTaskContentImpl) super.clone();
		clonedImpl.init();
		return clonedImpl;
	}

	// implementation of NdPromEntityContent interface

	public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}

	// end of implementation of NdPromEntityContent interface

	private static final String[][] fieldNames = {{"comment"}, // 0
			{"name"}, // 1
			{"implementation"}, // 2
			{"return-type"}, // 3
			{"parameter"}, // 4
			{"input"}, // 5
			{"output"}, // 6
			{"ruleflow-name"} // 7
	};

	/**
	 * The marker for a type not read yet, kept apart from the -1 that getImplementationType caches
	 * for an unknown type.
	 */
	private static final int UNSET_TYPE = -100;
	/**
	 * Indices into fieldNames, passed with it to PromContentUtils to choose where each child
	 * element goes.
	 */
	private static final int IMPLEMENTATION_POS = 2;
	private static final int RULEFLOW_NAME_POS = 7;
	private static final int RETURN_TYPE_POS = 3;
	private static final int PARAMETER_POS = 4;
	private static final int INPUT_POS = 5;
	private static final int OUTPUT_POS = 6;

	private int implementationType;
	private NdPromTextContent implementationNameContent;
	private NdPromTextContent ruleflowNameContent;
	private NdPromFlowReturnTypeTextContent flowReturnTypeContent;
	/**
	 * Both stay null until first loaded. The insert and remove methods load them before editing,
	 * so they stay in step with the node's children.
	 */
	private Vector flowParameterContents;
	private Vector flowInputContents;
	private NdPromFlowOutputContent flowOutputContent;
	private int subType;
}
