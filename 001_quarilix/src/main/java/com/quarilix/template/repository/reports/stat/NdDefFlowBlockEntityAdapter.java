/*
 * Base class for report adapters that describe blocks inside a flow; these adapters never supply a
 * doc comment. The helper methods walk the parent chain of flow nodes upward. getLocation collects
 * names from the block outward, then reverses them into a colon-terminated path, and
 * getParentRuleflowName finds the nearest enclosing ruleflow.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.objects.doc.NdDocComment;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.flow.NdPromFlowEntityNode;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;

import java.util.Vector;

public abstract class NdDefFlowBlockEntityAdapter extends NdEntityAdapter
{

  // initialization processing

  public NdDefFlowBlockEntityAdapter( Object prom_entity, NdStaticReportDetails reportDetails ) {
    super( prom_entity, reportDetails );
  }

  protected NdDocComment getDocCommentFromEntity() {
    return null;
  }

  protected boolean isRuleflowBlock( NdPromFlowEntityNode entity ) {
    boolean retValue = false;
    if( entity instanceof NdPromFlowRuleflow )
      retValue = true;
    return retValue;
  }

  /**
   * Adds names innermost first and stops at the first parent that is null or not a flow node;
   * nodes without a name add nothing, but the walk goes on past them.
   */
  protected void buildLocationVector( NdPromFlowEntityNode entity, Vector pathVector ){
    NdPromEntityNode parent = entity.getParent();
    if( entity instanceof NdPromNamed ){
      pathVector.addElement(((NdPromNamed)entity).getName());
    }
    if( parent != null && parent instanceof NdPromFlowEntityNode ){
      buildLocationVector( (NdPromFlowEntityNode)parent, pathVector );
    }
  }

  protected String getLocation( NdPromFlowEntityNode theBlock ) {
    Vector pathVector = new Vector();
    buildLocationVector ( theBlock, pathVector );
    StringBuffer pathBuffer = new StringBuffer("");
    // Reads the vector backwards so the outermost name comes first, e.g. ruleflow "Main" holding
    // block "B" gives "Main:B:".
    for ( int cnt = pathVector.size()-1; cnt  >=  0; cnt -- ){
      pathBuffer.append((String)pathVector.elementAt(cnt));
      pathBuffer.append(":");
    }
    return pathBuffer.toString();
  }

  /**
   * Returns the name of the entity itself when it is a ruleflow; otherwise it recurses through the
   * parents until one is a ruleflow.
   */
  protected String getParentRuleflowName( NdPromEntityNode theEntity ) {
    String retStr = "";
    if( theEntity instanceof NdPromFlowRuleflow )
      retStr = ((NdPromFlowRuleflow)theEntity).getName();
    else
      retStr = getParentRuleflowName(theEntity.getParent());
    return retStr;
  }

}
