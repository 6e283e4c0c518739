/*
 * Declares a completion hook for objects a configuration loader builds.
 */
package com.quarilix.dynobj;

/**
 * An object built by a configuration loader that finishes its set-up once all its properties
 * are set.
 */
public interface NdDynObjFactoryInstance {
    void finishInitialization();
}
