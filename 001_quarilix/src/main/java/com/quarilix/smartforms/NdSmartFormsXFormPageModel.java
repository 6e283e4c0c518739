package com.quarilix.smartforms;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Root of the page model hierarchy. Extending Cloneable lets Object.clone copy implementations
 * without throwing CloneNotSupportedException. An implementation is not usable until one
 * initialize overload has run.
 */
public interface NdSmartFormsXFormPageModel extends Cloneable {

    /**
     * This method must be called to bootstrap the
     * class and prepare it for page loading or
     * page rendering. This method or the other initialize
     * methods should be called prior to performing any modifications
     * or retrieval of document information
     *
     * @throws NdSmartFormsInitializationException if the page model cannot be initialized
     */

    void initialize() throws NdSmartFormsInitializationException;

    /**
     * Initializes the page model from the given well-formed XML.
     */

    void initialize(String xml) throws NdSmartFormsInitializationException;

    /**
     * Initializes the page model from the given document.
     */

    void initialize(Document documentModel) throws NdSmartFormsInitializationException;

    /**
     * Initializes the page model from the document stored in the given file.
     */

    void initialize(File documentModelFile) throws NdSmartFormsInitializationException;

    /**
     * Saves the document model
     *
     * @param output the output stream
     * @throws java.io.IOException if the document model cannot be written to the output stream
     */

    void savePageModel(Writer output) throws IOException;


    /**
     * Stores the model in the file
     *
     * @param file the file location
     * @throws java.io.IOException if a problem occurs
     */

    void savePageModel(String file) throws IOException;


    /**
     * Returns the document model for this page.
     *
     * @return the document model representation
     */

    Document getDocument();

    /**
     * This method returns the form variables specified in
     * <smartforms:variable> </smartforms:variable> elements.
     *
     * @return the variables specified
     */

    Hashtable getFormVariables();

    /**
     * This method returns the form parameters specified in
     * <smartforms:parameters> </smartforms:parameters> elements.
     *
     * @return the parameters specified
     */

    Hashtable getFormParameters();

    /**
     * This method returns a Hashtable containing a lookup
     * table of the elements contained in the document model
     * using their id as the key. You should treat the objects
     * in the map as read-only.
     *
     * @return the hashtable map of the elements
     */

    Hashtable getInstanceMap();

    /**
     * This method returns the corresponding model node
     * in what is considered the static model element
     *
     * @param xpath the name of the element in a valid xpath format
     * @return the document element
     */

    Node getModelNode(String xpath);

    /**
     * This method removes all internal references
     * to the form variables
     */

    void deleteFormVariables();


    /**
     * This method removes all internal references to
     * form parameters
     */

    void deleteFormParameters();

    /**
     * This method gets the form properties object that
     * is used to contain information about the form
     *
     * @return the form properties object
     */

    NdSmartFormsProperties getFormProperties();

    /**
     * Public override of the protected Object.clone, so a clone can be requested through this
     * interface. NdDevSmartFormsPageModel redeclares it with the same signature.
     */
    Object clone();
}
