package com.quarilix.smartforms;

/**
 * ************************************************
 * <p/>
 * Interface used by the {@link com.quarilix.smartforms.NdDevSmartFormsPageModelFactory} to
 * create instances of the form page style object.
 */

public interface NdDevSmartFormsPageStyleFactory {

    /**
     * Creates the style object for the page with the given id.
     */
    NdDevSmartFormsPageStyle createSmartFormPageStyle(String pageid);
}
