package com.quarilix.template.metaphor.code;

import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

/**
 * Node descriptor of the code editor metaphor.
 */
public class NdCodeEditorDescriptor extends NdDecisionMetaphorDescriptor {

    /**
     * Every code editor descriptor reports this same constant type code.
     */
    public int getType() {
        return 3;
    }

}
