package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * An interface for the different relationship tester implementations. 
 *
 */
public interface NdPromXRefRelationshipTester
{
    /**
     * These are the values getType returns. Each names one kind of relationship tester.
     */
    public static final int TYPE_CACHING = 0;
    public static final int TYPE_DIRECT = 1;
    
    /**
     * Returns the query primitive for this instance of the relationship tester
     * 
     * @return NdPromAbstractXRefQueryPrimitive
     */
	public NdPromAbstractXRefQueryPrimitive getQueryPrimitive();
	
    /**
     * Makes a shallow copy of this instance.
     * 
     * @param primitive
     * @return NdPromXRefRelationshipTester
     */
	public NdPromXRefRelationshipTester makeShallowCopy(NdPromAbstractXRefQueryPrimitive primitive);

	/**
	 * Return the type of the relationship tester, one of the TYPE_ constants.
	 * @return int
	 */
	public int getType();
	
	/**
	 * Determines if the target is referenced by the candidate object.
	 * 
	 * @param targetElement
	 * @param candidateElement
	 * @return boolean
	 * @throws NdRomQueryException
	 */
	public boolean checkMatch(Object targetElement, Object candidateElement) throws NdRomQueryException;
	
	/**
	 * Checks a candidate element to determine if a relationship exists between the candidate element
	 * and query primitive's target element as defined by the query specifications.
	 * 
	 * @param candidateElement
	 * @param crossReferenceFound
	 * @return boolean
	 * @throws NdRomQueryException
	 */
	public boolean checkCrossReference(Object candidateElement, boolean crossReferenceFound) throws NdRomQueryException;
	
    /**
     * Executes the query primitive.
     * 
     * @param targetElement
     * @return boolean
     * @throws NdRomQueryException
     */
	public boolean executeQueryPrimitiveInternal(Object targetElement) throws NdRomQueryException;
}
