/*
 * Adapts the XML class provider resource to COBOL definitions, reading and writing its content
 * through the template section "bcp". After a schema is added and after a load, the COBOL
 * definitions classes are hidden on the class provider, so both paths end with the same hiding
 * step.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.engines.rules.NdDefResourceReader;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.cobol.NdAdvisorExternalCobolXmlClassProvider;
import com.quarilix.engines.rules.cobol.NdCobolFileXmlClassProviderResource;
import com.quarilix.engines.rules.cobol.NdCobolXmlClassProviderResource;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClassProvider;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdTemplateCobolXmlClassProviderResource extends NdTemplateXmlClassProviderResourceBase implements NdCobolXmlClassProviderResource {

    private static final String cobolClassProviderName = "com.quarilix.objects.cobol.NdExternalCobolXmlClassProvider";

    public NdTemplateCobolXmlClassProviderResource() {
        super();
        setReader(new NdTemplateResourceReader("bcp"));
        setWriter(new NdTemplateResourceWriter("bcp"));
    }

    public void addXmlSchema(String schemaName) throws NdResourceException {
        super.addXmlSchema(schemaName);
        // Runs after the superclass has added the schema, so classes brought in by the new schema
        // are hidden as well.
        NdCobolFileXmlClassProviderResource.hideCobolDefinitionsClasses((NdAdvisorExternalXmlClassProvider) getClassProvider());
    }

    protected synchronized void load(NdDefResourceReader reader) throws NdResourceException {
        super.load(reader);
        // Runs after the superclass load and still inside this synchronized method, so no other
        // synchronized call sees the provider between loading and hiding.
        NdCobolFileXmlClassProviderResource.hideCobolDefinitionsClasses((NdAdvisorExternalXmlClassProvider) getClassProvider());
    }

    protected NdAdvisorExternalXmlClassProvider createAdvisorExternalXmlClassProvider() {
        // Factory override that makes the provider the COBOL variant, which the casts in
        // addXmlSchema and load expect as an NdAdvisorExternalXmlClassProvider.
        return new NdAdvisorExternalCobolXmlClassProvider();
    }

    public String getResourceClassName(int resourceType) throws NdResourceException {
        // Mapping from resource type to class name is left to the shared COBOL file resource
        // helper.
        return NdCobolFileXmlClassProviderResource.getResourceClass(resourceType);
    }

    public Class getClassProviderTag() {
        try {
            // Loaded by name on each call; if the class is absent, the checked exception is
            // rethrown unchecked so callers need no throws clause.
            return Class.forName(cobolClassProviderName);
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

}
