package com.quarilix.web;

/**
 * Makes the page contexts of a page technology from its own page objects.
 */
public abstract class NdPageContextFactory
{
    /**
     * Returns the page context of the given page object of the technology.
     */
    public abstract NdPageContext getPageContext(Object pageObject);
}
