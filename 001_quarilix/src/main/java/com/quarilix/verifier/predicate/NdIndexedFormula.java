package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.type.NdModelType;

/**
 * This formula is intended to be used to represent a term that results from a
 * base term being indexed by one or more indices, which are terms themselves.
 */
public class NdIndexedFormula implements NdFormula {
	/**
	 * The base is kept out of the child list, so rewriting through withChildren never replaces it.
	 */
	public final NdFormula base;
	public final NdFormula[] indices;

	private final NdModelType type;

	private int hash;
	private final NdFormula[] indexFormulas;
	private NdExternalAstNode astNode;

	/**
	 * Construct a indexed formula.
	 * 
	 * @param base
	 *            the base term being indexed
	 * @param type
	 *            the resulting type
	 * @param indices
	 *            the array of index terms
	 */
	public NdIndexedFormula(NdFormula base, NdModelType type, NdFormula[] indices) {
		NdBaseObject.advAssertNonNull(base);
		NdBaseObject.advAssertNonNull(type);
		NdBaseObject.advAssertNonNull(indices);
		this.base = base;
		this.indices = indices;
		// indices and indexFormulas are the same array, not copies, and it is not copied from the
		// caller.
		indexFormulas = indices;
		// XOR of the base hash and each index hash. For example, base 6 with indices 3 and 5 gives
		// 6^3^5 = 0. Index order does not change the hash, but equals compares indices in order.
		hash = this.base.hashCode();
		for (int i = 0; i < indices.length; i++)
			hash ^= indices[i].hashCode();
		this.type = type;
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildren(NdFormula[] children) {
		// Needs at least one index, though the constructor also accepts an empty array. The array
		// is copied, so the caller may reuse it.
		NdBaseObject.advAssert(children != null && children.length >= 1);
		NdFormula[] indices2 = new NdFormula[children.length];
		System.arraycopy(children, 0, indices2, 0, indices2.length);
		return new NdIndexedFormula(base, type, indices2);
	}

	/**
	 * Clone this formula producing a new formula with a new set of children.
	 * 
	 * @param children
	 *            the new children
	 */
	public NdFormula withChildrenChecked(NdFormula[] children)
			throws NdFormulaException {
		return withChildren(children);
	}

	/**
	 * Invoke the visit method on a given visitor, passing in
	 * additional data.
	 * 
	 * @param visitor
	 *            a visitor to this formula
	 * @param data
	 *            additional data passed to this method by the algorithm
	 * @return the result of invoking a "visit" on this node
	 */
	public Object accept(NdFormulaVisitor visitor, Object data)
			throws NdFormulaException {
		return visitor.visit(this, data);
	}

	public boolean hasChildren() {
		// Reported true even when the indices array is empty.
		return true;
	}

	public boolean isAtomic() {
		return true;
	}

	public boolean isNegated() {
		return true;
	}

	/**
	 * Get the children of this formula.
	 */
	public NdFormula[] getChildren() {
		return indexFormulas;
	}

	/**
	 * Get the result type of this formula.
	 */
	public NdModelType getType() {
		return getResultType();
	}

	/**
	 * Get the base type of this object.
	 */
	public NdModelType getBaseType() {
		return base.getType();
	}

	/**
	 * Get the type of this formula.
	 */
	public NdModelType getResultType() {
		return type;
	}

	public boolean equals(Object obj) {
		boolean result = false;

		if (obj instanceof NdIndexedFormula) {
			NdIndexedFormula that = (NdIndexedFormula) obj;
			result = that.base.equals(base) && this.indices.length == that.indices.length;
			if (result) {
				for (int i = 0; i < indices.length; i++) {
					if (indices[i].equals(that.indices[i]) == false)
						return false;
				}
			}
		}
		return result;
	}

	/**
	 * Returns 0 only for equal formulas and 1 otherwise, so it tests equality rather than giving
	 * an order.
	 */
	public int compareTo(Object obj) {
		if (equals(obj)) {
			return 0;
		} else {
			return 1;
		}
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(base);
		for (int i = 0; i < indices.length; i++) {
			buff.append('[').append(indices[i]).append(']');
		}
		return buff.toString();
	}

	public int hashCode() {
		return hash;
	}

	/**
	 * Is the formula commutative?
	 */
	public boolean isCommutative() {
		return false;
	}

	/**
	 * Return the external AST node assigned to this formula or null if one was
	 * not assigned.
	 */
	public NdExternalAstNode getExternalAstNode() {
		return astNode;
	}

	/**
	 * Set an external AST node for this object.
	 * 
	 * @param astNode
	 *            the assigned AST node.
	 */
	public void setExternalAstNode(NdExternalAstNode astNode) {
		this.astNode = astNode;
	}
}
