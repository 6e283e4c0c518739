/*
 * Gives template editing support for NQL query values: it checks values, escapes them into content
 * form, and builds a syntax-support object for coloring and error reporting. The inner
 * NqlCodeSyntaxSupport runs a colorizer and an NQL parser over the text and gathers the verifier's
 * anomalies through a listener. It caches the results in the enclosing provider's lastText,
 * syntaxElements and errors fields, so every support built by one provider shares one cache keyed
 * by the last text parsed. Anomalies reach callers as one-column NdCodeSyntaxError spans. The
 * provider takes no arguments, and its display text comes from NdStrings.
 */
package com.quarilix.verifier.query.ui;

import com.quarilix.metaphor.code.NdCodeSyntaxCompletion;
import com.quarilix.metaphor.code.NdCodeSyntaxElement;
import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.metaphor.code.NdCodeSyntaxHint;
import com.quarilix.metaphor.code.NdCodeSyntaxSupport;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.rules.RuleSyntaxSupport;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.provider.NdPromSrlCodeProvider;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStaticVerifierListener;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.query.commonl.NdQueryError;
import com.quarilix.verifier.query.nql.NdNqlParser;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A code provider for NQL queries
 */
public class NdQueryNqlCodeProvider extends NdPromSrlCodeProvider
{

    /**
     * Last text from last call in the provider
     */
    private String lastText = "";

    /**
     * Syntax highlighted elements
     */
    private List syntaxElements = null;

    /**
     * Saved list of error code
     */
    private List errors = new ArrayList();

    /**
     * Appends to the same list that each new parse clears and refills, so an added error lasts
     * only until different text is parsed or reset is called.
     */
    public void addError( final NdCodeSyntaxError error )
    {
        errors.add( error );
    }

    /**
     * Clears the kept errors.
     */
    public void reset( final NdProviderContext context ) throws NdTemplateException
    {
        // Only errors is cleared; lastText and syntaxElements stay, so parsing the same text again
        // skips the parse and leaves errors empty.
        errors.clear();
    }

    /**
     * Ignored, since the provider defines no arguments, in line with getDescriptor and
     * getArgumentDescriptors.
     */
    public void setArgs( final NdProviderContext context, final NdProviderStaticArg[] args )
        throws NdTemplateException
    {
    }

    public boolean validateInstantiationValue( final NdProviderContext context, final String value )
        throws NdTemplateException
    {
        // Empty text counts as valid without building a syntax support or parsing anything.
        if ( value.length() == 0 )
        {
            return true;
        }
        // A fresh support is built on each call, but parse results come from the provider's shared
        // cache, so checking the same text twice parses it once.
        final NdCodeSyntaxError[] errors = createCodeSyntaxSupport( context ).getSyntaxErrors( value );
        // getSyntaxErrors returns null rather than an empty array when nothing is wrong, so both
        // count as valid.
        return errors == null || errors.length == 0;
    }

    /**
     * Escapes the value of the current element, or falls back to the parent's default value when there is none.
     */
    public String provideDefaultValue( final NdProviderContext context ) throws NdTemplateException
    {
        final NdValuedInstance vi = (NdValuedInstance) context.getCurrentElement();
        final String value = vi.getValue();
        // Escaping puts the default into the same form that convertToContentValue produces.
        return value != null ? escapeString( value ) : super.provideDefaultValue( context );
    }

    /**
     * Make sure the string is escaped properly
     *
     * @param unescaped the not yet escaped string
     *
     * @return the escaped string
     */
    private String escapeString( final String unescaped )
    {
        final StringBuffer result = new StringBuffer();
        final char[] chars = unescaped.toCharArray();
        // For the text a"b followed by a newline the result is a\"b\n: a quote gains a backslash,
        // a newline becomes backslash and n, and every other character, backslashes included, is
        // copied unchanged.
        for ( int i = 0; i < chars.length; i++ )
        {
            if ( chars[i] == '\"' )
            {
                result.append( '\\' );
                result.append( '\"' );
            }
            else if ( chars[i] == '\n' )
            {
                result.append( '\\' );
                result.append( 'n' );
            }
            else
            {
                result.append( chars[i] );
            }
        }
        return result.toString();
    }

    public String convertToContentValue( final NdProviderContext context, final String value )
        throws NdTemplateException
    {
        return escapeString( value );
    }

    public NdCodeSyntaxSupport createCodeSyntaxSupport( final NdProviderContext context )
    {
        // The context's project must be a NdPromRulesProject or this cast throws.
        final NdPromRulesProject project =
            (NdPromRulesProject) NdPromProviderUtil.getPromProject( context );

        final NdStaticVerifierImpl verifier = new NdStaticVerifierImpl();
        verifier.initializeContext( project );

        // The cast holds because the project overload returns an NqlCodeSyntaxSupport; an override
        // of that method must do the same or this throws ClassCastException.
        final NqlCodeSyntaxSupport support = (NqlCodeSyntaxSupport) createCodeSyntaxSupport( project );

        final NdInstantiationElement currentElement = context.getCurrentElement();
        // With no current element, the support is returned with no entity set.
        if ( currentElement != null )
        {
            support.setEntity( lookupResolvedEntityForElement( currentElement ) );
        }

        return support;
    }

    protected RuleSyntaxSupport createCodeSyntaxSupport( final NdPromRulesProject project )
    {
        return new NqlCodeSyntaxSupport( project );
    }

    /**
     * Non-static inner class, so its parse cache and error list belong to the enclosing provider
     * and are shared by every support it creates.
     */
    public class NqlCodeSyntaxSupport extends RuleSyntaxSupport
    {
        NqlCodeSyntaxSupport( final NdPromRulesProject aProject )
        {
            super.setProject( aProject );
        }

        /**
         * Gathers every anomaly reported during one parse, single or in blocks, in the order they
         * arrive.
         */
        class VerificationCollector implements NdStaticVerifierListener
        {
            final List messages = new ArrayList();

            public boolean statusUpdated( final NdVerificationStatusMessage status )
            {
                return true; // Continue
            }

            public void anomalyDetected( final NdVerificationMessage message )
            {
                messages.add( message );
            }

            public void anomalyBlockDetected( final NdVerificationMessage[] list )
            {
                for ( int i = 0; i < list.length; i++ )
                {
                    messages.add( list[i] );
                }
            }

            public void clear()
            {
                messages.clear();
            }

            public List getMessages()
            {
                return messages;
            }
        }

        /**
         * parse the NQL code for syntax elements (default parser); the result of the last parse is cached
         *
         * @param code the code text
         *
         * @return list of parsed elements, null if nothing has been parsed yet
         */
        private List parseSyntaxElements( final String code )
        {
            // Null or empty code leaves the cache untouched and returns the elements of the last
            // non-empty parse, or null before any parse.
            if ( code != null && code.length() > 0 )
            {
                // Parses again only when the text changes; for the same text the cached elements
                // and errors are reused.
                if ( !lastText.equals( code ) )
                {
                    lastText = code;

                    NdNqlSyntaxColorizer colorizer = new NdNqlSyntaxColorizer();
                    // The colorizer and the parser each get their own reader, because a reader is
                    // used up by one pass.
                    syntaxElements = colorizer.traverse( new BufferedReader( new StringReader( code ) ) );
                    NdNqlParser p = new NdNqlParser( new BufferedReader( new StringReader( code ) ) );
                    NdStaticVerifierCallback c = new NdStaticVerifierCallback();
                    VerificationCollector verificationCollector = new VerificationCollector();
                    c.addListener( verificationCollector );
                    p.parse( c );
                    // Errors are replaced only after the parse finishes, so the list then holds
                    // the anomalies for the new text alone.
                    errors.clear();
                    errors.addAll( verificationCollector.getMessages() );
                }
            }

            return syntaxElements;
        }

        /**
         * parse the NQL code for syntax errors (default parser)
         *
         * @param code the code text
         *
         * @return list of errors
         */
        private List parseSyntaxErrors( final String code )
        {
            // Called to refresh errors; the list returned is the provider's own list, not a copy.
            parseSyntaxElements( code );
            return errors;
        }

        public NdCodeSyntaxElement[] getSyntaxElements( final String code )
        {
            final List list = parseSyntaxElements( code );
            if ( list != null )
            {
                return (NdCodeSyntaxElement[]) list.toArray( new NdCodeSyntaxElement[list.size()] );
            }
            return null;
        }

        public NdCodeSyntaxError[] getSyntaxErrors( final String code )
        {
            final List list = parseSyntaxErrors( code );
            if ( null != list && list.size() > 0 )
            {
                final List codeErrors = new ArrayList();

                final int size = list.size();
                for ( int i = 0; i < size; i++ )
                {
                    final NdQueryError queryError = (NdQueryError) list.get( i );
                    // Each error is marked as a one-column span: an error whose first column is 7
                    // becomes the range 7 to 8 with the error's text.
                    codeErrors.add( new NdCodeSyntaxError( queryError.getFirstColumn(), queryError
                        .getFirstColumn() + 1, queryError.getText() ) );
                }
                final NdCodeSyntaxError[] errors = new NdCodeSyntaxError[codeErrors.size()];
                codeErrors.toArray( errors );
                return errors;
            }
            // No errors gives null, not an empty array.
            return null;
        }

        public NdCodeSyntaxCompletion[] getSyntaxCompletions( final String code, final int line )
        {
            // No completions or hints are offered; null stands for none.
            return null;
        }

        public NdCodeSyntaxHint[] getSyntaxHints( final String code, final int line )
        {
            return null;
        }
    }

    public NdProviderArgDescriptor getDescriptor( final String argName ) throws NdTemplateException
    {
        // Every argument name is rejected, since the provider defines no arguments.
        throw new NdUnsupportedProviderArgException( NdStrings.formatTwo(
            "NclCodeProviderArgIsInvalid", argName, getClass().getName() ) );
    }

    public String getDisplayName( final NdProviderContext context ) throws NdTemplateException
    {
        return NdStrings.getString( "NqlCodeProviderDisplayName" );
    }

    public String getDescription( final NdProviderContext context ) throws NdTemplateException
    {
        return NdStrings.getString( "NqlCodeProviderDescription" );
    }

    public String getDisplayKey( final NdProviderContext context ) throws NdTemplateException
    {
        // A fixed key, while the display name and description come from localized strings.
        return "NqlCodeProvider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors( final NdProviderContext context )
        throws NdTemplateException
    {
        return null;
    }
}
