/*
 * Writes template content elements as XML tags without namespaces, putting the current section's
 * prefix in front of the tags of named content. Each write or render first calls startSection,
 * which picks the section's generator and prefix and empties the stack. Starting a named content
 * pushes the prefix and generator in effect and may switch both to a nested structured section;
 * ending it pops them back. Start and end calls must therefore pair up, and isIndented needs a
 * named content to be open.
 */
package com.quarilix.template.engine;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

/**
 * Writes the XML representation of a parsed NdContentElement without
 * namespaces. Template tags keep their plain names, and the elements of a
 * section are named with the section's prefix - like &lt;srl-container&gt; -
 * which is the form PrefixedContentReader reads back.
 */
class NamedSectionWriter extends AbstractTemplateWriter {
    /**
     * Put in front of named-content tag names, e.g. srl- in section srl.
     */
    private String tagPrefix;
    /**
     * Generator of the section being written, which is pushed with the prefix for each open named
     * content.
     */
    private NdContentGenerator generator;
    // Prefix and generator in effect when each open named content was started.
    private Stack openContents = new Stack();

    NamedSectionWriter() {
        this(0);
    }

    NamedSectionWriter(int indent) {
        super(indent);
        setUseNamespace(false);
    }

    public void writeElement(NdContentElement element, String sectionName,
    OutputStream outStream) throws NdTemplateException, IOException {
        // Has to run before the write, so the prefix, generator and stack are those of this
        // section.
        startSection(sectionName);
        super.writeElement(element, sectionName, outStream);
    }

    String renderElement(NdContentElement element, String sectionName)
    throws NdTemplateException {
        startSection(sectionName);
        // The same callbacks run as for writeElement, so the string gets the same prefixed tags.
        return renderToString(element);
    }

    /**
     * Advisor resource sections use the fixed "resource-" prefix. Every other
     * section uses its own name and a dash, so section "srl" gives "srl-".
     */
    private void startSection(String sectionName) throws NdTemplateException {
        generator = NdContentSection.createGenerator(sectionName);
        // E.g. section srl gives srl-, while any section whose generator is an
        // NdAdvisorResourceGenerator gives resource- whatever its name.
        tagPrefix = generator instanceof NdAdvisorResourceGenerator ?
            "resource-" : sectionName + '-';
        // Drops whatever an earlier write left on the stack.
        openContents.clear();
    }

    protected void startNamedContent(NdNamedContent element)
    throws NdTemplateException {
        // Uses the prefix of the outer section, e.g. srl-container in section srl.
        String tagName = tagPrefix + element.getTagName();
        writeOpenTag(tagName, false, false);
        // Saves the prefix and generator this tag was opened with, so endNamedContent can write
        // the matching end tag and restore them.
        openContents.push(new Object[] { tagPrefix, generator });

        // The children of a structured section tag are named with that
        // section's prefix and read with its generator.
        String memberSection = NdContentSection.flowStructuredSectionName(tagName);
        // When the full tag name stands for a structured section, the children use that section's
        // name plus a dash and its generator; otherwise they keep the current ones.
        if (memberSection != null) {
            tagPrefix = memberSection + '-';
            generator = NdContentSection.createGenerator(memberSection);
        }
    }

    protected void endNamedContent(NdNamedContent element, boolean breakLine) {
        // The prefix of the element's own section comes back before the end tag,
        // so the end tag matches the start tag.
        Object[] outer = (Object[]) openContents.pop();
        tagPrefix = (String) outer[0];
        generator = (NdContentGenerator) outer[1];
        writeEndTagWithBreak(tagPrefix + element.getTagName(), breakLine);
    }

    protected boolean isIndented(NdNamedContent element)
    throws NdTemplateException {
        // Decided by the generator of the section the element belongs to.
        NdContentGenerator outer = (NdContentGenerator) ((Object[]) openContents.peek())[1];
        // Needs an open named content: with an empty stack, peek throws EmptyStackException.
        return outer.isElementIndented(element.getName());
    }

    protected void startElement(NdContentElement element) {
        // Elements that are not named content keep their own tag names, with no section prefix.
        writeOpenTag(element.getTagName(), false, false);
    }

    protected void endElement(NdContentElement element, boolean breakLine) {
        writeEndTagWithBreak(element.getTagName(), breakLine);
    }

    protected void startTag(String tagName) {
        writeOpenTag(tagName, true, true);
    }

    protected void endTag(String tagName) {
        writeEndTagWithBreak(tagName, true);
    }

    protected void startArg() {
        // Each argument is written inside its own arg tag.
        writeOpenTag("arg", true, false);
    }

    protected void endArg() {
        writeEndTagWithBreak("arg", true);
    }
}
