/*
 * Builds a content tree from an XML event stream. parseContent pulls events from the reader and
 * gathers text. On each start element, dispatchTag looks up the local name in tagIds and calls a
 * tag method, which attaches a new node to the current target. For container tags, that method
 * recurses into parseContent with the new node as target until the node's end tag. depth counts
 * open elements so that an early end of document is reported, and tags without children consume
 * their own end tag and lower depth themselves. Each tag expects a particular target type; cast
 * failures surface as XMLStreamException, and unknown names go to the subclass's handleUnknown.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

abstract class TagParser extends NdParser
{
    /**
     * These ids are used only for dispatch; getTagId returns -1 for any name that is not in
     * tagIds.
     */
    private static final int TAG_BR = 1;
    private static final int TAG_TAB = 2;
    private static final int TAG_PLACEHOLDER = 3;
    private static final int TAG_FOREACH = 4;
    private static final int TAG_LIST = 5;
    private static final int TAG_PREFIX = 6;
    private static final int TAG_INFIX = 7;
    private static final int TAG_POSTFIX = 8;
    private static final int TAG_ITEM = 9;
    private static final int TAG_NOTE = 10;
    private static final int TAG_IF = 11;
    private static final int TAG_TEST = 12;
    private static final int TAG_THEN = 13;
    private static final int TAG_STATIC_PLACEHOLDER = 14;
    private static final int TAG_ARG = 15;
    private static final int TAG_UNPARSED_XML_TEXT = 16;

    /**
     * Static, so a generator built for an expression is reused by every TagParser for the life of
     * the class.
     */
    private static final NdHashMap contentGeneratorCache;
    private static final NdHashMap tagIds;

    static
    {
        tagIds = new NdHashMap();
        tagIds.put("br", new Integer(TAG_BR));
        tagIds.put("tab", new Integer(TAG_TAB));
        tagIds.put("placeholder", new Integer(TAG_PLACEHOLDER));
        tagIds.put("foreach", new Integer(TAG_FOREACH));
        tagIds.put("list", new Integer(TAG_LIST));
        tagIds.put("prefix", new Integer(TAG_PREFIX));
        tagIds.put("infix", new Integer(TAG_INFIX));
        tagIds.put("postfix", new Integer(TAG_POSTFIX));
        tagIds.put("item", new Integer(TAG_ITEM));
        tagIds.put("note", new Integer(TAG_NOTE));
        tagIds.put("if", new Integer(TAG_IF));
        tagIds.put("test", new Integer(TAG_TEST));
        tagIds.put("then", new Integer(TAG_THEN));
        tagIds.put("static_placeholder", new Integer(TAG_STATIC_PLACEHOLDER));
        tagIds.put("arg", new Integer(TAG_ARG));
        tagIds.put("unparsed-xml-text", new Integer(TAG_UNPARSED_XML_TEXT));
        
        contentGeneratorCache = new NdHashMap();
    }

    private Object target;
    /**
     * Set by reuseEvent so that the next step of parseContent handles the reader's current event
     * again instead of advancing.
     */
    private boolean hasPendingEvent;
    /**
     * Counts START_ELEMENT events not yet balanced by an END_ELEMENT or by a tag method that
     * consumed its own end tag; a non-zero count at end of document means the document ended
     * inside an element.
     */
    private int depth;

    TagParser(NdParser parseContext, Object target)
    {
        super(parseContext);
        this.target = target;
        this.hasPendingEvent = false;
        this.depth = 0;
    }

    TagParser(NdTemplateManager manager, Object target)
    {
        super(manager, false);
        this.target = target;
        this.hasPendingEvent = false;
        this.depth = 0;
    }

    void reuseEvent()
    {
        this.hasPendingEvent = true;
    }

    NdContentGenerator getContentGenerator(String expression)
          throws NdTemplateException
    {
        // Keyed by the exact expression string, so expressions that differ only in spacing get
        // separate entries.
        NdContentGenerator generator = (NdContentGenerator)contentGeneratorCache.get(expression);
        if (generator == null)
        {
            generator = NdContentSection.createGenerator(expression);
            contentGeneratorCache.put(expression, generator);
        }
        return generator;
    }

    /**
     * Passes false for singleEventOnly, so events are read until the target's end tag or the end
     * of the document; text is collected only if the target is a TextAppender.
     */
    void parse()
          throws XMLStreamException
    {
        parseContent(target, target instanceof TextAppender, false);
    }

    /**
     * Passes true for singleEventOnly, so exactly one event is read and handled; a start tag among
     * them is still parsed completely by its tag method.
     */
    void parseAll()
          throws XMLStreamException
    {
        parseContent(target, target instanceof TextAppender, true);
    }

    /**
     * Each container tag calls this again with its own node as target and returns on the matching
     * END_ELEMENT, so the call stack mirrors the element nesting.
     */
    void parseContent(Object target, boolean appendText, boolean singleEventOnly)
          throws XMLStreamException
    {
        // Joins adjacent text, whitespace and CDATA events so that a run the reader splits up
        // reaches the target as one string.
        StringBuffer text = null;

        try
        {
            XMLStreamReader reader = getReader();

            do
            {
                int eventType;

                if (hasPendingEvent)
                {
                    eventType = reader.getEventType();
                }
                else
                {
                    eventType = reader.next();
                }
                hasPendingEvent = false;

                // Flushes collected text before any non-text event is handled, so text lands in
                // the target ahead of the element after it, and text before an end tag is added
                // before this call returns; e.g. "a<br/>b" adds "a", the newline, then "b".
                if (text != null)
                {
                    switch (eventType)
                    {
                        case XMLStreamConstants.CHARACTERS:
                        case XMLStreamConstants.SPACE:
                        case XMLStreamConstants.CDATA:
                        {
                            break;
                        }

                        default:
                        {
                            addTextContent((TextAppender)target, text.toString());
                            text = null;
                        }
                    }
                }

                switch (eventType)
                {
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.SPACE:
                    case XMLStreamConstants.CDATA:
                    {
                        // only element containers collect text children
                        if (appendText && (target instanceof TextAppender))
                        {
                            if (text == null)
                            {
                                text = new StringBuffer();
                            }
                            text.append(reader.getText());
                        }
                        break;
                    }

                    case XMLStreamConstants.COMMENT:
                    {
                        break;
                    }

                    case XMLStreamConstants.PROCESSING_INSTRUCTION:
                    {
                        // subclasses may handle processing instructions
                        endElement(target);
                        break;
                    }

                    case XMLStreamConstants.START_ELEMENT:
                    {
                        // Incremented before dispatch; whatever consumes this element's end tag
                        // lowers it again, either the END_ELEMENT case of a nested call or the tag
                        // method itself.
                        depth++;
                        dispatchTag(target);
                        break;
                    }

                    case XMLStreamConstants.END_ELEMENT:
                    {
                        // Returning here ends this call after exactly one end tag and hands
                        // control back to the tag method that opened the nested parse.
                        depth--;
                        return;
                    }

                    case XMLStreamConstants.END_DOCUMENT:
                    {
                        // Ending the document with elements still open is an error; depth is reset
                        // first so the parser does not keep the stale count.
                        if (depth == 0)
                        {
                            return;
                        }
                        depth = 0;
                        throw new XMLStreamException(NdStrings.getString("PrematureEndOfDocument"));
                    }

                    default:
                    {
                        // Any other event type, e.g. an entity reference or a DTD, is rejected
                        // with its numeric StAX event code in the message.
                        throw new XMLStreamException(NdStrings.format1("ContentSectionParsingError", String.valueOf(reader.getEventType())));
                    }
                }
            }
            while (!singleEventOnly);
        }
        catch (ClassCastException e)
        {
            // dispatchTag casts the target to the type each tag needs, so a tag in the wrong
            // place, e.g. <then> nested inside <test>, whose target is a plain NdContentContainer
            // rather than an NdIf, ends here as an XMLStreamException.
            throw new XMLStreamException(e);
        }
        catch (IllegalStateException e)
        {
            // Reader calls made in the wrong state throw IllegalStateException, which is wrapped
            // the same way.
            throw new XMLStreamException(e);
        }
    }

    private void dispatchTag(Object target)
          throws XMLStreamException
    {
        // A name outside tagIds gives -1 and falls to handleUnknown.
        switch (getTagId())
        {
            case TAG_BR:
            {
                parseBr((NdContentContainer) target);
                break;
            }

            case TAG_TAB:
            {
                parseTab((NdContentContainer) target);
                break;
            }

            case TAG_PLACEHOLDER:
            {
                parsePlaceholder((NdContentContainer) target);
                break;
            }

            case TAG_FOREACH:
            {
                parseForeach((NdContentContainer) target);
                break;
            }

            case TAG_LIST:
            {
                parseList((NdContentContainer) target);
                break;
            }

            case TAG_PREFIX:
            {
                parsePrefix((NdLoopElement) target);
                break;
            }

            case TAG_INFIX:
            {
                parseInfix((NdLoopElement) target);
                break;
            }

            case TAG_POSTFIX:
            {
                parsePostfix((NdLoopElement) target);
                break;
            }

            case TAG_ITEM:
            {
                parseItem((NdLoopElement) target);
                break;
            }

            case TAG_NOTE:
            {
                parseNote((NdContentContainer) target);
                break;
            }

            case TAG_IF:
            {
                parseIf((NdContentContainer) target);
                break;
            }

            case TAG_TEST:
            {
                parseTest((NdIf) target);
                break;
            }

            case TAG_THEN:
            {
                parseThen((NdIf) target);
                break;
            }

            case TAG_STATIC_PLACEHOLDER:
            {
                parseStaticPlaceholder((NdContentContainer) target);
                break;
            }

            case TAG_ARG:
            {
                parseArg((Vector) target);
                break;
            }

            default:
            {
                handleUnknown(target);
            }
        }
    }

    private void parseBr(NdContentContainer container)
          throws XMLStreamException
    {
        container.addElement(new NdWhitespace('\n'), true);
        // br and tab must be empty: any next event other than their own end tag, even whitespace
        // text, makes expectEndTag throw.
        expectEndTag("br");
    }

    private void parseTab(NdContentContainer container)
          throws XMLStreamException
    {
        container.addElement(new NdWhitespace('\t'), true);
        expectEndTag("tab");
    }

    private void parsePlaceholder(NdContentContainer container)
          throws XMLStreamException
    {
        XMLStreamReader reader = getReader();
        // Attributes are read before expectEndTag advances the reader, because StAX exposes
        // attributes only while the reader is on the start element.
        String ref = internString(reader.getAttributeValue(null, "ref"));
        String relativeString = reader.getAttributeValue(null, "relative");
        // relative defaults to true when the attribute is absent; any value other than exactly
        // "true", such as "TRUE" or "yes", gives false.
        boolean relative = relativeString == null ? true : relativeString.equals("true");
        container.addElement(new NdPlaceholder(ref,relative), true);
        expectEndTag("placeholder");
    }

    private void parseForeach(NdContentContainer container)
          throws XMLStreamException
    {
        XMLStreamReader reader = getReader();
        String ref = internString(reader.getAttributeValue(null, "ref"));
        String relativeString = reader.getAttributeValue(null, "relative");
        boolean relative = relativeString == null ? true : relativeString.equals("true");
        NdForeach foreach = new NdForeach(ref, relative);
        // The node is attached before its children are parsed, so it keeps its document-order
        // place in the parent while still empty.
        container.addElement(foreach, true);
        parseContent(foreach, true, false);
    }

    private void parseList(NdContentContainer container)
          throws XMLStreamException
    {
        NdList list = new NdList();
        container.addElement(list, true);
        parseContent(list, true, false);
    }

    private void parsePrefix(NdLoopElement container)
          throws XMLStreamException
    {
        NdContentContainer child = new NdContentContainer();
        container.setPrefixImpl(child, false, true);
        parseContent(child, true, false);
    }

    private void parseInfix(NdLoopElement container)
          throws XMLStreamException
    {
        NdContentContainer child = new NdContentContainer();
        container.setInfixImpl(child, false, true);
        parseContent(child, true, false);
    }

    private void parsePostfix(NdLoopElement container)
          throws XMLStreamException
    {
        NdContentContainer child = new NdContentContainer();
        container.setPostfixImpl(child, false, true);
        parseContent(child, true, false);
    }

    private void parseItem(NdLoopElement container)
          throws XMLStreamException
    {
        NdContentContainer child = new NdContentContainer();
        container.insertItem(child, true);
        parseContent(child, true, false);
    }

    private void parseNote(NdContentContainer container)
          throws XMLStreamException
    {
        container.addElement(new NdNote(readText()), true);
        // This tag ends its element itself, so it lowers depth to balance the START_ELEMENT
        // increment, as expectEndTag does for empty tags.
        depth--;
    }

    private void parseIf(NdContentContainer container)
          throws XMLStreamException
    {
        NdIf ndIf = new NdIf();
        container.addElement(ndIf, true);
        parseContent(ndIf, true, false);
    }

    private void parseTest(NdIf ndIf)
          throws XMLStreamException
    {
        NdContentContainer test = new NdContentContainer();
        ndIf.assignTest(test, false, true);
        parseContent(test, true, false);
    }

    private void parseThen(NdIf ndIf)
          throws XMLStreamException
    {
        NdContentContainer then = new NdContentContainer();
        ndIf.assignThen(then, false, true);
        parseContent(then, true, false);
    }

    private void parseStaticPlaceholder(NdContentContainer container)
          throws XMLStreamException
    {
        XMLStreamReader xmlReader = getReader();
        String type = internString(xmlReader.getAttributeValue(null, "type"));
        NdRepositoryItemReference itemRef = null;
        // A missing type attribute and a type the reference factory cannot resolve both end in the
        // same error below.
        if( type != null )
            itemRef = getManager().getReferenceFactory().createRepositoryItemReference(type);
        if (itemRef == null)
        {
            throw new XMLStreamException(NdStrings.getString("MissingTypeForStaticPlaceholder"));
        }
        NdStaticPlaceholder placeholder = new NdStaticPlaceholder(itemRef);
        container.addElement(placeholder, true);
        // Children are collected into a plain Vector with text collection off, so text between
        // <arg> tags is dropped, and any other known tag fails its cast from Vector.
        Vector overrideArguments = new Vector();
        parseContent(overrideArguments, false, false);
        // Arguments are handed over only after the closing tag has been consumed by the nested
        // parse.
        placeholder.setOverrideArgumentsFrom(overrideArguments);
    }

    private void parseArg(Vector container)
          throws XMLStreamException
    {
        // The name is read before readText, while the reader is still on the start element where
        // its attributes are available.
        String name = internString(getReader().getAttributeValue(null, "name"));
        String value = internString(readText());
        depth--;
        container.addElement(new NdProviderStaticSingleArg(name, value));
    }

    private void expectEndTag(String tagName)
          throws XMLStreamException
    {
        XMLStreamReader xmlReader = getReader();
        boolean endTagFound = false;
        // Only the single next event is examined, so the element must be empty: <br/> or <br></br>
        // passes, while <br> </br> fails on the whitespace event.
        if (xmlReader.next() == XMLStreamConstants.END_ELEMENT)
        {
            if (tagName.equals(xmlReader.getLocalName()))
            {
                endTagFound = true;
                depth--;
            }
        }
        if (!endTagFound)
        {
            throw new XMLStreamException(NdStrings.getString("UnexpectedContent"));
        }
    }
    
    int getTagId() throws XMLStreamException
    {
        int tagId = -1;
        // Uses the local name, so a prefixed tag such as q:br is handled the same as br.
        Integer tagIdObject = (Integer)tagIds.get(getReader().getLocalName());
        if (tagIdObject != null)
            tagId = tagIdObject.intValue();
        return tagId;
    }

    private void addTextContent(TextAppender target, String text)
    {
        // NdXmlElement is tested first, so it gets trimmed text even if it also fits the next
        // branch; e.g. "  a b " becomes "a b", and whitespace-only text is dropped.
        if (target instanceof NdXmlElement)
        {
            String trimmedText = text.trim();
            if (trimmedText.length() != 0)
                ((NdXmlElement)target).applyText(trimmedText, true);
        }
        else if (target instanceof NdAbstractContentElement)
            ((NdAbstractContentElement)target).applyText(text, true);
        else
            target.addText(text);
    }

    /**
     * Does nothing by default, so processing instructions are skipped unless a subclass overrides
     * this.
     */
    void endElement(Object target)
          throws XMLStreamException
    {
    }

    /**
     * Called for each start tag whose local name is not in tagIds, with the reader still on that
     * start element and depth already incremented for it.
     */
    abstract void handleUnknown(Object target)
          throws XMLStreamException;
}
