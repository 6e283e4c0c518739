package com.quarilix.template.engine;

/**
 * <p><code>NdSourceInfo</code> identifies specific information about
 * a source template.</p>
 */
public interface NdSourceInfo {

}
