/*
 * Extends the class-property record with two more strings, a collection type name and a contained
 * type name, which only the protected constructor sets and which getters read back.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdValuedTemplate;

public class NdClassCollectionPropertyProviderInfo extends NdClassPropertyProviderInfo {
    
    private String collectionTypeName;
    private String containedTypeName;
    
    protected NdClassCollectionPropertyProviderInfo(
            String cName,
            String pName,
            NdValuedTemplate typeVT,
            String typeN,
            NdValuedTemplate opsVT,
            String collectionTypeN,
            String containedTypeN) {        
        
        // The first five arguments go unchanged to the parent record, so its getters return them.
        super(cName, pName, typeVT, typeN, opsVT);
        
        collectionTypeName = collectionTypeN;
        containedTypeName = containedTypeN;            
    }
    
    public String getCollectionTypeName() {
        return collectionTypeName;
    }
    
    public String getContainedTypeName() {
        return containedTypeName;
    }        
    
}
