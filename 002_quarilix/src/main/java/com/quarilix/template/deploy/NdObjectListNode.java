/*
 * Wraps a list instantiation whose elements may be of any node type. Constructors and delegate
 * setters check the list against this class's node type before storing it, and getItem maps a view
 * position to a list index before wrapping that element.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;

/** The list node class for lists with elements of arbitrary node type.
*/
public class NdObjectListNode extends NdListNodeBase {
	public NdObjectListNode (NdInstantiationList newEmptySlave, boolean checkSchema) {
		super ((NdInstantiationList)checkType(objectListNodeType,newEmptySlave,checkSchema));
	}

	public NdObjectListNode (NdInstantiationList newEmptySlave) {
		this (newEmptySlave, true);
	}

	public NdObjectListNode (NdInstanceNode instanceNode) {
		super(instanceNode);
	}

	public NdObjectListNode () {
		super();
	}

	/**
	 * Subclasses check their own type first, then call this with false, so this base check runs
	 * without schema checking.
	 */
	void setDelegateNodeChecked (NdInstanceNode newDelegate, boolean checkSchema) {
		checkType(objectListNodeType,newDelegate.toInstantiationElement(),checkSchema);
		super.setBLAZE_DelegateNode(newDelegate);
	}

	public void setBLAZE_DelegateNode (NdInstanceNode newDelegate) {
		setDelegateNodeChecked( newDelegate, true );
	}

	public NdInstanceNode getItem (int at) {
		// A view position is converted to a list index before the element is read.
		int index = getView().getListIndex( at );
		NdInstantiationList list = getInstantiationList();
		return createInstanceNode( list.getElement(index) );
	}

	public NdInstanceNodeType getBLAZE_NodeType () {
		return createNodeType (objectListNodeType);
	}
	
	static final NdInstanceNodeType objectListNodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdObjectListNode",
		new String[]{}, NdInstanceNode.instanceNodeType, false );
}
