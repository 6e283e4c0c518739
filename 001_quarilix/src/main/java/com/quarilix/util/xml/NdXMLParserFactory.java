/*
 * Wraps the platform's JAXP factory lookups so callers get configured DOM builders, StAX readers
 * and writers, and SAX readers from static methods. Each method makes a fresh factory on every
 * call, so nothing is shared between calls. DOM and SAX parsing always have namespace awareness
 * on, while StAX readers take it as an argument. Configuration and parse failures become the
 * checked exception a method declares, an IllegalStateException, or a null result, depending on
 * the method.
 */
package com.quarilix.util.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * Makes the XML parsers, readers and writers of the program, from those of the platform.
 * DOM documents are parsed with namespaces on.
 */
public class NdXMLParserFactory
{
    /**
     * Shared by getDOMDocument and getNewInstanceDOMDocument, so parsed and new documents get the
     * same namespace setting, which prefix-based XPath lookups depend on.
     */
    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    /**
     * Parses a document.
     *
     * @throws IOException if the input cannot be read or is not well-formed XML
     */
    public static Document getDOMDocument(InputSource source) throws IOException
    {
        try
        {
            return newDocumentBuilder().parse(source);
        }
        catch (SAXException e)
        {
            // Malformed input surfaces as IOException with the SAXException kept as cause, so
            // callers handle unreadable and malformed input in one catch.
            throw new IOException(e.getMessage(), e);
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Returns a new empty document.
     */
    public static Document getNewInstanceDOMDocument()
    {
        try
        {
            return newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            // A builder that cannot be configured leaves no way to make a document, so the failure
            // becomes an unchecked exception rather than a null result.
            throw new IllegalStateException(e);
        }
    }

    public static XMLStreamReader newXMLStreamReader(Reader reader, boolean namespaceAware) throws XMLStreamException
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Namespace handling comes explicitly from the argument instead of the factory default.
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.valueOf(namespaceAware));
        return factory.createXMLStreamReader(reader);
    }

    public static XMLStreamWriter newXMLStreamWriter(Writer writer) throws XMLStreamException
    {
        return XMLOutputFactory.newInstance().createXMLStreamWriter(writer);
    }

    /**
     * Returns a SAX reader that checks documents against their DTD, or null if the platform has
     * none.
     */
    public static XMLReader newValidatingXMLReader()
    {
        return newXMLReader(true);
    }

    /**
     * Returns a SAX reader that does not validate, or null if the platform has none.
     */
    public static XMLReader newNonValidatingXMLReader()
    {
        return newXMLReader(false);
    }

    /**
     * Returns a non-validating parser with the SAX 1 interface.
     */
    public static Parser newNonValidatingXMLParser() throws SAXException
    {
        XMLReader reader = newNonValidatingXMLReader();
        // newXMLReader signals configuration failure with null; here that becomes the declared
        // SAXException.
        if (reader == null)
        {
            throw new SAXException("No XML parser available");
        }
        // XMLReaderAdapter presents the SAX 2 reader through the SAX 1 Parser interface.
        return new XMLReaderAdapter(reader);
    }

    /**
     * Namespace awareness is on for both variants, and only validation differs; configuration and
     * setup failures both give null, never an exception.
     */
    private static XMLReader newXMLReader(boolean validating)
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(validating);
            return factory.newSAXParser().getXMLReader();
        }
        catch (ParserConfigurationException e)
        {
            return null;
        }
        catch (SAXException e)
        {
            return null;
        }
    }
}
