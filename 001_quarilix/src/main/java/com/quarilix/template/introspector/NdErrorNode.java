/*
 * Display node contract that additionally exposes an NdError.
 */
package com.quarilix.template.introspector;

public interface NdErrorNode extends NdInstanceElementNode {
    
    NdError getError();
    
}
