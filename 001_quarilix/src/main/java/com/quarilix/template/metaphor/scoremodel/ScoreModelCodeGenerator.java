/*
 * Generates rule-language source for a score model graph by answering DagVisitor callbacks.
 * declareMethod writes the function header, the parameter list, an optional return type and the
 * local variable tags, then leaves the body open. linkNodes, bindEdge and attachIndex then write
 * characteristic settings, if/else-if chains and user action code for each edge, and emitClass
 * closes the body. linkNodes and connectAll share a stride of 20: linkNodes opens a nested "else
 * {" at each such branch index and connectAll writes the matching closes, so the two must change
 * together. The build* methods tie each instance variable to a frame slot given by its position in
 * the array.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdFunction;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.RuleSourceGenerator;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.FirstToken;
import com.quarilix.template.engine.OffsetKey;
import com.quarilix.template.engine.StringPairKey;
import com.quarilix.template.engine.StringArrayKey;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.NdGraphMetaphorModel;
import com.quarilix.template.metaphor.graph.ActionSrlParts;
import com.quarilix.template.metaphor.graph.DagVisitor;
import com.quarilix.template.metaphor.graph.RuleSetCodeGenerator;
import com.quarilix.template.metaphor.graph.MetaphorGraph;

import java.util.List;

public class ScoreModelCodeGenerator implements DagVisitor {
   public NdGraphMetaphorModel createModel(DynamicNode context) {
      ScoreModel model = (ScoreModel)NdScoreModelModelFactory.createScoreModelModel();

      NdInstantiationElement element = context.getInstantiationElement();
      // Any warning raised while binding the model to the instantiation element is discarded, and
      // the model is still returned.
      try {
         // Create and set the new model instance.
         NdScoreModelModelFactory.setScoreModelInstance((NdScoreModelModel)model, element);
      }
      catch (NdMetaphorWarningException exc) { }

      return model;
   }

   public boolean isReady() {
      // Always true, so callers never have to wait before using this generator.
      return true;
   }

   public void declareMethod(MetaphorGraph graph, DagView view, String mode, RuleSetCodeGenerator.FormalParameter[] parameters, RuleSetCodeGenerator.InstanceVariable[] variables, TextWriter writer)
      throws TemplateRenderException
   {
      // The view must be a ScoreModelGraphAdapter, or this cast throws ClassCastException; the
      // adapter supplies the return type below.
      ScoreModelGraphAdapter adapter = (ScoreModelGraphAdapter) view;

      {StringArrayKey labelKey = new StringArrayKey(graph.getLabel());
      FirstToken firstToken = new FirstToken(graph.getLabel());
      // The deployment is recorded under the graph label before any text for the function is
      // written.
      graph.getContext().notifyDeployment(labelKey, firstToken);}

      writer.write("\n");

      // Write "function" declaration.
      if (mode.equals(NdRuleSet.COMPILED_MODE)) {
         writer.write(NdFunction.KEYWORD_COMPILED).write(" function ").write(graph.getMetaphorName()).write("\n");
      }
      else if (mode.equals(NdRuleSet.INTERPRETED_MODE)) {
         writer.write(NdFunction.KEYWORD_INTERPRETED).write(" function ").write(graph.getMetaphorName()).write("\n");
      }
      else {
         // Any mode other than the compiled and interpreted constants gets no keyword prefix.
         writer.write("function ").write(graph.getMetaphorName()).write("\n");
      }

      // Write "for" list.
      writer.write("for {\n");
      // Entries are joined by ",\n". For two parameters x:int and y:String this writes "   x : a
      // int,\n   y : a String\n". An empty array writes only "for {\n}\n".
      for (int p=0;p<parameters.length;p++) {
         writer.write("   " + parameters[p].getName() + " : a " + parameters[p].getTypeName());
         if(p < parameters.length - 1) writer.write(",\n");
         else writer.write("\n");
      }
      writer.write("}\n");
         
      // Write "returning" declaration.
      String returnTypeName = adapter.getModel().getReturnTypeName();
      NdAdvisorPrimitiveJavaTypeDescriptor returnTypeDescriptor = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(returnTypeName);
      // The test compares object identity, so it relies on the lookup returning the shared
      // DESC_VOID constant for a void type; for void the whole returning clause is left out.
      if (returnTypeDescriptor != NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID) {
         writer.write("returning a ").write(returnTypeName).write("\n");
      }
      // This brace is not closed here; emitClass writes the matching "}".
      writer.write("is {\n");

      // Write local variables.
      
      for(int i=0; i<variables.length; ++i){
         try{
            // The writer must be a RuleSourceGenerator for tag output. A template failure is
            // rethrown as a TemplateRenderException, which stops the variable loop.
            if(variables[i].isNamedObject()){
               ((RuleSourceGenerator)writer).writeNamedObjectTag(variables[i].getContent());
            } else {
               ((RuleSourceGenerator)writer).writeVariableTag(variables[i].getContent());
            }
         } catch (NdTemplateException e) {
            throw new TemplateRenderException(e);
         }
      }
   }

   public void emitClass(MetaphorGraph graph, DagView view, TextWriter writer)
      throws TemplateRenderException
   {
      // Closes the "is {" body opened by declareMethod.
      writer.write("}\n");
   }

   /**
    * This hook and the empty callbacks that follow write nothing for score models.
    */
   public void emitTail(MetaphorGraph graph, TextWriter writer) {}

   public void finishNode( ActionSrlParts parts,  NdDAGNode node,  TextWriter writer) throws TemplateRenderException 
	{}

   public void emitNode(MetaphorGraph graph, NdDAGNode node, TextWriter writer)
      throws TemplateRenderException
   {
   }

   public void markSpan(ActionSrlParts parts, NdDAGNode node, int index, int depth, TextWriter writer)
      throws TemplateRenderException
   {
   }

   public void connectAll(ActionSrlParts parts, List children, int start, int depth, int count, TextWriter writer)
      throws TemplateRenderException
   {
			// Close the nested else blocks opened for every 20th branch.
			for(int i=0; i<children.size(); ++i){
				// For 45 children this closes braces at i=20 and i=40, which matches the two "else
				// {" blocks that linkNodes opened at those indexes.
				if (i>0 && i%20==0) writer.write("    }\n");
			}
   }

   public void linkNodes(ActionSrlParts parts, NdDAGNode parent, NdDAGNode child, int index, int depth, TextWriter writer)
      throws TemplateRenderException
   {
		// Deployment is recorded only when the procedure has a deployer and the child is an
		// action. The current indent level is captured before any branch text is written.
		if ( parts.getProcedure().hasDeployer() ) {
			if ( child.isAction() ) {
				{StringPairKey nodeKey = new StringPairKey(parts.getContext().getLabel(), child.getName());
				OffsetKey offsetKey = new OffsetKey(writer.getIndentLevel());
				parts.getProcedure().notifyDeployment(nodeKey, offsetKey);}
			}
		}	

      StringBuffer indent = new StringBuffer();
      // Four spaces for each level past the first: depth 1 gives no indent and depth 3 gives 8
      // spaces. Depth 0 or less also gives none.
      for(int i=0; i<depth-1; ++i) indent.append("    ");

      // A default bin gets an unconditional (else) block.
      if(child instanceof ActionNode && ((ActionNode)child).isDefaultBin()) {
         // A default bin at index 0 has no preceding if, so it gets a bare block instead of
         // "else".
         if(index > 0) writer.write(indent.toString()).write("else {\n");
         else writer.write(indent.toString()).write("{\n");
      }

      else if(parent.isRootNode()) {
         // Below the root, write the characteristic's settings.
         if(depth>0) {
            // Children of the root must be ScoreLeafNodes or the cast below fails. No brace is
            // opened here, and bindEdge closes none for a root parent.
            writer.write("\n");

            ScoreLeafNode leaf = (ScoreLeafNode) child;
            // All three assignments index the characteristics array by the leaf's characteristic
            // index. The name is quoted, the baseline score takes the attribute name as an
            // expression, and the maximum takes the upper bound.
            String char_ndx = Integer.toString(leaf.getCharacteristicIndex());

            writer.write("    ").write("characteristics").write("[").write(char_ndx).write("].characteristicName = \"").write(leaf.getName()).write("\";\n");
            writer.write("    ").write("characteristics").write("[").write(char_ndx).write("].baselineScore = ").write(leaf.getAttributeName()).write(";\n");
            writer.write("    ").write("characteristics").write("[").write(char_ndx).write("].maxBinScore = ").write(leaf.getUpperBound()).write(";\n");

            writer.write("\n");
         }
      } else if (index == 0) {
         // The first non-default sibling starts the chain with a plain if.
         writer.write(indent.toString()).write("if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), child) + ") then {\n");
      } else if (index%20 == 0) {
         // Every 20th branch starts a nested else block; connectAll closes them.
         writer.write(indent.toString()).write("else {"+" if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), child) + ") then {\n");
      } else {
         // Example: index 20 writes "else { if(...) then {", index 21 then writes "else if(...)"
         // inside that nested block, and index 40 nests one more level.
         writer.write(indent.toString()).write("else if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), child) + ") then {\n");
      }
   }

   public void bindEdge(ActionSrlParts parts, NdDAGNode parent, NdDAGNode child, int depth, TextWriter writer)
   {
      StringBuffer indent = new StringBuffer();
      for(int i=0; i<depth-1; ++i) indent.append("    ");

      // Closes the block that linkNodes opened for this child. Root children opened none.
      if(!parent.isRootNode()) {
        writer.write(indent.toString()).write("}\n");
      }
   }

   public void attachIndex(ActionSrlParts parts, NdDAGNode node, int depth, TextWriter writer)
      throws TemplateRenderException
   {
      writer.write("        // === User action code begin ===\n");
      
      // The container can be null. The writer enters and exits it only when it is present, but
      // action code is generated either way.
      NdContentContainer container = parts.getContext().getContainer(node.getName());
      if(container != null) writer.enterElement(container);
      parts.getGraphModel().genNodeActionSrl(parts.getContext(), container, node);
		if(container != null) writer.exitElement(container);
      
      writer.write("        // === User action code end ===\n");
   }

   public void enterNode( ActionSrlParts parts,  NdDAGNode node,  TextWriter writer) {}
   public void exitNode( ActionSrlParts parts,  NdDAGNode node,  TextWriter writer) {}
   public void joinNodes( ActionSrlParts parts,  NdDAGNode parent,  NdDAGNode child,  TextWriter writer) throws TemplateRenderException {}
   public void joinRange( ActionSrlParts parts,  NdDAGNode parent,  NdDAGNode child,  int index,  int depth,  TextWriter writer) throws TemplateRenderException {}

   public void emitRule(MetaphorGraph metaphorGraph, RuleSetCodeGenerator.Rule rule, TextWriter writer)
      throws TemplateRenderException
   {
      // The rule with this fixed name produces no output. Every other rule writes its container's
      // "body" child, followed by a newline.
      if(!rule.getName().equals("__ND_initialRule2")){
         NdContentContainer container = rule.getContentContainer();
         writer.write("\n");
         (metaphorGraph.getContext().renderContainer(container.getChildByName("body"))).write("\n");
      }
   }

   public StringBuffer[] buildSignatures(MetaphorGraph metaphorGraph, RuleSetCodeGenerator.InstanceVariable[] variables, RuleSetCodeGenerator.FormalParameter[] parameters)
      throws TemplateRenderException
   {
      // Score models produce no signatures, so an empty array is returned.
      StringBuffer[] retstrs = new StringBuffer[0];

      return retstrs;
   }

   public StringBuffer[] buildDeclarations(MetaphorGraph metaphorGraph, RuleSetCodeGenerator.InstanceVariable[] variables, RuleSetCodeGenerator.FormalParameter[] parameters)
      throws TemplateRenderException
   {
      // No declarations are produced either.
      StringBuffer retstrs[] = new StringBuffer[0];

      return retstrs;
   }

	public StringBuffer[] buildFields(MetaphorGraph metaphorGraph, RuleSetCodeGenerator.InstanceVariable[] variables)
		throws TemplateRenderException
	{
		// A primitive variable is declared with "is a" and any other with "is some". Each one is
		// initialized from frame slot i and cast to its own type. For example, int count at index
		// 0 gives "count is a int initially __ND_instance_var_frame[0] as a int;".
		StringBuffer[] retstrs = new StringBuffer[variables.length];
 
		for(int i=0; i<variables.length; ++i){
         retstrs[i] = new StringBuffer();
	 if(variables[i].isPrimitive())
		   retstrs[i].append(variables[i].getName() + " is a " + variables[i].getTypeName() + " initially __ND_instance_var_frame" + "[" + i + "]"+ " as a " + variables[i].getTypeName() + ";");
	 else
		   retstrs[i].append(variables[i].getName() + " is some " + variables[i].getTypeName() + " initially __ND_instance_var_frame" + "[" + i + "]"+ " as a " + variables[i].getTypeName() + ";");
         
      }
      return retstrs;
   }

   public StringBuffer[] buildInitializers(MetaphorGraph metaphorGraph, RuleSetCodeGenerator.InstanceVariable[] variables)
      throws TemplateRenderException
   {
      StringBuffer[] retstrs = new StringBuffer[variables.length];

      for(int i=0; i<variables.length; ++i){
         retstrs[i] = new StringBuffer();
         // The reverse of buildFields: each variable is stored into slot i as an Object. The slot
         // numbers only line up if both methods receive the variables in the same order.
         retstrs[i].append("__ND_instance_var_frame" + "[" + i + "]" + " = " + variables[i].getName() + " as an Object;");
      }
      
      return retstrs;
   }

	public StringBuffer[] buildAccessors(MetaphorGraph metaphorGraph, RuleSetCodeGenerator.InstanceVariable[] variables)
		throws TemplateRenderException
	{
		// Only primitive variables get an accessor statement. Entries for non-primitive variables
		// stay as empty StringBuffers.
		StringBuffer[] retstrs = new StringBuffer[variables.length];
 
		for(int i=0; i<variables.length; ++i){
         retstrs[i] = new StringBuffer();
	 if(variables[i].isPrimitive())
			retstrs[i].append(variables[i].getName() + " =  __ND_instance_var_frame" + "[" + i + "]"+ " as a " + variables[i].getTypeName() + ";");
         }
      return retstrs;
   }
}
