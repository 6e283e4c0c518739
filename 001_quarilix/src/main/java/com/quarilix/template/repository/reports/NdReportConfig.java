package com.quarilix.template.repository.reports;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.reports.stat.NdStaticReportConstants;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A collection of report configuration properties parameterized
 * by string instances used to key each property.
 * Properties fall into three categories:
 * <UL>
 * <LI>Boolean props</LI>
 * <LI>String props</LI>
 * <LI>Compound props</LI>
 * </UL>
 *
 */
public class NdReportConfig implements NdStaticReportConstants {
    
    /**
     * These accept String or Boolean values, but getBooleanProperty returns true only for a stored
     * Boolean. A String "true" stored here therefore reads as false.
     */
    private static final String[] booleanPropertyNames = {
        "inMemory", 
        "asynchronous",
        "displayingReport",
        "reportXRef",
        "instanceOnly"};

    private static final String[] stringPropertyNames = {
        "prefix", 
        "location", 
        "reportType", 
        "description"
    };

    /**
     * All properties share this table. Compound ones are stored under "key.property", for example
     * "entityDisplay.columns".
     */
    private Hashtable properties;
    private NdReportConfigSupport configSupport;

    /**
     * Stores a value for a given compound key/property combination
     * of the 'entity display' group.
     */
    private void storeEntityDisplay(String key, String property, Object value) {
        // Only the "entityDisplay" key is stored; any other key is ignored. A Vector replaces the
        // current values, and a String is appended. For example, "a" then "b" for property
        // "columns" leaves [a,b] under "entityDisplay.columns".
        if ("entityDisplay".equals(key)) {
            String compoundKey = new StringBuffer().append(key).append(".").append(property).toString();
            if (value instanceof Vector) {
                properties.put(compoundKey, value);
            }else if (value instanceof String) {
                Vector propValues = (Vector)getCompoundProperty(key, property);
                if (propValues == null) {
                    propValues = new Vector();
                }
                propValues.addElement(value);
                properties.put(compoundKey, propValues);
            }
        }
    }
    
    /**
     * Always throws. The message names the key and the value's class, or "null".
     */
    private void throwInvalidValue(String key, Object value) {
        String className  = value != null ? value.getClass().getName() : "null";
        throw new RuntimeException(NdStrings.formatTwo("InvalidConfigurationValue",key,className));        
    }
        
    /**
     * Verifies that a value for the entity display group is a Vector or a String.
     */
    private void checkEntityDisplayValue(String key, Object value) {
        // Keys other than "entityDisplay" pass unchecked here.
        if ("entityDisplay".equals(key) 
            && !(value instanceof Vector) && !(value instanceof String)) {
                throwInvalidValue(key, value);
        }
    }
        
    /**
     * Returns true iff the given set of names contains the key.
     */
    private boolean containsName(String key, String[] stringSet) {
        // Uses exact, case-sensitive matching.
        boolean containsName = false;
        // assumes stringSet isn't null
        for (int i = 0; i < stringSet.length; i++) {
            if (stringSet[i].equals(key)) {
                containsName = true;
                break;
            }
        }
        return containsName;
    }
    
    /**
     * Strings are turned into locations through the factory. Values already in the vector, by
     * equals, are not added again.
     */
    protected void _addLocationElementToVector(Object value
                                    ,Vector propValues) {
        Object elementValue = value;

        if (value instanceof String) {
            elementValue = NdLocationFactory.createLocation((String)value);
        }
        if (!propValues.contains(elementValue)) {
            propValues.addElement(elementValue);
        }
    }
    
    /**
     * Ensures that key-specific type constraints are enforced for this property
     * key and value. 
     * <UL>
     * <LI>Boolean properties accept String or Boolean values.</LI>
     * <LI>String properties accept String values.</LI>
     * <LI>"excludedLocations" accepts Vector, NdLocation or String values.</LI>
     * </UL>
     * @param key the property for which the provided value is being set.
     * @param value the property value to be set.
     */
    private void validateProperty(String key, Object value) {
        // Keys in no list accept any value. Hashtable rejects null values, so a null value for any
        // key fails either here or when stored.
        if (containsName(key, booleanPropertyNames)) {
                if (!(value instanceof String) && !(value instanceof Boolean)) {
                    throwInvalidValue(key,value);
                }
        } else if (containsName(key, stringPropertyNames)) {
                if (!(value instanceof String)) {
                    throwInvalidValue(key,value);
                }
        } else if ("excludedLocations".equals(key)) {
                if ((!(value instanceof Vector)) 
                    && !(value instanceof NdLocation)
                    && !(value instanceof String )) {
                        throwInvalidValue(key, value);
                }
        }
    }

    /**
     * Stores the given key and value in this object's property store.
     * Excluded locations are kept as a vector of NdLocation instances.
     */
    private void storeProperty(String key, Object value) {
        Object pValue = value;

        // A Vector replaces the whole excluded list, with each element converted and duplicates
        // dropped. A single String or NdLocation is added to the existing list instead, changing
        // that stored vector in place.
        if ("excludedLocations".equals(key)) {
            if (value instanceof Vector) {
                Vector compoundValue = (Vector)value;
                Vector newCompoundValue = new Vector(compoundValue.size());
                Enumeration locEnum = compoundValue.elements();
                while (locEnum.hasMoreElements()) {
                    _addLocationElementToVector(locEnum.nextElement(), newCompoundValue);
                }
                pValue = newCompoundValue;
            }else {
                Vector propValues = (Vector)properties.get(key);
                if (propValues == null) {
                    propValues = new Vector();
                }
                _addLocationElementToVector(pValue, propValues);
                pValue = propValues;
            }
        }
        properties.put(key, pValue);
    }

    public NdReportConfig() {
        properties = new Hashtable();
        configSupport = new NdReportConfigSupport(this);
    }

    /**
     * @return advanced configuration support object for this
     * configuration object.
     */
    public NdReportConfigSupport getConfigSupport() {
        return configSupport;
    }

    /**
     * @param key the property to which the value is associated
     * @param value the value of this property
     */
    public void setProperty(String key, Object value) {
        validateProperty(key, value);
        storeProperty(key, value);
    }

    /**
     * @param key the property identifying the requested value
     * @return a reference to the requested property value
     */
    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * @param key the boolean property to be set
     * @param value true/false flag appropriate for this property
     * @see #getBooleanProperty
     */
    public void setProperty(String key, boolean value) {
        setProperty(key, new Boolean(value));
    }

    /**
     * @param key the boolean property for which the
     * flag is being requested
     * @return the boolean property for this key, false 
     * otherwise. If a null value has been set for this property,
     * returns false as well.
     */
    public boolean getBooleanProperty(String key) {
        Object property = getProperty(key);
        // instanceof is false for null, so a missing property reads false.
        if (property != null && property instanceof Boolean) {
            return ((Boolean)property).booleanValue();
        }else {
            return false;
        }
    }

    /**
     * @param key the property specifying the string value requested
     * @return the string associated with this property, null
     * otherwise. If a null value has been set for this property,
     * returns null as well.
     */
    public String getStringProperty(String key) {
        Object property = getProperty(key);
        if (property != null && property instanceof String) {
            return (String)property;
        }else {
            return null;
        }
    }

    /**
     * Insert a property by name, that contains a key for keeping track
     * of other configuration properties associated with that key.
     */
     public void setCompoundProperty(String key, String property, Object value) {
        // Keys other than "entityDisplay" are ignored without error.
        checkEntityDisplayValue(key,value);
        storeEntityDisplay(key, property, value);
    }

    public Object getCompoundProperty(String key, String property) {
        String compoundKey = new StringBuffer().append(key).append(".").append(property).toString();
        return properties.get(compoundKey);
    }

    public void removeCompoundProperty(String key, String property) {
        String compoundKey = new StringBuffer().append(key).append(".").append(property).toString();
        if (properties.containsKey(compoundKey)) {
            properties.remove(compoundKey);
        }
    }

    public boolean hasCompoundProperty(String key, String property) {
        return getCompoundProperty(key, property) != null;
    }

    /**
     * Adds a vector to this config's compound property collection,
     * based on the key and property parameters. This should be used
     * for setting collections of compound property values, such
     * as for "entityDisplay" keys.
     * To store an instance to a compound property in the collection for the
     * key/property values given, use {@linkplain #setCompoundPropertyElement}
     * @param key key associated with this compound property
     * @param property property name used to identify its key
     */
     public void addCompoundProperty(String key, String property) {
        // Replaces any stored values for this key and property with an empty vector.
        setCompoundProperty(key, property, new Vector());
    }

    /**
     * Adds a value to the collection of values stored for the given
     * key and property, creating the collection if needed.
     * @param key key for this property
     * @param property property name for this property
     * @param value value to be added into the collection of values
     * found for property names associated with a given key and property value.
     */
     public void setCompoundPropertyElement(String key, String property, Object value) {
        // Has an effect only for "entityDisplay". For other keys the new vector is never stored.
        Vector compoundProperty = (Vector)getCompoundProperty(key, property);
        if (compoundProperty == null) {
            compoundProperty = new Vector();
        }
        compoundProperty.addElement(value);
        setCompoundProperty(key, property, compoundProperty);
    }

    /**
     * Removes elementValue from the collection of values stored
     * for the given key and property.
     */
    public void removeCompoundPropertyElement(String key, String property, Object elementValue) {
        // Removes only the first element equal to elementValue.
        Vector compoundProperty = (Vector)getCompoundProperty(key, property);
        if (compoundProperty != null && compoundProperty.contains(elementValue)) {
            compoundProperty.removeElement(elementValue);
        }
    }

    /**
     * Compares the string and property keys in order to select elementValue from a
     * compound key/property collection of string values found in this object's backing
     * store.
     * @return true iff a vector containing elementValue is associated with key and property
     * within this object's backing store.
     */
    public boolean hasCompoundPropertyValue(String key, String property, Object elementValue) {
        Vector compoundProperty = (Vector)getCompoundProperty(key, property);
        return compoundProperty != null && compoundProperty.contains(elementValue);
    }

}
