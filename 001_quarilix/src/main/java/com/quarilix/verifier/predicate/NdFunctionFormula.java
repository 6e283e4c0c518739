/*
 * Builds a function application term: a named function of functional type applied to an ordered
 * array of argument formulas. Its identity comes from the name and the arguments, through equals,
 * hashCode and toString, which prints "f(a,b)". withChildren rebuilds the node with new arguments
 * so that tree rewriters can replace subterms. accept dispatches to the visitor overload for this
 * exact class.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelType;

public class NdFunctionFormula extends NdNamedTerm {
	/**
	 * This is the caller's array, stored without a copy and returned as is by getChildren.
	 * Changing an element later changes this term's children but not the precomputed hash2.
	 */
	public final NdFormula[] arguments;

	private final int hash2;
	private final String functionName;

	public NdFunctionFormula(NdModelFunctionalType function,
			NdFormula[] arguments) {
		this(function, function.getName(), arguments);
	}

	public NdFunctionFormula(NdModelFunctionalType function, String funcName,
			NdFormula[] arguments) {
		super(function, funcName);
		NdBaseObject.advAssertNonNull(arguments);
		this.arguments = arguments;
		// The hash ORs together the name hash and each argument hash. For example, a name hash of
		// 0b0101 and one argument hash of 0b0011 give 0b0111. Equal terms have the same name and
		// equal arguments, so they hash alike.
		int hashTemp = this.name.hashCode();
		for (int n = 0; n < arguments.length; n++) {
			hashTemp |= arguments[n].hashCode();
		}
		hash2 = hashTemp;
		functionName = funcName;
	}

	public Object accept(NdFormulaVisitor visitor, Object data)
			throws NdFormulaException {
		return visitor.visit(this, data);
	}

	public boolean hasChildren() {
		return (arguments.length > 0);
	}

	public NdFormula[] getChildren() {
		return arguments;
	}

	public boolean isAtomic() {
		return true;
	}

	public boolean isNegated() {
		return true;
	}

	public NdModelType getType() {
		return type;
	}

	/**
	 * Two terms are equal when they have the same name and the same number of arguments, and their
	 * arguments are equal position by position. The model type is not compared.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof NdFunctionFormula) {
			NdFunctionFormula that = (NdFunctionFormula) obj;
			boolean result = that.name.equals(name)
					&& (that.arguments.length == arguments.length);
			if (result) {
				for (int n = 0; n < arguments.length; n++) {
					result = that.arguments[n].equals(arguments[n]);
					if (result == false)
						break;
				}
			}
			return result;
		}
		return false;
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(this.name).append('(');
		for (int n = 0; n < arguments.length; n++) {
			buff.append(arguments[n].toString());
			if (n < arguments.length - 1) {
				buff.append(',');
			}
		}
		buff.append(')');
		return buff.toString();
	}

	/**
	 * The type is cast back to NdModelFunctionalType, and the stored funcName is reused, so the
	 * copy keeps this node's name and only its arguments change.
	 */
	public NdFormula withChildren(NdFormula newChildren[]) {
		return new NdFunctionFormula((NdModelFunctionalType) type,
				functionName, newChildren);
	}

	public int compareTo(Object obj) {
		if (equals(obj)) {
			return 0;
		} else {
			return 1;
		}
	}

	public int hashCode() {
		return hash2;
	}
}
