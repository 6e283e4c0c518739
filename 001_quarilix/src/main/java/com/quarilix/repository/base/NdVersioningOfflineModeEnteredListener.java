/*
 * Single-method callback; implementers receive a boolean flag and an NdRepositoryException.
 */
package com.quarilix.repository.base;

public interface NdVersioningOfflineModeEnteredListener {
    void offlineModeEntered(boolean alreadyConnected, NdRepositoryException exc);
}
