package com.quarilix.verifier;

/**
 * Exception thrown by the verification context.
 */
public class NdVerificationContextException extends NdVerificationException {


    /**
     * Constructor.
     * @param aMessage text message
     */
    public NdVerificationContextException(String aMessage) {
        // With no parameters, the superclass stores an empty parameter array.
        super(aMessage);
    }

    /**
     * Constructor.
     * @param anExc exception whose message template and parameters are taken over
     */
    public NdVerificationContextException(NdVerificationException anExc) {
        // Copies only the template and parameters. anExc is not kept as the cause, so its stack
        // trace is lost.
        super(anExc.getMessageTemplate(), anExc.getMessageParameters());
    }


    /**
     * Constructor.
     * @param aMessage info text message
     * @param anException root exception, which caused the error to be created
     */
    public NdVerificationContextException(String aMessage, Throwable anException) {
        super(aMessage, anException);
    }

    /**
     * Constructor.
     * @param aMessage info text message
     * @param anParams array of NdVerificationMessageArg instances
     */
    public NdVerificationContextException(String aMessage, NdVerificationMessageArg[] anParams) {
        super(aMessage, anParams);
    }


    /**
     * Constructor.
     * @param aMessage info text message
     * @param anParams array of NdVerificationMessageArg instances
     * @param anException root exception, which caused the error to be created
     */
    public NdVerificationContextException(String aMessage, NdVerificationMessageArg[] anParams, Throwable anException) {
        super(aMessage, anParams, anException);
    }


    /**
     * Constructor.
     * @param aMessage info text message
     * @param anParam argument to work on
     */
    public NdVerificationContextException(String aMessage, NdVerificationMessageArg anParam) {
        // A single argument becomes a one-element array, so the template refers to it as {0}.
        super(aMessage, new NdVerificationMessageArg[] {anParam});
    }

    /**
     * Constructor.
     * @param aMessage info text message
     * @param anParam argument to work on
     * @param anException root exception, which caused the error to be created
     */
    public NdVerificationContextException(String aMessage, NdVerificationMessageArg anParam, Throwable anException) {
        super(aMessage, new NdVerificationMessageArg[] {anParam}, anException);
    }

}
