/*
 * Wraps an array of strings as a TemplateKey whose equality compares the parts in order and whose
 * hash is computed once, at construction. The one- and two-string constructors build that array
 * for the subclasses.
 */
package com.quarilix.template.engine;

/**
 * A key represented as an array of strings.
 * Null strings are not supported.
 */
public class StringArrayKey implements TemplateKey {

    private final String[] parts;
    /**
     * Bitwise OR of every part's hashCode. Equal keys always share it, but order is ignored:
     * {"a","b"} and {"b","a"} both get 97|98 = 99.
     */
    private int hash;

    public StringArrayKey(final String[] parts) {
        this.parts = parts;
        for (int ii = 0; ii < this.parts.length; ii++) {
            hash |= this.parts[ii].hashCode();
        }
    }

    public StringArrayKey(final String a, final String b) {
        this(new String[]{a, b});
    }

    public StringArrayKey(final String a) {
        this(new String[]{a});
    }

    protected String[] getParts() {
        return parts;
    }

    @Override
    public String toString() {
        // Each part gets a leading '/', so {"a","b"} prints as "/a/b".
        final StringBuffer toStringBuffer = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            toStringBuffer.append('/').append(parts[i]);
        }
        return toStringBuffer.toString();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        boolean result = this == other;
        // Any StringArrayKey subclass can match, so a StringPairKey equals a plain two-part
        // StringArrayKey holding the same strings.
        if (!result && other != null && other instanceof StringArrayKey) {
            final StringArrayKey deploymentOther = (StringArrayKey) other;
            if (parts.length == deploymentOther.parts.length) {
                result = true;
                for (int ii = 0; result && ii < parts.length; ii++) {
                    result = parts[ii].equals(deploymentOther.parts[ii]);
                }
            }
        }
        return result;
    }

}
