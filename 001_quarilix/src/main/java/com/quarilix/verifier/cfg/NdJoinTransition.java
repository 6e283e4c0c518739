package com.quarilix.verifier.cfg;

import com.quarilix.util.NdBaseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A union/merge/join node.
 */
public abstract class NdJoinTransition
        extends NdTransitionBase {

  /**
   * List of predecessor(s) <code>NdStateVertex</code> nodes.
   */
  private List preds;
  /** The output <code>NdStateVertex</code> node */
  private NdStateVertex succ;

  NdJoinTransition(final int index) {
    super(index);
    // Any number of predecessors, but only one successor.
    preds = new ArrayList();
  }

  /**
   * Compares by identity and returns the first match, or -1 when absent.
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
   * The number of output nodes.
   *
   * @return the number of outputs
   */
  public int getSuccSize() {
    // Always 1, even before addSucc has been called; getSucc(0) then returns null.
    return 1;
  }

  /**
   * The number of input nodes.
   *
   * @return the number of inputs
   */
  public int getPredSize() {
    return preds.size();
  }

  /**
   * Adds an output node.
   *
   * @param succ the successor
   */
  public void addSucc(final NdStateVertex succ) {
    NdBaseObject.advAssert(succ != null);
    // The successor may be set only once. Later changes must go through replaceSucc.
    NdBaseObject.advAssert(this.succ == null);
    this.succ = succ;
  }

  /**
   * Adds an input node.
   *
   * @param pred the predecessor
   */
  public void addPred(final NdStateVertex pred) {
    NdBaseObject.advAssert(pred != null);
    NdBaseObject.advAssert(!preds.contains(pred));
    preds.add(pred);
  }

  /**
   * Gets the successor node.
   *
   * @param index the successor index
   * @return a successor node
   */
  public NdStateVertex getSucc(final int index) {
    // Only index 0 is valid.
    NdBaseObject.advAssert(index == 0);

    return succ;
  }

  /**
   * Gets the predecessor node.
   *
   * @param index the predecessor index
   * @return a predecessor node
   */
  public NdStateVertex getPred(final int index) {
    // Only the upper bound is asserted. A negative index reaches List.get, which throws.
    NdBaseObject.advAssert(index < preds.size());

    return (NdStateVertex) preds.get(index);
  }

  /**
   * Replaces one predecessor vertex with another.
   *
   * @param findPred the old Predecessor
   * @param replacementPred the new predecessor
   */
  public void replacePred(NdStateVertex findPred, NdStateVertex replacementPred) {
    NdBaseObject.advAssert(findPred != null && replacementPred != null);

    int index = indexOfPred(findPred);
    NdBaseObject.advAssert(index >= 0);
    preds.set(index, replacementPred);
  }

  /**
   * Replaces the successor vertex with another.
   *
   * @param findSucc the old Successor
   * @param replacementSucc the new successor
   */
  public void replaceSucc(NdStateVertex findSucc, NdStateVertex replacementSucc) {
    NdBaseObject.advAssert(findSucc != null && replacementSucc != null);

    // findSucc is checked only for null. The current successor is replaced whatever vertex
    // findSucc names.
    succ = replacementSucc;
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
    // Compares by identity, so hasSucc(null) is true while no successor has been set.
    return this.succ == succ;
  }

  public boolean isBasic() {
    return false;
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
    buf.append("{").append(succ).append("}");

    buf.append("]");

    return buf.toString();
  }

}  //End NdJoinTransition class

// End NdJoinTransition.java
