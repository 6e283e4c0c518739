package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

/**
 * Links a test condition with an original disjoint
 * and a convex shape into one object
 */
public class NdDisjunct {
	public final NdTopLevelPredicate testCondition;
	public final NdFormula disjunct;
    /**
     * Not final, and may be null from the constructors. setConvex, however, rejects null.
     */
    public NdConvexShape convex;

	public NdDisjunct(final NdTopLevelPredicate pred, final NdFormula norm, NdConvexShape conv) {
		testCondition = pred;
		disjunct = norm;
		convex = conv;
	}

	public NdDisjunct(final NdTopLevelPredicate pred, final NdFormula norm) {
		this(pred, norm, null);
	}

	public NdDisjunct(final NdFormula norm, NdConvexShape conv) {
		this(null, norm, conv);
	}

	public NdDisjunct(NdConvexShape conv) {
		this(null, null, conv);
	}

    public void setConvex(final NdConvexShape sc) {
        NdBaseObject.advAssertNonNull(sc);
        convex = sc;
    }

    /* HashSet relies on the hashcode of the objects it contains
	 * and uses the equals method to identify objects
	 */
	public int hashCode() {
		return disjunct == null ? super.hashCode() : disjunct.hashCode();
	}

	public boolean equals(Object other) {
		final NdDisjunct that = (NdDisjunct) other;
		return this.disjunct == null ? this == that : this.disjunct.equals(that.disjunct);
	}

	public String toString() {
		return new StringBuffer().append(testCondition).append('#').append(disjunct).toString();
	}

}
