package com.quarilix.template.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Converts a deployment into its xml form.
 */

public class NdDeploymentWriter extends NdWriter {
  
  /**
   * Saves the given deployment to the given stream in utf-8 encoding.
   * @param deployment the deployment to write.
   * @param output the target stream to write to.
   */
  public void write(NdDeployment deployment, OutputStream output)
      throws IOException {
    /* fetch the string */
    Writer writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
    // The stream is flushed but not closed; closing it is left to the caller.
    writer.write(toXmlString(deployment));
    writer.flush();
  }

  String toXmlString(NdDeployment deployment) {
    String result;
    try {
      setOutput(new StringAccumulator());
      writeDeployment(deployment);
  
  
      /* finish with one newline */
      writeString("\n");
      result = getOutput().toString();
      setOutput(null);
      // Cleared so the visitor for a later deployment cannot pick up a stale generator.
      contentGenerator = null;
    } catch (NdTemplateException e) {
      // the internal string store is not expected to fail, therefore
      // we change it to a runtime exception
      throw new NdTemplateRuntimeException(e);
    }
    return result;
  }
  
  Utf8ByteBuffer toUtf8Buffer(NdDeployment deployment) {
    Utf8ByteBuffer buffer;
    try {
      buffer = new Utf8ByteBuffer();
      setOutput(buffer);

      writeDeployment(deployment);
      
      writeString("\n");
      setOutput(null);
    } catch (NdTemplateException e) {
      throw new NdTemplateRuntimeException(e);
    }
    return buffer;
  }
  
  /** used to generate project settings content */
  private NdContentGenerator contentGenerator;
  
  /**
   * Writes the given deployment to the current output.
   */
  private void writeDeployment(NdDeployment deployment)
      throws NdTemplateException {
    /* set indent first to zero */
    resetIndent();
  
    String xml = "<?xml version='1.0' encoding='UTF-8'?>\n";
    writeString(xml);
  
    /* write the repository entry attributes */
    writeProcessingInstruction(deployment.getRawRepositoryEntryAttributes());
  
    // The public identifier is the one NdDeploymentReader maps to an empty stream when not
    // validating. Reading this output back therefore never fetches the system identifier.
    String doctype = "<!DOCTYPE deployment PUBLIC " + "'ideployment.dtd' "
        + "'http://dtd.example/deployment.dtd'>\n";
    writeString(doctype);
  
    /* write the deployment root element */
    writeStartTag("deployment");
    increaseIndent();
    
    /* write the name */
    String deploymentName = deployment.getName(); 
    if (deploymentName != null) {
      writeStartTag("name");
      writeString(escapeXml(deploymentName, false));
      writeEndTagWithIndent("name", true);
    }
  
    /* write the project settings */
    NdContentSection projectSettings = deployment.getProjectSettings();
    if (projectSettings != null) {
      // Kept in a field because the anonymous visitor below reads it to decide which elements hold
      // mixed content.
      contentGenerator = NdContentSection
          .createGenerator(projectSettings.getSectionName());

      ((NdNamedContent) projectSettings.getElements()[0])
          .accept(new NdDefaultContentVisitor() {

            /*
             * although the visit does not throw an exception itself -
             * "writeString()" does. Therefore we must provide this
             * exception-clause here.
             */
            public void visit(NdNamedContent elem) throws NdTemplateException {
              String tagName = elem.getName();

              /* whether the element has mixed content */
              boolean mixed = contentGenerator.isElementMixed(tagName);

              // NdDeploymentReader creates a root element named "content" for the settings tag,
              // and this rename reverses that.
              if (tagName.equals("content")) {
                /* the root content element is written as "settings" */
                tagName = "settings";
              }

              /* write start tag - content is already indented */
              writeChar('<');
              writeString(tagName);
              writeChar('>');

              increaseIndent();
              NdContentElement[] children = elem.getElements();

              /* write all children */
              for (int i = 0; i < children.length; i++) {
                // Mixed content gets no newline or indent, since either would become part of the
                // element's text when read back.
                if (!mixed) {
                  writeNewlineIndent();
                }
                children[i].accept(this);
              }

              decreaseIndent();

              /* write the end tag */
              writeEndTagWithIndent(tagName, mixed);
            }

            public void visit(NdText elem) {
              writeString(escapeXml(elem.getText(), false));
            }
          });
    }
  
    /* the descriptors */
    NdDeploymentDescriptor[] descriptors = deployment.getDescriptors();
    for (int i = 0; i < descriptors.length; i++) {
      writeDescriptor(descriptors[i]);
    }
    decreaseIndent();
    writeEndTag("deployment");
  }
  
  /**
   * Writes the given descriptor to the current output.
   */
  private void writeDescriptor(NdDeploymentDescriptor descriptor) {
  
    /* open the descriptor tag */
    writeStartTagOpen("descriptor", false);
    
    /* set the optional "use-in-generation"-attribute */
    if (!descriptor.useInGeneration()) {
      // Written only for false, because the reader treats a missing attribute as true.
      writeAttribute("use-in-generation", "false");
    }
    writeChar('>');
    
    increaseIndent();
    writeStartTag("instantiation");
    // The instantiation must be written before the replacements, because the reader's
    // endReplacement expects the descriptor's instantiation collector already on its stack.
    writeString(escapeXml(descriptor.getInstantiationName().getSerializedName(), false));
    writeEndTagWithIndent("instantiation", true);
    
    /* the replacements */
    NdPathReplacement[] replacements = descriptor.getPathReplacements();
    for (int i = 0; i < replacements.length; i++) {
      writeReplacement(replacements[i]);
    }
    decreaseIndent();
    writeEndTag("descriptor");
  }
  
  /**
   * Writes the replacement instruction.
   */
  private void writeReplacement(NdPathReplacement replacement) {
    writeStartTag("replacement");
    increaseIndent();
    
    // The order is destination path, source instantiation, source path, which
    // NdDeploymentReader.endReplacement pops in reverse. Swapping them would mix up the paths.
    writeStartTag("path");
    writeString(escapeXml(replacement.getDestinationPath(), false));
    writeEndTagWithIndent("path", true);
    
    writeStartTag("source");
    increaseIndent();
    
    writeStartTag("instantiation");
    writeString(escapeXml(replacement.getSourceInstantiationName().getSerializedName(), false));
    writeEndTagWithIndent("instantiation", true);
    
    writeStartTag("path");
    writeString(escapeXml(replacement.getSourcePath(), false));
    writeEndTagWithIndent("path", true);
    
    decreaseIndent();
    writeEndTag("source");

    decreaseIndent();
    writeEndTag("replacement");
  }  
}
