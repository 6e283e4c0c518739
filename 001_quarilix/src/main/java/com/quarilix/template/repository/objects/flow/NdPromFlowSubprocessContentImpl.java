/*
 * Backs a subprocess flow item with a content node whose ruleflow-name child holds the ruleflow
 * name. That child is wrapped as text content on first read and then cached. The setter renames
 * incoming content, writes it into the node at slot 2 of childNames, swaps the cache and fires a
 * property event.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;

public class NdPromFlowSubprocessContentImpl extends NamedFlowItem
    implements NdPromFlowSubprocessContent, NdPromFlowSubprocess {
  private static final String[][] childNames = { { "comment" }, { "name" },
      { "ruleflow-name" } };

  private NdPromTextContent ruleflowNameContent;

  public NdPromFlowSubprocessContentImpl(NdNamedContent node,
      FlowElementIndexer indexer) {
    super(node, indexer);

    resetFields();
  }

  public NdPromFlowSubprocessContentImpl(NdPromProject parent) {
    // Starts from a default node holding only an empty ruleflow-name child, with no indexer.
    this(buildDefaultContent(), null);
  }

  private static NdNamedContent buildDefaultContent() {
    NdNamedContent node = new NdNamedContent("subprocess");
    node.addElement(new NdNamedContent("ruleflow-name"));
    return node;
  }

  private void resetFields() {
    ruleflowNameContent = null;
  }

  public NdPromTextContent getRuleflowNameContent() {
    if (ruleflowNameContent == null)
      ruleflowNameContent = FlowUtils
          .toTextContent(node().getChildByName("ruleflow-name"));

    return ruleflowNameContent;
  }

  public void setRuleflowNameContent(NdPromTextContent content) {
    // Renaming makes the stored element carry the ruleflow-name tag, whatever tag the caller built
    // it under.
    content = FlowUtils.renameTextContent("ruleflow-name", content);

    FlowUtils.updateNamedContent(node(), content, childNames, 2);

    NdPromTextContent oldContent = ruleflowNameContent;
    ruleflowNameContent = content;

    firePropertyModified(this, this, null, "ruleflow-name", oldContent,
        content);
  }

  // implements NdPromFlowSubprocess
  public String getRuleflowName() {
    try {
      // Generation errors are rethrown unchecked so the interface getter needs no throws clause.
      return getRuleflowNameContent().generate();
    } catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
  }

  public NdPromEntityNode[] getChildren() {
    return new NdPromEntityNode[]{
    };
  }

  protected String[][] allNames() {
    return childNames;
  }

  public int getType() {
    return 44;
  }

  public int getSubType() {
    return 0;
  }

  // overrides Object
  public Object clone() {
    NdPromFlowSubprocessContentImpl cloned
        = (NdPromFlowSubprocessContentImpl) super.clone();
    // Dropping the cached text makes the clone read its own node rather than share the original's
    // content.
    cloned.resetFields();
    return cloned;
  }

  public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
    visitor.visit(this);
  }
}
