package com.quarilix.verifier;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * Exception thrown during the computation of the verification algorithm.
 */
public class NdVerificationException extends NdRomException {
    /**
     * Never null: the constructor replaces a missing array with an empty one.
     */
    private final NdVerificationMessageArg[] messageParameters;
    private final String messageTemplate;

    /**
     * Primary constructor.
     *
     * @param aMessage     exception message template
     * @param anParams     message args; can be null or empty
     * @param anException  root exception, which caused the error to be created; can be null
     */
    public NdVerificationException(String aMessage, NdVerificationMessageArg[] anParams, Throwable anException) {
        // The raw template goes to the superclass. getMessage is overridden to return the
        // formatted text instead.
        super(aMessage, anException);
        messageTemplate = aMessage;
        if (anParams != null) {
            messageParameters = anParams;
        }

        else {
            // Normalising to an empty array lets getMessage and callers iterate without a null
            // check.
            messageParameters = new NdVerificationMessageArg[]{};
        }
    }


    /** Convenience constructor.
     * @param aContainer ast node which represents an error
     * @param aForeignText string which represents an error
     */
    public NdVerificationException(NdExternalAstNode aContainer, String aForeignText) {
        // The template is just the first argument, so the formatted message is aFreeText itself,
        // with aContainer attached to it.
        this("{0}", new NdVerificationMessageArg[] {new NdVerificationMessageArgImpl(aForeignText, aContainer)}, null);
    }


    /** Simplified constructor. See primary for details.
     * @param aMessage exception message template
     * @param anParams message args; can be null or empty
     */
    public NdVerificationException(String aMessage, NdVerificationMessageArg[] anParams) {
        this(aMessage, anParams, null);
    }


    /** Simplified constructor. See primary for details.
     * @param aMessage exception message template
     */
    public NdVerificationException(String aMessage) {
        this(aMessage, null, null);
    }


    /** Simplified constructor. See primary for details.
     * @param aMessage exception message template
     * @param anException root exception, which caused the error to be created; can be null
     */
    public NdVerificationException(String aMessage, Throwable anException) {
        this(aMessage, null, anException);
    }

    /** Simplified constructor. See primary for details.
    * @param aContainer ast node which represents an error
    * @param anExternalText string which represents an error
    * @param anException root exception, which caused the error to be created; can be null
    */
    public NdVerificationException(NdExternalAstNode aContainer, String anExternalText, Throwable anException) {

        this("{0}", new NdVerificationMessageArg[] {new NdVerificationMessageArgImpl(anExternalText, aContainer)}, anException);
    }

    /**
     * Gets the message template.
     * @return the message template string passed to the primary constructor
     */
    public String getMessageTemplate() {
        return messageTemplate;
    }


    /**
     * Gets the message args.
     * @return the message arguments passed to the primary constructor, or an empty
     * array if the message arguments were not specified
     */
    public NdVerificationMessageArg[] getMessageParameters() {
        // This is the stored array itself, so changing its elements changes later getMessage
        // output.
        return messageParameters;
    }


    /**
     * Formats on every call, from the display names of the arguments. A null element in the
     * parameters throws here.
     */
    public String getMessage() {
        String[] strings = new String[messageParameters.length];
        for (int i = 0; i < strings.length; i++) {
            // Example: the template "Type {0} unknown" with an argument named "Amount" gives "Type
            // Amount unknown".
            strings[i] = messageParameters[i].getDisplayName();
        }

        return NdMessageFormat.format(messageTemplate, strings);
    }
    

}
