/*
 * Describes one condition level of a decision graph as an id plus an NdDecGraphConditionGroupInfo,
 * and exposes the group's fields through delegating getters and setters. serializeValue writes the
 * id followed by the group's own token layout, and the String constructor parses that string back
 * in the same order into a fresh group. The constructor that takes a group keeps that same object
 * and uses its name as the id, so setters called on the level change the group seen by any other
 * holder. Equality and hash code use only the id.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Serializable;

/**
 * Class encapsulating information about a condition level.
 */
public class NdDecGraphLevelInfo implements NdHmiSerializableType, Serializable {
    protected String id;
    /**
     * Set by every constructor, either to a new group or to the one passed in; the delegating
     * getters use it without a null check.
     */
    protected NdDecGraphConditionGroupInfo conditionGroup;

    /**
     * Matches NdDecGraphConditionGroupInfo's separator, so the output equals the id, this
     * separator, then exactly the group's own serializeValue text.
     */
    private static final String separator = "__ND_NCGI__";

    public String getId() {
        return id;
    }

    public NdDecGraphConditionGroupInfo getConditionGroup() {
        return conditionGroup;
    }

    public String getConditionGroupLabel() {
        return conditionGroup.getLabel();
    }

    public String getConditionGroupName() {
        return conditionGroup.getName();
    }

    public String getSrlType() {
        return conditionGroup.getSrlType();
    }

    public String getIncrementValue() {
        return conditionGroup.getIncrementValue();
    }

    public String getMaxBoundaryValue() {
        return conditionGroup.getMaxBoundaryValue();
    }

    public String getMinBoundaryValue() {
        return conditionGroup.getMinBoundaryValue();
    }

    public boolean isMaxBoundaryInclusive() {
        return conditionGroup.isMaxBoundaryInclusive();
    }

    public boolean isMinBoundaryInclusive() {
        return conditionGroup.isMinBoundaryInclusive();
    }

    public boolean isAlphaNumeric() {
        // Reads the field directly, unlike the other getters, with the same result as the group's
        // isAlphaNumeric().
        return conditionGroup.isAlphaNumeric;
    }

    public String[] getValueSet() {
        return conditionGroup.getValueSet();
    }

    public String getDecisionVarId() {
        return conditionGroup.getDecisionVarId();
    }

    public String serializeValue() {
        StringBuffer sb = new StringBuffer(100);
        // For example, id L1 with group name g gives L1 and g as the first two tokens. The rest
        // follows the group layout, ending with the flag token, the value count and the values.
        sb.append(id).append(separator).
            append(conditionGroup.name).append(separator).
            append(conditionGroup.label).append(separator).
            append(conditionGroup.decisionVarId).append(separator).
            append(conditionGroup.srlType).append(separator).
            append(conditionGroup.increment).append(separator).
            append(conditionGroup.maxBoundary).append(separator).
            append(conditionGroup.minBoundary).append(separator).
            append(conditionGroup.maxBoundaryInc ? 'T' : 'F').
            append(conditionGroup.minBoundaryInc ? 'T' : 'F').
            append(conditionGroup.isAlphaNumeric ? 'T' : 'F').append(separator);
        // A null value set is written as 0 and comes back from parsing as an empty array.
        if (conditionGroup.valueSet != null) {
            sb.append(conditionGroup.valueSet.length);
            for (int ii = 0; ii < conditionGroup.valueSet.length; ii++) {
                sb.append(separator);
                sb.append(conditionGroup.valueSet[ii]);
            }
        }
        else sb.append(0);

        return sb.toString();
    }

    public NdDecGraphLevelInfo(String valueString) {
        // The group must exist before parseFields runs, because parseFields fills it through its
        // setters.
        conditionGroup = new NdDecGraphConditionGroupInfo();
        parseFields(valueString);
    }

    private void parseFields(String valueString) {
        NdHmiSerializer hs = new NdHmiSerializer();
        String tokens[] = hs.tokenizeString(valueString, separator);
        // Indices run one ahead of the group's own parser because token 0 here is the id.
        int index = 0;
        //0
        id = tokens[index++];
        //1
        conditionGroup.setName(tokens[index++]);
        //2
        conditionGroup.setLabel(tokens[index++]);
        //3
        conditionGroup.setDecisionVarId(tokens[index++]);
        //4
        conditionGroup.setSrlType(tokens[index++]);
        //5
        conditionGroup.setIncrement(tokens[index++]);
        //6
        conditionGroup.setMaxBoundary(tokens[index++]);
        //7
        conditionGroup.setMinBoundary(tokens[index++]);
        //8
        char[] series = tokens[index++].toCharArray();
        // Flag characters by position: max inclusive, min inclusive, alphanumeric; any character
        // but T reads as false.
        conditionGroup.setMaxBoundaryInc(series[0] == 'T');
        conditionGroup.setMinBoundaryInc(series[1] == 'T');
        conditionGroup.setAlphaNumeric(series[2] == 'T');
        //9
        conditionGroup.valueSet = new String[Integer.parseInt(tokens[index++])];
        // Writes the field directly, since this class shares the package. The loop consumes
        // exactly the count given in the token before it.
        for (int ii = 0; ii < conditionGroup.valueSet.length; ii++) {
            conditionGroup.valueSet[ii] = tokens[index++];
        }
    }

    public NdDecGraphLevelInfo() {
        conditionGroup = new NdDecGraphConditionGroupInfo();
    }

    public NdDecGraphLevelInfo(NdDecGraphConditionGroupInfo conditionGroupInfo) {
        conditionGroup = conditionGroupInfo;
        // The id is taken from the group name only here; a later setName changes the group name
        // but leaves the id as it was.
        id = conditionGroupInfo.getName();
    }

    void setId(String id) {
        this.id = id;
    }

    void setLabel(String label) {
        conditionGroup.setLabel(label);
    }

    void setName(String name) {
        conditionGroup.setName(name);
    }

    void setSrlType(String srlType) {
        conditionGroup.setSrlType(srlType);
    }

    void setIncrement(String increment) {
        conditionGroup.setIncrement(increment);
    }

    void setMaxBoundary(String maxBoundary) {
        conditionGroup.setMaxBoundary(maxBoundary);
    }

    void setMinBoundary(String minBoundary) {
        conditionGroup.setMinBoundary(minBoundary);
    }

    void setMaxBoundaryInc(boolean maxBoundaryInc) {
        conditionGroup.setMaxBoundaryInc(maxBoundaryInc);
    }

    void setMinBoundaryInc(boolean minBoundaryInc) {
        conditionGroup.setMinBoundaryInc(minBoundaryInc);
    }

    void setAlphaNumeric(boolean alphaNumeric) {
        conditionGroup.setAlphaNumeric(alphaNumeric);
    }

    void setValueSet(String[] valueSet){
        conditionGroup.setValueSet(valueSet);
    }

    void setDecisionVarId(String decisionVarId) {
        conditionGroup.setDecisionVarId(decisionVarId);
    }

    /**
     * Levels are equal when their ids match, regardless of their groups.
     */
    public boolean equals(Object o) {
        if (!(o instanceof NdDecGraphLevelInfo)) return false;
        return id.equals(((NdDecGraphLevelInfo) o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }
}
