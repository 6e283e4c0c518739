package com.quarilix.smartforms;

/**
 * ***************************************************
 * <p/>
 * This interface represents a shared object
 * that is accessed by all page models in a form set.
 * It allows properties to be defined inside the FormMetaData instance
 */

public interface NdSmartFormsProperties {

    /**
     * This method returns the property value for a given property name
     *
     * @param name The name of the property
     * @return the property value for a given property name
     */

    String getProperty(String name);

    /**
     * This method sets a property
     *
     * @param name  The name of the property to set
     * @param value The value of the property
     */

    void setProperty(String name, String value);

    /**
     * Adds a property into FormMetaData
     *
     * @param name  The name of the property
     * @param value The value of the property
     */

    void addProperty(String name, String value);

    /**
     * This method accesses the value of the form's id property.
     *
     * @return the form id.
     */
    String getFormId();

    /**
     * This method accesses the value of the 
     * form's name property.
     *
     * @return the form name
     */
    String getFormName();


    /**
     * This method sets the value of the 
     * form's actual name.
     *
     * @param name Form's actual name
     */
    void setFormName(String name);

    /**
     * This method set the value of the
     * form's id property.
     *
     * @param id the form id.
     */
    void setFormId(String id);
}
