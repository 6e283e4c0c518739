/*
 * Describes one property node of an entity-picker tree: its id, name, path and key, its label,
 * category and description, and input constraints such as required, read-only, length bounds,
 * multi-valued, cardinality and a default value. serializeValue writes fourteen of these fields in
 * a fixed order joined by SEPARATOR. deserialize, reached from the String constructor and
 * readExternal, reads them back by the same positions, and writeExternal sends the serializeValue
 * string. pattern and hint are not among the fourteen written fields. equals and hashCode both
 * depend on key, required, id, name and path.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.hmi.NdHmiSerializableType;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This class represents a descriptor of a property node of the tree in the entity picker tree. It is implemented as an
 * Externalizable object and serialized as a separator-delimited string.
 */
public class NdMetaphorEntityPickerPropertyNodeDescriptor implements NdHmiSerializableType, Externalizable {

    /**
     * Candidate values for cardinality; the field starts at MODE_1.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;

    /**
     * serializeValue and deserialize must use this same token and the same field order.
     */
    private static final String SEPARATOR = "_NDMCCGID_";

    private String id;
    private String name;
    private String path;
    private String label;
    private String category;
    private String description;
    private int minLength;
    private int maxLength;
    private boolean multiValued, required, readOnly;
    private String defaultValue;
    /**
     * Stays MODE_1 for an instance built with the no-argument constructor until set; deserialize
     * overwrites it.
     */
    private int cardinality = MODE_1;
    private String pattern;
    private String hint;
    private String key;

    public NdMetaphorEntityPickerPropertyNodeDescriptor() {
    }

    public NdMetaphorEntityPickerPropertyNodeDescriptor(String serialized) {
        deserialize(serialized);
    }

    /**
     * The running index i must advance in exactly the order serializeValue appends: key comes
     * fifth, after label, and maxLength comes before minLength. The three numeric tokens go
     * through new Integer, so non-numeric text throws NumberFormatException, and fewer than
     * fourteen tokens throws ArrayIndexOutOfBoundsException. new Boolean reads only "true", in any
     * letter case, as true.
     */
    private void deserialize(String serialized) {
        String[] elements = new NdHmiSerializer().tokenizeString(serialized, SEPARATOR);
        int i = 0;
        id = String.valueOf(elements[i++]);
        name = String.valueOf(elements[i++]);
        path = String.valueOf(elements[i++]);
        label = String.valueOf(elements[i++]);
        key = String.valueOf(elements[i++]);
        category = String.valueOf(elements[i++]);
        description = String.valueOf(elements[i++]);
        required = new Boolean(elements[i++]).booleanValue();
        readOnly = new Boolean(elements[i++]).booleanValue();
        cardinality = new Integer(elements[i++]).intValue();
        maxLength = new Integer(elements[i++]).intValue();
        minLength = new Integer(elements[i++]).intValue();
        multiValued = new Boolean(elements[i++]).booleanValue();
        // Unlike the other text fields, this token is stored as returned by the tokenizer, without
        // String.valueOf.
        defaultValue = elements[i++];
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(serializeValue());
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        deserialize((String) in.readObject());
    }

    public String serializeValue() {
        StringBuffer buf = new StringBuffer(20);
        buf.append(id).append(SEPARATOR);
        buf.append(name).append(SEPARATOR);
        buf.append(path).append(SEPARATOR);
        buf.append(label).append(SEPARATOR);
        buf.append(key).append(SEPARATOR);
        buf.append(category).append(SEPARATOR);
        buf.append(description).append(SEPARATOR);
        buf.append(required).append(SEPARATOR);
        buf.append(readOnly).append(SEPARATOR);
        buf.append(cardinality).append(SEPARATOR);
        buf.append(maxLength).append(SEPARATOR);
        buf.append(minLength).append(SEPARATOR);
        buf.append(isMultiValued()).append(SEPARATOR);
        // A null default is written as an empty field, not as the text "null" that append produces
        // for the other null text fields.
        buf.append(getDefaultValue() != null ? getDefaultValue() : "");
        return buf.toString();
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gives "name : label"; a null name or label appears as the text "null".
     */
    public String toString() {
        return new StringBuffer().append(name).append(" : ").append(label).toString();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public int getCardinality() {
        return cardinality;
    }

    public void setCardinality(int cardinality) {
        this.cardinality = cardinality;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    /**
     * Sums five terms; new Boolean(required).hashCode() is 1231 for true and 1237 for false. Each
     * term keeps its sign after % Integer.MAX_VALUE, and the sum may wrap on int overflow. key,
     * id, name and path must be non-null here, or this throws NullPointerException.
     */
    public int hashCode() {
        return key.hashCode() % Integer.MAX_VALUE +
                new Boolean(required).hashCode() % Integer.MAX_VALUE +
                id.hashCode() % Integer.MAX_VALUE +
                name.hashCode() % Integer.MAX_VALUE +
                path.hashCode() % Integer.MAX_VALUE;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a base-class
     * instance. key and path are compared by calling equals on the other object's values, so those
     * two must be non-null on the other object; id and name may be null on both sides. Objects
     * equal here agree on all five fields hashCode reads.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        NdMetaphorEntityPickerPropertyNodeDescriptor guest = (NdMetaphorEntityPickerPropertyNodeDescriptor) obj;
        return guest.getKey().equals(key) &&
                guest.isRequired() == required &&
                (id == null ? guest.getId() == null : id.equals(guest.getId())) &&
                (name == null ? guest.getName() == null : name.equals(guest.getName())) &&
                guest.getPath().equals(path);
    }
}
