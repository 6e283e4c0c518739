/*
 * Converts between XML text and dynamic object models: reading is left to a subclass, and writing
 * is done here through the DOM and a transformer. Every public reading method turns its input into
 * a SAX InputSource plus a description for messages and passes both to the abstract parse. The
 * string form first decides whether it holds inline XML or a file or URL location. Writing walks
 * the single root object recursively in toElement, turning each value into an attribute, a text
 * node or a child element. It then serializes the document after a declaration written by hand.
 * The shared default instance is created lazily under the class lock.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjIndexedProperty;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjProperty;
import com.quarilix.dynobj.xml.sax.NdDynObjModelXMLSAXFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads XML documents into dynamic object models and writes models back as XML.
 * <p>
 * The mapping: the root element is the one top level object of the model. An element is a
 * dynamic object whose class name is the element name; each attribute is a string property; each
 * child element is an object property named after the child element, an indexed property when
 * the element has several children of that name; the text of an element, trimmed, is the string
 * property "$value". Writing does the reverse: a string value becomes an attribute (child
 * elements holding its text when a property holds several strings), an object value a child
 * element.
 */
public abstract class NdDynObjModelXMLFactory {
    /**
     * Shared instance handed out by getDefaultFactory; it stays null until the first call.
     */
    private static NdDynObjModelXMLFactory defaultFactory;

    protected NdDynObjModelXMLFactory() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance, and the SAX subclass is
     * always the one chosen.
     */
    public static synchronized NdDynObjModelXMLFactory getDefaultFactory() {
        if (defaultFactory == null) {
            defaultFactory = new NdDynObjModelXMLSAXFactory();
        }
        return defaultFactory;
    }

    /**
     * Reads the model from XML text, or, when the string does not start with '&lt;', from the
     * file or URL it names.
     */
    public NdDynObjModel newDynObjectModelFromXML(String xmlOrLocation) throws NdDynObjModelXMLException {
        if (isXmlText(xmlOrLocation)) {
            // Inline text is described in messages by a fixed message from the table, not by its
            // content.
            return parse(new InputSource(new StringReader(xmlOrLocation)), NdStrings.get("XmlText"));
        }
        InputStream in = null;
        try {
            in = openLocation(xmlOrLocation);
            InputSource source = new InputSource(in);
            // The system id lets the parser resolve relative references in the document against
            // the location it was read from.
            source.setSystemId(xmlOrLocation);
            return parse(source, xmlOrLocation);
        }
        catch (IOException e) {
            // Only failures to open the location arrive here, because parse reports its own errors
            // as NdDynObjModelXMLException.
            throw new NdDynObjModelXMLException(NdStrings.format("CouldNotReadXmlDocument", xmlOrLocation), e);
        }
        finally {
            // The stream opened here is also closed here, whether parsing succeeded or not; a
            // failure to close is ignored.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    // the model is read already
                }
            }
        }
    }

    /**
     * Reads the model from the XML text held in the buffer.
     */
    public NdDynObjModel newDynObjectModelFromXML(StringBuffer xml) throws NdDynObjModelXMLException {
        // The buffer is copied to a String first, so a null buffer ends in a NullPointerException.
        return parse(new InputSource(new StringReader(xml.toString())), NdStrings.get("XmlText"));
    }

    public NdDynObjModel newDynObjectModelFromXML(InputStream xml) throws NdDynObjModelXMLException {
        // Unlike the Reader form, a null stream is rejected here with a missing-document message
        // and a null cause.
        if (xml == null) {
            throw new NdDynObjModelXMLException(NdStrings.get("NoXmlDocument"), null);
        }
        return parse(new InputSource(xml), NdStrings.get("XmlStream"));
    }

    public NdDynObjModel newDynObjectModelFromXML(Reader xml) throws NdDynObjModelXMLException {
        return parse(new InputSource(xml), NdStrings.get("XmlStream"));
    }

    /**
     * Reads the model from the source; the description names the source in messages.
     */
    protected abstract NdDynObjModel parse(InputSource source, String description) throws NdDynObjModelXMLException;

    /**
     * Used by the string reader: surrounding whitespace is trimmed and one leading byte order mark
     * is dropped before looking for '<'. For example, " <a/>" counts as XML text, while
     * "conf/a.xml" counts as a location. A null argument fails with a NullPointerException at
     * trim.
     */
    static boolean isXmlText(String xmlOrLocation) {
        String text = xmlOrLocation.trim();
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return text.startsWith("<");
    }

    private static InputStream openLocation(String location) throws IOException {
        int colon = location.indexOf(':');
        // a one-letter scheme is a Windows drive, not a URL
        if (colon > 1 && !new File(location).exists()) {
            // An existing file of that name is preferred over the URL reading. A string that is no
            // URL falls through to the file stream, whose FileNotFoundException then reports the
            // failure.
            try {
                return new URL(location).openStream();
            }
            catch (MalformedURLException e) {
                // not a URL: a file name
            }
        }
        return new FileInputStream(location);
    }

    /**
     * Writes the model, which must hold one top level object, as an XML document.
     *
     * @param encoding the encoding named in the XML declaration; null means UTF-8
     */
    public String newXMLDocumentFromDynObjectModel(NdDynObjModel model, String encoding) {
        // Exactly one root is written; an empty model, or one with two roots, fails with the count
        // in the message, wrapped in the unchecked configuration exception.
        NdDynObjObject[] roots = model.getDynObjObjects();
        if (roots.length != 1) {
            throw new NdConfigurationRuntimeException(new IllegalArgumentException(NdStrings.format("ModelNeedsOneRoot", Integer.valueOf(roots.length))));
        }
        try {
            // A new builder and a new transformer are created on every call, and nothing from them
            // is kept.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(toElement(document, roots[0]));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The transformer's own declaration is suppressed because the one written below names
            // the requested encoding. That encoding only labels the text: the output is a Java
            // string, so no bytes are encoded here.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Output property that sets two spaces per indentation level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            out.write("<?xml version=\"1.0\" encoding=\"" + (encoding != null ? encoding : "UTF-8") + "\"?>\n");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e) {
            // Any parser configuration or transform failure comes back unchecked, so this method
            // declares no checked exception.
            throw new NdConfigurationRuntimeException(e);
        }
    }

    /**
     * Recursive step: the element is named after the object's class, and each property's values
     * are added by index, in the class's property order.
     */
    private static Element toElement(Document document, NdDynObjObject dynObj) {
        Element element = document.createElement(dynObj.getDynObjClass().getName());
        NdDynObjProperty[] properties = dynObj.getDynObjClass().getDynObjProperties();
        for (int i = 0; i < properties.length; i++) {
            String name = properties[i].getName();
            int count = dynObj.getPropertyCount(name);
            for (int j = 0; j < count; j++) {
                Object value = dynObj.getPropertyValue(name, j);
                // The text property becomes a text node wherever it falls among the properties, so
                // it may sit between child elements.
                if (NdDynObjObject.TEXT_PROPERTY_NAME.equals(name)) {
                    element.appendChild(document.createTextNode(String.valueOf(value)));
                }
                else if (value instanceof NdDynObjObject) {
                    element.appendChild(toElement(document, (NdDynObjObject) value));
                }
                else if (count == 1 && !(properties[i] instanceof NdDynObjIndexedProperty)) {
                    element.setAttribute(name, String.valueOf(value));
                }
                else {
                    Element text = document.createElement(name);
                    text.appendChild(document.createTextNode(String.valueOf(value)));
                    element.appendChild(text);
                }
            }
        }
        return element;
    }
}
