package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdVerificationStaticContextImpl;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdNoElementsException;

/**
 * An atomic formula identified by its name. Equality and hash ignore type, kind and the external
 * AST node.
 */
public class NdNamedTerm implements NdFormula, Comparable {

    /**
     * Kind used when none is supplied.
     */
    private final static String DEFAULT_KIND = "srl";

    private final int hash;

    private final String kind;

    /**
     * False only for the name-only constructor. The (type, name) constructor goes through the
     * three-argument one and so is marked explicit, even though it uses the default kind.
     */
    private boolean explicitKind;

    private NdExternalAstNode externalNode;

    public final String name;

    public final NdModelType type;

    public NdNamedTerm(NdModelType type, String name) {
        this(type, DEFAULT_KIND, name);
    }

    public NdNamedTerm(String name) {
        this.name = name;
        // The name must not be null here, or hashCode throws NullPointerException.
        hash = name.hashCode();
        kind = DEFAULT_KIND;
        explicitKind = false;

        // Default type is "object"
        type = NdVerificationStaticContextImpl.getInstance().getObjectType();
    }

    public NdNamedTerm(NdModelType type, String kind, String name) {
        NdAssert.assertNotNull(type);
        NdAssert.assertNotNull(name);
        NdAssert.assertNotNull(kind);

        this.name = name;
        // The hash uses the simple name while equals compares qualified names, which subclasses
        // may build differently.
        hash = name.hashCode();
        this.kind = kind;
        explicitKind = true;
        this.type = type;
    }

    public boolean isExplicitKind() {
        return explicitKind;
    }

    public String getKind() {
        return kind;
    }

    public boolean isCompound() {
        return false;
    }

    /**
     * Supplied operands are ignored because a named term has no children.
     */
    public NdFormula withChildren(NdFormula[] suppliedOperands) {

        // Simple terms have no children; the term is returned unchanged.
        return this;
    }

    public NdFormula withChildrenChecked(NdFormula[] suppliedOperands) throws NdFormulaException {

        // Simple terms have no children; the term is returned unchanged.
        return this;
    }

    public NdModelType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getQualifiedName() {
        return name;
    }

    /**
     * Named terms sort before constants and predicates and among themselves by name;
     * against a unary formula the comparison is made with its operand.
     *
     * @param o
     * @return
     */
    public int compareTo(Object o) {
        int result;

        if (o instanceof NdConstantTerm) {

            // This is less than a constant
            result = -1;
        } else if (o instanceof NdNamedTerm) {

            // Both are named terms, just use name
            result = name.compareTo(((NdNamedTerm)o).name);
        } else if (o instanceof NdUnaryFormula) {

            // Compare with the operand of the unary formula
            result = compareTo(((NdUnaryFormula)o).operands[0]);
        } else {

            // This is less than the rest
            result = -1;
        }
        return result;
    }

    public Object accept(NdFormulaVisitor visitor, Object argument) throws NdFormulaException {
        return visitor.visit(this, argument);
    }

    public NdFormula[] getChildren() {
        // Throws rather than returning an empty array, so callers must check hasChildren first.
        throw new NdNoElementsException();
    }

    public boolean hasChildren() {
        return false;
    }

    public boolean isAtomic() {
        return true;
    }

    public boolean isNegated() {
        return false;
    }

    public boolean isCommutative() {
        return false;
    }

    public NdExternalAstNode getExternalAstNode() {
        return externalNode;
    }

    /**
     * Mutable and not part of equality or hash.
     */
    public void setExternalAstNode(NdExternalAstNode node) {
        externalNode = node;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            equals = true;
        } else {
            if (o != null && o instanceof NdNamedTerm) {
                NdNamedTerm ndNamedTerm = (NdNamedTerm)o;

                // Notice no support for type here
                if (ndNamedTerm.getQualifiedName().equals(getQualifiedName())) {
                    equals = true;
                }
            }
        }
        return equals;
    }

    public int hashCode() {
        return hash;
    }

}
