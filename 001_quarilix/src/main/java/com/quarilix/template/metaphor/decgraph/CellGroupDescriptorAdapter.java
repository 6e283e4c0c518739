package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Class used to adapt an NdDecisionMetaphorCellGroupDescriptor.
 */
public class CellGroupDescriptorAdapter {

    // Adaptee
    private NdDecisionMetaphorCellGroupDescriptor descriptor;

    // Context in which to resolve the descriptor values.
    private NdClassLoadingContext classLoadingContext;

    // The name of the variable passed along when resolving the value in context.
    private String variableName;


    /**
     * Holds references only; nothing is checked or resolved here, so a null descriptor surfaces
     * later as a NullPointerException in whichever getter is called.
     */
    public CellGroupDescriptorAdapter(
      NdDecisionMetaphorCellGroupDescriptor descriptor,
      NdClassLoadingContext context, String variableName) {

        this.descriptor = descriptor;
        this.classLoadingContext = context;
        this.variableName = variableName;

    }

    /**
     * Returns the name of the variable.
     */
    public String getVariableName() throws NdMetaphorModelException {
        return this.descriptor.getName();
    }

    /**
     * Returns the (display) label of the variable.
     */
    public String getDisplayName() throws NdMetaphorModelException {
        return this.descriptor.getText();
    }

    /**
     * Returns the value of the variable.
     */
    public String getValueInContext() {
        // Resolved on each call against the context given at construction, using the stored
        // variable name rather than the descriptor's own name.
        return this.descriptor.getLocalizedText(classLoadingContext, variableName);
    }

    /**
     * Returns the type of the variable.
     */
    public String getType() {
        // The descriptor's title carries the type, the same field VariableValidator compares with
        // "integer", "real" and "string".
        return this.descriptor.getTitle();
    }

    /**
     * Returns the default value of the variable.
     */
    public String getDefaultValue() {
        return this.descriptor.getFormat();
    }

    /**
     * Returns the upper bound of the variable.
     */
    public String getUpperBound() {
        // Bounds come from the default-value and hint fields, which VariableValidator also reads
        // as upper and lower bounds.
        return this.descriptor.getDefaultValue();
    }

    /**
     * Returns the lower bounds on the variable.
     */
    public String getLowerBound() {
        return this.descriptor.getHint();
    }

    /**
     * Returns true if the variable is required, false otherwise.
     */
    public boolean isRequired() {
        return this.descriptor.isReadOnly();
    }

    /**
     * Returns true if the variable is optional, false otherwise.
     */
    public boolean isOptional() {
        return this.descriptor.isHidden();
    }

    /**
     * Returns true if the variable has a value list, false otherwise.
     */
    public boolean hasValueList() {
        return this.descriptor.hasValueList();
    }

    /**
     * Returns the value list of the variable.
     */
    public String[] getValueList() {
        return this.descriptor.getValueList();
    }

    /**
     * Returns the comment on the variable.
     */
    public String getComment() {
        return this.descriptor.getInputType();
    }

}
