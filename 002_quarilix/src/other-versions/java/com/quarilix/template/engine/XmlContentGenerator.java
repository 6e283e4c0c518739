/*
 * Renders a content tree as indented XML text by visiting it. Each named entry becomes an element
 * whose tag is the entry name with its first letter uppercased and "Srl" put in front. Text is
 * appended exactly as it is. The buffer and indent level are instance state that generate creates
 * and then discards, so the visit methods only work during a generate call. Names in a fixed table
 * count as mixed, so their closing tag stays on the same line as their content.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

class XmlContentGenerator extends NdDefaultContentVisitor implements NdContentGenerator {
    private StringBuffer buffer;
    private int indent;

    /**
     * Only whether a key is present matters; every value stored is Boolean.TRUE.
     */
    private static Hashtable mixedElementNames;

    static {
            mixedElementNames = new Hashtable(8, (float) 1.00);
            Boolean trueObject = Boolean.TRUE;
        mixedElementNames.put("name", trueObject);
        mixedElementNames.put("type", trueObject);
        mixedElementNames.put("eventType", trueObject);
        mixedElementNames.put("class", trueObject);
        mixedElementNames.put("property", trueObject);
        mixedElementNames.put("returnType", trueObject);
        mixedElementNames.put("argumentType", trueObject);
        mixedElementNames.put("questionPrompt", trueObject);
    }

    /**
     * Example: "eventType" becomes "SrlEventType". An empty name makes substring(0, 1) throw.
     */
    private String toElementName(String entryName) {
        String firstLetter = entryName.substring(0, 1);
        String restOfString = entryName.substring(1);
        StringBuffer tempBuffer = new StringBuffer("Srl");
        tempBuffer.append(firstLetter.toUpperCase());
        tempBuffer.append(restOfString);
        return tempBuffer.toString();
    }

    private void appendNewlineIndent() {
        buffer.append("\n");
        // The loop compares before it decrements, so an indent of 3 writes exactly three spaces.
        for (int currentIndent = indent; currentIndent-- > 0; ) {
            buffer.append(' ');
        }
    }

    private void appendOpenTag(NdNamedContent entry) {
        String name = entry.getName();
        appendNewlineIndent();
        buffer.append('<');
        buffer.append(toElementName(name));
        buffer.append('>');
    }

    private void appendCloseTag(NdNamedContent entry) {
        String name = entry.getName();
        // A mixed element closes right after its content, as in <SrlName>x</SrlName>; any other
        // element closes on a new line at the indent of its opening tag.
        if (!isElementMixed(name)) {
            appendNewlineIndent();
        }
        buffer.append("</");
        buffer.append(toElementName(name));
        buffer.append('>');
    }

    public void visit(NdNamedContent entry) throws NdTemplateException {
        appendOpenTag(entry);
        // Children are indented one level deeper, and the decrement comes before the close so that
        // the closing tag lines up with the opening one.
        indent++;
        for (int currentElement = 0; currentElement < entry.getElementCount(); currentElement++) {
            entry.getElementAt(currentElement).accept(this);
        }
        indent--;
        appendCloseTag(entry);
    }

    public void visit(NdText text) throws NdTemplateException {
        buffer.append(text.getText());
    }

    public String generate(NdContentSection entry, NdUnresolvedContentHandler entry2) throws NdTemplateException {
        // Each call starts from an empty buffer at indent 0, and the finally block drops the
        // buffer even when visiting throws.
        try {
            buffer = new StringBuffer();
            indent = 0;
            entry.accept(this);
            String string = buffer.toString();
            return string;
        } finally {
            buffer = null;
        }
    }

    public boolean isElementMixed(String entryName) {
        if (mixedElementNames.get(entryName) == null) {
            return false;
        }
        return true;
    }

    public boolean isElementIndented(String entryName) {
        if (isElementMixed(entryName)) {
            return false;
        }
        return true;
    }
}
