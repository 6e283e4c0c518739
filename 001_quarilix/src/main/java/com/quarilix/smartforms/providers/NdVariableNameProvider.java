/*
 * Supplies the settings a unique-name base class asks for: the list path "RulesetVariableVH", the
 * name path "NameVH" and a localized prefix read from the "Variable" message key.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdProviderContext;

/**
 * Unique rule variable name provider
 *
 */
public class NdVariableNameProvider 
    extends NdAbstractRulesetEntityUniqueNameProvider
{

    protected String getPathToList()
    {
        return "RulesetVariableVH";
    }

    protected String getNameVHPath()
    {   
        return "NameVH";
    }

    protected String getPrefix(NdProviderContext templateContext)
    {
        return NdStrings.getString("Variable");
    }

}
