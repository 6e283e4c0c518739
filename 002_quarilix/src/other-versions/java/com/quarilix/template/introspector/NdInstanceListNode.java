/*
 * Wraps an instantiation list as a list node that eagerly builds one child NdInstanceNode for each
 * element and hands them out by position.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;

public class NdInstanceListNode extends NdAbstractInstanceListNode {
  private NdInstanceNode[] nodes;

  NdInstanceListNode(NdInstantiationList list) throws NdTemplateException
  {
    super(list);
    NdInstantiationElement[] elements = list.getElements();
    nodes = new NdInstanceNode[elements.length];
    for (int i = 0; i < elements.length; i++)
      nodes[i] = new NdInstanceNode(elements[i], this);
  }

  /**
   * No bounds check: the index must lie between 0 and the element count minus one.
   */
  public NdInstanceNode getListItemNode(int index)
  {
    return nodes[index];
  }
}
