package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
	Base class for comparatively modifiable lists of string field instances.
*/
public abstract class NdStringValueListNodeBase
	extends NdValueListNodeBase {
	protected NdStringValueListNodeBase(
		NdInstantiationList instantiation) {
		super(instantiation);
		}

	protected NdStringValueListNodeBase(NdInstanceNode instanceNode) {
		super(instanceNode);
		}

	protected NdStringValueListNodeBase() {
		}

	public void setBLAZE_DelegateNode(NdInstanceNode node) {
		NdInstanceNode.checkType(listBaseNodeType,
			node.toInstantiationElement(), true);
		super.setBLAZE_DelegateNode(node);
		}

	/**
		Returns an array of values that contains available display values
		for the list.
	*/
	public String[] getAllowedDisplayValues() {
		// The cast requires the list to return a String array; any other array type throws
		// ClassCastException.
		return (String[]) getInstantiationList().getAllowedDisplayValues();
		}

	/**
		Returns an array of values that contains allowed values for the
		list.
	*/
	public String[] getAllowedValues() {
		return (String[]) getInstantiationList().getAllowedJavaValues();
		}

	/**
	 * Item nodes are built without a type check, relying on the list's element type.
	 */
	NdStringValueNode newItemNode(NdValuedInstance item) {
		return new NdStringValueNode(item, false);
		}

	/**
	 * The index counts positions in the view and is converted to a list index first.
	 */
	public NdStringValueNode getItem(int index) {
		return newItemNode(
			(NdValuedInstance) getInstantiationList().getElement(
				getView().getListIndex(index)));
		}

	public void remove(NdStringValueNode node) {
		super.removeNode(node);
		}

	/**
	 * Shared by the string list and string selection classes, which check their own types as well.
	 */
	static final NdInstanceNodeType listBaseNodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdStringValueListNodeBase",
		new String[] {
			"com.quarilix.template.deploy.NdObjectValueListNode",
			"com.quarilix.template.deploy.NdObjectModifiableListNode"
			},
		NdStringValueNode.nodeType, false);
	}
