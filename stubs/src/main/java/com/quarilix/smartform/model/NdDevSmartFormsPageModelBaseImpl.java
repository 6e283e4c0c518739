// Stand-in for the page model of the smart-forms add-on (the forms generator, not part of this
// code): it keeps the XForms model document a caller gives it and the settings set on it, and
// generates nothing.
package com.quarilix.smartform.model;

import com.quarilix.smartforms.NdDevSmartFormsPageModelBase;
import com.quarilix.smartforms.NdI18NStringsSection;
import com.quarilix.smartforms.NdSmartFormsComponentModel;
import com.quarilix.smartforms.NdSmartFormsInitializationException;
import com.quarilix.smartforms.NdSmartFormsProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Model document, component model, form variables, parameters, instances and properties of a
 * page or form.
 */
public abstract class NdDevSmartFormsPageModelBaseImpl implements NdDevSmartFormsPageModelBase
{
    private Document document;
    private NdSmartFormsComponentModel componentModel;
    private Hashtable formVariables = new Hashtable();
    private Hashtable formParameters = new Hashtable();
    private Hashtable instanceMap = new Hashtable();
    private NdSmartFormsProperties formProperties = new Properties();
    private Map customNamespaces = new HashMap();

    public void initialize() throws NdSmartFormsInitializationException
    {
        document = newBuilder().newDocument();
    }

    public void initialize(String xml) throws NdSmartFormsInitializationException
    {
        try
        {
            document = newBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new NdSmartFormsInitializationException(e);
        }
    }

    public void initialize(Document documentModel) throws NdSmartFormsInitializationException
    {
        document = documentModel;
    }

    public void initialize(File documentModelFile) throws NdSmartFormsInitializationException
    {
        try
        {
            document = newBuilder().parse(documentModelFile);
        }
        catch (Exception e)
        {
            throw new NdSmartFormsInitializationException(e);
        }
    }

    private static DocumentBuilder newBuilder() throws NdSmartFormsInitializationException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder();
        }
        catch (Exception e)
        {
            throw new NdSmartFormsInitializationException(e);
        }
    }

    public void savePageModel(Writer output) throws IOException
    {
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(output));
        }
        catch (TransformerException e)
        {
            throw new IOException(e);
        }
    }

    public void savePageModel(String file) throws IOException
    {
        Writer output = new FileWriter(file);
        try
        {
            savePageModel(output);
        }
        finally
        {
            output.close();
        }
    }

    public Document getDocument()
    {
        return document;
    }

    public Hashtable getFormVariables()
    {
        return formVariables;
    }

    public Hashtable getFormParameters()
    {
        return formParameters;
    }

    public Hashtable getInstanceMap()
    {
        return instanceMap;
    }

    public Node getModelNode(String xpath)
    {
        try
        {
            return (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODE);
        }
        catch (XPathExpressionException e)
        {
            return null;
        }
    }

    public void deleteFormVariables()
    {
        formVariables.clear();
    }

    public void deleteFormParameters()
    {
        formParameters.clear();
    }

    public NdSmartFormsProperties getFormProperties()
    {
        return formProperties;
    }

    public void setComponentModel(NdSmartFormsComponentModel componentModel)
    {
        this.componentModel = componentModel;
    }

    public NdSmartFormsComponentModel getComponentModel()
    {
        return componentModel;
    }

    /**
     * The document type of the component model, null without one.
     */
    public String getDocumentType()
    {
        return componentModel == null ? null : componentModel.getDocumentType();
    }

    /**
     * The stand-in keeps no localizable texts.
     */
    public void localize(NdI18NStringsSection i18nStringsSection)
    {
    }

    public void internationalize(NdI18NStringsSection i18nStringsSection, boolean append)
    {
    }

    public Map getCustomNamespaceMap()
    {
        return customNamespaces;
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Named form properties; the form id and name are properties too.
     */
    private static class Properties implements NdSmartFormsProperties
    {
        private final Hashtable values = new Hashtable();

        public String getProperty(String name)
        {
            return (String) values.get(name);
        }

        public void setProperty(String name, String value)
        {
            values.put(name, value);
        }

        public void addProperty(String name, String value)
        {
            values.put(name, value);
        }

        public String getFormId()
        {
            return getProperty("id");
        }

        public String getFormName()
        {
            return getProperty("name");
        }

        public void setFormName(String name)
        {
            setProperty("name", name);
        }

        public void setFormId(String id)
        {
            setProperty("id", id);
        }
    }
}
