/*
 * Callback that receives a newly created class mapping info so it can be adjusted.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.engines.rules.NdClassMappingInfo;

public interface NdClassMappingInfoHandler {
    void handleClassMappingInfo(NdClassMappingInfo mappingInfo);
}
