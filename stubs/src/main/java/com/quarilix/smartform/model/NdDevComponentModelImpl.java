// Stand-in for the component model of the smart-forms add-on (the forms generator, not part of
// this code): it names the business class it was initialized with and builds no components.
package com.quarilix.smartform.model;

import com.quarilix.smartforms.NdSmartFormsComponentModel;
import com.quarilix.smartforms.NdSmartFormsComponentModelNode;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.bom.BomClass;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class NdDevComponentModelImpl implements NdSmartFormsComponentModel
{
    private NdPromProject project;
    private BomClass bomClass;
    private Document modelDocument;

    /**
     * An empty document whose root element is named after the business class.
     */
    public Document getModelDocument()
    {
        if (modelDocument == null && bomClass != null)
        {
            try
            {
                modelDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            }
            catch (ParserConfigurationException e)
            {
                throw new IllegalStateException(e.getMessage());
            }
            modelDocument.appendChild(modelDocument.createElement(getBOMType()));
        }
        return modelDocument;
    }

    public void initialize(NdPromProject project, BomClass promBomClass)
    {
        this.project = project;
        this.bomClass = promBomClass;
        this.modelDocument = null;
    }

    /**
     * The document type is the business class name.
     */
    public String getDocumentType()
    {
        return getBOMType();
    }

    public String getBOMType()
    {
        return bomClass == null ? null : bomClass.getName();
    }

    public NdSmartFormsComponentModelNode[] getComponentModelNodes(String xpathReference)
    {
        return new NdSmartFormsComponentModelNode[0];
    }

    public NdSmartFormsComponentModelNode getComponentModelNode(String xpathReference)
    {
        return null;
    }

    public void generateEntireModel()
    {
    }

    public Map getAllCustomNamespaces()
    {
        return new HashMap();
    }
}
