/*
 * Builds template objects from a SAX stream of template definition XML. The SAX callbacks
 * startElement and endElement look each tag name up in tagCodes and dispatch to a handler.
 * Handlers share an object stack from the base parser: a start tag pushes a builder such as
 * TextCollector, CommentedBlock, ValuePair or ProviderArgs, and the end tag pops it and hands its
 * result to the object beneath. A separate templateStack tracks nested templates, while
 * contentPrefix and currentGenerator switch named content handling on inside content sections and
 * btt categories. Handler errors are recorded and the failing element's subtree is skipped; after
 * the parse, readTemplate turns the collected errors into one exception, mapping intermediate
 * objects through the replacements table.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.util.NdSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads template definition source files and creates templates.
 */
public class TemplateDefinitionParser extends NdParser {

    // If we are reading into some existing template this field holds it, otherwise it is null.
    private NdTemplate rootTemplate;
    
    // Holds the templates we are currently nested in, bottom of stack is the oldest.
    private Stack templateStack;
    
    // Maps intermediate parse objects to the objects that stand for them in error reports.
    private Hashtable replacements;
    
    // Cache of content generators by section name.
    private Hashtable generatorCache = new Hashtable(11, 1.0f);
    
    // Keeps track of whether or not we are currently processing a content section.  When non-null
    // this is the prefix which must occur at the start of named content elements in the current
    // section ("resource-" for resource sections, otherwise the section name followed by a dash.)
    private String contentPrefix;
    
    // If we are parsing content this is the generator for the current content section.
    private NdContentGenerator currentGenerator;
    
    // Repository for resolving type names.
    private NdRepository repository;
    
    // Set while skipping the elements inside a region whose start element failed.
    private boolean skipping;
    
    /**
     * Counts start elements opened since skipping began, with the failed element itself counted as
     * 1. endElement decrements it and clears skipping when it reaches 0.
     */
    private int skipDepth;
    
    // Values which identify parser tags.  Used in tagCodes.
    private static final int TAG_TEMPLATE = 0;
    private static final int TAG_COMMENT = 1;
    private static final int TAG_PARAMETERS = 2;
    private static final int TAG_PARAMETER = 3;
    private static final int TAG_PARAMETER_LIST = 4;
    private static final int TAG_PARAMETER_SELECTION = 5;
    private static final int TAG_PARAMETER_NONINSTANTIABLE = 6;
    private static final int TAG_FAMILY = 7;
    private static final int TAG_CONTENT = 8;
    private static final int TAG_PLACEHOLDER = 9;
    private static final int TAG_FOREACH = 10;
    private static final int TAG_LIST = 11;
    private static final int TAG_PREFIX = 12;
    private static final int TAG_INFIX = 13;
    private static final int TAG_POSTFIX = 14;
    private static final int TAG_ITEM = 15;
    private static final int TAG_VALUE = 16;
    private static final int TAG_PROVIDER = 17;
    private static final int TAG_ARG = 18;
    private static final int TAG_MULTI_ARG = 19;
    private static final int TAG_BR = 20;
    private static final int TAG_TAB = 21;
    private static final int TAG_NOTE = 22;
    private static final int TAG_DEFAULT_INSTANTIATION = 23;
    private static final int TAG_DISPLAY_NAME = 24;
    private static final int TAG_DEFAULT_VALUE = 25;
    private static final int TAG_DYNAMIC_ARG = 26;
    private static final int TAG_DYNAMIC_MULTI_ARG = 27;
    private static final int TAG_DYNAMIC_LIST_ARG = 28;
    private static final int TAG_MAPPING = 29;
    private static final int TAG_IMPORT = 30;
    private static final int TAG_BTT = 31;
    private static final int TAG_BTT_CATEGORY = 32;
    private static final int TAG_BTT_ASSOCIATION = 33;
    private static final int TAG_BTT_EXTENSION_DATA = 34;
    private static final int TAG_BTT_CLASS = 35;
    private static final int TAG_BTT_PROPERTY = 36;
    private static final int TAG_BTT_METHOD = 37;
    private static final int TAG_SOURCE = 38;
    
    /**
     * Given to every name that has no entry in tagCodes. Such names go to the named content
     * handlers, not to an error.
     */
    private static final int TAG_UNKNOWN = -1;
    
    // Maps tag names to tag identification codes.
    private static Hashtable tagCodes = new Hashtable(43, 1.0f);
    
    // Initializes tagCodes.
    static {
        // Keys are the exact element names, and lookups are case sensitive, so any other spelling
        // falls through to TAG_UNKNOWN. The 39 entries fit within the capacity of 43 at load
        // factor 1.0, so filling the table never rehashes it.
        tagCodes.put("template", new Integer(TAG_TEMPLATE));
        tagCodes.put("comment", new Integer(TAG_COMMENT));
        tagCodes.put("parameters", new Integer(TAG_PARAMETERS));
        tagCodes.put("parameter", new Integer(TAG_PARAMETER));
        tagCodes.put("parameter-list", new Integer(TAG_PARAMETER_LIST));
        tagCodes.put("parameter-selection", new Integer(TAG_PARAMETER_SELECTION));
        tagCodes.put("parameter-noninstantiable", new Integer(TAG_PARAMETER_NONINSTANTIABLE));
        tagCodes.put("family", new Integer(TAG_FAMILY));
        tagCodes.put("content", new Integer(TAG_CONTENT));
        tagCodes.put("placeholder", new Integer(TAG_PLACEHOLDER));
        tagCodes.put("foreach", new Integer(TAG_FOREACH));
        tagCodes.put("list", new Integer(TAG_LIST));
        tagCodes.put("prefix", new Integer(TAG_PREFIX));
        tagCodes.put("infix", new Integer(TAG_INFIX));
        tagCodes.put("postfix", new Integer(TAG_POSTFIX));
        tagCodes.put("item", new Integer(TAG_ITEM));
        tagCodes.put("value", new Integer(TAG_VALUE));
        tagCodes.put("provider", new Integer(TAG_PROVIDER));
        tagCodes.put("arg", new Integer(TAG_ARG));
        tagCodes.put("multi-arg", new Integer(TAG_MULTI_ARG));
        tagCodes.put("br", new Integer(TAG_BR));
        tagCodes.put("tab", new Integer(TAG_TAB));
        tagCodes.put("note", new Integer(TAG_NOTE));
        tagCodes.put("default-instantiation", new Integer(TAG_DEFAULT_INSTANTIATION));
        tagCodes.put("display-name", new Integer(TAG_DISPLAY_NAME));
        tagCodes.put("default-value", new Integer(TAG_DEFAULT_VALUE));
        tagCodes.put("dynamic-arg", new Integer(TAG_DYNAMIC_ARG));
        tagCodes.put("dynamic-multi-arg", new Integer(TAG_DYNAMIC_MULTI_ARG));
        tagCodes.put("dynamic-list-arg", new Integer(TAG_DYNAMIC_LIST_ARG));
        tagCodes.put("mapping", new Integer(TAG_MAPPING));
        tagCodes.put("import", new Integer(TAG_IMPORT));
        tagCodes.put("btt", new Integer(TAG_BTT));
        tagCodes.put("btt-category", new Integer(TAG_BTT_CATEGORY));
        tagCodes.put("btt-association", new Integer(TAG_BTT_ASSOCIATION));
        tagCodes.put("btt-extension-data", new Integer(TAG_BTT_EXTENSION_DATA));
        tagCodes.put("btt-class", new Integer(TAG_BTT_CLASS));
        tagCodes.put("btt-property", new Integer(TAG_BTT_PROPERTY));
        tagCodes.put("btt-method", new Integer(TAG_BTT_METHOD));
        tagCodes.put("source", new Integer(TAG_SOURCE));
    }
    
    /**
     * Creates a parser whose mode follows the debug mode setting.
     */
    public TemplateDefinitionParser() {
        // Validation is on exactly when debug mode is enabled, so in normal runs resolveEntity
        // swaps the document type definition for an empty stream.
        this(NdSystemProperties.isDebugModeEnabled());
    }
    
    /**
     * Creates a parser with the given validation policy.
     *
     * @param validating Whether or not XML validation is enabled.
     */
    public TemplateDefinitionParser(boolean validating) {
        // The flag is kept by the base parser and read back through isValidating in resolveEntity.
        super(validating);
    }
    
    // Reads the definition into the given template.
    public void readInto(String definitionSource, NdRepository repository, NdTemplate template)
        throws NdInvalidTemplateException, NdTemplateException
    {
        // While rootTemplate is set, the outermost template element fills this object instead of
        // starting a declaration. The finally block clears it even when parsing throws, so a later
        // parse on the same instance creates its own template.
        rootTemplate = template;
        try {
            // The returned template is dropped because the caller already holds it; errors still
            // arrive as exceptions.
            readString(definitionSource, repository);
        } finally {
            rootTemplate = null;
        }
    }
    
    public NdTemplate readString(String definitionSource, NdRepository repository)
        throws NdInvalidTemplateException, NdTemplateException
    {
        // Each entry point wraps its input in an InputSource and ends in readSource, so per-parse
        // setup and cleanup happen in one place.
        return readReader(new StringReader(definitionSource), repository);
    }
    
    NdTemplate readReader(Reader reader, NdRepository repository)
        throws NdInvalidTemplateException, NdTemplateException
    {
        return readSource(new InputSource(reader), repository);
    }
    
    NdTemplate readStream(InputStream inputStream, NdRepository repository)
        throws NdInvalidTemplateException, NdTemplateException
    {
        // Byte input leaves character decoding to the XML parser, unlike the character based
        // variants.
        return readSource(new InputSource(inputStream), repository);
    }
    
    // Reads a template from the source and clears the per-parse state afterwards.
    NdTemplate readSource(InputSource source, NdRepository repository)
        throws NdInvalidTemplateException, NdTemplateException
    {
        try {
            // The repository has to be set before parsing starts, because the import, parameter
            // type and default instantiation handlers resolve names against it during the
            // callbacks.
            this.repository = repository;
            return readTemplate(source);
        } finally {
            // Clearing these in finally drops references to half-built templates and to the
            // repository even after a failure. It also stops a leftover contentPrefix from a
            // broken section from affecting the next document.
            templateStack = null;
            contentPrefix = null;
            this.repository = null;
        }
    }
    
    // Does the work of reading the template definition source.  Also releases SAX parser state.
    private NdTemplate readTemplate(InputSource source)
        throws NdInvalidTemplateException, NdTemplateException
    {
        // Marks an exception already on its way out, so the finally block does not build a second
        // exception from the collected errors.
        boolean failed = false;
        NdTemplate template = null;
        
        try {
            // Each parse gets its own replacements table; capacity 101 at load factor 1.0 holds
            // that many entries before rehashing.
            replacements = new Hashtable(101, 1.0f);
            skipping = false;
            skipDepth = 0;
            // The callbacks are expected to leave the finished template on top of the object
            // stack. If anything else is there, the cast below throws ClassCastException, which is
            // reported as a template exception.
            parseSource(source);
            template = (NdTemplate) popObject();
            // Repository attributes found at document level, if any, are copied onto the template.
            NdRepositoryEntryAttribute[] attributes = getDocumentAttributes();
            if (attributes != null) {
                template.storeRepositoryEntryAttributes(attributes);
            }
        } catch (SAXException exception) {
            failed = true;
            // releaseParser runs before each rethrow, so the SAX parser state is released on every
            // failure path.
            releaseParser();
            throwParseError(exception);
        } catch (IOException exception) {
            failed = true;
            releaseParser();
            throw new NdTemplateException(exception);
        } catch (ClassCastException exception) {
            failed = true;
            releaseParser();
            throw new NdTemplateException(exception);
        } finally {
            // At most one exception comes out of this block. Template errors take precedence, and
            // deferred errors are reported only when no template errors were recorded.
            NdInvalidTemplateException replacement = null;
            
            if (!failed) {
                // Every addTemplateError call in this file is preceded by addParsedObject, so the
                // error and object vectors line up by index.
                Vector templateErrors = getTemplateErrors();
                // Any template error makes the whole template invalid. Each recorded object is
                // swapped for the object built from it, so a TemplateDeclaration is reported as
                // the template that replaced it.
                if (templateErrors.size() > 0) {
                    Vector parseErrObjects = getParsedObjects();
                    int sz = parseErrObjects.size();
                    for (int i = 0; i < sz; i++) {
                        Object obj = parseErrObjects.elementAt(i);
                        // Replace an intermediate parse object with the object built from it.
                        Object replacement2 = replacements.get(obj);
                        if (replacement2 != null) {
                            parseErrObjects.setElementAt(replacement2, i);
                        }
                    }
                    replacement = new NdInvalidTemplateException
                        (template, parseErrObjects, templateErrors);
                }
                if (replacement == null) {
                    Vector deferredErrors = getDeferredErrors();
                    // Every addDeferredError call here is followed by addDeferredObject, so these
                    // vectors also line up by index.
                    if (deferredErrors.size() > 0) {
                        Vector deferredObjects = getDeferredObjects();
                        int sz = deferredObjects.size();
                        for (int i = 0; i < sz; i++) {
                            Object obj = deferredObjects.elementAt(i);
                            // Follow the chain of replacements to the final object.
                            Object replacementTmp = replacements.get(obj);
                            if (replacementTmp != null) {
                                // Example: a btt category maps to its NdBusinessTemplateInfo, and
                                // that info maps to the structured template it was started under,
                                // so the loop lands on the template.
                                while (replacementTmp != null) {
                                    obj = replacementTmp;
                                    replacementTmp = replacements.get(obj);
                                }
                                deferredObjects.setElementAt(obj, i);
                            }
                        }
                        // Deferred errors, such as an unparsable min or max on a parameter list,
                        // are reported as a TemplateValidationException rather than an
                        // NdInvalidTemplateException.
                        replacement = new TemplateValidationException
                            (template, deferredObjects, deferredErrors);
                    }
                }
            }
            // releaseState runs on success and failure alike, before any replacement exception is
            // thrown.
            releaseState();
            replacements = null;
            if (replacement != null) {
                // Throwing from finally overrides the normal return, so a parse that collected
                // errors never hands back its template. On the failure paths replacement stays
                // null and the original exception propagates.
                throw replacement;
            }
        }
        return template;
    }
    
    public InputSource resolveEntity(String publicID, String systemID) {
        InputSource source;
        // The public identifier is matched literally. Every other entity, and every entity when
        // validating, is resolved by the base parser.
        if (!isValidating() && "itemplate.dtd".equals(publicID)) {
            // When not validating, an empty stream stands in for the document type definition
            // so that the parser won't go looking for it.
            byte[] buf = { };
            ByteArrayInputStream stream = new ByteArrayInputStream(buf);
            source = new InputSource(stream);
        } else {
            source = super.resolveEntity(publicID, systemID);
        }
        return source;
    }
    
    public void startDocument() {
        super.startDocument();
        // A new stack for each document, so templates from one parse never become parents in the
        // next; readSource sets it back to null afterwards.
        templateStack = new Stack();
    }
    
    public void startElement(String name, AttributeList attributes)
        throws SAXException
    {
        // Inside a skipped region only the depth is counted. No handler runs and nothing is
        // pushed, so the stack stays as truncation left it.
        if (skipping) {
            skipDepth++;
            return;
        }
        
        // Depth before any handler runs. If the handler throws, the stack is cut back to this
        // size, which removes anything the failed element had already pushed.
        int stackDepth = getStackDepth();
        Integer tagCodeObj = (Integer) tagCodes.get(name);
        int tagCode = (tagCodeObj != null) ? tagCodeObj.intValue() : TAG_UNKNOWN;
        try {
            switch (tagCode) {
            case TAG_UNKNOWN: {
                // The one catchall in the switch.
                startNamedContent(name, attributes);
                break;
            }
            case TAG_TEMPLATE: {
                // A nested template element is a structural child of its enclosing template.
                // beginStructuredTemplate first turns the outer declaration into a real template
                // and pushes it on templateStack, so the new template gets a parent.
                beginStructuredTemplate();
                startTemplate(attributes);
                break;
            }
            case TAG_BTT: {
                // Structural children such as btt, family, parameters and content end the header
                // phase. The declaration has gathered comment, imports, display name and default
                // instantiation by then, so the real template can be built from it.
                beginStructuredTemplate();
                startBusinessTemplateInfo();
                break;
            }
            case TAG_FAMILY: {
                beginStructuredTemplate();
                // The template must already exist because endFamily casts the object under the
                // collector to NdStructuredTemplate.
                pushTextCollector();
                break;
            }
            case TAG_IMPORT:
            case TAG_COMMENT:
            case TAG_DEFAULT_INSTANTIATION:
            case TAG_DISPLAY_NAME:
            case TAG_DEFAULT_VALUE:
            case TAG_PROVIDER: {
                // These elements only gather character data. Their end handlers pop the collector
                // and give its text to the object underneath.
                pushTextCollector();
                break;
            }
            case TAG_VALUE: {
                // A value element turns the pending declaration into a valued template instead of
                // a structured one and opens a ValuePair for provider data.
                startValuedTemplate();
                break;
            }
            case TAG_NOTE: {
                startNote();
                break;
            }
            case TAG_PARAMETERS: {
                beginStructuredTemplate();
                break;
            }
            case TAG_PARAMETER_NONINSTANTIABLE: {
                // false builds a non-instantiable parameter whose class depends on the mechanism
                // attribute; true builds an NdTemplateParameter.
                startParameter(attributes, false);
                break;
            }
            case TAG_PARAMETER: {
                startParameter(attributes, true);
                break;
            }
            case TAG_PARAMETER_LIST: {
                // false makes a plain parameter list and true a selection; the flag goes straight
                // to the NdTemplateParameterList constructor.
                startParameterList(attributes, false);
                break;
            }
            case TAG_PARAMETER_SELECTION: {
                startParameterList(attributes, true);
                break;
            }
            case TAG_CONTENT: {
                beginStructuredTemplate();
                // Besides adding the section, this switches on named content handling for the
                // section's child elements.
                startContentSection(attributes);
                break;
            }
            case TAG_PLACEHOLDER: {
                addPlaceholder(attributes);
                break;
            }
            case TAG_FOREACH: {
                startForeach(attributes);
                break;
            }
            case TAG_LIST: {
                startList();
                break;
            }
            case TAG_PREFIX: {
                startPrefix();
                break;
            }
            case TAG_INFIX: {
                startInfix();
                break;
            }
            case TAG_POSTFIX: {
                startPostfix();
                break;
            }
            case TAG_ITEM: {
                startItem();
                break;
            }
            case TAG_BR: {
                addNewline();
                break;
            }
            case TAG_TAB: {
                addTab();
                break;
            }
            case TAG_ARG: {
                startArg(attributes);
                break;
            }
            case TAG_MULTI_ARG: {
                startStaticMultiArg(attributes);
                break;
            }
            case TAG_DYNAMIC_ARG: {
                startDynamicArg(attributes);
                break;
            }
            case TAG_DYNAMIC_MULTI_ARG: {
                startDynamicMultiArg(attributes);
                break;
            }
            case TAG_DYNAMIC_LIST_ARG: {
                startDynamicListArg(attributes);
                break;
            }
            case TAG_MAPPING: {
                addMapping(attributes);
                break;
            }
            case TAG_BTT_CATEGORY: {
                startBttCategory(attributes);
                break;
            }
            case TAG_BTT_ASSOCIATION: {
                startBttAssociation();
                break;
            }
            case TAG_BTT_EXTENSION_DATA:
            case TAG_BTT_CLASS:
            case TAG_BTT_PROPERTY:
            case TAG_BTT_METHOD: {
                pushTextCollector();
                break;
            }
            case TAG_SOURCE: {
                startSource(attributes);
                break;
            }
            default: {
                throw new SAXException(
                    NdStrings.formatOne("UnknownTemplateTag", name)
                );
            }
            }
        } catch (ContextualTemplateException exception) {
            // The target is the object the error report points at; readTemplate may later replace
            // it through the replacements table.
            addParsedObject(exception.getTarget());
            addTemplateError(exception.getError());
            // Parsing continues, but the failed element and everything inside it are skipped.
            // skipDepth 1 stands for the failed element itself, so its own end tag brings the
            // depth back to 0.
            skipping = true;
            skipDepth = 1;
            // Objects pushed by the handler before it threw are discarded, so the next sibling
            // sees the same stack the failed element saw.
            truncateStack(stackDepth);
        }
    }
    
    public void endElement(String name) {
        // Example: a failed parameter sets the depth to 1, a nested comment raises it to 2 and
        // lowers it back to 1, and the parameter's own end tag lowers it to 0. That end handler
        // never runs, so it cannot pop objects that were never pushed.
        if (skipping) {
            if (--skipDepth == 0) {
                skipping = false;
            }
            return;
        }
        
        Integer tagCodeObj = (Integer) tagCodes.get(name);
        int tagCode = (tagCodeObj != null) ? tagCodeObj.intValue() : TAG_UNKNOWN;
        try {
            switch (tagCode) {
            case TAG_BR:
            case TAG_TAB:
            case TAG_VALUE:
            case TAG_PLACEHOLDER:
            case TAG_PARAMETERS:
            case TAG_MAPPING:
            // These elements need no end-tag work. br, tab, placeholder, mapping and
            // dynamic-list-arg add their object at the start tag, value's ValuePair is consumed by
            // endTemplate, and parameters only triggers template creation.
            case TAG_DYNAMIC_LIST_ARG: {
                break;
            }
            case TAG_TEMPLATE: {
                endTemplate();
                break;
            }
            case TAG_BTT: {
                endBusinessTemplate();
                break;
            }
            case TAG_BTT_EXTENSION_DATA: {
                endBttExtensionData();
                break;
            }
            case TAG_BTT_CATEGORY: {
                endBttCategory();
                break;
            }
            case TAG_BTT_ASSOCIATION: {
                endBttAssociation();
                break;
            }
            case TAG_BTT_CLASS: {
                endBttClass();
                break;
            }
            case TAG_BTT_PROPERTY: {
                endBttProperty();
                break;
            }
            case TAG_BTT_METHOD: {
                endBttMethod();
                break;
            }
            case TAG_PARAMETER:
            case TAG_PARAMETER_LIST:
            case TAG_PARAMETER_SELECTION:
            case TAG_PARAMETER_NONINSTANTIABLE: {
                // All four parameter kinds push the parameter and then a CommentedBlock, so one
                // end handler serves them.
                endParameter();
                break;
            }
            case TAG_CONTENT: {
                endContentSection();
                break;
            }
            case TAG_SOURCE: {
                endSource();
                break;
            }
            case TAG_DEFAULT_INSTANTIATION: {
                endDefaultInstantiation();
                break;
            }
            case TAG_DISPLAY_NAME: {
                endDisplayName();
                break;
            }
            case TAG_DEFAULT_VALUE: {
                endDefaultValue();
                break;
            }
            case TAG_COMMENT: {
                endComment();
                break;
            }
            case TAG_NOTE: {
                endNote();
                break;
            }
            case TAG_FAMILY: {
                endFamily();
                break;
            }
            case TAG_IMPORT: {
                endImport();
                break;
            }
            case TAG_MULTI_ARG: {
                endMultiArg();
                break;
            }
            case TAG_DYNAMIC_ARG: {
                endDynamicArg();
                break;
            }
            case TAG_DYNAMIC_MULTI_ARG: {
                endDynamicMultiArg();
                break;
            }
            case TAG_PROVIDER: {
                endProviderName();
                break;
            }
            case TAG_ARG: {
                endArg();
                break;
            }
            case TAG_UNKNOWN: {
                // This is a catchall for when unknown stuff gets passed to us.
                endNamedContent(name);
                break;
            }
            default: {
                // Reached for foreach, list, prefix, infix, postfix and item. Each of their start
                // handlers pushes exactly one object, which is removed here.
                popObject();
                break;
            }
            }
        } catch (ContextualTemplateException exception) {
            // Unlike in startElement, no skipping starts and the stack is not truncated, because
            // the element is already complete.
            addParsedObject(exception.getTarget());
            addTemplateError(exception.getError());
            // Parsing continues with the next element.
        }
    }
    
    // Handles a start tag that is not one of the standard template definition tags by
    // creating an NdNamedContent object.
    private void startNamedContent(String name, AttributeList attributes)
        throws ContextualTemplateException, SAXException
    {
        if (contentPrefix == null) {
            // We aren't currently processing a content section so unknown stuff is ignored.
            return;
        }
        
        // A name without the prefix is an error. The walk below climbs getParent links to the
        // outermost content element, so the error can name the template owning the section.
        if (!name.startsWith(contentPrefix)) {
            NdContentElement el = (NdContentElement) peekObject();
            NdContentElement parent = el.getParent();
            while (parent != null) {
                el = parent;
                parent = el.getParent();
            }
            if (el instanceof NdContentSection) {
                NdStructuredTemplate template = ((NdContentSection) el).getTemplate();
                throw new ContextualTemplateException(template, new NdTemplateException(
                    NdStrings.formatTwo("NamedContentMissingPrefix", name, contentPrefix)
                ));
            }
            // A root that is not a content section stops the whole parse with a SAXException
            // instead of a recorded error.
            throw new SAXException(NdStrings.getString("MissingContentSection"));
        }
        // Example: with contentPrefix "text-", an element named text-heading yields the content
        // name heading.
        String contentName = name.substring(contentPrefix.length());
        NdNamedContent namedContent = new NdNamedContent(contentName);
        int sz = attributes.getLength();
        for (int i = 0; i < sz; i++) {
            String attributeName = attributes.getName(i);
            String attributeValue = attributes.getValue(i);
            // Attributes are copied in document order, unchanged.
            namedContent.addAttribute(attributeName, attributeValue);
        }
        
        // Named content nests: the entry pushed below becomes the target for child elements until
        // endNamedContent pops it.
        NamedContentSink target = (NamedContentSink) peekObject();
        target.addNamedContent(namedContent);
        // How the content inside this element is parsed depends on whether the current
        // generator treats it as a mixed content element or not.
        pushEntry(namedContent, currentGenerator.isElementMixed(contentName));
        
        //Check whether this opened a flow structured section, if so adjust the expected content
        //prefix and current generator.
        String secName = NdContentSection.getFlowStructuredSrlSection(name);
        // A non-null section name switches the prefix and generator for the elements nested inside
        // this one.
        if (secName != null) {
            contentPrefix = secName + '-';
            
            try {
                currentGenerator = getContentGenerator(secName);
            } catch (NdTemplateException exception) {
                // The checked lookup failure is not turned into a recorded error. It is wrapped as
                // a runtime exception, which none of the catch blocks in readTemplate handle, so
                // it propagates out of the parse.
                throw new NdTemplateRuntimeException(exception);
            }
        }
    }
    
    // Helper for endElement.
    private void endNamedContent(String name) {
        // Outside content sections the start handler pushed nothing for unknown tags, so nothing
        // is popped here either.
        if (contentPrefix != null) {
            popObject();
            
            //Check whether this ends a flow structured section, if so adjust the expected content
            //prefix and current generator.
            String secName = NdContentSection.getFlowStructuredSection(name);
            // A non-null section name from the closing element resets the prefix and generator to
            // that section.
            if (secName != null) {
                contentPrefix = secName + '-';
            
                try {
                    currentGenerator = getContentGenerator(secName);
                } catch (NdTemplateException exception) {
                    throw new NdTemplateRuntimeException(exception);
                }
            }
        }
    }
    
    private void startTemplate(AttributeList attributes) {
        // Only the outermost template of a readInto parse reuses the supplied template. It goes
        // straight onto both stacks, and since it is no declaration, beginStructuredTemplate later
        // leaves it in place.
        if ((rootTemplate != null) && templateStack.empty()) {
            templateStack.push(rootTemplate);
            pushObject(rootTemplate);
        } else {
            String name = attributes.getValue("name");
            // Every other template starts as a TemplateDeclaration that gathers header elements
            // until beginStructuredTemplate or startValuedTemplate replaces it.
            pushObject(new TemplateDeclaration(name));
        }
    }
    
    private void endTemplate() {
        // The template is taken from templateStack. A valued template still has its ValuePair on
        // top of the object stack, so the provider name, default value and arguments are moved
        // into it here.
        NdTemplate template = (NdTemplate) templateStack.pop();
        Object top = peekObject();
        if (top instanceof ValuePair) {
            popObject();
    
            NdValuedTemplate vt = (NdValuedTemplate) template;
            ValuePair pair = (ValuePair) top;
            vt.setProviderName(pair.getFirstText());
            vt.setDefaultValue(pair.getSecondText());
            vt.setArgumentsFromVector(pair.getArguments());
        }
        // The template's own entry is then removed from the object stack by the base parser's
        // popElement.
        popElement();
    }
    
    // Pushes a new TextCollector onto the object stack.
    private void pushTextCollector() {
        pushObject(new TextCollector());    // Begins buffering of text.
    }
    
    private void endComment() {
        // The target is any CommentSetter, so the same element works in a template header, where a
        // declaration is on top, and in a parameter body, where a CommentedBlock is.
        TextCollector collector = (TextCollector) popObject();
        CommentSetter target = (CommentSetter) peekObject();
        target.setComment(collector.getText());
    }
    
    private void endDefaultInstantiation() {
        TextCollector collector = (TextCollector) popObject();
        // Default instantiation text is parked in the declaration's description field. It is
        // parsed into a name only when the template is built.
        TemplateDeclaration tdec = (TemplateDeclaration) peekObject();
        tdec.setDescription(collector.getText());
    }
    
    private void endDisplayName() {
        TextCollector collector = (TextCollector) popObject();
        // The display name is parked in the declaration's label until the template is built.
        TemplateDeclaration tdec = (TemplateDeclaration) peekObject();
        tdec.setLabel(collector.getText());
    }
    
    private void endFamily() {
        TextCollector collector = (TextCollector) popObject();
        // The cast needs the real template, which beginStructuredTemplate built when the family
        // element started.
        NdStructuredTemplate template = (NdStructuredTemplate) peekObject();
        template.setFamily(collector.getText());
    }
    
    private void endImport() throws ContextualTemplateException {
        TextCollector collector = (TextCollector) popObject();
        TemplateDeclaration tdec = (TemplateDeclaration) peekObject();
        try {
            // The import is resolved against the repository at the end tag. A failure is reported
            // against the declaration, which readTemplate later maps to the built template.
            NdName className = NdName.createName(collector.getText(), repository);
            tdec.addImport(className);
        } catch (NdTemplateException exception) {
            throw new ContextualTemplateException(tdec, exception);
        }
    }
    
    // Replaces a TemplateDeclaration on top of the object stack with the NdStructuredTemplate
    // it declares.  The replacements table records the pair so that error reports collected
    // during parsing can refer to the final template.
    private void beginStructuredTemplate() throws ContextualTemplateException {
        if (isStackEmpty()) {
            // Nothing to replace.
            return;
        }
        // The object is popped and then either replaced or pushed back, so the stack depth is the
        // same afterwards. This keeps the depth recorded in startElement valid.
        Object top = popObject();
        if (top instanceof TemplateDeclaration) {
            // Create the real object.  At this point we also know how the new template is
            // nested.
            NdStructuredTemplate parent = templateStack.empty() ? null
                : (NdStructuredTemplate) templateStack.peek();
            TemplateDeclaration tdec = (TemplateDeclaration) top;
            NdLocalName name = new NdLocalName(tdec.getName());
            NdTemplate template = new NdStructuredTemplate(name);
            // Recording the pair lets errors already reported against the declaration, such as a
            // bad import, be shown against this template.
            replacements.put(top, template);
            if (parent != null) {
                parent.addTemplate(template);
            }
    
            // Process the imports.
            template.setImports(tdec.getImports());
    
            String text;
    
            // Process the default instantiation.
            text = tdec.getDescription();
            if (text != null) {
                try {
                    // The default instantiation is resolved with the extra false argument. A
                    // failure is recorded as an error without stopping the build.
                    NdName name2 = NdName.createName(text, repository, false);
                    template.setDefaultInstantiation(name2);
                } catch (NdTemplateException exception) {
                    addParsedObject(template);
                    addTemplateError(exception);
                }
            }
    
            //Process the display name.
            text = tdec.getLabel();
            if (text != null) {
                template.setDisplayName(text);
            }
    
            // Process the comment.
            text = tdec.getComment();
            // Set unconditionally, so a template without a comment element gets null.
            template.setComment(text);
    
            // Finally push it onto the stacks and we are done with initializing.
            pushObject(template);
            templateStack.push(template);
        } else {
            // Anything other than a declaration is pushed back unchanged: an already built
            // template or a supplied root template. This makes repeated calls from several
            // structural children harmless.
            pushObject(top);
        }
    }
    
    private void startParameter(AttributeList attributes, boolean instantiable)
        throws ContextualTemplateException
    {
        // Parameters are only accepted once the template is built, because the top of the stack
        // must be an NdStructuredTemplate.
        NdStructuredTemplate target = (NdStructuredTemplate) peekObject();
        NdLocalName name = new NdLocalName(attributes.getValue("name"));
        String type = attributes.getValue("type");
        
        NdName typeName;
        try {
            // A type that fails to resolve aborts the element and skips its body. A missing type
            // is handled differently: an error is recorded below and the parameter is still built.
            typeName = (type != null) ? NdName.createName(type, repository) : null;
        } catch (NdTemplateException exception) {
            throw new ContextualTemplateException(target, exception);
        }
        NdTemplateException ex = null;
        if (typeName == null) {
            // A parameter without a type is an error in both parameters and
            // non-instantiable parameters.  In this case we remember that a
            // parameter was declared with this name but record an error
            // saying the type is missing.
            typeName = new NdLocalName("");
            ex
                = new NdTemplateException(
                    NdStrings.formatTwo(
                        "MissingTypeForTemplateParameter", name, target.getInternalName()
                    )
                );
        }
        String displayName = attributes.getValue("displayName");
        
        NdAbstractParameter param;
        if (instantiable) {
            param = new NdTemplateParameter(name, typeName);
        } else {
            String repeatableStr = attributes.getValue("repeatable");
            // repeatable defaults to true. Any present value other than exactly "true" gives
            // false.
            boolean repeatable = (repeatableStr == null) || repeatableStr.equals("true");
            String mechanismStr = attributes.getValue("mechanism");
    
            // mechanism selects the class: absent or allowed-values gives
            // NdAllowedValuesParameter, argument gives NdStructuredTemplateArgument, and any other
            // value fails the whole element.
            if ((mechanismStr != null) && !mechanismStr.equals("allowed-values")) {
                if (!mechanismStr.equals("argument")) {
                    throw new ContextualTemplateException(target, new NdTemplateException(
                        NdStrings.formatOne("IllegalMechanism", mechanismStr)
                    ));
                }
                param = new NdStructuredTemplateArgument(name, typeName, repeatable);
            } else {
                // An allowed-values parameter must stay repeatable, so an explicit non-true value
                // is recorded as an error. If the type was also missing, this assignment replaces
                // that error in ex and only this one is recorded.
                if (!repeatable) {
                    ex = new NdTemplateException(
                        NdStrings.formatOne("IllegalRepeatableAttrForAllowedValuesParam", name)
                    );
                }
                param = new NdAllowedValuesParameter(name, typeName);
            }
        }
        
        // A recorded error does not stop construction; the parameter is still added, and its body
        // is still parsed.
        if (ex != null) {
            addParsedObject(param);
            addTemplateError(ex);
        }
        if (displayName != null) {
            param.setDisplayName(displayName);
        }
        target.addParameter(param);
        
        pushObject(param);                      // The object on which comments and arguments are
                                                //  set during subsequent processing.
        pushObject(new CommentedBlock());       // The object collecting the comment and arguments.
    }
    
    private void endParameter() {
        // Popped in the reverse of the push order used by startParameter and startParameterList.
        CommentedBlock block = (CommentedBlock) popObject();
        NdAbstractParameter param = (NdAbstractParameter) popObject();
        param.setComment(block.getComment());
        // Only an NdTemplateParameter takes data from a source element: the label holds the
        // implementation attribute and the items hold the arguments collected by startSource.
        param.setOverrideArgumentVector(block.getArguments());
        if (param instanceof NdTemplateParameter) {
            NdTemplateParameter tp = (NdTemplateParameter) param;
            tp.setSourceName(block.getLabel());
            tp.setStaticArgs(block.getItems());
        }
    }
    
    private void startParameterList(AttributeList attributes, boolean selection)
        throws ContextualTemplateException
    {
        NdStructuredTemplate target = (NdStructuredTemplate) peekObject();
        NdLocalName name = new NdLocalName(attributes.getValue("name"));
        String type = attributes.getValue("type");
        
        NdName typeName;
        try {
            typeName = (type != null) ? NdName.createName(type, repository) : null;
        } catch (NdTemplateException exception) {
            throw new ContextualTemplateException(target, exception);
        }
        NdTemplateException ex = null;
        if (typeName == null) {
            // A parameter without a type is an error.  In this case we remember that a
            // parameter was declared with this name but record an error saying the
            // type is missing.
            typeName = new NdLocalName("");
            // Unlike startParameter, this message gets only the parameter name.
            ex = new NdTemplateException(NdStrings.formatOne("MissingTypeForTemplateParameter", name));
        }
        String displayName = attributes.getValue("displayName");
        NdTemplateParameterList list
            = new NdTemplateParameterList(name, typeName, selection);
        target.addParameter(list);
        String minimum = attributes.getValue("min");
        if (null != minimum) {
            try {
                // The list has already been added to the template. A non-numeric limit, for
                // example min="two", makes Integer.valueOf throw, leaves that limit unset and adds
                // a deferred error, which is reported only when no template errors occurred.
                list.setMinimum(Integer.valueOf(minimum));
            }
            catch (NumberFormatException e) {
                addDeferredError(
                    new NdTemplateException(
                        NdStrings.formatThree(
                            "IllegalMinimumListValueReset", minimum, name, target.getInternalName()
                        )
                    )
                );
                addDeferredObject(list);
            }
        }
        String maximum = attributes.getValue("max");
        if (null != maximum) {
            try {
                list.setMaximum(Integer.valueOf(maximum));
            }
            catch (NumberFormatException e) {
                addDeferredError(
                    new NdTemplateException(
                        NdStrings.formatThree(
                            "IllegalMaximumListValueReset", maximum, name, target.getInternalName()
                        )
                    )
                );
                addDeferredObject(list);
            }
        }
        if (ex != null) {
            addParsedObject(list);
            addTemplateError(ex);
        }
        if (displayName != null) {
            list.setDisplayName(displayName);
        }
        pushObject(list);                       // The object on which comments and arguments are
                                                //  set during subsequent processing.
        pushObject(new CommentedBlock());       // The object collecting the comment and arguments.
    }
    
    // Processes a <content section="text"> element.
    private void startContentSection(AttributeList attributes)
        throws ContextualTemplateException
    {
        String sectionName = attributes.getValue("section");
        String preserveWS = attributes.getValue("preserve");
        // preserve defaults to true. Any present value other than exactly "true" gives false.
        boolean preserve = (preserveWS == null) || preserveWS.equals("true");
        NdContentSection section = new NdContentSection(sectionName, preserve);
        NdStructuredTemplate target = (NdStructuredTemplate) peekObject();
        target.addContentSection(section);
        pushObject(section);
        
        try {
            // Generators come from the cache, so sections with the same name share one instance.
            // If no generator is found, the error is recorded against the template and the section
            // body is skipped.
            currentGenerator = getContentGenerator(sectionName);
            
            if (currentGenerator instanceof NdAdvisorResourceGenerator) {
                contentPrefix = "resource-";
            } else {
                contentPrefix = sectionName + '-';
            }
        } catch (NdTemplateException exception) {
            throw new ContextualTemplateException(target, exception);
        }
    }
    
    // Processes an </content> end element.
    private void endContentSection() {
        // Clearing the prefix turns named content handling off, so unknown tags after the section
        // are ignored again.
        contentPrefix = null;
        currentGenerator = null;
        popObject();
    }
    
    // Processes a <br> element.
    private void addNewline() {
        // br and tab become whitespace elements in whichever container is on top: a section, a
        // loop part or an item.
        NdWhitespace space = new NdWhitespace('\n');
        NdContentContainer container = (NdContentContainer) peekObject();
        container.addElement(space);
    }
    
    // Processes a <tab> element.
    private void addTab() {
        NdWhitespace space = new NdWhitespace('\t');
        NdContentContainer container = (NdContentContainer) peekObject();
        container.addElement(space);
    }
    
    // Processes a <placeholder> element.
    private void addPlaceholder(AttributeList attributes) {
        String ref = attributes.getValue("ref");
        String relative = attributes.getValue("relative");
        // References are relative by default. Only a present value other than exactly "true" makes
        // relativeRef false.
        boolean relativeRef = (relative == null) || relative.equals("true");
        NdPlaceholder placeholder = new NdPlaceholder(ref, relativeRef);
        NdContentContainer container = (NdContentContainer) peekObject();
        container.addElement(placeholder);
    }
    
    private void startForeach(AttributeList attributes) {
        String ref = attributes.getValue("ref");
        String relative = attributes.getValue("relative");
        boolean relativeRef = (relative == null) || relative.equals("true");
        NdForeach foreach = new NdForeach(ref, relativeRef);
        NdContentContainer container = (NdContentContainer) peekObject();
        container.addElement(foreach);
        // foreach is both added to its container and pushed, so its nested parts attach to it
        // until endElement's default branch pops it.
        pushObject(foreach);
    }

    private void startList() {
        NdList list = new NdList();
        NdContentContainer parent = (NdContentContainer) peekObject();
        // Like foreach, the list is added to its container and pushed, and it is popped by
        // endElement's default branch.
        parent.addElement(list);
        pushObject(list);
    }
    
    private void startPrefix() {
        NdContentContainer prefix = new NdContentContainer();
        // The top must be a loop element. Each part gets its own container, which is pushed so its
        // children land inside it.
        NdLoopElement list = (NdLoopElement) peekObject();
        list.setPrefix(prefix);
        pushObject(prefix);
    }
    
    private void startInfix() {
        NdContentContainer infix = new NdContentContainer();
        NdLoopElement list = (NdLoopElement) peekObject();
        list.setInfix(infix);
        pushObject(infix);
    }
    
    private void startPostfix() {
        NdContentContainer postfix = new NdContentContainer();
        NdLoopElement list = (NdLoopElement) peekObject();
        list.setPostfix(postfix);
        pushObject(postfix);
    }
    
    private void startItem() {
        NdContentContainer item = new NdContentContainer();
        NdLoopElement list = (NdLoopElement) peekObject();
        // prefix, infix and postfix each use a setter, while items are added, so any number of
        // items accumulate in document order.
        list.addItem(item);
        pushObject(item);
    }
    
    private void startNote() {
        pushObject(new TextCollector());    // Begins buffering of text.
    }
    
    private void endNote() {
        TextCollector collector = (TextCollector) popObject();
        // The note wraps the collected text and goes into the enclosing container as a content
        // element.
        NdNote note = new NdNote(collector.getText());
        NdContentContainer parent = (NdContentContainer) peekObject();
        parent.addElement(note);
    }
    
    private void endProviderName() {
        TextCollector collector = (TextCollector) popObject();
        // provider and default-value fill the two halves of the ValuePair pushed by
        // startValuedTemplate; endTemplate reads them back.
        ValuePair pair = (ValuePair) peekObject();
        pair.setFirstText(collector.getText());
    }
    
    private void endDefaultValue() {
        TextCollector collector = (TextCollector) popObject();
        ValuePair pair = (ValuePair) peekObject();
        pair.setSecondText(collector.getText());
    }
    
    private void startValuedTemplate() throws ContextualTemplateException {
        // Builds a valued template the way beginStructuredTemplate builds a structured one,
        // then pushes a ValuePair which collects the provider name and default value.
        TemplateDeclaration tdec = (TemplateDeclaration) popObject();
        NdStructuredTemplate parent = templateStack.empty() ? null
            : (NdStructuredTemplate) templateStack.peek();
        NdLocalName name = new NdLocalName(tdec.getName());
        NdTemplate template = new NdValuedTemplate(name);
        // As with structured templates, errors recorded against the declaration are redirected to
        // this template.
        replacements.put(tdec, template);
        if (parent != null) {
            parent.addTemplate(template);
        }

        // Process the imports.
        template.setImports(tdec.getImports());

        String text;

        // Process the default instantiation.
        text = tdec.getDescription();
        if (text != null) {
            try {
                NdName defInstantiation = NdName.createName(text, repository, false);
                template.setDefaultInstantiation(defInstantiation);
            } catch (NdTemplateException exception) {
                addParsedObject(template);
                addTemplateError(exception);
            }
        }

        //Process the display name.
        text = tdec.getLabel();
        if (text != null) {
            template.setDisplayName(text);
        }

        // Process the comment.
        text = tdec.getComment();
        template.setComment(text);

        // Finally push it onto the stacks and we are done with initializing.
        pushObject(template);
        templateStack.push(template);
        // The ValuePair sits above the template and also gathers provider arguments, which
        // endTemplate passes on with setArgumentsFromVector.
        pushObject(new ValuePair());
    }
    
    // Processes the <arg name="x">text</arg> element.
    private void startArg(AttributeList attributes) {
        // The name is pushed as a plain String beneath the collector, and endArg pops both in
        // reverse order.
        pushObject(attributes.getValue("name"));
        pushObject(new TextCollector());
    }
    
    // Processes the </arg> element.
    private void endArg() {
        TextCollector collector = (TextCollector) popObject();
        String name = (String) popObject();
        // The target is whatever collects arguments below: a ValuePair, a multi-arg's collector or
        // a source block's collector.
        ProviderArgs target = (ProviderArgs) peekObject();
        NdProviderStaticSingleArg arg = new NdProviderStaticSingleArg(name, collector.getText());
        target.addArgument(arg);
    }
    
    // Processes the <multi-arg name="n"> element.
    private void startStaticMultiArg(AttributeList attributes) {
        String name = attributes.getValue("name");
        pushObject(new NdProviderStaticMultiArg(name));
        // Child arguments attach to this new collector. endMultiArg moves them into the multi-arg
        // and then adds it to the outer collector, so multi-args can nest.
        pushObject(new ProviderArgs());
    }
    
    // Processes the </multi-arg> element.
    private void endMultiArg() {
        ProviderArgs childTarget = (ProviderArgs) popObject();
        NdProviderStaticMultiArg arg = (NdProviderStaticMultiArg) popObject();
        arg.setArgsFromVector(childTarget.getArguments());
        
        ProviderArgs parentTarget = (ProviderArgs) peekObject();
        parentTarget.addArgument(arg);
    }
    
    // Processes the <dynamic-arg name="i" ref="r" relative="true"> element.
    private void startDynamicArg(AttributeList attributes) {
        String name = attributes.getValue("name");
        String ref = attributes.getValue("ref");
        String relative = attributes.getValue("relative");
        boolean relativeRef = (relative == null) || relative.equals("true");
        NdProviderDynamicSingleArg arg
            = new NdProviderDynamicSingleArg(name, ref, relativeRef);
        
        ProviderArgs parentTarget = (ProviderArgs) peekObject();
        // Added to its parent immediately, so the end tag only has to adjust the reference.
        parentTarget.addArgument(arg);
        
        pushObject(arg);
        // This Vector collects the mapping children.
        pushObject(new Vector());
    }
    
    // Processes the </dynamic-arg> element.
    private void endDynamicArg() {
        Vector childTarget = (Vector) popObject();
        NdProviderDynamicArg arg = (NdProviderDynamicSingleArg) popObject();
        
        // Only the first mapping counts. Its parameter is appended to the reference after a dot,
        // so ref a with mapping parameter b becomes a.b, and any further mappings are ignored.
        if (childTarget.size() != 0) {
            NdParameterMapping param = (NdParameterMapping) childTarget.elementAt(0);
            String newRef = arg.getReference() + '.' + param.getParameter();
            arg.setReference(newRef);
        }
    }
    
    // Processes the <dynamic-multi-arg name="n" ref="r" relative="true"> element.
    private void startDynamicMultiArg(AttributeList attributes) {
        String name = attributes.getValue("name");
        String ref = attributes.getValue("ref");
        String relative = attributes.getValue("relative");
        boolean relativeRef = (relative == null) || relative.equals("true");
        NdProviderDynamicMultiArg arg
            = new NdProviderDynamicMultiArg(name,   ref, relativeRef);
        
        // Unlike dynamic-arg, the multi-arg is added to its parent only at the end tag, after its
        // mappings are set.
        pushObject(arg);
        pushObject(new Vector());
    }
    
    // Processes the <dynamic-list-arg name="n" ref="r" relative="true"> element.
    private void startDynamicListArg(AttributeList attributes) {
        String name = attributes.getValue("name");
        String ref = attributes.getValue("ref");
        String relative = attributes.getValue("relative");
        boolean relativeRef = (relative == null) || relative.equals("true");
        NdProviderDynamicSingleArg arg
            = new NdProviderDynamicSingleArg(name, ref, relativeRef);
        
        ProviderArgs parentTarget = (ProviderArgs) peekObject();
        // Added straight to the enclosing collector. Nothing is pushed, so endElement has no work
        // for this tag.
        parentTarget.addArgument(arg);
    }
    
    // Processes the </dynamic-multi-arg> element.
    private void endDynamicMultiArg() {
        Vector childTarget = (Vector) popObject();
        NdProviderDynamicMultiArg arg = (NdProviderDynamicMultiArg) popObject();
        // The collected mappings are handed over before the arg is added to the outer collector.
        arg.setMappingsFrom(childTarget);
        
        ProviderArgs parentTarget = (ProviderArgs) peekObject();
        parentTarget.addArgument(arg);
    }

    // Processes the <mapping name="n" parameter="par">element.
    private void addMapping(AttributeList attributes) {
        // The top must be the Vector pushed by a dynamic-arg or dynamic-multi-arg.
        Vector providerArgument = (Vector) peekObject();
        String name = attributes.getValue("name");
        String parameter = attributes.getValue("parameter");
        // The parameter attribute becomes a local name; the name attribute is kept as a string.
        NdParameterMapping mapping = new NdParameterMapping(name, new NdLocalName(parameter));
        providerArgument.addElement(mapping);
    }
    
    // Thrown by the methods of the parser when processing encounters errors.  Carries the
    // object the error relates to together with the error itself.
    private static class ContextualTemplateException extends Exception {
        
        /**
         * The object the error report points at, such as the template, declaration or parameter
         * being built; readTemplate may swap it for its replacement.
         */
        private Object   target;
        private NdTemplateException error;
        
        // Constructs the exception with a contextual target object and the specific
        // error.
        ContextualTemplateException(Object target, NdTemplateException error) {
            this.target = target;
            this.error = error;
        }
        
        Object getTarget() {
            return target;
        }
        
        NdTemplateException getError() {
            return error;
        }
    }
    
    // Retrieves a content generator for the given section name.
    private NdContentGenerator getContentGenerator(String sectionName)
        throws NdTemplateException
    {
        // Sections with the same name share one generator for the lifetime of this parser, across
        // parses too, since no method here clears generatorCache.
        NdContentGenerator generator = (NdContentGenerator) generatorCache.get(sectionName);
        if (generator == null) {
            generator = NdContentSection.createGenerator(sectionName);
            // If createGenerator throws, nothing is cached, so the next lookup for that name tries
            // again.
            generatorCache.put(sectionName, generator);
        }
        return generator;
    }
    
    // Begins processing of the btt element.  Creates the business template info and
    // records the current template as its replacement for error reporting.
    private void startBusinessTemplateInfo() {
        NdBusinessTemplateInfo info = new NdBusinessTemplateInfo();
        // The info maps to the object beneath it, which is the template beginStructuredTemplate
        // just built, so errors against the info name that template.
        replacements.put(info, peekObject());
        pushObject(info);
    }
    
    // Ends processing of the btt element by adding the info to the template.
    private void endBusinessTemplate() {
        NdBusinessTemplateInfo info = (NdBusinessTemplateInfo) popObject();
        NdStructuredTemplate template = (NdStructuredTemplate) peekObject();
        template.setBusinessTemplateInfo(info);
    }
    
    // Begins processing of the btt-category element.  Creates one
    // of the category objects.
    private void startBttCategory(AttributeList attributes) throws ContextualTemplateException {
        try {
            String categoryTypeName = attributes.getValue("type");
            NdBusinessTemplateCategory category
                = NdBusinessTemplateCategory.create(categoryTypeName);
            
            String assignableTxt = attributes.getValue("assignable");
            
            // Only expression categories accept assignable. Boolean.valueOf gives true for "true"
            // in any letter case and false for any other text.
            if (categoryTypeName.equals("expression")) {
                if (assignableTxt != null) {
                    NdBusinessTemplateExpressionCategory expCategory
                        = (NdBusinessTemplateExpressionCategory) category;
                    
                    Boolean assignable = Boolean.valueOf(assignableTxt);
                    expCategory.setAssignable(assignable);
                }
            } else if (assignableTxt != null) {
                // assignable on any other category type fails the whole element.
                throw new NdTemplateException
                    (NdStrings.formatOne("IllegalAssignableForBttCategory", categoryTypeName));
            }
            
            // Switch the parsing state over to that required for parsing the srl section.
            contentPrefix = "srl-";
            // Category content is parsed as srl named content until endBttCategory resets the
            // state.
            currentGenerator = getContentGenerator("srl");
            
            // Register the category with the error recovery logic.
            replacements.put(category, peekObject());
            
            pushObject(category);
        } catch (NdTemplateException exception) {
            // The category was not pushed, so the error points at the info on top of the stack.
            throw new ContextualTemplateException(peekObject(), exception);
        }
    }
    
    // Ends processing of the btt-category element.  We add the
    // category to the info and set the current input back to regular template processing.
    private void endBttCategory() {
        NdBusinessTemplateCategory category = (NdBusinessTemplateCategory) popObject();
        
        // Finish wrapping it up.
        NdBusinessTemplateInfo info = (NdBusinessTemplateInfo) peekObject();
        info.setCategory(category);
        
        // Restore parsing state
        contentPrefix = null;
        currentGenerator = null;
    }
    
    // Processes the </btt-extension-data> end element.
    private void endBttExtensionData() throws ContextualTemplateException {
        TextCollector collector = (TextCollector) popObject();
        // Extension data belongs either to a category or to an association's TextFieldGroup, whose
        // first field holds it.
        Object obj = peekObject();
        if (obj instanceof NdBusinessTemplateCategory) {
            ((NdBusinessTemplateCategory) obj).setExtensionData(collector.getText());
        } else
        if (obj instanceof TextFieldGroup) {
            ((TextFieldGroup) obj).setFirst(collector.getText());
        } else {
            throw new ContextualTemplateException
                (obj, new NdTemplateException(NdStrings.getString("InvalidParentForExtensionData")));
        }
    }
    
    // Begins processing of a btt-association element.
    private void startBttAssociation() {
        pushObject(new TextFieldGroup());
    }
    
    // Ends processing of a btt-association element.
    private void endBttAssociation() {
        TextFieldGroup group = (TextFieldGroup) popObject();
        // Field use in the group: first holds extension data, second the class, third the property
        // and fourth the method.
        String propertyName = group.getThird();
        String methodName = group.getFourth();
        NdBusinessTemplateAssociation assoc;
        
        // A property takes precedence over a method; with neither, a class association is built
        // from the class name alone.
        if (propertyName != null) {
            assoc = new NdBusinessTemplatePropertyAssociation();
            ((NdBusinessTemplatePropertyAssociation) assoc).setProperty(propertyName);
        } else
        if (methodName != null) {
            assoc = new NdBusinessTemplateMethodAssociation();
            ((NdBusinessTemplateMethodAssociation) assoc).setMethod(methodName);
        } else {
            assoc = new NdBusinessTemplateClassAssociation();
        }
        assoc.setClassName(group.getSecond());
        assoc.setExtensionData(group.getFirst());
        
        // The association is set on the info, so btt-association has to be a direct child of btt.
        NdBusinessTemplateInfo info = (NdBusinessTemplateInfo) peekObject();
        info.setAssociation(assoc);
    }
    
    // Processes the </btt-class> end element.
    private void endBttClass() {
        TextCollector collector = (TextCollector) popObject();
        TextFieldGroup obj = (TextFieldGroup) peekObject();
        // class, property and method each fill one field of the TextFieldGroup opened by
        // btt-association.
        obj.setSecond(collector.getText());
    }
    
    // Processes the </btt-property> element.
    private void endBttProperty() {
        TextCollector collector = (TextCollector) popObject();
        TextFieldGroup obj = (TextFieldGroup) peekObject();
        obj.setThird(collector.getText());
    }
    
    // Processes the </btt-method> element.
    private void endBttMethod() {
        TextCollector collector = (TextCollector) popObject();
        TextFieldGroup obj = (TextFieldGroup) peekObject();
        obj.setFourth(collector.getText());
    }

    // Processes the <source implementation="..."> element.
    private void startSource(AttributeList attributes) {
        String implementation = attributes.getValue("implementation");
        // source is accepted only where a CommentedBlock is on top, that is, in a parameter body.
        // The implementation attribute is stored as its label.
        CommentedBlock target = (CommentedBlock) peekObject();
        target.setLabel(implementation);
        
        // Arguments inside source collect here. At the end tag they become the block's items,
        // which endParameter passes to setStaticArgs.
        pushObject(new ProviderArgs());
    }
    
    // Processes the </source> element.
    private void endSource() {
        ProviderArgs childTarget = (ProviderArgs) popObject();
        CommentedBlock block = (CommentedBlock) peekObject();
        block.setItems(childTarget.getArguments());
    }
}
