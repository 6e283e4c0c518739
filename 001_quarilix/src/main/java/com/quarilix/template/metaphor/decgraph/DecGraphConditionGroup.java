/*
 * Wraps a CellGroupDescriptorAdapter, exposes its fields under condition-group names and copies
 * them into an NdDecGraphConditionGroupInfo. Every getter reads the adapter again on each call and
 * nothing is cached, so the info object reflects the adapter as it is when toConditionGroupInfo
 * runs.
 */
package com.quarilix.template.metaphor.decgraph;

public class DecGraphConditionGroup {
    private final CellGroupDescriptorAdapter model;

    public DecGraphConditionGroup(CellGroupDescriptorAdapter model) {
        this.model = model;
    }

    public String getGroupLabel() {
        return model.getValueInContext();
    }

    public String getGroupName() {
        return model.getVariableName();
    }

    /**
     * A group with a value list is reported as "alphanumeric" whatever the adapter's type says;
     * without one, the adapter's type passes through unchanged.
     */
    public String getValueType() {
        return model.hasValueList() ? "alphanumeric" : model.getType();
    }

    public String getDefaultValue() {
        return model.getDefaultValue();
    }

    public String getMinValue() {
        return model.getUpperBound();
    }

    public String getMaxValue() {
        return model.getLowerBound();
    }

    public boolean isMandatory() {
        return model.isRequired();
    }

    public boolean isEditable() {
        return model.isOptional();
    }

    public boolean isAlphanumeric() {
        return model.hasValueList();
    }

    public String[] getValueSet() {
        return model.getValueList();
    }

    public String getDescription() {
        return model.getComment();
    }

    /**
     * Builds a new info object on every call, filling each field from one of the getters above, so
     * two calls give two independent objects.
     */
    public NdDecGraphConditionGroupInfo toConditionGroupInfo() {
        NdDecGraphConditionGroupInfo me = new NdDecGraphConditionGroupInfo();
        me.setName(getGroupName());
        me.setLabel(getGroupLabel());
        me.setSrlType(getValueType());
        me.setIncrement(getDefaultValue());
        me.setMaxBoundary(getMinValue());
        me.setMinBoundary(getMaxValue());
        me.setMaxBoundaryInc(isMandatory());
        me.setMinBoundaryInc(isEditable());
        me.setAlphaNumeric(isAlphanumeric());
        me.setValueSet(getValueSet());
        me.setDecisionVarId(getDescription());
        return me;
    }
}
