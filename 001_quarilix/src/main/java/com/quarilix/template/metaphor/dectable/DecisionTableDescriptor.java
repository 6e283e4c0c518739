package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

/**
 * The descriptor for the decision table metaphor. This extends the decision
 * metaphor descriptor to provide a layout parameter.
 *
 */
public class DecisionTableDescriptor extends NdDecisionMetaphorDescriptor {

    /**
     * Starts at 1, the same layout the parser sets when the layout text matches no known name.
     */
    private int layout = 1;

    /**
     * Get the metaphor type.
     */
    public int getType() {
        return 1;
    }

    /**
     * Set the layout of subject blocks.
     * 
     * @param layoutEnum The layout enum specifying the layout of blocks.
     */
    public void setLayout(int layoutEnum) {
        this.layout = layoutEnum;
    }

    /**
     * Get the layout of subject blocks.
     * 
     * @return the layout enum.
     */
    public int getLayout() {
        return this.layout;
    }

}
