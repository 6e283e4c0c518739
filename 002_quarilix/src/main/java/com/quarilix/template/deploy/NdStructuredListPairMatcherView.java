package com.quarilix.template.deploy;

import com.quarilix.patterns.NdMatcher;

/**
 * Uses a NdMatcher to test two properties of any structured list node whose input is a structured list or template list.
 * A standard NdLib Matcher (com/quarilix/patterns package) is used to test
 * the selected properties of each instance in a list.
 * <p>
 * The list node can be connected using either the <code>InputStructuredListNode</code> property or <code>InputTemplateListNode</code> property.
 * </p>
 */
public class NdStructuredListPairMatcherView
extends NdStructuredListPairMatcherViewBase
{
    /**
     * Sets the node of the parent to be the source of the list (predecessor node.)
     * @param inputStructuredListNode The predecessor node.
     * @see com.quarilix.template.deploy.NdStructuredListNode
     */
    public void setInputStructuredListNode(NdStructuredListNode inputStructuredListNode) 
    {
        // The structured list becomes the input list for both match paths.
        super.setInputStructuredListNode(inputStructuredListNode);
    }
    
    /**
     * Sets the node the parent to be the source of the list (predecessor node.)
     * @param inputTemplateListNode The input list (predecessor node.)
     * @see com.quarilix.template.deploy.NdTemplateListNodeBase
     */
    public void setInputTemplateListNode(NdTemplateListNodeBase inputTemplateListNode) 
    {
        // Template lists connect through the same generic input list as structured lists.
        super.setInputListNode(inputTemplateListNode);
    }
    
    /**
     * Sets the Matcher used by this node.
     * @param matcher The matcher used by this node.
     */
    public void setMatcher( NdMatcher matcher )
    {
        super.setMatcher(matcher);
    }
    
    /**
     * Retrieves the Matcher used by this node.
     * @return The Matcher used by this node.
     */
    public NdMatcher getMatcher()
    {
        return super.getMatcher();
    }
    
    /**
     * Sets the property path from the object list instance to the node property used to match the first item in the list.
     * @param firstMatchPropertyPath The path from the object list instance to the node property used to match the first item in the list.
     */
    public void setFirstMatchPropertyPath( String firstMatchPropertyPath )
    {
        // A null path throws IllegalArgumentException. The pair reaches the matcher only once both
        // paths are set; until then any earlier pair stays in effect.
        super.setFirstMatchPropertyPath(firstMatchPropertyPath);
    }
    
    /**
     * Retrieves the property path from the object list instance to the node property used to match the first item in the list.
     * @return The path from the object list instance to the node property used to match the first item in the list.
     */
    public String getFirstMatchPropertyPath()
    {
        return super.getFirstMatchPropertyPath();
    }
    
    /**
     * Sets the property path from the object list instance to the node property used to match the second item in the list.
     * @param secondMatchPropertyPath The path from the object list instance to the node property used to match the second item in the list.
     */
    public void setSecondMatchPropertyPath( String secondMatchPropertyPath )
    {
        // Whichever path is set second completes the pair. Once both are set, each change replaces
        // the pair and updates the view only if it differs.
        super.setSecondMatchPropertyPath(secondMatchPropertyPath);
    }
    
    /**
     * Retrieves the property path from the object list instance to the node property used to match the second item in the list.
     * @return The path from the object list instance to the node property used to match the second item in the list.
     */
    public String getSecondMatchPropertyPath()
    {
        return super.getSecondMatchPropertyPath();
    }
    
    /**
     * The matcher receives an Object[] holding the first and then the second value, each in its
     * own type rather than as a string.
     */
    protected boolean getConvertValueToString()
    {
        return false;
    }
    
}
