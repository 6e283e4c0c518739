/*
 * Value object for a rule id, a creation-date string and an integer diff type, with the string
 * form ruleId SEPARATOR ruleCreationDate SEPARATOR diffType. The three-argument constructor sets
 * the fields directly. The String constructor and readExternal parse through deserialize, and
 * writeExternal writes serializeValue's output, so both routes share one format.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds a rule id, its creation date and diff type, serialized as a separator-delimited string.
*/
public class NdMetaphorRuleInformation implements NdHmiSerializableType, Externalizable {
    private static final String SEPARATOR = "_NDRULEINFO_";
    private String ruleId;
    private String ruleCreationDate;
    /**
     * The argument constructors and readExternal overwrite this -1 start value.
     */
    private int diffType = -1; // diff type for this rule id

    public NdMetaphorRuleInformation() {
    }

    public NdMetaphorRuleInformation(String ruleId, String ruleCreationDate, int diffType) {
        this.ruleId = ruleId;
        this.ruleCreationDate = ruleCreationDate;
        this.diffType = diffType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getRuleCreationDate() {
        return ruleCreationDate;
    }

    public int getDiffType() {
        return diffType;
    }

    /**
     * Matches another instance of this class only when all three fields agree; this object's
     * ruleId and ruleCreationDate must be non-null, or this throws NullPointerException. For any
     * other type, or null, super.equals compares identity, which gives false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof NdMetaphorRuleInformation) {
            NdMetaphorRuleInformation rule = (NdMetaphorRuleInformation) obj;
            return ruleId.equals(rule.ruleId) && ruleCreationDate.equals(rule.ruleCreationDate) && diffType == rule.diffType;
        }
        return super.equals(obj);
    }

    public String serializeValue() {
        // Example: ruleId "r1", date "d", diffType 2 gives r1_NDRULEINFO_d_NDRULEINFO_2; a null id
        // or date is written as the text "null".
        StringBuffer buf = new StringBuffer(20);
        buf.append(this.ruleId);
        buf.append(SEPARATOR);
        buf.append(this.ruleCreationDate);
        buf.append(SEPARATOR);
        buf.append(this.diffType);
        return buf.toString();
    }

    /**
     * Tokens are stored as returned, without String.valueOf; the third must parse as an int, or
     * Integer.valueOf throws NumberFormatException.
     */
    private void deserialize(String serialized) {
        String[] values = new NdHmiSerializer().tokenizeString(serialized, SEPARATOR);
        this.ruleId = values[0];
        this.ruleCreationDate = values[1];
        this.diffType = Integer.valueOf(values[2]).intValue();
    }

    /**
     * Parse failures come out of deserialize as NumberFormatException or
     * ArrayIndexOutOfBoundsException.
     */
    public NdMetaphorRuleInformation(String serialized) throws NdMetaphorModelException {
        deserialize(serialized);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        deserialize((String) in.readObject());
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(serializeValue());
    }
}
