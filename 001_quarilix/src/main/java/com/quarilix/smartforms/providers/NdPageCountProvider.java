package com.quarilix.smartforms.providers;

/**
 * Provider for returning how many pages are in the current document.
 */
public class NdPageCountProvider extends NdAbstractCountProvider {

    /**
     * Pages are the elements of the PageArrayVH list, resolved relative to the current instance.
     */
    protected String getPathToList() {
        return "PageArrayVH";
    }
}
