package com.quarilix.template.deploy;

import com.quarilix.patterns.NdStringPatternMatcher;
import com.quarilix.util.NdBaseObject;

/**
 * Filters any node whose input is a structured list or template list based on a string pattern matcher.
 * The list node can be connected using either the <code>InputStructuredListNode</code> property or <code>InputTemplateListNode</code> property.
 */
public class NdStructuredListStringPatternView 
extends NdStructuredListMatcherViewBase
{
    /**
     * This is kept to detect an unchanged pattern and for the getter; it is null until set.
     */
    private String patternString;
    
    /**
     * Sets the node of the parent to be the source of the list (predecessor node.)
     * @param inputStructuredListNode The predecessor node.
     * @see com.quarilix.template.deploy.NdStructuredListNode
     */
    public void setInputStructuredListNode(NdStructuredListNode inputStructuredListNode) 
    {
        super.setInputStructuredListNode(inputStructuredListNode);
    }
    
    /**
     * Sets the node the parent to be the source of the list (predecessor node.)
     * @param inputTemplateListNode The input list (predecessor node.)
     * @see com.quarilix.template.deploy.NdTemplateListNodeBase
     */
    public void setInputTemplateListNode(NdTemplateListNodeBase inputTemplateListNode) 
    {
        super.setInputListNode(inputTemplateListNode);
    }
    
    /**
     * Sets the property path from the object list instance to the node property used to filter the list.
     * @param matchPropertyPath The path from the object list instance to the node property used to filter the list.
     */
    public void setMatchPropertyPath( String matchPropertyPath )
    {
        // A null path throws IllegalArgumentException in the base class.
        super.setMatchPropertyPath(matchPropertyPath);
    }

    /**
     * Retrieves the property path from the object list instance to the node property used to filter the list.
     * @return The path from the object list instance to the node property used to filter the list.
     */
    public String getMatchPropertyPath()
    {
        return super.getMatchPropertyPath();
    }
    
    /**
     * Sets the pattern string to use with the String Pattern matcher.
     * @param patternString The pattern string.
     */
    public void setPatternString( String patternString )
    {
        // Setting an equal pattern again keeps the current matcher and skips rebuilding it.
        if( !NdBaseObject.areEqual(this.patternString, patternString) )
        {
            this.patternString = patternString;
            // A new matcher instance is built for each distinct pattern string.
            setMatcher(NdStringPatternMatcher.getMatcherInstance( this.patternString));
        }
    }
    
    /**
     * Retrieves the pattern string currently in use by the String Pattern matcher.
     * @return The pattern string currently in use by the String Pattern matcher.
     */
    public String getPatternString()
    {
        return patternString;
    }
    
    /**
     * A subclass should return true to interpret values as strings.
     * @return True to interpret values as strings, false otherwise. 
     */
    protected boolean getConvertValueToString()
    {
        // The pattern matcher always works on text, so both stored and display values are
        // converted to strings.
        return true;
    }
    
}
