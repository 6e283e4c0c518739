/*
 * Pairs a DecGraphLevel with the DecGraphConditionGroup it uses and flattens both into an
 * NdDecGraphLevelInfo. The level supplies only the ID; the name, the label and every other field
 * come from the condition group, filled the same way toConditionGroupInfo fills them.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorModelException;

public class DecGraphLevelEntry {
    /**
     * Both fields are set only in the constructor and are not checked for null, so a null argument
     * surfaces only when a getter first uses it.
     */
    protected DecGraphLevel level;

    protected DecGraphConditionGroup conditionGroup;

    public DecGraphLevelEntry(DecGraphLevel level, DecGraphConditionGroup conditionGroup) {
        this.level = level;
        this.conditionGroup = conditionGroup;
    }

    public String getLevelId() throws NdMetaphorModelException {
        return level.getLevelId();
    }

    public DecGraphConditionGroup getConditionGroup() {
        return conditionGroup;
    }

    public String getGroupName() throws NdMetaphorModelException {
        return getConditionGroup().getGroupName();
    }

    public String getGroupLabel() throws NdMetaphorModelException {
        return getConditionGroup().getGroupLabel();
    }

    /**
     * Reads the level and the condition group afresh for each field, so every call builds a new
     * info object from current values.
     */
    public NdDecGraphLevelInfo toLevelInfo() {
        NdDecGraphLevelInfo me = new NdDecGraphLevelInfo();
        me.setName(getGroupName());
        me.setId(getLevelId());
        me.setLabel(getGroupLabel());
        me.setSrlType(getConditionGroup().getValueType());
        me.setIncrement(getConditionGroup().getDefaultValue());
        me.setMaxBoundary(getConditionGroup().getMinValue());
        me.setMinBoundary(getConditionGroup().getMaxValue());
        me.setMaxBoundaryInc(getConditionGroup().isMandatory());
        me.setMinBoundaryInc(getConditionGroup().isEditable());
        me.setAlphaNumeric(getConditionGroup().isAlphanumeric());
        me.setValueSet(getConditionGroup().getValueSet());
        me.setDecisionVarId(getConditionGroup().getDescription());
        return me;
    }
}
