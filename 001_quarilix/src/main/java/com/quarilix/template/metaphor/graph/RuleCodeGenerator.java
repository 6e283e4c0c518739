/*
 * Turns a metaphor graph into source text for a rule language, writing every piece through a
 * TextWriter as the DagVisitor callbacks are invoked. declareMethod and emitTail frame the
 * top-level ruleset, markSpan starts one ruleset per node, and the link, enter, attach, exit, join
 * and bind methods write the rules, guarded action blocks and calls between them. Several of these
 * methods leave braces open for later writes to close. The generated code shares a one-slot
 * __ND_ret_flag array, an optional __ND_instance_var_frame array of instance variables and a
 * __ND_ret_value, and the build methods produce matching formal, argument and field lists over
 * them. finishNode and emitTail also record rule keys through notifyDeployment.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.StringPairKey;
import com.quarilix.template.engine.TemplateRenderException;

import java.util.List;

/**
 * Rule based code generator. Takes a graph and inserts rules to execute nodes according to arcs.
 */
public class RuleCodeGenerator implements DagVisitor {
    private final static boolean debugEnabled = false;

    /**
     * Maps each character into text the rule source can carry: a newline becomes the marker <EOL>,
     * '%' and '|' become underscores, a double quote gains a backslash, and character 160 (the
     * Latin-1 no-break space) becomes a plain space; all other characters are copied. For example
     * "a|b" followed by a newline yields "a_b<EOL>".
     */
    private final String escapeForRule(String text) {
        char[] c = text.toCharArray();

        StringBuffer b = new StringBuffer();

        for (int i = 0; i < c.length; ++i) {
            if (c[i] == '\n')
                b.append("<EOL>");
            else if (c[i] == '%')
                b.append("_");
            else if (c[i] == '|')
                b.append("_");
            else if (c[i] == '\"')
                b.append("\\\"");
            else if (c[i] == (char) 160)
                b.append(" ");
            else
                b.append(c[i]);
        }

        return (b.toString());
    }

    /**
     * Answers false unconditionally; no state in this class can change the result.
     */
    public boolean isReady() {
        return (false);
    }

    /**
     * Writes the header and opening of the top-level ruleset: the label, the model's label as
     * ruleset name, the formal parameters, an optional returning clause, the instance variable
     * declarations, the return flag and, when there are instance variables, the frame array
     * holding them. The is-block is left open for the rules written afterwards.
     */
    public void declareMethod(MetaphorGraph model,
                              DagView procedure,
                              String label,
                              RuleSetCodeGenerator.FormalParameter[] parameters,
                              RuleSetCodeGenerator.InstanceVariable[] vars,
                              TextWriter writer) {
        // Declare the rule set header
        writer.write("\n");
        writer.write(label).write(" ");
        writer.write("ruleset ").write(model.getLabel()).write("\n");

        // Insert parameters (setup portion)
        writer.write("for {\n");
        // Parameters are joined with ",\n" and the last ends with a bare newline, so two
        // parameters a:T and b:U give "   a : a T,\n   b : a U\n"; with no parameters the block is
        // just "for {\n}\n".
        for (int i = 0;
             i < parameters.length;
             ++i) {
            writer.write("   " + parameters[i].name + " : a " + parameters[i].typeName);
            if (i < parameters.length - 1) {
                writer.write(",\n");
            } else {
                writer.write("\n");
            }
        }
        writer.write("}\n");

        // Define the return value.
        String returnType = model.getMetaphor().getReturnTypeName();
        NdAdvisorPrimitiveJavaTypeDescriptor desc = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(returnType);
        // Only DESC_VOID suppresses the clause; a type name with no primitive descriptor (null)
        // still gets a returning clause.
        if (desc != NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID) {
            writer.write("returning a ").write(returnType).write("\n");
        }

        // Insert the prologue
        writer.write("is {\n");
        for (int i = 0;
             i < vars.length;
             ++i) {
            // Each declarationLabel is written verbatim on its own line, with no terminator added.
            writer.write("    " + vars[i].declarationLabel + "\n");
        }

        writer.write("\n");

        //declare support variables
        writer.write("    __ND_ret_flag is a fixed array of 1 integer;\n");

        //insert instance variables into the correct array
        if (vars.length > 0) {
            // Add state frame spot
            writer.write("    __ND_instance_var_frame is some fixed array of " + vars.length + " Object initially a fixed array of " + vars.length + " Object initially {\n");
            // Slot i holds vars[i] boxed as an Object; buildFields, buildInitializers and
            // buildAccessors use the same index for the same variable, so the order of vars must
            // stay the same across these calls.
            for (int i = 0;
                 i < vars.length;
                 ++i) {
                writer.write("        it[" + i + "] = " + vars[i].name + " as an Object;" + "\n");
            }
            writer.write("    }\n");
        }
    }

    /**
     * Writes a rule whose if(false) guard keeps it from firing, which sets the flag to -1 and, for
     * a non-void return type, returns unknown; the closing brace ends that rule. Both the
     * "_danglingnode0cond" and "_danglingnode0" keys in the model's label namespace are then
     * reported through notifyDeployment as deployed to "__ND_danglingrule".
     */
    public void emitTail(MetaphorGraph model,
                         TextWriter writer) {
        //Declare dangling node
        writer.write("    rule __ND_danglingrule is if(false) then {\n");
        writer.write("        __ND_ret_flag[0] = -1;\n");
        // Insert return value: default value is unknown
        if (NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(model.getMetaphor().getReturnTypeName())
                != NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID) {
            writer.write("    return unknown;\n");
        }
        writer.write("}\n");

        StringPairKey danglingkeycond = new StringPairKey(model.getLabel(),
                                                          "_danglingnode0cond");
        StringPairKey danglingkey = new StringPairKey(model.getLabel(),
                                                      "__ND_danglingrule");
        model.getContext().notifyDeployment(danglingkeycond,
                                   danglingkey);

        //insert node execution rule for ending
        StringPairKey norulekey = new StringPairKey(model.getLabel(),
                                                    "_danglingnode0");
        model.getContext().notifyDeployment(norulekey,
                                   danglingkey);
    }

    /**
     * Renders the rule's content container through the model context and writes the text followed
     * by a newline; a rendering failure propagates as TemplateRenderException.
     */
    public void emitRule(MetaphorGraph model,
                         RuleSetCodeGenerator.Rule rule,
                         TextWriter writer) throws TemplateRenderException
    {
        writer.write(model.getContext().generate(rule.getContentContainer())).write("\n");
    }

    /**
     * Builds the formal list for a node ruleset: the frame entry first when there are instance
     * variables, then the return flag, then each parameter as "name : a type". With one instance
     * variable and two parameters the array has four entries in that order; with no instance
     * variables it has params.length + 1.
     */
    public StringBuffer[] buildSignatures(MetaphorGraph model,
                                          RuleSetCodeGenerator.InstanceVariable[] vars,
                                          RuleSetCodeGenerator.FormalParameter[] params) throws TemplateRenderException {
        StringBuffer[] ret = new StringBuffer[vars.length > 0 ? params.length + 2 : params.length + 1];
        int index = 0;
        if (vars.length > 0) {
            ret[index] = new StringBuffer();
            ret[index].append("__ND_instance_var_frame : a fixed array of Object");
            index++;
        }
        ret[index] = new StringBuffer();
        ret[index].append("__ND_ret_flag : a fixed array of integer");
        index++;

        for (int i = 0;
             i < params.length;
             ++i, index++) {
            ret[index] = new StringBuffer();
            ret[index].append(params[i].getName() + " : a " + params[i].getTypeName());
        }

        return (ret);
    }

    /**
     * Returns the bare names in exactly the positions used by buildSignatures, so an argument list
     * built from here lines up with that formal list entry by entry.
     */
    public StringBuffer[] buildDeclarations(MetaphorGraph model,
                                            RuleSetCodeGenerator.InstanceVariable[] vars,
                                            RuleSetCodeGenerator.FormalParameter[] params) throws TemplateRenderException {
        StringBuffer[] ret = new StringBuffer[vars.length > 0 ? params.length + 2 : params.length + 1];
        int index = 0;
        if (vars.length > 0) {
            ret[index] = new StringBuffer();
            ret[index].append("__ND_instance_var_frame");
            index++;
        }
        ret[index] = new StringBuffer();
        ret[index].append("__ND_ret_flag");
        index++;

        for (int i = 0;
             i < params.length;
             ++i, index++) {
            ret[index] = new StringBuffer();
            ret[index].append(params[i].getName());
        }

        return (ret);
    }

    /**
     * For each instance variable, declares a local initialised from frame slot i and cast back to
     * its type; primitive types use "is a" and others "is some", and each entry already ends in a
     * semicolon.
     */
    public StringBuffer[] buildFields(MetaphorGraph model,
                                      RuleSetCodeGenerator.InstanceVariable[] vars) throws TemplateRenderException {
        StringBuffer[] ret = new StringBuffer[vars.length];

        for (int i = 0;
             i < vars.length;
             ++i) {
            ret[i] = new StringBuffer();
            if (vars[i].primitive) {
                ret[i].append(vars[i].name + " is a " + vars[i].typeName + " initially __ND_instance_var_frame[" + i + "] as a " + vars[i].typeName + ";");
            } else {
                ret[i].append(vars[i].name + " is some " + vars[i].typeName + " initially __ND_instance_var_frame[" + i + "] as a " + vars[i].typeName + ";");
            }
        }

        return (ret);
    }

    /**
     * Produces one statement per variable that stores it back into frame slot i as an Object, the
     * reverse direction of buildFields.
     */
    public StringBuffer[] buildInitializers(MetaphorGraph model,
                                            RuleSetCodeGenerator.InstanceVariable[] vars) throws TemplateRenderException {
        StringBuffer[] ret = new StringBuffer[vars.length];

        for (int i = 0;
             i < vars.length;
             ++i) {
            ret[i] = new StringBuffer();
            ret[i].append("__ND_instance_var_frame[" + i + "] = " + vars[i].name + " as an Object;");
        }

        return (ret);
    }

    public StringBuffer[] buildAccessors(MetaphorGraph model,
                                         RuleSetCodeGenerator.InstanceVariable[] vars) throws TemplateRenderException {
        StringBuffer[] ret = new StringBuffer[vars.length];

        for (int i = 0;
             i < vars.length;
             ++i) {
            // The array keeps one entry per variable; a non-primitive variable leaves an empty
            // buffer rather than null, so index i still matches the frame slot.
            ret[i] = new StringBuffer();
            // only primitive variables are copied back out of the frame
            if (vars[i].primitive) {
                ret[i].append(vars[i].name + " =  __ND_instance_var_frame[" + i + "] as a " + vars[i].typeName + ";");
            }
        }

        return (ret);
    }

    /**
     * Writes a pair of rules for one node: an always-true condition rule named node name + "cond",
     * and the node rule guarded by it. For an action node the body comes from the context
     * container registered under the node's name, and a missing container raises
     * TemplateRenderException built from the "RuleExpected" message. A non-action node gets an
     * empty body.
     */
    public void finishNode(ActionSrlParts parts,
                           NdDAGNode node,
                           TextWriter writer) throws TemplateRenderException {
        //Emit the condition
        writer.write("    rule " + node.getName() + "cond is if(true) then {\n");
        writer.write("    }\n");

        writer.write("    rule " + node.getName() + " is if(" + node.getName() + "cond) then {\n");

        //Emit the action
        final String kind = parts.getContext().getMetaphorName();
        // path is the context label, used both as the key namespace and in the error message; kind
        // is the metaphor name, used only in that message.
        final String path = parts.getContext().getLabel();

        if (node.isAction()) {
            final NdContentContainer anchor = parts.getContext().getContainer(node.getName());

            if (anchor == null)
                throw (new TemplateRenderException(NdStrings.formatThree("RuleExpected", node.getName(), path, kind)));

            writer.enterElement(anchor);
            // genNodeActionSrl is called between enterElement and exitElement of the anchor, and
            // its indent character decides the terminator: '.' adds nothing, any other character
            // appends ";\n".
            final char indentChar = parts.getGraphModel().genNodeActionSrl(parts.getContext(),
                                                                           anchor,
                                                                           node).getIndentChar();
            if (indentChar != '.') {
                writer.write(";\n");
            }
            writer.exitElement(anchor);
        } else {
            //Emit nothing
        }

        writer.write("\n    }\n");

        // The condition rule and node rule keys are each reported as deployed to themselves,
        // unlike emitTail, which maps its keys to the dangling rule.
        final StringPairKey condKey = new StringPairKey(path, node.getName() + "cond");
        parts.getProcedure().notifyDeployment(condKey,
                                     condKey);

        //insert node execution rule for ending
        final StringPairKey nodeKey = new StringPairKey(path, node.getName());
        parts.getProcedure().notifyDeployment(nodeKey,
                                     nodeKey);
    }

    /**
     * Classifies a return type name: 0 for the void descriptor, 1 for a name with a primitive
     * descriptor, 2 when the lookup returns null, which the join methods treat as an Object that
     * needs casting.
     */
    private int returnKind(String type) {
        NdAdvisorPrimitiveJavaTypeDescriptor desc = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(type);
        int ret;

        if (desc == NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID)
            ret = 0;
        else if (desc != null)
            ret = 1;
        else
            ret = 2;

        return (ret);
    }

    /**
     * Declares __ND_ret_value with the given type only for kind 1; any other kind, including 2,
     * declares it as Object, which is why the join methods cast call results to and from Object
     * for kind 2.
     */
    private String declareReturnValue(String pad,
                                      int kind,
                                      String type) {
        String ret;

        if (kind == 1) {
            ret = pad + "__ND_ret_value is a " + type + ";\n";
        } else {
            ret = pad + "__ND_ret_value is some Object;\n";
        }

        return (ret);
    }

    /**
     * Emit a method signature with header for the top of the graph procedure/method (or node macro).
     */
    public void markSpan(ActionSrlParts parts,
                         NdDAGNode procedure,
                         int fileOffset,
                         int nodeTextSize,
                         TextWriter writer) throws TemplateRenderException {


        final String kind = parts.getContext().getPath();

        writer.write(kind);
        // The kind is compared with == against INLINABLE_KIND. For that kind, " inline " is
        // written only when the context is cacheable and nodeTextSize is not a multiple of the
        // procedure's max inline depth: with depth 4, a size of 10 inlines and 8 does not. The
        // modulo is evaluated only for cacheable contexts, and a zero depth there throws
        // ArithmeticException.
        if (NdRuleSet.INLINABLE_KIND == kind) {
            //enable inlining for caching methods
            if (parts.getContext().isCacheable() && nodeTextSize % parts.getProcedure().getMaxInlineDepth() != 0) {
                writer.write(" inline ");
            } else {
                writer.write(" ");
            }
        } else {
            writer.write(" ");
        }

        final String metaphorName = parts.getContext().getLabel();

        // The name is "__ND_" + context label + node name. joinNodes and joinRange
        // build their call targets the same way, so these must stay in step.
        writer.write("ruleset __ND_" + metaphorName).write(procedure.getName()).write("\n");

        // Insert parameters (setup portion)
        writer.write("for {\n");
        // Each prologue entry becomes one line ending in a semicolon inside the for-block.
        StringBuffer[] pres = parts.getPrologue();
        for (int i = 0;
             i < pres.length;
             ++i) {
            writer.write("    " + pres[i] + ";\n");
        }
        writer.write("}\n");

        // Define the return value.
        String retType = parts.getLabel();
        // retType comes from parts.getLabel(); kind 0 means neither a returning clause nor a
        // __ND_ret_value declaration is written.
        final int kind1 = returnKind(retType);
        if (kind1 != 0) {
            writer.write("returning a ").write(retType).write("\n");
        }

        // Insert the prologue
        writer.write("is {\n");

        if (kind1 != 0) {
            writer.write(declareReturnValue("    ",
                                            kind1,
                                            retType));
        }

        // Main body entries are written as given, one per line, with no terminator added; the
        // is-block stays open after this method returns.
        StringBuffer[] fields = parts.getMainBody();
        for (int i = 0;
             i < fields.length;
             ++i) {
            writer.write("    " + fields[i] + "\n");
        }

        writer.write("\n");
    }

    /**
     * Writes only a closing brace; the node list, offsets and child count are not consulted.
     */
    public void connectAll(ActionSrlParts parts,
                           List nodeList,
                           int fileOffset,
                           int nodeTextSize,
                           int numberOfChildren,
                           TextWriter writer) throws TemplateRenderException {
        writer.write("}\n");
    }

    /**
     * Writes a condition rule for the child and opens the child's rule, leaving its body open for
     * later writes. For an action child the condition is only the child's node condition; for any
     * other child the parent's name is ANDed in, so it also depends on the parent rule.
     */
    public void linkNodes(ActionSrlParts parts,
                          NdDAGNode parent,
                          NdDAGNode child,
                          int fileOffset,
                          int nodeTextSize,
                          TextWriter writer) throws TemplateRenderException {
        //need to convert the scheduling to rule predicate
        if (child.isAction()) {
            writer.write("    rule " + child.getName() + "cond is if(" + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(),
                                                                                                                   child) + ") then {\n");
        } else {
            writer.write("    rule " + child.getName() + "cond is if(" + parent.getName() + " and " + parts.getGraphModel().getNodeConditionSrl(parts.getProcedure(),
                                                                                                                                               child) + ") then {\n");
        }
        writer.write("    }\n");

        writer.write("    rule " + child.getName() + " is if(" + child.getName() + "cond) then {\n");
    }

    /**
     * Opens a try block and, inside it, an if guarded by the flag just set to 1; both are left
     * open, and exitNode writes matching closing braces. The flag stays 1 if control leaves the
     * guarded code before exitNode's -2 assignment.
     */
    public void enterNode(ActionSrlParts parts,
                          NdDAGNode node,
                          TextWriter writer) {
        writer.write("        __ND_ret_flag[0] = 1;\n");
        writer.write("        try {\n");
        writer.write("            if(__ND_ret_flag[0] = 1) then {\n");
    }

    /**
     * Wraps the node's action code between begin and end marker comments. The container is looked
     * up by node name, and a missing one raises the same "RuleExpected" error as finishNode. A
     * terminator ";\n" follows only when the indent character from genNodeActionSrl is not '.',
     * ';' or '='.
     */
    public void attachIndex(ActionSrlParts parts,
                            NdDAGNode node,
                            int offset,
                            TextWriter writer) throws TemplateRenderException {
        writer.write("        // === User action code begin ===\n");
        final NdContentContainer anchor = parts.getContext().getContainer(node.getName());

        if (anchor == null)
            throw (new TemplateRenderException(NdStrings.formatThree("RuleExpected", node.getName(), parts.getContext().getLabel(), parts.getContext().getMetaphorName())));

        writer.enterElement(anchor);
        final char indentChar = parts.getGraphModel().genNodeActionSrl(parts.getContext(),
                                                                       anchor,
                                                                       node).getIndentChar();
        if (indentChar != '.' && indentChar != ';' && indentChar != '=') {
            writer.write(";\n");
        }
        writer.exitElement(anchor);

        writer.write("        // === User action code end ===\n");
    }

    /**
     * Closes the guarded if, sets the flag to -2 as the last statement of the try, closes the try
     * and writes each epilogue entry, one per line, inside a finally block.
     */
    public void exitNode(ActionSrlParts parts,
                         NdDAGNode node,
                         TextWriter writer) {
        writer.write("            }\n");
        writer.write("            __ND_ret_flag[0] = -2;\n");
        writer.write("        }\n");
        writer.write("        finally {\n");
        StringBuffer[] pres = parts.getEpilogue();
        for (int i = 0;
             i < pres.length;
             ++i) {
            writer.write("            " + pres[i] + "\n");
        }
        writer.write("        }\n");
    }

    /**
     * Writes the closing brace of a rule body; node, target and offset are not used.
     */
    public void bindEdge(ActionSrlParts parts,
                         NdDAGNode node,
                         NdDAGNode target,
                         int offset,
                         TextWriter writer) {
        writer.write("    }\n");
    }


    /**
     * Writes a closing brace; only the writer is used.
     */
    public void emitNode(MetaphorGraph model,
                         NdDAGNode node,
                         TextWriter writer) throws TemplateRenderException {
        writer.write("}\n");
    }

    /**
     * Writes nothing.
     */
    public void emitClass(MetaphorGraph model, DagView procedure, TextWriter writer) {
    }


    /**
     * Sets the flag to -1, writes the epilogue, then calls the child's node ruleset __ND_ +
     * context label + child name with the setup entries as comma-separated arguments, followed by
     * the cleanup entries. For a non-void return type a local __ND_ret_value receives the result,
     * cast through Object when returnKind gives 2; the return type name is taken from
     * parts.getLabel().
     */
    public void joinNodes(ActionSrlParts parts,
                                       NdDAGNode node,
                                       NdDAGNode child,
                                       TextWriter writer) throws TemplateRenderException {
        writer.write("        __ND_ret_flag[0] = -1;\n");
        StringBuffer[] epis = parts.getEpilogue();
        for (int i = 0;
             i < epis.length;
             ++i) {
            writer.write("        " + epis[i] + "\n");
        }

        final String plantpath = parts.getLabel();
        final int rkind = returnKind(plantpath);
        final String kind = parts.getContext().getLabel();

        //settup and cleanup code
        final StringBuffer[] cleanups = parts.getCleanup();
        final StringBuffer[] setups = parts.getSetup();
        if (rkind != 0) {
            writer.write(declareReturnValue("        ",
                                            rkind,
                                            plantpath));
            writer.write("        __ND_ret_value = __ND_" + kind).write(child.getName()).write("(\n");
            // With label L, child n2 and setups a and b this writes "__ND_Ln2(", then "a," and "b"
            // on separate lines, then the closing parenthesis.
            for (int i = 0;
                 i < setups.length;
                 ++i) {
                writer.write("            " + setups[i]);
                if (i < setups.length - 1) {
                    writer.write(",");
                }
                writer.write("\n");
            }
            if (rkind == 2) {
                writer.write("        ) as an Object;\n");
            } else {
                writer.write("        );\n");
            }
            for (int i = 0;
                 i < cleanups.length;
                 ++i) {
                writer.write("        " + cleanups[i] + "\n");
            }
            // The generated code returns only when the flag is 1 after the call; otherwise control
            // continues in the enclosing rule.
            writer.write("        if( __ND_ret_flag[0] = 1) then return __ND_ret_value");
            if (rkind == 2) {
                writer.write(" as a " + plantpath + ";\n");
            } else {
                writer.write(";\n");
            }
        } else {
            writer.write("        __ND_" + kind).write(child.getName()).write("(\n");
            for (int i = 0;
                 i < setups.length;
                 ++i) {
                writer.write("            " + setups[i]);
                if (i < setups.length - 1) {
                    writer.write(",");
                }
                writer.write("\n");
            }
            writer.write("        );\n");
            for (int i = 0;
                 i < cleanups.length;
                 ++i) {
                writer.write("        " + cleanups[i] + "\n");
            }
            writer.write("        if( __ND_ret_flag[0] = 1) then return;\n");
        }
    }

    /**
     * Writes a rule named after the child, preceded by a "parent --> child" comment, that fires
     * only while the flag is not 1 and the child's node condition holds. A child with successors
     * gets a call to its node ruleset with the setup entries; a child without successors gets a
     * stub that sets the flag to -2 and returns. The rule body is closed at the end.
     */
    public void joinRange(ActionSrlParts parts,
                          NdDAGNode parent,
                          NdDAGNode child,
                          int offset,
                          int size,
                          TextWriter writer) throws TemplateRenderException {
        final String plantpath = parts.getLabel();
        final int rkind = returnKind(plantpath);
        final NdGraphMetaphorModel model = parts.getGraphModel();

        final String kind = parts.getContext().getLabel();

        writer.write("    // ").write(parent.getName()).write(" --> ").write(child.getName());
        // The literal 1 is concatenated into the text, giving "__ND_ret_flag[0] <> 1 and
        // <condition>".
        writer.write("\n    rule " + child.getName() + " is if(__ND_ret_flag[0] <> " + 1 + " and ").write(model.getNodeConditionSrl(parts.getProcedure(),
                                                                                                                                          child)).write(") then {\n");
        // deg counts the child's successors in the graph model and selects between the call and
        // the stub.
        final int deg = model.getNodeSuccessorsCount(child);

        //settup and cleanup code
        final StringBuffer[] setups = parts.getSetup();
        if (rkind != 0) {
            if (deg > 0) {
                writer.write("      __ND_ret_value = __ND_" + kind).write(child.getName()).write("(\n");
                for (int i = 0;
                     i < setups.length;
                     ++i) {
                    writer.write("          " + setups[i]);
                    if (i < setups.length - 1) {
                        writer.write(",");
                    }
                    writer.write("\n");
                }
                if (rkind == 2) {
                    writer.write("          ) as an Object;\n");
                } else {
                    writer.write("          );\n");
                }
                // Unlike joinNodes, no cleanup entries are written after the call here.
                writer.write("        if( __ND_ret_flag[0] = 1) then return __ND_ret_value");
                if (rkind == 2) {
                    writer.write(" as a " + plantpath + ";\n");
                } else {
                    writer.write(";\n");
                }
            } else {
                // With no successors the rule returns the current __ND_ret_value, cast to the
                // return type for kind 2.
                writer.write("        //Stub for missing action node\n");
                writer.write("        __ND_ret_flag[0] = -2;\n");
                writer.write("        return __ND_ret_value");
                if (rkind == 2) {
                    writer.write(" as a " + plantpath + ";\n");
                } else {
                    writer.write(";\n");
                }
            }
        } else {
            if (deg > 0) {
                writer.write("        __ND_" + kind).write(child.getName()).write("(\n");
                for (int i = 0;
                     i < setups.length;
                     ++i) {
                    writer.write("            " + setups[i]);
                    if (i < setups.length - 1) {
                        writer.write(",");
                    }
                    writer.write("\n");
                }
                writer.write("        );\n");
                writer.write("        if( __ND_ret_flag[0] = 1) then return;\n");

            } else {
                writer.write("        //Stub for missing action node\n");
                writer.write("        __ND_ret_flag[0] = -2;\n");
                writer.write("        return;\n");
            }
        }
        writer.write("    }\n");
    }
}
