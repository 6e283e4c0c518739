/*
 * Holds the display data for a group node of an entity-picker tree and converts it to and from one
 * string. serializeValue joins eight fields in a fixed order with SEPARATOR. deserialize splits
 * such a string with NdHmiSerializer and reads the fields back by position. The String constructor
 * and readExternal both go through deserialize, and writeExternal sends the serializeValue string,
 * so Java serialization and the string form share one format. toString builds a display label from
 * the names, type and value.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class represents a descriptor of a Group node of the tree in the entity picker tree. It is implemented as an
 * Externalizable object and serialized as a separator-delimited string.
 */
public class NdMetaphorEntityPickerCellGroupNodeDescriptor implements NdHmiSerializableType, Externalizable {

    /**
     * serializeValue appends a null in any of these as the text "null", and deserialize's
     * String.valueOf keeps that text, so a null does not come back as null after a round trip.
     */
    private String name, shortName, qualifiedName, type, value;
    private boolean generic, expandable, selectable;
    /**
     * Written last, and parsed with new Integer, so the final token must be a decimal integer or
     * deserialize throws NumberFormatException.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isGeneric() {
        return generic;
    }

    public void setGeneric(boolean generic) {
        this.generic = generic;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public NdMetaphorEntityPickerCellGroupNodeDescriptor() {
    }

    public NdMetaphorEntityPickerCellGroupNodeDescriptor(String serialized) {
        deserialize(serialized);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private static final String SEPARATOR = "_NDMCCGD_";

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(serializeValue());
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        deserialize((String) in.readObject());
    }

    /**
     * Reads tokens 0 to 7 in the order serializeValue writes them; fewer than eight tokens ends in
     * ArrayIndexOutOfBoundsException. new Boolean gives true only for "true" in any letter case,
     * and false for any other text.
     */
    private void deserialize(String serialized) {
        String[] elements = new NdHmiSerializer().tokenizeString(serialized, SEPARATOR);
        name = String.valueOf(elements[0]);
        shortName = String.valueOf(elements[1]);
        qualifiedName = String.valueOf(elements[2]);
        expandable = new Boolean(elements[3]).booleanValue();
        selectable = new Boolean(elements[4]).booleanValue();
        type = String.valueOf(elements[5]);
        value = String.valueOf(elements[6]);
        index = new Integer(elements[7]).intValue();
    }

    public String serializeValue() {
        // Example: name "A", shortName "a", qualifiedName "p.A", not expandable, selectable, type
        // "T", value "v", index 2 gives
        // A_NDMCCGD_a_NDMCCGD_p.A_NDMCCGD_false_NDMCCGD_true_NDMCCGD_T_NDMCCGD_v_NDMCCGD_2.
        StringBuffer buf = new StringBuffer(20);
        buf.append(name).append(SEPARATOR);
        buf.append(shortName).append(SEPARATOR);
        buf.append(qualifiedName).append(SEPARATOR);
        buf.append(expandable).append(SEPARATOR);
        buf.append(selectable).append(SEPARATOR);
        buf.append(type).append(SEPARATOR);
        buf.append(value).append(SEPARATOR);
        buf.append(index);

        return buf.toString();
    }

    /**
     * Uses the qualified name if set, else the short name. Example: qualifiedName "List<String>",
     * not generic, type "T", value null gives "T"; with generic set it gives "List<String> (T)";
     * adding value "v" appends ": v".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (getQualifiedName() != null)
            sb.append(getQualifiedName());
        else if (getShortName() != null)
            sb.append(getShortName());
        // a name with generic type brackets is dropped unless the node is marked generic
        if (!isGeneric() && sb.toString().indexOf("<") != -1 && sb.toString().indexOf(">") != -1) {
            sb.setLength(0);
        }
        if (type != null) {
            if (sb.length() > 0) {
                sb.append(" (").append(type);
                sb.append(")");
            } else
                sb.append(type);
        }
        if (value != null) {
            sb.append(": ");
            sb.append(value);
        }
        return sb.toString();
    }


    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
