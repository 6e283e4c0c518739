package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstraction for a loop Split Node.
 * <p>
 * Its partner is a NdJoinLoopTransition.
 * </p>
 */
public class NdSplitLoopTransition
        extends NdTransitionBase {

  /** output <code>NdStateVertex</code> nodes.  */
  private List succs;

  /** Predecessor nodes: [ pred, closure ].  */
  private NdStateVertex[] preds;
  /**
   * The partner join loop node.
   */
  private final NdJoinLoopTransition joinLoopTransition;
  /**
   * Whether the input comes from inside the loop scope.
   */
  private boolean inputInner;
  /**
   * NdToken as last traced; joined into the forward flow when the input is inner.
   */
  private NdToken trace;
  /**
   * Whether the loop reached a fixed point.
   * */
  private boolean fixedPoint;

  /**
   * Creates an NdSplitLoopTransition object.
   *
   * @param index the index of the vertex
   * @param joinLoopTransition the counterpart join loop node
   */
  public NdSplitLoopTransition(final int index, final NdJoinLoopTransition joinLoopTransition) {
    super(index);

    // The partner must exist before this node is created, because the link is made in both
    // directions here.
    NdBaseObject.advAssertNonNull(joinLoopTransition);

    // Two fixed slots: index 0 is the entry predecessor and index 1 the closure. Either slot stays
    // null until it is set.
    preds = new NdStateVertex[2];
    succs = new ArrayList();
    this.joinLoopTransition = joinLoopTransition;
    // Registers this node with the partner. If a second split is built with the same join, the
    // join points at the newer split.
    this.joinLoopTransition.setSplitLoopTransition(this);
    fixedPoint = false;
    inputInner = false;
  }

  /**
   * Compares by identity and checks slot 0 first. A null argument matches the first unset slot.
   */
  private int indexOfPred(final NdStateVertex pred) {
    int r = -1;//NOT FOUND

    if (pred == preds[0]) {
      r = 0;
    }
    else if (pred == preds[1]) {
      r = 1;
    }
    return r;
  }

  private int indexOfSucc(final NdStateVertex succ) {
    int r = -1;
    for (int i = 0, n = succs.size(); i < n; ++i) {
      if (succs.get(i) == succ) {
        r = i;
        break;
      }
    }
    return r;
  }

  /**
   * Number of output loop nodes.
   *
   * @return the number of outputs
   */
  public int getSuccSize() {
    return succs.size();
  }

  /**
   * Number of input loop nodes.
   *
   * @return the number of inputs
   */
  public int getPredSize() {
    // Always 2, even while the closure predecessor is unset.
    return preds.length;
  }

  /**
   * Adds an output node.
   *
   * @param succ the successor
   */
  public void addSucc(final NdStateVertex succ) {
    NdBaseObject.advAssert(succ != null);
    NdBaseObject.advAssert(!succs.contains(succ));

    succs.add(succ);
  }

  /**
   * Adds an input node.
   *
   * @param pred the predecessor
   */
  public void addPred(final NdStateVertex pred) {
    //Set predecessor p0 index 0
    NdBaseObject.advAssert(pred != null && preds[0] == null);

    // The entry predecessor may be set only once. Use replacePred to change it.
    preds[0] = pred;
  }

  /** Set closure predecessor.  */
  public void setPredClosure(final NdStateVertex pred) {
    NdBaseObject.advAssert(pred != null && preds[1] == null);

    // The closure predecessor may also be set only once. getPred(1) returns null until then.
    preds[1] = pred;
  }

  /**
   * Gets the successor node.
   *
   * @param index the successor index
   * @return a successor node
   */
  public NdStateVertex getSucc(final int index) {
    NdBaseObject.advAssert(index < succs.size());

    return (NdStateVertex) succs.get(index);
  }

  /**
   * Gets the predecessor node.
   *
   * @param index the predecessor index
   * @return a predecessor node
   */
  public NdStateVertex getPred(final int index) {
    // Only the upper bound is asserted. A negative index makes the array access throw.
    NdBaseObject.advAssert(index < preds.length);

    return preds[index];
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
    preds[index] = replacementPred;
  }

  /**
   * Replaces one successor vertex with another.
   *
   * @param findSucc the old Successor
   * @param replacementSucc the new Successor
   */
  public void replaceSucc(NdStateVertex findSucc, NdStateVertex replacementSucc) {
    NdBaseObject.advAssert(findSucc != null && replacementSucc != null);

    int index = indexOfSucc(findSucc);
    NdBaseObject.advAssert(index >= 0);
    succs.set(index, replacementSucc);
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
   * @param pred the top of the flow
   * @return an <code>NdToken</code>
   */
  public NdToken flowFunc(final NdToken pred) {
    token = pred.cloneOnLoopSplit();

    // Mirrors the join partner's backward flow. When the input is inner, the last stored trace is
    // loop-joined in, and that trace is null before testTrace or after clearTrace.
    if (inputInner) {
      token.loopJoin(trace);
    }
    return token;
  }

  /**
   * Bottom to top data flow analysis; the incoming tokens are met.
   *
   * @param tokens the list of <code>NdToken</code>s
   * @return an <code>NdToken</code>
   */
  public NdToken flowFuncBackward(final List tokens) {
    final int size = tokens.size();
    // An empty list trips the assertion. The remaining tokens are met into the first clone in list
    // order.
    NdBaseObject.advAssert(size > 0);

    token = ((NdToken) tokens.get(0)).cloneOnLoopJoin();

    for (int i = 1; i < size; ++i) {
      token.meet((NdToken) tokens.get(i));
    }

    return token;
  }

  /**
   * Flag is set if p1 came from state vertex inside scope.
   */
  public void setInputInner(final boolean flag) {
    this.inputInner = flag;
  }

  /** Gets the value on p1 being inside the scope */
  public boolean isInputInner() {
    return inputInner;
  }

  /** The corresponding loop join node */
  public NdJoinLoopTransition getJoinLoopTransition() {
    return joinLoopTransition;
  }

  public NdToken accept(final NdControlFlowGraphVisitor visitor) throws NdVerificationException {
    return visitor.visit(this);
  }

  /**
   * Marks this loop node as having reached a fixed point.
   */
  public void setFixedPoint() {
    fixedPoint = true;
  }

  /** Clears the fixed point flag. */
  public void clearFixedPoint() {
    fixedPoint = false;
  }

  /** Whether a fixed point was reached. */
  public boolean isFixedPoint() {
    return fixedPoint;
  }

  /**
   * Returns true if the specified trace equals the previous one;
   * otherwise stores a copy of it as the new trace.
   *
   * @param trace the trace found
   * @return true if the trace did not change since the previous call
   */
  public boolean testTrace(final NdToken trace) {
    boolean r = true;

    // The first call after construction or clearTrace always returns false. equals is called on
    // the stored trace with the argument.
    if (this.trace == null || !this.trace.equals(trace)) {
      // A clone is stored, so changes the caller later makes to the argument do not affect the
      // next comparison. A null argument reaching this line fails on the clone call.
      this.trace = trace.cloneOnLoopSplit();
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
    buf.append(preds[0]).append(",");
    // The closure is printed even when it is still null.
    buf.append("closure:").append(preds[1]);
    buf.append("}");

    buf.append("<-->");

    //collect outgoing edges:
    buf.append("{");
    for (int i = 0, n = succs.size(); i < n; ++i) {
      buf.append(succs.get(i));
    }
    buf.append("}");

    buf.append("]");

    return buf.toString();
  }

} // End NdSplitLoopTransition class

// End NdSplitLoopTransition.java
