/*
 * Builds the status messages a verifier run reports, such as a traverser starting, a verifier
 * starting, finishing or being cancelled, a strategy starting or finishing, and progress. Each
 * message is a verification message whose anomaly type is built the same way in both constructors,
 * so status messages differ only in key, name, arguments and an integer type code. Callers are
 * expected to use the static factories, which go through the private constructor to set the type
 * code. The public constructor gives no way to choose a code, so such messages report
 * TYPE_VERIFIER_UNKNOWN from getType.
 */
package com.quarilix.verifier;

public class NdVerificationStatusMessage extends NdVerificationMessageImpl
{
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    private static final String STATUS_MESSAGE_TITLE = "Status Message";
    /**
     * Both titles are passed to every anomaly type this class builds, so all status messages share
     * the same category and title.
     */
    private static final String VERIFICATION_STATUS_MESSAGE_TITLE = "Verification Status Message";
    
    private static final String PROM_TRAVERSER_STARTED_KEY = "PromTraverserStarted";
    private static final String VERIFIER_STARTED_KEY = "VerifierStarted";
    private static final String VERIFIER_CANCELED_KEY = "VerifierCanceled";
    private static final String VERIFIER_FINISHED_KEY = "VerifierFinished";
    private static final String STRATEGY_STARTED_KEY = "StrategyStarted";
    private static final String STRATEGY_FINISHED_KEY = "StrategyFinished";
    private static final String VERIFIER_IN_PROGRESS_KEY = "VerifierInProgress";
    
    /**
     * Type codes stored in the type field and returned by getType; the factory methods map one to
     * one onto codes 1 to 7, and 0 is used only by the public constructor.
     */
    public static final int TYPE_VERIFIER_UNKNOWN = 0;
    public static final int TYPE_PROM_TRAVERSER_STARTED = 1;
    public static final int TYPE_VERIFIER_STARTED = 2;
    public static final int TYPE_VERIFIER_CANCELED = 3;
    public static final int TYPE_VERIFIER_FINISHED = 4;
    public static final int TYPE_STRATEGY_STARTED = 5;
    public static final int TYPE_STRATEGY_FINISHED = 6;
    public static final int TYPE_IN_PROGRESS = 7;
    
    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------
    private int type;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    public NdVerificationStatusMessage(String messageKey, final String name, NdVerificationMessageArg[] args, Object semanticToken)
    {
        // The anomaly type takes the message name as its identifier plus the fixed values 0, true
        // and false; this block is duplicated in the private constructor, so a change here must be
        // made in both places.
        super(messageKey,
            new NdAnomalyTypeImpl(
                STATUS_MESSAGE_TITLE, 
                VERIFICATION_STATUS_MESSAGE_TITLE, 
                name, 
                0, 
                true, 
                false),
            name, 
            args, 
            semanticToken
        );
        
        // Without a type argument there is no way to classify the message, so it is marked
        // unknown.
        this.type = TYPE_VERIFIER_UNKNOWN;
    }
    
    /**
     * Private so that only the factories below can pair a specific type code with the matching
     * name and arguments.
     */
    private NdVerificationStatusMessage(int type, String messageKey, final String name, NdVerificationMessageArg[] args, Object semanticToken)
    {
        super(messageKey,
            new NdAnomalyTypeImpl(
                STATUS_MESSAGE_TITLE, 
                VERIFICATION_STATUS_MESSAGE_TITLE, 
                name, 
                0, 
                true, 
                false),
            name, 
            args, 
            semanticToken
        );
        
        this.type = type;
    }
    
    // -------------------------------------------------------------------------
    // Public Instance Methods
    // -------------------------------------------------------------------------
    public int getType()
    {
        return type;
    }
    
    // -------------------------------------------------------------------------
    // Public Static Methods
    // -------------------------------------------------------------------------
    public final static NdVerificationStatusMessage makePromTraverserStarted(String messageKey)
    {
        // Unlike the other factories, the caller supplies the message key, and the only argument
        // is the fixed text "StaticVerifier"; the semantic token is null here and in every
        // factory.
        return new NdVerificationStatusMessage(
            TYPE_PROM_TRAVERSER_STARTED,
            messageKey,
            "PromTraverserStarted",
            new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl("StaticVerifier")},
            null
            );
    }
    
    /**
     * The verifier name is used both as the message key and as the single message argument, so the
     * same string appears twice in the built message.
     */
    public final static NdVerificationStatusMessage makeVerifierStarted(String verifierName)
    {
        return new NdVerificationStatusMessage(
            TYPE_VERIFIER_STARTED,
            verifierName,
            "VerifierStarted",
            new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(verifierName)},
            null
            );
    }

    /**
     * Built the same way as makeVerifierStarted and differs only in type code and name.
     */
    public final static NdVerificationStatusMessage makeVerifierCanceled(String verifierName)
    {
        return new NdVerificationStatusMessage(
            TYPE_VERIFIER_CANCELED,
            verifierName,
            "VerifierCanceled",
            new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(verifierName)},
            null
            );
    }
    
    public final static NdVerificationStatusMessage makeVerifierFinished(String verifierName)
    {
        return new NdVerificationStatusMessage(
            TYPE_VERIFIER_FINISHED,
            verifierName,
            "VerifierFinished",
            new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(verifierName)},
            null
            );
    }
    
    /**
     * Arguments keep the order verifier name, then strategy name, so message text that refers to
     * arguments by position sees the verifier first.
     */
    public final static NdVerificationStatusMessage makeStrategyStarted(String verifierName, String strategyName)
    {
        return new NdVerificationStatusMessage(
            TYPE_STRATEGY_STARTED,
            verifierName,
            "StrategyStarted",
            new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(verifierName), 
                                           new NdVerificationMessageArgImpl(strategyName)},
            null
            );
    }
    
    /**
     * Mirrors makeStrategyStarted with a different type code and name.
     */
    public final static NdVerificationStatusMessage makeStrategyFinished(String verifierName, String strategyName)
    {
        return new NdVerificationStatusMessage(
            TYPE_STRATEGY_FINISHED,
            verifierName,
            "StrategyFinished",
            new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(verifierName), 
                                           new NdVerificationMessageArgImpl(strategyName)},
            null
            );
    }
    
    /**
     * The verifier name serves only as the message key; the sole argument is the progress as text
     * from Double.toString, so 0.25 becomes "0.25" and a whole value such as 1 becomes "1.0".
     */
    public final static NdVerificationStatusMessage makeInProgress(String verifierName, double progress)
    {
        return new NdVerificationStatusMessage(
            TYPE_IN_PROGRESS,
            verifierName,
            "VerifierInProgress",
            new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(Double.toString(progress))},
            null
            );
    }
}
