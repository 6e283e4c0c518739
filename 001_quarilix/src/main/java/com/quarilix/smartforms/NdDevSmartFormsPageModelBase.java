package com.quarilix.smartforms;

import java.util.Map;

/**
 * Members shared by the single-page and multi-page models: the component model, the document type
 * and i18n conversion. localize and internationalize work in opposite directions over the same
 * strings section.
 */
public interface NdDevSmartFormsPageModelBase extends NdSmartFormsXFormPageModel {

    /**
     * Set the component model for this page
     *
     * @param componentModel the component model
     */
    void setComponentModel(NdSmartFormsComponentModel componentModel);

    /**
     * @return the component model for this page
     */
    NdSmartFormsComponentModel getComponentModel();

    /**
     * @return the document type supported by this object
     */
    String getDocumentType();

    /**
     * This method takes in an internationalization section object and localizes
     * the page based on the i18n strings section. This replaces i18n placeholders
     * with the values described in the i18n section.
     *
     * @param i18nStringsSection the internationalization section
     * @throws NdMessageCodeNotFoundException if a localized string cannot be found
     */

    void localize(NdI18NStringsSection i18nStringsSection) throws NdMessageCodeNotFoundException;

    /**
     * This method takes in an internationalization section object and internationalizes
     * the page based on the i18n strings section. This replaces non-i18n placeholders
     * with internationalized tags.
     *
     * @param i18nStringsSection the internationalization section
     * @param append             <code>true</code> if strings found should be appended, <code>false</code> if you want to overwrite the i18n strings section entries
     * @throws NdSmartFormsI18NException if an internationalization error occurs
     */

    void internationalize(NdI18NStringsSection i18nStringsSection, boolean append) throws NdSmartFormsI18NException;

    /**
     * Returns a map of custom namespaces for this page
     */
    Map getCustomNamespaceMap();
    
}
