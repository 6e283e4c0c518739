/*
 * Wraps an element that describes a ruleset document type: an advisor class name, an external
 * property name and a document type string, each in a keyed valued child. Getters read through
 * lookup and never add children; setters go through create before writing. Setting the advisor
 * class name also copies it into the document type string when that child already exists, so the
 * two stay equal.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

public class SmartFormsRulesetDocumentType implements NdPromSmartFormsRulesetDocumentType
{
    public static final String advisorClassNameKey = "AdvisorClassNameVH";
    public static final String externalPropertyNameKey = "ExternalPropertyNameVH";
    public static final String documentTypeStringKey = "DocumentTypeStringVH";
    private NdInstantiationElement element;

    /**
    constructor .
    initializes to the passed  NdInstantiationElement
     */
    public SmartFormsRulesetDocumentType(NdInstantiationElement element)
    {
        this.element = element;
    }

    public NdInstantiationElement getInstance()
    {
        return this.element;
    }

    public String getAdvisorClassName()
    {
        // An empty value is returned as null, the same as a missing child, so callers test only
        // for null.
        NdValuedInstance advisorClassNameVH = (NdValuedInstance) element.lookup(advisorClassNameKey);
        if (advisorClassNameVH != null)
        {
            String temp = advisorClassNameVH.getValue();
            if ("".equals(temp))
            {
                return null;
            }
            else
            {
                return temp;
            }
        }
        else
        {
            return null;
        }
    }

    public void setAdvisorClassName(String advisorClassName)
    {
        NdValuedInstance advisorClassNameVH = (NdValuedInstance) element.create(advisorClassNameKey);
        advisorClassNameVH.setValue(advisorClassName);
        // the document type string, if present, gets the same value.
        NdValuedInstance documentTypeStringVH = (NdValuedInstance) element.lookup(documentTypeStringKey);
        // Only an existing child is updated; no document type string is created here, so a missing
        // one stays missing.
        if (documentTypeStringVH != null)
        {
            documentTypeStringVH.setValue(advisorClassName);
        }
    }

    public String getExternalPropertyName()
    {
        NdValuedInstance externalPropertyVH = (NdValuedInstance) element.lookup(externalPropertyNameKey);
        if (externalPropertyVH == null)
        {
            return null;
        }
        // Unlike getAdvisorClassName, an empty value is returned as "" rather than null.
        return externalPropertyVH.getValue();
    }

    public void setExternalPropertyName(String externalProperty)
    {
        NdValuedInstance externalPropertyVH = (NdValuedInstance) element.create(externalPropertyNameKey);
        externalPropertyVH.setValue(externalProperty);
    }

    public Object clone()
    {
        // Wraps the element's clone in a new document type instead of sharing this wrapper's
        // element.
        NdInstantiationElement forcedClone = 
            (NdInstantiationElement)getInstance().clone();
        return new SmartFormsRulesetDocumentType(forcedClone);
    }
}
