/*
 * Lists the templates in the project that the template being edited can reference, limited to the
 * validation scope supplied by the superclass. getAllowedTemplates builds schema support from the
 * project's schema manager and extracts filtered items, using the validation scope as the breadth.
 * It then collects each extracted template along with those of its direct sub-templates that are
 * not valued. The remaining methods return fixed identifying strings and pass the superclass
 * argument descriptors through unchanged.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaContentTypeFilter;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

/**
 * <code>NdPromTemplateReferenceProvider</code> class provides a list of all templates available in the rule project
 * which can be referenced by the current edited template.
 *
 */
public class NdPromTemplateReferenceProvider extends ValidationScopeProvider
    implements NdDesignProvider, NdRomSchemaConstants
{
    /**
     * Get allowed template list in the project, within the validation scope
     *
     * @param context provider context
     * @return allowed template list
     */
    protected NdTemplate[] getAllowedTemplates(NdProviderContext context)
            throws NdRomException
    {
        // Create a schema support to manage input RepositoryItems
        NdPromProject project = NdPromProviderUtil.getPromProject(context);
        NdRomSchemaSupport romSupport = new NdRomSchemaSupport(project.getRomConnectionContext().getSchemaManager());
        // Create an extractor for this type
        NdPromDefaultItemExtractor extractor = new NdPromDefaultItemExtractor(romSupport);
        extractor.setFilter(new NdPromSchemaContentTypeFilter(2));
        // The breadth of extraction comes from the validation scope, so changing the scope changes
        // which project items are considered.
        extractor.setBreadth(getValidationScope());
        // Extract templates
        NdPromItem[] extractedItems = extractor.extract(project);
        Vector extractedValues = new Vector();
        for (int i = 0; i < extractedItems.length; i++)
        {
            // The content of each extracted item is expected to be a template; it is later cast to
            // NdStructuredTemplate to reach its sub-templates.
            NdTemplate structuredTemplate = (NdTemplate)extractedItems[i].getItemContent();
            // Each extracted top-level template is asserted to be non-valued before being added.
            NdBaseObject.advAssert(!structuredTemplate.isValued());
            extractedValues.addElement(structuredTemplate);
            // Add the non-valued sub-templates
            NdTemplate[] templates = ((NdStructuredTemplate)structuredTemplate).getTemplates();
            // Only direct sub-templates are examined; templates nested further down are not
            // visited.
            for (int j = 0; j < templates.length; j++)
            {
                NdTemplate template = templates[j];
                // Valued sub-templates are left out, so only non-valued templates can be
                // referenced.
                if (!(template.isValued()))
                    extractedValues.addElement(templates[j]);
            }
        }
        // Create return value
        NdTemplate[] returnValue = new NdTemplate[extractedValues.size()];
        // The array keeps the collection order: each top-level template is followed by its
        // non-valued sub-templates.
        extractedValues.copyInto(returnValue);

        return returnValue;
    }

    public String getProviderType(NdProviderContext context) throws NdTemplateException
    {
        // A fixed type string, not a localized one, unlike the display name and description below.
        return "Template reference provider";
    }

    public String getDisplayName(NdProviderContext context)
            throws NdTemplateException
    {
        return NdStrings.getString("TemplateReferenceProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
            throws NdTemplateException
    {
        return NdStrings.getString("TemplateReferenceProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context)
            throws NdTemplateException
    {
        return "TemplateReferenceProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
            throws NdTemplateException
    {
        // Adds no arguments of its own, so the descriptors are exactly those of the validation
        // scope superclass.
        return super.getArgumentDescriptors(context);
    }
}
