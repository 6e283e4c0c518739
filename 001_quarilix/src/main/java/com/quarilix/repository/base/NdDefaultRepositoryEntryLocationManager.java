/*
 * Maps between physical location strings and NdLocation objects without changing them: strings go
 * through NdLocationFactory, and locations come back through toString().
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

public class NdDefaultRepositoryEntryLocationManager implements NdRepositoryEntryLocationManager {
    /**
     * Public separator constant; neither method here uses it.
     */
    public static final String SEPARATOR = "/";
    
    public NdLocation translatePhysicalLocation(String physicalLocation) throws NdRepositoryException { 
        return NdLocationFactory.createLocation(physicalLocation);
    }
    
    public String translateLocation(NdLocation location) throws NdRepositoryException { 
        return location.toString();
    }
}
