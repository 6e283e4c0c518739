package com.quarilix.template.repository;

/**
 * API to set values for management properties directly without a query
 **/
public interface NdRomManagementPropertySetter {

 /**
  * Sets the value of the specified management property.
  *
  * @param sPropName name of the management property
  * @param sValue    value to set for the management property
  */
 void setManagementPropertyValue(String sPropName,
                                 String sValue) throws NdRomException;

 /**
  * This is a bulk property setter.
  * Sets each specified management property to the corresponding specified value.
  *
  * @param sPropName  names of the management properties
  * @param sValue     values to set, one for each property name
  */
 void setManagementPropertyValues(String[] sPropName,
                                  String[] sValue) throws NdRomException;

}
