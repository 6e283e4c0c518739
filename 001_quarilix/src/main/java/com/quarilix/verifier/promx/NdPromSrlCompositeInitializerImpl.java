package com.quarilix.verifier.promx;

import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.util.NdBaseObject;

/**
 * Defines an implementation of the Srl Initializer in-memory model.
 */
public class NdPromSrlCompositeInitializerImpl implements
NdPromSrlCompositeInitializer
{
    /**
     * Reference to all statements belonging to this initializer.
     */
    private NdPromSrlStatement[] statements;
    
    /**
     * Constructor.
     * 
     * @param list list of statements (not empty, not null)
     */
    public NdPromSrlCompositeInitializerImpl(
        final NdPromSrlStatement[] list)
    {
        // The array is kept as passed, not copied, so later changes by the caller show through
        // getStatements.
        NdBaseObject.advAssert(list != null && list.length > 0);
        this.statements = list;
    }
    
    /**
     * Constructor.
     * 
     * @param first first list of statements, will appear first in the 
     * statements array (may be null or empty)
     * @param second second list of statements, will appear second in the 
     * statements array (may be null or empty)
     */
    public NdPromSrlCompositeInitializerImpl(
        final NdPromSrlStatement[] first,
        final NdPromSrlStatement[] second)
    {
        // Arrays are joined only when both are non-empty, with first ahead of second. For example,
        // 2 and 3 statements give 5, and second starts at index 2. When only one is non-empty,
        // that array is kept as is, without a copy. When both are null or empty, the result is a
        // new empty array, so getStatements never returns null.
        if( first != null && first.length > 0 )
        {
            if( second != null && second.length > 0 )
            {
                this.statements = new NdPromSrlStatement[
                    first.length + second.length ];
                System.arraycopy(
                    first, 0, this.statements, 0, first.length );
                System.arraycopy(
                    second, 0, this.statements, first.length, second.length );
            }
            else
            {
                this.statements = first;
            }
        }
        else if( second != null && second.length > 0 )
        {
            this.statements = second;
        }
        else
        {
            this.statements = new NdPromSrlStatement[0];
        }
    }

    /**
     * @see NdPromSrlCompositeInitializer#getStatements()
     */
    public NdPromSrlStatement[] getStatements()
    {
        return this.statements;
    }    
}
