/*
 * Stores property values in a Hashtable that maps each property name to a Vector of values, so
 * single and indexed properties are held the same way and a single value is index 0. The count,
 * lookup and text accessors all go through that map. setPropertyValue with an index grows a list
 * only by appending at its end. The dynamic class is kept only for reference: values are never
 * checked against its declared properties.
 */
package com.quarilix.dynobj;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An object of a dynamic class: a bag of property values. A value is a String or another
 * NdDynObjObject; an indexed property holds several values. The text of an XML element is held
 * under the property name "$value".
 */
public class NdDynObjObject {
    /**
     * Name of the property that holds the text content of an element.
     */
    public static final String TEXT_PROPERTY_NAME = "$value";

    private final NdDynObjClass dynObjClass;
    /**
     * Hashtable rejects a null key, so a null property name throws NullPointerException. The
     * values inside a Vector may be null.
     */
    private final Hashtable values = new Hashtable();

    public NdDynObjObject(NdDynObjClass dynObjClass) {
        this.dynObjClass = dynObjClass;
    }

    public NdDynObjClass getDynObjClass() {
        return dynObjClass;
    }

    public boolean hasPropertyValue(String propertyName) {
        return getPropertyCount(propertyName) > 0;
    }

    /**
     * Returns the value of the property, the first one for an indexed property, or null.
     */
    public Object getPropertyValue(String propertyName) {
        // Returns null when no value is present instead of throwing, unlike the indexed overload.
        return getPropertyCount(propertyName) > 0 ? getPropertyValue(propertyName, 0) : null;
    }

    public Object getPropertyValue(String propertyName, int index) {
        Vector list = (Vector) values.get(propertyName);
        if (list == null) {
            // A property with no values throws the same exception an out-of-range index does.
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return list.elementAt(index);
    }

    /**
     * Returns a string value as it is; for an object value its text, or null when it has none.
     */
    public String getPropertyValueAsString(String propertyName) {
        Object value = getPropertyValue(propertyName);
        if (value instanceof NdDynObjObject) {
            // The lookup recurses, so an object whose text is itself an object yields that
            // object's text. An object without text gives null.
            return ((NdDynObjObject) value).getPropertyValueAsString(TEXT_PROPERTY_NAME);
        }
        // Any value that is not an object is cast to String.
        return (String) value;
    }

    /**
     * Returns how many values the property holds: 0 when it has none.
     */
    public int getPropertyCount(String propertyName) {
        Vector list = (Vector) values.get(propertyName);
        return list != null ? list.size() : 0;
    }

    /**
     * Sets the single value of a property, replacing all values it held.
     */
    public void setPropertyValue(String propertyName, Object value) {
        Vector list = new Vector();
        list.addElement(value);
        // Replaces the whole list, so an indexed property set this way is left with exactly one
        // value.
        values.put(propertyName, list);
    }

    /**
     * Sets one value of an indexed property; an index one past the last value adds a value.
     */
    public void setPropertyValue(String propertyName, int index, Object value) {
        Vector list = (Vector) values.get(propertyName);
        if (list == null) {
            list = new Vector();
            values.put(propertyName, list);
        }
        // Only appending at the current size grows the list. Any index past that throws
        // ArrayIndexOutOfBoundsException from setElementAt, so values must be added in the order
        // 0, 1, 2 and so on.
        if (index == list.size()) {
            list.addElement(value);
        } else {
            list.setElementAt(value, index);
        }
    }
}
