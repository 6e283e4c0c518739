/*
 * Supplies RulesetArrayVH's sibling list path RulesArrayVH as the superclass hook.
 */
package com.quarilix.smartforms.providers;

public class NdRuleCountProvider extends NdAbstractCountProvider {

    protected String getPathToList(){
        return "RulesArrayVH";
    }
}
