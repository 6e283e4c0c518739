/*
 * Type node for a single named type, built from a plain string, from a parser stack, or from the
 * text children of a named content node. The name is its only state: equality and the stored hash
 * both come from it, and every constructor and every rename sets the hash again. applyMatch may
 * replace a name outside the built-in scalar set with the class name the resolver returns.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Hashtable;
import java.util.Stack;

class ScalarTypeName extends SrlType {

	/**
	 * Used as a set: only the presence of a key is checked, and every value is the same object.
	 */
	private static Hashtable scalarTypeNames = new Hashtable(11, 1);
	static {
		Object obj = new Object();
		scalarTypeNames.put("boolean", obj);
		scalarTypeNames.put("date", obj);
		scalarTypeNames.put("duration", obj);
		scalarTypeNames.put("integer", obj);
		scalarTypeNames.put("money", obj);
		scalarTypeNames.put("real", obj);
		scalarTypeNames.put("string", obj);
		scalarTypeNames.put("time", obj);
		scalarTypeNames.put("timestamp", obj);
	}

	private String name;

	ScalarTypeName(String text) {
		super(false);
		name = text;
		setHash(computeHash());
	}

	ScalarTypeName(Stack stack, boolean complete) {
		super(complete);
		name = (String)stack.pop();
		if (complete) {
			// When complete, the following stack words are joined with underscores until a
			// structural keyword is reached, which is pushed back for the caller. For example,
			// popping x, then y, then array gives x_y and leaves array on the stack.
			while (!stack.isEmpty()) {
				String next = (String)stack.pop();
				if (next.equals("array") || next.equals("fixed") || next.equals("association") || next.equals("to")) {
					stack.push(next);
					break;
				}
				else {
					name += "_" + next;
				}
			}
		}
		setHash(computeHash());
	}

	ScalarTypeName(NdNamedContent nd) throws NdTypeParsingException {
		super(false);
		StringBuffer sb = new StringBuffer();
		int count = nd.getElementCount();
		for (int i = 0; i < count; i++) {
			NdContentElement element = nd.getElementAt(i);
			// Any child that is not text stops the parse with an exception.
			if (!element.isText()) {
				throw new NdTypeParsingException(NdStrings.getString("IllegalContentInTextNode"));
			}
			sb.append(((NdText)element).getText());
		}
		name = sb.toString();
		setHash(computeHash());
	}

	boolean isSingleValue() {
		return false;
	}

	boolean isArray() {
		return false;
	}

	boolean isAssociation() {
		return false;
	}

	boolean isFixed() {
		return false;
	}

	boolean isArrayOrAssociation() {
		return true;
	}

	int computeHash() {
		return name.hashCode();
	}

	void applyMatch(ObjectModelResolver resolver) {
		// Built-in scalar names are never resolved
		if (scalarTypeNames.get(name) == null) {
			String actualName = resolver.getClassName(name);
			if (actualName != null) {
				name = actualName;
				setHash(computeHash());
			}
		}
	}

	public boolean equals(Object other) {
		if (other instanceof ScalarTypeName) {
			return name.equals(((ScalarTypeName)other).name);
		}
		return false;
	}

	public String toString() {
		return name;
	}

}
