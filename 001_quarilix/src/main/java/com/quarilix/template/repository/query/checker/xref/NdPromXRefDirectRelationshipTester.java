/*
 * Relationship tester that compares references directly against the owning query primitive's
 * argument and runs that primitive's own executeInternal.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefDirectRelationshipTester extends NdPromAbstractXRefRelationshipTester {

    public NdPromXRefDirectRelationshipTester(NdPromAbstractXRefQueryPrimitive owner) {
        super(owner);
    }

    public NdPromXRefDirectRelationshipTester() {
        this(null);
    }

    /**
     * Returns a new tester bound to the given primitive; nothing else is carried over.
     */
    public NdPromXRefRelationshipTester makeShallowCopy(NdPromAbstractXRefQueryPrimitive queryPrimitive) {

        return new NdPromXRefDirectRelationshipTester(queryPrimitive);
    }

    public int getType() {

        return 1;
    }

    /**
     * A true flag is returned as is. Only while it is false is obj compared through checkMatch
     * with the owning primitive's argument.
     */
    public boolean checkCrossReference(Object obj, boolean flag) throws NdRomQueryException {

        if (!flag) {
            flag = checkMatch(obj, getQueryPrimitive().getArgument());
        }

        return flag;
    }

    public boolean executeQueryPrimitiveInternal(Object target) throws NdRomQueryException {

        return getQueryPrimitive().executeInternal();
    }

}
