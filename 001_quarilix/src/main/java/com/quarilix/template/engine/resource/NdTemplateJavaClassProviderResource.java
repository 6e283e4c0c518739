/*
 * Template-backed Java class provider resource whose content is read and written through the
 * template section "jcp". Its template, manager and connection parameters are delegated to an
 * NdTemplateResourceSupport. The superclass lifecycle hooks wrap that support: it is suspended
 * around loads, detached around deserialization, and shares state with the source during a clone.
 * A cloned copy gets its own template clone and no parent.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.java.NdDefJavaClassProviderResource;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdTemplateJavaClassProviderResource extends NdDefJavaClassProviderResource implements NdTemplateResource, NdInnovatorConstants {

    /**
     * Assigned once in the constructor, after the reader and writer; all template and connection
     * calls go through it.
     */
    private NdTemplateResourceSupport templateSupport;

    public NdTemplateJavaClassProviderResource() {
        setReader(new NdTemplateResourceReader("jcp"));
        setWriter(new NdTemplateResourceWriter("jcp"));
        templateSupport = new NdTemplateResourceSupport(this);
    }

    public NdTemplateResourceSupport getSupport() {
        return templateSupport;
    }

    public void setLocation(String loc) {
        // Read before super.setLocation changes it, so addResource can be given both the new and
        // old location.
        String oldLocation = getLocation();
        super.setLocation(loc);
        // While the resource has no parent, the location change is not reported to the support.
        if (getParent() != null) {
            try {
                templateSupport.addResource(loc, oldLocation);
            } catch (NdResourceException e) {
                // setLocation cannot throw the checked exception, so it is wrapped unchecked.
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    public void setParent(NdResource parent) {
        getParent();
        // The support learns of the new parent before the superclass stores it; postClone passes
        // null here to unbind.
        templateSupport.bindParent(parent);
        super.setParent(parent);
    }


    public boolean isStringBased() {
        return false;
    }

    protected void preLoad(NdResource targetResource, String location) throws NdResourceException {
        super.preLoad(targetResource, location);
        // Suspended after the superclass pre-step and resumed in postLoad after the superclass
        // post-step.
        templateSupport.suspend();
    }

    protected void postLoad(NdResource targetResource, String location) throws NdResourceException {
        super.postLoad(targetResource, location);
        templateSupport.resume();
    }

    protected void preClone(NdResource source) throws NdResourceException {
        super.preClone(source);
        // State stays shared with the source until postClone calls unshareState.
        templateSupport.shareState(source);
    }

    protected void postClone(NdResource source) throws NdResourceException {
        super.postClone(source);
        try {
            NdTemplateJavaClassProviderResource sourceTemplate = (NdTemplateJavaClassProviderResource) source;
            // The copy receives a clone of the source template, so later edits to one do not reach
            // the other, then takes the source's connection parameters.
            setTemplate((NdTemplate) sourceTemplate.getTemplate().clone());
            setConnectionParameters(sourceTemplate.getConnectionParameters());
            // Drops any parent on the copy, and through setParent unbinds the support, before the
            // shared state is released.
            setParent(null);
            templateSupport.unshareState();
        } catch (ClassCastException e) {
            // Thrown when the source is not this resource class.
            throw new NdResourceException(e);
        }
    }

    protected void preLoadSerialized() throws NdResourceException {
        super.preLoadSerialized();
        // Detached while the object is deserialized and attached again in postLoadSerialized.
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
        // Prefixes a slash when it is missing: "util" becomes "/util", "/util" stays, and null or
        // empty values are not changed.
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
        // Only resource class id 3 is handled, returning this object's class name; other ids throw
        // "CannotConvertTemplateResource".
        switch (rcid) {
            case 3:
                return this.getClass().getName();
            default:
                throw new NdResourceException(NdStrings.getString("CannotConvertTemplateResource"));
        }
    }

}
