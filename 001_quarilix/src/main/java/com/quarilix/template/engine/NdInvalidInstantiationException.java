/*
 * Checked exception reporting that an instantiation element is invalid. It carries the problem
 * nodes, one exception per problem, and optionally a sub-instantiation failure attached after
 * construction. The full message is a localized header with the element's display path, then a
 * count, then each problem's message; the short message is the header alone. Both are built on
 * first request and cached, and writeObject builds them before serializing because the element and
 * the problem nodes are transient.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdCompoundException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class NdInvalidInstantiationException extends NdTemplateException implements NdCompoundException
{
	private transient NdInstantiationElement element;
	private transient NdInstantiationElement problemNodes[];
	private Exception exceptions[];
	private NdSubInstantiationException subInstantiationException;
	private String shortMessage;

	NdInvalidInstantiationException(NdInstantiationElement element, Vector problemNodes,
		Vector errors)
	{
		this.element = element;
		// Both Vectors are copied into arrays, so later changes to the caller's Vectors do not
		// reach this exception.
		this.problemNodes = new NdInstantiationElement[problemNodes.size()];
		problemNodes.copyInto(this.problemNodes);
		exceptions = new Exception[errors.size()];
		errors.copyInto(exceptions);
		subInstantiationException = null;
	}

	public NdInstantiationElement getElement()
	{
		return element;
	}

	public NdInstantiationElement[] getProblemNodes()
	{
		// Returns a copy so that callers cannot change the stored array.
		NdInstantiationElement nodes[] = new NdInstantiationElement[problemNodes.length];
		System.arraycopy(problemNodes, 0, nodes, 0, problemNodes.length);
		return nodes;
	}

	public Exception[] getExceptions()
	{
		Exception exceptions[] = new Exception[this.exceptions.length];
		System.arraycopy(this.exceptions, 0, exceptions, 0, this.exceptions.length);
		return exceptions;
	}

	public NdInstantiation[] getProblemSubInstantiations()
	{
		// Without an attached sub-instantiation exception, this and the next accessor return empty
		// arrays rather than null.
		return subInstantiationException != null ? subInstantiationException.getSubInstantiations() : new NdInstantiation[0];
	}

	public Exception[] getSubInstantiationExceptions()
	{
		return subInstantiationException != null ? subInstantiationException.getExceptions() : new Exception[0];
	}

	public NdSubInstantiationException getSubInstantiationException()
	{
		return subInstantiationException;
	}

	void setSubInstantiationException(NdSubInstantiationException exception)
	{
		subInstantiationException = exception;
	}

	public String getMessage()
	{
		if(exceptionMessage == null)
			exceptionMessage = createMessage();
		return exceptionMessage;
	}

	public String createMessage()
	{
		StringBuffer buffer = new StringBuffer(NdStrings.format1("InstantiationElementNotValid", element.getDisplayPath()));
		// The count comes from the exceptions, not from problemNodes. For example, two errors give
		// the header, the count "2", then "ProblemNode" 0 and "ProblemNode" 1, each followed by
		// its message and separated by blank lines.
		int numProblemNodes = exceptions.length;
		if(numProblemNodes > 0)
		{
			buffer.append("\n");
			buffer.append(NdStrings.format1("ThereAreNProblemNodes", Integer.toString(numProblemNodes)));
			for(int i = 0; i < numProblemNodes; i++)
			{
				String message = exceptions[i].getMessage();
				buffer.append("\n\n");
				buffer.append(NdStrings.format1("ProblemNode", Integer.toString(i)));
				buffer.append(" ");
				buffer.append(message);
			}

		}
		return buffer.toString();
	}

	public String getShortMessage()
	{
		// getMessage does not build this text, so writeObject requests it separately.
		if(shortMessage == null)
			shortMessage = NdStrings.format1("InstantiationElementNotValid", element.getDisplayPath());
		return shortMessage;
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		getMessage();
		getShortMessage();
		NdDotNETLib.defaultWriteObjectHelper(out, this);
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		NdDotNETLib.defaultReadObjectHelper(in, this);
		// problemNodes is transient, so it is replaced with an empty array; getProblemNodes on a
		// deserialized exception then returns no nodes.
		clearProblemNodes();
	}

	private void clearProblemNodes()
	{
		problemNodes = new NdInstantiationElement[0];
	}

	public String getFullMessage()
	{
		return getMessage();
	}
}
