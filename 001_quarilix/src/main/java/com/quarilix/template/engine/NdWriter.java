/*
 * Abstract base for writers that emit XML-style markup through a shared ValueWriter, keeping an
 * indent level, a stack of namespace strings and a namespace flag. A subclass must call setWriter
 * before any write method, because each of them uses the writer directly. Indentation is a count
 * of spaces written after every newline by writeNewlineAndIndent, so indent and outdent calls have
 * to be balanced. writeOpenTag with endTag false leaves the tag open, so writeAttribute or
 * pushNamespace can add attributes before the caller writes the closing '>'.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

import java.util.Stack;

/**
 * A base class for writers that defines common utility methods.
 */
abstract class NdWriter {
    /**
     * Number of spaces written after each newline; it has no bounds, and zero or a negative value
     * writes no spaces.
     */
    private int indentLevel;
    private ValueWriter writer;
    /**
     * Defaults to true and is only read or set through useNamespace and setUseNamespace;
     * pushNamespace does not consult it.
     */
    private boolean namespaceEnabled = true;
    private Stack namespaceStack = new Stack ();
    
    protected void setUseNamespace (boolean state) {
        namespaceEnabled = state;
    }
    
    protected boolean useNamespace () {
        return namespaceEnabled;
    }
    
    String currentNamespace () {
        // An empty stack gives "" instead of letting peek throw EmptyStackException.
        return (namespaceStack.size () == 0) ? "" : (String)namespaceStack.peek ();
    }
    
    void popNamespace () {
        // Each pop must match an earlier pushNamespace, since popping an empty Stack throws
        // EmptyStackException.
        namespaceStack.pop ();
    }
    
    void pushNamespace (String namespace) {
        namespaceStack.push (namespace);
        // Writes an xmlns attribute at the current output position, so this must be called while a
        // start tag is still open.
        writeAttribute ("xmlns", namespace);
    }
    
    void setWriter (ValueWriter writer) {
        this.writer = writer;
    }
    
    ValueWriter getWriter () {
        return writer;
    }
    
    void writeText (String text) {
        writer.writeString (text);
    }
    
    void writeChar (char character) {
        writer.writeChar (character);
    }
    
    void setIndent (int level) {
        indentLevel = level;
    }
    
    int getIndent () {
        return indentLevel;
    }
    
    void indent () {
        indentLevel++;
    }
    
    void outdent () {
        indentLevel--;
    }
    
    void writeProcessingInstruction (NdRepositoryEntryAttribute [] rpis) {
        // A null array writes nothing at all, while an empty array still writes the "<?" opener
        // and the "?>" closer.
        if (rpis == null) return;
        int l = rpis.length;
        
        writeText ("<?");
        writeText (NdRepositoryEntryAttribute.PI_NAME);
        writeChar ('\n');

        /*
         * The attribute names and values must be escaped by replacing
         * the special characters '&' and '>' with the '&amp;' and
         * '&gt;' entities.
         */
        
        for (int ii = 0; ii < l; ii++) {
            // The '&' replacement runs first so the '&' inside a generated "&gt;" is not escaped
            // again into "&amp;gt;". Each pair is written unquoted as id=value on a line of its
            // own.
            writeText (XmlEscaper.replaceChar (
                           XmlEscaper.replaceChar (
                               rpis[ii].getAttbId (), '&', "&amp;"), '>', "&gt;"));
            writeChar ('=');
            writeText (XmlEscaper.replaceChar (
                           XmlEscaper.replaceChar (
                               rpis[ii].getAttbValue (), '&', "&amp;"), '>', "&gt;"));
            writeChar ('\n');
        }
        
        writeText ("?>\n");
    }
    
    /**
     * Escapes the string to be used in an attribute value.  A null string
     * yields an empty string.
     */
    
    protected String escapeAttributeText (String text) {
        return (text != null) ? XmlEscaper.escape (text) : "";
    }
    
    /**
     * Escapes the string to be used as element text.  A null string
     * yields an empty string.
     */
     
    protected String escapeText (String text) {
        // Delegates to XmlEscaper.wrapCdata rather than the entity escaping used for attribute
        // values.
        return (text != null) ? XmlEscaper.wrapCdata (text) : "";
    }
    
    void writeNewlineAndIndent () {
        writer.writeString ("\n");
        
        // Counts down from indentLevel, so a level of 3 writes exactly three spaces after the
        // newline.
        for (int ii = indentLevel; ii-- > 0; ) {
            writer.writeChar (' ');
        }
    }
    
    void writeAttribute (String name, String value) {
        // A null value drops the whole attribute, including the leading space, while an empty
        // string still writes name=''.
        if (value != null) {
            writer.writeChar (' ');
            writer.writeString (name);
            writer.writeString ("='");
            writer.writeString (escapeAttributeText (value));
            writer.writeChar ('\'');
        }
    }
    
    void writeBooleanAttribute (String name, boolean value) {
        writer.writeChar (' ');
        writer.writeString (name);
        writer.writeString ("='");
        // The boolean goes straight to the writer with single quotes and no escaping, because it
        // cannot be null.
        writer.writeBoolean (value);
        writer.writeChar ('\'');
    }
    
    void writeStartTag (String name) {
        writeOpenTag (name, true, true);
    }
    
    void writeOpenTag (String name, boolean newLine, boolean endTag) {
        if (newLine) writeNewlineAndIndent ();
        
        writer.writeChar ('<');
        writer.writeString (name);
        
        // With endTag false the output stops at "<name", leaving the caller to add attributes and
        // then '>' or '/>'.
        if (endTag) {
            writer.writeChar ('>');
        }
    }
    
    void writeEndTag (String name) {
        // Always breaks the line before the end tag; use writeEndTagWithBreak with true to keep
        // the end tag on the same line as inline text.
        writeEndTagWithBreak (name, false);
    }
    
    void writeEndTagWithBreak (String name, boolean suppressBreak) {
        if (!suppressBreak) {
            writeNewlineAndIndent ();
        }
        
        writer.writeString ("</");
        writer.writeString (name);
        writer.writeChar ('>');
    }
}
