package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdCompoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Base exception for template problems that refer to multiple nodes and
 * exceptions.
 */
public abstract class NdTemplateNodesException extends Exception implements NdCompoundException {

	/**
	 * Both fields are transient: a deserialized copy has a null template, and readObject replaces
	 * the nodes with a list of nulls, one per exception. Only problemExceptions is serialized.
	 */
	private transient NdTemplate template;
	private transient Vector problemNodes;
	private Vector problemExceptions;
	
	/**
	 * Used by getMessage() to cache the computed message.
	 */
	protected String exceptionMessage;

	/**
	 * Used to cache the summary message so that it is available when the
	 * exception is serialized.
	 */
	protected String exceptionSummaryMessage;
	
	/**
	 * The vectors are stored as passed, not copied, so later changes by the caller show through
	 * here. The set methods store a clone instead.
	 */
	NdTemplateNodesException(NdTemplate template, Vector problemNodes, Vector problemExceptions) {
		this.template = template;
		this.problemNodes = problemNodes;
		this.problemExceptions = problemExceptions;
	}

	/**
	 * This constructor leaves both problem lists null. The set methods must be called before the
	 * list accessors or getProblemMessage are used.
	 */
	NdTemplateNodesException(NdTemplate template) {
		this.template = template;
	}

	public NdTemplate getTemplate() {
		return template;
	}
	
	/**
	 * @return The list of nodes that this exception was thrown from.
	 * This list is parallel to the getExceptions array.  An entry may be null
	 * for problems that are not tied to a node.  To obtain the string description
	 * of the problem the getProblemMessage/getFullMessage methods should be used.
	 * 
	 */
	public NdTemplateElement[] getProblemNodes() {
		NdTemplateElement[] elements = new NdTemplateElement[problemNodes.size()];
		problemNodes.copyInto(elements);
		return elements;
	}

	Vector getProblemNodeList() {
		return problemNodes;
	}
	
	void setProblemNodes(Vector problemNodes) {
		this.problemNodes = (Vector) problemNodes.clone();
	}

	/**
	 * @return The list of exceptions that were caught during the operation
	 * that threw this exception.  This list is parallel to the getProblemNodes
	 * array.  To obtain the string description of the problem the
	 * getProblemMessage/getFullMessage methods should be used.
	 * 
	 */
	public Exception[] getExceptions() {
		Exception[] result = new Exception[problemExceptions.size()];
		problemExceptions.copyInto(result);
		return result;
	}

	public String getFullMessage() {
		return getMessage() + '\n' + getSummaryMessage();
	}
	
	Vector getProblemExceptions() {
		return problemExceptions;
	}
	
	void setProblemExceptions(Vector problemExceptions) {
		this.problemExceptions = (Vector) problemExceptions.clone();
	}

	public int getProblemCount() {
		return problemExceptions.size();
	}
	
	/**
	 * index must be valid in both parallel lists. A null node is not an error; the format call
	 * then gets a null description.
	 */
	public String getProblemMessage(int index) {
		NdTemplateElement node = (NdTemplateElement) problemNodes.elementAt(index);
		String exceptionMessage = ((Exception) problemExceptions.elementAt(index)).getMessage();
		String nodeDescription = null;
		if (node != null) {
			nodeDescription = node.getDescription();
		}
		return NdStrings.format2("InvalidTemplateProblemMsg",
			exceptionMessage,
			nodeDescription);
	}
	
	// Abstract
	
	public abstract String getSummaryMessage();
	
	/**
	 * Both messages are computed while the transient template and nodes are still present, so the
	 * cached strings are what gets written.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		// Make sure the exception message is computed
		// so it can be serialized.
		getMessage();
		getSummaryMessage();
		NdDotNETLib.defaultWriteObjectHelper(s, this);
	}        		

	private void readObject(ObjectInputStream s) throws IOException,
		ClassNotFoundException {
		NdDotNETLib.defaultReadObjectHelper(s, this );
		// Node objects are not carried across serialization. A list of null nodes keeps the
		// node list parallel to the serialized exceptions counted by getProblemCount.
		initProblemNodes();
	}        		

	private void initProblemNodes() {
		problemNodes = new Vector();
		if (problemExceptions != null) {
			problemNodes.setSize(problemExceptions.size());
		}
	}


}
