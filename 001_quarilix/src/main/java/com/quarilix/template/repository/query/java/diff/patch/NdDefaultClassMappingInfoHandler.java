/*
 * Handler that leaves class mapping info unchanged; it is the fallback when the .NET handler
 * cannot be loaded.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.engines.rules.NdClassMappingInfo;

public class NdDefaultClassMappingInfoHandler implements NdClassMappingInfoHandler {

    @Override
    public void handleClassMappingInfo(NdClassMappingInfo mappingInfo) {
	// noop
    }
}
