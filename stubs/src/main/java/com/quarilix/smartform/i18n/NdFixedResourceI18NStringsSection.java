// Stand-in for the strings section of the smart-forms add-on (the forms generator, not part of
// this code): messages are kept per locale in memory; save keeps them there.
package com.quarilix.smartform.i18n;

import com.quarilix.smartforms.NdI18NStringsSection;
import com.quarilix.smartforms.NdMessageCodeNotFoundException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsEntityContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NdFixedResourceI18NStringsSection implements NdI18NStringsSection
{
    private final Map messagesByLocale = new LinkedHashMap();
    private Locale currentLocale = Locale.getDefault();
    private Locale projectLocale = Locale.getDefault();
    private int unboundComponentCount;

    public String getMessage(String code) throws NdMessageCodeNotFoundException
    {
        return getMessage(code, currentLocale);
    }

    public void setMessage(String code, String localizedMessage)
    {
        setMessage(code, localizedMessage, currentLocale);
    }

    /**
     * Removes the code in every locale.
     */
    public void removeMessage(String msgCode) throws NdMessageCodeNotFoundException
    {
        boolean found = false;
        java.util.Iterator locales = messagesByLocale.values().iterator();
        while (locales.hasNext())
            found |= ((Map) locales.next()).remove(msgCode) != null;
        if (!found)
            throw new NdMessageCodeNotFoundException(msgCode);
    }

    public String getMessage(String code, Locale loc) throws NdMessageCodeNotFoundException
    {
        Map messages = (Map) messagesByLocale.get(loc);
        String message = messages == null ? null : (String) messages.get(code);
        if (message == null)
            throw new NdMessageCodeNotFoundException(code);
        return message;
    }

    public void setMessage(String code, String localizedMessage, Locale l)
    {
        Map messages = (Map) messagesByLocale.get(l);
        if (messages == null)
        {
            messages = new LinkedHashMap();
            messagesByLocale.put(l, messages);
        }
        messages.put(code, localizedMessage);
    }

    public List getAvailableLocales()
    {
        return new ArrayList(messagesByLocale.keySet());
    }

    /**
     * The messages of the locale; with defaultIfAbs, those of the project locale when the locale
     * has none.
     */
    public Map getI18NStrings(Locale loc, boolean defaultIfAbs)
    {
        Map messages = (Map) messagesByLocale.get(loc);
        if (messages == null && defaultIfAbs)
            messages = (Map) messagesByLocale.get(projectLocale);
        return messages == null ? new HashMap() : new HashMap(messages);
    }

    public void save()
    {
    }

    public void initialize(NdPromSmartFormsEntityContent element)
    {
    }

    public void initialize(NdInstantiationElement element)
    {
    }

    public String getMsgPrefixForDeployment()
    {
        return "";
    }

    public void setCurrentLocale(Locale locale)
    {
        currentLocale = locale;
    }

    /**
     * A new id on each call.
     */
    public int getIdForUnboundComponent()
    {
        return ++unboundComponentCount;
    }

    public void setProjectLocale(Locale locale)
    {
        projectLocale = locale;
    }
}
