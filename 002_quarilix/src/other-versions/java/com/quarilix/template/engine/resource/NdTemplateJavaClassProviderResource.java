package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.java.NdDefJavaClassProviderResource;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Implement the JavaClassProvider Rules Resource, with its content
 * read from and written to a template.
 *
 */
public class NdTemplateJavaClassProviderResource extends NdDefJavaClassProviderResource
    implements NdTemplateResource, NdInnovatorConstants 
{

// Inter-Field Section

    private NdTemplateResourceSupport m_oSupport;

// Init Section

    /**
     * Initialize the current java class provider resource with a template
     * reader and writer for the "jcp" content section.
     */
    public NdTemplateJavaClassProviderResource()
    {

        super();

        // Reader and writer share one section name, so content is read from and written back to
        // the same content section.
        final String facetName = "jcp";

        ((NdDefResource) this).setReader(new NdTemplateResourceReader(facetName));
        ((NdDefResource) this).setWriter(new NdTemplateResourceWriter(facetName));
        m_oSupport = new NdTemplateResourceSupport(this);
    }

// Abstract Methods Section

    /**
     * Return the support object (a <code>NdTemplateResourceSupport</code>)
     */
    public NdTemplateResourceSupport getSupport()
    {
        return m_oSupport;
    }
    
// Accessor Method Section

    /**
     * Set this objects location to pLocation.
     *
     * @param pLocation the location this object should represent
     */
    public void setLocation(String pLocation)
    {
        // Captured before super.setLocation replaces it, so the support object can be given both
        // the new and the old location.
        String previousLocation = ((NdDefResource) this).getLocation();

        super.setLocation(pLocation);
        // Only a resource attached to a parent is registered with the support object; otherwise
        // the location is just recorded.
        if (((NdDefResource) this).getParent() != null)
        {
            try
            {
                m_oSupport.addResource(pLocation, previousLocation);
            }
            catch (NdResourceException rre)
            {
                // setLocation declares no checked exception, so the resource error is wrapped as a
                // runtime one.
                throw new NdWrappedRuntimeException(rre);
            }
        }
    }

    /**
     * Set the container-parent of this resource.  <STRONG>NOTE:</STRONG>
     * Should not be used by applications
     *
     * @param  pParent          The parent container for this resource
     */
    public void setParent(NdResource pParent)
    {
        ((NdDefResource) this).getParent();

        // The support object attaches to the new parent before the parent is handed to the
        // superclass.
        m_oSupport.attachResource(pParent);
        super.setParent(pParent);
    }

// NdResource Interface Section

    public boolean isStringBased()
    {
        return false;
    }

// Subclass Method Section

    /**
     * Suspend the support object before loading
     */
    protected void preLoad(NdResource pParent, String pLocation)
        throws NdResourceException
    {
        super.preLoad(pParent, pLocation);
        // Support stays suspended from here until postLoad resumes it, so each preLoad must be
        // paired with a postLoad.
        m_oSupport.suspend();
    }

    /**
     * Resume the support object after loading
     */
    protected void postLoad(NdResource pParent, String pLocation)
        throws NdResourceException
    {
        super.postLoad(pParent, pLocation);
        m_oSupport.resume();
    }

    /**
     * Before cloning, share this java class provider resource's
     * support data with <code>pRe</code>
     */
    protected void preClone(NdResource pRe)
        throws NdResourceException
    {
        super.preClone(pRe);
        // Sharing starts before the copy is made and is ended by unshare in postClone.
        m_oSupport.shareWith(pRe);
    }

    /**
     * After cloning, copy the template and connection parameters over to
     * current resource
     */
    protected void postClone(NdResource pRe)
        throws NdResourceException
    {
        super.postClone(pRe);

        try
        {
            // pRe must be of this class; any other resource type is reported as an
            // NdResourceException.
            NdTemplateJavaClassProviderResource cT
                = (NdTemplateJavaClassProviderResource)pRe;

            // The template is cloned so that edits to the copy do not reach the source resource's
            // template.
            this.setTemplate((NdTemplate)cT.getTemplate().clone());
            this.setConnectionParameters(cT.getConnectionParameters());

            // The clone starts without a parent
            this.setParent(null);

            // Stop sharing support data
            m_oSupport.unshare();
        }
        catch (ClassCastException cce)
        {
            throw new NdResourceException(cce);
        }
    }

    /**
     * Pause property access before loading the serialized form
     */
    protected void preLoadSerialized()
        throws NdResourceException
    {
        super.preLoadSerialized();
        // Property access stays paused until postLoadSerialized resumes it.
        m_oSupport.pausePropertyAccess();
    }

    /**
     * Resume property access after loading the serialized form
     */
    protected void postLoadSerialized()
        throws NdResourceException
    {
        super.postLoadSerialized();
        m_oSupport.resumePropertyAccess();
    }

// NdTemplateResource Interface Section

    /**
     * Get Template Manager
     *
     * @return             The manager held by the support object
     */
    public NdTemplateManager getManager()
        throws NdResourceException
    {
        return m_oSupport.getManager();
    }

    /**
     * Destroy underlying manager.
     */
    public void destroyManager()
        throws NdResourceException
    {
        m_oSupport.releaseManager();
    }

    /**
     * Set the Template Resource.  This resource represents the content
     * being retrieved by the content sections of java class provider.
     *
     * @param pTemplate the template to use
     */
    public void setTemplate(NdTemplate pTemplate)
        throws NdResourceException
    {
        m_oSupport.setTemplate(pTemplate, true);
    }

    /**
     * Get the Template Resource from this java class provider resource
     *
     * @return NdTemplate if one exists
     */
    public NdTemplate getTemplate()
        throws NdResourceException
    {
        return m_oSupport.getTemplate();
    }

    /**
     * Set the template name for this content metaphor.  A leading '/'
     * is added when missing.
     *
     * @param   pName           The new Content metaphor's Name
     */
    public void setTemplateName(String pName)
        throws NdResourceException
    {
        // For example "rules" becomes "/rules" and "/rules" is unchanged; null and empty names
        // pass through unchanged.
        if (pName != null && pName.length() > 0 && pName.charAt(0) != '/')
        {
            pName = new StringBuffer("/").append(pName).toString();
        }
        m_oSupport.renameTemplate(pName);
    }

    /**
     * Get the connection information for the content metaphor
     *
     * @return Connection information needed by manager in order to work
     */
    public String[] getConnectionParameters()
        throws NdResourceException
    {
        return m_oSupport.getConnectionProps();
    }

    /**
     * Set the connection information for the content metaphor's manager
     *
     * @param pConn Connection information needed by manager in order to work
     */
    public void setConnectionParameters(String[] pConn)
        throws NdResourceException
    {
        m_oSupport.setConnectionProps(pConn);
    }

// Resource Class Management Section

    public String getResourceClassName(int pFacet)
        throws NdResourceException
    {

        // Only facet 3 is supported; it reports the runtime class name, so a subclass gives its
        // own name.
        switch (pFacet)
        {
            case 3 :
                return ((Object) this).getClass().getName();
            default :
                throw new NdResourceException(NdStrings.getMessage("CannotConvertTemplateResource"));
        }
    }
}
