/*
 * Checked template exception reporting that the allowed values offered for a valued template could
 * not be used. It keeps copies of those values, the errors met while producing them, and the
 * template. Its message leads with a localized line naming the template's internal name and
 * appends each error's message after a blank line.
 */
package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Exception used to describe a problem with valid values being provided for a
 * specific template.
 */
public class NdInvalidAllowedValuesException extends NdTemplateException {

    private Exception[] errors;
    private Object[] allowedValues;
    private NdValuedTemplate template;

    public NdInvalidAllowedValuesException(Object[] values, Vector errors,
        NdValuedTemplate template)
    {
        // The values are copied into a String array, so each element must be a String or null or
        // arraycopy throws ArrayStoreException; later changes to the caller's array do not show
        // here.
        allowedValues = new String[values.length];
        System.arraycopy(values, 0, allowedValues, 0, values.length);
        
        this.errors = new Exception[errors.size()];
        errors.copyInto(this.errors);
        this.template = template;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Exception[] getErrors() {
        return errors;
    }

    public Object[] getAllowedValues() {
        return allowedValues;
    }

    public String getMessage() {
        StringBuffer msg = new StringBuffer(
            NdStrings.formatOne("ErrorGettingAllowedValues", 
                template.getInternalName()));
        int length = errors.length;
        // With no errors the message is just the template line.
        if (length > 0) {
            for (int i = 0; i < length; ++i) {
                String exMsg = errors[i].getMessage();
                msg.append("\n\n");
                msg.append(exMsg);
            }
        }
        return msg.toString();
    }
}
