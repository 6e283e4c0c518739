/*
 * Holds the XML-configured description of one entity kind: family, section, element, content
 * factory, and type, subtype and target. The last three are kept both as raw strings and as
 * resolved ints. The string setters come first; initializeIntValue then resolves them through a
 * schema converter, and until then the int getters return 0.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.dynobj.xml.NdXmlConfiguration;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;

public class NdPromEntityConfig extends NdXmlConfiguration {
    /**
     * Type, subtype and target hold 0 until initializeIntValue runs, then hold whatever the
     * converter returned.
     */
    private String family;
    private String sectionName;
    private String element;
    private NdPromEntityContentFactory contentFactory;
    private int type;
    private int subType;
    private int target;

    private String typeString;
    private String subTypeString;
    private String targetString;

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getSubTypeString() {
        return subTypeString;
    }

    public void setSubTypeString(String subTypeString) {
        this.subTypeString = subTypeString;
    }

    public String getTargetString() {
        return targetString;
    }

    public void setTargetString(String targetString) {
        this.targetString = targetString;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public NdPromEntityContentFactory getPromEntityContentFactory() {
        return contentFactory;
    }

    /**
     * Hands this config back to the factory, which reads the resolved type and subtype from it. A
     * null factory fails here with a NullPointerException.
     */
    public void setPromEntityContentFactory(NdPromEntityContentFactory factory) {
        contentFactory = factory;
        contentFactory.setConfig(this);
    }

    /**
     * All three strings are converted before any check runs. The checks go in the order type,
     * subtype, target, so only the first value the converter could not resolve is reported, with
     * its raw string. For example, a bad subtype and a bad target report only the subtype.
     */
    public void initializeIntValue(NdRomSchemaAttributeValueConverter converter) {
        type = converter.getType(typeString);
        subType = converter.getSubType(subTypeString);
        target = converter.getTarget(targetString);

        // the converter returns -1 for values it does not recognize
        if (type == -1) {
            throw new NdRomRuntimeException(NdStrings.formatOne("UnexpectedType", typeString));
        }
        if (subType == -1) {
            throw new NdRomRuntimeException(NdStrings.formatOne("UnexpectedSubType", subTypeString));
        }
        if (target == -1) {
            throw new NdRomRuntimeException(NdStrings.formatOne("UnexpectedTarget", targetString));
        }
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getTarget() {
        return target;
    }

}
