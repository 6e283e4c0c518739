/*
 * Collects the problems hit while resolving one content section of a template during
 * instantiation: parallel arrays of content nodes and their exceptions, plus the template,
 * instantiation element and section they came from. The constructors copy the given vectors into
 * arrays, and the getters return fresh array copies, so callers cannot change the stored arrays.
 * getMessage builds the text from the section name, template name and each exception's message
 * once, then caches it. writeObject forces that build before serializing, because the template,
 * element, section and nodes are transient.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdCompoundException;
import com.quarilix.util.NdLocalizedConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * An exception thrown by the template engine when it is instantiating
 * a template model and cannot fully resolve a content section.
 */
public class NdTemplateResolveException extends Exception 
implements NdContentSectionProblem, NdCompoundException {

	private transient NdTemplate template;
	private transient NdInstantiationElement instantiationElement;
	private transient NdContentSection contentSection;
	private transient NdContentElement[] problemNodes;
	/**
	 * Only exceptions and message are serialized. After deserialization the other fields are null,
	 * so getSectionName and buildMessage need message to be cached already.
	 */
	private Exception[] exceptions;
	private String message;
	
	NdTemplateResolveException(NdTemplate template,
		NdInstantiationElement instantiationNode,
		NdContentSection contentSection,
		Vector problemNodes,
		Vector exceptions) {
		this.template = template;
		this.instantiationElement = instantiationNode;
		this.contentSection = contentSection;
		this.problemNodes = new NdContentElement[problemNodes.size()];
		problemNodes.copyInto(this.problemNodes);
		this.exceptions = new Exception[exceptions.size()];
		exceptions.copyInto(this.exceptions);
	}
	
	/**
	 * Builds a new exception with the same template, element and section as currentException but
	 * with new problem lists.
	 */
	public NdTemplateResolveException(NdTemplateResolveException currentException,
		Vector problemNodes,
		Vector exceptions) {
		this(currentException.template,
			currentException.instantiationElement,
			currentException.contentSection,
			problemNodes,
			exceptions);
	}
	
	/**
	 * @return The name of the section of content that could not be
	 * properly resolved.
	 */
	public String getSectionName() {
		return contentSection.getSectionName();
	}

	public NdTemplate getTemplate() {
		return template;
	}
	
	public NdInstantiationElement getInstantiationElement() {
		return instantiationElement;
	}

	/**
	 * Casts without a check, so this throws ClassCastException when the element is not an
	 * NdInstantiation.
	 */
	public NdInstantiation getInstantiation() {
		return (NdInstantiation) instantiationElement;
	}
	
	public NdContentSection getContentSection() {
		return contentSection;
	}
	
	public NdContentElement[] getProblemNodes() {
		NdContentElement[] result = new NdContentElement[problemNodes.length];
		System.arraycopy(problemNodes, 0, result, 0, result.length);
		return result;
	}

	public Exception[] getExceptions() {
		Exception[] result = new Exception[this.exceptions.length];
		System.arraycopy(exceptions, 0, result, 0, result.length);
		return result;
	}

	public String getMessage() {
		if (message == null) {
			message = buildMessage();
		}
		return message;
	}
	
	private String buildMessage() {
		StringBuffer result = new StringBuffer(
			NdStrings.format2("UnableToFullyResolveContentSection",
				getSectionName(),
				getTemplate().getFullNameForErrorMessage())); 
		int exceptionCount = exceptions.length;
		// For three exceptions, the text gets a count line, then one indented line per problem,
		// numbered 1 to 3. With exactly one exception, its message follows on a new line. With
		// none, only the section line appears.
		if (exceptionCount > 1) {
			result.append(" \n");
			result.append(NdStrings.format1("NProblemsOccurredWhileResolving",
				Integer.toString(exceptionCount)));
			result.append(':');
			for (int index = 0; index < exceptionCount; index++) {
				String exceptionMessage = exceptions[index].getMessage();
				result.append("\n  ");
				result.append(NdStrings.format1("Problem",
					Integer.toString(index + 1)));
				result.append(NdLocalizedConstants.getColon());
				result.append(exceptionMessage);
			}
		}
		else if (exceptionCount == 1) {
			result.append('\n');
			result.append(exceptions[0].getMessage());
		}
		return result.toString();
	}
	
	private void writeObject(ObjectOutputStream s) throws IOException {
		// Make sure the exception message is computed
		// so it can be serialized.
		getMessage();
		NdDotNETLib.defaultWriteObjectHelper(s, this);
	}        		
	
	private void readObject(ObjectInputStream s) throws IOException,
		ClassNotFoundException {
		NdDotNETLib.defaultReadObjectHelper(s, this );
	}        		
	
	public String getFullMessage() {
		return getMessage();
	}

}
