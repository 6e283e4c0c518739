package com.quarilix.verifier.query.commonl;

import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;

/**
 * Model for query verification errors.
 *
 */
public class NdQueryError
    implements NdVerificationMessage
{
    /**
     *  Query verification error token.
     */
    public static final NdAnomalyType QUERY_LEXICAL_ERROR_ANOMALY
        = new NdAnomalyTypeImpl(
            "QueryErrorAnomaly", 
            "QueryErrorInfo", 
            "QueryLexicalErrorMessage",
            -2,
            true, false
        );

    /**
     *  Query verification error token.
     */
    public static final NdAnomalyType QUERY_SYNTAX_ERROR_ANOMALY
        = new NdAnomalyTypeImpl(
            "QueryErrorAnomaly", 
            "QueryErrorInfo", 
            "QuerySyntaxErrorMessage",
            -2,
            true, false
        );
    
    /**
     *  Query verification error token.
     */
    public static final NdAnomalyType QUERY_SEMANTIC_ERROR_ANOMALY
        = new NdAnomalyTypeImpl(
            "QueryErrorAnomaly", 
            "QueryErrorInfo", 
            "QuerySemanticErrorMessage",
            -2,
            true, false
        );
    
    /**
     *  Query verification warning token.
     */
    public static final NdAnomalyType QUERY_SEMANTIC_WARNING_ANOMALY
        = new NdAnomalyTypeImpl(
            "QueryWarningAnomaly", 
            "QueryWarningInfo", 
            "QuerySemanticWarningMessage",
            -3,
            true, false
        );
    

    /**
     *  Query label.
     */
    private static final String QUERY_LABEL = "Verification Query";


    /**
     *  Anomaly type associated with this error message.
     */
    private final NdAnomalyType anomaly;
    /**
     *  First line of the error in the query source.
     */
    private int firstLine;
    /**
     *  First column of the error in the query source.
     */
    private int firstColumn;


    /**
     *  Pre-computed hash value.
     */
    private int     hash;

    /**
     * The text template for this message.
     */
    protected String _template;
    /**
     * Additional message info.
     */
    private NdVerificationMessageArg[] messageArgs;

    /**
     * @param anomaly
     *  the anomaly being reported
     * @param template
     *  the template for the corresponding text
     * @param messageArgs
     *  pre-processed message arguments
     */
    public NdQueryError(
        final NdAnomalyType anomaly,
        final String template,
        final NdVerificationMessageArg[] messageArgs )
    {
        this.anomaly = anomaly;
        this._template = template;
        this.messageArgs = messageArgs;
        this.firstLine = 0;
        this.firstColumn = 0;
        // The hash is cached once. computeHash reads anomaly and messageArgs, so both must be set
        // before this call. A null anomaly or argument array throws NullPointerException here.
        this.computeHash();
    }

    /**
     * Constructor.
     *
     * @param anomaly anomaly being reported
     * @param exceptionMessage text associated with exception
     * @param node node that generated the exception
     */
    public NdQueryError(
        final NdAnomalyType anomaly,
        final String exceptionMessage,
        final NdQueryAstNode node )
    {
        this.anomaly = anomaly;
        // The template "{0}" renders the single argument, the exception message, unchanged.
        this._template = "{0}";
        this.messageArgs = new NdVerificationMessageArg[]
        {
            new NdVerificationMessageArgImpl(
                exceptionMessage,
                node
            )
        };
        // The position comes from the node's location. A null node or location throws
        // NullPointerException.
        this.firstLine = node.getLocation().getFirstLine();
        this.firstColumn = node.getLocation().getFirstColumn();
        this.computeHash();
    }

    /**
     * Constructor.
     *
     * @param anomaly anomaly being reported
     * @param exceptionMessage text associated with exception
     * @param firstLine first line of the anomaly in the source being parsed
     * @param firstColumn first column of the anomaly in the source being parsed
     */
    public NdQueryError(
        final NdAnomalyType anomaly,
        final String exceptionMessage,
        final int firstLine,
        final int firstColumn)
    {
        this.anomaly = anomaly;
        this._template = "{0}";
        this.messageArgs = new NdVerificationMessageArg[]
        {
            new NdVerificationMessageArgImpl(
                exceptionMessage
            )
        };
        this.firstLine = firstLine;
        this.firstColumn = firstColumn;
        this.computeHash();
    }    

    /**
     * First line property accessor
     *
     * @return firstLine - The  line number of the  start of the region
     */
    public int getFirstLine()
    {
        return this.firstLine;
    }

    /**
     * First column property accessor
     *
     * @return firstColumn - The starting column number of the region
     */
    public int getFirstColumn()
    {
        return this.firstColumn;
    }

    /**
     * Calculates and caches the hashcode for this instance.
     */
    private void computeHash()
    {
        // The hash is the sum of the label hash, the severity, the anomaly hash and each argument
        // hash, and it wraps on overflow. Addition ignores argument order, although equals
        // compares arguments in order. Every input is also compared by equals, directly or through
        // the anomaly, so equal errors always get equal hashes.
        int hash = QUERY_LABEL.hashCode() + this.anomaly.getSeverity()
            + anomaly.hashCode();
        for(int i = 0; i < this.messageArgs.length; i++ )
        {
            hash += this.messageArgs[i].hashCode();
        }
        this.hash = hash;
    }

    /**
     * @return different type of anomalies being reported
     */
    public NdAnomalyType getAnomaly()
    {
        return this.anomaly;
    }

    /**
     * @return message arguments associated with this message.
     */
    public NdVerificationMessageArg[] getMessageArgs()
    {
        return this.messageArgs;
    }

    /**
     * @return message template which needs to be instantiated.
     */
    public String getMessageTemplate()
    {
        return this._template;
    }

    /**
     * This is a dummy implementation that does not consult this.anomaly.
     *
     * @return always "N/A"
     */
    public String getContainerName()
    {
        return "N/A";
    }

    /**
     * @return the severity of the anomaly type.
     */
    public int getSeverity()
    {
        return this.anomaly.getSeverity();
    }

    /**
     * Formats the message template with the display names of the arguments.
     *
     * @return the formatted, trimmed text
     */
    public String getText()
    {
        // Format the text.
        String[] arguments = new String[this.messageArgs.length];
        for( int i = 0; i < this.messageArgs.length; i++ )
        {
            // Each argument appears in the text by its display name.
            arguments[ i ] = this.messageArgs[ i ].getDisplayName();
        }

        String text  = NdMessageFormat.format( this._template, arguments );
        // Leading and trailing whitespace left by the template or the arguments is removed.
        return text.trim();
    }

    /**
     * Set the name of the container (e.g. a statemodel, class or attributes
     * file) to be reported in the message. This is not used in the
     * dummy implementation here.
     *
     * @param containerName
     */
    public void setContainerName( String containerName )
    {
        // The argument is ignored, and getContainerName still returns "N/A".
        return;
    }

    /**
     * @return an empty array.
     */
    public Object[] getAstNodes()
    {
        return new Object[0];
    }

    /**
     * Check for equality of two NdQueryError objects.
     *
     * @param obj object to be compared to this object
     *
     * @return true if obj is equal to this object, false otherwise
     */
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        if( this == obj )
        {
            isEqual = true;
        }
        else if( obj instanceof NdQueryError )
        {
            NdQueryError that = (NdQueryError) obj;
            NdVerificationMessageArg[] thatArgs = that.messageArgs;
            // Errors are equal when the anomaly, the template and the arguments match, with
            // arguments compared in order. Line and column are not compared, so the same error at
            // two positions counts as equal.
            isEqual = this.anomaly.equals(that.anomaly)
                && this._template.equals( that._template )
                && this.messageArgs.length == thatArgs.length;
            if( isEqual )
            {
                for( int i = 0; i < this.messageArgs.length; i++ )
                {
                    if( ! this.messageArgs[i].equals( that.messageArgs[i] ) )
                    {
                        // The first argument that differs ends the comparison.
                        return false;
                    }
                }
            }
        }
        return isEqual;
    }

    /**
     * Returns the hash computed at construction.
     *
     * @return int result of the hash
     */
    public int hashCode()
    {
        return this.hash;
    }

    /**
     * Returns a string representation of this error.
     *
     * @return String
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        // For severity -2 and text "x" this gives "Verification Query:-2:[x]:".
        buffer.append( QUERY_LABEL )
              .append( ":" + this.anomaly.getSeverity() )
              .append( ":[" + this.getText()
              ).append( "]:" );
        return buffer.toString();
    }
}
