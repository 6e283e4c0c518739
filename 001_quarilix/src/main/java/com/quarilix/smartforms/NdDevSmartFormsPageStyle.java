package com.quarilix.smartforms;

import java.util.HashMap;

/***************************************************
 * <p/>
 * Interface used to define the style properties of a form page.
 **/
public interface NdDevSmartFormsPageStyle {

    /**
     * This method returns the HashMap containing CSS properties for a particular
     * component on the page
     *
     * @param componentId The id of the component for which the style should be returned.
     * @return a HashMap containing CSS properties of the component
     */
    HashMap getComponentStyleAsMap(String componentId);

    /**
     * This method returns the CSS Styles for a particular component on the page.
     *
     * @param componentId The id of the component to return the CSS for.
     * @return the String CSS for the component
     */
    String getComponentStyleAsString(String componentId);

    /**
     * This method sets the style for a particular component
     *
     * @param componentId  the component to set the style to
     * @param styleMapping the HashMap representing the CSS style for the component
     */
    void setComponentStyleByMap(String componentId, HashMap styleMapping);

    /**
     * This method sets the style for a particular component
     *
     * @param componentId  the component to set the style to
     * @param styleMapping the String representing the CSS style for the component
     */
    void setComponentStyleByString(String componentId, String styleMapping);

    /**
     * This method returns the CSS string representing the page
     *
     * @return the CSS String
     */
    String generateCSS();

    /**
     * This method returns the CSS Styles for a particular component on the page
     * whose componentID contains a particular postfix
     *
     * @param pageId the page it belongs to
     * @return a String representing the CSS
     */
    String getComponentStyleAsStringForPostfix(String pageId);

    /**
     * This method returns the CSS Styles for a particular component on the page
     * whose componentID contains a particular postfix
     *
     * @param pageId the page it belongs to
     * @return a HashMap representing the CSS properties
     */
    HashMap getComponentStyleAsMapForPostfix(String pageId);
}
