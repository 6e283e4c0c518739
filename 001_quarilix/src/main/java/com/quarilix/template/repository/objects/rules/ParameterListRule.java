/*
 * Holds a rule's parameter list, mirroring the node's "parameter" children in a Vector filled on
 * first use. Reads return a copy of that list, while inserts and removals change both the node and
 * the list and fire an object event tagged "parameters" against the parent.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

import java.util.Vector;

class ParameterListRule extends AbstractPromContentNode implements
	RuleParametersContainer {

	/**
	 * Empty implementation: getParameters returns null rather than an empty array, removal reports
	 * -1 and insertion is ignored.
	 */
	final static RuleParametersContainer NULL_PARAMETERS =
		new RuleParametersContainer() {

		@Override
		public NdPromSrlParameterContent[] getParameters() {
	    	return null;
		}

		@Override
		public int removeParameter(NdPromSrlParameterContent parameter) {
	    	return -1;
		}

		@Override
		public void insertParameterAt(NdPromSrlParameterContent parameter, int index) { }
	};
	
    private static final String[][] PARAMETER_NAMES = {
		{ "parameter" }
    };
	
    private Vector parameters = null;

    ParameterListRule(NdNamedContent content, SrlFunctionalContentBase node) {
	super(content, node);
    }

    @Override
    public NdPromSrlParameterContent[] getParameters() {
	if (parameters == null)
	    parameters = SrlNodeFactory.createListItems(node(), getParent());
	NdPromSrlParameterContent[] tmp =
	    new NdPromSrlParameterContent[parameters.size()];
	// Copying into a fresh array keeps callers from changing the cached Vector through the
	// returned result.
	parameters.copyInto(tmp);
	return tmp;
    }

    @Override
    public void insertParameterAt(NdPromSrlParameterContent
			    		parameter, int index) {
	if (parameters == null)
	    parameters = SrlNodeFactory.createListItems(node(), getParent());
	
	SrlNodeFactory.insertContent(node(), parameter,
			PARAMETER_NAMES, 0, index);
	parameters.insertElementAt(parameter, index);
	fireObjectAdded(this, this, getParent(), "parameters", index);
    }

    @Override
    public int removeParameter(NdPromSrlParameterContent parameter) {
		if (parameters == null)
			parameters = SrlNodeFactory.createListItems(node(), getParent());
		SrlNodeFactory.removeContent(node(), parameter);
		int index = parameters.indexOf(parameter);
		// An index of -1 means the parameter was not in the list, so no removal event fires and -1
		// is returned.
		if (index > -1) {
	    	parameters.removeElementAt(index);
	    	fireObjectRemoved(this, this, getParent(), "parameters", index);
		}
		return index;
    }
}
