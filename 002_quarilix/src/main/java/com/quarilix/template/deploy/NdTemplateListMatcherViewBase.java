/*
 * Adds instance and class-name matching modes to a value-list matcher view and keeps them
 * exclusive with the inherited value mode, so at most one of the three is on. Each mode setter
 * clears whichever other mode is on and lets one refresh run, either directly or through the
 * inherited setter. Instance mode turns string conversion off, and class-name mode makes
 * getValueForMatch return the node class name.
 */
package com.quarilix.template.deploy;

/**
 * View class for matchers that operate on a templated list type.
 *
 * The view applies the user's selection for the matching fields to the correct implementation.
 */
public abstract class NdTemplateListMatcherViewBase extends NdValueListMatcherViewBase {
	private boolean applyToClassName;
	private boolean applyToInstance;

    public void setInputTemplateListNode(NdTemplateListNodeBase inputTemplateListNode) 
    {
        super.setInputValueListNode(inputTemplateListNode);
    }
    
    /**
     * Example: with value mode on, turning instance mode on calls setApplyMatcherToValue(false),
     * and its inherited part handles the refresh, so no second update runs here.
     */
    protected void setApplyMatcherToInstance(boolean applyToInstance)
    {
        if( applyToInstance != this.applyToInstance )
        {
            this.applyToInstance = applyToInstance;
            
            if( this.applyToInstance )            // setting to true
            {
                if( getApplyMatcherToValue() )
                {
                    setApplyMatcherToValue(false);            // this call calls update
                }
                else if( getApplyMatcherToClassNameValue() )
                {
                    setApplyMatcherToClassNameValue(false);
                }
                else
                {
                    update();
                }
            }
            else            // setting to false
            {
                update();
            }
        }
    }
    
    protected boolean getApplyMatcherToInstance()
    {
        return applyToInstance;
    }
    
    public void setApplyMatcherToValue(boolean applyToValue)
    {
        // Since at most one other mode is on, only that flag is cleared, without an update; the
        // refresh is left to the inherited setter called next.
        if( applyToValue )
        {
            if( applyToClassName )
            {
                applyToClassName = false;
            }
            else if(applyToInstance)
            {
                applyToInstance = false;
            }
        }
        super.setApplyMatcherToValue(applyToValue);
    }
    
    public void setApplyMatcherToClassNameValue(boolean applyToClassName)
    {
        if( applyToClassName != this.applyToClassName )
        {
            this.applyToClassName = applyToClassName;
            if( this.applyToClassName )
            {
                if( getApplyMatcherToValue() )
                {
                    setApplyMatcherToValue(false);
                }
                else if( applyToInstance )
                {
                    // Instance mode is cleared directly rather than through
                    // setApplyMatcherToInstance(false), which would run a second update.
                    applyToInstance = false;
                    update();
                }
                else
                {
                    update();
                }
            }
            else            // setting to false
            {
                update();
            }
        }
    }
    
    public boolean getApplyMatcherToClassNameValue()
    {
        return applyToClassName;
    }

    protected boolean getConvertValueToString()
    {
        boolean result = true;
        if( applyToInstance )           // instances are matched without string conversion
        {
            result = false;
        }
        return result;
    }

    /**
     * Example: with class-name mode on and instance mode off, conversion is on and the node class
     * name is returned; in every other mode the inherited value is used.
     */
    protected Object getValueForMatch(NdInstanceNode instanceNode) 
    {
        Object result;
        if( !getConvertValueToString() )
        {
            result = super.getValueForMatch(instanceNode);
        }
        else
        {
            if( applyToClassName )
            {
                result = instanceNode.getBLAZE_NodeType().getNodeClassName();
            }
            else
            {
                result = super.getValueForMatch(instanceNode);
            }
        }
        return result;
    }
}
