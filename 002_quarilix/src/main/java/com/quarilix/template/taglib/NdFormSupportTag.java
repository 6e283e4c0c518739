package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/**
 * Form creation support tag. Places hidden fields and the submit to server
 * script. The "PAGEPATH" hidden field keeps the value of the PAGEPATH
 * request parameter.
 */

public class NdFormSupportTag extends NdBaseTag {

    private String formName; //the name of the form

    /**
     * Sets the name of the generated form.
     */

    public void setName(String name) {
        formName = name;
    }

    /**
     * Renders the generated page form elements, i.e. the hidden fields and
     * the submit script.
     */

    public int doEndTag() throws JspException {
        StringBuffer buffer = new StringBuffer();
        // Get the parameter value of PAGEPATH.
        String pagePath = getParameterValue("PAGEPATH"); // NOI18N
        // An empty PAGEPATH counts as missing, and the hidden field is then written without a
        // value.
        boolean hasPage = pagePath != null && pagePath.length() != 0;
        // Setup the hidden form fields and the submit script.
        buffer.append("<INPUT type='hidden' name='");
        buffer.append("EVENT");
        buffer.append("'>\n");
        buffer.append("<INPUT type='hidden' name='");
        buffer.append("TYPE");
        buffer.append("'>\n");
        buffer.append("<INPUT type='hidden' name='");
        buffer.append("PATH");
        buffer.append("'>\n");
        buffer.append("<INPUT type='hidden' name='");
        buffer.append("INDEX");
        buffer.append("'>\n");
        buffer.append("<INPUT type='hidden' name='");
        buffer.append("VALUE");
        buffer.append("'>\n");
        buffer.append("<INPUT type='hidden' name='");
        buffer.append("VALIDATE");
        buffer.append("'>\n");
        buffer.append("<INPUT type='hidden' name='");
        buffer.append("PAGEPATH");
        if (hasPage)
            buffer.append("' value='").append(escapeAttribute(pagePath)); // NOI18N
        buffer.append("'>\n");
        buffer.append("\n");
        buffer.append("<script LANGUAGE=javascript>\n");
        buffer.append("function ");
        // The function is always named submitAndReload with parameters event, path, index, value,
        // validate, type. Page code calls it with that argument order.
        buffer.append("submitAndReload");
        buffer.append("(event, path, index, value, validate, type)\n");
        buffer.append("{\n");
        buffer.append("\tdocument.");
        // The form name is inserted as given and must match the enclosing form's name. An unset
        // name writes "null".
        buffer.append(formName);
        buffer.append("[\"");
        buffer.append("EVENT");
        buffer.append("\"].value = event;\n");
        buffer.append("\tdocument.");
        buffer.append(formName);
        buffer.append("[\"");
        buffer.append("TYPE");
        buffer.append("\"].value = type;\n");
        buffer.append("\tdocument.");
        buffer.append(formName);
        buffer.append("[\"");
        buffer.append("PATH");
        buffer.append("\"].value = path;\n");
        buffer.append("\tdocument.");
        buffer.append(formName);
        buffer.append("[\"");
        buffer.append("INDEX");
        buffer.append("\"].value = index;\n");
        buffer.append("\tdocument.");
        buffer.append(formName);
        buffer.append("[\"");
        buffer.append("VALUE");
        buffer.append("\"].value = value;\n");
        buffer.append("\tdocument.");
        buffer.append(formName);
        buffer.append("[\"");
        buffer.append("VALIDATE");
        buffer.append("\"].value = validate;\n");
        buffer.append("\n");
        buffer.append("\tdocument.");
        buffer.append(formName);
        buffer.append(".submit();\n");
        buffer.append("\treturn true;\n");
        buffer.append("}\n");
        buffer.append("</script>\n");
        // The markup is written before super.doEndTag runs.
        outputString(buffer.toString());
        super.doEndTag();
        return EVAL_PAGE;
    }

    /**
     * Escapes a request value for use inside an HTML attribute.
     */

    private static String escapeAttribute(String value) {
        // Both quote characters are escaped, so the result fits in single- or double-quoted
        // attributes. Example: a'b&c becomes a&#39;b&amp;c. The value must not be null.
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
