package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;

/**
 * Template Rules Resource
 *
 */
public interface NdTemplateResource extends NdResource
{

// Template Services Methods

    /**
     * Get the Template Manager.
     */
    public NdTemplateManager getManager() throws NdResourceException;

    /**
     * Destroy underlying manager.
     */
    public void destroyManager() throws NdResourceException;

// Content Metaphor Setters/Getters

    /**
     * Set the Template Resource for the content metaphor
     *
     * @param pResource Template to be set for the content metaphor
     */
    public void setTemplate(NdTemplate pResource)
        throws NdResourceException;

    /**
     * Get the Template Resource for the content metaphor
     */
    public NdTemplate getTemplate()
        throws NdResourceException;

    /**
     * Set the template name for this content metaphor
     */
    public void setTemplateName(String pTemplateName)
        throws NdResourceException;

    /**
     * Get the connection information for the template
     */
    public String[] getConnectionParameters()
        throws NdResourceException;

    /**
     * Set the connection information for the template's manager
     */
    public void setConnectionParameters(String[] pParams)
        throws NdResourceException;

    /**
     * Get the support object of this template resource.
     */
    public NdTemplateResourceSupport getSupport();
}
