/*
 * Models a reference's value as one of two cells, using the inherited value flag, where true means
 * null. The constructor is private, so the three constants are the only instances, and eq compares
 * identity. NOT_NULL and EMPTY are built with the same arguments yet are not eq.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdNamedTerm;

public class NdReferenceTypeInterval extends NdBooleanInterval {

    public static final NdReferenceTypeInterval NULL =
            new NdReferenceTypeInterval(true,false);
    public static final NdReferenceTypeInterval NOT_NULL =
            new NdReferenceTypeInterval(false,false);
    public static final NdReferenceTypeInterval EMPTY =
            new NdReferenceTypeInterval(false,false);

    public static final NdIntervalType TYPE = NdIntervalType.REFERENCE;


    private NdReferenceTypeInterval(boolean value, boolean universum) {
        super(value, universum);
    }

    public NdShape makeShape(NdNamedTerm tc) {
        return new NdVariableReferenceTypeInterval(tc, this);
    }

    public NdIntervalType getIntervalType() {
        return TYPE;
    }

    public boolean eq(NdReferenceTypeInterval interval) {
        return this == interval;
    }


    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
            buffer.append(value ? "null" : "not null");
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * For variable p and NULL this yields "(p = null)".
     */
    public String toAnalyticalString(String varName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append('(');
                buffer.append(varName).append(" = ").append(value ? "null" : "not null");
        buffer.append(')');
        return buffer.toString();
    }


}
