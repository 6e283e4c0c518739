/*
 * Builds resolved definitions for the "srl" section: a subclass picks candidate contents from a
 * container and reduces each one to a main content, and this class can then attach that
 * candidate's type and parameter contents. findDefinitions drives the whole path, calling
 * selectContents once and filterContent once per candidate, then the ProviderContentLookup
 * helpers, all sharing one NamedContentExtractor. The includeParameters flag, fixed at
 * construction, decides whether each definition holds only the main content or up to three
 * elements, and it also feeds into hashCode.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.ProviderContentLookup;

import java.util.Vector;

abstract class AbstractSrlProvider implements DefinitionSource {

    protected boolean includeParameters;

    AbstractSrlProvider(boolean includeParameters) {
        this.includeParameters = includeParameters;
    }

    public String getSectionName() {
        return "srl";
    }

    /**
     * A candidate whose filterContent result is null is dropped, so the returned array can be
     * shorter than the selection. With includeParameters the elements keep the order main, type,
     * parameters, and any lookup that returns null is simply left out.
     */
    public ResolvedDefinition[] findDefinitions(NdContentContainer container) {
        NamedContentExtractor ns = new NamedContentExtractor();
        NdNamedContent[] selected = selectContents(container, ns);
        Vector definitions = new Vector(selected.length);
        String[] paramsContentNames = new String[] { "parameters", "ruleset-body" };
        for (int i = 0; i< selected.length; i++) {
            // A capacity of three matches the most elements one definition can hold: main, type
            // and parameters.
            Vector content = new Vector(3);
            NdNamedContent mainContent = filterContent(selected[i], ns);
            if (mainContent != null) {
                content.addElement(mainContent);
                if (includeParameters) {
                    // add the type content, skipping the definition if it cannot be read
                    try {
                        NdNamedContent typeContent = ProviderContentLookup.findTypeContent(selected[i], ns, paramsContentNames);
                        if (typeContent != null) {
                            content.addElement(typeContent);
                        }
                    } catch (NdTemplateException outErr) {
                        // continue abandons this candidate entirely even though its main content
                        // was found, so no partial definition is added for it.
                        continue;
                    }

                    NdNamedContent parameters = ProviderContentLookup.findParametersContent(selected[i], ns);
                    if (parameters != null) {
                        content.addElement(parameters);
                    }
                        
                    NdContentElement[] defContent = new NdContentElement[content.size()];
                    content.copyInto(defContent);

                    definitions.addElement(new ResolvedDefinition(defContent));
                } else {
                    definitions.addElement(new ResolvedDefinition(
                            new NdContentElement[] { mainContent }));
                }
            }
        }
        
        ResolvedDefinition[] names = new ResolvedDefinition[definitions.size()];
        definitions.copyInto(names);
        return names;
    }

    abstract NdNamedContent[] selectContents(NdContentContainer container, NamedContentExtractor namespaces);

    abstract NdNamedContent filterContent(NdNamedContent container, NamedContentExtractor namespaces);

    public int hashCode() {
        // Two instances of the same subclass hash one apart when only includeParameters differs: a
        // class hash of h gives h for false and h+1 for true.
        int hashCode = getClass().hashCode();
        if (includeParameters) {
            hashCode++;
        }
        return hashCode;
    }
}
