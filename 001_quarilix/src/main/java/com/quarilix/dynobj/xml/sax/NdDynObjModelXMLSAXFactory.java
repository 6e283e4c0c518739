/*
 * Parses XML with a non-validating, namespace-unaware SAX parser and builds a dynamic object model
 * from its events. The handler keeps a stack with one state per open element. Starting an element
 * pushes a state filled with its attributes, and character events add text to the state on top.
 * Ending an element pops its state and turns it into a dynamic object, which goes to its parent's
 * state or, for the outermost element, to the model. Objects are built bottom-up, so every child
 * object exists before its parent's class is defined.
 */
package com.quarilix.dynobj.xml.sax;

import com.quarilix.dynobj.NdDynObjClass;
import com.quarilix.dynobj.NdDynObjIndexedProperty;
import com.quarilix.dynobj.NdDynObjMethod;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjProperty;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads XML documents into dynamic object models with a SAX parser. The parser loads no external
 * DTD.
 */
public class NdDynObjModelXMLSAXFactory extends NdDynObjModelXMLFactory {
    public NdDynObjModelXMLSAXFactory() {
    }

    /**
     * A new parser and a new handler are made per call, and the model is returned only after the
     * whole document has parsed.
     */
    protected NdDynObjModel parse(InputSource source, String description) throws NdDynObjModelXMLException {
        NdDynObjModel model = new NdDynObjModel();
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // With namespaces off, names are read as qualified names with their prefixes, which is
            // why the handler uses qName.
            parserFactory.setNamespaceAware(false);
            parserFactory.setValidating(false);
            try {
                // Turning this off keeps a DOCTYPE from making the parser fetch its DTD; a factory
                // that does not know the feature throws, and that is ignored.
                parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (Exception e) {
                // a parser without this feature loads what it must
            }
            SAXParser parser = parserFactory.newSAXParser();
            // Every top-level element ends up in the one model passed to the handler.
            parser.parse(source, new ModelBuilder(model));
        }
        catch (SAXException e) {
            // All three kinds of failure are reported in the same format, with the source
            // description and the underlying message.
            throw new NdDynObjModelXMLException(NdStrings.format("InvalidXmlDocument", description, e.getMessage()), e);
        }
        catch (IOException e) {
            throw new NdDynObjModelXMLException(NdStrings.format("InvalidXmlDocument", description, e.getMessage()), e);
        }
        catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new NdDynObjModelXMLException(NdStrings.format("InvalidXmlDocument", description, e.getMessage()), e);
        }
        return model;
    }

    /**
     * Builds one dynamic object per element when the element ends.
     */
    private static class ModelBuilder extends DefaultHandler {
        private final NdDynObjModel model;
        /**
         * Elements open from the root down to the current one; the top of the stack is the element
         * now collecting text and children.
         */
        private final Stack open = new Stack();

        ModelBuilder(NdDynObjModel model) {
            this.model = model;
        }

        /**
         * Attributes become string properties in document order, named by qName.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            ElementState state = new ElementState(qName);
            for (int i = 0; i < attributes.getLength(); i++) {
                state.add(attributes.getQName(i), attributes.getValue(i), NdDynObjProperty.STRING_TYPE);
            }
            open.push(state);
        }

        /**
         * The parser may split text over several calls, so each part is appended; text around
         * child elements is gathered into the enclosing element too. For example, <a>x<b/>y</a>
         * gives a the text "xy".
         */
        public void characters(char[] ch, int start, int length) {
            ((ElementState) open.peek()).text.append(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) {
            ElementState state = (ElementState) open.pop();
            // Text is trimmed and dropped when blank, so indentation never becomes a value; for
            // example, "\n  hello \n" is stored as "hello".
            String text = state.text.toString().trim();
            if (text.length() > 0) {
                state.add(NdDynObjObject.TEXT_PROPERTY_NAME, text, NdDynObjProperty.STRING_TYPE);
            }
            NdDynObjObject dynObj = state.toDynObj(model);
            // An empty stack means the outermost element has just closed, so its object becomes a
            // top-level object of the model.
            if (open.isEmpty()) {
                model.addDynObjObject(dynObj);
            }
            else {
                ((ElementState) open.peek()).add(qName, dynObj, NdDynObjProperty.OBJECT_TYPE);
            }
        }
    }

    /**
     * Collected properties of one open element: each name maps to the list of its values and to
     * the type registered with its first value.
     */
    private static class ElementState {
        final String name;
        final StringBuffer text = new StringBuffer();
        /**
         * Insertion order, so the properties of the built class follow the order in which the
         * names first appeared.
         */
        final Map values = new LinkedHashMap();
        final Map types = new LinkedHashMap();

        ElementState(String name) {
            this.name = name;
        }

        /**
         * A repeated name appends to the existing list and keeps the type registered first; for
         * example, two <item> children give one property with two values.
         */
        void add(String propertyName, Object value, int type) {
            Vector list = (Vector) values.get(propertyName);
            if (list == null) {
                list = new Vector();
                values.put(propertyName, list);
                types.put(propertyName, Integer.valueOf(type));
            }
            list.addElement(value);
        }

        NdDynObjObject toDynObj(NdDynObjModel model) {
            // A name with more than one value becomes an indexed property, and a name with one
            // value becomes a plain property; for example, <a><b/><b/><c/></a> gives class a an
            // indexed b and a plain c.
            NdDynObjProperty[] properties = new NdDynObjProperty[values.size()];
            int i = 0;
            for (Iterator it = values.entrySet().iterator(); it.hasNext(); i++) {
                Map.Entry entry = (Map.Entry) it.next();
                String propertyName = (String) entry.getKey();
                int type = ((Integer) types.get(propertyName)).intValue();
                properties[i] = ((Vector) entry.getValue()).size() > 1
                    ? new NdDynObjIndexedProperty(type, propertyName)
                    : new NdDynObjProperty(type, propertyName);
            }
            // Each element gets its own new class in the model, named after the element, with an
            // empty method list.
            NdDynObjObject dynObj = new NdDynObjObject(new NdDynObjClass(model, null, name, properties, null, new NdDynObjMethod[0]));
            // Values are set only once the class exists, at indexes 0, 1 and so on, in the order
            // they arrived.
            for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                Vector list = (Vector) entry.getValue();
                for (int j = 0; j < list.size(); j++) {
                    dynObj.setPropertyValue((String) entry.getKey(), j, list.elementAt(j));
                }
            }
            return dynObj;
        }
    }
}
