/*
 * Turns a DOM tree into XML markup on a Writer the caller supplies, in one recursive pass.
 * writeDocumentNode writes the declaration and then hands each top-level node to writeNode, which
 * dispatches on the node type. Elements go to writeElement, which recurses into their children one
 * depth deeper, and text and attribute values pass through escape. The quote character is the only
 * state that changes after construction, and the declaration, the attributes and escape all read
 * it, so useDoubleQuotes belongs before writing. Node types the switch does not list, such as
 * document types, produce no output.
 */
package com.quarilix.util.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a DOM document as XML text. Attribute values are in double quotes unless told
 * otherwise. With indenting, elements that hold only elements put each child on a line of its
 * own, indented by two spaces a level; with begin-of-line marks, such children start a new
 * line without indenting.
 */
public class NdXMLDOMSerializer
{
    /**
     * Receives all output; this class never closes it and flushes it only in flush.
     */
    private final Writer writer;
    /**
     * Only written into the XML declaration; the characters-to-bytes step belongs to the caller's
     * Writer, not to this name.
     */
    private final String encoding;
    /**
     * True for begin-of-line marks or indenting. It turns on breaks after top-level nodes and
     * around the children of element-only elements, while indent alone decides whether spaces
     * follow each break.
     */
    private final boolean lineBreaks;
    private final boolean omitXmlDeclaration;
    private final boolean indent;
    private char quote = '"';

    public NdXMLDOMSerializer(Writer writer, boolean indent)
    {
        this(writer, "UTF-8", false, false, indent);
    }

    public NdXMLDOMSerializer(Writer writer, String encoding)
    {
        this(writer, encoding, false, false, false);
    }

    public NdXMLDOMSerializer(Writer writer, String encoding, boolean emitBeginOfLineMarks,
        boolean omitXmlDeclaration, boolean indent)
    {
        this.writer = writer;
        // A null encoding falls back to UTF-8 in the declaration.
        this.encoding = encoding == null ? "UTF-8" : encoding;
        this.lineBreaks = emitBeginOfLineMarks || indent;
        this.omitXmlDeclaration = omitXmlDeclaration;
        this.indent = indent;
    }

    /**
     * Chooses double (true) or single (false) quotes around attribute values.
     */
    public void useDoubleQuotes(boolean doubleQuotes)
    {
        quote = doubleQuotes ? '"' : '\'';
    }

    public void writeDocument(Document document) throws IOException
    {
        writeDocumentNode(document);
    }

    public void writeDocumentNode(Document document) throws IOException
    {
        if (!omitXmlDeclaration)
        {
            // The declaration uses the attribute quote too, so after useDoubleQuotes(false) it
            // reads version='1.0'.
            writer.write("<?xml version=" + quote + "1.0" + quote + " encoding=" + quote + encoding + quote + "?>");
            writer.write(lineBreaks ? "\n" : "");
        }
        for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling())
        {
            writeNode(child, 0);
            // Top-level text nodes are written with no break after them; every other top-level
            // node, such as the root element or a comment, is followed by a newline.
            if (lineBreaks && child.getNodeType() != Node.TEXT_NODE)
            {
                writer.write("\n");
            }
        }
    }

    /**
     * The write methods never flush the writer, so output may still sit in a buffered Writer until
     * this is called.
     */
    public void flush() throws IOException
    {
        writer.flush();
    }

    /**
     * The depth matters only to elements, for indenting their children; CDATA, comment and
     * processing-instruction content is written without escaping.
     */
    private void writeNode(Node node, int depth) throws IOException
    {
        switch (node.getNodeType())
        {
            case Node.ELEMENT_NODE:
                writeElement(node, depth);
                break;
            case Node.TEXT_NODE:
                writer.write(escape(node.getNodeValue(), false));
                break;
            case Node.CDATA_SECTION_NODE:
                writer.write("<![CDATA[" + node.getNodeValue() + "]]>");
                break;
            case Node.COMMENT_NODE:
                writer.write("<!--" + node.getNodeValue() + "-->");
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                writer.write("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
                break;
            case Node.ENTITY_REFERENCE_NODE:
                writer.write("&" + node.getNodeName() + ";");
                break;
            default:
                break;
        }
    }

    /**
     * Attributes are written in NamedNodeMap order, each value escaped for the current quote.
     */
    private void writeElement(Node element, int depth) throws IOException
    {
        writer.write("<" + element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attribute = (Attr) attributes.item(i);
            writer.write(" " + attribute.getName() + "=" + quote + escape(attribute.getValue(), true) + quote);
        }
        // Only an element with no child nodes at all self-closes; one holding a single empty text
        // node still gets separate start and end tags.
        if (element.getFirstChild() == null)
        {
            writer.write("/>");
            return;
        }
        writer.write(">");
        // Breaks are added only where no significant text is present, so mixed content such as
        // <p>a <b>b</b></p> keeps its exact text.
        boolean breakLines = lineBreaks && holdsOnlyElements(element);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (breakLines)
            {
                // With breaks on, the text children are whitespace only, so they are dropped and
                // replaced by newline and indent; <a> <b/> </a> at depth 0 with indenting becomes
                // <a>, newline, two spaces, <b/>, newline, </a>.
                if (child.getNodeType() == Node.TEXT_NODE)
                {
                    continue;
                }
                newLine(depth + 1);
            }
            writeNode(child, depth + 1);
        }
        if (breakLines)
        {
            // The end tag goes on its own line at this element's indent; an element whose children
            // are all whitespace text also gets this break, with nothing between the tags.
            newLine(depth);
        }
        writer.write("</" + element.getNodeName() + ">");
    }

    private static boolean holdsOnlyElements(Node element)
    {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Non-whitespace text, CDATA and entity references count as content; comments,
            // processing instructions and whitespace-only text do not, so an element holding only
            // a comment is element-only.
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() > 0
                || child.getNodeType() == Node.CDATA_SECTION_NODE || child.getNodeType() == Node.ENTITY_REFERENCE_NODE)
            {
                return false;
            }
        }
        return true;
    }

    private void newLine(int depth) throws IOException
    {
        writer.write("\n");
        // With begin-of-line marks but no indent, no spaces follow the newline; otherwise depth 3
        // gives six spaces.
        for (int i = 0; indent && i < depth; i++)
        {
            writer.write("  ");
        }
    }

    private String escape(String text, boolean attribute)
    {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                // A quote is escaped only in attribute values and only when it matches the quote
                // in use, so with double quotes an apostrophe stays literal.
                case '"': result.append(attribute && quote == '"' ? "&quot;" : "\""); break;
                case '\'': result.append(attribute && quote == '\'' ? "&apos;" : "'"); break;
                // In attributes newline and tab become character references, because an XML parser
                // turns literal ones in attribute values into spaces; in text they stay literal.
                case '\n': result.append(attribute ? "&#10;" : "\n"); break;
                // A carriage return is always written as a reference, in text as well, because XML
                // parsers normalise literal line endings and would otherwise lose it.
                case '\r': result.append("&#13;"); break;
                case '\t': result.append(attribute ? "&#9;" : "\t"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }
}
