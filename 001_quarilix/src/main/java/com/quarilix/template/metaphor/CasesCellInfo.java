/*
 * Holds the descriptive data of one decision-case cell: a name, display name, property and type,
 * plus an int index. CasesCellUtils fills the index with the cell type (0 for a condition cell, 1
 * for an action cell) and reads it back to choose the target list. Equality and hashing cover all
 * five fields, so two infos read from the same stored cell compare equal.
 */
package com.quarilix.template.metaphor;

/**
 * bean for holding info about a decision cases cell.
 */
public class CasesCellInfo {

    private String name;
    private String displayName;
    private String property;
    private String type;

    /**
     * Starts at -1, which matches neither cell type 0 nor 1. CasesCellUtils treats any value other
     * than 0 as an action cell.
     */
    private int index = -1;

    public CasesCellInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Two CasesCellInfo objects are equal when their index values match and each string field
     * matches null-safely. Any other object falls through to Object equality, which is false here
     * because the same-instance case was already handled.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof CasesCellInfo) {
            CasesCellInfo other = (CasesCellInfo)obj;
            return (this.index == other.index)
                && valuesEqual(this.name, other.name)
                && valuesEqual(this.displayName, other.displayName)
                && valuesEqual(this.property, other.property)
                && valuesEqual(this.type, other.type);
        }

        return super.equals(obj);
    }

    private boolean valuesEqual(String str1, String str2) {
        return (str1 == str2) || ((str1 != null) && str1.equals(str2));
    }

    /**
     * Mixes the same five fields as equals, with null strings counted as 0, so objects that are
     * equal get equal hash codes.
     */
    public int hashCode() {
        int result = index;
        result = 31 * result + ((name == null) ? 0 : name.hashCode());
        result = 31 * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = 31 * result + ((property == null) ? 0 : property.hashCode());
        result = 31 * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }
}
