/*
 * Carries the NdPromProject that release and publication managers receive through this context.
 */
package com.quarilix.template.repository;

public interface NdPromProjectReleaseManagerContext {
    public abstract NdPromProject getProject ();
}
