package com.quarilix.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsEntityContent;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Represents a single Strings section, used within an
 * internationalization i18n file. You can set and get messages from the
 * section, specific to a locale (the default locale can also be set).
 *
 */

public interface NdI18NStringsSection
{

    /**
     * Gets the message for this section, specific to the Current Locale
     * associated with this section. You must use the {@link #setCurrentLocale}
     * method before calling this method to retrieve a message specific to a
     * particular locale. For retrieving the value specific to `Neutral'
     * Locale, use the method {@link NdI18NStringsSection#setProjectLocale}.
     *
     * @param code Code of message
     * @return value specific to the `Neutral' Current Locale
     */
    String getMessage(String code) throws NdMessageCodeNotFoundException;

    /**
     * Sets value for a particular code in this section. Also, a `Current
     * Locale' should be set, which will be the Locale used in the Locale
     * specific message map, for this section
     *
     * @param code             Code
     * @param localizedMessage Message
     */
    void setMessage(String code, String localizedMessage) throws NdSmartFormsI18NException;

    /**
     * Removes an entry from the section. The entry to be removed is determined
     * by the code.
     *
     * @param msgCode the message code to identify the message to remove.
     */

    void removeMessage(String msgCode) throws NdMessageCodeNotFoundException;

    /**
     * Gets the message for this section, specific to the locale associated
     * with this section. If there is no message for a specific code then
     * search for a localized message within the `Neutral' locale.
     *
     * @param code Code of message
     * @param loc  Locale of message
     * @return Return the Localized Message
     */
    String getMessage(String code, Locale loc) throws NdMessageCodeNotFoundException;

    /**
     * Sets a message associated with the specified code and Locale
     *
     * @param code             Code of message
     * @param localizedMessage message to set with specified locale
     * @param l                Locale
     */
    void setMessage(String code, String localizedMessage, Locale l) throws NdSmartFormsI18NException;

    /**
     * Gets the languages available for this section
     *
     * @return Collection of available locales
     */
    List getAvailableLocales();

    /**
     * Returns all code and localized messages for a specific Locale,
     * associated with this section. You can optionally specify whether a
     * default message should be returned when a locale specific i18n string is
     * not found.
     *
     * @param loc          the expected locale for the messages
     * @param defaultIfAbs if a locale specific message is not available then use the following
     *                     search path: CALLING LOCALE/NEUTRAL CURRENT LOCALE/NEUTRAL PROJECT LOCALE
     * @return all code and localized messages for a specific Locale
     */
    Map getI18NStrings(Locale loc, boolean defaultIfAbs);

    /**
     * Save the internationalization strings section.
     *
     * @throws NdSmartFormsI18NException if an error occurs during saving
     */
    void save() throws NdSmartFormsI18NException;

    /**
     * initializes the I18NStrings object from an XML content instance
     *
     * @param element the XML representation of this object (already parsed)
     */

    void initialize(NdPromSmartFormsEntityContent element);

    /**
     * initializes the i18n strings section from an XML Element (root node)
     *
     * @param element the XML element
     */
    void initialize(NdInstantiationElement element);

    /**
     * Gets the message prefix for deployment purposes. This is used to enable
     * the i18n strings to be deployed to the management properties i18n
     * dictionaries.
     *
     * @return The message prefix for deployment purposes.
     */
    String getMsgPrefixForDeployment();

    /**
     * Determines the current locale, used internally for setMessage, getMessage
     * methods.
     *
     * @param locale The locale of the current session (set this first).
     */
    void setCurrentLocale(Locale locale);

    /**
     * This method returns the running integer id for all objects
     * that have no bom types. This is used to generate an internal id from
     * the i18n section
     *
     * @return ID for objects
     */

    int getIdForUnboundComponent();

    /**
     * This method loads the project locale to determine the
     * default locale for the context of the i18n section.
     * @param locale the project locale
     */
    void setProjectLocale(Locale locale);
}
