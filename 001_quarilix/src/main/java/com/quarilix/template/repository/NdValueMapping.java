/*
 * Configuration object that pairs a string value with an int constant name. Both are kept as
 * unparsed strings and stay null until set.
 */
package com.quarilix.template.repository;

import com.quarilix.dynobj.xml.NdXmlConfiguration;

public final class NdValueMapping extends NdXmlConfiguration {
    
    private String stringValue;
    private String intConstant;

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getIntConstant() {
        return intConstant;
    }

    public void setIntConstant(String intConstant) {
        this.intConstant = intConstant;
    }
}
