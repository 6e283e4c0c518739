/*
 * Collects two match property paths, rejecting null with a localized message. It hands them to
 * setMatchPropertyPaths as a two-element array only once both are set. Setting either path later
 * resubmits the pair, and the inherited equality check skips the refresh if the pair is unchanged.
 */
package com.quarilix.template.deploy;

/**
 * This is a helper class for the list generator family 
 */
public abstract class NdStructuredListPairMatcherViewBase
extends NdStructuredListMatcherViewBase 
{
    private String firstMatchPropertyPath;
    private String secondMatchPropertyPath;
    
    protected void setFirstMatchPropertyPath( String firstMatchPropertyPath )
    {
        if( firstMatchPropertyPath == null )
        {
            throw new IllegalArgumentException( NdStrings.getString("MatchPathCannotBeNull") );
        }
        this.firstMatchPropertyPath = firstMatchPropertyPath;
        
        if( secondMatchPropertyPath != null )        // the paths are applied once both are set
        {
            super.setMatchPropertyPaths(new String [] { this.firstMatchPropertyPath, this.secondMatchPropertyPath });
        }
    }
    
    protected String getFirstMatchPropertyPath()
    {
        return firstMatchPropertyPath;
    }
    
    protected void setSecondMatchPropertyPath( String secondMatchPropertyPath )
    {
        if( secondMatchPropertyPath == null )
        {
            throw new IllegalArgumentException( NdStrings.getString("MatchPathCannotBeNull") );
        }
        this.secondMatchPropertyPath = secondMatchPropertyPath;
        
        // Example: setting the second path first only stores it; the later first-path call passes
        // {first, second}, so index 0 always holds the first path.
        if( firstMatchPropertyPath != null )
        {
            super.setMatchPropertyPaths(new String [] { firstMatchPropertyPath, secondMatchPropertyPath });
        }
    }
    
    protected String getSecondMatchPropertyPath()
    {
        return secondMatchPropertyPath;
    }
}
