/*
 * Emits rule text for a decision-table graph by overriding RuleCodeGenerator hooks. When a link
 * reaches a node, linkNodes writes a rule header built from that node's name and its condition
 * from the graph model. finishNode writes nothing.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.metaphor.graph.ActionSrlParts;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.RuleCodeGenerator;

public class DecTableRulePrinter extends RuleCodeGenerator {

   public void linkNodes(ActionSrlParts parts, NdDAGNode from, NdDAGNode to, int fromIndex, int toIndex,
         TextWriter out) throws TemplateRenderException {
      // Both branches write the same header text. Only non-action targets also get the names from
      // parts, each on its own indented line.
      if (to.isAction()) {
         out.write( "    rule " + to.getName() + " is if("
               + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), to) + ") then {\n" );
      } else {
         // non-action nodes list the action names as the rule body
         final String[] names = parts.getNames();
         out.write( "    rule " + to.getName() + " is if(" )
               .write( parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), to) )
               .write( ") then {\n" );
         for ( int i = 0; i < names.length; i++ ) {
            out.write( "        " + names[i] + "\n" );
         }
      }
   }

   public void finishNode(ActionSrlParts parts, NdDAGNode action, TextWriter out) throws TemplateRenderException {
   }

   public DecTableRulePrinter() {
   }

}
