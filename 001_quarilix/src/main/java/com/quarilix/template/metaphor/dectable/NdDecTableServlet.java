package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServer;

import java.io.Serializable;

/**
 * A convenience base class for servlet-based decision table rendering.
 */
public class NdDecTableServlet
	extends  NdMetaphorHmiServer
	implements Serializable {

	/**
	 * Creates the HMI server model.
	 */
	protected Object createHmiServerModel(String virtualDocumentName) {
		// The virtual document name is ignored; every call returns a new model.
		return new  NdDecTableHmiServerModel();
	}
	
	/**
	 * Returns the fully-qualified name of the model class that is passed to 
	 * a metaphor instance on creation.
	 */
	protected String getHmiServerModelClassName() {
		return NdDecTableHmiServerModel.class.getName();
	}
	
	/**
	 * Returns the fully-qualified name of the remote interface that extends
	 * the model interface.
	 */
	protected String getHmiServerModelRemoteInterfaceName() {
		// Derived from getRemoteInterfaceClass, so subclasses override only that method to change
		// both.
		return getRemoteInterfaceClass().getName();
	}

	/**
	 * Obtains the remote interface class of this servlet's model.
	 */
	protected Class getRemoteInterfaceClass() {
		return NdDecTableModel.class;
	}
}
