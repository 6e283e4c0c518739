/*
 * Holds generated content and records the instantiation element it belongs to and whether it may
 * hold text. Its content element is the original element inherited from the annotated superclass.
 * Its text is its children's text joined in index order.
 */
package com.quarilix.template.engine;

/**
 * A content container that holds dynamically generated content.
 */
class DynamicContentContainer extends AnnotatedContentContainer implements DynamicNode {
	
	private NdInstantiationElement instantiationElement;
	private boolean flag;
	
	/**
	 * Build from dynamic content.
	 */
	DynamicContentContainer (DynamicContent original, NdInstantiationElement root, boolean canHoldText) {
		super(original);
		this.instantiationElement = root;
		// Fixed at construction; canHoldText always answers with this value.
		this.flag = canHoldText;
	}

	/*
	 * @see com.quarilix.template.engine.NdContentContainer#canHoldText()
	 */
	boolean canHoldText() {
		return flag;
	}
	
	/*
	 * @see com.quarilix.template.engine.AnnotatedElement#isAnnotatedDynamicNode()
	 */
	public boolean isAnnotatedDynamicNode() {
		return true;
	}

	/*
	 * @see com.quarilix.template.engine.NdContentElement#getText()
	 */
	public String getText() {
		// Walks the children by index through getElementAt rather than copying the array. With no
		// children the empty buffer gives "".
		StringBuffer rVal = new StringBuffer();
		int elementCount = getElementCount();
		for (int i = 0; i < elementCount; ++i) {
			rVal.append(getElementAt(i).getText());
		}
		return rVal.toString();
	}

	/*
	 * @see com.quarilix.template.engine.DynamicNode#getContentElement()
	 */
	public NdContentElement getContentElement() {
		// Same value as getOriginalContentElement, so it is null when the container was built from
		// null content.
		return getOriginalContentElement();
	}
	
	/*
	 * @see com.quarilix.template.engine.DynamicNode#getInstantiationElement()
	 */
	public NdInstantiationElement getInstantiationElement() {
		return instantiationElement;
	}
	
}
