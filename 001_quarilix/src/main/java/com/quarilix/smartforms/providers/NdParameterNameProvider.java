/*
 * Supplies the superclass hooks with fixed values: list path FormParameterVH, name path NameVH,
 * and prefix Parameter for every context.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdProviderContext;

public class NdParameterNameProvider extends NdVariableNameProvider {

    protected String getPathToList(){
        return "FormParameterVH";
    }

    protected String getNameVHPath(){
        return "NameVH";
    }


    protected String getPrefix(NdProviderContext context){
        return "Parameter";
    }

}
