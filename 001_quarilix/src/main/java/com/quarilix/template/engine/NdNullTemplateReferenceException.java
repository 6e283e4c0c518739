/*
 * Signals a null template reference, holding the template and, when the reference came through a
 * parameter, that parameter. The message is built on the first getMessage call and cached in
 * exceptionMessage, so a parameter attached later through setParameter shows only if it is set
 * before that first call.
 */
package com.quarilix.template.engine;

/** 
 * Thrown when a template reference, possibly from a parameter, is null
 */
public class NdNullTemplateReferenceException extends NdTemplateException {
    private transient NdAbstractParameter parameter;
    private transient NdTemplate template;

    NdNullTemplateReferenceException(NdTemplate template) {
        this(template, null);
    }

    NdNullTemplateReferenceException(NdTemplate template, NdAbstractParameter parameter) {
        this.template = template;
        this.parameter = parameter;
    }

    void setParameter(NdAbstractParameter parameter) {
        this.parameter = parameter;
    }

    public String getMessage() {
        // Builds the message once and reuses it on later calls.
        if (exceptionMessage == null) {
            exceptionMessage = createMessage();
        }
        return exceptionMessage;
    }

    public String createMessage() {
        // Uses the message key that also names the parameter when one is set, else the key that
        // names only the template.
        return parameter != null
            ? NdStrings.format2("NullTemplateReferenceFromParameter", TemplateLocationNames.describeTemplate(template), parameter.getNameForErrorMessage())
            : NdStrings.format1("NullTemplateReference", TemplateLocationNames.describeTemplate(template));
    }

}
