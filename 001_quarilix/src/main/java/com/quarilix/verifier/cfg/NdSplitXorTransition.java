package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

import java.util.List;

/**
 * An XOR split.
 *
 **/
public class NdSplitXorTransition
        extends NdSplitTransition {

  NdSplitXorTransition(final int index) {
    super(index);
  }

  /**
   * Top to bottom data flow analysis.
   *
   * @param pred the predecessor token
   * @return an <code>NdToken</code>
   */
  public NdToken flowFunc(final NdToken pred) {
    // Every outgoing branch gets the same split clone of the incoming token.
    token = pred.cloneOnSplit();

    return token;
  }

  /**
   * Bottom to top data flow analysis.
   *
   * @param successors the uplink tokens
   * @return an <code>NdToken</code>
   */
  public NdToken flowFuncBackward(final List successors) {
    final int size = successors.size();

    // An empty successor list trips the assertion.
    NdBaseObject.advAssert(size > 0);

    token = ((NdToken) successors.get(0)).cloneOnJoin();

    // Successor tokens are met in list order, whereas the OR split joins them. With one successor,
    // the result is just its cloneOnJoin result.
    for (int i = 1; i < size; ++i) {
      token.meet((NdToken) successors.get(i));
    }

    return token;
  }

    public NdToken accept(NdControlFlowGraphVisitor visitor) throws NdVerificationException {
    return visitor.visit(this);
  }

} // End NdSplitXorTransition class

// End NdSplitXorTransition.java
