// Stand-in for a rule of the smart-forms add-on (the forms generator, not part of this code): it
// holds the rule's name, type, reference, value and comment.
package com.quarilix.smartform.model.rules;

import com.quarilix.smartforms.NdSmartFormsRuleModel;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdDevSmartFormRule implements NdSmartFormsRuleModel
{
    private String name;
    private String type;
    private String comment;
    private String ruleReference;
    private String myValue;

    public void initialize()
    {
    }

    /**
     * The component path becomes the rule's type.
     */
    public void initialize(String componentPath)
    {
        type = componentPath;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String newName)
    {
        name = newName;
    }

    public String getType()
    {
        return type;
    }

    /**
     * A "rule" element with the name, type and reference as attributes and the value as text.
     */
    public Document getDocument() throws IOException
    {
        Document document;
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e);
        }
        Element rule = document.createElement("rule");
        if (name != null)
            rule.setAttribute("name", name);
        if (type != null)
            rule.setAttribute("type", type);
        if (ruleReference != null)
            rule.setAttribute("reference", ruleReference);
        if (myValue != null)
            rule.appendChild(document.createTextNode(myValue));
        document.appendChild(rule);
        return document;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getRuleReference()
    {
        return ruleReference;
    }

    public void setRuleReference(String ruleReference)
    {
        this.ruleReference = ruleReference;
    }

    public String getMyValue()
    {
        return myValue;
    }

    public void setMyValue(String text)
    {
        myValue = text;
    }

    public String getComments()
    {
        return comment;
    }
}
