/*
 * Holds the content elements of a definition together with the placeholder, template and
 * structured template it belongs to. These three are set only in the constructors and read back
 * through package-private getters. One constructor adds a whole container as a single child
 * element, and the other adds each element of an array in array order.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;

class TemplateSlotContainer extends NdContentContainer {

    private NdPlaceholder placeholder;
    private NdTemplate template;
    private NdStructuredTemplate structuredTemplate;

    TemplateSlotContainer(NdContentContainer definition, NdPlaceholder placeholder, NdTemplate template, NdStructuredTemplate structuredTemplate) {
        this.placeholder = placeholder;
        this.template = template;
        this.structuredTemplate = structuredTemplate;

        // The container becomes one element here; its own children are not added individually.
        addElement(definition);
    }

    TemplateSlotContainer(NdContentElement[] definition, NdPlaceholder placeholder, NdTemplate template, NdStructuredTemplate structuredTemplate) {
        this.placeholder = placeholder;
        this.template = template;
        this.structuredTemplate = structuredTemplate;

        for (int i = 0; i < definition.length; i++) {
            addElement(definition[i]);
        }
    }

    NdPlaceholder getPlaceholder() {
        return placeholder;
    }

    NdTemplate getTemplate() {
        return template;
    }

    NdStructuredTemplate getStructuredTemplate() {
        return structuredTemplate;
    }

}
