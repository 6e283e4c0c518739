/*
 * Represents a single newline or tab in template content, mapping it to the tag names br and tab
 * and to a one-character text.
 */
package com.quarilix.template.engine;

public class NdWhitespace extends NdContentElement
{
    private char whitespace;

    public NdWhitespace( char whitespace )
    {
        // Only newline and tab are accepted; any other character, including a space, is rejected
        // with a runtime exception.
        if (whitespace != '\n' && whitespace != '\t') {
            throw new NdTemplateRuntimeException( NdStrings.getString( "IllegalWhitespaceCharacter" ));
        }
        this.whitespace = whitespace;
    }

    protected String getTagName()
    {
        switch (whitespace) {
            case '\n':
                return "br";
            case '\t':
                return "tab";
            // The constructor check means whitespace is always newline or tab, so this branch is
            // not reached.
            default:
                throw new NdTemplateRuntimeException( NdStrings.getString( "IllegalWhitespaceCharacter" ) );
        }
    }

    public char getWhitespace()
    {
        return whitespace;
    }

    public String toString()
    {
        return new String( new char[] { getWhitespace() } );
    }

    public String getText()
    {
        return toString();
    }

    public Object clone()
    {
        return super.clone();
    }

    public void accept( NdContentVisitor visitor ) throws NdTemplateException
    {
        visitor.visit( this );
    }
}
