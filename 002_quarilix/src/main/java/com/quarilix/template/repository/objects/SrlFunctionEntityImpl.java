/*
 * Presents a function section of a template, located as the srl/function named content, and
 * renders it as source-like text. loadFunction caches the node on first use, and every getter
 * calls it before reading, so the getters can be called in any order. The type and parameters are
 * parsed from the function node itself and the body statements from its structured-body child. The
 * comment, name and execution mode are plain text children. toString joins these pieces into a
 * function declaration.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class SrlFunctionEntityImpl extends AbstractTemplateSection
	implements NdTemplateRepositorySrlFunctionEntity {
	/**
	 * Cached function node; it stays null until loadFunction finds it.
	 */
	private NdNamedContent functionContent;

    SrlFunctionEntityImpl(String name,
        TemplateDirectory parentDirectory,
        NdTemplateRepositoryManager repositoryManager) {
        super(name, parentDirectory);
    }
	/**
	 * Looks the node up only while the cache is empty, so repeated getters share one lookup.
	 */
	private void loadFunction() {
		if (functionContent == null)
			functionContent = findNamedContent("srl", "function");
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#getComment()
	 */
	public String getComment() {
		loadFunction();
		return SrlObjectBase.getTextContent(
			functionContent.getChildByName("comment"));
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#getName()
	 */
	public String getName() {
		loadFunction();
		return SrlObjectBase.getTextContent(
			functionContent.getChildByName("name"));
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#getFunctionalExecutionMode()
	 */
	public String getFunctionalExecutionMode() {
		loadFunction();
		return SrlObjectBase.getTextContent(
			functionContent.getChildByName("functional-execution-mode"));
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#getSrlGenericType()
	 */
	public NdTemplateRepositorySrlGenericType getSrlGenericType() {
		loadFunction();
		// The generic type is parsed from the whole function node, not from a named child as in
		// the variable wrapper.
		return SrlObjectBase.parseGenericType(functionContent);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#getSrlParameters()
	 */
	public NdTemplateRepositorySrlParameter[] getSrlParameters() {
		loadFunction();
		// Parameters are also parsed from the whole function node.
		return SrlObjectBase.parseParameters(functionContent);
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#getBodySrlStmts()
	 */
	public NdTemplateRepositorySrlStmt[] getBodySrlStmts() {
		loadFunction();
		return SrlObjectBase.parseStmts(
			functionContent.getChildByName("structured-body"));
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#setComment(java.lang.String)
	 */
	public void setComment(String comment) {
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#setName(java.lang.String)
	 */
	public void setName(String name) {
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#setFunctionalExecutionMode(java.lang.String)
	 */
	public void setFunctionalExecutionMode(String functionalExecutionMode) {
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#setSrlGenericType(com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType)
	 */
	public void setSrlGenericType(NdTemplateRepositorySrlGenericType srlGenericType) {
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#setSrlParameters(com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter[])
	 */
	public void setSrlParameters(NdTemplateRepositorySrlParameter[] srlParameters) {
	}

	/* (non-Javadoc)
	 * @see com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity#setBodySrlStmts(com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt[])
	 */
	public void setBodySrlStmts(NdTemplateRepositorySrlStmt[] bodySrlStmts) {
	}
	
	/**
	 * Example: name f, one parameter p, return type T and one statement s give the lines "function
	 * f", "for {", p, "}", "returning a T", "is {", s, "}".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String comment = getComment();
		if (comment != null)
			sb.append("// ").append(comment).append('\n');
		sb.append("function ").append(getName());
		NdTemplateRepositorySrlParameter[] parameters = getSrlParameters();
		// The for block is written only for a non-null, non-empty parameter list, and a null
		// return type leaves out the returning clause.
		if (parameters != null && parameters.length > 0) {
			sb.append("\nfor {\n");
			for (int i=0; i < parameters.length; i++) {
				if (i > 0)
					sb.append(",\n");
				sb.append(parameters[i].toString());
			}
			sb.append("\n}");
		}
		NdTemplateRepositorySrlGenericType genericType = getSrlGenericType();
		if (genericType != null)
			sb.append("\nreturning a ").append(genericType.toString());
		sb.append("\nis {\n");
		
		NdTemplateRepositorySrlStmt[] stmts = getBodySrlStmts();
		// Each statement is followed by a newline. A null body array leaves "is {" followed
		// directly by "}".
		if (stmts != null)
			for (int i=0; i < stmts.length; i++)
				sb.append(stmts[i].toString()).append('\n');
		
		sb.append("}\n");
		return sb.toString();
	}

}
