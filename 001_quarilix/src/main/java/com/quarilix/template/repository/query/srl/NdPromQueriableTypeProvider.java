/*
 * Supplies a fixed list of queryable repository types as a constrained list provider. Two parallel
 * arrays map each stored instantiation value to a display label. Conversions in both directions
 * are linear searches by index. Defaults come from the first entry of the arrays.
 */
package com.quarilix.template.repository.query.srl;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdRomSchemaConstants;

/**
 * A simple string provider that provides a list of objects that can be queried against.
 */
public class NdPromQueriableTypeProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider, NdProvidesDefaultValue, NdRomSchemaConstants {

    /**
     * Both arrays are matched by position, so an entry added to one needs an entry at the same
     * index in the other. For example, index 7 pairs "16, 11" with "Decision Table".
     */
    private static final String [] instantiationValues = {"0, 0", "11, 0", "12, 0", "13, 0", "14, 0", "15, 0", "16, 0", "16, 11", "16, 12", "16, 13", "34, 0", "17, 0", "18, 0", "19, 0", "32, 0", "54, 0"};
    private static final String [] displayValues = {"Any", "SRL Event Rule", "SRL Function", "SRL Named Object", "SRL Pattern", "SRL Rule", "SRL Ruleset", "Decision Table", "Decision Tree", "Score Model", "SRL Reason Code List", "SRL Variable", "SRL Class", "SRL Enumeration", "Ruleflow", "Query"};

    public NdPromQueriableTypeProvider() {
    }

    /**
     * A label not in the list yields "" rather than an exception. A null displayValue throws
     * NullPointerException from equals.
     */
    public String convertFromDisplayValue(NdProviderContext ctx, Object displayValue) throws NdTemplateException{
        String returnValue = "";

        for(int i = 0; i < displayValues.length; i++) {
            if (displayValue.equals(displayValues[i])) {
                returnValue = instantiationValues[i];
                break;
            }
        }
        return returnValue;
    }

    /**
     * The reverse lookup: "16, 12" returns "Decision Tree". An unknown value gives "", and a null
     * value throws NullPointerException.
     */
    public Object convertToDisplayValue(NdProviderContext ctx, String instantiationValue) throws NdTemplateException {
        String returnValue = "";

        for(int i = 0; i < instantiationValues.length; i++) {
            if (instantiationValue.equals(instantiationValues[i])) {
                returnValue = displayValues[i];
                break;
            }
        }
        return returnValue;
    }

    public Object[] getAllowedDisplayValues(NdProviderContext ctx){
        // Returns the static array itself, so every caller shares the same instance.
        return displayValues;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext ctx){
        return instantiationValues;
    }

    public String getDisplayName(NdProviderContext ctx) throws NdTemplateException{
        return "QueriableTypeProvider"; //$NON-NLS-1$
    }

    public String getDescription(NdProviderContext ctx) throws NdTemplateException{
        return "A provider that provides a list of prom types that queries can be run against"; //$NON-NLS-1$
    }

    public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException{
        return "StringProvider"; //$NON-NLS-1$
    }

    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException{
        // The provider takes no arguments, hence the empty descriptor array.
        return new NdDesignProviderArg[0];
    }

    public String provideDefaultValue(NdProviderContext ctx) throws NdTemplateException {
        // The default is "0, 0", which convertToDisplayValue shows as "Any".
        return instantiationValues[0];
    }

    public String[] provideUniqueDefaultValues(NdProviderContext ctx, int maxCount) throws NdTemplateException {
        // maxCount is ignored, and the full list of instantiation values is returned.
        return instantiationValues;
    }
}
