package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstraction for a loop Join Node.
 * <p>
 * Its partner is a NdSplitLoopTransition.
 * </p>
 */
public class NdJoinLoopTransition
        extends NdTransitionBase {

  /**
   * Array of output <code>NdStateVertex</code> nodes: [ succ, closure ].
   */
  private NdStateVertex[] succs;
  /**
   * The list of input <code>NdStateVertex</code> nodes.
   */
  private List preds;
  /** the partner split loop node.*/
  private NdSplitLoopTransition splitLoopTransition;
  /**
   * NdToken as last traced; joined into the backward flow when the input is inner.
   */
  private NdToken trace;
  /**
   * Whether the input comes from inside the loop scope.
   */
  private boolean inputInner;
  /**
   * Whether the loop reached a fixed point.
   * */
  private boolean fixedPoint;

  /**
   * Creates an NdJoinLoopTransition object.
   *
   * @param index the state node index
   */
  public NdJoinLoopTransition(final int index) {
    super(index);
    // Two fixed slots: index 0 is the regular successor and index 1 the closure. Either slot stays
    // null until it is set.
    succs = new NdStateVertex[2];
    preds = new ArrayList();
    fixedPoint = false;
    inputInner = false;
  }

  /**
   * Compares by identity and checks slot 0 first. A null argument matches the first unset slot, so
   * hasSucc(null) is true while either slot is empty.
   */
  private int indexOfSucc(final NdStateVertex succ) {
    int r = -1;//NOT FOUND

    if (succ == succs[0]) {
      r = 0;
    }
    else if (succ == succs[1]) {
      r = 1;
    }

    return r;
  }

  /**
   * Compares by identity and returns the first matching position, or -1 when the vertex is absent.
   */
  private int indexOfPred(final NdStateVertex pred) {
    int r = -1;
    for (int i = 0, n = preds.size(); i < n; ++i) {
      if (preds.get(i) == pred) {
        r = i;
        break;
      }
    }
    return r;
  }

  /**
   * Number of output nodes.
   *
   * @return the number of outputs
   */
  public int getSuccSize() {
    //always the successor and the closure slot, even if the closure is null
    return succs.length;
  }

  /**
   * Number of input nodes.
   *
   * @return the number of inputs
   */
  public int getPredSize() {
    return preds.size();
  }

  /**
   * Adds an input node.
   *
   * @param pred the predecessor
   */
  public void addPred(final NdStateVertex pred) {
    NdBaseObject.advAssert(pred != null);
    // A vertex equal to one already present is rejected, so each predecessor occupies a single
    // position.
    NdBaseObject.advAssert(!preds.contains(pred));

    preds.add(pred);
  }

  /**
   * Adds a successor, p1.
   *
   * @param succ the successor
   */
  public void addSucc(final NdStateVertex succ) {
    // The regular successor may be set only once. Use replaceSucc to change it later.
    NdBaseObject.advAssert(succ != null && succs[0] == null);

    succs[0] = succ;
  }

  /**
   * Sets the closure successor.
   *
   * @param succ the closure successor
   **/
  public void setSuccClosure(final NdStateVertex succ) {
    // The closure slot may also be set only once. Until it is set, getSucc(1) returns null even
    // though getSuccSize reports 2.
    NdBaseObject.advAssert(succ != null && succs[1] == null);

    succs[1] = succ;
  }

  /**
   * Gets the predecessor node.
   *
   * @param index the index
   * @return a predecessor node
   */
  public NdStateVertex getPred(final int index) {
    // Only the upper bound is asserted. A negative index reaches List.get, which throws
    // IndexOutOfBoundsException.
    NdBaseObject.advAssert(index < preds.size());

    return (NdStateVertex) preds.get(index);
  }

  /**
   * Gets the successor node.
   *
   * @param index the index
   * @return the successor node
   */
  public NdStateVertex getSucc(final int index) {
    NdBaseObject.advAssert(index < succs.length);

    return succs[index];
  }

  /**
   * Replaces one predecessor vertex with another.
   *
   * @param findPred the old predecessor
   * @param replacementPred the new predecessor
   */
  public void replacePred(NdStateVertex findPred, NdStateVertex replacementPred) {
    NdBaseObject.advAssert(findPred != null && replacementPred != null);

    int index = indexOfPred(findPred);
    NdBaseObject.advAssert(index >= 0);
    preds.set(index, replacementPred);
  }

  /**
   * Replaces one successor vertex with another.
   *
   * @param findSucc the successor
   * @param replacementSucc the new successor
   */
  public void replaceSucc(NdStateVertex findSucc, NdStateVertex replacementSucc) {
    NdBaseObject.advAssert(findSucc != null && replacementSucc != null);

    // Either slot can be replaced, including the closure.
    int index = indexOfSucc(findSucc);
    NdBaseObject.advAssert(index >= 0);
    succs[index] = replacementSucc;
  }

  /**
   * Predecessor test.
   *
   * @param pred the predecessor
   * @return true if and only if it has the predecessor
   */
  public boolean hasPred(final NdStateVertex pred) {
    final int index = indexOfPred(pred);
    return index != -1;
  }

  /**
   * Successor test.
   *
   * @param succ the successor
   * @return true if and only if it has the successor
   */
  public boolean hasSucc(final NdStateVertex succ) {
    final int index = indexOfSucc(succ);
    return index != -1;
  }

  public boolean isBasic() {
    return false;
  }

  /**
   * Top to bottom data flow analysis.
   *
   * @param tokens the vector of tokens to join at this point in the flow
   * @return an <code>NdToken</code>
   */
  public NdToken flowFunc(final List tokens) {
    final int size = tokens.size();
    // An empty list trips the assertion. With a single token, the result is just its
    // cloneOnLoopJoin result.
    NdBaseObject.advAssert(size > 0);

    token = ((NdToken) tokens.get(0)).cloneOnLoopJoin();

    // The remaining tokens are met into the first one in list order. The result is also kept in
    // the inherited token field.
    for (int i = 1; i < size; ++i) {
      token.meet((NdToken) tokens.get(i));
    }

    return token;
  }

  /**
   * Bottom to top data flow.
   *
   * @param token the single uplink token
   * @return an <code>NdToken</code>
   */
  public NdToken flowFuncBackward(final NdToken token) {
    // Backward flow starts from the loop-split clone of the single incoming token.
    this.token = token.cloneOnLoopSplit();
    //an inner input also joins the last trace.
    if(inputInner) {
      // trace is null until testTrace has run, and again after clearTrace. In that state null is
      // what gets passed to join.
      this.token.join(trace);
    }
    return this.token;
  }

  /**
   * Flag is set if p1 came from state vertex inside scope.
   *
   * @param flag the value to set
   */
  public void setInputInner(final boolean flag) {
    this.inputInner = flag;
  }

  /**
   * Gets the value on p1 being inside the scope.
   *
   * @return true if the input is inner
   */
  public boolean isInputInner() {
    return inputInner;
  }

  /** Sets the partner loop node.  */
  void setSplitLoopTransition(final NdSplitLoopTransition splitLoopTransition) {
    // Package-private; the NdSplitLoopTransition constructor calls this. Until then the partner is
    // null.
    this.splitLoopTransition = splitLoopTransition;
  }

  /**
   * The corresponding loop node object.
   */
  public NdSplitLoopTransition getSplitLoopTransition() {
    return splitLoopTransition;
  }

  public NdToken accept(final NdControlFlowGraphVisitor visitor) throws NdVerificationException {
    return visitor.visit(this);
  }

  /**
   * Marks this loop node as having reached a fixed point.
   */
  public void setFixedPoint() {
    // No flow function reads or changes this flag, so the caller alone decides when it is set and
    // cleared.
    fixedPoint = true;
  }

  /** Clears the fixed point flag.  */
  public void clearFixedPoint() {
    fixedPoint = false;
  }

  /** Whether a fixed point was reached. */
  public boolean isFixedPoint() {
    return fixedPoint;
  }

  /**
   * Returns true if the specified trace equals the previous one;
   * otherwise stores it as the new trace.
   *
   * @param trace the trace found
   * @return true if the trace did not change since the previous call
   *              else false
   */
  public boolean testTrace(final NdToken trace) {
    boolean r = true;

    // The first call after construction or clearTrace always returns false. The argument is stored
    // by reference, whereas the split partner keeps a loop-split clone.
    if (this.trace == null || !this.trace.equals(trace)) {
      this.trace = trace;
      r = false;
    }

    return r;
  }

  /** This resets the trace */
  public void clearTrace() {
    // After this call, the next testTrace returns false.
    this.trace = null;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("[");

    //collect incoming edges:
    buf.append("{");
    for (int i = 0, n = preds.size(); i < n; ++i) {
      buf.append(preds.get(i));
    }
    buf.append("}");

    buf.append("<-->");

    //collect outgoing edges:
    buf.append("{");
    buf.append(succs[0]).append(",");
    // The closure is printed even when it is still null.
    buf.append("closure:").append(succs[1]);
    buf.append("}");

    buf.append("]");

    return buf.toString();
  }

} //End NdJoinLoopTransition class

// End NdJoinLoopTransition.java
