package com.quarilix.template.engine;

import java.util.Hashtable;

class XmlContentGenerator extends NdDefaultContentVisitor implements NdContentGenerator {
    private StringBuffer buffer;
    private int indentLevel;
    /**
     * Capacity 8 with load factor 1 holds the eight names below without rehashing.
     */
    private static Hashtable mixedElementNames = new Hashtable(8, 1);

    static {
        mixedElementNames.put("name", Boolean.TRUE);
        mixedElementNames.put("type", Boolean.TRUE);
        mixedElementNames.put("eventType", Boolean.TRUE);
        mixedElementNames.put("class", Boolean.TRUE);
        mixedElementNames.put("property", Boolean.TRUE);
        mixedElementNames.put("returnType", Boolean.TRUE);
        mixedElementNames.put("argumentType", Boolean.TRUE);
        mixedElementNames.put("questionPrompt", Boolean.TRUE);
    }

    /**
     * Obtain the equivalent SRL element name.
     * 
     */
    private String toSrlName(String name) {
        String startLetter;
        String tail;

        // The name must be non-empty or substring throws. For example, "eventType" becomes
        // "SrlEventType".
        startLetter = name.substring(0, 1);
        tail = name.substring(1);
        return ("Srl" + startLetter.toUpperCase() + tail);
    }

    /**
     * Tag generation methods.
     * 
     */
    private void appendNewlineAndIndent() {
        buffer.append("\n");
        // Indentation is one space per nesting level.
        for (int i = indentLevel; i-- > 0;) {
            buffer.append(' ');
        }
    }

    private void writeStartTag(NdNamedContent namedContent) {
        appendNewlineAndIndent();
        buffer.append('<');
        buffer.append(toSrlName(namedContent.getName()));
        buffer.append('>');
    }

    private void writeEndTag(NdNamedContent namedContent) {
        // Only new line if we are not a mixed content element
        if (!isElementMixed(namedContent.getName())) {
            appendNewlineAndIndent();
        }
        buffer.append("</");
        buffer.append(toSrlName(namedContent.getName()));
        buffer.append('>');
    }

    /**
     * Replace special XML characters.
     * 
     */
    private String escapeXml(String raw) {
        String escaped;

        escaped = raw;
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again.
        escaped = replaceChar(escaped, '&', "&amp;");
        escaped = replaceChar(escaped, '<', "&lt;");
        escaped = replaceChar(escaped, '>', "&gt;");
        escaped = replaceChar(escaped, '\'', "&apos;");
        return (escaped);
    }

    private String replaceChar(String string, char oldChar, String newString) {
        String result;
        int start, index;

        result = string;
        start = 0;
        while ((index = result.indexOf(oldChar, start)) != -1) {
            String head, tail;

            head = result.substring(0, index);
            tail = result.substring(index + 1);
            result = head + newString + tail;
            // The search resumes past the inserted text, so an inserted '&' is not matched again.
            // For example, "a&b" becomes "a&amp;b" and the search resumes at index 6.
            start = index + newString.length();
        }
        return (result);
    }

    /**
     * Generate XML for a named element.
     * 
     */
    public void visit(NdNamedContent namedContent) throws NdTemplateException {

        // Generate SRL for this element
        writeStartTag(namedContent);

        // Generate SRL from its children
        indentLevel++;
        for (int i = 0; i < namedContent.getElementCount(); i++) {

            namedContent.getElementAt(i).accept(this);

        }
        // Decremented before the end tag so the end tag lines up with its start tag.
        indentLevel--;

        // Generate SRL end element
        writeEndTag(namedContent);

    }

    /**
     * Generate XML for a text element.
     * 
     */
    public void visit(NdText textContent) throws NdTemplateException {

        // Append the text with special XML characters escaped
        buffer.append(escapeXml(textContent.getText()));

    }

    /**
     * Generate XML for the specified content container.
     * 
     */
    public String generate(NdContentContainer container, NdUnresolvedContentHandler unresolvedContentHandler) throws NdTemplateException {
        try {

            // The buffer and indent are instance fields, so an instance can generate only one
            // container at a time. The finally drops the buffer after each call.
            buffer = new StringBuffer();
            indentLevel = 0;

            container.accept(this);
            return (buffer.toString());

        } finally {
            buffer = null;
        }
    }

    /**
     * Get whether an element is mixed content.
     */
    public boolean isElementMixed(String elementName) {
        return (mixedElementNames.get(elementName) != null);
    }

    /**
     * Get whether an element is indented.
     */
    public boolean isElementIndented(String elementName) {
        // An element is indented exactly when it is not mixed.
        return (!isElementMixed(elementName));
    }

}
