/*
 * One-method contract whose implementers return a repository properties description as a String.
 */
package com.quarilix.repository.base;

public interface NdRepositoryPropertiesDescriptionProvider {
    
    public String getRepositoryPropertiesDescription();
}
