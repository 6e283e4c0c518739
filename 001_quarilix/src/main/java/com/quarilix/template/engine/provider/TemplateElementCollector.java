package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.PlaceholderExpander;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A placeholder expander visitor that collects content elements for later
 * instantiation against a set of imported templates.
 */
class TemplateElementCollector extends PlaceholderExpander {

    private Vector collectedElements = new Vector();
    private Hashtable collectedTemplates;
    private Hashtable visitedTemplates2;
    /**
     * Set while resolving a placeholder whose parameter list allows anything other than exactly
     * one value. It is cleared at the start of each resolve.
     */
    private boolean multiValued;

    /**
     * Expands a section for a project items template. The immediate section is
     * expanded followed by the sections of all imported, non-valued project
     * items templates that have not been visited during the expansion.
     * 
     * @param template
     *            the template from which to start collecting.
     * @param sectionName
     *            the section name.
     * @param isIncludeImports
     *            true if the sections should be combined with the sections of
     *            any project items templates that are imported by this
     *            template.
     * @return NdContentSection
     * @exception NdTemplateException
     *                raised for any of a variety of nested exceptions.
     */
    NdContentSection collectSection(NdTemplate template, String sectionName,
            boolean isIncludeImports) throws NdTemplateException {

        // Visits are recorded only during this call. The finally block clears the table, so
        // onEnterTemplate and onRecursiveReference record nothing outside it.
        visitedTemplates2 = new Hashtable();

        try {

            // The template's own section is expanded first, so the templates it enters are already
            // marked visited and are not expanded again as imports.
            NdContentSection section = expandSection(template, sectionName);
            NdRepositoryItemReference[] importedTemplateRefs = template
                    .getImports();
            NdContentSection importSection;
            NdTemplate lookedupTemplate;

            if (isIncludeImports) {

                for (int i = 0; i < importedTemplateRefs.length; i++) {

                    lookedupTemplate = template.tryLookup(importedTemplateRefs[i]);

                    // Only non-valued imports of type "Project Items Template" that were not
                    // already entered are added.
                    if (lookedupTemplate != null && !lookedupTemplate.isValued()
                            && lookedupTemplate.getTemplateTypeInfo().equals(
                                    "Project Items Template")
                            && visitedTemplates2.get(lookedupTemplate) == null) {

                        Vector elements = collectedElements;
                        Hashtable templates = collectedTemplates;
                        importSection = expandSection(lookedupTemplate,
                                sectionName);
                        collectedElements.addAll(0, elements);
                        collectedTemplates.putAll(templates);

                        // An import that yields no section is skipped.
                        if (importSection != null && section == null) {
                            section = importSection;
                        } else if (importSection != null) {
                            section.addElements(importSection.getElements());
                        }
                    }
                }
            }

            return section;
        }
        finally {
            visitedTemplates2 = null;
        }
    }

    /* Overrides method in base class to reset collectedElements and collectedTemplates. */
    protected void beginExpansion(NdTemplate template, String sectionName) {
        super.beginExpansion(template, sectionName);
        collectedElements = new Vector();
        collectedTemplates = new Hashtable();
    }

    /*
     * Overrides method in base class to release resources
     */
    protected void onExpansionFailure() {
        collectedElements = null;
        collectedTemplates = null;
    }

    /** Releases the collected elements and templates. */
    void reset() {
        collectedElements = null;
        collectedTemplates = null;
    }

    /**
     * Returns the elements collected by the last call to the collect method.
     * 
     * @return NdContentElement[]
     */
    NdContentElement[] takeElements() {

        // Call this only after a successful expansion, because a failure or reset leaves the
        // collection null. The elements are handed over once and the field is cleared, so a second
        // call before the next expansion throws NullPointerException.
        NdContentElement[] elements = new NdContentElement[collectedElements
                .size()];
        collectedElements.copyInto(elements);
        collectedElements = null;
        return elements;
    }

    /**
     * Returns the templates collected by the last call to the collect method.
     * 
     * @return NdTemplate[]
     */
    NdTemplate[] takeTemplates() {

        // Templates were stored as table keys, so each appears once and the order is not defined.
        Enumeration collectedElements2 = collectedTemplates.keys();
        Vector collectedTemplates2 = new Vector();

        while (collectedElements2.hasMoreElements()) {
            collectedTemplates2.addElement(collectedElements2.nextElement());

        }

        NdTemplate[] templates = new NdTemplate[collectedTemplates2.size()];
        collectedTemplates2.copyInto(templates);
        collectedTemplates = null;
        return templates;
    }

    /**
     * Sets a flag notifying the collector that the container should be
     * collected, unless the parameter list allows exactly one value.
     * 
     * @param paramList
     *            the parameter list provided by the provider.
     */
    protected void onParameterList(NdTemplateParameterList paramList) {
        // Example: minimum 1 with maximum 1 is single-valued; minimum 0 with maximum 1, or an
        // unlimited maximum, is multi-valued. The flag is only ever set here, and onResolveStart
        // clears it.
        if (paramList.getMinimum() != 1 || paramList.hasUnlimitedMaximum()
                || paramList.getMaximum() != 1) {
            multiValued = true;
        }
    }

    /**
     * Overrides method in base class to turn off flag that elements in the
     * container may need to be collected.
     */
    protected void onResolveStart() {
        multiValued = false;
    }

    /**
     * Overrides method in base class to collect the container if the multiValue
     * flag is set. The flag is read before the container is expanded, because
     * the placeholders inside it reset the flag.
     * 
     * @param container
     *            the container to be expanded.
     */
    protected NdContentContainer prepareContainer(NdContentContainer container,
            NdPlaceholder placeholder, NdTemplate template, NdStructuredTemplate structuredTemplate) {
        if (multiValued) {
            collectedElements.addElement(container);
        }
        return container;
    }

    /**
     * Adds a template to the collector's visit table.
     * 
     * @param enteredTemplate
     *            a template entered by the expander.
     */
    protected void onEnterTemplate(NdTemplate enteredTemplate) {
        if (visitedTemplates2 != null) {
            visitedTemplates2.put(enteredTemplate, enteredTemplate);
        }
    }

    /**
     * Adds a template to the collector's visit table.
     * 
     * @param referencedTemplate
     *            a recursively referenced template.
     */
    protected void onRecursiveReference(NdTemplate referencedTemplate) {
        if (visitedTemplates2 != null) {
            visitedTemplates2.put(referencedTemplate, referencedTemplate);
        }
    }

    /**
     * Collects the templates listed by a template-reference valued template,
     * otherwise collects the placeholder.
     * 
     * @param valuedTemplate
     *            the valued template being expanded.
     * @param parameter
     *            the parameter of the placeholder.
     * @param placeholder
     *            the placeholder to be collected.
     */
    protected void expandValuedTemplate(NdValuedTemplate valuedTemplate,
            NdAbstractParameter parameter, NdPlaceholder placeholder)
            throws NdTemplateException {

        if (valuedTemplate.valueIsTemplateReference()) {

            // A template-reference valued template must supply a template list provider.
            NdTemplateListProvider listProvider = (NdTemplateListProvider)
                valuedTemplate.getProvider(false);
            NdProviderContext context = valuedTemplate.getManager()
                    .getProviderContext();
            // The valued template and a null current element are pushed for the provider call. The
            // finally block pops both and releases the provider even on failure.
            context.pushValuedTemplate(valuedTemplate);
            context.pushCurrentElement(null);

            try {

                NdTemplate[] templates = listProvider
                        .getTemplateList(context);

                for (int i = 0; i < templates.length; i++) {
                    collectedTemplates.put(templates[i], templates[i]);
                }
                
            }
            catch (NdInvalidTemplateException ex) {
                // Invalid-template failures are wrapped as NdTemplateException.
                throw new NdTemplateException(ex);
            }
            finally {
                context.popValuedTemplate();
                context.popCurrentElement();
                valuedTemplate.releaseProvider();
            }
        }
        else {
            // Other valued templates contribute their placeholder, whatever the multi-valued flag
            // says.
            collectedElements.addElement(placeholder);
        }
    }

    /**
     * Overrides visitor implementation to collect the body if expanding a
     * multi-valued foreach.
     * 
     * @param foreach
     *            a foreach expression.
     * @exception NdTemplateException
     *                for a variety of exceptions.
     */
    public void visit(NdForeach foreach) throws NdTemplateException {
        // The flag is read before the body is visited, because resolving placeholders inside the
        // body may set or clear it. The body is collected after its expansion only if the flag was
        // set on entry.
        boolean saveParameterListValue = multiValued;
        super.visit(foreach);
        if (saveParameterListValue) {
            collectedElements.addElement(foreach.getBody());
        }
    }
}
