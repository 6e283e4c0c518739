/*
 * Supplies the two comparison operators for boolean values, equal-to and different-from, each with
 * a content text and a localized display text, and leaves conversion and validation to
 * NdOperatorsProvider after mapping the alias "equals-to" onto "equal-to".
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

public class NdBooleanOperatorsProvider extends NdOperatorsProvider
{
    public static final String OP_EQUAL_TO = "equal-to";
    public static final String OP_DIFFERENT_FROM = "different-from";

    public static final String OP_CONTENT_EQUAL_TO = "is equal to";
    public static final String OP_CONTENT_DIFFERENT_FROM = "is different from";

    public static final String OP_DISPLAY_EQUAL_TO = NdStrings.getText("BooleanOpDisplayEqualTo");
    public static final String OP_DISPLAY_DIFFERENT_FROM = NdStrings.getText("BooleanOpDisplayDifferentFrom");

    /**
     * Every instance registers both operators in its constructor, passing keyword, content text
     * and display text in that order.
     */
    public NdBooleanOperatorsProvider()
    {
        addOperator(OP_EQUAL_TO, OP_CONTENT_EQUAL_TO, OP_DISPLAY_EQUAL_TO);
        addOperator(OP_DIFFERENT_FROM, OP_CONTENT_DIFFERENT_FROM, OP_DISPLAY_DIFFERENT_FROM);
    }

    /**
     * Unlike the other two overrides, this one accepts a null value and hands it to the superclass
     * unchanged.
     */
    public String convertToContentValue(NdProviderContext context, String externalValue)
        throws NdTemplateException
    {
        if (externalValue != null && externalValue.equals("equals-to"))
            externalValue = OP_EQUAL_TO;

        return super.convertToContentValue(context, externalValue);
    }

    public Object convertToDisplayValue(NdProviderContext context, String externalValue)
        throws NdTemplateException
    {
        // "equals-to" is accepted as an alias of "equal-to"
        if (externalValue.equals("equals-to"))
            externalValue = OP_EQUAL_TO;

        return super.convertToDisplayValue(context, externalValue);
    }

    public boolean validateInstantiationValue(NdProviderContext context, String instantiationValue)
        throws NdTemplateException
    {
        // "equals-to" is accepted as an alias of "equal-to"
        if (instantiationValue.equals("equals-to"))
            instantiationValue = OP_EQUAL_TO;

        return super.validateInstantiationValue(context, instantiationValue);
    }
}
