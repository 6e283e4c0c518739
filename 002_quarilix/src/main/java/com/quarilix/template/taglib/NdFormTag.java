package com.quarilix.template.taglib;

import com.quarilix.util.NdMessageFormat;

import javax.servlet.jsp.JspException;

/**
 * Form creation support tag. The tag creates hidden fields and a submit script
 * to be added to the form. Actually, it adds the submit script for submitting the
 * form data back to the webserver, and hidden fields like PAGEPATH, EVENT etc.
 * These are used for the event processing mechanism of the server.
 */

public class NdFormTag extends NdBaseTag {

    private static String hiddenFieldFormat =
      "<input type=\"HIDDEN\" name=\"{0}\">\n"; // NOI18N
    private static String hiddenValueFieldFormat =
      "<input type=\"HIDDEN\" name=\"{0}\" value=\"{1}\">\n"; // NOI18N
    /**
     * The quoted '{' and '}' produce literal braces around the function body. {0} is the function
     * name, {1} the form, {2} the action URL and {3} the assignment lines. Unlike NdFormSupportTag
     * there is no type parameter.
     */
    private static String submitScriptFormat = 
      "<script LANGUAGE=javascript>\n" + // NOI18N
      "function {0}(event, path, index, value, validate)\n'{'\n" + // NOI18N
      "{3}" + // NOI18N
      "\tdocument.{1}.action = \"{2}\";\n" + // NOI18N
      "\tdocument.{1}.submit();\n" + // NOI18N
      "\treturn true;\n" + // NOI18N
      "'}'\n" + // NOI18N
      "</script>"; // NOI18N
    /**
     * Example: form "orderForm" and field "PATH" produce document.orderForm["PATH"].value = path;
     * The lowercased field name must match a function parameter.
     */
    private static String assignmentFormat =
      "\tdocument.{0}[\"{1}\"].value = {2};\n"; // NOI18N

    private String name; //the name of the form
    private String url; //the URL to which the form is to be posted
    private String functionName; //the JavaScript function name

    /**
     * Renders the generated page form elements, i.e. the hidden fields and
     * the submit script.
     */

    public int doEndTag() throws JspException {
        StringBuffer formBuffer = new StringBuffer();

        // Create the hidden fields.
        String fieldBody;
        // Only the value-less fields are written here. This tag writes no TYPE field.
        fieldBody = "EVENT"; // NOI18N
        formBuffer.append(NdMessageFormat.format(hiddenFieldFormat, new Object[] {fieldBody}));

        fieldBody = "PATH"; // NOI18N
        formBuffer.append(NdMessageFormat.format(hiddenFieldFormat, new Object[] {fieldBody}));

        fieldBody = "INDEX"; // NOI18N
        formBuffer.append(NdMessageFormat.format(hiddenFieldFormat, new Object[] {fieldBody}));

        fieldBody = "VALUE"; // NOI18N
        formBuffer.append(NdMessageFormat.format(hiddenFieldFormat, new Object[] {fieldBody}));

        fieldBody = "VALIDATE"; // NOI18N
        formBuffer.append(NdMessageFormat.format(hiddenFieldFormat, new Object[] {fieldBody}));

        // Check if pagePath variable is defined. Add it to the
        // hidden field.
        String pagePath = (String)getPageAttribute(
            "com.quarilix.page.pagePath"); // NOI18N
        // The page path comes from a page attribute, not a request parameter. Missing or empty
        // values give a PAGEPATH field with no value.
        if (pagePath != null && pagePath.length() != 0) {
            fieldBody = "PAGEPATH"; // NOI18N
            formBuffer.append(NdMessageFormat.format(hiddenValueFieldFormat,
                      new Object[] {fieldBody, escapeAttribute(pagePath)}));
        }
        else {
            fieldBody = "PAGEPATH"; // NOI18N
            formBuffer.append(NdMessageFormat.format(hiddenFieldFormat,
                      new Object[] {fieldBody}));
        }

        StringBuffer scriptBuffer = new StringBuffer();

        // Create the script.
        String formName = getName();
        scriptBuffer.append(NdMessageFormat.format(assignmentFormat,
            new Object[] {formName, "EVENT", "EVENT".toLowerCase()})); // NOI18N
        scriptBuffer.append(NdMessageFormat.format(assignmentFormat,
            new Object[] {formName, "PATH", "PATH".toLowerCase()})); // NOI18N
        scriptBuffer.append(NdMessageFormat.format(assignmentFormat,
            new Object[] {formName, "INDEX", "INDEX".toLowerCase()})); // NOI18N
        scriptBuffer.append(NdMessageFormat.format(assignmentFormat,
            new Object[] {formName, "VALUE", "VALUE".toLowerCase()})); // NOI18N
        scriptBuffer.append(NdMessageFormat.format(assignmentFormat,
            new Object[] {formName, "VALIDATE", "VALIDATE".toLowerCase()})); // NOI18N

        // The array order must follow the placeholder numbers in submitScriptFormat.
        Object scriptParameters[] = new Object[] {
            getFunctionName(),
            formName,
            getUrl(),
            scriptBuffer.toString()
        };

        // Compose the string buffer output.
        outputString(formBuffer.toString() +
            NdMessageFormat.format(submitScriptFormat, scriptParameters));
        super.doEndTag();
        return EVAL_PAGE;
    }

    /**
     * Clears all variables.
     */

    public void release() {
        name = null; // Don't reset string constants.
        url = null;
        functionName = null;
        super.release();
    }

    /**
     * Returns the name of the form.
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the name of the form.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the server's form response servlet URL.
     */

    public String getUrl() {
        return url;
    }

    /**
     * Sets the server's form response servlet.
     */

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the form's JavaScript submit function name.
     * The default is "submitAndReload".
     */

    public String getFunctionName() {
        // An unset name falls back to "submitAndReload", the same name NdFormSupportTag writes.
        if (functionName == null)
            return "submitAndReload";
        return functionName;
    }

    /**
     * Sets the form's JavaScript submit function name.
     */

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Escapes a value for use inside an HTML attribute.
     */

    private static String escapeAttribute(String value) {
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
