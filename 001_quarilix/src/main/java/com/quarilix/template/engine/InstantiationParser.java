/*
 * Reads an XML instantiation document through a StAX reader into an NdInstantiation, building
 * instances, instance lists, selections, comments, nested instantiations and embedded templates.
 * parse(String) prepares the reader and a map of pending arguments, runs a recursive descent from
 * the root instantiation tag, and in its finally block clears the reader, the arguments and the
 * result, wrapping stream errors in NdTemplateException. The parse methods read attributes from
 * the tag the reader is on and step through children with moveToChildElement, while readTag maps
 * the current tag to a constant. Arguments found anywhere are collected per element and copied
 * onto the instantiation only after the whole body has been read.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class InstantiationParser extends NdParser {
    /**
     * Tag codes returned by readTag; TAG_UNKNOWN reaches the default branch of every switch below,
     * which raises a parse error.
     */
    private static final int TAG_UNKNOWN = -1;
    private static final int TAG_INSTANTIATION = 0;
    private static final int TAG_COMMENT = 1;
    private static final int TAG_INSTANCE = 2;
    private static final int TAG_INSTANCE_LIST = 3;
    private static final int TAG_INSTANCE_SELECTION = 4;
    private static final int TAG_ITEM = 5;
    private static final int TAG_VALUE = 6;
    private static final int TAG_ARG = 7;
    private static final int TAG_TEMPLATE = 100;

    /**
     * Built once in the static block; maps local tag names to the codes above.
     */
    private static final NdHashMap TAG_BY_NAME;
    /**
     * Result under construction; it is valid only during a parse and is reset to null when
     * parse(String) finishes.
     */
    private NdInstantiation instantiation;
    /**
     * Arguments read so far, keyed by the element they belong to, each value a Vector of
     * arguments; created per parse and dropped afterwards.
     */
    private NdHashMap pendingArguments;
    /**
     * While false, which is its initial value, an instance tag directly inside a list or selection
     * is a parse error.
     */
    private boolean allowInstances;

    static {
        TAG_BY_NAME = new NdHashMap();

        TAG_BY_NAME.put("instantiation", new Integer(TAG_INSTANTIATION));
        TAG_BY_NAME.put("comment", new Integer(TAG_COMMENT));
        TAG_BY_NAME.put("instance", new Integer(TAG_INSTANCE));
        TAG_BY_NAME.put("instance-list", new Integer(TAG_INSTANCE_LIST));
        TAG_BY_NAME.put("instance-selection", new Integer(TAG_INSTANCE_SELECTION));
        TAG_BY_NAME.put("item", new Integer(TAG_ITEM));
        TAG_BY_NAME.put("value", new Integer(TAG_VALUE));
        TAG_BY_NAME.put("arg", new Integer(TAG_ARG));
        TAG_BY_NAME.put("template", new Integer(TAG_TEMPLATE));
    }

    InstantiationParser(NdTemplateManager manager) {
        super(manager, false);
    }

    /**
     * Used by parseBody to build a child parser for a nested instantiation tag.
     */
    InstantiationParser(NdParser parent) {
        super(parent);
    }

    /**
     * Entry point: returns the parsed instantiation, and the finally block clears per-parse state
     * even on failure so nothing carries over into a later call.
     */
    public NdInstantiation parse(String source)
            throws NdTemplateException {
        try {
            initReader(source);

            initPendingArguments();
            parse();

            return instantiation;
        } catch (XMLStreamException xe) {
            throw new NdTemplateException(xe);
        } finally {
            clearPendingArguments();

            clearReader();
            instantiation = null;
        }
    }

    void initPendingArguments() {
        pendingArguments = new NdHashMap();
    }

    void clearPendingArguments() {
        pendingArguments = null;
    }

    NdInstantiation getInstantiation() {
        return instantiation;
    }

    void enableInstances() {
        allowInstances = true;
    }

    void disableInstances() {
        allowInstances = false;
    }


    /**
     * Parses one instantiation element from the reader's current event. It skips to the first
     * start element and requires its local name to be instantiation. Suppression is turned on when
     * that tag is in the instantiation namespace, which changes how readTag treats children from
     * other namespaces.
     */
    synchronized void parse()
            throws XMLStreamException {
        XMLStreamReader reader = getReader();

        //
        // Skip to the first start element.
        //
        for (int eventType = reader.getEventType();
             eventType != XMLStreamReader.START_ELEMENT; eventType = reader.next())
            ;

        //
        // Verify the tag.
        //
        String tag = reader.getLocalName();
        if (!"instantiation".equals(tag)) {
            throw new XMLStreamException(NdStrings.format1("ParsingErrorExpectedTag", "instantiation"));
        }
        String xmlns = reader.getNamespaceURI();
        if ("http://www.vendor.example/instantiation".equals(xmlns)) {
            setSuppressed(true);
        } else {
            setSuppressed(false);
        }

        NdTemplateManager tm = getManager();

        // Absent attributes come back as null from getAttributeValue and are passed on as they are
        // to the loader and the reference factory.
        String name = reader.getAttributeValue(null,
                                               "name");
        String template = reader.getAttributeValue(null,
                                                   "template");
        String id = reader.getAttributeValue(null,
                                             "id");

        //
        // Create the instantiation.
        //
        instantiation = tm.getLoader().createInstantiation(name, tm.getReferenceFactory().createRepositoryItemReference(template));
        // The instantiation is marked as post-load initialized before its body is read; parseBody
        // later calls postLoadInit on it itself.
        instantiation.setPostLoadInitialized(true);
        instantiation.setId(id);

        parseBody();
    }

    /**
     * Reads each child of the current instantiation element in document order, gathering
     * instance-type children into one vector that becomes the instantiation's elements. Nested
     * instantiation and template children are parsed by child parsers and attached directly. After
     * the loop, collected arguments are copied and postLoadInit runs, and its failure becomes an
     * XMLStreamException.
     */
    private void parseBody()
            throws XMLStreamException {
        XMLStreamReader reader = getReader();
        Vector instantiationElements = new Vector();

        while (moveToChildElement("instantiation")) {
            switch (readTag()) {
                case TAG_INSTANTIATION: {
                    //
                    // sub-instantiation
                    //
                    InstantiationParser subParser = new InstantiationParser(this);
                    // The child parser gets its own argument map, so arguments inside the nested
                    // instantiation are copied onto the nested one and not onto the outer
                    // instantiation.
                    subParser.initPendingArguments();
                    subParser.parse();
                    instantiation.addSubInstantiation(subParser.getInstantiation());
                    subParser.clearPendingArguments();

                }
                break;

                case TAG_COMMENT: {
                    //
                    // comment
                    //
                    instantiation.setComment(readText());
                }
                break;

                case TAG_INSTANCE: {
                    //
                    // instance
                    //
                    instantiationElements.addElement(parseInstance(false));
                }
                break;

                case TAG_INSTANCE_LIST: {
                    //
                    // instance-list
                    //
                    instantiationElements.addElement(parseInstanceList(false));
                }
                break;

                case TAG_INSTANCE_SELECTION: {
                    //
                    // instance-selection
                    //
                    instantiationElements.addElement(parseInstanceList(true));
                }
                break;

                case TAG_TEMPLATE: {
                    //
                    // sub-template
                    //
                    TemplateXmlParser subParser = new TemplateXmlParser(this);
                    // The parsed template is added before the collected error is checked, and the
                    // sub-parser's state is cleared before that error is thrown.
                    subParser.initState();
                    subParser.parse();
                    instantiation.addSubTemplate(subParser.getTemplate());
                    NdInvalidTemplateException ite = subParser.buildException();
                    subParser.clearState();
                    if (ite != null)
                        throw new XMLStreamException(ite);
                }
                break;

                default:
                    throw new XMLStreamException(NdStrings.format1("ParsingError",
                                                                   reader.getLocalName()));
            }
        }

        //
        // Set the instantiation elements.
        //
        instantiation.setElementsFromVector(instantiationElements);

        //
        // Copy arguments, if any.
        //
        if (pendingArguments.size() != 0) {
            instantiation.copySourceArgs(pendingArguments);
        }

        //
        // Do any post-load initialization.
        //
        try {
            instantiation.postLoadInit();
        }
        catch (NdInstantiationException ie) {
            throw new XMLStreamException(ie);
        }
    }

    /**
     * referenced selects a repository-item reference for the ref name instead of a parameter
     * reference; instances nested inside lists pass true.
     */
    private NdInstantiationElement parseInstance(boolean referenced)
            throws XMLStreamException {
        XMLStreamReader reader = getReader();

        String name = reader.getAttributeValue(null,
                                               "ref");
        return parseElement("instance", name, referenced);
    }

    /**
     * Chooses the instance type by the first child: a value child gives a valued instance, any
     * other child a structured one, and no children an empty structured instance. The starting tag
     * name tells moveToChildElement which end tag closes this element.
     */
    private NdInstantiationElement parseElement(String startingTag, String name, boolean referenced)
            throws XMLStreamException {
        XMLStreamReader reader = getReader();
        NdReferenceFactory factory = getManager().getReferenceFactory();

        NdInstantiationElement element;

        if (moveToChildElement(startingTag)) {
            if ("value".equals(reader.getLocalName()))
                element = parseValuedInstance(startingTag, name, referenced);
            else
                element = parseStructuredInstance(startingTag, name, referenced);
        } else {
            //
            // No child elements: plain structured instance.
            //
            element = new NdStructuredInstance(referenced
                                               ? factory.createRepositoryItemReference(name)
                                               : factory.createParameterReference(name));
        }

        return element;
    }

    /**
     * Builds a valued instance whose text is read from the value child the reader is currently on.
     */
    private NdInstantiationElement parseValuedInstance(String startingTag, String name, boolean referenced)
            throws XMLStreamException {
        NdReferenceFactory factory = getManager().getReferenceFactory();

        NdValuedInstance instance = new NdValuedInstance(referenced
                                                         ? factory.createRepositoryItemReference(name)
                                                         : factory.createParameterReference(name));

        //
        // Get the instantiation value.
        //
        instance.addText(readText());

        //
        // Consume text and close tag.
        //
        moveToChildElement(startingTag);

        return instance;
    }

    /**
     * Uses a do-while because parseElement has already moved onto the first child, so each pass
     * handles the current child before advancing. Nested instances are gathered in order and
     * passed to initElements with the current instantiation, while arg children go into the
     * pending map keyed on this instance.
     */
    private NdInstantiationElement parseStructuredInstance(String startingTag, String name, boolean referenced)
            throws XMLStreamException {
        NdReferenceFactory factory = getManager().getReferenceFactory();

        NdStructuredInstance instance = new NdStructuredInstance(referenced
                                                                 ? factory.createRepositoryItemReference(name)
                                                                 : factory.createParameterReference(name));
        XMLStreamReader reader = getReader();
        Vector subInstantiations = new Vector();

        do {
            switch (readTag()) {
                case TAG_INSTANCE:
                    //
                    // instance
                    //
                    subInstantiations.addElement(parseInstance(false));
                    break;

                case TAG_INSTANCE_LIST:
                    //
                    // instance-list.
                    //
                    subInstantiations.addElement(parseInstanceList(false));
                    break;

                case TAG_INSTANCE_SELECTION:
                    //
                    // instance-selection.
                    //
                    subInstantiations.addElement(parseInstanceList(true));
                    break;

                case TAG_ARG:
                    //
                    // arg.
                    //
                    parseArgument(instance);
                    break;

                default:
                    throw new XMLStreamException(NdStrings.format1("ParsingError",
                                                                   reader.getLocalName()));
            }
        } while (moveToChildElement(startingTag));

        //
        // Initialize the structured instance with the sub instances.
        //
        instance.initElements(subInstantiations, instantiation);

        return instance;
    }

    /**
     * listOfApplies selects a selectable list bounded by the instance-selection end tag; otherwise
     * an ordinary list bounded by instance-list is built. Each item child adds its id, possibly
     * null, to ids, and the element and id vectors both go to initializeElements together with the
     * current instantiation.
     */
    private NdInstantiationList parseInstanceList(boolean listOfApplies)
            throws XMLStreamException {
        XMLStreamReader reader = getReader();
        NdParameterReference reference = getManager().getReferenceFactory().createParameterReference(reader.getAttributeValue(null,
                                                                                                                              "ref"));

        NdInstantiationList instanceList = listOfApplies
                                           ? new NdSelectableInstantiationList(reference)
                                           : new NdInstantiationList(reference);
        Vector subInstantiations = new Vector();
        Vector ids = new Vector();

        while (moveToChildElement(listOfApplies
                                  ? "instance-selection"
                                  : "instance-list")) {
            int tag = readTag();

            switch (tag) {
                case TAG_ITEM: {
                    //
                    // item
                    //
                    subInstantiations.addElement(parseItem(ids));
                }
                break;

                case TAG_ARG: {
                    //
                    // arg
                    //
                    parseArgument(instanceList);
                }
                break;

                case TAG_INSTANCE: {
                    if (allowInstances) {
                        //
                        // instance, only accepted when enabled.
                        //
                        subInstantiations.addElement(parseInstance(true));
                    } else {
                        throw new XMLStreamException(NdStrings.format1("ParsingError",
                                                                       reader.getLocalName()));
                    }
                }
                break;

                default:
                    throw new XMLStreamException(NdStrings.format1("ParsingError",
                                                                   reader.getLocalName()));
            }
        }

        //
        // Initialize the selection.
        //
        instanceList.initializeElements(subInstantiations, ids, instantiation);

        return instanceList;
    }

    /**
     * Records the item's id, or null when absent, before parsing its body, then parses that body
     * with the template attribute used as a repository-item reference.
     */
    private NdInstantiationElement parseItem(Vector ids)
            throws XMLStreamException {
        XMLStreamReader reader = getReader();

        //
        // Reference to the template used to instantiate this item.
        //
        String templateRef = reader.getAttributeValue(null,
                                                      "template");

        //
        // Id of this item.
        //
        ids.addElement(reader.getAttributeValue(null,
                                                "id"));

        NdInstantiationElement element = parseElement("item", templateRef, true);

        return element;
    }

    /**
     * Creates a single static argument from the interned name attribute and the element's text,
     * and appends it to the vector kept for that element, creating the vector on first use.
     * Nothing is applied here; parseBody copies the map later.
     */
    private void parseArgument(NdInstantiationElement element)
            throws XMLStreamException {
        XMLStreamReader reader = getReader();
        String argName = internString(reader.getAttributeValue(null,
                                                               "name"));
        NdProviderStaticSingleArg arg = new NdProviderStaticSingleArg(argName, readText());

        Vector args = (Vector) pendingArguments.get(element);
        if (args == null) {
            args = new Vector();
            pendingArguments.put(element, args);
        }
        args.addElement(arg);
    }

    /**
     * Maps the current tag to a code. With suppression on, a tag outside the instantiation
     * namespace is recognised only if it is template in the template namespace, otherwise it is
     * unknown; with suppression off the local name alone is looked up, whatever its namespace.
     */
    private int readTag() {
        XMLStreamReader reader = getReader();
        String tag = reader.getLocalName();
        String xmlns = reader.getNamespaceURI();

        int tagValue = TAG_UNKNOWN;
        if (isSuppressed() && !"http://www.vendor.example/instantiation".equals(xmlns)) {
            if ("http://www.vendor.example/template".equals(xmlns)
                && "template".equals(tag)) {
                tagValue = TAG_TEMPLATE;
            }
        } else {
            Integer iTag = (Integer) TAG_BY_NAME.get(tag);
            if (iTag != null)
                tagValue = iTag.intValue();
        }

        return tagValue;
    }
}
