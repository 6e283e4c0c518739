package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.jdbc.NdDefJDBCClassProviderResource;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * A JDBC class provider resource that is backed by a template.
 */
public class NdTemplateJDBCClassProviderResource
extends NdDefJDBCClassProviderResource
implements NdTemplateResource, NdInnovatorConstants {

    /**
     * Default constructor.
     */
    public NdTemplateJDBCClassProviderResource() {
        super();
        // The reader and the writer are both given "dbcp" so that loading and saving use the same
        // tag.
        setReader(new NdTemplateResourceReader("dbcp"));
        setWriter(new NdTemplateResourceWriter("dbcp"));
        support = new NdTemplateResourceSupport(this);
    }

    /**
     * The template support for this resource.
     */
    private NdTemplateResourceSupport support;

    /**
     * Get the template support instance.
     */
    public NdTemplateResourceSupport getSupport() { return support; }

    /**
     * Set the location of this resource.
     * @param newLocation The new location of this resource.
     */
    public void setLocation(String newLocation) {
        String oldLocation = getLocation();
        super.setLocation(newLocation);
        // The location is registered with the support only once a parent is set; before that, only
        // the base class records it.
        if (getParent() != null) {
            try {
                support.addResource(newLocation, oldLocation);
            } catch (NdResourceException e) {
                // setLocation cannot throw the checked exception, so it is wrapped in a runtime
                // exception.
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

   /**
     * Set the parent of this resource.
     *
     * @param parent The new parent of this resource.
     */
    public void setParent(NdResource parent) {
        getParent();
        // The support is attached to the new parent before the base class records it; a null
        // parent is passed through as well.
        support.attachResource(parent);
        super.setParent(parent);
    }

    /**
     * This resource is not string based.
     *
     * @return Returns false always.
     */
    public boolean isStringBased() {
        return false;
    }


    /**
     * Suspends the template support before loading.
     *
     * @param parent Parent resource of this resource.
     * @param location The simple location of this resource.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void preLoad(NdResource parent, String location)
    throws NdResourceException {
        super.preLoad(parent, location);
        // The support stays suspended until postLoad resumes it after the base class finishes.
        support.suspend();
    }

    /**
     * Resumes the template support after loading.
     *
     * @param parent Parent resource of this resource.
     * @param location The simple location of this resource.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void postLoad(NdResource parent, String location)
    throws NdResourceException {
        super.postLoad(parent, location);
        support.resume();
    }

    /**
     * Shares the template support with the target before cloning.
     *
     * @param target The target resource of the clone.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void preClone(NdResource target) throws NdResourceException {
        super.preClone(target);
        // The support is shared with target only during the clone; postClone ends the sharing.
        support.shareWith(target);
    }

    /**
     * Copies the template and connection parameters of the given resource
     * and stops sharing the support.
     *
     * @param target The target resource of the clone.
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void postClone(NdResource target) throws NdResourceException {
        super.postClone(target);
        try {
            // The template and connection parameters are copied from target into this resource. A
            // target of another class fails the cast and is reported as an NdResourceException.
            NdTemplateJDBCClassProviderResource from = (NdTemplateJDBCClassProviderResource)target;
            // The cloned template is stored rather than the source's template.
            setTemplate((NdTemplate)((NdTemplate)from.getTemplate()).clone());
            setConnectionParameters(from.getConnectionParameters());
            // Sharing ends only after the copy is complete, and the copy is left without a parent.
            setParent(null);
            support.unshare();
        } catch (ClassCastException e) {
            throw new NdResourceException(e);
        }
    }
    
    /**
     * Pause property access before deserializing.
     *
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void preLoadSerialized() throws NdResourceException {
        super.preLoadSerialized();
        // Property access stays paused until postLoadSerialized resumes it.
        support.pausePropertyAccess();
    }

    /**
     * Resume property access after deserializing.
     *
     * @exception NdResourceException Thrown if there is an error.
     */
    protected void postLoadSerialized() throws NdResourceException {
        super.postLoadSerialized();
        support.resumePropertyAccess();
    }

    /**
     * Get the template manager for this rulebase.
     *
     * @return Manager for this template.
     * @exception NdResourceException Thrown if there is an error.
     */
    public NdTemplateManager getManager() throws NdResourceException {
        return support.getManager();
    }

    /**
     * Release the template manager of this resource.
     *
     * @exception NdResourceException Thrown if there is an error.
     */
    public void destroyManager() throws NdResourceException {
        support.releaseManager();
    }

    /**
     * Set the template associated with this rulebase.
     *
     * @param template Template used for this rulebase.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setTemplate(NdTemplate template) throws NdResourceException {
        // The template is passed to the support with the true flag. The resource's modified flag
        // is not touched.
        support.setTemplate(template, true);
    }

    /**
     * Get the template for the rules in this resource.
     *
     * @return Template used for this rulebase.
     * @exception NdResourceException Thrown if there is an error.
     */
    public NdTemplate getTemplate() throws NdResourceException {
        return support.getTemplate();
    }

    /**
     * Set the location of the template associated with this rulebase.
     *
     * @param templateName Absolute name of the template in the repository.
     * For convenience the api will automatically add an extra slash if 
     * one is not provided.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setTemplateName(String templateName) throws NdResourceException {
        // Example: "x/t" becomes "/x/t". An empty or null name is passed on unchanged.
        if ((templateName != null) && (templateName.length() > 0) &&
        (templateName.charAt(0) != '/')) {
            templateName = "/"+templateName; //NON-NLS
        }
        support.renameTemplate(templateName);
    }

    /**
     * Get the jdbc connection parameters for this resource.
     *
     * @return The db connection parameters.
     * @exception NdResourceException Thrown if there is an error.
     */
    public String[] getConnectionParameters() throws NdResourceException {
        return support.getConnectionProps();
    }

    /**
     * Set the jdbc connection parameters for this resource.
     *
     * @param props The new db connection parameters.
     * @exception NdResourceException Thrown if there is an error.
     */
    public void setConnectionParameters(String[] props)
    throws NdResourceException {
        support.setConnectionProps(props);
    }

    /**
     * Only converter type 3 is supported.
     *
     * @param converterType Type of converter that needs to be retrieved.
     * @return Name of this resource class.
     */
    public String getResourceClassName(int converterType)
    throws NdResourceException {
        // Converter type 3 is the only accepted type; every other value throws.
        if (converterType == 3) {
            return getClass().getName();
        }
        throw new NdResourceException(
                NdStrings.getMessage("CannotConvertTemplateResource")); //NON-NLS
    }
}
