/*
 * Translates decision-graph bindings between their stored form and their display form, and
 * supplies the name shown for an empty binding. Each direction checks only for the null action
 * binding and hands every other value to the superclass, so the two methods are inverses for that
 * one value.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.engine.NdDecGraphConstants;
import com.quarilix.template.metaphor.MetaphorBindingAccessor;
import com.quarilix.template.metaphor.MetaphorElementHelper;

public abstract class DecGraphBindingBase extends MetaphorBindingAccessor {
    public DecGraphBindingBase(MetaphorElementHelper helper) {
        super(helper);
    }

    /**
     * Decision graphs show their own display name for an empty binding.
     */
    protected String getEmptyBindingName() {
        return NdDecGraphConstants.DECGRAPH_EMPTY_BINDING_TEMPLATE_DISPLAY_NAME;
    }

    /**
     * binding must be non-null, because equals is called on it.
     */
    protected String fromStoredBinding(String binding) {
        if (binding.equals("__ND_NullActionBindingTemplate")) {
            return NdDecGraphConstants.DECGRAPH_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME;
        }
        else {
            return super.fromStoredBinding(binding);
        }
    }

    protected String toStoredBinding(String binding) {
        if (binding.equals(NdDecGraphConstants.DECGRAPH_NULL_ACTION_BINDING_TEMPLATE_DISPLAY_NAME)) {
            return "__ND_NullActionBindingTemplate";
        }
        else {
            return super.toStoredBinding(binding);
        }
    }
}
