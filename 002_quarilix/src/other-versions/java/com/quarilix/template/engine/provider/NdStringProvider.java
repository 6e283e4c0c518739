/*
 * Supplies placeholder text for string template parameters, built from localized NdStrings
 * entries. When the context has a current element, the text names that element's parameter, using
 * its display name or, if that is null, its name; without one a generic entry is used. It takes no
 * arguments, so its design-time descriptor list is empty.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Provides default string values for template parameters.
 * It takes no input parameters.
 */
public class NdStringProvider extends NdDefaultTemplateValueProvider
    implements NdProvidesDefaultValue, NdDesignProvider, NdItemTypeProvider
{

    public String getProviderType(NdProviderContext context)
    {
        return "String provider";
    }
    
    public String provideDefaultValue(NdProviderContext context)
    	throws NdTemplateException {
        // Use the display name if there is one...
        NdInstantiationElement currentElement = context.getCurrentElement();
        if (currentElement != null) {
            String newLabel = NdStrings.getText("New");
                    
            String displayName = currentElement.getParameter().getDisplayName(); 
            if (displayName == null) {
                // No display name - use the name.
                displayName = currentElement.getParameter().getName().toString();
            }
            return NdStrings.formatWithTwo("NewStringValueFromTemplate", newLabel, displayName);
        } else {
            return NdStrings.getText("StringValue");
        }
    }

    public String[] provideUniqueDefaultValues(
            NdProviderContext context, int count)
    	throws NdTemplateException {

        // count sets the array length: 0 yields an empty array, and a negative value makes this
        // allocation throw NegativeArraySizeException before any lookup.
        String[] values = new String[count];
        NdInstantiationElement currentElement = context.getCurrentElement();
        if (currentElement != null) {
            String newLabel = NdStrings.getText("New");
                    
            String displayName = currentElement.getParameter().getDisplayName(); 
            if (displayName == null) {
                // No display name - use the name.
                displayName = currentElement.getParameter().getName().toString();
            }            
            // Numbering starts at 1: for count 3 the last format argument is "1", "2", "3", so the
            // values differ only by that number.
            for (int i = 0; i < count; i++) {
                values[i] = NdStrings.formatWithThree(
                        "NewStringValueFromTemplateN", newLabel, displayName, String.valueOf(i + 1));
            }
        } else {
            for (int i = 0; i < count; i++) {
                values[i] = NdStrings.formatWithOne(
                        "StringValueN", String.valueOf(i + 1));
            }            
        }
        return values;
    }


    public String getDisplayName(NdProviderContext context)
            throws NdTemplateException {
        return NdStrings.getText("StringProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
            throws NdTemplateException {
        return NdStrings.getText("StringProviderDescription");

    }

    public String getDisplayKey(NdProviderContext context)
            throws NdTemplateException {
        // Unlike the display name and description, this key is a literal rather than an NdStrings
        // lookup, so it is the same in every language.
        return "StringProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
            throws NdTemplateException {
        // Always return an empty array as we don't take any parameters.
        return new NdDesignProviderArg[0];
    }

    
}
