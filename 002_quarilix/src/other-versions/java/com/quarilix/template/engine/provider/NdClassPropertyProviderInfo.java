/*
 * Records how one class property is described: the class and property names, a type name, and two
 * valued templates, one for the type and one for operators. Only the protected constructor sets
 * the five fields, and getters expose them, so a record keeps its values once built. The
 * collection subclass adds its own two names on top.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdValuedTemplate;

public class NdClassPropertyProviderInfo {
    
    private String className;
    private String propertyName;
    private NdValuedTemplate typeValuedTemplate;    
    private String typeName;    
    private NdValuedTemplate operatorsValuedTemplate;
        
    protected NdClassPropertyProviderInfo(
            String cName,
            String pName,
            NdValuedTemplate typeVT,
            String typeN,
            NdValuedTemplate opsVT) {
        
        className = cName;
        propertyName = pName;
        typeValuedTemplate = typeVT;
        typeName = typeN;
        operatorsValuedTemplate = opsVT;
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
