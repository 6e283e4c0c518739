package com.quarilix.template.engine;

/**
 * Thrown by the template engine when it cannot resolve a reference
 * that occurs in content of an instantiation model.
 */
public class NdTemplateUnsatisfiedReferenceException extends NdTemplateException 
implements NdContentSectionProblem {


	/**
	 * Transient, so both are null in a deserialized copy. createMessage reads instantiationNode
	 * when no explicit message was given.
	 */
	private transient NdContentElement node;
	private transient NdInstantiationElement instantiationNode;
	private boolean parameterNotFound;
	private String sectionName;

    NdTemplateUnsatisfiedReferenceException(NdContentElement node,
    	NdInstantiationElement instantiationNode,
		boolean isParameterNotFound,
		String sectionName) {
		// A null message means createMessage builds one from the instantiation node's display
		// path.
		this(node, instantiationNode, isParameterNotFound, sectionName, null);
    }

    NdTemplateUnsatisfiedReferenceException(NdContentElement node,
    	NdInstantiationElement instantiationNode,
		boolean isParameterNotFound,
		String sectionName,
		String message) {
		super(message);
		this.node = node;
		this.instantiationNode = instantiationNode;
		this.parameterNotFound = isParameterNotFound;
		this.sectionName = sectionName;
    }
    
    /**
     * @return the node, in the content model, whose reference was
     * not satisfied.
     */
    public NdContentElement getNode() {
        return node;
    }
    
	/**
	 * @return the instantiation node in which the reference was resolved.
	 */
    public NdInstantiationElement getInstantiationNode() {
        return instantiationNode;
    }
    
    /**
     * @return true if the parameter reference in the content model
     * was not satisfied by the instantiation model.  False if
     * the instantiation-id reference was not satisfied.
     */
    public boolean isParameterNotFound() {
        return parameterNotFound;
    }
    
	/**
	 * @return the name of the section of content that contains the
	 * unsatisfied reference.
	 */
	public String getSectionName() {
		return sectionName;
	}

	public String getMessage() {
		// Computed once and cached, so later calls do not touch the transient instantiation node.
		if (exceptionMessage == null) {
			exceptionMessage = createMessage();
		}
		return exceptionMessage;
	}
	
	public String createMessage() {
		// A non-empty message given at construction takes precedence. A null or empty one falls
		// back to the generic unsatisfied-reference text.
		String result = super.getMessage();
		if (result == null || result.length() == 0) {
			result = NdStrings.format1("UnsatisfiedRefToInstantiationModel", instantiationNode.getDisplayPath());
		}
		return result;
	}

}
