/*
 * Expands a section by cloning it and visiting the clone, so each placeholder is replaced in the
 * clone's tree while the template's own section is left as it was. Each placeholder's reference is
 * parsed into path steps and resolved, starting from the template on top of templateStack or from
 * its outermost containing template. The referenced template's section is then expanded the same
 * way, and the result takes the placeholder's place. The stack holds every template entered in the
 * current expansion, so it serves both as the base for resolving references and as the recursion
 * check. Every push needs a matching pop, and beginExpansion must run first.
 */
package com.quarilix.template.engine;

import java.util.Stack;

/**
 * Expands a content section of a template. Each placeholder that refers to a
 * structured template is replaced by a copy of that template's section, which
 * is expanded in turn. A placeholder that ends in a valued template is handed
 * to expandValuedTemplate, which leaves it in place unless a subclass does
 * more. The protected hooks tell subclasses what the expansion meets.
 */
public class PlaceholderExpander extends NdDefaultContentVisitor {

    /**
     * Top of the stack is the template whose section is being visited; lower entries are the
     * templates that led to it. Raw Stack, so entries are cast back to NdTemplate on peek and pop.
     */
    private Stack templateStack = new Stack();
    /**
     * Set once per expansion; every referenced template is asked for a section of this same name.
     */
    private String sectionName;

    /**
     * Returns an expanded copy of the named section of the template, or null
     * when the template has no such section. The template's own section is
     * never changed.
     */
    public NdContentSection expandSection(NdTemplate template, String sectionName)
        throws NdTemplateException {

        // Runs before the try, so a failure here does not call onExpansionFailure. Replacing the
        // stack also discards entries left behind when an earlier expansion threw before its
        // popTemplate.
        beginExpansion(template, sectionName);
        boolean expanded = false;
        try {
            NdContentSection section = template.lookupContentSection(sectionName);
            if (section != null) {
                // visit(NdPlaceholder) calls replaceChild on its parent, so the visit must run on
                // the clone.
                section = (NdContentSection) section.clone();
                // Must come before accept: visit(NdPlaceholder) peeks the stack, and an empty
                // Stack throws on peek.
                pushTemplate(template);
                onEnterTemplate(template);
                section.accept(this);
                popTemplate();
            }
            // Also reached when the section is null, so a missing section returns null without
            // being treated as a failure.
            expanded = true;
            return section;
        }
        finally {
            // Only an exception skips the flag, so the hook runs on failure and the exception
            // still propagates.
            if (!expanded) {
                onExpansionFailure();
            }
        }
    }

    /**
     * Starts an expansion of the section of the given template.
     */
    protected void beginExpansion(NdTemplate template, String sectionName) {
        this.sectionName = sectionName;
        // A fresh stack per expansion keeps recursion checks from seeing templates of an earlier
        // call.
        templateStack = new Stack();
    }

    /**
     * Called when an expansion ends with an exception.
     */
    protected void onExpansionFailure() {
    }

    /**
     * Called before the reference of a placeholder is resolved.
     */
    protected void onResolveStart() {
    }

    /**
     * Called for each parameter list met while a reference is resolved.
     */
    protected void onParameterList(NdTemplateParameterList paramList) {
    }

    /**
     * Called with each container that replaced a placeholder.
     */
    protected void onExpandedContainer(NdContentContainer container) {
    }

    /**
     * Called when the section of a template is about to be expanded.
     */
    protected void onEnterTemplate(NdTemplate enteredTemplate) {
    }

    /**
     * Called when a placeholder refers to a template whose section is being
     * expanded already; that placeholder is left in place.
     */
    protected void onRecursiveReference(NdTemplate referencedTemplate) {
    }

    /**
     * Returns the container that takes the place of a placeholder. The
     * container holds a copy of the section of the structured template the
     * placeholder refers to; template is the template holding the placeholder.
     */
    protected NdContentContainer prepareContainer(NdContentContainer container,
        NdPlaceholder placeholder, NdTemplate template, NdStructuredTemplate structuredTemplate) {
        // Default hands back the container as built; subclasses may wrap or replace it.
        return container;
    }

    /**
     * Handles a placeholder that refers to a valued template. The placeholder
     * is left in place.
     */
    protected void expandValuedTemplate(NdValuedTemplate valuedTemplate,
        NdAbstractParameter parameter, NdPlaceholder placeholder) throws NdTemplateException {
    }

    /**
     * Pushes the template that placeholders are resolved against.
     */
    protected void pushTemplate(NdTemplate template) {
        // Pair with popTemplate; an unbalanced push would make later placeholders resolve against
        // the wrong template.
        templateStack.push(template);
    }

    /**
     * Pops the template that placeholders are resolved against.
     */
    protected NdTemplate popTemplate() {
        return (NdTemplate) templateStack.pop();
    }

    /**
     * Returns the expanded section of the template as the content of a
     * placeholder, or empty text when the template has no such section.
     */
    protected NdContentElement expandPlaceholderSection(NdTemplate template, NdPlaceholder placeholder)
        throws NdTemplateException {

        // Uses the section name of the outer expansion, not one chosen per placeholder.
        NdContentSection section = template.lookupContentSection(sectionName);
        if (section == null) {
            // Empty text still replaces the placeholder, so a template without the section makes
            // the placeholder vanish.
            return new NdText();
        }
        // The peek happens before the referenced template is pushed, so the stack top is still the
        // template holding the placeholder. A non-structured template is passed on as null.
        NdContentContainer container = prepareContainer(new NdContentContainer(section, false),
            placeholder, (NdTemplate) templateStack.peek(),
            template instanceof NdStructuredTemplate ? (NdStructuredTemplate) template : null);
        // Pushed so that placeholders inside the new container resolve relative to this template
        // and find it in the recursion check.
        pushTemplate(template);
        onEnterTemplate(template);
        // Nested placeholders are expanded depth first, before the container is returned and
        // inserted.
        container.accept(this);
        popTemplate();
        return container;
    }

    /**
     * Replaces the placeholder by the expanded section of the structured
     * template it refers to.
     */
    public void visit(NdPlaceholder placeholder) throws NdTemplateException {
        onResolveStart();
        String reference = placeholder.getReference();
        // Each path step first names a parameter and then leads to the next template.
        TemplatePath[] path = TemplatePath.parse(reference);

        // A relative reference starts at the template holding the placeholder,
        // an absolute one at its outermost containing template.
        NdTemplate current = (NdTemplate) templateStack.peek();
        // Example: a placeholder in a template nested two levels down climbs two containing
        // templates and starts at the outermost.
        if (!placeholder.isRelative()) {
            NdStructuredTemplate containing;
            while ((containing = current.getContainingTemplate()) != null)
                current = containing;
        }

        NdAbstractParameter parameter = null;
        // After the loop, parameter is the last step's parameter and current is the final
        // template. An empty path leaves parameter null and current at the start template.
        for (int i = 0; i < path.length; i++) {
            parameter = path[i].lookup(current);
            if (parameter == null) {
                // A step naming no parameter aborts the whole expansion with the full reference in
                // the message.
                throw new NdTemplateInvalidPathException(reference);
            }
            if (parameter instanceof NdTemplateParameterList) {
                onParameterList((NdTemplateParameterList) parameter);
            }
            try {
                current = path[i].resolveTemplate(current);
            }
            catch (NdInvalidPathElementException ex) {
                // The cause is kept, and the message is formatted from the reference and the
                // failing step.
                throw new NdTemplateInvalidPathException(ex, TemplatePath.formatError(reference, ex));
            }
        }

        // Valued templates are tested first, so they never reach the recursion check and their
        // placeholder stays unless the subclass acts.
        if (current.isValued()) {
            expandValuedTemplate((NdValuedTemplate) current, parameter, placeholder);
        }
        else if (templateStack.contains(current)) {
            onRecursiveReference(current);
        }
        else {
            NdContentElement element = expandPlaceholderSection(current, placeholder);
            // The replacement comes from the placeholder's parent, after its own nested
            // placeholders are already expanded.
            placeholder.getParent().replaceChild(placeholder, element);
            // False for the empty text of a template without the section, so the hook only sees
            // real containers.
            if (element.isContentContainer()) {
                onExpandedContainer((NdContentContainer) element);
            }
        }
    }
}
