/*
 * Combines listeners into a binary tree so that one BomChangeListener reference can stand for any
 * number of them. combine adds a node, and remove prunes one listener by identity. Each event is
 * passed to both branches. writeListener flattens the tree into key/listener pairs on an
 * ObjectOutputStream.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

public class ChainedBomChangeListener
  implements BomChangeListener
{
  /**
   * Both fields are non-null, because the constructor is private and combine returns the other
   * argument whenever either one is null.
   */
  private BomChangeListener first;
  private BomChangeListener second;

  private ChainedBomChangeListener(BomChangeListener first, BomChangeListener second)
  {
    this.first = first;
    this.second = second;
  }

  public static BomChangeListener combine(BomChangeListener first, BomChangeListener second)
  {
    if (first == null)
      return second;
    if (second == null) {
      return first;
    }
    return new ChainedBomChangeListener(first, second);
  }

  /**
   * Returns the chain with oldListener taken out, or null if nothing remains. Matching uses ==,
   * not equals.
   */
  protected static BomChangeListener removeFromChain(BomChangeListener listener, BomChangeListener oldListener)
  {
    if ((listener == oldListener) || (listener == null)) {
      return null;
    }
    if ((listener instanceof ChainedBomChangeListener)) {
      return ((ChainedBomChangeListener)listener).removeFromThis(oldListener);
    }

    return listener;
  }

  public static BomChangeListener remove(BomChangeListener listener, BomChangeListener oldListener) {
    return removeFromChain(listener, oldListener);
  }

  /**
   * Example: in ((A,B),C), removing B matches neither field, so removing it from (A,B) yields A, C
   * is unchanged, and combine(A,C) builds the new node (A,C).
   */
  private BomChangeListener removeFromThis(BomChangeListener oldListener)
  {
    // When first matches, second is returned as is and is not searched for another copy of
    // oldListener.
    if (oldListener == this.first) {
      return this.second;
    }
    if (oldListener == this.second) {
      return this.first;
    }

    BomChangeListener chainA = removeFromChain(this.first, oldListener);
    BomChangeListener chainB = removeFromChain(this.second, oldListener);
    // If neither subtree changed, this node is returned, so removing a listener that is absent
    // allocates nothing.
    if ((chainA == this.first) && (chainB == this.second)) {
      return this;
    }

    return combine(chainA, chainB);
  }

  /**
   * Events go to first and then to second. An exception thrown by first keeps second from being
   * called.
   */
  public void classesAdded(ExternalClassEvent ev)
    {
      this.first.classesAdded(ev);
      this.second.classesAdded(ev);
    }

  public void classesRemoved(ExternalClassEvent ev) {
    this.first.classesRemoved(ev);
    this.second.classesRemoved(ev);
  }

  public void classesRemovedAll(ExternalClassEvent ev) {
    this.first.classesRemovedAll(ev);
    this.second.classesRemovedAll(ev);
  }

  /**
   * Walks the tree depth-first, left to right, and writes key followed by the listener for each
   * Serializable leaf. Leaves that are not Serializable are skipped silently.
   */
  protected void writeChildren(ObjectOutputStream oos, String key)
    throws IOException
  {
    if ((this.first instanceof ChainedBomChangeListener)) {
      ((ChainedBomChangeListener)this.first).writeChildren(oos, key);
    }
    else if ((this.first instanceof Serializable)) {
      NdDotNETLib.writeObjectHelper(oos, key);
      NdDotNETLib.writeObjectHelper(oos, this.first);
    }

    if ((this.second instanceof ChainedBomChangeListener)) {
      ((ChainedBomChangeListener)this.second).writeChildren(oos, key);
    }
    else if ((this.second instanceof Serializable)) {
      NdDotNETLib.writeObjectHelper(oos, key);
      NdDotNETLib.writeObjectHelper(oos, this.second);
    }
  }

  /**
   * A null listener writes nothing, so a reader sees zero pairs for it.
   */
  public static void writeListener(ObjectOutputStream oos, String key, EventListener child)
    throws IOException
  {
    if (child == null) {
      return;
    }
    if ((child instanceof ChainedBomChangeListener)) {
      ((ChainedBomChangeListener)child).writeChildren(oos, key);
    }
    else if ((child instanceof Serializable)) {
      NdDotNETLib.writeObjectHelper(oos, key);
      NdDotNETLib.writeObjectHelper(oos, child);
    }
  }
}
