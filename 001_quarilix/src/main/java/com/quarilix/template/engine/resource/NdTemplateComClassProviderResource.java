/*
 * Template-backed class provider resource whose content lives in the template section "ccp", with
 * its template, manager and connection parameters held by an NdTemplateResourceSupport. The
 * superclass drives loading, cloning and deserialization. Each hook here first calls the
 * superclass and then suspends, shares, detaches or restores the support state, so each pre-step
 * has a matching post-step. Location changes reach the support only once a parent is set.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.com.NdDefComClassProviderResource;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdTemplateComClassProviderResource extends NdDefComClassProviderResource implements NdTemplateResource, NdInnovatorConstants {

    /**
     * Assigned only in the constructor; every template, manager and connection call goes through
     * it.
     */
    private NdTemplateResourceSupport templateSupport;

    public NdTemplateComClassProviderResource() {
        setReader(new NdTemplateResourceReader("ccp"));
        setWriter(new NdTemplateResourceWriter("ccp"));
        templateSupport = new NdTemplateResourceSupport(this);
    }

    public NdTemplateResourceSupport getSupport() {
        return templateSupport;
    }

    public void setLocation(String loc) {
        // The old location has to be read before super.setLocation replaces it, because
        // addResource receives both the new and the old value.
        String oldLocation = getLocation();
        super.setLocation(loc);
        if (getParent() != null) {
            try {
                templateSupport.addResource(loc, oldLocation);
            } catch (NdResourceException e) {
                // setLocation declares no checked exceptions, so the failure is rethrown wrapped
                // in an unchecked exception.
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    public void setParent(NdResource parent) {
        // The support is bound before the superclass records the new parent; postClone passes null
        // here to unbind it.
        templateSupport.bindParent(parent);
        super.setParent(parent);
    }


    public boolean isStringBased() {
        return false;
    }

    protected void preLoad(NdResource targetResource, String location) throws NdResourceException {
        super.preLoad(targetResource, location);
        // Suspended only after the superclass pre-step succeeds; postLoad resumes it, so the two
        // stay paired around each load.
        templateSupport.suspend();
    }

    protected void postLoad(NdResource targetResource, String location) throws NdResourceException {
        super.postLoad(targetResource, location);
        templateSupport.resume();
    }

    protected void preClone(NdResource source) throws NdResourceException {
        super.preClone(source);
        // The support shares state with the source during the clone, and postClone releases it at
        // the end.
        templateSupport.shareState(source);
    }

    protected void postClone(NdResource source) throws NdResourceException {
        super.postClone(source);
        try {
            NdTemplateComClassProviderResource sourceTemplate = (NdTemplateComClassProviderResource) source;
            // The source's template is cloned, not shared, and then the source's connection
            // parameters are set on this copy.
            setTemplate((NdTemplate) sourceTemplate.getTemplate().clone());
            setConnectionParameters(sourceTemplate.getConnectionParameters());
            // Clearing the parent also unbinds the support, before the shared state is released.
            setParent(null);
            templateSupport.unshareState();
        } catch (ClassCastException e) {
            throw new NdResourceException(e);
        }
    }

    protected void preLoadSerialized() throws NdResourceException {
        super.preLoadSerialized();
        // Detached before deserialization and attached again in postLoadSerialized.
        templateSupport.detach();
    }

    protected void postLoadSerialized() throws NdResourceException {
        super.postLoadSerialized();
        templateSupport.attach();
    }

    public NdTemplateManager getManager() throws NdResourceException {
        return templateSupport.getManager();
    }

    public void destroyManager() throws NdResourceException {
        templateSupport.releaseManager();
    }

    public void setTemplate(NdTemplate template) throws NdResourceException {
        templateSupport.setTemplate(template, true);
    }

    public NdTemplate getTemplate() throws NdResourceException {
        return templateSupport.getTemplate();
    }

    public void setTemplateName(String templateName) throws NdResourceException {
        // Adds a leading slash when it is missing: "orders" becomes "/orders", "/orders" is kept,
        // and a null or empty name is passed on unchanged.
        if (templateName != null && templateName.length() > 0 && templateName.charAt(0) != '/')
            templateName = "/" + templateName;
        templateSupport.setExternalName(templateName);
    }

    public String[] getConnectionParameters() throws NdResourceException {
        return templateSupport.getConnectionProperties();
    }

    public void setConnectionParameters(String[] params) throws NdResourceException {
        templateSupport.setConnectionProperties(params);
    }

    public String getResourceClassName(int rcid) throws NdResourceException {
        // Only resource class id 3 is accepted, and it maps to this object's own class name; any
        // other id throws with the "CannotConvertTemplateResource" message.
        switch (rcid) {
            case 3:
                return this.getClass().getName();
            default:
                throw new NdResourceException(NdStrings.getString("CannotConvertTemplateResource"));
        }
    }

}
