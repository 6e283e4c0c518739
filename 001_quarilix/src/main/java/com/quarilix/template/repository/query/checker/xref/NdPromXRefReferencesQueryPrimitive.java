/*
 * Matches "references" candidates against the target after splitting the search across a
 * sub-primitive for rule-language code and one for flows. Both sub-primitives are created in
 * initialize with this primitive as their owner. checkMatch accepts direct equality or equality
 * after converting the candidate's query value.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * This class implements the "references" query directive for components, classes, properties, operations, rules, and variables
 * 
 */
public class NdPromXRefReferencesQueryPrimitive extends NdPromXRefCompositeQueryPrimitive
{
    
    /**
     * Default Constructor
     */
    public NdPromXRefReferencesQueryPrimitive()
    {
        super();
    }

    /**
     * Class Constructor
     *
     * @param owner
     */
    public NdPromXRefReferencesQueryPrimitive(NdPromAbstractXRefQueryPrimitive owner)
    {
        super(owner);
    }
    
    protected void initialize()
    {
        // Both sub-primitives take this instance as owner, so their matches go through this
        // checkMatch.
        setSubSrlQueryPrimitive(new NdPromXRefSRLReferencesQueryPrimitive(this));
        setSubFlowQueryPrimitive(new NdPromXRefFlowReferencesQueryPrimitive(this));
    }

    /* (non-Javadoc)
     * @see com.quarilix.template.repository.query.checker.xref.NdPromAbstractXRefQueryPrimitive#checkMatch(java.lang.Object, java.lang.Object)
     */
    public boolean checkMatch(Object targetElement, Object candidateElement) throws NdRomQueryException
    {
        // A null target never matches.
        boolean matched = false;
        if ( (targetElement != null) )
        {
            // do a check for a direct parameter match
            matched = targetElement.equals( candidateElement );
            
            // When plain equality fails, the target's query value is compared with the candidate's
            // query value after argument conversion; both values must be non-null.
            if (!matched)
            {
                Object targetValue = getLookup().getQueryAPIValue(targetElement, getScope());
                Object candidateValue = getLookup().getQueryAPIValue(candidateElement, getScope());
                Object convertedArgument = getLookup().getConvertedArgumentValue(candidateValue, getScope());
                    
                matched = (targetValue.equals( convertedArgument ) );
            }
        }
        
        return matched;
    }
}
