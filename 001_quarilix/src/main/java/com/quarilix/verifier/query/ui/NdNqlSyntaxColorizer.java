/*
 * Runs NdNqlLexer alone over NQL text and records, for each token, its begin and end offsets with
 * a kind string for colouring. The parser object only holds the token the lexer writes: after
 * every yylex the location is read from parser.token, and no parse is run. The kind comes from
 * comparing the token code against ranges of NdNqlParser's code constants.
 */
package com.quarilix.verifier.query.ui;

import com.quarilix.metaphor.code.NdCodeSyntaxElement;
import com.quarilix.verifier.query.commonl.NdLexicalError;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;
import com.quarilix.verifier.query.nql.NdNqlLexer;
import com.quarilix.verifier.query.nql.NdNqlParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits NQL text into syntax elements for colouring: one element per token, from its begin to
 * its end offset, with the kind of the token. Scanning stops at the first lexical error.
 */
public class NdNqlSyntaxColorizer
{
    /**
     * Returns the syntax elements of the text read, in text order.
     *
     * @param reader the NQL text
     * @return list of NdCodeSyntaxElement
     */
    public List traverse( final Reader reader )
    {
        final List elements = new ArrayList();
        // Needed only as the holder of the token field the lexer fills.
        final NdNqlParser parser = new NdNqlParser( reader );
        try
        {
            final NdNqlLexer lexer = new NdNqlLexer( reader, parser );
            int code;
            // A code of 0 ends the scan at end of input.
            while ( ( code = lexer.yylex() ) != 0 )
            {
                // Read immediately, before the next yylex overwrites token.
                final NdQuerySourceLocation location = parser.token.getLocation();
                elements.add( new NdCodeSyntaxElement( location.getBeginOffset(), location.getEndOffset(),
                                                       kindOf( code ) ) );
            }
        }
        catch ( NdLexicalError e )
        {
            // the elements found before the error are kept
        }
        catch ( IOException e )
        {
            // the elements found before the error are kept
        }
        return elements;
    }

    private static String kindOf( final int code )
    {
        final String kind;
        // Identifiers, strings and numbers are tested before the ranges, so they keep their own
        // kinds even if their codes fall inside one of the ranges below.
        if ( code == NdNqlParser.IDENTIFIER || code == NdNqlParser.NS_IDENTIFIER )
        {
            kind = "identifier";
        }
        else if ( code == NdNqlParser.STRING_LITERAL )
        {
            kind = "string";
        }
        else if ( code == NdNqlParser.INTEGER_LITERAL || code == NdNqlParser.REAL_LITERAL )
        {
            kind = "number";
        }
        else if ( code >= NdNqlParser.DATE_LITERAL && code <= NdNqlParser.INFINITY )
        {
            // Relies on the constant codes being ordered so that every constant kind lies between
            // DATE_LITERAL and INFINITY.
            kind = "constant";
        }
        else if ( code >= NdNqlParser.FIND && code <= NdNqlParser.CONTAINS )
        {
            kind = "keyword";
        }
        else if ( code >= NdNqlParser.EQ && code <= NdNqlParser.DOTDOT )
        {
            kind = "operator";
        }
        else
        {
            // Any code outside all the tested ranges falls here.
            kind = "separator";
        }
        return kind;
    }
}
