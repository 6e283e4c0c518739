/*
 * Template-backed JDBC class provider resource whose content is read and written through the
 * template section "dbcp". Its template, manager and connection parameters are kept in an
 * NdTemplateResourceSupport. The superclass lifecycle hooks wrap that support: it is suspended
 * around loads, detached around deserialization, and shared with the source during a clone. A
 * cloned copy ends with its own template clone and no parent.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.jdbc.NdDefJDBCClassProviderResource;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdTemplateJDBCClassProviderResource extends NdDefJDBCClassProviderResource implements NdTemplateResource, NdInnovatorConstants {

    /**
     * Created last in the constructor and assigned nowhere else; all template and connection state
     * goes through it.
     */
    private NdTemplateResourceSupport templateSupport;

    public NdTemplateJDBCClassProviderResource() {
        setReader(new NdTemplateResourceReader("dbcp"));
        setWriter(new NdTemplateResourceWriter("dbcp"));
        templateSupport = new NdTemplateResourceSupport(this);
    }

    public NdTemplateResourceSupport getSupport() {
        return templateSupport;
    }

    public void setLocation(String loc) {
        // Captured before super.setLocation overwrites it, since addResource needs both the new
        // and previous locations.
        String oldLocation = getLocation();
        super.setLocation(loc);
        // Without a parent the new location is not registered with the support.
        if (getParent() != null) {
            try {
                templateSupport.addResource(loc, oldLocation);
            } catch (NdResourceException e) {
                // Wrapped unchecked because setLocation cannot declare NdResourceException.
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    public void setParent(NdResource parent) {
        getParent();
        // The support is bound to the new parent before the superclass stores it; a null parent,
        // as postClone passes, unbinds it.
        templateSupport.bindParent(parent);
        super.setParent(parent);
    }


    public boolean isStringBased() {
        return false;
    }

    protected void preLoad(NdResource targetResource, String location) throws NdResourceException {
        super.preLoad(targetResource, location);
        // Paired with resume in postLoad; each runs after the matching superclass step.
        templateSupport.suspend();
    }

    protected void postLoad(NdResource targetResource, String location) throws NdResourceException {
        super.postLoad(targetResource, location);
        templateSupport.resume();
    }

    protected void preClone(NdResource source) throws NdResourceException {
        super.preClone(source);
        // Shared until postClone calls unshareState.
        templateSupport.shareState(source);
    }

    protected void postClone(NdResource source) throws NdResourceException {
        super.postClone(source);
        try {
            NdTemplateJDBCClassProviderResource sourceTemplate = (NdTemplateJDBCClassProviderResource) source;
            // Gives the copy its own clone of the source template, then copies the source's
            // connection parameters onto it.
            setTemplate((NdTemplate) sourceTemplate.getTemplate().clone());
            setConnectionParameters(sourceTemplate.getConnectionParameters());
            // Detaches the copy from any parent, which also passes null to bindParent, before the
            // shared state is released.
            setParent(null);
            templateSupport.unshareState();
        } catch (ClassCastException e) {
            // A source of another resource class is reported as an NdResourceException.
            throw new NdResourceException(e);
        }
    }

    protected void preLoadSerialized() throws NdResourceException {
        super.preLoadSerialized();
        // Detached for the duration of deserialization and attached again in postLoadSerialized.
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
        // Normalizes to a leading slash: "sales" becomes "/sales", "/sales" stays as it is, and
        // null or "" is passed through.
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
        // Resource class id 3 yields this object's class name; every other id throws the
        // "CannotConvertTemplateResource" error.
        switch (rcid) {
            case 3:
                return this.getClass().getName();
            default:
                throw new NdResourceException(NdStrings.getString("CannotConvertTemplateResource"));
        }
    }

}
