/*
 * Wraps a non-null local template name and implements NdName for names that are never global and
 * never have a sub-path. Equality compares the wrapped text and also accepts a plain String, so a
 * local name equals its own text. Comparison with a global name is left to the superclass. Asking
 * for a repository entry name always fails, because a local name has none.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.util.NdBaseObject;

/**
 * Name that is a locally unique name of the template in the repository.
 */
public class NdLocalName extends NdName {

    private String name;

    public NdLocalName(String name) {
        // Every other method dereferences name without a check, so null is rejected here.
        NdBaseObject.assert_(name != null);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        
        if (object instanceof NdLocalName) {
            NdLocalName localName = (NdLocalName)object;
            return this.name.equals(localName.name);
        }

        // A String argument compares by text, so new NdLocalName("a").equals("a") is true;
        // hashCode agrees because it is the string's own hash.
        if (object instanceof String) {
            return this.name.equals(object);
        }

        return false;
    }

    boolean resolvesToSameTemplate(NdName other,
        NdInstantiationElement element)
    {
        // Only a global name needs the superclass resolution; two local names resolve to the same
        // template exactly when their text is equal.
        if (other.isGlobal()) {
            return super.resolvesToSameTemplate(other, element);
        }

        return this.equals(other);
    }

    public boolean isGlobal() {
        return false;
    }

    public boolean hasSubPath() {
        return false;
    }

    /**
     * Local names have no repository entry, so this always throws, with the name in the message.
     */
    NdRepositoryEntryName getEntryName() throws NdTemplateException {
        throw new NdTemplateException(NdStrings.formatOne(
            "CannotGenerateEntryForLocalTemplate", name));
    }

    public String getSerializedName() {
        String serializedName = this.name;
        // The length check keeps charAt(0) from failing on an empty name; for example "/x"
        // serializes as "\/x", while "x" stays as it is.
        if (serializedName.length() > 0 && serializedName.charAt(0) == '/') {
            // Local names that start with '/' are escaped with a backslash
            // when serializing.
            //
            serializedName = "\\" + this.name; //$NON-NLS-1$
        }
        return serializedName;
    }

}
