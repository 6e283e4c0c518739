/*
 * Describes one condition group: a name and label, a type string, range bounds with inclusiveness,
 * an increment, an alphanumeric flag, an optional value set and a decision variable id.
 * serializeValue flattens it into one __ND_NCGI__-separated string, and the String constructor
 * parses that string in the same token order, so the two must change together. Package-private
 * setters let code in this package fill an instance built with the no-arg constructor. Equality
 * and hash code look only at the name.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Serializable;

/**
 * Object providing information about a condition group.
 */
public class NdDecGraphConditionGroupInfo implements NdHmiSerializableType, Serializable {
    protected String label;
    protected String name;
    protected String srlType;
    protected String maxBoundary;
    protected String minBoundary;
    protected String increment;
    protected boolean maxBoundaryInc;
    protected boolean minBoundaryInc;
    protected boolean isAlphaNumeric;
    protected String[] valueSet;
    protected String decisionVarId;

    /**
     * Same separator as NdDecGraphLevelInfo, whose string is this layout with an id token in
     * front.
     */
    private static final String separator = "__ND_NCGI__";

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public String getSrlType() {
        return srlType;
    }

    public String getIncrementValue() {
        return increment;
    }

    public String getMaxBoundaryValue() {
        return maxBoundary;
    }

    public String getMinBoundaryValue() {
        return minBoundary;
    }

    public boolean isMaxBoundaryInclusive() {
        return maxBoundaryInc;
    }

    public boolean isMinBoundaryInclusive() {
        return minBoundaryInc;
    }

    public boolean isAlphaNumeric() {
        return isAlphaNumeric;
    }

    public String[] getValueSet() {
        return valueSet;
    }

    public String getDecisionVarId() {
        return decisionVarId;
    }

    public String serializeValue() {
        StringBuffer sb = new StringBuffer(100);
        // Token order is name, label, decisionVarId, srlType, increment, maxBoundary, minBoundary,
        // one three-letter flag token, the value count, then the values. StringBuffer writes a
        // null field as the text null, and parsing reads that back as the string null rather than
        // as null.
        sb.append(name).append(separator).
            append(label).append(separator).
            append(decisionVarId).append(separator).
            append(srlType).append(separator).
            append(increment).append(separator).
            append(maxBoundary).append(separator).
            append(minBoundary).append(separator).
            append(maxBoundaryInc ? 'T' : 'F').
            append(minBoundaryInc ? 'T' : 'F').
            append(isAlphaNumeric ? 'T' : 'F').append(separator);
        // A null value set is written as count 0 and parsed back as an empty array, not null. For
        // example, flags true, false, true and values {A, B} end the string with TFT, then 2, A
        // and B, each after a separator.
        if (valueSet != null) {
            sb.append(valueSet.length);
            for (int ii = 0; ii < valueSet.length; ii++) {
                sb.append(separator);
                sb.append(valueSet[ii]);
            }
        }
        else sb.append(0);

        return sb.toString();
    }

    public NdDecGraphConditionGroupInfo (String valueString) {
        parseFields(valueString);
    }

    private void parseFields(String valueString) {
        NdHmiSerializer hs = new NdHmiSerializer();
        String tokens[] = hs.tokenizeString(valueString, separator);
        int index = 0;
        //0
        name = tokens[index++];
        //1
        label = tokens[index++];
        //2
        decisionVarId = tokens[index++];
        //3
        srlType = tokens[index++];
        //4
        increment = tokens[index++];
        //5
        maxBoundary = tokens[index++];
        //6
        minBoundary = tokens[index++];
        //7
        char[] series = tokens[index++].toCharArray();
        // The flag token is read by character position: first maxBoundaryInc, second
        // minBoundaryInc, third isAlphaNumeric. Any character other than T reads as false.
        maxBoundaryInc = series[0] == 'T';
        minBoundaryInc = series[1] == 'T';
        isAlphaNumeric = series[2] == 'T';
        //8
        valueSet = new String[Integer.parseInt(tokens[index++])];
        // The count token sets the array size, and the loop takes that many following tokens, so
        // the values must be the last tokens of the string.
        for (int ii = 0; ii < valueSet.length; ii++) {
            valueSet[ii] = tokens[index++];
        }
    }

    public NdDecGraphConditionGroupInfo() {
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setName(String name) {
        this.name = name;
    }

    void setSrlType(String srlType) {
        this.srlType = srlType;
    }

    void setIncrement(String increment) {
        this.increment = increment;
    }

    void setMaxBoundary(String maxBoundary) {
        this.maxBoundary = maxBoundary;
    }

    void setMinBoundary(String minBoundary) {
        this.minBoundary = minBoundary;
    }

    void setMaxBoundaryInc(boolean maxBoundaryInc) {
        this.maxBoundaryInc = maxBoundaryInc;
    }

    void setMinBoundaryInc(boolean minBoundaryInc) {
        this.minBoundaryInc = minBoundaryInc;
    }

    void setAlphaNumeric(boolean alphaNumeric) {
        isAlphaNumeric = alphaNumeric;
    }

    /**
     * Public, unlike the other setters; the array is stored as given, not copied.
     */
    public void setValueSet (String[] valueSet) {
        this.valueSet = valueSet;
    }

    void setDecisionVarId(String decisionVarId) {
        this.decisionVarId = decisionVarId;
    }

    /**
     * Two groups are equal when their names match, whatever their other fields. hashCode uses the
     * same name, so equal groups also hash alike in collections.
     */
    public boolean equals(Object o) {
        if (!(o instanceof NdDecGraphConditionGroupInfo)) return false;
        return name.equals(((NdDecGraphConditionGroupInfo) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
