/*
 * Adds one NESTED String variable, named by the id attribute, to the inherited container
 * variables.
 */
package com.quarilix.template.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Provides extra information to the TagLibrary about the variable that
 * NdForeachSelectionTag provides.
 */

public class NdForeachSelectionTagTEI extends NdIndexedContainerTagTEI {
    public VariableInfo[] getVariableInfo(TagData data) {
        VariableInfo[] containerVars = super.getVariableInfo(data);
        String id = data.getAttributeString("id");
        // Without an id the inherited array is returned unchanged.
        if (id == null)
            return containerVars;
        VariableInfo info = new VariableInfo(id, "java.lang.String",
            true, VariableInfo.NESTED);
        int size = containerVars.length;
        // One slot longer: e.g. two inherited entries give three, with the id variable last.
        VariableInfo[] vars = new VariableInfo[size + 1];
        System.arraycopy(containerVars, 0, vars, 0, size);
        vars[size] = info;
        return vars;
    }
}
