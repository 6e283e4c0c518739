/*
 * A single operation that returns an NdPromProject or fails with NdRomException.
 */
package com.quarilix.template.repository;

public interface NdPromProjectReverter {
    public abstract NdPromProject revertProject () throws NdRomException;
}
