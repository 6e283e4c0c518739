package com.quarilix.template.engine;

import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.StringReader;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/** 
 * Base class of the template parsers
 */
abstract class NdParser {
    /**
     * Fixed at construction and applied to every reader this parser creates.
     */
    private boolean namespaceAware;
    private boolean suppressed;
    private XMLStreamReader reader;
    private NdTemplateManager manager;

    NdParser(NdTemplateManager manager, boolean namespaceAware) {
        this.manager = manager;
        this.namespaceAware = namespaceAware;
        this.suppressed = false;
    }

    /**
     * A child parser shares the parent's current reader, so both advance the same stream;
     * suppression is not inherited and starts off.
     */
    NdParser(NdParser parent) {
        this.reader = parent.getReader();
        this.manager = parent.getManager();
        this.namespaceAware = parent.isNamespaceAware();
        this.suppressed = false;
    }

    NdTemplateManager getManager() {
        return manager;
    }

    XMLStreamReader getReader() {
        return reader;
    }

    boolean isNamespaceAware() {
        return namespaceAware;
    }

    boolean isSuppressed() {
        return suppressed;
    }

    void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /** 
     * Create a StAX reader over the given string and make it the
     * current reader
     * 
     * @param xml the string to parse
     *
     * @exception NdTemplateException
     */
    void initReader(String xml) throws NdTemplateException {
        try {
            // Replaces any current reader; a child parser created earlier keeps the old one.
            reader = NdXMLParserFactory.newXMLStreamReader(new StringReader(xml), namespaceAware);
        } catch (XMLStreamException e) {
            throw new NdTemplateException(e, NdStrings.getString("UnableToLoadXMLParserCheckCLASSPATH"));
        }
    }

    /** 
     * Clear the reader
     */
    void clearReader() {
        reader = null;
    }

    /** 
     * Move to the next child element, skipping other nodes. Returns false
     * when the end of the given parent element is reached.
     * 
     * @exception XMLStreamException
     */
    boolean moveToChildElement(String parentTagName) throws XMLStreamException {
        XMLStreamReader parser = getReader();
        for (;;) {
            switch (parser.next()) {
                case XMLStreamReader.START_DOCUMENT:
                    break;
                case XMLStreamReader.END_DOCUMENT:
                    throw new XMLStreamException(NdStrings.getString("PrematureEndOfDocument"));
                case XMLStreamReader.START_ELEMENT:
                    return true;
                case XMLStreamReader.END_ELEMENT:
                    // An end tag with any other name falls through to the break and is skipped, as
                    // are text and other events.
                    if (parentTagName.equals(parser.getLocalName()))
                        return false;
                case XMLStreamReader.CHARACTERS:
                default:
                    break;
            }
        }
    }

    /** 
     * Skip to the matching end of the current element
     * 
     * @exception XMLStreamException
     */
    void skipElement() throws XMLStreamException {
        XMLStreamReader parser = getReader();
        // Starts at 1 because the reader sits on the start tag being skipped; the loop ends just
        // after its matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XMLStreamReader.START_DOCUMENT:
                    break;
                case XMLStreamReader.START_ELEMENT:
                    ++depth;
                    break;
                case XMLStreamReader.END_ELEMENT:
                    --depth;
                    break;
                case XMLStreamReader.CHARACTERS:
                default:
                    break;
            }
        }
    }

    /** 
     * Read the text up to the end of the current element as a String.
     *
     * @return the content of the element as a String, or null if no content
     *         has been defined
     * @exception XMLStreamException
     */
    String readText() throws XMLStreamException {
        try {
            XMLStreamReader parser = getReader();
            StringBuffer buf = new StringBuffer();
            // Content must be text only: a child element makes getText fail, and that
            // IllegalStateException is rethrown below as an XMLStreamException.
            while (parser.next() != XMLStreamReader.END_ELEMENT)
                buf.append(parser.getText());
            // Empty content yields null, never an empty string.
            return (buf.length() != 0) ? buf.toString() : null;
        } catch (IllegalStateException e) {
            throw new XMLStreamException(e);
        }
    }

    /** 
     * Intern a string, if it is not null
     * 
     * @param str 
     * @return String
     */
    static String internString(String str) {
        // Equal strings then share one instance.
        return (str != null) ? str.intern() : null;
    }

    /** 
     * Parse the document
     * 
     * @exception XMLStreamException
     */
    abstract void parse() throws XMLStreamException;
}
