package com.quarilix.template.repository.properties;

/**
 * Interface for any Project Repository Object content that has Management Properties  
 */
public interface NdPromManagementPropertiesHolder {
}
