/*
 * A selectable argument whose choices are the string operators reported by an
 * NdStringOperatorsProvider, each shown through its display conversion. The chosen display value
 * is mapped back to its content form on request.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplateException;

public class NdProviderStringOperatorArgDefinition extends NdProviderSelectableArgDefinition
{
    private NdStringOperatorsProvider operatorsProvider = new NdStringOperatorsProvider();

    public NdProviderStringOperatorArgDefinition(String name, String displayName,
        String description)
    {
        super(name, displayName, description);
        String operators[] = null;
        String displayOperators[] = null;
        // Conversions run with a null context. A thrown NdTemplateException is dropped and
        // whatever was assigned so far is stored, so operators stays null if the first call fails.
        try
        {
            operators = operatorsProvider.getAllowedInstantiationValues(null);
            displayOperators = new String[operators.length];
            for (int i = 0; i < operators.length; i++)
                displayOperators[i] = (String) operatorsProvider.convertToDisplayValue(null,
                    operators[i]);
        }
        catch (NdTemplateException templateexception)
        {
        }
        setChoices(operators);
        setDisplayChoices(displayOperators);
    }

    public String getSrlOperator()
    {
        String editorOperator = getArgValue();
        String operator = null;
        // Returns null both for an unset value and for one the provider cannot convert, since that
        // exception is dropped.
        if (editorOperator != null)
            try
            {
                operator = operatorsProvider.convertToContentValue(null, editorOperator);
            }
            catch (NdTemplateException templateexception)
            {
            }
        return operator;
    }
}
