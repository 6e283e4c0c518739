package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Thrown when errors occur while generating default values for a template.
 */
public class NdDefaultValueException extends NdTemplateNodesException {

	/**
	 * Transient, so it is not serialised. After deserialisation getInstantiationElement returns
	 * null.
	 */
	private transient NdInstantiationElement instantiationElement;

	NdDefaultValueException(NdInstantiationElement ie, 
			NdTemplate template, 
			Vector exceptions,
			Vector nodes) {
		super(template, exceptions, nodes);
		instantiationElement = ie;
	}

	/**
	 * This variant derives the problem nodes from the exceptions instead of taking them from the
	 * caller.
	 */
	NdDefaultValueException(NdInstantiationElement ie, NdTemplate template, Vector exceptions) {
		super(template);
		instantiationElement = ie;

		int exceptionSize = exceptions.size();
		Vector probNodes = new Vector(exceptionSize);
		// Only missing-value and missing-argument exceptions contribute a node. Other exception
		// types add a null entry so nodes stay aligned with exceptions.
		for ( int i = 0; i < exceptionSize; i++ ) {
			Exception ex = (Exception) exceptions.elementAt(i);
			if ( ex instanceof NdMissingValueException ) {
				probNodes.addElement(
					((NdMissingValueException)ex).getParameter() );
			}
			else if ( ex instanceof NdMissingArgumentException ) {
				probNodes.addElement(
					((NdMissingArgumentException)ex).getParameter() );
			}
			else {
				probNodes.addElement(null);
			}
		}
		setProblemNodes(probNodes);
		setProblemExceptions(exceptions);
	}

	/**
	 *  Retrieve the instantiation element that caused the error.
	 *
	 */
	public NdInstantiationElement getInstantiationElement() {
		return instantiationElement;
	}

    /**
     * Get a message describing the problem.
     */
    public String getMessage() {
        // Built on first request and then cached in the inherited field.
        if (exceptionMessage==null) {
        	exceptionMessage = createMessage();
        }

        return exceptionMessage;
    }

	/**
	 * Create a message describing the problem.
	 */
	public String createMessage() {
		StringBuffer buf = new StringBuffer(getSummaryMessage());
		Exception[] exceptions = getExceptions();
		NdTemplateElement[] nodes = getProblemNodes();
		// For each entry: a line naming the node, then "[i] " with the exception message, counting
		// from 0.
		for (int i = 0; i < exceptions.length; i++) {
			buf.append("\n");
			if (nodes[i] != null) {
				buf.append(
					NdStrings.format1("ErrorAtNode", 
					                                     nodes[i].getFullNameForErrorMessage() ) );
				buf.append("\n");
			}
			buf.append("[" + i + "] ");
			buf.append(exceptions[i].getMessage());
		}
		
		return buf.toString();
	}
    /**
     * Get a summary message describing the problem.
     */
    public String getSummaryMessage() {
		// Built on first request and then cached.
		if (exceptionSummaryMessage==null) {
			exceptionSummaryMessage = createSummaryMessage();
		}

		return exceptionSummaryMessage;
    }

	/**
	 * Create a summary message describing the problem.
	 */
	public String createSummaryMessage() {
		return NdStrings.format1("ErrorsWhileGeneratingDefaultValues",
			TemplateLocationNames.describeTemplate(getTemplate())
		);
	}
}
