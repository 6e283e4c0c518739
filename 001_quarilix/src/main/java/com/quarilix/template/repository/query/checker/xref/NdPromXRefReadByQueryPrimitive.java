/*
 * Answers "read by" by delegating to a reads primitive with target and candidate flipped. The
 * delegate is an NdPromXRefReadsQueryPrimitive with a caching relationship tester, switched to
 * retrieve parameters as classes. isApplicable limits candidates to element kinds that can be
 * read.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;

/**
 * This class implements the "read by" query directive for properties, classes,
 * enumeration items, slots, and variables
 * 
 */
public class NdPromXRefReadByQueryPrimitive extends NdPromXRefFlippedDelegateQueryPrimitive
{
    public NdPromXRefReadByQueryPrimitive()
    {
        super(); 
        // Sets the retrieveParamAsClass flag of the reads delegate to true.
        NdPromXRefReadsQueryPrimitive reads = (NdPromXRefReadsQueryPrimitive)getDelegateQueryPrimitive();
        // The cast relies on the delegate being the reads primitive built in createDelegate; the
        // reads primitive's own initialize sets this flag to false.
        reads.setRetrieveParamAsClass(true);
    }
    
    /* (non-Javadoc)
     * @see com.quarilix.template.repository.query.checker.xref.NdPromXRefFlippedDelegateQueryPrimitive#createDelegate()
     */
    protected NdPromAbstractXRefQueryPrimitive createDelegate()
    {
        // The delegate gets this primitive as owner and a caching tester bound to the delegate
        // itself.
        NdPromAbstractXRefQueryPrimitive primitive = new NdPromXRefReadsQueryPrimitive(this);
        primitive.setRelationshipTester( new NdPromXRefCachingRelationshipTester(primitive));
        return primitive;
    }

    /* (non-Javadoc)
     * @see com.quarilix.template.repository.query.checker.xref.NdPromAbstractXRefQueryPrimitive#isApplicable(java.lang.Object)
     */
    public boolean isApplicable(Object candidateElement)
    {
        // Classes qualify only when they are not enumerations, and properties only when they are
        // not enumeration items.
        return ((NdPromQueryUtil.instanceOfClassNotEnumeration( candidateElement )) ||
                (candidateElement instanceof NdPromSrlNamedObject) ||
                (candidateElement instanceof NdPromSrlVariable) ||
                (candidateElement instanceof NdPromSrlVariableDeclaration) ||
                (candidateElement instanceof NdPromFlowVariable) ||
                (NdPromQueryUtil.instanceOfPropertyNotEnumerationItem( candidateElement )) ||
                (candidateElement instanceof NdPromQuerySlot ));
    }
}
