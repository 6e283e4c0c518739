/*
 * A version manager that also supplies the strategy used to choose which version of an item gets
 * loaded.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceItemLoadingStrategyProvider extends NdWorkspaceVersionManager {

    NdWorkspaceItemLoadingStrategy getLoadingStrategy();

}
