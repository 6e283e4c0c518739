/*
 * Signals a type-parsing failure whose message lives in its own field, so it can be set or
 * replaced after construction, and getMessage returns only that field.
 */
package com.quarilix.template.engine;

public class NdTypeParsingException extends NdTemplateException
{
    private String message;

    public NdTypeParsingException( String message )
    {
        setMessage( message );
    }

    public NdTypeParsingException()
    {
    }

    public void setMessage( String message )
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
