package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdCompoundException;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Thrown when errors occur in generating sub-instantiations of a template.
 */
public class NdSubInstantiationException extends NdTemplateException implements NdCompoundException {
	/**
	 * container and subInstantiations are transient; only exceptions is serialized.
	 */
	private transient Object container;
	private transient Vector subInstantiations;
	private Vector exceptions;

	/**
	 * Create a new NdSubInstantiationException object for a given container
	 * with given lists of sub-instantiations and exceptions.
	 */
	NdSubInstantiationException(Object theContainer, Vector theInstantiations,
			Vector theExceptions) {
		container = theContainer;
		subInstantiations = theInstantiations;
		exceptions = theExceptions;
	}

	/**
	 * Return the object that contained the items being instantiated
	 * that caused the exception.
	 */
	public Object getContainer() {
		return container;
	}

	/**
	 * Return the array of sub-instantiations.
	 */
	public NdInstantiation[] getSubInstantiations() {
		// Every entry must be an NdInstantiation, or copyInto throws ArrayStoreException.
		NdInstantiation[] retval = new NdInstantiation[subInstantiations.size()];
		subInstantiations.copyInto(retval);
		return retval;
	}

	/**
	 * Return the array of exceptions encountered during instantiation.
	 */
	public Exception[] getExceptions() {
		// Every entry must be an Exception, or copyInto throws ArrayStoreException.
		Exception[] retval = new Exception[exceptions.size()];
		exceptions.copyInto(retval);
		return retval;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		NdDotNETLib.defaultWriteObjectHelper(s, this);
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		NdDotNETLib.defaultReadObjectHelper(stream, this);
		// After deserialization container is null and the sub-instantiation list is empty.
		initSubInstantiations();
	}

	private void initSubInstantiations() {
		// the field is transient, so start with an empty list after deserialization
		subInstantiations = new Vector();
	}

	public String getFullMessage() {
		return NdWrappedExceptionSupport.getFullMessage(this);
	}
}
