/*
 * Value object for one completion entry, fixed at construction; the shorter constructors leave the
 * type name, label and display name null. getLabel chooses what the list shows. serializeValue
 * joins the kind, the text, the serialized type name and that chosen label with a separator
 * string.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializer;
import com.quarilix.util.hmi.NdHmiSerializableType;

/**
 * A text that may be inserted at the caret: its kind ("keyword", "operator", "method", ...), the
 * text inserted, the type of its value, and how it shows in the completion list (a label, or a
 * display name for a value that has one; otherwise the text itself).
 */
public class NdCodeSyntaxCompletion implements NdHmiSerializableType {

    /**
     * Marker between the four serialized fields; a field containing it would make the parts
     * impossible to tell apart.
     */
    private static final String SEPARATOR = "__ND_CSC__";

    private String kind;
    private String text;
    private String typeName;
    private String label;
    /**
     * Used for the list only when no label is set.
     */
    private String displayName;

    public NdCodeSyntaxCompletion(String kind, String text) {
        this(kind, text, null, null, null);
    }

    public NdCodeSyntaxCompletion(String kind, String text, String typeName) {
        this(kind, text, typeName, null, null);
    }

    public NdCodeSyntaxCompletion(String kind, String text, String typeName, String label) {
        this(kind, text, typeName, label, null);
    }

    public NdCodeSyntaxCompletion(String kind, String text, String typeName, String label, String displayName) {
        this.kind = kind;
        this.text = text;
        this.typeName = typeName;
        this.label = label;
        this.displayName = displayName;
    }

    /**
     * Returns the text inserted.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns what the completion list shows: the label, else the display name, else the text.
     */
    public String getLabel() {
        if (label != null) {
            return label;
        }
        return displayName != null ? displayName : text;
    }

    /**
     * Kind, text, type name and the label shown; a missing type name as the null marker.
     */
    public String serializeValue() {
        NdHmiSerializer serializer = new NdHmiSerializer();
        // Only the type name goes through NdHmiSerializer, so a missing type name can be told
        // apart; a null kind or text is written as the word null by string concatenation. The last
        // slot always holds getLabel's result. For example, kind "method" and text "size()" with
        // nothing else set end in "__ND_CSC__size()".
        return kind + SEPARATOR + text + SEPARATOR + serializer.serializeValue(typeName) + SEPARATOR + getLabel();
    }
}
