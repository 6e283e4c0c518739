/*
 * Emits template nodes as "template:"-prefixed tags and named content under its own tag names,
 * tracking which XML namespace is in effect. A named content element whose namespace differs from
 * the current one pushes it when its tag opens and is recorded in namespacedElements, so its close
 * pops it again. When built with an outer NdWriter, every namespace lookup, push and pop goes to
 * that writer's stack, and renderElement briefly points the outer writer at this writer's text
 * sink. sectionName is set by each writeElement or renderElement call and is read when namespaces
 * and indentation are resolved, so it must be set before visiting.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdHashMap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a namespaced XML representation of a parsed NdContentElement.
 * When an outer writer is given, the namespace stack and the output sink
 * are shared with it.
 */

public class NamespaceTemplateWriter extends AbstractTemplateWriter {
    private String sectionName;
    // Elements that pushed a namespace; it is popped again when they close.
    private NdHashMap namespacedElements;
    private NdWriter outerWriter;

    public NamespaceTemplateWriter() {
        // With no outer writer the namespace stack and sink are this writer's own.
        this(null, 0);
    }

    public NamespaceTemplateWriter(NdWriter parent, int indent) {
        super(indent);
        setUseNamespace(true);
        namespacedElements = new NdHashMap();
        outerWriter = parent;
    }

    public void writeElement(NdContentElement element, String sectionName,
    OutputStream outStream) throws NdTemplateException, IOException {
        this.sectionName = sectionName;
        super.writeElement(element, sectionName, outStream);
    }

    // Renders into a text sink, which the outer writer also uses meanwhile.
    String renderElement(NdContentElement element, String sectionName)
    throws NdTemplateException {
        this.sectionName = sectionName;
        // The outer writer's sink is saved first so it can be restored in finally, even if
        // rendering throws.
        ValueWriter saveWriter = outerWriter != null ?
            outerWriter.getWriter() : null;
        try {
            setWriter(new StringAccumulator());
            if (outerWriter != null)
                outerWriter.setWriter(getWriter());
            element.accept(this);
            return getWriter().toString();
        } finally {
            setWriter(null);
            if (outerWriter != null)
                outerWriter.setWriter(saveWriter);
        }
    }

    protected void startNamedContent(NdNamedContent element) {
        writeOpenTag(element.getTagName(), false, false);

        // XML elements carry their own namespace URI; other named content takes the namespace of
        // the current section.
        String newNs = element instanceof NdXmlElement ?
            ((NdXmlElement)element).getNamespaceURI() :
            NdContentSection.getSectionNamespaceUri(sectionName);
        // A null namespace becomes "" so the equals test below cannot fail on null.
        if (newNs == null)
            newNs = "";

        // Only a change pushes: for nested elements in the same namespace, the outer one pushes
        // and records itself, the inner one does neither, and only the outer one pops.
        if (!newNs.equals(currentNamespace())) {
            pushNamespace(newNs);
            namespacedElements.put(element, Boolean.TRUE);
        }
    }

    protected void endNamedContent(NdNamedContent element, boolean breakLine) {
        writeEndTagWithBreak(element.getTagName(), breakLine);
        // The record is removed before popping, so each push is matched by exactly one pop.
        if (namespacedElements.containsKey(element)) {
            namespacedElements.remove(element);
            popNamespace();
        }
    }

    String currentNamespace() {
        return outerWriter != null ?
            outerWriter.currentNamespace() : super.currentNamespace();
    }

    void pushNamespace(String newNamespace) {
        if (outerWriter != null)
            outerWriter.pushNamespace(newNamespace);
        else
            super.pushNamespace(newNamespace);
    }

    void popNamespace() {
        if (outerWriter != null)
            outerWriter.popNamespace();
        else
            super.popNamespace();
    }

    protected boolean isIndented(NdNamedContent element)
    throws NdTemplateException {
        // XML elements follow XmlIndentRules; other named content asks a generator created for the
        // current section, by element name.
        if (element instanceof NdXmlElement)
            return XmlIndentRules.indentsChildren(element);
        else {
            String tagName = element.getName();
            NdContentGenerator g =
                NdContentSection.createGenerator(sectionName);
            return g.isElementIndented(tagName);
        }
    }

    private String qualifyTagName(String unqualified) {
        // For example "foreach" becomes "template:foreach".
        return "template:" + unqualified;
    }

    protected void startElement(NdContentElement element) {
        writeOpenTag(qualifyTagName(element.getTagName()), false, false);
    }

    protected void endElement(NdContentElement element, boolean breakLine) {
        writeEndTagWithBreak(qualifyTagName(element.getTagName()), breakLine);
    }

    protected void startTag(String tagName) {
        writeOpenTag(qualifyTagName(tagName), true, true);
    }

    protected void endTag(String tagName) {
        writeEndTagWithBreak(qualifyTagName(tagName), true);
    }

    protected void startArg() {
        writeOpenTag(qualifyTagName("arg"), true, false);
    }

    protected void endArg() {
        writeEndTagWithBreak(qualifyTagName("arg"), true);
    }
}
