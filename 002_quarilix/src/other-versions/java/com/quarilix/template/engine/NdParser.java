package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeParser;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Provides common handling for SAX-based parsers.
 */
abstract class NdParser implements DocumentHandler, EntityResolver, ErrorHandler
{
	private boolean validating;
	private Parser xmlParser;
	private Locator locator;
	private Stack elementStack;

	private Vector templateErrors;
	private Vector parsedObjects;
	private Vector deferredErrors;
	private Vector deferredObjects;

	private NdRepositoryEntryAttribute [] documentAttributes;

	/**
	 * A stack entry for an open element. The collectingText flag decides whether characters()
	 * passes text to the object.
	 */
	static class StackEntry
	{
		Object object;
		boolean collectingText;

		StackEntry (Object object, boolean collectingText)
		{
			this.object = object;
			this.collectingText = collectingText;
		}
	}

	NdParser (boolean validating)
	{
		this.validating = validating;
	}

	/**
	 * The collections are replaced on every parse, so results of an earlier parse are not kept.
	 * The XML parser is reused if it was not released.
	 */
	void parseSource (InputSource source)
		throws SAXException, IOException
	{
		templateErrors = new Vector ();
		parsedObjects = new Vector ();
		deferredErrors = new Vector ();
		deferredObjects = new Vector ();

		prepareXmlParser ();
		xmlParser.parse (source);
	}

	/**
	 * The next parseSource builds a new parser, because prepareXmlParser only creates one when
	 * none is held.
	 */
	void releaseParser ()
	{
		xmlParser = null;
	}

	/**
	 * After parsing completes, call this to release state and
	 * make space available for garbage collection.
	 */
	void releaseState ()
	{
		// After this call the getters return null and the add methods fail until the next
		// parseSource.
		templateErrors = null;
		parsedObjects = null;
		deferredErrors = null;
		deferredObjects = null;
		locator = null;
		elementStack = null;
		documentAttributes = null;
	}

	NdRepositoryEntryAttribute [] getDocumentAttributes ()
	{
		return documentAttributes;
	}

	Vector getTemplateErrors ()
	{
		return templateErrors;
	}

	Vector getParsedObjects ()
	{
		return parsedObjects;
	}

	Vector getDeferredErrors ()
	{
		return deferredErrors;
	}

	Vector getDeferredObjects ()
	{
		return deferredObjects;
	}

	boolean isValidating ()
	{
		return validating;
	}

	/**
	 * Must be called after properties are set and before parsing occurs.
	 */
	private void prepareXmlParser ()
	{
		if (xmlParser == null) {
			if (validating) {
				xmlParser = NdXMLParserFactory.newValidatingXMLParser ();
			} else {
				xmlParser = NdXMLParserFactory.newNonValidatingXMLParser ();
			}

			// The factory gives null when no parser implementation can be loaded. That is reported
			// as an unchecked exception.
			if (xmlParser == null) {
				throw new NdTemplateRuntimeException (NdStrings.getString (
					"UnableToLoadXMLParserCheckCLASSPATH"));
			}

			xmlParser.setDocumentHandler (this);
			xmlParser.setEntityResolver (this);
			xmlParser.setErrorHandler (this);
		}
	}

	/**
	 * Warnings are rethrown like errors, so any warning stops the parse.
	 */
	public void warning (SAXParseException ex)
		throws SAXException
	{
		throw ex;
	}

	public void error (SAXParseException ex)
		throws SAXException
	{
		throw ex;
	}

	public void fatalError (SAXParseException ex)
		throws SAXException
	{
		throw ex;
	}

	public abstract void startElement (String tagName, AttributeList attrs)
		throws SAXException;

	public abstract void endElement (String tagName)
		throws SAXException;

	/**
	 * Wraps the SAX error with the current locator position in a template exception.
	 */
	void throwParseError (SAXException ex)
		throws NdTemplateException
	{
		throw new NdTemplateException (
			new ParseErrorInfo (
				NdStrings.getString ("Error"), locator, ex).toString ());
	}

	/**
	 * Subclasses can use these calls to add data to collections that
	 * need to be returned after the parser is used.  The details
	 * of each kind of data are relevent only to the given parser.
	 */
	void addTemplateError (NdTemplateException ex)
	{
		templateErrors.addElement (ex);
	}

	void addParsedObject (Object obj)
	{
		parsedObjects.addElement (obj);
	}

	void addDeferredError (NdTemplateException ex)
	{
		deferredErrors.addElement (ex);
	}

	void addDeferredObject (Object obj)
	{
		deferredObjects.addElement (obj);
	}

	void stopTextCollection ()
	{
		StackEntry entry;

		// Only the innermost open element stops collecting text.
		entry = (StackEntry) elementStack.peek ();
		entry.collectingText = false;
	}

	/**
	 * Base text implementation handles all of content.
	 */
	public void characters (char[] ch, int start, int length)
		throws SAXException
	{
		StackEntry entry;

		// SAX may split one run of text across several calls. Each chunk is added separately, and
		// only to the innermost element.
		entry = (StackEntry) elementStack.peek ();

		if (entry.collectingText && (entry.object instanceof TextAppender)) {
			((TextAppender) entry.object).addText (new String (ch, start, length));
		}
	}

	 /**
	  * Ignore whitespace outside of elements.
	  */
	 public void ignorableWhitespace (char [] ch, int start, int length)
	 {}

	/**
	 * Reads the repository entry attributes from the matching
	 * processing instruction.
	 */
	public void processingInstruction (String target, String data)
		throws SAXException
	{
		// Other processing instructions are ignored. If the matching one appears more than once,
		// the last one wins.
		try {
			if (!target.equals (NdRepositoryEntryAttribute.PI_NAME)) {
				return;
			}

			documentAttributes = NdRepositoryEntryAttributeParser.processAttributes (
				data);
		}
		catch (NdRepositoryException ex) {
			// Only the message of the repository error is kept in the SAX exception.
			throw new SAXException (ex.getMessage ());
		}
	}

	public void setDocumentLocator (Locator locator)
	{
		this.locator = locator;
	}

	public void startDocument ()
	{
		// The stack exists only after this call, so the stack methods must not be used before the
		// document starts.
		elementStack = new Stack ();
	}

	Object popObject ()
	{
		StackEntry entry;

		entry = (StackEntry) elementStack.pop ();
		return entry.object;
	}

	void popElement ()
	{
		// The bottom entry is never popped.
		if (elementStack.size () > 1) {
			elementStack.pop ();
		}
	}

	Object peekObject ()
	{
		StackEntry entry;

		entry = (StackEntry) elementStack.peek ();
		return entry.object;
	}

	/**
	 * Pushes object on stack as current element.
	 */
	void pushObject (Object obj)
	{
		// Text is collected only for objects that are TextAppenders.
		pushEntry (obj, obj instanceof TextAppender);
	}

	void pushEntry (Object obj, boolean collectingText)
	{
		elementStack.push (new StackEntry (obj, collectingText));
	}

	boolean isStackEmpty ()
	{
		return elementStack.empty ();
	}

	int getStackDepth ()
	{
		return elementStack.size ();
	}

	/**
	 * Reduces stack back to given depth.
	 */
	void truncateStack (int depth)
	{
		// The depth should not exceed the current size, because growing the stack this way would
		// add null entries.
		elementStack.setSize (depth);
	}

	public void endDocument ()
	{}


	/**
	* Used to resolve entity references.
	*
	* @param publicId The public ID, looked up as a class resource.
	* @param systemId The system ID.
	* @return an InputSource for the resource, or null to use the
	*         default resolution.
	*/
	public InputSource resolveEntity (String publicId, String systemId)
	{
		// The public ID is looked up as a class resource. Returning null leaves resolution by
		// system ID to the parser.
		InputSource inputSource = null;

		if (publicId != null) {
			InputStream dtdStream = null;

			dtdStream = getClass ().getResourceAsStream (publicId);

			if (dtdStream != null) {
				inputSource = new InputSource (dtdStream);
			}
		}

		return inputSource;
	}
}
