/*
 * Declares to the JSP container the scripting variables of the exception iteration tag: the
 * exception, two Boolean error flags and the source page name, each declared as a new variable.
 */
package com.quarilix.template.taglib;

import java.util.Vector;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Provides extra information to the TagLibrary about the tag variables that
 * NdForeachExceptionTag provides.
 */

public class NdForeachExceptionTagTEI extends TagExtraInfo {
    public static final String VAR_ERROR_IN_LOADING_PAGE = "errorInLoadingPage";
    public static final String VAR_ERROR_IN_VALUES = "errorInValues";
    public static final String VAR_THE_EXCEPTION = "theException";
    public static final String VAR_SOURCE_PAGE = "sourcePage";

    public VariableInfo[] getVariableInfo(TagData data) {
        Vector infos = new Vector();
        // The exception and both flags are NESTED, so they exist only inside the tag body.
        infos.addElement(new VariableInfo(VAR_THE_EXCEPTION, "java.lang.Throwable",
                    true, VariableInfo.NESTED));
        infos.addElement(new VariableInfo(VAR_ERROR_IN_LOADING_PAGE, "java.lang.Boolean",
                    true, VariableInfo.NESTED));
        infos.addElement(new VariableInfo(VAR_ERROR_IN_VALUES, "java.lang.Boolean",
                    true, VariableInfo.NESTED));
        // The source page is AT_END, so it becomes visible after the closing tag.
        infos.addElement(new VariableInfo(VAR_SOURCE_PAGE, "java.lang.String",
                    true, VariableInfo.AT_END));
        VariableInfo[] infoArray = new VariableInfo[infos.size()];
        infos.copyInto(infoArray);
        return infoArray;
    }
}
