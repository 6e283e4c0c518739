/*
 * Models an association type made of two member types, a source and a target. It is built either
 * by popping tokens off a parse stack or by unpacking named content with exactly two elements.
 * Both routes end by setting a hash that is the XOR of the two member hashes, and applyMatch
 * recomputes that hash after resolving both members against an ObjectModelResolver. Equality
 * compares source with source and target with target, so order matters there even though the XOR
 * hash is the same with the two swapped.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Stack;

class AssociationType extends SrlType {

    AssociationType(final Stack st, final boolean fixed) throws NdTypeParsingException {
       
       super(fixed);
       
       // The stack must yield the keyword "from", then a type, then "to", then a type; any other
       // keyword aborts parsing.
       if (!((String) st.pop()).equals("from"))
           throw new NdTypeParsingException();
       from = popType(st, fixed);
       if (!((String) st.pop()).equals("to"))
           throw new NdTypeParsingException();
       to = popType(st, fixed);
       setHash(computeHash());
       
    }

    AssociationType(final NdNamedContent nnc) throws NdTypeParsingException {
        super(false);
        if (nnc.getElementCount() != 2)
            throw new NdTypeParsingException(NdStrings.getString("IllegalContentInAssociation"));
        try {
            final NdNamedContent fromContainer = (NdNamedContent) nnc.getElementAt(0);
            final NdNamedContent toContainer = (NdNamedContent) nnc.getElementAt(1);
            // Each of the two elements is a container whose first element holds the member type's
            // content.
            from = fromContent((NdNamedContent) fromContainer.getElementAt(0));
            to = fromContent((NdNamedContent) toContainer.getElementAt(0));
            setHash(computeHash());
        } catch (final ClassCastException e) {
            throw new NdTypeParsingException(NdStrings.getString("IllegalContentInAssociation"));
        } catch (final NullPointerException e) {
            throw new NdTypeParsingException(NdStrings.getString("IllegalContentInAssociation"));
        }
    }
    
    int computeHash() {
        return from.computeHash() ^ to.computeHash();
    }

    boolean isSingleValue() {
        return false;
    }

    boolean isArray() {
        return false;
    }

    boolean isAssociation() {
        return true;
    }

    boolean isFixed() {
        return false;
    }

    boolean isArrayOrAssociation() {
        return false;
    }

    void applyMatch(final ObjectModelResolver omr) {
        from.applyMatch(omr);
        to.applyMatch(omr);
        // Recomputed because matching may change the members, and with them the hashes they
        // report.
        setHash(computeHash());
    }

    public boolean equals(final Object other) {
        if (other instanceof AssociationType) {
            final AssociationType otherAT = (AssociationType) other;
            return from.equals(otherAT.from) && to.equals(otherAT.to);
        } else
            return false;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("association from ");
        sb.append(from);
        sb.append(" to ");
        sb.append(to);
        return sb.toString();
    }

    private SrlType from;
    private SrlType to;
}
