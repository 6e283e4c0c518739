/*
 * XML-backed provider settings: a provider name plus type, sub-type and target given as strings,
 * each paired with an integer code. resolveTypeCodes turns the strings into codes through a schema
 * converter. Until it runs, the integer getters return the field default 0.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.dynobj.xml.NdXmlConfiguration;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;

public class NdPromProviderConfig extends NdXmlConfiguration {

    public String getTypeString() {
        return this.typeString;
    }

    public void setTypeString(String s) {
        this.typeString = s;
    }

    public String getSubTypeString() {
        return this.subTypeString;
    }

    public void setSubTypeString(String s) {
        this.subTypeString = s;
    }

    public String getTargetString() {
        return this.targetString;
    }

    public void setTargetString(String s) {
        this.targetString = s;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public void setProviderName(String s) {
        this.providerName = s;
    }

    public int getType() {
        return this.type;
    }

    public int getSubType() {
        return this.subType;
    }

    public int getTarget() {
        return this.target;
    }

    /**
     * All three codes are converted and stored before any check. Then -1 is checked for type,
     * sub-type and target in that order, and the first failure throws with the offending string.
     * The codes already assigned stay set even when this throws.
     */
    void resolveTypeCodes(NdRomSchemaAttributeValueConverter conv) {
        this.type = conv.getType(this.typeString);
        this.subType = conv.getSubType(this.subTypeString);
        this.target = conv.getTarget(this.targetString);
        if (this.type == -1)
            throw new NdRomRuntimeException(NdStrings.formatString("UnexpectedType", this.typeString));
        if (this.subType == -1)
            throw new NdRomRuntimeException(NdStrings.formatString("UnexpectedSubType", this.subTypeString));
        if (this.target == -1)
            throw new NdRomRuntimeException(NdStrings.formatString("UnexpectedTarget", this.targetString));
    }

    private String providerName;

    private String typeString;

    private int type;

    private String subTypeString;

    private int subType;

    private String targetString;

    private int target;
}
