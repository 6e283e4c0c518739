/*
 * Turns bean property paths into instance paths and reads the values at those paths from each list
 * node for matching. Setting paths converts each one against the component type of the input list
 * node, so the input must be connected first; it then calls update(), which stays idle until paths
 * exist. Two mutually exclusive flags pick what is read: the raw value, the class name (template
 * lists only) or, by default, the display value. The subclass decides whether values of valued
 * instances become strings.
 */
package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateInvalidPathException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.util.NdBaseObject;

/**
 * View class for list matcher that tests multiple property values from an object list.
 */
public abstract class NdStructuredListMultiMatcherViewBase 
extends NdListMatcherViewBase 
{
    /**
     * Property paths as the caller gave them, copied; matchPaths holds their converted instance
     * paths at the same indexes.
     */
    private String [] matchPropertyPaths;
    private String [] matchPaths;
    /**
     * At most one of these two flags is true, because each setter clears the other when it turns
     * its own flag on.
     */
    private boolean applyToValue;
    private boolean applyToClassNameValue;

    protected void setInputStructuredListNode( NdStructuredListNode inputStructuredListNode )
    {
        super.setInputListNode(inputStructuredListNode);
    }
    
    protected void setInputTemplateListNode( NdTemplateListNodeBase inputTemplateListNode )
    {
        super.setInputListNode(inputTemplateListNode);
    }

    protected void setMatchPropertyPaths( String [] matchPropertyPaths )
    {
        // An array that NdBaseObject.areEqual finds equal to the stored one changes nothing and
        // triggers no update.
        if( !NdBaseObject.areEqual(this.matchPropertyPaths, matchPropertyPaths) )
        {
            int len = matchPropertyPaths.length;
            this.matchPropertyPaths = new String[len];
            // The copy keeps later changes to the caller's array from altering the stored paths.
            System.arraycopy( matchPropertyPaths, 0, this.matchPropertyPaths, 0, len );

            matchPaths = new String[len];
            for( int i = 0; i < len; ++i )
            {
                // Paths are converted once here rather than for each node, through
                // createMatchPath, which reads the input list node.
                matchPaths[i] = createMatchPath(this.matchPropertyPaths[i]);
            }
            
            update();
        }
    }
    
    protected String [] getMatchPropertyPaths()
    {
        return matchPropertyPaths;
    }
    
    public void setApplyMatcherToValue(boolean applyToValue)
    {
        if( applyToValue != this.applyToValue )
        {
            // Example: with the class-name flag on, setApplyMatcherToValue(true) clears it, turns
            // value mode on and runs one update.
            if( applyToValue && applyToClassNameValue )
            {
                applyToClassNameValue = false;
            }
            
            this.applyToValue = applyToValue;
            update();
        }
    }
    
    public boolean getApplyMatcherToValue()
    {
        return applyToValue;
    }
    
    public void setApplyMatcherToClassNameValue(boolean applyToClassName)
    {
        if( applyToClassName != this.applyToClassNameValue )
        {
            if( applyToClassName && applyToValue )
            {
                applyToValue = false;
            }
            
            applyToClassNameValue = applyToClassName;
            update();
        }
    }
    
    public boolean getApplyMatcherToClassNameValue()
    {
        return applyToClassNameValue;
    }
    
    public void update()
    {
        if( matchPropertyPaths != null )        //  update gets called after set inputList, at which point properties provided by subclasses are not set.
        {
            super.update();
        }
    }
    
    /**
     * Return true to have the value or display value of a valued instance converted to a string
     * before matching; it has no effect on template-list elements.
     */
    protected abstract boolean getConvertValueToString();
    
    /**
     * One path gives the bare value, and several give an Object[] in path order; for example, two
     * paths give {value at path 0, value at path 1}. No paths give null.
     */
    protected Object getValueForMatch( NdInstanceNode node )
    {
        Object value = null;
        int len = matchPaths.length;
        if( len > 1 )
        {
            Object [] values = new Object[len];
            value = values;
            for( int i = 0; i < len; ++i )
            {
                values[i] = getValueForMatchPath( node, matchPaths[i] );
            }
        }
        else if( len == 1 )
        {
            value = getValueForMatchPath( node, matchPaths[0] );
        }
        return value;
    }
    
    protected Object getValueForMatchPath( NdInstanceNode node, String matchPath )
    {
        NdInstantiationElement instantiationElement = node.toInstantiationElement();
        // A path that does not end at a valued instance is accepted only when the node's parent is
        // a list that NdInnovatorModelUtil reports as a template list; otherwise an
        // NdInvalidPathRuntimeException is thrown.
        NdInstantiationElement matchInstantiationElement = instantiationElement.safeLookup( matchPath );
        boolean isTemplateList = false;
        if( !(matchInstantiationElement instanceof NdValuedInstance) )
        {
            NdInstantiationElement parent = instantiationElement.getParent();
            if(parent instanceof NdInstantiationList)
            {
                try
                {
                    if( NdInnovatorModelUtil.isTemplateList( (NdInstantiationList)parent ) )
                    {
                        isTemplateList = true;
                    }
                } 
                catch (NdTemplateException e)
                {
                    // The checked NdTemplateException is rethrown unchecked because this method
                    // declares no exceptions.
                    throw new NdTemplateRuntimeException(e);
                }
            }
            
            if( isTemplateList == false )           // this is OK, if it is a template list.
            {
                throw new NdInvalidPathRuntimeException(matchPath, NdStrings.getString("MatchPathMustBeValueNode"), instantiationElement);
            }
        }
        
        Object value;
        
        if( isTemplateList == false )
        {
            NdObjectValueNode valueNode = new NdObjectValueNode( (NdValuedInstance)matchInstantiationElement, false );
            // For a valued instance only the value flag matters: when it is off, the display value
            // is read even if the class-name flag is on.
            if( applyToValue )
            {
                if( getConvertValueToString() )
                {
                    value = valueNode.convertValueToString( valueNode.getValue() );
                }
                else
                {
                    value = valueNode.getValue();
                }
            }
            else
            {
                if( getConvertValueToString() )
                {
                    value = valueNode.convertDisplayValueToString( valueNode.getDisplayValue() );
                }
                else
                {
                    value = valueNode.getDisplayValue();
                }
            }
        }
        else
        {
            NdInstanceNode instanceNode;
            try
            {
                // In the template-list case the matched element is turned into an instance node
                // through the registry, and its node type supplies the value.
                instanceNode = TemplateBeanRegistry.getInstance().createInstanceNode(matchInstantiationElement);
            }
            catch (NdInstantiationException e)
            {
                throw new NdInstantiationRuntimeException(e, matchInstantiationElement);
            }
            // Value mode yields the template name, class-name mode the node class name, and the
            // default the template display name; getConvertValueToString is not consulted here.
            if( applyToValue )
            {
                value = instanceNode.getBLAZE_NodeType().getTemplateName();
            }
            else if( applyToClassNameValue )
            {
                value = instanceNode.getBLAZE_NodeType().getNodeClassName();
            }
            else
            {
                value = instanceNode.getBLAZE_NodeType().getTemplateDisplayName();
            }
        }
        return value;
    }
    
    protected String createMatchPath( String matchProperty )
    {
        // The input list node must be set before any path is converted, since the component type
        // of its node type anchors the conversion; an invalid bean path surfaces as
        // NdTemplateRuntimeException.
        NdInstanceNodeType instanceType = getInputObjectListNode().getBLAZE_NodeType().getComponentType();
        try
        {
            return NdInnovatorModelUtil.convertBeanPathToInstancePath(TemplateBeanRegistry.getInstance(), instanceType, matchProperty);
        }
        catch (NdTemplateInvalidPathException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
    }
}
