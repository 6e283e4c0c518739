/*
 * Wraps a smart-forms error instance whose message text is localized: a structured i18n child
 * holds a list of locale forms, each with country, language and strings children. The constructor
 * makes sure that structure exists and points the strings field at the United States English form.
 * Every later getErrorMessage or setErrorMessage goes through that field until setCurrentLocale
 * selects another locale. The display style and the message code live as plain valued children of
 * the instance itself. When no localized message is stored, initialize moves a free-text message
 * code into the message.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;

import java.util.Locale;

public class LocalizedErrorWrapper implements NdPromSmartFormsError {

    public final static String STYLE_KEY = "StyleVH";
    public final static String MESSAGE_KEY = "MessageVH";
    public final static String I18N_KEY = "I18NVH";
    public final static String LOCALES_KEY = "LocalesVH";
    public final static String STRINGS_KEY = "StringsVH";
    public final static String COUNTRY_KEY = "CountryVH";
    public final static String LANGUAGE_KEY = "LanguageVH";
    private NdInstantiationElement instance;
    /**
     * Valued child holding the message text for the currently selected locale; assigned during
     * construction by setCurrentLocale and read by getErrorMessage and setErrorMessage.
     */
    private NdValuedInstance strings;

    public LocalizedErrorWrapper(NdInstantiationElement instance) {
        this.instance = instance;
        initialize();
    }

    /**
     * Locale selection has to run before the message check, because getErrorMessage reads the
     * strings field that setCurrentLocale assigns. For example, a code of "Field required" with no
     * message becomes message "Field required" and code "SF_MSG_USERDEF_ERROR".
     */
    private void initialize() {
        if (getI18NElement() == null) {
            ensureI18nElement();
        } else {
            setCurrentLocale(Locale.US);
        }
        /*
         * If there is no error message and the message code is neither empty
         * nor "SF_MSG_USERDEF_ERROR", the code holds the message text itself:
         * move it into the message and mark the code as user defined.
         */
        if (getErrorMessage() == null && getErrorMessageCode() != null && !getErrorMessageCode().equals("SF_MSG_USERDEF_ERROR") && !getErrorMessageCode().equals("") ) {
            setErrorMessage(getErrorMessageCode());
            setErrorMessageCode("SF_MSG_USERDEF_ERROR");
        }
    }

    /**
     * When the i18n child is missing, this creates and attaches the default children of the
     * instance, then the default children of the new i18n structure, so that the locales list
     * exists before setCurrentLocale searches it. Either way it ends by selecting Locale.US.
     */
    public void ensureI18nElement() {
        NdValuedInstance localizedField = (NdValuedInstance) null;
        NdInstantiationElement i18nElement = instance.lookup(I18N_KEY);
        if (i18nElement == null) {
            NdInstantiationElement[] newElements = instance
                    .createChildInstances();
            for (int i = 0; i < newElements.length; i++) {
                instance.addElement(newElements[i]);
            }
            NdStructuredInstance i18nStructure = (NdStructuredInstance) instance
                    .lookup(I18N_KEY);
            newElements = i18nStructure.createChildInstances();
            for (int i = 0; i < newElements.length; i++) {
                i18nStructure.addElement(newElements[i]);
            }
        }
        setCurrentLocale(Locale.US);
    }

    public NdInstantiationElement getI18NElement() {
        NdInstantiationElement i18nElement = instance.lookup(I18N_KEY);
        return i18nElement;
    }

    public NdInstantiationElement getDefaultElement() {
        return null;
    }

    /**
     * Reuses a matching locale form or appends a new one, then repoints the strings field, so
     * messages set afterwards are stored under the chosen locale only.
     */
    public void setCurrentLocale(Locale locale) {
        NdInstantiationElement localeForm = findLocaleElement(locale);
        if (localeForm == null) {
            localeForm = findOrCreateLocaleElement(locale);
        }
        strings = (NdValuedInstance) localeForm.lookup(STRINGS_KEY);
    }

    public NdInstantiationElement getInstance() {
        return instance;
    }

    public String getErrorMessage() {
        return strings.getValue();
    }

    public void setErrorMessage(String errorMessage) {
        strings.setValue(errorMessage);
    }

    public String getErrorDisplayMode() {
        return ((NdValuedInstance) instance.lookup(STYLE_KEY)).getValue();
    }

    public void setErrorDisplayMode(String displayMode) {
        ((NdValuedInstance) instance.create(STYLE_KEY)).setValue(displayMode);
    }

    public Object clone() {
        return new LocalizedErrorWrapper((NdInstantiationElement) getInstance()
                .clone());
    }

    /**
     * Uses lookup without a null check, so the message child must exist; the value it holds may
     * still be null.
     */
    public String getErrorMessageCode() {
        String message = ((NdValuedInstance) instance
                .lookup(MESSAGE_KEY)).getValue();
        if (message != null) {
            return message;
        }
        return null;
    }

    public void setErrorMessageCode(String errorMessage) {
        ((NdValuedInstance) instance.lookup(MESSAGE_KEY))
                .setValue(errorMessage);
    }

    /**
     * A form matches only when both its language and its country equal the locale's. Locale.US
     * compares as language "en" with country "US", so a form with language "en" and an empty
     * country is skipped. The i18n child and its locales list must already exist.
     */
    private NdInstantiationElement findLocaleElement(Locale locale) {
        NdInstantiationElement localeForm = null;
        NdInstantiationList localesList = (NdInstantiationList) getI18NElement()
                .lookup(LOCALES_KEY);
        /*
         * Loop searching for the matching locale specification form
         */
        NdInstantiationElement[] elements = localesList.getElements();
        for (int i = 0; i < elements.length; i++) {
            localeForm = elements[i];
            /*
             * Check the country and language of this locale specification
             */
            String country = ((NdValuedInstance) localeForm
                    .lookup(COUNTRY_KEY)).getValue();
            String language = ((NdValuedInstance) localeForm
                    .lookup(LANGUAGE_KEY)).getValue();
            if (locale.getLanguage().equals(language)
                    && locale.getCountry().equals(country)) {
                /*
                 * This is the locale specification we're looking for.
                 */
                return localeForm;
            }
        }
        /*
         * The requested locale isn't defined here.
         */
        return null;
    }

    /**
     * A new form gets its default children created and attached before the country and language
     * are written, because those values are set through lookups on the children.
     */
    private NdInstantiationElement findOrCreateLocaleElement(Locale locale) {
        NdInstantiationElement localeForm = null;
        /*
         * Search for the requested locale
         */
        localeForm = findLocaleElement(locale);
        if (localeForm == null) {
            /*
             * Create one
             */
            NdInstantiationList localesList = (NdInstantiationList) getI18NElement()
                    .lookup(LOCALES_KEY);
            localeForm = localesList.createItemOrSelectionForList();
            localesList.addElement(localeForm);
            NdInstantiationElement[] elements = localeForm
                    .createChildInstances();
            for (int i = 0; i < elements.length; i++) {
                localeForm.addElement(elements[i]);
            }
            ((NdValuedInstance) localeForm.lookup(COUNTRY_KEY)).setValue(locale
                    .getCountry());
            ((NdValuedInstance) localeForm.lookup(LANGUAGE_KEY))
                    .setValue(locale.getLanguage());
        } else {
            /*
             * Found the requested locale
             */
            localeForm = findLocaleElement(locale);
        }
        return localeForm;
    }
}
