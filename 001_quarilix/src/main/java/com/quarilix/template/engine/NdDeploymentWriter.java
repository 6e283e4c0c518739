package com.quarilix.template.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes deployment.
 */
public class NdDeploymentWriter extends NdWriter {

	// Fields
	private NdContentGenerator contentGenerator;

	// Constructor
	/**
	 * Creates deployment writer.
	 */
	public NdDeploymentWriter() {
	}

	// Methods
	/**
	 * Indicates whether or not the writer should generate a namespace for the
	 * XML.
	 * 
	 * @param genNS
	 *            Indicates if a namespace for the XML should be generated.
	 */
	public void setUseNamespace(boolean genNS) {
		// Affects whether writeDeployment declares the namespace the reader checks for.
		super.setUseNamespace(genNS);
	}

	/**
	 * Writes deployment to the output stream.
	 * 
	 * @param deployment
	 *            Deployment to write to the output stream.
	 * @param out
	 *            Output stream.
	 * @exception IOException
	 *                if an I/O error occurs.
	 */
	public void write(NdDeployment deployment, OutputStream out)
		throws IOException
	{
		// Create writer on top of stream, matching the declared XML encoding
		Writer writer =
			new BufferedWriter(
				new OutputStreamWriter(out, "UTF-8"));

		// Serialize to the stream
		writer.write(serializeToString(deployment));
		// The writer is flushed but not closed, so the caller still owns and closes the stream.
		writer.flush();
	}

	/**
	 * Serializes deployment to string.
	 * 
	 * @param deployment
	 *            Deployment to serialize.
	 * @return the string containing the deployment.
	 */
	String serializeToString(NdDeployment deployment) {
		try {
			// Start with a text sink
			setWriter(new StringAccumulator());

			// Write the deployment
			writeDeployment(deployment);
			writeText("\n");

			// Extract the string
			String result = getWriter().toString();

			// Get rid of the writer and buffer since
			// we shouldn't generate any more
			setWriter(null);
			// The generator is only meaningful during one serialization and is rebuilt from the
			// settings each time.
			contentGenerator = null;

			return result;
		}
		catch (NdTemplateException templateException) {
			throw new NdTemplateRuntimeException(templateException);
		}
	}

	/**
	 * Serializes deployment to a byte buffer.
	 * 
	 * @param deployment
	 *            Deployment to serialize.
	 * @return buffer containing the deployment.
	 */
	Utf8ByteWriter serializeToBuffer(NdDeployment deployment) {
		try {
			// Start with a byte writer
			Utf8ByteWriter writer = new Utf8ByteWriter();
			setWriter(writer);

			// Write the deployment
			writeDeployment(deployment);
			writeText("\n");

			// Get rid of the writer since
			// we shouldn't generate any more
			setWriter(null);

			return writer;
		}
		catch (NdTemplateException templateException) {
			throw new NdTemplateRuntimeException(templateException);
		}
	}

	private void writeDeployment(NdDeployment deployment)
		throws NdTemplateException
	{
		// Write DTD, header, and root deployment element
		setIndent(0);
		writeText("<?xml version='1.0' encoding='UTF-8'?>\n");
		// The reader's resolveEntity matches this public id to skip loading the DTD when parsing
		// without validation.
		writeText("<!DOCTYPE deployment PUBLIC 'ideployment.dtd' ");
		writeText("'http://www.vendor.example/deployment.dtd'>\n");

		writeText("<deployment");

		// Add namespace
		if (useNamespace()) {
			// Written after "<deployment" and before '>', so the declaration is placed inside the
			// root start tag. The URI must match the reader's.
			pushNamespace("http://www.vendor.example/deployment");
		}
		writeChar('>');

		// Keep track of indenting
		indent();

		// Write name
		String name = deployment.getName();
		if (name != null) {
			writeStartTag("name");
			writeText(escapeText(name));
			writeEndTagWithBreak("name", true);
		}

		// Write project settings
		NdContentSection projectSettings = deployment.getProjectSettings();
		if (projectSettings != null) {

			// Obtain content generator for the section type
			this.contentGenerator =
				NdContentSection.createGenerator(projectSettings.getSectionName());

			// Write the single element as just settings
			((NdNamedContent) (projectSettings.getElements())[0])
				.accept(new NdDefaultContentVisitor() {
				public void visit(NdNamedContent content)
					throws NdTemplateException
				{
					String name = content.getName();
					// Mixed elements get no newline or indent between children, because that
					// whitespace would become part of their text.
					boolean isMixed =
						NdDeploymentWriter.this.contentGenerator.isElementMixed(
							name);
					// Written as "settings" because the reader maps that tag back to a "content"
					// root. Any nested element named content is renamed as well.
					if (name.equals("content")) {
						name = "settings";
					}
					NdDeploymentWriter.this.writeChar('<');
					NdDeploymentWriter.this.writeText(name);
					NdDeploymentWriter.this.writeChar('>');
					NdDeploymentWriter.this.indent();
					NdContentElement[] children = content.getElements();
					for (int j = 0; j < children.length; j++) {
						if (!isMixed) {
							NdDeploymentWriter.this.writeNewlineAndIndent();
						}
						children[j].accept(this);
					}
					NdDeploymentWriter.this.outdent();
					NdDeploymentWriter.this.writeEndTagWithBreak(name, isMixed);
				}
				public void visit(NdText text)
				{
					NdDeploymentWriter.this.writeText(
						NdDeploymentWriter.this.escapeText(text.getText()));
				}
			});
		}

		// Write descriptors
		NdDeploymentDescriptor[] descriptors =
			deployment.getDescriptors();
		for (int i = 0; i < descriptors.length; i++) {
			writeDescriptor(descriptors[i]);
		}

		// Write ending tag
		outdent();
		writeEndTag("deployment");

		// Remove namespace
		if (useNamespace()) {
			popNamespace();
		}
	}

	private void writeDescriptor(NdDeploymentDescriptor descriptor) {
		writeOpenTag("descriptor", true, false);

		// write use in generation attribute only if use in generation
		// is set to false
		if (!descriptor.useInGeneration()) {
			writeAttribute(NdDeploymentDescriptor.USE_IN_GENERATION_ATTRIBUTE, "false");
		}
		writeChar('>');
		indent();

		// Written before the replacements, because the reader's endReplacement expects the
		// descriptor's instantiation text already on the stack.
		writeStartTag("instantiation");
		writeText(
			escapeText(descriptor.getInstantiationName().getSerializedLocation()));
		writeEndTagWithBreak("instantiation", true);

		NdPathReplacement[] pathReplacements =
			descriptor.getPathReplacements();
		for (int i = 0; i < pathReplacements.length; i++) {
			writeReplacement(pathReplacements[i]);
		}
		outdent();
		writeEndTag("descriptor");
	}

	private void writeReplacement(NdPathReplacement pathReplacement) {
		writeStartTag("replacement");
		indent();

		// Target path first, then the source instantiation and source path. endReplacement pops
		// them in exactly the reverse order.
		writeStartTag("path");
		writeText(escapeText(pathReplacement.getDestinationPath()));
		writeEndTagWithBreak("path", true);

		writeStartTag("source");
		indent();
		writeStartTag("instantiation");
		writeText(
			escapeText(
				pathReplacement
					.getSourceInstantiationLocation()
					.getSerializedLocation()));
		writeEndTagWithBreak("instantiation", true);
		writeStartTag("path");
		writeText(
			escapeText(pathReplacement.getSourcePath()));
		writeEndTagWithBreak("path", true);
		outdent();
		writeEndTag("source");

		outdent();
		writeEndTag("replacement");
	}
}
