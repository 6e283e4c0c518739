package com.quarilix.verifier.cfa.consistency;

import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.util.NdNDimLattice;

import java.util.List;
import java.util.SortedSet;

/**
  * Inference engine model.
  *
  */
public interface NdInferenceModel
{
    /**
     * Initializes model.
     *
     * @param lattice objects measured by information entropy
     * @param rules the list of rules to be processed
     */
    void initialize(NdNDimLattice lattice, List rules);

    /**
     * Finds all rules that can be trigered from the given priviuos one.
     *
     * @param prevRule previous rule
     * @param currRule next rule of the sub-chain
     * @param forwardSearch if TRUE forward chaining search is performed and
     *                      backward otherwise
     * @return sorted set of all qualified rules
     */
    SortedSet match(NdRuleModel prevRule, NdRuleModel currRule, boolean forwardSearch);

    /**
     * Filter-out loops that is likely to happen. For example we don't need to allow
     * forever loop for guided decision tables with refractable attribute set to attribute.
     *
     * @param loopPath list of {@link NdRuleModel} represeting loop path
     * @param nextRule next step (add it to the list to get complete loop)
     * <p>
     * @return if true loop is refractable and isn't really a loop otherwise it's
     *         ordinary loop that cannot be simulated by any engine
     */
    boolean isRefractable(List loopPath, NdRuleModel nextRule);
}
