/*
 * Supplies RulesetArrayVH as the list path hook of the superclass.
 */
package com.quarilix.smartforms.providers;

public class NdRulesetCountProvider extends NdAbstractCountProvider {

    protected String getPathToList(){
        return "RulesetArrayVH";
    }
}
