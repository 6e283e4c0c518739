/*
 * Base node for content whose children are all statements. SrlNodeFactory builds the statement
 * array from the wrapped content on first request, and getChildNodes reports that same array as
 * the node's children.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

abstract class AbstractSrlStatementsContainer
  extends AbstractPromContentNode
  implements RuleMarker, NdPromSrlStatementsContainer
{
    private NdPromSrlStatement[] statements = null;

  // -- init and term methods ------------------------------------------------

  AbstractSrlStatementsContainer(NdNamedContent node, NdPromEntityNode parent) {
    super(node, parent);
  }

  // -- implementation specific ----------------------------------------------

  public NdPromSrlStatement[] getSrlStatements() {
      // Null means the array is not built yet. Once it is set, the cached array is returned and
      // the content is not read again.
      if (statements == null) {
          statements = SrlNodeFactory.createStatements(node(), this);
      }
      return statements;
  }

  // -- protected methods ----------------------------------------------------

  protected NdPromEntityNode[] getChildNodes() {
    return getSrlStatements();
  }

}
