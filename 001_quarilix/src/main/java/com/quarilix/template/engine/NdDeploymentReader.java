/*
 * Parses deployment XML with SAX into an NdDeployment by keeping partial objects on the base
 * parser's object stack. startElement and endElement map each tag to a code and call matching
 * helpers: start helpers push objects, and end helpers pop them, build the piece and attach it to
 * the object left below. The pops rely on nesting order: a deployment holds a name, settings and
 * descriptors, and each descriptor gives its instantiation before its replacements. Each
 * replacement gives its target path before its source instantiation and source path. The
 * inProjectSettings flag, shared by the helpers, makes a name tag inside settings become named
 * content instead of the deployment name.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads deployments from XML.
 */
class NdDeploymentReader
	extends NdSAXParser
	implements NdInnovatorConstants
{

	// Constants
	private static final int NONE = -1;
	private static final int DEPLOYMENT = 0;
	private static final int NAME = 1;
	private static final int DESCRIPTOR = 2;
	private static final int REPLACEMENT = 3;
	private static final int PATH = 4;
	private static final int SOURCE = 5;
	private static final int INSTANTIATION = 6;
	private static final int SETTINGS = 7;
	private static final int PROLOGUE = 8;
	private static final int ELEMENT = 9;
	private static final int ITEM = 10;
	private static final int VALUE = 11;

	/**
	 * Maps local tag names to the codes used by both switches; a name missing from the table
	 * leaves the code at NONE.
	 */
	private static Hashtable tagCodes = new Hashtable(11, 1.0f);

	static {
		tagCodes.put("deployment", new Integer(DEPLOYMENT));
		tagCodes.put("name", new Integer(NAME));
		tagCodes.put("descriptor", new Integer(DESCRIPTOR));
		tagCodes.put("replacement", new Integer(REPLACEMENT));
		tagCodes.put("path", new Integer(PATH));
		tagCodes.put("source", new Integer(SOURCE));
		tagCodes.put("instantiation", new Integer(INSTANTIATION));
		tagCodes.put("settings", new Integer(SETTINGS));
		tagCodes.put("prologue", new Integer(PROLOGUE));
		tagCodes.put("element", new Integer(ELEMENT));
		tagCodes.put("item", new Integer(ITEM));
		tagCodes.put("value", new Integer(VALUE));
	}

	// Fields
	private boolean inProjectSettings;

	NdDeploymentReader() {
		this(false);
	}

	NdDeploymentReader(boolean useNamespace) {
		super(null, useNamespace);
	}

	NdDeployment parseString(String string, NdRepository repository)
		throws NdTemplateException
	{
		return parseReader(new StringReader(string), repository);
	}

	NdDeployment parseReader(Reader reader, NdRepository repository)
		throws NdTemplateException
	{
		return parseSource(new InputSource(reader), repository);
	}

	NdDeployment parseStream(InputStream stream, NdRepository repository)
		throws NdTemplateException
	{
		return parseSource(new InputSource(stream), repository);
	}

	NdDeployment parseSource(InputSource source, NdRepository repository)
		throws NdTemplateException
	{
		// Resetting the flag means a reader reused after a parse that failed inside settings does
		// not treat the next deployment's name as settings content.
		inProjectSettings = false;

		return readDeployment(source);
	}

	void handleInstantiation(NdInstantiation instantiation)
		throws SAXException
	{
		// Deployments hold only descriptors, so any nested instantiation or template reported by
		// the base parser aborts the parse.
		throw new SAXException(NdStrings.getString("InvalidSubInstantiation"));
	}

	void handleTemplate(NdTemplate template) throws SAXException {
		throw new SAXException(NdStrings.getString("InvalidSubTemplate"));
	}

	/**
	 * Synchronized because the object stack and inProjectSettings belong to this instance, so two
	 * parses on one reader would mix their frames; after a good parse the stack holds only the
	 * NdDeployment left by endDeployment.
	 */
	private synchronized NdDeployment readDeployment(InputSource source)
		throws NdTemplateException
	{
		// Parse the deployment
		NdDeployment deployment = null;

		try {
			parse(source);
			deployment = (NdDeployment) popObject();
		}
		catch (SAXException saxException) {
			detach();
			rethrowAsTemplateException(saxException);
		}
		catch (IOException ioException) {
			detach();
			throw new NdTemplateException(ioException);
		}
		catch (ClassCastException castException) {
			detach();
			throw new NdTemplateException(castException);
		}
		finally {
			dispose();
		}

		return deployment;
	}

	/**
	 * Resolves the deployment DTD to an empty document for non-validating
	 * parsing.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
		throws IOException
	{
		InputSource source;
		// NdDeploymentWriter emits this public id in its DOCTYPE; answering it with an empty
		// stream keeps a non-validating parse from loading the DTD at the system id.
		if (!isValidating() && "ideployment.dtd".equals(publicId)) {
			// Return empty DTD
			ByteArrayInputStream stream = new ByteArrayInputStream(new byte[0]);
			source = new InputSource(stream);
		}
		else {
			// Defer to base class behavior
			source = super.resolveEntity(publicId, systemId);
		}
		return source;
	}

	public void startElement(
		String namespace,
		String localName,
		String qualifiedName,
		Attributes attributes)
		throws SAXException
	{
		// Find what we're dealing with
		int elementValue = NdDeploymentReader.NONE;
		// Without namespaces any namespace is accepted and tags match by local name alone; with
		// them only this namespace counts, so a known local name under another namespace reaches
		// the default case and fails.
		if (!useNamespace() || "http://www.vendor.example/deployment".equals(namespace)) {
			Integer element = (Integer) NdDeploymentReader.tagCodes.get(
				localName);
			if (element != null) {
				elementValue = element.intValue();
			}
		}

		switch (elementValue) {
			case DEPLOYMENT :
				startDeployment();
				break;

			case NAME :
				startNamedElement(localName);
				break;

			case DESCRIPTOR :
				startDescriptor(attributes);
				break;

			case REPLACEMENT :
				// Nothing to do until the element ends
				break;

			case PATH :
				startText();
				break;

			case SOURCE :
				// Nothing to do until the element ends
				break;

			case INSTANTIATION :
				startText();
				break;

			case SETTINGS :
				startProjectSettings();
				break;

			case PROLOGUE :
			case ELEMENT :
			case ITEM :
				// Named content of the project settings
				startNamedContent(localName, false);
				break;

			case VALUE :
				// Mixed named content of the project settings
				startNamedContent(localName, true);
				break;

			default :
				throw new SAXException(
					NdStrings.format1("UnknownDeploymentTag", localName));
		}
	}

	public void endElement(String namespace, String localName, String qualifiedName)
		throws SAXException
	{
		// If the uri is required, is it ours -- if not required,
		// does the local name match one we recognize
		int elementValue = NdDeploymentReader.NONE;
		if (!useNamespace() || "http://www.vendor.example/deployment".equals(namespace)) {
			Integer element = (Integer) NdDeploymentReader.tagCodes.get(
				localName);
			if (element != null) {
				elementValue = element.intValue();
			}
		}

		try {
			switch (elementValue) {
				case DEPLOYMENT :
					endDeployment();
					break;

				case NAME :
					endName();
					break;

				case DESCRIPTOR :
					endDescriptor();
					break;

				case REPLACEMENT :
					endReplacement();
					break;

				case PATH :
				case INSTANTIATION :
					disableText();
					break;

				case SETTINGS :
					endProjectSettings();
					break;

				case PROLOGUE :
				case ELEMENT :
				case ITEM :
				case VALUE :
					// Finish the named content
					endIgnoredElement();
					break;

				default :
					// Ignore elements we don't know about
					break;
			}
		}
		catch (NdTemplateException e) {
			// Wrapping lets an NdTemplateException from the descriptor or replacement checks leave
			// the SAX callback; readDeployment then passes it to rethrowAsTemplateException.
			throw new SAXException(e);
		}
	}

	private void startDeployment() {
		// The deployment stays below its descriptor vector until endDeployment pops the vector;
		// readDeployment then pops the deployment itself.
		pushObject(new NdDeployment());
		pushObject(new Vector());
	}

	private void endDeployment() {
		Vector descriptors = (Vector) popObject();
		NdDeployment deployment = (NdDeployment) peekObject();
		deployment.setDescriptors(descriptors);
	}

	private void startProjectSettings() {
		// Create new content section and add it to deployment
		NdContentSection projectSettings =
			new NdContentSection("adv", false);

		// Add settings to the deployment
		Vector descriptorStack = (Vector) popObject();
		NdDeployment deployment = (NdDeployment) peekObject();
		pushObject(descriptorStack);
		deployment.setProjectSettings(projectSettings);

		// Start element
		NdNamedContent content = new NdNamedContent("content");
		projectSettings.addElement(content);
		pushFrame(content, false);

		// Flag in project settings
		inProjectSettings = true;
	}

	private void endProjectSettings() {
		popObject(); // Discard content element

		// Done with project settings
		inProjectSettings = false;
	}

	private void startNamedContent(String name, boolean isMixed) {
		// Add ourselves to our parent
		NdNamedContent content = new NdNamedContent(name);
		// The parent must be an NdNamedContent on top of the stack, so these tags only work inside
		// settings; elsewhere the cast fails.
		NdNamedContent parent = (NdNamedContent) peekObject();
		parent.addElement(content);

		// Push ourselves onto the stack
		pushFrame(content, isMixed);
	}

	private void endIgnoredElement() {
		popObject(); // Discard content element
	}

	private void startNamedElement(String name) {
		// Handle the name
		if (inProjectSettings) {
			startNamedContent(name, true);
		}
		else {
			startText();
		}
	}

	private void endName() {
		if (inProjectSettings) {
			endIgnoredElement();
		}
		else {
			TextContent name = (TextContent) popObject();

			Vector descriptorStack = (Vector) popObject();
			NdDeployment deployment = (NdDeployment) peekObject();
			pushObject(descriptorStack);

			deployment.setName(name.getText());
		}
	}

	private void startDescriptor(Attributes attributes) {
		// A SAX parser may reuse its Attributes object after startElement returns, so a copy is
		// kept below the replacement vector until endDescriptor.
		pushObject(new AttributesImpl(attributes));
		pushObject(new Vector());
	}

	private void endDescriptor() throws NdTemplateException {
		// Pop the parts of the descriptor
		TextContent instantiation = (TextContent) popObject();
		Vector pathReplacements = (Vector) popObject();
		Attributes attributes = (Attributes) popObject();

		// Parent descriptor vector
		Vector descriptorStack = (Vector) peekObject();

		// Create descriptor
		NdLocation location =
			NdLocationFactory.createLocation(instantiation.getText());
		// A null location passes this check and is stored as the descriptor's name; only a
		// relative one is rejected.
		if (location != null && !location.isAbsolute()) {
			throw new NdTemplateException(NdStrings.format1(
				"InstNameNotGlobal",
				instantiation));
		}

		// Determine if this descriptor's instantiation name should be used in
		// generation and set the flag appropriately.
		boolean useInGen = true;
		if (attributes != null) {
			String useInGenValue =
				attributes.getValue("", NdDeploymentDescriptor.USE_IN_GENERATION_ATTRIBUTE);
			if (useInGenValue != null) {
				// Only the exact value "false" turns generation off; a missing attribute or
				// another value, such as "FALSE", keeps the default true.
				if (useInGenValue.equals("false")) {
					useInGen = false;
				}
			}
		}

		// Add it to the deployment
		descriptorStack.addElement(
			new NdDeploymentDescriptor(location, pathReplacements, useInGen));
	}

	private void startText() {
		pushObject(new TextContent());
	}

	private void endReplacement() throws NdTemplateException {
		// With one replacement the stack holds, from bottom to top: deployment, descriptor vector,
		// attributes, replacement vector, instantiation text, target path, source instantiation,
		// source path; these three pops take the last three in reverse.
		TextContent sourcePath = (TextContent) popObject();
		TextContent sourceInstantiation = (TextContent) popObject();
		TextContent targetPath = (TextContent) popObject();

		NdLocation location =
			NdLocationFactory.createLocation(sourceInstantiation.getText());
		// Source instantiations must be absolute, like descriptor instantiations.
		if (!location.isAbsolute()) {
			throw new NdTemplateException(NdStrings.format1(
				"InstNameNotGlobal",
				sourceInstantiation));
		}

		NdPathReplacement pathReplacement = new NdPathReplacement(
			targetPath.getText(),
			location,
			sourcePath.getText());

		// Reach the replacement vector below the descriptor's instantiation text
		TextContent text = (TextContent) popObject();
		Vector descriptorStack = (Vector) peekObject();
		pushFrame(text, false);

		descriptorStack.addElement(pathReplacement);
	}
}
