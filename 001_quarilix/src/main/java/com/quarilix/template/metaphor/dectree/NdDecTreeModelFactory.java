/*
 * Creates decision tree models as NdDecTreeModelImpl objects and loads an instantiation element
 * into a model through the implementation's setMetaphorInstance.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

public class NdDecTreeModelFactory {

	public NdDecTreeModelFactory() {
	}

	public static NdDecTreeModel createDecTreeModel() {
		return new NdDecTreeModelImpl();
	}

	public static void setDecTreeInstance(NdDecTreeModel model, NdInstantiationElement instanceElement) throws NdMetaphorModelException, NdMetaphorWarningException {
		// A model of any other class makes this cast throw ClassCastException.
		NdDecTreeModelImpl implModel = (NdDecTreeModelImpl) model;
		implModel.setMetaphorInstance(instanceElement);
	}
}
