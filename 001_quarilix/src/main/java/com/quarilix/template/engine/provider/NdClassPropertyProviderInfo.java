/*
 * Holds a class name, a property name, a type name and two NdValuedTemplate objects, one for the
 * type and one for the operators. It has a protected constructor and no setters, so values are
 * fixed once it is built, and the getters return the stored references.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdValuedTemplate;

public class NdClassPropertyProviderInfo {

  private String className;
  private String propertyName;
  private NdValuedTemplate typeValuedTemplate;
  private String typeName;
  private NdValuedTemplate operatorsValuedTemplate;

protected NdClassPropertyProviderInfo(String className,
	String propertyName, NdValuedTemplate typeValuedTemplate,
	String typeName, NdValuedTemplate operatorsValuedTemplate) {
	this.className = className;
	this.propertyName = propertyName;
	this.typeValuedTemplate = typeValuedTemplate;
	this.typeName = typeName;
	this.operatorsValuedTemplate = operatorsValuedTemplate;
}

  public String getClassName() {
    return className;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public NdValuedTemplate getTypeValuedTemplate() {
    return typeValuedTemplate;
  }

  public NdValuedTemplate getOperatorsValuedTemplate() {
    return operatorsValuedTemplate;
  }
    public String getTypeName() {
	return typeName;
    }
}
