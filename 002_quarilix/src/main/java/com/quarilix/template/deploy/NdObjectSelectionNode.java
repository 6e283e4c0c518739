package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;

/** The selection node class for lists with elements of arbitrary node type.
*/
public class NdObjectSelectionNode extends NdObjectListNode {
	
	/** Creates a new NdObjectSelectionNode wrapping the
	* specified list.
	* @param instantiation the list to wrap with the new NdObjectSelectionNode
	*		instance
	* @param checkSchema <TT>true</TT> if XML schema information should be followed as
	*		a check; <TT>false</TT> to use the minimum information required to make
	*		the object instance.
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectSelectionNode (NdInstantiationList instantiation, boolean checkSchema) {
		// The list is already checked against the selection type, so false stops NdObjectListNode
		// from checking it again.
		super ((NdInstantiationList)checkType (objectSelectionNodeType, instantiation, checkSchema), false);
	}

	/** Creates a new NdObjectSelectionNode wrapping the
	* specified list, with schema checking.
	* @param instantiation the list to wrap with the new NdObjectSelectionNode
	*		instance
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectSelectionNode (NdInstantiationList instantiation) {
		this (instantiation, true);
	}

	/** Creates a new NdObjectSelectionNode wrapping the
	*		object delegate of the specified instance node.
	*/
	public NdObjectSelectionNode (NdInstanceNode instanceNode) {
		super(instanceNode);
	}

	/** Creates a new uninitialized NdObjectSelectionNode
	*		instance.
	*/
	public NdObjectSelectionNode () {
		super();
	}

	void setDelegateNodeChecked (NdInstanceNode newDelegate, boolean checkSchema) {
		checkType(objectSelectionNodeType,newDelegate.toInstantiationElement(),checkSchema);
		// Same pattern as the modifiable list: check against the own type with the caller's flag,
		// then pass false up.
		super.setDelegateNodeChecked(newDelegate,false);
	}

	/** Returns the static type of the node wrapped by
	*the calling NdObjectSelectionNode
	*instance.
	* @see NdInstanceNodeType
	*/
	public NdInstanceNodeType getBLAZE_NodeType () {
		// The static type is passed through createNodeType rather than returned directly.
		return createNodeType(objectSelectionNodeType);
	}

	/**
	 * The final flag is true, the value every selection type here uses; the list types use false.
	 */
	static final NdInstanceNodeType objectSelectionNodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdObjectSelectionNode",
		new String[]{}, NdInstanceNode.instanceNodeType, true );
}
