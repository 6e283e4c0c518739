/*
 * Walks an NdContentElement tree as a visitor and writes each node as XML text into whatever sink
 * is currently set on the inherited writer. writeElement renders the whole tree into a UTF-8 byte
 * buffer and then copies it to a stream, while renderToString renders into a text accumulator.
 * Named content and the template nodes (foreach, list, if, placeholders, notes, static
 * placeholders) each write an opening tag, attributes, nested container tags and a closing tag,
 * with indent and outdent around their children. Tag naming and line breaking are left to abstract
 * hooks that subclasses supply. Each render clears the sink in a finally block, so a sink is set
 * only while one render runs.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Visitor that writes an XML representation of an NdContentElement tree.
 * Subclasses decide how the tags are named and indented.
 *
 * @see NamespaceTemplateWriter
 */
abstract class AbstractTemplateWriter extends NdWriter
  implements NdContentVisitor, NdInnovatorConstants {

    // Constructors ---------------------------------------------------------
    AbstractTemplateWriter() {
	// Starts at indent level 0.
	this(0);
    }

    AbstractTemplateWriter(int indent) {
        setIndent(indent);
    }

    // Writing ---------------------------------------------------------------

    public void writeElement(NdContentElement element, String sectionName,
      OutputStream outStream) throws NdTemplateException, IOException {

        // Nothing reaches the stream until the whole tree has rendered, so a template exception
        // thrown while rendering leaves the stream untouched; only the first size() bytes of the
        // buffer's array are written.
        Utf8ByteWriter w = renderToBuffer(element);
        outStream.write(w.getBytes(), 0, w.size());
        outStream.flush();
    }

    Utf8ByteWriter renderToBuffer(NdContentElement element)
    throws NdTemplateException {
        try {
            Utf8ByteWriter writer = new Utf8ByteWriter();
            setWriter(writer);
            // The indent is reset here, so a level set by the constructor or left by an earlier
            // render does not shift this output.
            setIndent(0);
            element.accept(this);
            return writer;
        } finally {
            // The sink is cleared even when visiting throws, so a later call never appends to a
            // stale buffer.
            setWriter(null);
        }
    }

    abstract String renderElement(NdContentElement element, String sectionName)
      throws NdTemplateException;

    String renderToString(NdContentElement element)
      throws NdTemplateException {

        try {
            // Unlike renderToBuffer, the indent level is left as it is.
            setWriter(new StringAccumulator());
            element.accept(this);
            return getWriter().toString();
        } finally {
            setWriter(null);
        }
    }

    // -----------------------------------------------------------------------
    // NdContentVisitor methods
    // -----------------------------------------------------------------------

    public void visit(NdContentSection element) throws NdTemplateException {
        NdContentElement[] elements = element.getElements();
        for (int i = 0; i < elements.length; ++i)
            elements[i].accept(this);
    }

    public void visit(NdNamedContent element) throws NdTemplateException {
        // startNamedContent leaves the tag open, so the attributes can be written before the
        // closing '>'.
        startNamedContent(element);
        NdAttribute[] attributes = element.getAttributes();
        for (int i = 0; i < attributes.length; ++i)
            writeAttribute(attributes[i].getName(), attributes[i].getValue());

        writeChar('>');

        // When children are indented, each child starts on a new line at the deeper level, and
        // endNamedContent is told not to break the line because the children already did;
        // otherwise breakLine is true.
        boolean indented = isIndented(element);
        indent();
        NdContentElement[] elements = element.getElements();
        for (int i = 0; i < elements.length; ++i) {
            if( indented )
                writeNewlineAndIndent();
            elements[i].accept(this);
        }

        outdent();
        endNamedContent(element, !indented);
    }

    public void visit(NdText element) {
        writeText(escapeText(element.getText()));
    }

    public void visit(NdWhitespace element) {
        // Whitespace is written as a self-closing tag with no attributes.
        startElement(element);
        writeText("/>");
    }

    public void visit(NdContentContainer container) throws NdTemplateException {
        NdContentElement[] elements = container.getElements();
        for (int i = 0; i < elements.length; ++i)
            elements[i].accept(this);
    }

    /**
     * The container tag pair is written even when the container is null, giving an empty wrapper.
     */
    private void writeContainerTag(String tagName, NdContentContainer container)
      throws NdTemplateException {

        startTag(tagName);
        indent();
        if (container != null) container.accept(this);
        outdent();
        endTag(tagName);
    }

    /**
     * Each loop part is written only when present, always in the order prefix, infix, postfix.
     */
    private void writeLoopParts(NdLoopElement element)
      throws NdTemplateException {

        NdContentContainer prefix = element.getPrefix();
        if (prefix != null) writeContainerTag("prefix", prefix);

        NdContentContainer infix = element.getInfix();
        if (infix != null) writeContainerTag("infix", infix);

        NdContentContainer postfix = element.getPostfix();
        if (postfix != null) writeContainerTag("postfix", postfix);
    }

    public void visit(NdForeach element) throws NdTemplateException {
        startElement(element);
        writeAttribute("ref", element.getReference());
        // The flag is written as the literal text "true" or "false".
        writeAttribute("relative", element.isRelative() ? "true" : "false");
        writeChar('>');

        indent();
        writeLoopParts(element);
        // The body is always wrapped in an item tag, even when it is null.
        writeContainerTag("item", element.getBody());
        outdent();

        endElement(element, false);
    }

    public void visit(NdList element) throws NdTemplateException {
        startElement(element);
        writeChar('>');
        indent();
        writeLoopParts(element);
        NdContentContainer[] items = element.getItems();
        // Each list entry gets its own item wrapper, in array order; an empty array writes only
        // the loop parts.
        for (int i = 0; i < items.length; ++i)
            writeContainerTag("item", items[i]);
        outdent();
        endElement(element, false);
    }

    public void visit(NdPlaceholder element) {
        startElement(element);
        writeAttribute("ref", element.getReference());
        writeAttribute("relative", element.isRelative() ? "true" : "false");
        writeText("/>");
    }

    public void visit(NdNote element) {
        startElement(element);
        writeChar('>');
        writeText(escapeText(element.getText()));
        endElement(element, true);
    }

    public void visit(NdIf element) throws NdTemplateException {
        startElement(element);
        writeChar('>');
        indent();
        // Both test and then wrappers are always written, empty when the container is null.
        writeContainerTag("test", element.getTest());
        writeContainerTag("then", element.getThen());
        outdent();
        endElement(element, false);
    }

    public void visit(NdStaticPlaceholder element) {
        startElement(element);
        NdRepositoryItemReference ref = element.getTemplateReference();
        // A null template reference gives an empty type attribute rather than failing.
        writeAttribute("type", ref != null ? ref.toString() : "");
        NdProviderArg[] args = element.getOverrideArgumentsDirect();
        // With no override arguments the tag self-closes; otherwise each argument becomes a child
        // arg tag.
        if (args.length != 0) {
            writeChar('>');
            indent();
            for (int i = 0; i < args.length; ++i)
                writeProviderArg(args[i]);
            outdent();
            endElement(element, false);
        } else
            writeText("/>");
    }

    /**
     * The argument's full name becomes the name attribute and its escaped value the tag text.
     */
    private void writeProviderArg(NdProviderArg arg) {
        startArg();
        writeAttribute("name", arg.getFullName());
        writeChar('>');
        writeText(escapeText(arg.getValue()));
        endArg();
    }

    // Protected ------------------------------------------------------------

    protected abstract void startNamedContent(NdNamedContent element)
      throws NdTemplateException;

    protected abstract void endNamedContent(NdNamedContent element,
      boolean breakLine);

    /**
     * Decides whether visit puts each child of the named content on its own indented line.
     */
    protected abstract boolean isIndented(NdNamedContent element)
      throws NdTemplateException;

    /**
     * Must leave the tag open, since callers follow it with attributes and then '>' or "/>".
     */
    protected abstract void startElement(NdContentElement element);

    protected abstract void endElement(NdContentElement element,
      boolean breakLine);

    /**
     * Must write a complete opening tag, because writeContainerTag writes no '>' of its own.
     */
    protected abstract void startTag(String tagName);

    protected abstract void endTag(String tagName);

    /**
     * Must leave the tag open, since writeProviderArg adds the name attribute and '>' afterwards.
     */
    protected abstract void startArg();

    protected abstract void endArg();
}
