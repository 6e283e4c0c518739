/*
 * Adapts an XML class-provider resource so that its template, manager and connection parameters
 * are held by one NdTemplateResourceSupport object, built in the constructor over this instance.
 * Each lifecycle hook for loading, serialized loading and cloning calls the superclass first and
 * then the support object. The location and parent setters also notify the support object, so any
 * change to them must keep those calls in place.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.xml.NdDefXmlClassProviderResource;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdTemplateXmlClassProviderResource extends NdDefXmlClassProviderResource
        implements NdTemplateResource, NdInnovatorConstants {
    private NdTemplateResourceSupport support;

    public NdTemplateXmlClassProviderResource() {
        // The reader and writer both take the "xcp" argument, and the support object is created
        // only after both are installed.
        setReader(new NdTemplateResourceReader("xcp"));
        setWriter(new NdTemplateResourceWriter("xcp"));
        support = new NdTemplateResourceSupport(this);
    }

    public NdTemplateResourceSupport getSupport() {
        return support;
    }

    public void setLocation(String location) {
        // The old location is read before the superclass overwrites it, because the support call
        // below needs both the new and the previous value.
        String oldLocation = getLocation();
        super.setLocation(location);
        // Only a resource that already has a parent reports the move, and a checked
        // NdResourceException is wrapped because setLocation declares none.
        if (getParent() != null)
            try {
                support.addResource(location, oldLocation);
            } catch (NdResourceException e) {
                throw new NdWrappedRuntimeException(e);
            }
    }

    public void setParent(NdResource parent) {
        // The support object sees the new parent, which may be null as postClone passes, before
        // the superclass stores it.
        support.attachResource(parent);
        super.setParent(parent);
    }

    public boolean isStringBased() {
        return false;
    }

    protected void preLoad(NdResource resource, String type) throws NdResourceException {
        super.preLoad(resource, type);
        // Suspend here must stay paired with resume in postLoad, or support stays suspended after
        // a load.
        support.suspend();
    }

    protected void postLoad(NdResource resource, String type) throws NdResourceException {
        super.postLoad(resource, type);
        support.resume();
    }

    protected void preClone(com.quarilix.engines.rules.NdResource source) throws NdResourceException {
        super.preClone(source);
        // Sharing starts before the superclass copy and is ended by unshare at the end of
        // postClone.
        support.shareWith(source);
    }

    protected void postClone(com.quarilix.engines.rules.NdResource source) throws NdResourceException {
        super.postClone(source);
        try {
            // After the copy the template becomes a clone of the source's, connection parameters
            // are copied, the parent is cleared and sharing ends; a source of another class turns
            // into NdResourceException.
            NdTemplateXmlClassProviderResource src =
                    (NdTemplateXmlClassProviderResource) source;
            setTemplate((NdTemplate) src.getTemplate().clone());
            setConnectionParameters(src.getConnectionParameters());
            setParent(null);
            support.unshare();
        } catch (ClassCastException e) {
            throw new NdResourceException(e);
        }
    }

    protected void preLoadSerialized() throws NdResourceException {
        super.preLoadSerialized();
        // Paired with resumePropertyAccess in postLoadSerialized, both run after the superclass
        // step.
        support.pausePropertyAccess();
    }

    protected void postLoadSerialized() throws NdResourceException {
        super.postLoadSerialized();
        support.resumePropertyAccess();
    }

    public NdTemplateManager getManager() throws NdResourceException {
        return support.getManager();
    }

    public void destroyManager() throws NdResourceException {
        support.releaseManager();
    }

    public void setTemplate(NdTemplate template) throws NdResourceException {
        support.setTemplate(template, true);
    }

    public NdTemplate getTemplate() throws NdResourceException {
        return support.getTemplate();
    }

    public void setTemplateName(String templateName) throws NdResourceException {
        // add a slash to the beginning of the template name if it doesn't have it already
        if (templateName != null && templateName.length() > 0 && templateName.charAt(0) != '/')
            templateName = new StringBuffer("/").append(templateName).toString();
        // For example "orders/main" reaches support as "/orders/main"; null or empty names are
        // passed unchanged.
        support.renameTemplate(templateName);
    }

    public String[] getConnectionParameters() throws NdResourceException {
        return support.getConnectionProps();
    }

    public void setConnectionParameters(String[] params) throws NdResourceException {
        support.setConnectionProps(params);
    }

    public String getResourceClassName(int codeType) throws NdResourceException {
        // Only code type 3 is accepted, and any other value throws; the result is this object's
        // runtime class name, so subclasses report their own name.
        if (codeType != 3)
            throw new NdResourceException(NdStrings.get("CannotConvertTemplateResource"));//$NON-NLS-1$

        return this.getClass().getName();
    }
}
