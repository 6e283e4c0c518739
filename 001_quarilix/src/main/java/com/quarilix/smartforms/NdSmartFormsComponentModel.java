package com.quarilix.smartforms;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.bom.BomClass;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * ***************************************************
 * <p/>
 * This interface represents a business model object used
 * for components in a page model.
 */

public interface NdSmartFormsComponentModel {

    /**
     * Returns the document that represents the actual model.
     *
     * @return the document that represents the actual model
     */

    public Document getModelDocument();


    /**
     * Initialize the component model using a project
     * and a BOM class object.
     * This method will load the schema linked to that BOM class
     * object and build the Document object that represents
     * the model
     *
     * @param project      the project
     * @param promBomClass the BOM class object
     */

    public void initialize(NdPromProject project, BomClass promBomClass);

    /**
     * Returns the type of document supported by this object
     *
     * @return the document type
     */
    String getDocumentType();

    /**
     * This method returns the BOM type corresponding to this
     * Component model. Null is returned if this does not
     * have an associated BOM type.
     *
     * @return the bom type for the component
     */

    String getBOMType();

    /**
     * Returns all component model nodes for a particular
     * xpath expression applied to the document.
     * See: {@link NdSmartFormsComponentModelNode#getXPath}
     *
     * @param xpathReference an xpath expression to search for
     * @return component model nodes
     */
    NdSmartFormsComponentModelNode[] getComponentModelNodes(String xpathReference);

    /**
     * Returns a component model node for a particular
     * xpath expression applied to the document.
     * See: {@link NdSmartFormsComponentModelNode#getXPath}
     *
     * @param xpathReference an xpath expression to search for
     * @return component model node
     */
    NdSmartFormsComponentModelNode getComponentModelNode(String xpathReference);

    /**
     * Generates the entire component model. This is an expensive
     * call.
     */

    void generateEntireModel();
    
    /**
     * Returns a map of custom namespaces used in the full model
     */
    Map getAllCustomNamespaces();    
}
