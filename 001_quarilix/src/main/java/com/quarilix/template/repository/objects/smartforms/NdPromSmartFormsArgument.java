/*
 * Adapts an instantiation element into an action argument by passing it unchanged to
 * OperandWrapper.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;

public class NdPromSmartFormsArgument extends OperandWrapper {

	public NdPromSmartFormsArgument(NdInstantiationElement element) {
		super(element);
	}

}
