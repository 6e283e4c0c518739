/*
 * Generates the text of a score-model ruleset in a rule language by writing fragments as a
 * DagVisitor is driven over a decision graph. declareMethod opens the ruleset header and its "is"
 * block. finishNode writes a single always-firing rule that calls a generated __ND_ function.
 * markSpan closes the ruleset body and opens that function. linkNodes, bindEdge and connectAll
 * then write the function's nested if/else chains of bins, and attachIndex inserts each action's
 * user code. Instance variables that are not patterns travel through one Object array,
 * __ND_instance_var_frame; the build methods produce matching parameter, field, initializer and
 * accessor text that indexes that array in the same order.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.FirstToken;
import com.quarilix.template.engine.OffsetKey;
import com.quarilix.template.engine.StringPairKey;
import com.quarilix.template.engine.StringArrayKey;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.ActionSrlParts;
import com.quarilix.template.metaphor.graph.DagVisitor;
import com.quarilix.template.metaphor.graph.RuleSetCodeGenerator;
import com.quarilix.template.metaphor.graph.MetaphorGraph;

import java.util.List;

public class ScoreModelRuleWriter implements DagVisitor {


    public boolean isReady() {
        return true;
    }

    public void declareMethod(MetaphorGraph aContext, DagView graphModel, String flagsText, RuleSetCodeGenerator.FormalParameter[] formalParameters, RuleSetCodeGenerator.InstanceVariable[] instanceVars, TextWriter writer) throws TemplateRenderException {
        ScoreModelGraphAdapter adapter = (ScoreModelGraphAdapter) graphModel;

        StringArrayKey key = new StringArrayKey(aContext.getLabel());
        FirstToken value = new FirstToken(aContext.getLabel());

        // Registers the ruleset label with the deployment context before any text is written,
        // keying it by the label and recording its first token.
        aContext.getContext().notifyDeployment(key, value);

        writer.write("\n");

        writer.write(flagsText).write(" ");
        writer.write("ruleset ").write(aContext.getMetaphorName()).write("\n");
        writer.write("for {\n");
        // Each formal parameter becomes "name : a Type". The last one ends with a bare newline
        // instead of a comma, so with zero parameters the block is just "for {" followed by "}".
        for (int i = 0; i < formalParameters.length; i++) {
            writer.write("   " + formalParameters[i].getName() + " : a " + formalParameters[i].getTypeName());
            if (i < formalParameters.length - 1)
                writer.write(",\n");
            else
                writer.write("\n");
        }
        writer.write("}\n");

        String returnTypeName = adapter.getModel().getReturnTypeName();
        // The "returning" clause is omitted only when the model's return type maps to the void
        // descriptor; any other name, including one with no primitive descriptor, gets the clause.
        if (NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(returnTypeName) != NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID) {
            writer.write("returning a ").write(returnTypeName).write("\n");
        }

        writer.write("is {\n");

        for (int i = 0; i < instanceVars.length; i++) {
            writer.write("    " + instanceVars[i].getDeclarationLabel() + "\n");
        }
        writer.write("\n");

        // The frame is declared with one Object slot per instance variable passed in. It is
        // written with no trailing newline, so the next fragment continues on the same line.
        if (instanceVars.length > 0) {
            writer.write("    __ND_instance_var_frame is some fixed array of " + instanceVars.length + " Object initially a fixed array of " + instanceVars.length + " Object;");
        }

    }

    public void emitClass(MetaphorGraph aContext, DagView graphModel, TextWriter writer) throws TemplateRenderException {


        // Renders the "__ND_finalRule" container, then writes the brace that closes the enclosing
        // block.
        NdContentContainer finalRule =  aContext.getContainer("__ND_finalRule");

        aContext.getContext().renderContainer(finalRule);

        writer.write("}\n");
    }


    public void emitTail(MetaphorGraph aContext, TextWriter writer) {
    }


    public void finishNode(ActionSrlParts parts, NdDAGNode nodeModel, TextWriter writer) throws TemplateRenderException {


       // The rule's condition is the literal true, so the single rule always fires and simply
       // forwards to the generated __ND_ function.
       writer.write("    rule __ND_scoreModel is if(true) then {\n");

        StringBuffer[] prolog = parts.getPrologue();


        for (int i = 0; i < prolog.length; i++) {
            writer.write("        " + prolog[i] + "\n");
        }


        String returnTypeName = parts.getLabel();

        String actionName = parts.getContext().getLabel();

        StringBuffer[] altCleanupSrl = parts.getCleanup();
        StringBuffer[] arguments = parts.getSetup();

        // The action's return label picks the form. "NdScoreModelReturnInfo" returns the
        // function's result directly and skips the cleanup lines. Any other label calls the
        // function as a statement and then writes the cleanup lines.
        if (returnTypeName.equals("NdScoreModelReturnInfo")) {
            writer.write("        return " + "__ND_" + actionName).write("(\n");

            // Setup entries become the call arguments, one per line, with a comma after every
            // entry except the last.
            for (int i = 0; i < arguments.length; i++) {
                writer.write("            " + arguments[i]);
                if (i < arguments.length - 1)
                    writer.write(",");
                writer.write("\n");
            }

            writer.write("        );\n");
        } else {

            writer.write("        __ND_" + actionName).write("(\n");

            for (int i = 0; i < arguments.length; i++) {
                writer.write("            " + arguments[i]);
                if (i < arguments.length - 1)
                    writer.write(",");
                writer.write("\n");
            }

            writer.write("        );\n");

            for (int i = 0; i < altCleanupSrl.length; i++) {
                writer.write("        " + altCleanupSrl[i] + "\n");
            }
        }


        writer.write("    }\n");


    }

    public void emitNode(MetaphorGraph aContext, NdDAGNode nodeModel, TextWriter writer) throws TemplateRenderException {

    }


    // 0: void, 1: primitive type, 2: any other type
    private int getReturnKind(String returnTypeName) {
        int res;
        NdAdvisorPrimitiveJavaTypeDescriptor typeDescriptor = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(returnTypeName);
        if (typeDescriptor == NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID) {
            res = 0;
        } else {

            if (typeDescriptor != null) {
                res = 1;
            } else {
                res = 2;
            }
        }
        return res;
    }



    public void markSpan(ActionSrlParts parts, NdDAGNode nodeModel, int skipping, int depth, TextWriter writer) throws TemplateRenderException {

    	// Acts only at depth 1 while not skipping. It closes the ruleset's "is" block with "}" and
    	// then starts the top-level __ND_ function that finishNode's rule calls.
    	if((depth == 1) && (skipping == 0))
    	{
           writer.write("}\n\n");

            // The "compiled" prefix is written only when the context's path equals
            // NdRuleSet.COMPILED_PATH.
            if (parts.getContext().getPath().equals(NdRuleSet.COMPILED_PATH)) {
                writer.write("compiled ");
            }

            String actionName = parts.getContext().getLabel();

            writer.write("function __ND_" + actionName).write("\n");
            writer.write("for {\n");

            // Prologue entries serve here as the function's parameter declarations, each ended
            // with a semicolon. finishNode writes the same prologue as plain statements.
            StringBuffer[] parameterLabels = parts.getPrologue();

            for (int i = 0; i < parameterLabels.length; i++) {
                writer.write("    " + parameterLabels[i] + ";\n");
            }

            writer.write("}\n");


            String returnTypeName = parts.getLabel();
            // Reuses getReturnKind, so only a void label suppresses the "returning" clause.
            if (getReturnKind(returnTypeName) != 0)
                writer.write("returning a ").write(returnTypeName).write("\n");


            writer.write("is {\n");



            StringBuffer mainBody[] = parts.getMainBody();

            for (int i = 0; i < mainBody.length; i++) {

                writer.write("    " + mainBody[i] + "\n");

            }
            writer.write("\n");
    	}


    }


   /**
    * The closing braces written here pair with the extra "else {" blocks that linkNodes opens at
    * every twentieth sibling.
    */
   public void connectAll(ActionSrlParts parts, List nodeModels, int actionNodeCount, int maxDepth, int skipping,TextWriter writer) throws TemplateRenderException {

    	// Runs only while skipping is 1 and the action node count has reached maxDepth.
    	if((skipping == 1) && (actionNodeCount == maxDepth))
    	{
           // close the extra blocks opened every 20 branches of an else-if chain
           for(int i = 0; i < nodeModels.size(); i++)
           {
               // Example: with 45 node models, indices 20 and 40 match, so two closing braces are
               // written. Index 0 is excluded because the first branch opens no extra block.
               if((i > 0) && (i % 20 == 0))
               writer.write("    }\n");
           }
    	}
    }


    public void linkNodes(ActionSrlParts parts, NdDAGNode parentModel, NdDAGNode childModel, int childIndex, int nestingLevel, TextWriter writer) throws TemplateRenderException {

        // Records the writer's current indent level against the pair (context label, action name).
        // This happens only when the procedure has a deployer and the child is an action node.
        if (parts.getProcedure().hasDeployer() && childModel.isAction()) {
            StringPairKey key = new StringPairKey(parts.getContext().getLabel(), childModel.getName());
            OffsetKey value = new OffsetKey(writer.getIndentLevel());
            parts.getProcedure().notifyDeployment(key, value);
        }

        StringBuffer whiteSpace = new StringBuffer();
        // Indentation is four spaces per level above 1, so nesting levels 0 and 1 both produce no
        // indent.
        for (int i = 0; i < nestingLevel - 1; i++) {
            whiteSpace.append("    ");
        }



        // Default-bin actions are tested first, so they never get a condition. They become a plain
        // "else {" after earlier siblings, or a bare "{" when they are the only or first child.
        // This also holds at a multiple-of-20 index.
        if (childModel instanceof ActionNode && ((ActionNode) childModel).isDefaultBin()) {
            // It is a default bin action node.  Thus we really are done here.
            if (childIndex > 0) {
                writer.write(whiteSpace.toString()).write("else {\n");
            } else {

                writer.write(whiteSpace.toString()).write("{\n");
            }
        } else if (parentModel.isRootNode()) {
            // Children of the root are cast to ScoreLeafNode and open no block. They only fill
            // characteristics[index] with the node name, baseline score expression and max bin
            // score. Nothing is written at nesting level 0.
            if (nestingLevel > 0) {
                writer.write("\n");

                ScoreLeafNode node = (ScoreLeafNode) childModel;

                String charIndexLabel = Integer.toString(node.getCharacteristicIndex());

                writer.write("    ").write("characteristics").write("[").write(charIndexLabel).write("].characteristicName = \"").write(node.getName()).write("\";\n");
                writer.write("    ").write("characteristics").write("[").write(charIndexLabel).write("].baselineScore = ").write(node.getAttributeName()).write(";\n");
                writer.write("    ").write("characteristics").write("[").write(charIndexLabel).write("].maxBinScore = ").write(node.getUpperBound()).write(";\n");
                writer.write("\n");
            }
        } else if (childIndex == 0) {
            // The first sibling at any depth opens a plain "if".
            writer.write(whiteSpace.toString()).write("if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), childModel) + ") then {\n");
        } else if (childIndex % 20 == 0) {
            // Every twentieth sibling (20, 40, ...) wraps the rest of the chain in an extra "else
            // {" block. Example: childIndex 20 writes "else { if(c) then {", which leaves one more
            // open brace that connectAll later closes.
            writer.write(whiteSpace.toString()).write("else { if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), childModel) + ") then {\n");
        } else if(nestingLevel > 1){
            // Below nesting level 2, other siblings fall through to the independent "if" branch
            // instead of continuing an else-if chain.
            writer.write(whiteSpace.toString()).write("else if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), childModel) + ") then {\n");
        }
        else
        {
        	 writer.write(whiteSpace.toString()).write("if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(), childModel) + ") then {\n");
        }
    }


    public void bindEdge(ActionSrlParts parts, NdDAGNode transNode, NdDAGNode destNode, int nestingLevel, TextWriter writer) {

        StringBuffer whiteSpace = new StringBuffer();
        for (int i = 0; i < nestingLevel - 1; i++) {
            whiteSpace.append("    ");
        }

        // Children of the root opened no block in linkNodes, so no brace is closed for them here.
        if (! transNode.isRootNode())
            writer.write(whiteSpace.toString()).write("}\n");

    }


    public void attachIndex(ActionSrlParts parts, NdDAGNode astNode, int skipping, TextWriter writer) throws TemplateRenderException {

        // The begin and end marker comments bracket whatever genNodeActionSrl emits for this node.
        writer.write("        // === User action code begin ===\n");


        NdContentContainer contentCtr =  parts.getContext().getContainer(astNode.getName());

        // The container is looked up by node name and may be absent. enterElement and exitElement
        // are called only when it exists, but the action text is generated either way with the
        // possibly null container.
        if (contentCtr != null) {
            writer.enterElement(contentCtr);
        }


        parts.getGraphModel().genNodeActionSrl(parts.getContext(), contentCtr, astNode);

        if(contentCtr != null) {
            writer.exitElement(contentCtr);
        }

        writer.write("        // === User action code end ===\n");
    }


    public void enterNode(ActionSrlParts parts, NdDAGNode transNode, TextWriter writer) {

    }


    public void exitNode(ActionSrlParts parts, NdDAGNode transNode, TextWriter writer) {
        
    }

    public void joinNodes(ActionSrlParts parts, NdDAGNode transNode, NdDAGNode destNode, TextWriter writer) throws TemplateRenderException {
    }

    public void joinRange(ActionSrlParts parts, NdDAGNode parentModel, NdDAGNode childModel, int childIndex, int nestingLevel, TextWriter writer) throws TemplateRenderException {
        // A range join writes exactly the same branch header as a single link.
        linkNodes(parts, parentModel, childModel, childIndex, nestingLevel, writer);
    }

    public void emitRule(MetaphorGraph aContext, RuleSetCodeGenerator.Rule ruleSpec, TextWriter writer) throws TemplateRenderException {

        writer.write("\n");
        // The rule's content container is inlined between blank lines so it stays separate from
        // neighbouring rules.
        aContext.getContext().inlineContainer(ruleSpec.getContentContainer());
        writer.write("\n");

    }

    /**
     * Makes two passes: the first counts the entries that are not patterns, the second copies them
     * in their original order. patternCount is the write index into the result, so its final value
     * equals the result's length.
     */
    private RuleSetCodeGenerator.InstanceVariable[] withoutPatterns(RuleSetCodeGenerator.InstanceVariable[] origVars) {
        int varsWithoutPatternsCount = 0;
        for (int i = 0; i < origVars.length; i++) {
            if (!origVars[i].isPattern()) {
                varsWithoutPatternsCount++;
            }
        }

        RuleSetCodeGenerator.InstanceVariable[] instanceVars = new RuleSetCodeGenerator.InstanceVariable[varsWithoutPatternsCount];

        int patternCount = 0;
        for (int i = 0; i < origVars.length; i++) {
            if (!origVars[i].isPattern()) {
                instanceVars[patternCount++] = origVars[i];
            }
        }
        return instanceVars;
    }

    public StringBuffer[] buildSignatures(MetaphorGraph context, RuleSetCodeGenerator.InstanceVariable[] origInstanceVars, RuleSetCodeGenerator.FormalParameter[] formalParameters) throws TemplateRenderException {
        RuleSetCodeGenerator.InstanceVariable[] instanceVars = withoutPatterns(origInstanceVars);
        int arraySize;
        // The frame parameter is added only when at least one instance variable is not a pattern.
        // It always comes first, which shifts every formal parameter up by one.
        if (instanceVars.length > 0) {
            arraySize = formalParameters.length + 1;
        } else {
            arraySize = formalParameters.length;
        }
        StringBuffer[] signatures = new StringBuffer[arraySize];

        int nextIndex = 0;

        if (instanceVars.length > 0) {
            signatures[nextIndex] = new StringBuffer();
            // The array size written here comes from the unfiltered origInstanceVars, so pattern
            // variables are counted in it.
            signatures[nextIndex].append("__ND_instance_var_frame : a fixed array of ").append(origInstanceVars.length).append(" Object");
            nextIndex++;
        }

        for (int i = 0; i < formalParameters.length; i++) {
            signatures[nextIndex] = new StringBuffer();
            signatures[nextIndex].append(formalParameters[i].getName()).append(" : a ").append(formalParameters[i].getTypeName());
            nextIndex++;
        }
        
        return signatures;
    
    }

    public StringBuffer[] buildDeclarations(MetaphorGraph context, RuleSetCodeGenerator.InstanceVariable[] origInstanceVars, RuleSetCodeGenerator.FormalParameter[] formalParameters) throws TemplateRenderException {
        RuleSetCodeGenerator.InstanceVariable[] instanceVars = withoutPatterns(origInstanceVars);
        int arraySize;
        if (instanceVars.length > 0) {
            arraySize = formalParameters.length + 1;
        } else {
            arraySize = formalParameters.length;
        }

        StringBuffer[] declarations = new StringBuffer[arraySize];

        int nextIndex = 0;

        // Names are produced in the same order as buildSignatures, so a call built from these
        // declarations lines up with that function signature.
        if (instanceVars.length > 0) {
            declarations[nextIndex] = new StringBuffer();
            declarations[nextIndex].append("__ND_instance_var_frame");
            nextIndex++;
        }


        for (int i = 0; i < formalParameters.length; i++) {
            declarations[nextIndex] = new StringBuffer();
            declarations[nextIndex].append(formalParameters[i].getName());
            nextIndex++;
        }

        return declarations;
    }

    public StringBuffer[] buildFields(MetaphorGraph context, RuleSetCodeGenerator.InstanceVariable[] origInstanceVars) throws TemplateRenderException {
        RuleSetCodeGenerator.InstanceVariable[] instanceVars = withoutPatterns(origInstanceVars);
        StringBuffer[] instanceVarLabels = new StringBuffer[instanceVars.length];

        for (int i = 0; i < instanceVars.length; i++) {
            instanceVarLabels[i] = new StringBuffer();

            // Slot i of the frame is read for the i-th non-pattern variable. Example: a primitive
            // int named count at position 0 yields "count is a int initially
            // __ND_instance_var_frame[0] as a int;", and a non-primitive uses "is some" instead.
            if (instanceVars[i].isPrimitive()) {
                instanceVarLabels[i].append(instanceVars[i].getName()).append(" is a ").append(instanceVars[i].getTypeName())
                        .append(" initially __ND_instance_var_frame[").append(i).append("] as a ").append(instanceVars[i].getTypeName()).append(";");
            } else {
                instanceVarLabels[i].append(instanceVars[i].getName()).append(" is some ").append(instanceVars[i].getTypeName())
                        .append(" initially __ND_instance_var_frame[").append(i).append("] as a ").append(instanceVars[i].getTypeName()).append(";");
            }
        }

        return instanceVarLabels;
    }

    public StringBuffer[] buildInitializers(MetaphorGraph context, RuleSetCodeGenerator.InstanceVariable[] origInstanceVars) throws TemplateRenderException {
        RuleSetCodeGenerator.InstanceVariable[] instanceVars = withoutPatterns(origInstanceVars);
        StringBuffer[] instanceVarLabels = new StringBuffer[instanceVars.length];

        for (int i = 0; i < instanceVars.length; i++) {
            instanceVarLabels[i] = new StringBuffer();
            // Writes each variable back into the same slot index that buildFields reads it from,
            // boxed as an Object.
            instanceVarLabels[i].append("__ND_instance_var_frame[").append(i).append("] = ")
                    .append(instanceVars[i].getName()).append(" as an Object;");
        }

        return instanceVarLabels;
    }

    public StringBuffer[] buildAccessors(MetaphorGraph context, RuleSetCodeGenerator.InstanceVariable[] origInstanceVars) throws TemplateRenderException {
        RuleSetCodeGenerator.InstanceVariable[] instanceVars = withoutPatterns(origInstanceVars);
        StringBuffer[] instanceVarAccessors = new StringBuffer[instanceVars.length];

        for (int i = 0; i < instanceVars.length; i++) {
            instanceVarAccessors[i] = new StringBuffer();

            // Only primitive variables get an accessor line. Entries for non-primitive variables
            // stay null, although the array still has one slot per non-pattern variable.
            if (instanceVars[i].isPrimitive()) {
                instanceVarAccessors[i].append(instanceVars[i].getName()).append(" =  ").append("__ND_instance_var_frame[").append(i).append("] as a ").append(instanceVars[i].getTypeName()).append(";");
            }
        }

        return instanceVarAccessors;
    }
}
