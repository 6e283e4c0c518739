package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

import java.util.Iterator;
import java.util.List;

/**
 * A union/merge/join node in the flow graph.
 **/
public class NdJoinOrTransition
        extends NdJoinTransition {

  NdJoinOrTransition(final int index) {
    super(index);
  }

  public NdToken accept(final NdControlFlowGraphVisitor visitor) throws NdVerificationException {
    return visitor.visit(this);
  }

  /**
   * Top to bottom data flow analysis.
   *
   * @param tokens the list of <code>NdToken</code>s
   * @return an <code>NdToken</code>
   */
  public NdToken flowFunc(final List tokens) {
    final Iterator data = tokens.iterator();
    // There is no size assertion here. An empty list makes next() throw NoSuchElementException.
    // Incoming tokens are joined, whereas the XOR join meets them.
    token = ((NdToken) data.next()).cloneOnJoin();
    while (data.hasNext()) {
      token.join((NdToken) data.next());
    }
    return token;
  }

  /**
   * Bottom to top data flow analysis.
   *
   * @param token the single uplink token
   * @return an <code>NdToken</code>
   */
  public NdToken flowFuncBackward(NdToken token) {
    // The incoming token is stored without a clone, so this node and the caller share the same
    // object.
    this.token = token;
    return this.token;
  }

} //End NdJoinOrTransition class

// End NdJoinOrTransition.java
