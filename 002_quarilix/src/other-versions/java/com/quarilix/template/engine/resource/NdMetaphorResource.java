package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;

/**
 * Resource whose source text is generated from a template instantiation rather than stored.
 * Interface fields are implicitly static and final, so METAPHOR_RESOURCE_DECTABLE and
 * METAPHOR_RESOURCE_DECTREE are inlined into callers at compile time; changing them needs every
 * user recompiled. When generating text, NdMetaphorResourceReader prefers getMetaphorElement and
 * falls back to getInstantiation. If both are null, the text is empty.
 */
public abstract interface NdMetaphorResource extends NdTemplateResource
{
    /**
     * Indicates that the metaphor resource is of DecisionTable type.
     */
    public int METAPHOR_RESOURCE_DECTABLE = 0;

    /**
     * Indicates that the metaphor resource is of DecisionTree type.
     */
    public int METAPHOR_RESOURCE_DECTREE = 1;

    /**
     * Returns the metaphor resource type
     *
     * @return the metaphor resource type
     * @throws NdResourceException if an error occurs
     */
    int getMetaphorType()
        throws NdResourceException;

    /**
     * Returns the template instantiation associated with this resource.
     *
     * @return the template instantiation associated with this resource
     * @throws NdResourceException if an error occurs
     */
    NdInstantiation getInstantiation()
        throws NdResourceException;

    /**
     * Sets the template instantiation associated with this resource.
     *
     * @param inst       an instantiation
     * @param instLocale instantiation locale
     * @throws NdResourceException if an error occurs
     */
    void setInstantiation(NdInstantiation inst, String instLocale)
        throws NdResourceException;

    /**
     * Sets the instantiation name associated with this resource.
     *
     * @param instName the instantiation name
     * @throws NdResourceException if an error occurs
     */
    void setInstantiationName(String instName)
        throws NdResourceException;

    /**
     * Returns the metaphor element associated with this resource.
     *
     * @return the metaphor element associated with this resource
     * @throws NdResourceException if an error occurs
     */
    NdInstantiationElement getMetaphorElement()
        throws NdResourceException;

    /**
     * Sets the metaphor element associated with this resource.
     *
     * @param elt the metaphor element associated with this resource
     * @throws NdResourceException if an error occurs
     */
    void setMetaphorElement(NdInstantiationElement elt)
        throws NdResourceException;

    /**
     * @param isModified for instantiation
     * @throws NdResourceException if an error occurs
     */
    void setInstantiationModified(boolean isModified)
        throws NdResourceException;

    /**
     * @param isModified for template
     * @throws NdResourceException if an error occurs
     */
    void setTemplateModified(boolean isModified)
        throws NdResourceException;
}
