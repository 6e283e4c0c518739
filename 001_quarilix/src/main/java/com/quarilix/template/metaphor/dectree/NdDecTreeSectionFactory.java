package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.MetaphorDescriptorParser;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

/**
 * Section factory for parsing the dectree section.
 */
public class NdDecTreeSectionFactory extends MetaphorDescriptorParser {
  private NdDecTreeDescriptor lastDescriptor;

  /**
   * Create a new metaphor descriptor for this section.
   */
  protected NdDecisionMetaphorDescriptor createDescriptor() {
    return new NdDecTreeDescriptor();
  }

  /**
   * Get specific section name for this metaphor.
   */
  protected String getSectionName() {
    return "dectree";
  }

  /**
   * Build the descriptor from a structured template; returns null for any other template.
   */
  public NdDecTreeDescriptor buildDecTreeDescriptor(NdTemplate template) throws NdTemplateException {
    // A non-structured template yields null and leaves lastDescriptor holding the previous result.
    if (!(template instanceof NdStructuredTemplate)) {
      return null;
    }
    // The cast matches the type createDescriptor returns. The result is also kept as the last
    // descriptor built.
    lastDescriptor = (NdDecTreeDescriptor)super.buildDescriptor(template);
    return lastDescriptor;
  }

  /**
   * Process the content.
   */
  public void visit(NdNamedContent nc) throws NdTemplateException {
    super.visit(nc);
  }
}
