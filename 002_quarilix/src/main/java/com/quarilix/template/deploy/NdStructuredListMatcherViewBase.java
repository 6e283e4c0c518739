package com.quarilix.template.deploy;

/**
 * The base view class for a list matcher that tests a single property value.
 */
public abstract class NdStructuredListMatcherViewBase 
extends NdStructuredListMultiMatcherViewBase
{
    public void setMatchPropertyPath( String matchPropertyPath )
    {
        if( matchPropertyPath == null )
        {
            throw new IllegalArgumentException( NdStrings.getString("MatchPathCannotBeNull") );
        }
        // A single path is stored as a one-element array, so the matcher receives the bare value
        // rather than an array.
        super.setMatchPropertyPaths( new String [] { matchPropertyPath } );
    }
    
    public String getMatchPropertyPath()
    {
        return super.getMatchPropertyPaths()[0];
    }
}
