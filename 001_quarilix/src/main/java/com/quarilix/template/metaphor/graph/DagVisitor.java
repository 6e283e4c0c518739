/*
 * Declares callbacks that write generated text through a TextWriter for a graph, its rules and its
 * nodes, along with builders that return text as StringBuffer arrays. Every writing method takes
 * the TextWriter as its last argument. Shared int constants at the end give sentinel and role
 * values that implementations and callers can compare against.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderException;

import java.util.List;

public interface DagVisitor {
    void declareMethod(MetaphorGraph graph, DagView view, String addMethod, RuleSetCodeGenerator.FormalParameter[] symbols, RuleSetCodeGenerator.InstanceVariable[] variables, TextWriter writer)
            throws TemplateRenderException;

    void emitClass(MetaphorGraph view, DagView viewProxy, TextWriter writer)
            throws TemplateRenderException;

    /**
     * enterNode, exitNode and bindEdge declare no throws clause, so implementations cannot throw
     * checked exceptions from them, unlike the other writing methods.
     */
    void enterNode(ActionSrlParts view, NdDAGNode node, TextWriter writer);

    void exitNode(ActionSrlParts participant, NdDAGNode leftSib, TextWriter writer);

    void emitRule(MetaphorGraph view, RuleSetCodeGenerator.Rule node, TextWriter writer) throws TemplateRenderException;

    void linkNodes(ActionSrlParts clazz, NdDAGNode left, NdDAGNode right, int arg4, int arg5, TextWriter writer) throws TemplateRenderException;

    void markSpan(ActionSrlParts clazz, NdDAGNode dag, int index, int index2, TextWriter writer) throws TemplateRenderException;

    /**
     * The list is a raw List, so its element type is not checked at compile time and
     * implementations must cast what they read.
     */
    void connectAll(ActionSrlParts clazz, List list, int index, int index2, int index3, TextWriter writer) throws TemplateRenderException;

    void bindEdge(ActionSrlParts clazz, NdDAGNode node1, NdDAGNode node2, int index, TextWriter node3);

    void attachIndex(ActionSrlParts clazz, NdDAGNode dag, int index2, TextWriter node3) throws TemplateRenderException;

    void emitTail(MetaphorGraph view, TextWriter writer) throws TemplateRenderException;

    void finishNode(ActionSrlParts p, NdDAGNode dag, TextWriter node) throws TemplateRenderException;

    void emitNode(MetaphorGraph view, NdDAGNode dag, TextWriter writer) throws TemplateRenderException;

    void joinNodes(ActionSrlParts clazz, NdDAGNode left, NdDAGNode right, TextWriter script) throws TemplateRenderException;

    void joinRange(ActionSrlParts p, NdDAGNode left, NdDAGNode right, int depth, int flags, TextWriter w) throws TemplateRenderException;

    /**
     * These builders return their text rather than writing it, so the caller chooses where and
     * when each StringBuffer is output.
     */
    StringBuffer[] buildSignatures(MetaphorGraph view, RuleSetCodeGenerator.InstanceVariable[] state, RuleSetCodeGenerator.FormalParameter[] paramsSym) throws TemplateRenderException;

    StringBuffer[] buildDeclarations(MetaphorGraph view, RuleSetCodeGenerator.InstanceVariable[] state, RuleSetCodeGenerator.FormalParameter[] paramsSym) throws TemplateRenderException;

    StringBuffer[] buildFields(MetaphorGraph view, RuleSetCodeGenerator.InstanceVariable[] state) throws TemplateRenderException;

    StringBuffer[] buildInitializers(MetaphorGraph view, RuleSetCodeGenerator.InstanceVariable[] state) throws TemplateRenderException;

    StringBuffer[] buildAccessors(MetaphorGraph view, RuleSetCodeGenerator.InstanceVariable[] state) throws TemplateRenderException;

    boolean isReady();

    /**
     * Interface fields are implicitly public, static and final, so these are compile-time
     * constants.
     */
    static final int NO_VALUE = -2;
    static final int NO_INDEX = -1;
    /**
     * ROLE_LEFT shares the value -1 with NO_INDEX, so an int alone cannot tell them apart;
     * ROLE_RIGHT is its negation, 1.
     */
    static final int ROLE_LEFT = -1;
    static final int ROLE_NONE = 0;
    static final int ROLE_RIGHT = 1;
    static final int ROLE_BOTH = 2;
}
