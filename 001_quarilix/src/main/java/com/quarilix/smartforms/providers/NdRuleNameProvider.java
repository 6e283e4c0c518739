/*
 * Supplies the superclass hooks: list path RulesArrayVH, name path NameVH, and a prefix read from
 * the localized string keyed Assertion.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdProviderContext;

public class NdRuleNameProvider extends NdAbstractRulesetEntityUniqueNameProvider{

    protected String getPathToList(){
        return "RulesArrayVH";
    }

    protected String getNameVHPath(){
        return "NameVH";
    }


    protected String getPrefix(NdProviderContext context){
        return NdStrings.getString("Assertion");
    }
}
