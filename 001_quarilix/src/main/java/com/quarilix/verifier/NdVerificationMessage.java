package com.quarilix.verifier;

/**
 * Message as returned from the verifier on anomaly detected.
 */
public interface NdVerificationMessage
{
    /**
     * The negative values are not lower levels. Callbacks compare severities only by exact value,
     * so ordering between these numbers carries no meaning there.
     */
    public static final int INTERNAL_ERROR = -1;
    public static final int USER_ERROR = -2;
    public static final int USER_WARNING = -3;
    public static final int INFO = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    public int getSeverity();
    public String getText(); //returns a text message
    public NdAnomalyType getAnomaly(); //returns the anomaly type
    public String getMessageTemplate(); //returns message template
    public NdVerificationMessageArg[] getMessageArgs(); //returns message arguments
    public String getContainerName(); //returns container name
    public Object[] getAstNodes(); //returns the ast nodes of the message arguments
    /**
     * NdStaticVerifierCallback stamps its current container name here before forwarding a message.
     */
    public void   setContainerName(String name);

}
