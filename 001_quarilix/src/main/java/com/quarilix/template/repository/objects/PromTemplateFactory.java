/*
 * Makes the engine's structured templates NdPromTemplate objects and its valued templates
 * NdPromProvider objects, both tied to the project given at construction and both given the
 * manager last passed to setManager.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateFactory;
import com.quarilix.template.repository.NdPromProject;

public class PromTemplateFactory implements TemplateFactory {
    private NdPromProject project;
    private NdTemplateManager templateManager;

    /**
     * Call this before the create methods; until then the field is null and new templates and
     * providers are given a null manager.
     */
    public void setManager(NdTemplateManager manager) {
        templateManager = manager;
    }

    public PromTemplateFactory(NdPromProject project) {
        this.project = project;
    }

    public NdStructuredTemplate createStructuredTemplate(String name) {
        NdPromTemplate template = new NdPromTemplate(name, project);
        template.setManager(templateManager);
        return template;
    }

    public NdValuedTemplate createValuedTemplate(String name) {
        NdPromProvider provider = new NdPromProvider(name, project);
        provider.setManager(templateManager);
        return provider;
    }
}
