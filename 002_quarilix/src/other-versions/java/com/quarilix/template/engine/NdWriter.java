package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

abstract class NdWriter
{
    private int indentLevel;

    //The output content manager used by this writer
    private ValueWriter output;

    void setOutput( ValueWriter output )
    {
        this.output = output;
    }

    ValueWriter getOutput()
    {
        return output;
    }

    void writeString( String string )
    {
        output.writeString( string );
    }

    void writeChar( char value )
    {
        output.writeChar( value );
    }

    void resetIndent()
    {
        indentLevel = 0; //Reset the indent level
    }

    void increaseIndent()
    {
        ++indentLevel;	//Increase indentation
    }

    void decreaseIndent()
    {
        --indentLevel;  // Decrease the indentation
    }

    /**
     * With null metadata nothing is written; an empty array still writes an empty instruction.
     * Only '&' and '>' are escaped here.
     */
    void writeProcessingInstruction( NdRepositoryEntryAttribute[] metadata )
    {
        String attbId, attbValue;

        if (metadata != null) {
            writeString( "<?" );
            writeString( NdRepositoryEntryAttribute.PI_NAME );
            writeChar( '\n' );

            for (int i = 0; i < metadata.length; i++) {
                // '&' goes first so the '&' in "&gt;" is not escaped again.
                attbId = replaceAllChars( metadata[ i ].getAttbId(), '&', "&amp;" );
                attbId = replaceAllChars( attbId, '>', "&gt;" );
                writeString( attbId );

                writeChar( '=' );
                attbValue = replaceAllChars( metadata[ i ].getAttbValue(), '&', "&amp;" );
                attbValue = replaceAllChars( attbValue, '>', "&gt;" );
                writeString( attbValue );
                writeChar( '\n' );
            }
            writeString( "?>\n" );
        }
    }

    /**
     * Works on any char/replacement pair; a null input fails.
     */
    private String replaceAllChars( String input, char find, String replace )
    {
        int index = 0;
        String firstHalf;
        String secondHalf;
        while ((index = input.indexOf( find, index )) != -1) {
            firstHalf = input.substring( 0, index );
            secondHalf = input.substring( index + 1 );
            input = firstHalf + replace + secondHalf;
            // Skips past the inserted text so a replacement containing the searched char is not
            // matched again: "a&b" gives "a&amp;b" and the next search starts at 6.
            index += replace.length();
        }
        return input;
    }

    //Escapes the XML special characters of the string; null gives an empty string
    String escapeXml( String stringToEscape, boolean escapeApostrophe )
    {
        // '&' must be replaced first, or the entities from the later steps would have their '&'
        // escaped again.
        String escapedString = null;

        if (stringToEscape != null) {
            escapedString = replaceAllChars( stringToEscape, '&', "&amp;" );
            escapedString = replaceAllChars( escapedString, '<', "&lt;" );
            escapedString = replaceAllChars( escapedString, '>', "&gt;" );

            // Needed when the result goes inside single-quoted attributes, as writeAttribute does.
            if (escapeApostrophe)
                escapedString = replaceAllChars( escapedString, '\'', "&apos;" );
        } else
            escapedString = "";

        return escapedString;
    }

    /**
     * Indent is one space per level: level 3 writes a newline and three spaces; a level at or
     * below zero writes only the newline.
     */
    void writeNewlineIndent()
    {
        //write newline char
        output.writeString( "\n" );
        //indent with one space per level
        for (int i = indentLevel; i-- > 0;)
        {
            output.writeChar( ' ' );
        }
    }

    /**
     * A null value writes no attribute at all, not an empty one.
     */
    void writeAttribute( String name, String value )
    {
        if (value != null) {
            output.writeChar( ' ' );
            output.writeString( name );
            output.writeString( "='" );
            output.writeString( escapeXml( value, true ) );
            output.writeChar( '\'' );
        }
    }

    void writeBooleanAttribute( String name, boolean value )
    {
        output.writeChar( ' ' );
        output.writeString( name );
        output.writeString( "='" );
        output.writeBoolean( value );
        output.writeChar( '\'' );
    }


    void writeStartTag( String tagId )
    {
        writeStartTagOpen( tagId, true );
    }

    /**
     * With completeTag false the tag stays open so attributes can follow; the caller must write
     * the closing '>'.
     */
    void writeStartTagOpen( String tagId, boolean completeTag )
    {
        writeNewlineIndent();
        output.writeChar( '<' );
        output.writeString( tagId );

        if (completeTag) {
            output.writeChar( '>' );
        }
    }

    void writeEndTag( String tag )
    {
        writeEndTagWithIndent( tag, false );
    }

    void writeEndTagWithIndent( String tag, boolean indentLocal )
    {
        //when indentLocal is set the end tag stays on the current line
        if (!indentLocal) writeNewlineIndent();

        output.writeString( "</" );
        output.writeString( tag );
        output.writeChar( '>' );
    }
}
