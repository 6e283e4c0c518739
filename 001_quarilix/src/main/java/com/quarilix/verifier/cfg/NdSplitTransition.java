package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A split node with one predecessor and a list of successors.
 */
public abstract class NdSplitTransition
        extends NdTransitionBase {

  /** an <code>NdStateVertex</code> predecessor */
  private NdStateVertex pred;

  /** list of output <code>NdStateVertex</code> nodes  */
  private List succs;

  NdSplitTransition(final int index) {
    super(index);
    // Exactly one predecessor and any number of successors.
    succs = new ArrayList();
  }

  /**
   * Compares by identity and returns the first match, or -1 when absent.
   */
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
   * The number of output nodes.
   *
   * @return the number of outputs
   */
  public int getSuccSize() {
    return succs.size();
  }

  /**
   * The number of input nodes.
   *
   * @return the number of inputs
   */
  public int getPredSize() {
    // Always 1, even before addPred has been called; getPred(0) then returns null.
    return 1;
  }

  /**
   * Adds the predecessor node.
   *
   * @param pred the predecessor
   */
  public void addPred(final NdStateVertex pred) {
    NdBaseObject.advAssert(pred != null);
    // Only a repeat of the same vertex is rejected. A different vertex overwrites the current
    // predecessor without complaint.
    NdBaseObject.advAssert(this.pred != pred);

    this.pred = pred;
  }

  /**
   * Adds an output node.
   *
   * @param succ the successor
   */
  public void addSucc(final NdStateVertex succ) {
    NdBaseObject.advAssert(succ != null);
    // A successor equal to one already present is rejected, so each occupies a single position.
    NdBaseObject.advAssert(!succs.contains(succ));

    succs.add(succ);
  }

  /**
   * Gets the predecessor node.
   *
   * @param index the predecessor index
   * @return a predecessor node
   */
  public NdStateVertex getPred(final int index) {
    // Only index 0 is valid.
    NdBaseObject.advAssert(index == 0);

    return pred;
  }

  /**
   * Gets the successor node.
   *
   * @param index the successor index
   * @return a successor node
   */
  public NdStateVertex getSucc(final int index) {
    // Only the upper bound is asserted. A negative index reaches List.get, which throws.
    NdBaseObject.advAssert(index < succs.size());

    return (NdStateVertex) succs.get(index);
  }

  /**
   * Replaces one successor vertex with another.
   *
   * @param findSucc the old successor
   * @param replacementSucc the new Successor
   */
  public void replaceSucc(NdStateVertex findSucc, NdStateVertex replacementSucc) {
    NdBaseObject.advAssert(findSucc != null && replacementSucc != null);

    int index = indexOfSucc(findSucc);
    NdBaseObject.advAssert(index >= 0);
    succs.set(index, replacementSucc);
  }

  /**
   * Replaces the predecessor vertex with another.
   *
   * @param findPred the old predecessor
   * @param replacementPred the new predecessor
   */
  public void replacePred(NdStateVertex findPred, NdStateVertex replacementPred) {
    NdBaseObject.advAssert(findPred != null && replacementPred != null);

    // findPred must be the current predecessor itself, by identity, or the assertion fails.
    NdBaseObject.advAssert(pred == findPred);
    pred = replacementPred;
  }

  /**
   * Successor test.
   *
   * @param succ the Successor
   * @return true if and only if it has the successor
   */
  public boolean hasSucc(final NdStateVertex succ) {
    final int index = indexOfSucc(succ);
    return index != -1;
  }

  /**
   * Predecessor test.
   *
   * @param pred the predecessor
   * @return true if and only if it has the predecessor
   */
  public boolean hasPred(final NdStateVertex pred) {
    // Compares by identity, so hasPred(null) is true while no predecessor has been set.
    return this.pred == pred;
  }

  public boolean isBasic() {
    return false;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer("[");

    //incoming edge:
    buf.append("{");
    buf.append(pred);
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

} // End NdSplitTransition class

// End NdSplitTransition.java
