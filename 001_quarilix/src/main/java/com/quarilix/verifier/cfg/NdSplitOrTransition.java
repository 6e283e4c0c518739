package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

import java.util.Iterator;
import java.util.List;

/**
 * An or split.
 *
 **/
public class NdSplitOrTransition
        extends NdSplitTransition {

  NdSplitOrTransition(final int index) {
    super(index);
  }

  /**
   * Top to bottom data flow analysis.
   *
   * @param predToken the predecessor token
   * @return an <code>NdToken</code>
   */
  public NdToken flowFunc(final NdToken predToken) {
    // Every outgoing branch gets the same split clone of the incoming token.
    token = predToken.cloneOnSplit();
    return token;
  }

  /**
   * Bottom to top data flow analysis.
   *
   * @param successors the uplink tokens
   * @return an <code>NdToken</code>
   */
  public NdToken flowFuncBackward(final List successors) {
    final Iterator data = successors.iterator();
    // There is no size assertion here. An empty list makes next() throw NoSuchElementException.
    // Successor tokens are joined, whereas the XOR split meets them.
    token = ((NdToken) data.next()).cloneOnJoin();
    while (data.hasNext()) {
      token.join((NdToken) data.next());
    }
    return token;
  }

    public NdToken accept(NdControlFlowGraphVisitor visitor) throws NdVerificationException {
    return visitor.visit(this);
  }

} // End NdSplitOrTransition class

// End NdSplitOrTransition.java
