/*
 * Named term of AST node type that can sit under a parent term, forming a dotted scope chain. Its
 * qualified name is built by walking the parent links. Inherited equality compares qualified
 * names, while each instance also carries its own identity object, so two equal terms can still be
 * told apart through getIdentity.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.clause.Variable;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.type.ast.NdModelAstNodeType;

public class NdScopedTerm extends NdNamedTerm {

    private int[] positions; 
    private Variable clause;

    private final Object identity;

    private final NdModelType declaredType;

    private NdScopedTerm parent;

    public NdScopedTerm(NdScopedTerm parent, String name, int[] positions, NdModelType declaredType) {
        super(NdModelAstNodeType.TYPE, name);
        this.positions = positions;
        // A fresh Object for each term gives an identity that no other instance shares.
        this.identity = new Object();
        this.declaredType = declaredType;
        this.parent = parent;
    }

    public NdScopedTerm(String name, int[] positions, NdModelType declaredType) {
        this(null, name, positions, declaredType);
    }

    public NdScopedTerm(String name) {
        // A term built from a name alone gets positions {-1} and no declared type.
        this(null, name, new int[] { -1 }, null);
    }

    public NdScopedTerm(String name, int[] positions) {
        this(null, name, positions, null);
    }

    public Variable getClause() {
        return clause;
    }
    
    public void setClause(Variable clause) {
        this.clause = clause;
    }

    public Object getIdentity() {
        return identity;
    }

    public int[] getPositions() {
        return positions;
    }

    public NdModelType getDeclaredType() {
        return declaredType;
    }

    public String getQualifiedName() {
        String qname = getName();
        NdScopedTerm p = parent;

        // Each step prepends the ancestor's name; for example, c under b under a gives "a.b.c".
        while (p != null) {
            qname = new StringBuffer().append(p.getName()).append(".").append(qname).toString();
            p = p.parent;
        }
        return qname;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public NdScopedTerm getParent() {
        return parent;
    }

    public void setParent(NdScopedTerm parent) {
        // A parent can be replaced but not cleared; only the constructors leave it null.
        NdAssert.assertNotNull(parent);
        this.parent = parent;
    }

    public String toString() {
        return getQualifiedName();
    }
}
