package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.xml.NdDefXmlClassProviderResource;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Provides a resource and wrapper for templates stored as XML class
 * provider resources.
 */

public class NdTemplateXmlClassProviderResourceBase extends NdDefXmlClassProviderResource implements NdTemplateResource, NdInnovatorConstants {
    private NdTemplateResourceSupport support;

    public NdTemplateXmlClassProviderResourceBase() {
        // Overrides below use support, so they must not run before it is assigned at the end of
        // this constructor.
        setReader(new NdTemplateResourceReader("xcp"));
        setWriter(new NdTemplateResourceWriter("xcp"));
        support = new NdTemplateResourceSupport(this);
    }

    /**
     * Returns the resource support object for this resource.
     */

    public NdTemplateResourceSupport getSupport() {
        return support;
    }


    /**
     * Overrides NdResourceBase.setLocation to notify the resource support
     * of the location change when the resource has a parent.
     */

    public void setLocation(String newLocation) {
        // The previous location is read before super.setLocation replaces it, so support receives
        // both the new and the old value.
        String location = getLocation();

        super.setLocation(newLocation);
        // Only a resource with a parent reports the change; a parentless resource just changes its
        // location.
        if (getParent() != null) {
            try {
                support.addResource(newLocation, location);
            }
            catch (NdResourceException e) {
                // setLocation declares no checked exception, so the failure is wrapped in an
                // unchecked one.
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    /**
     * Overrides the parent set method to properly hook up
     * the linked list of resources.
     */


    public void setParent(NdResource resource) {
        // Support is bound to the new parent before the base class records it; null passes through
        // both, as postClone relies on.
        support.bindParent(resource);
        super.setParent(resource);
    }

    /**
     * Disables string based operations for templates.
     */

    public boolean isStringBased() {
        return false;
    }

    /*
     * Overrides NdResourceBase.preLoad to support the suspension of a parent
     * on this object.
     */

    protected void preLoad(NdResource resource, String location)
            throws NdResourceException {
        super.preLoad(resource, location);
        // Paired with support.resume() in postLoad, after the base class has done its own pre-load
        // work.
        support.suspend();
    }

    /**
     * Overrides NdResourceBase.postLoad to support the resumption of a parent
     * on this object.
     */

    protected void postLoad(NdResource resource, String location)
            throws NdResourceException {
        super.postLoad(resource, location);
        support.resume();
    }

    /**
     * Overrides NdResourceBase.preClone to support the sharing of a parent
     * during cloning.
     */

    protected void preClone(NdResource proto) throws NdResourceException {
        super.preClone(proto);
        // Paired with support.unshareState() at the end of postClone.
        support.shareState(proto);
    }


    /**
     * Overrides NdResourceBase.postClone to support the sharing of a parent
     * during cloning.
     */

    protected void postClone(NdResource proto) throws NdResourceException {
        super.postClone(proto);

        try {
            // A prototype of another class fails this cast and is reported as NdResourceException.
            NdTemplateXmlClassProviderResourceBase fileResource =
                    (NdTemplateXmlClassProviderResourceBase) proto;

            // The template is cloned so edits to this copy's template do not reach the prototype's
            // object. Connection parameters are passed on as the prototype returns them.
            setTemplate((NdTemplate) fileResource.getTemplate().clone());
            setConnectionParameters(fileResource.getConnectionParameters());
            // The copy starts detached; until a parent is set, setLocation does not notify
            // support.
            setParent (null);

            support.unshareState();
        }
        catch (ClassCastException e) {
            throw new NdResourceException(e);
        }
    }

    /**
     * Overrides NdResourceBase.preLoadSerialized to support detachment
     * of the parent while loading serialized state.
     *
     */


    protected void preLoadSerialized() throws NdResourceException {
        super.preLoadSerialized();
        // Paired with support.attach() in postLoadSerialized.
        support.detach();
    }

    /**
     * Overrides NdResourceBase.postLoadSerialized to support reattachment
     * of the parent after loading serialized state.
     *
     */


    protected void postLoadSerialized() throws NdResourceException {
        super.postLoadSerialized();
        support.attach();
    }

    /**
     * Returns the template manager.
     *
     * @return the template manager.
     * @exception NdResourceException thrown if the manager cannot be returned.
     */

    public NdTemplateManager getManager() throws NdResourceException {
        return support.getManager();
    }


    /**
     * Releases the Template Manager in use.
     * @exception NdResourceException thrown if the manager cannot be released.
     */

    public void destroyManager() throws NdResourceException {
        support.releaseManager();
    }


    /**
     * Explicitly sets the template that this wrapper will
     * convert.
     *
     * @param template the template.
     * @exception NdResourceException thrown if the template cannot be set.
     */

    public void setTemplate (NdTemplate template) throws NdResourceException {
        support.setTemplate(template, true);
    }

    /**
     * Gets the template that this wrapper represents.
     *
     * @return the template.
     * @exception NdResourceException thrown if the template cannot be returned.
     */


    public NdTemplate getTemplate () throws NdResourceException {
        return support.getTemplate();
    }

    /**
     * Sets the external name of the template, prefixing it with '/' if needed.
     *
     * @param templateName a string containing the template name.
     * @exception NdResourceException thrown if the name cannot be set.
     */

    public void setTemplateName(String templateName) throws NdResourceException {
        // "rules/main" becomes "/rules/main"; null, empty and already prefixed names pass
        // unchanged.
        if (templateName != null && templateName.length() > 0 && templateName.charAt(0) != '/') {
            templateName = '/' + templateName;
        }

        support.setExternalName (templateName);
    }


    /**
     * Gets a list of connection parameters to be passed into the resource
     * manager when opened.
     *
     * @return return the list of connection parameters.
     * @exception NdResourceException thrown if the connection parameters cannot be returned.
     */

    public String[] getConnectionParameters() throws NdResourceException {
        return support.getConnectionProperties();
    }

    /**
     * Sets the list of connection parameters to be passed into the resource
     * manager when opened.
     *
     * @param connectionParameters the list of connection parameters.
     * @exception NdResourceException thrown if the connection parameters cannot be set.
     */

    public void setConnectionParameters(String[] connectionParameters)
    throws NdResourceException {
        support.setConnectionProperties(connectionParameters);
    }

    /**
     * Overrides NdResource.getResourceClassName.
     * <p>
     * Set up to return the class name for conversion type 3 only.
     * </p>
     *
     * @param typeCode the conversion type constant
     * @return the class name;
     * @exception NdResourceException thrown if the type cannot be converted.
     */

    public String getResourceClassName(int typeCode) throws NdResourceException {
        // Only type code 3 converts; every other code throws.
        if (typeCode == 3) {
            return getClass().getName();
        }
        else {
            throw new NdResourceException(NdStrings.getString("CannotConvertTemplateResource"));
        }
    }

}
