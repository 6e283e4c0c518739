/*
 * Contract for producing a named output: generate renders one content item through a
 * TemplateRenderer into an output container and returns a String, and each generator also names
 * its output and supplies a graph visitor strategy.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.graph.DagVisitor;
import com.quarilix.template.metaphor.graph.MetaphorGraph;

public interface ContentGenerator {

    public String generate(TemplateRenderer renderer, NdContentContainer output, NdNamedContent content) throws TemplateRenderException;

    public String getOutputName();

    public DagVisitor getGeneratorStrategy(MetaphorGraph metaphorGraph);
}
