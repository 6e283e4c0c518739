/*
 * Holds a binding's base name and optional argument list, and renders them as text. One of four
 * kind constants decides which brackets and separator are used. openBracket, closeBracket and
 * separator choose the delimiters for the current kind. getText joins the base name, the
 * delimiters and each argument wrapped in braces, and keeps the result after the first call.
 * Names, dimensions and suffix are stored and returned as they are, but they never enter the
 * rendered text.
 */
package com.quarilix.template.metaphor.binding;

public class TemplateBindingName {
    
    /**
     * These constants choose the delimiters. A kind of 0, which is the value before setKind is
     * called, or any value not listed here, gets the same empty brackets and null separator as
     * KIND_PLAIN.
     */
    public static final int KIND_PLAIN = 1;
    public static final int KIND_SQUARE = 2;
    public static final int KIND_MATRIX = 3;
    public static final int KIND_PAREN = 4;
    
    private int kind;
    private String baseName;
    private String arguments [];
    private String names [];
    private String dimensions [];
    /**
     * getText fills this on its first call and returns it unchanged from then on. setKind,
     * setBaseName and setArguments do not clear it, so set them before the first getText, or
     * replace the text through setCachedText.
     */
    private String cachedText;
    private String suffix;
    
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }
    
    /**
     * @return An opening bracket.
     */
    public String openBracket() {
        // SQUARE and MATRIX use the same square brackets and differ only in the separator between
        // arguments.
        if (kind == KIND_SQUARE || kind == KIND_MATRIX)
            return "[";
        if (kind == KIND_PAREN)
            return "(";
        return "";
    }

    /**
     * @return A closing bracket.
     */
    public String closeBracket() {
        if (kind == KIND_SQUARE || kind == KIND_MATRIX)
            return "]";
        if (kind == KIND_PAREN)
            return ")";
        return "";
    }

    /**
     * @return The separator between the items.
     */
    public String separator() {
        // The MATRIX separator "][" closes one pair and opens the next, so each argument gets its
        // own pair of brackets, while SQUARE and PAREN list the arguments inside one pair,
        // separated by a comma and a space.
        if (kind == KIND_MATRIX)
            return "][";
        if (kind == KIND_SQUARE || kind == KIND_PAREN)
            return ", ";
        // getText asks for a separator only between arguments, that is, only when there are two or
        // more.
        return null;
    }
    
    public void setNames (String names []) {
        this.names = names;
    }
    
    public String [] getNames () {
        return names;
    }

    public String[] getArguments() {
        return arguments;
    }

    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }
    
    public String [] getDimensions () {
        return dimensions;
    }
    
    public void setDimensions (String dims []) {
        this.dimensions = dims;
    }
    
    /**
     * @return The base name followed by the bracketed arguments, computed once and cached.
     */
    public String getText () {
        // Example: base name "m" with arguments {"a","b"} gives "m[{a}, {b}]" for SQUARE,
        // "m[{a}][{b}]" for MATRIX and "m({a}, {b})" for PAREN.
        if (cachedText == null) {
            StringBuffer text = new StringBuffer ();
            text.append(baseName);
            // Null arguments give the base name alone. An empty array still adds the bracket pair,
            // so SQUARE gives "m[]".
            if (arguments != null) {
                text.append(openBracket());
                for (int i = 0; i < arguments.length; i++) {
                    if (i > 0)
                        text.append(separator());
                    text.append("{").append(arguments[i]).append("}");
                }
                text.append(closeBracket());
            }
            cachedText = text.toString();
        }
        return cachedText;
    }
    
    /**
     * Lets a subclass supply the cached text. Setting null makes the next getText build the text
     * again from the current fields.
     */
    protected void setCachedText (String text) {
        cachedText = text;
    }

    /**
     * @return Returns the suffix.
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * @param suffix The suffix to set.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
