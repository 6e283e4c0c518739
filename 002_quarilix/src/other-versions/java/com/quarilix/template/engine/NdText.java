/*
 * Holds a run of literal template text, a flag for keeping its whitespace, and a consumed marker
 * that callers can set once the text has been used.
 */
package com.quarilix.template.engine;

public class NdText extends NdContentElement
{
    private String		    text;
    private boolean 		preserveSpace;
    private boolean         consumed;

    NdText( String text, boolean preserveSpace )
    {
        this.text = text;
        this.preserveSpace = preserveSpace;
        this.consumed = false;
    }

    public NdText()
    {
        this.text = null;
        this.preserveSpace = false;
    }

    /**
     * Public callers get whitespace preserved by default; only the package constructor can turn it
     * off.
     */
    public NdText( String text )
    {
        this( text, true );
    }

    public boolean isText()
    {
        return true;
    }

    public String getText()
    {
        // A null text, as left by the no-argument constructor, reads as an empty string here and
        // in toString.
        return (text != null) ? text : "" ;
    }

    public String toString()
    {
        return getText();
    }

    void appendText( String text )
    {
        this.text = this.text + text;
    }

    boolean isPreserveSpace()
    {
        return preserveSpace;
    }

    void setPreserveSpace( boolean preserveSpace )
    {
        this.preserveSpace = preserveSpace;
    }

    void markConsumed()
    {
        this.consumed = true;
    }

    boolean isConsumed()
    {
        return consumed;
    }

    protected String getTagName()
    {
        // Text has no tag name, so this always throws a runtime exception.
        throw new NdTemplateRuntimeException( NdStrings.getString( "TextNodeHasNoTagName" ) );
    }

    public void accept( NdContentVisitor visitor ) throws NdTemplateException
    {
        visitor.visit( this );
    }
}
