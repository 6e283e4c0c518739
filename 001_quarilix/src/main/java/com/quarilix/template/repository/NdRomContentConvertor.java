/*
 * Takes content descriptors and returns an array of descriptors, and finds component descriptors
 * under a parent descriptor.
 */
package com.quarilix.template.repository;

public interface NdRomContentConvertor {
    public NdRomContentDescriptor [] convert (NdRomContentDescriptor [] contentDescriptors) throws NdRomException;

    public NdRomContentDescriptor [] locateComponents (NdRomContentDescriptor parentContentDescriptor) throws NdRomException;
}
