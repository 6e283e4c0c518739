/*
 * Keeps one metaphor model with its renderer context, path and cacheable flag, and gathers the
 * rules added to it. Each addRule call both appends a RuleSetCodeGenerator.Rule to an ordered list
 * and records the rule's container under its arg name, so getRules and getContainer read the same
 * rules two ways.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TextWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MetaphorGraph {

    private final TemplateRenderer context;
    private NdGraphMetaphorModel metaphor;
    /**
     * Keyed by the rule's arg; adding a second rule with the same arg replaces the entry here,
     * while both rules stay in the list.
     */
    private Map containers;
    // rules in the order they were added
    private List rules;
    private String label;

    private String path;
    private boolean cacheable;

    public MetaphorGraph(TemplateRenderer arbiterContext, NdGraphMetaphorModel model, String path, boolean cacheable) {
        this.context = arbiterContext;
        this.metaphor = model;
        this.rules = new ArrayList();
        this.containers = new HashMap();
        this.path = path;
        this.cacheable = cacheable;
    }

    /**
     * Reads the generator from the renderer context on every call rather than holding its own
     * copy.
     */
    TextWriter getCache() {
        return context.getGenerator();
    }

    public NdGraphMetaphorModel getMetaphor() {
        return metaphor;
    }

    public String getPath() {
        return path;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public TemplateRenderer getContext() {
        return this.context;
    }

    public String getLabel() {
        return label;
    }

    public String getMetaphorName() {
        return this.metaphor.getMetaphorName();
    }

    /**
     * Keeps the list and the map in step: every rule goes into both, the list in call order and
     * the map by arg.
     */
    void addRule(String arg, NdContentContainer rule, boolean skipFail, Long evaluationPriorityNumber) {
        rules.add(new RuleSetCodeGenerator.Rule(arg, rule, skipFail, evaluationPriorityNumber));
        this.containers.put(arg, rule);
    }

    void reset() {
    }

    void addRule(String arg, NdContentContainer rule, boolean skipFail) {
        // The three-argument overload gives the rule an evaluation priority of 0.
        addRule(arg, rule, skipFail, new Long(0));
    }

    public NdContentContainer getContainer(String containerName) {
        return (NdContentContainer) containers.get(containerName);
    }

    /**
     * Returns the list field itself, so callers see later additions.
     */
    List getRules() {
        return this.rules;
    }
}
