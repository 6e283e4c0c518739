package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * This class implements the "read" query directive for properties, classes, enumeration items,
 * slots, and variables
 * 
 */
public class NdPromXRefReadsQueryPrimitive extends NdPromXRefCompositeQueryPrimitive
{
    
    /**
     * Default Constructor
     */
    public NdPromXRefReadsQueryPrimitive()
    {
        super();
    }

    /**
     * Class Constructor
     *
     * @param owner
     */
    public NdPromXRefReadsQueryPrimitive(NdPromAbstractXRefQueryPrimitive owner)
    {
        super(owner);
    }

    /**
     * Only the slots' properties are compared; the items that own the slots are ignored.
     */
    private boolean slotPropertiesEqual(NdPromQuerySlot slot1, NdPromQuerySlot slot2)
    {
        NdPromGenericProperty slot1Property = slot1.getProperty();
        NdPromGenericProperty slot2Property = slot2.getProperty();
        return NdPromQueryUtil.propertiesAreEqual(slot1Property, slot2Property);
    }
    
    /**
     * Both sub primitives must be set before setRetrieveParamAsClass, which casts and updates each
     * of them. The default is false.
     */
    protected void initialize()
    {
        setSubSrlQueryPrimitive(new NdPromXRefSRLReadsQueryPrimitive(this));
        setSubFlowQueryPrimitive(new NdPromXRefFlowReadsQueryPrimitive(this));
        setRetrieveParamAsClass(false);
    }
    
    /**
     * Determines whether the candidateElement is a read of the targetSlot.
     * 
     * Besides equal slots, a slot whose item is a variable, variable declaration,
     * parameter, local named object, etc. matches a candidate slot on a class
     * with the same property when the item is upward assignable to that class.
     * 
     * @param targetSlot
     * @param candidateElement
     * @return boolean
     * @throws NdRomQueryException
     */
    protected boolean checkSlotReads(NdPromQuerySlot targetSlot, Object candidateElement) throws NdRomQueryException
    {
        boolean matched = false;
        Object targetElement = targetSlot.getItem();
        if (candidateElement instanceof NdPromQuerySlot)
        {
            NdPromQuerySlot candidateSlot = (NdPromQuerySlot) candidateElement;
            Object candidateItem = candidateSlot.getItem();
            
            // Equal slots match unless the candidate's item is an NdPromSrlParameter.
            if( targetSlot.equals( candidateSlot )) 
            {
	            // If this element is not a parameter, it matches.
	            if ( !( candidateItem instanceof NdPromSrlParameter )) 
	            {
	                matched = true;
	            }
            } 
            else if ((candidateItem instanceof NdPromClass) && (targetElement != null))
            {
                // The candidate is a class. It is possible that a local slot (NdPromSrlParameter, NdPromSrlLocalNamedObject,
                // NdPromQuerySlot, NdPromSrlVariableDeclaration, etc.) is reading from the candidate class property.
                if( (targetElement instanceof NdPromSrlVariable) ||
                    (targetElement instanceof NdPromQuerySlot)  ||               
                    (targetElement instanceof NdPromSrlVariableDeclaration) ||
                    (targetElement instanceof NdPromGenericProperty) ||
                    (targetElement instanceof NdPromSrlNamedObject) ||
                    (targetElement instanceof NdPromSrlParameter) ||
                    (targetElement instanceof NdPromSrlLocalNamedObject) ||
                    (targetElement instanceof NdPromSrlPattern) ) 
                {
                    // Only check if the properties are the same...
                    if ( slotPropertiesEqual( targetSlot, candidateSlot ) )
                    {
                        // ...and whether the element that owns the slot is
                        // upward assignable to the candidate class.
                        matched = getLookup().isUpwardAssignableTo( targetElement, candidateItem, getScope());
                    }
                }
            }
        }
        
        return matched;
    }

    /**
     * Sets the instance of the NdPromXRefQueryPrimitive used for handling SRL code in this NdPromXRefReadsQueryPrimitive.
     *
     * @param srlQueryPrimitive NdPromAbstractXRefQueryPrimitive
     */
    public void setSubSrlQueryPrimitive(NdPromAbstractXRefQueryPrimitive srlQueryPrimitive)
    {
        super.setSubSrlQueryPrimitive( srlQueryPrimitive );
    }

    /**
     * Sets the retrieveParamAsClass flag on both the SRL and the flow sub query primitives.
     *
     * @param retrieveParamAsClass
     */
    public void setRetrieveParamAsClass(boolean retrieveParamAsClass)
    {
        ((NdPromXRefSubReadsQueryPrimitive) getSubSrlQueryPrimitive()).setRetrieveParamAsClass( retrieveParamAsClass );
        ((NdPromXRefSubReadsQueryPrimitive) getSubFlowQueryPrimitive()).setRetrieveParamAsClass( retrieveParamAsClass );
    }

    /* (non-Javadoc)
     * @see com.quarilix.template.repository.query.checker.xref.NdPromAbstractXRefQueryPrimitive#checkMatch(java.lang.Object, java.lang.Object)
     */
    public boolean checkMatch(Object targetElement, Object candidateElement) throws NdRomQueryException
    {
    	// A null target never matches. The candidate must be non-null, because equals is called on
    	// it.
    	boolean matched = false;
        if ( (targetElement != null) )
        {
            // A candidate that is the query target itself is never a match.
            if (candidateElement.equals(getTarget()))
                    matched = false;
            else if ((targetElement instanceof NdPromQuerySlot) &&
                     ((candidateElement instanceof NdPromQuerySlot) ||
                      (candidateElement instanceof NdPromClass)))
            {
                // A slot target is compared only with slot or class candidates. Every other
                // pairing takes the value path below.
                matched = checkSlotReads((NdPromQuerySlot)targetElement, candidateElement);
            }
            else
            {
                // Do a check for a direct parameter match.
                matched = targetElement.equals( candidateElement );
                
                // Compares the target's query API value with the candidate's converted argument. A
                // converted argument equal to the query target is never a match.
                if (!matched)
                {
                    // check to see if the convertedArgument for the candidate matches the target
                    Object targetValue = getLookup().getQueryAPIValue(targetElement, getScope());
                    Object candidateValue = getLookup().getQueryAPIValue(candidateElement, getScope());
                    Object convertedArgument = getLookup().getConvertedArgumentValue(candidateValue, getScope());
                        
                    // getConvertedArgumentValue must not return null here.
                    if (convertedArgument.equals(getTarget()))
                        matched = false;
                    else
                        matched = (targetValue.equals( convertedArgument ) );
                }
                
                if (!matched) 
                {
                    // If the targetElement is a variable (implementation or declaration), named object or pattern,
                    // it matches when it is upward assignable to the candidateElement, unless the candidate is a
                    // class and the target is not a pattern; otherwise its enumeration or collection type is checked.
                	if ((targetElement instanceof NdPromSrlVariable ||
                        targetElement instanceof NdPromSrlVariableDeclaration ||
                        targetElement instanceof NdPromSrlNamedObject ||
                        targetElement instanceof NdPromSrlPattern)) 
                        {
                    	// A class candidate counts as a match only for a pattern target. Otherwise
                    	// an upward-assignable target matches directly.
                    	if ((candidateElement instanceof NdPromClass && !(targetElement instanceof NdPromSrlPattern)) ||
                    		!getLookup().isUpwardAssignableTo(targetElement, candidateElement, getScope()))
                    	{
                    		// An enumeration candidate matches when the variable's declared type
                    		// resolves to that enumeration. Named objects and patterns leave
                    		// targetClass null.
                    		if (candidateElement instanceof NdPromEnumeration) 
                            {
                            	// Here the targetElement's type is enumeration and slot is querying the enumeration
                            	Object targetClass = null;
                            	if (targetElement instanceof NdPromSrlVariable) {
                    	        	targetClass = lookupElement(((NdPromSrlVariable)targetElement).getSrlGenericType());
                    	        } else if (targetElement instanceof NdPromSrlVariableDeclaration) {
                    	        	targetClass = lookupElement(((NdPromSrlVariableDeclaration)targetElement).getSrlGenericType());
                    	        } 
                            	
                            	if ((targetClass != null) && targetClass.equals(candidateElement))
                            		matched = true;
                            }
                    	} 
                    	else
                    	{
                    		matched = true;
                    	}
                        
                        // An array or association candidate matches a variable whose declared type
                        // is that collection type.
                        if (!matched && (candidateElement instanceof NdPromSrlArray ||
                        	candidateElement instanceof NdPromSrlAssociation))
                        {
                        	// Here the targetElement is a variable and the query is made on an array or an association.
                        	// If the targetElement's type is that collection type, then this is a match.
                        	NdPromSrlGenericType srlGenericType = null;
                        	if (targetElement instanceof NdPromSrlVariable) {
                	        	srlGenericType = ((NdPromSrlVariable)targetElement).getSrlGenericType();
                	        } else if (targetElement instanceof NdPromSrlVariableDeclaration) {
                	        	srlGenericType = ((NdPromSrlVariableDeclaration)targetElement).getSrlGenericType();
                	        } 
                        	
                        	// For a named object or pattern, srlGenericType stays null when it is
                        	// passed to isTypeCollection.
                        	if (getLookup().isTypeCollection(srlGenericType))
                            {
                            	if (candidateElement.equals(srlGenericType))
                            		matched = true;
                            }
                        }
                	}
                }
            }
        }
        
        return matched;
    }
}
