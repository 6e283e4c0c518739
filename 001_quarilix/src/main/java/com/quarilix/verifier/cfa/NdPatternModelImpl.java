/*
 * Models a pattern definition as a rule with no action node, always as its true part, and always
 * reports itself as a pattern.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.util.NdLattice;

public class NdPatternModelImpl extends NdRuleModelImpl
{
    private static final String PATTERN_KEY = "Pattern";

    public NdPatternModelImpl(final NdTopLevelPredicate condition,
                               final NdLattice consequentRelevance)
    {
        super(condition, null, consequentRelevance, true);
        // Adds a true pattern flag to the entries the base constructor has already stored.
        put(PATTERN_KEY, NdConstantLogical.trueValue);
    }

    /** This returns whether the rule represents a Pattern definition */
    public boolean isPattern()
    {
        return true;
    }

}
