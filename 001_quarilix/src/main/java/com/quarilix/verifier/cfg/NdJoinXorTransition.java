package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

import java.util.List;

/**
 * An exclusive or join, i.e. merge/union.
 */
public class NdJoinXorTransition
        extends NdJoinTransition {

  NdJoinXorTransition(final int index) {
    super(index);
  }

  public NdToken accept(final NdControlFlowGraphVisitor visitor) throws NdVerificationException {
    return visitor.visit(this);
  }

  /**
   * Top to bottom data flow analysis; the incoming tokens are met.
   *
   * @param tokens the list of <code>NdToken</code>s
   * @return an <code>NdToken</code>
   */
  public NdToken flowFunc(final List tokens) {
    final int size = tokens.size();
    NdBaseObject.advAssert(size > 0);

    // An exclusive join meets its inputs, whereas NdJoinOrTransition joins them. An empty list
    // trips the assertion.
    token = ((NdToken) tokens.get(0)).cloneOnJoin();

    for (int i = 1; i < size; ++i) {
      token.meet((NdToken) tokens.get(i));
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
    // Unlike the OR join, which passes the token through as is, backward flow here stores a split
    // clone.
    this.token = token.cloneOnSplit();
    return this.token;
  }

} //End NdJoinXorTransition class

// End NdJoinXorTransition.java
