/*
 * Builds objects from an XML template or instantiation document by keeping a stack of frames, one
 * for each open element. Subclasses do the element-specific work and supply handleTemplate and
 * handleInstantiation. A root parser creates its XMLReader in parse. A nested parser built from a
 * parent takes over the parent's reader until restoreParentHandlers hands the reader back. Results
 * and errors collect in four vectors, which parse resets on each run. The locator lives on the
 * root of the parent chain, so every parser in the chain reports positions in the outer document.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

abstract class NdSAXParser implements ContentHandler, EntityResolver, ErrorHandler
{
    // maintain state information for each element on the stack
    private static class FrameState
    {
        FrameState(Object content, boolean collectText)
        {
            this.content = content;
            this.collectText = collectText;
        }
        
        /**
         * The object built for this element; characters only passes text on when this is a
         * TextAppender.
         */
        Object content;
        /**
         * Set by pushFrame and cleared by disableText; while false, character data for this
         * element is dropped.
         */
        boolean collectText;
        /**
         * Becomes true once a non-blank chunk has been applied to an NdXmlElement. Pushing a child
         * frame resets it to false, so the next chunk begins a new text run and its leading
         * whitespace is dropped.
         */
        boolean textStarted;
        /**
         * Trailing whitespace held back from the last applied chunk. It is prepended only if more
         * non-blank text arrives in the same run, so a run's trailing whitespace is never applied.
         */
        String pendingSpace = "";
    }

    /**
     * Root-parser constructor. The reader, result vectors and stack stay null until parse and
     * startDocument run, so parse must come before any getter or add method is used.
     */
    NdSAXParser(NdTemplateManager manager, boolean validating)
    {
        this.manager = manager;
        this.validating = validating;
    }

    /**
     * Nested-parser constructor. The parent's reader must already exist. All three callbacks are
     * redirected here at once, so the parent gets no events until restoreParentHandlers runs. The
     * stack is created here so frames can be pushed without a startDocument call.
     */
    NdSAXParser(NdSAXParser parent)
    {
        this.parent = parent;
        this.xmlReader = parent.xmlReader;
        this.manager = parent.manager;
        this.validating = parent.validating;
        elementStack = new Stack();
        this.errors = new Vector();
        this.objects = new Vector();
        this.deferredExceptions = new Vector();
        this.deferredObjects = new Vector();
        this.namespaceEnabled = false;
        xmlReader.setContentHandler(this);
        xmlReader.setErrorHandler(this);
        xmlReader.setEntityResolver(this);
    }

    /**
     * Hands the shared reader back to the parent. Until this is called, every SAX event keeps
     * arriving at this nested parser.
     */
    void restoreParentHandlers()
    {
        xmlReader.setContentHandler(parent);
        xmlReader.setErrorHandler(parent);
        xmlReader.setEntityResolver(parent);
    }

    void parse(InputSource source) throws SAXException, IOException
    {
        // Fresh vectors on each run keep results from an earlier parse out of this one, and
        // reusing the same instance is possible because configureReader reinstalls the handlers.
        errors = new Vector();
        objects = new Vector();
        deferredExceptions = new Vector();
        deferredObjects = new Vector();
        namespaceEnabled = false;
        configureReader();
        xmlReader.parse(source);
    }

    void detach()
    {
        // Release the XML reader, leaving dummy handlers installed on it
        //
        xmlReader.setContentHandler(new DummyContentHandler());
        // Every handler is replaced before the reference is dropped, so the reader keeps no link
        // to this parser. The collected results stay readable, and a later parse would get a new
        // reader from configureReader.
        xmlReader.setErrorHandler(new DummyErrorHandler());
        xmlReader.setEntityResolver(new DummyEntityResolver());
        xmlReader = null;
    }

    void dispose()
    {
        // After detach the reader is already null and the handlers are already dummies, so this
        // step is skipped.
        if (xmlReader != null)
        {
            xmlReader.setContentHandler(new DummyContentHandler());
            xmlReader.setErrorHandler(new DummyErrorHandler());
            xmlReader.setEntityResolver(new DummyEntityResolver());
        }
        // After this, the getters return null and the add, stack and character methods cannot run,
        // so dispose must be the last call on the parser.
        errors = null;
        objects = null;
        deferredExceptions = null;
        deferredObjects = null;
        locator = null;
        elementStack = null;
    }

    protected boolean useNamespace()
    {
        return namespaceEnabled;
    }

    protected void setUseNamespace(boolean useNamespace)
    {
        namespaceEnabled = useNamespace;
    }

    Vector getErrors()
    {
        return errors;
    }

    Vector getObjects()
    {
        return objects;
    }

    Vector getDeferredExceptions()
    {
        return deferredExceptions;
    }

    Vector getDeferredObjects()
    {
        return deferredObjects;
    }

    boolean isValidating()
    {
        return validating;
    }

    private void configureReader()
    {
        // Create a validating or non-validating reader as configured
        //
        if (xmlReader == null)
        {
            // The validating flag picks the factory method. A reader is only created when none
            // exists, which is the case for root parsers and for detached ones.
            xmlReader = (validating
                         ? NdXMLParserFactory.newValidatingXMLReader()
                         : NdXMLParserFactory.newNonValidatingXMLReader());
            // The factory can yield null; that is turned into an unchecked error instead of
            // failing later in parse.
            if (xmlReader == null)
                throw new NdTemplateRuntimeException(
                    NdStrings.getString("UnableToLoadXMLParserCheckCLASSPATH"));
        }
        // Set XML parser properties, here so can rerun repeatedly with same parser
        //
        try
        {
            // Namespace processing on means startElement receives namespace URIs and local names.
            // Prefixes off means xmlns declarations are not reported as attributes.
            xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
        }
        catch (SAXNotRecognizedException e)
        {
            // A reader that rejects either feature cannot be used, so setup aborts with an
            // unchecked exception that wraps the cause.
            throw new NdTemplateRuntimeException(e);
        }
        catch (SAXNotSupportedException e)
        {
            throw new NdTemplateRuntimeException(e);
        }
        // Handlers are set on every call, which also takes the reader back from any nested parser
        // left installed.
        xmlReader.setContentHandler(this);
        xmlReader.setEntityResolver(this);
        xmlReader.setErrorHandler(this);
    }

    // --- ErrorHandler ------------------------------------------------------

    // error reporting functions rethrow the exception
    // override in sub-classes to support different error handling

    public void warning(SAXParseException exception) throws SAXException
    {
        // Warnings count as failures too, so by default any warning ends the parse.
        throw exception;
    }

    public void error(SAXParseException exception) throws SAXException
    {
        throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException
    {
        throw exception;
    }

    // Rethrows an error from the parser as a checked exception whose message
    // integrates locator information.
    //
    void rethrowAsTemplateException(SAXException cause) throws NdTemplateException
    {
        // The message uses the root parser's locator, so the line and column refer to the
        // outermost document even when a nested parser reports the error.
        NdTemplateException newex = new NdTemplateException(
            new ParseErrorRecord(NdStrings.getString("Error"), getRootLocator(), cause).
            toString());
        throw newex;
    }

    // Errors gathered during handling in addition to exceptions thrown
    //
    void addException(NdTemplateException err)
    {
        errors.addElement(err);
    }

    // Objects stored in addition to those that represent errors that occurred
    //
    void addObject(Object object)
    {
        objects.addElement(object);
    }

    // Deferred handling for nested elements
    //
    void addDeferredException(NdTemplateException err)
    {
        deferredExceptions.addElement(err);
    }
    
    void addDeferredObject(Object object)
    {
        deferredObjects.addElement(object);
    }

    // Stops text collection for the element on top of the stack.
    //
    void disableText()
    {
        ((FrameState) elementStack.peek()).collectText = false;
    }
    
    /**
     * SAX may split one text run into several calls, so the state between chunks is kept in the
     * frame. A frame must be on the stack, or peek throws EmptyStackException.
     */
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        FrameState frame = (FrameState) (elementStack.peek());
        if (frame.collectText && frame.content instanceof TextAppender)
        {
            TextAppender content = (TextAppender) frame.content;
            String s = new String(ch, start, length);
            // NdXmlElement content gets whitespace-normalised text. NdAbstractContentElement
            // content gets each chunk untouched. Any other appender gets raw text through addText.
            if (content instanceof NdXmlElement)
            {
                // XML elements receive trimmed, non-empty text only; whitespace between
                // chunks is held back until more text follows
                String t = s.trim();

                // Whitespace-only chunks are never applied on their own to XML elements.
                if (t.length() > 0)
                {
                    // The trimmed text begins right after the leading whitespace, so its first
                    // index is that whitespace's length. For s = "  foo bar \n", t = "foo bar",
                    // lead = 2, and " \n" is held back.
                    int lead = s.indexOf(t);
                    // The first chunk of a run drops its leading whitespace. Later chunks get back
                    // the held whitespace plus their own leading whitespace. For chunks "a " and "
                    // b", the calls are applyText("a") and then applyText("  b").
                    String prefix = frame.textStarted
                                    ? frame.pendingSpace + s.substring(0, lead)
                                    : "";
                    ((NdXmlElement) content).applyText(prefix + t, true);
                    frame.textStarted = true;
                    // Whatever follows the trimmed text is held, not applied, because only further
                    // text decides whether it is interior space.
                    frame.pendingSpace = s.substring(lead + t.length());
                }
                else if (frame.textStarted)
                {
                    // A blank chunk inside a run is added to the held whitespace. A blank chunk
                    // before any text is dropped.
                    frame.pendingSpace += s;
                }
            }
            else if (content instanceof NdAbstractContentElement)
            {
                ((NdAbstractContentElement) content).applyText(s, true);
            }
            else
            {
                // No trimming here: every character of the chunk, whitespace included, is passed
                // on.
                content.addText(s);
            }
        }
    }

    /**
     * Whitespace that the reader reports as ignorable is dropped for all frames.
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
    {
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
        // Stored on the root parser, so a nested parser's locator replaces the shared one.
        setRootLocator(locator);
    }

    // With processing of nested documents, we need
    // the root of the document for accurate line/col numbers
    //
    private void setRootLocator(Locator locator)
    {
        getRootParser().locator = locator;
    }

    private Locator getRootLocator()
    {
        return getRootParser().locator;
    }

    private NdSAXParser getRootParser()
    {
        // Follows parent links to the end of the chain; a root parser returns itself.
        NdSAXParser topparser = this;
        while (topparser.parent != null)
            topparser = topparser.parent;
        return topparser;
    }

    /**
     * Handle the completed instantiation document. Handling is provided by
     * descendants of the parser.
     * @param	instantiation	The parsed instantiation document
     */
    abstract void handleInstantiation(NdInstantiation instantiation) throws SAXException;

    /**
     * Handle the completed template document. Handling is provided by
     * descendants of the parser.
     * @param	template	The parsed template document
     */
    abstract void handleTemplate(NdTemplate template) throws SAXException;

    /**
     * Set up stack for handling all the elements within the document
     */
    public void startDocument()
    {
        // A new stack per document throws away any frames left over from an earlier parse.
        elementStack = new Stack();
    }

    public void endDocument()
    {
    }

    Object popObject()
    {
        // This pop has no guard, unlike popFrame; on an empty stack it throws EmptyStackException.
        return ((FrameState) elementStack.pop()).content;
    }

    // Pops the top frame unless it is the only one left on the stack.
    //
    void popFrame()
    {
        // The bottom frame is never removed here, so peekObject and characters still have a frame
        // after the outermost element closes.
        if (elementStack.size() > 1)
            elementStack.pop();
    }

    Object peekObject()
    {
        return ((FrameState) (elementStack.peek())).content;
    }

    void pushObject(Object obj)
    {
        // By default only TextAppender content collects text; pushFrame lets a caller decide
        // otherwise.
        pushFrame(obj, (obj instanceof TextAppender));
    }

    // Whether the element collects text is decided at push time and stored
    // in the frame state for use by the character handling method
    //
    void pushFrame(Object obj, boolean collect)
    {
        // A child element ends the parent's current text run.
        if (!elementStack.isEmpty())
            ((FrameState) elementStack.peek()).textStarted = false;
        elementStack.push(new FrameState(obj, collect));
    }

    boolean isStackEmpty()
    {
        return elementStack.empty();
    }

    int getStackDepth()
    {
        return elementStack.size();
    }

    void truncateStack(int newSize)
    {
        // Pairs with getStackDepth: save the depth, then truncate to it to drop every frame at
        // that index and above in one step.
        elementStack.setSize(newSize);
    }
    
    Object getObjectAt(int pos)
    {
        // Index 0 is the bottom frame, because Stack pushes by appending to the underlying Vector.
        return ((FrameState) elementStack.elementAt(pos)).content;
    }

    NdSAXParser getParent()
    {
        return parent;
    }

    TemplateFactory getTemplateRepository()
    {
        // The three repository getters forward to the manager the parser was built with; nested
        // parsers use the same manager as their parent.
        return manager.getRegistry();
    }

    InstantiationFactory getDefinitionRepository()
    {
        return manager.getLoader();
    }

    NdReferenceFactory getReferenceFactory()
    {
        return manager.getReferenceFactory();
    }

    public InputSource resolveEntity(String publicID, String systemID) throws IOException
    {
        // Entities are looked up as resources by their public ID and read fully
        // into memory; null is returned when no such resource exists.
        //
        InputSource src = null;
        // Entities without a public ID are never looked up here.
        if (publicID != null)
        {
            // Lookup is keyed on this.getClass(), which is the concrete subclass, not NdSAXParser.
            InputStream is = NdIOUtil.getResourceAsStream(this.getClass(), publicID, "NdInnovator");
            if (is != null)
            {
                try
                {
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    int len;
                    // Each read fills only the space that is left, and the buffer grows by 1024 as
                    // soon as it is full, so a read is never asked for zero bytes. For a 1500-byte
                    // resource, the buffer grows from 1024 to 2048, the reads stop at offset 1500,
                    // and then -1 ends the loop.
                    while ((len = is.read(buffer, offset, buffer.length - offset)) != -1)
                    {
                        offset += len;
                        if (offset == buffer.length)
                        {
                            byte[] newBuffer = new byte[buffer.length + 1024];
                            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
                            buffer = newBuffer;
                        }
                    }
                    // Only the first offset bytes are wrapped, so the unused end of the buffer is
                    // never parsed.
                    src = new InputSource(new ByteArrayInputStream(buffer, 0, offset));
                }  // end try
                finally
                {
                    // The stream is closed even when a read throws; the IOException then passes on
                    // to the reader.
                    is.close();
                }  // end finally
            }  // end if is valid
        }  // end if publicID is valid
        // Under SAX, a null result tells the reader to resolve the entity itself, by its system
        // ID.
        return src;
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
    }

    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    public void skippedEntity(String name) throws SAXException
    {
        // A skipped entity is an error, so the parse stops.
        throw new SAXException(NdStrings.format1("SkippedEntityNotExcepted", name));
    }

    /**
     * Every callback throws except setDocumentLocator, so an event that reaches a detached or
     * disposed parser's reader becomes an error instead of being handled silently.
     */
    private static class DummyContentHandler implements ContentHandler
    {
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void endDocument() throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void endElement(String namespaceURI, String localName, String qName) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void endPrefixMapping(String prefix) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void processingInstruction(String target, String data) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void setDocumentLocator(Locator locator)
        {
            // locator updates are accepted and ignored
        }

        public void startDocument() throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void startElement(
            String namespaceURI,
            String localName,
            String qName,
            Attributes atts)
            throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void startPrefixMapping(String prefix, String uri) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void skippedEntity(String name) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }
    }

    /**
     * Installed by detach and dispose; any error reported after that is replaced by a generic
     * invalid-invocation error.
     */
    private static class DummyErrorHandler implements ErrorHandler
    {
        public void error(SAXParseException exception) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void fatalError(SAXParseException exception) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }

        public void warning(SAXParseException exception) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }
    }

    /**
     * Entity lookups after detach or dispose fail instead of resolving.
     */
    private static class DummyEntityResolver implements EntityResolver
    {
        public InputSource resolveEntity(String publicID, String systemID) throws SAXException
        {
            throw new SAXException(NdStrings.getString("InvalidDummyHandlerInvocation"));
        }
    }

    /**
     * Null for a root parser; getRootParser and restoreParentHandlers follow this link.
     */
    private NdSAXParser parent;
    private XMLReader xmlReader;
    private Stack elementStack;
    /**
     * Only the root parser's field is read or written, through setRootLocator and getRootLocator.
     */
    private Locator locator;
    // All errors reported back from handling
    //
    private Vector errors;

    // Non-error objects returned from handling
    //
    private Vector objects;

    // Deferred handling for nested elements
    //
    private Vector deferredExceptions;
    /**
     * Filled by addDeferredObject and read through getDeferredObjects; parse resets it along with
     * the other three vectors.
     */
    private Vector deferredObjects;

    private NdTemplateManager manager;
    /**
     * Fixed at construction, and copied to nested parsers; it picks the factory method only when a
     * reader is created.
     */
    private boolean validating;
    /**
     * Cleared by parse and by the nested constructor, so a subclass must set it again for each
     * run.
     */
    private boolean namespaceEnabled;
}
