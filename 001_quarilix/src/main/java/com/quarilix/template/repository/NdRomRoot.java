package com.quarilix.template.repository;

/**
 * A ROM entry that contains other ROM entries.
 **/
public interface NdRomRoot extends NdRomDirectory {
    /**
     * Connection context to which this ROM instance is bound
     * @return The connection context used for this ROM instance
     */
    public NdRomConnectionContext getConnectionContext();
}
