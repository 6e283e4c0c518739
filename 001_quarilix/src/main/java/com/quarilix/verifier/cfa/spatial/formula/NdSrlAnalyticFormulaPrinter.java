/*
 * Renders a formula tree as one string by a bottom-up walk: printFormulaTree prints every child
 * first, then passes the children's StringBuffers as the visitor argument to the node's own visit
 * method. That visit method joins the child texts with the node's operator, name or keywords.
 * Shared helpers build the binary, n-ary and unary forms, with or without surrounding parentheses.
 * Time-constraint nodes print as "effective ... from ... to" phrases, and rule, query and
 * quantifier nodes print as keyword sentences. The printer keeps no state between calls, and
 * setContext ignores its argument.
 */
package com.quarilix.verifier.cfa.spatial.formula;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.CompositeFormula;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdBinaryFormula;
import com.quarilix.verifier.predicate.NdConjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdConsequentFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantRangeFormula;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantReasonCode;
import com.quarilix.verifier.predicate.NdConstantSpecial;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdDisjunctiveNaryFormula;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdIntersectionNaryFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalExistsFormula;
import com.quarilix.verifier.predicate.NdLogicalForallFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdNaryFormula;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdPredicateFormula;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdRuleFormula;
import com.quarilix.verifier.predicate.NdScopedTerm;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.predicate.NdUnaryFormula;
import com.quarilix.verifier.prom.NdVerificationContext;

public class NdSrlAnalyticFormulaPrinter  implements NdFormulaPrinter, NdFormulaVisitor {
	
	/**
	 * Leaf nodes print as their own toString text in a fresh buffer; the child buffers are not
	 * consulted.
	 */
	private StringBuffer formulaToBuffer(final NdFormula input) {
		final StringBuffer b = new StringBuffer();
		b.append(input.toString());
		return b;
	}
	
	/**
	 * Expects operands to hold the two printed children in order, and prints the operator between
	 * single spaces. For children a and b this gives "a op b", or "(a op b)" when parenthesized is
	 * true.
	 */
	private StringBuffer appendBinaryOperands(final NdBinaryFormula f, final StringBuffer[] operands, final boolean paranthesized) {
		final StringBuffer b = new StringBuffer();
		if (paranthesized) {
			return b.append('(').append(operands[0]).append(' ').append(f.operator).append(' ').append(operands[1]).append(')');
		} else {
			return b.append(operands[0]).append(' ').append(f.operator).append(' ').append(operands[1]);
		}
	}
	
	/**
	 * Writes each operand followed by a space, and puts the operator between adjacent operands.
	 * Three operands x, y, z therefore print as "x op y op z " with a trailing space, or "( x op y
	 * op z  )" when parenthesized. An empty array prints nothing, or "(  )" when parenthesized.
	 */
	private StringBuffer appendNaryOperands(final NdNaryFormula f, StringBuffer[] operands, final boolean paranthesized) {
		final StringBuffer b = new StringBuffer();
		if (paranthesized) {
			b.append("( ");
		}
		
		for (int i=0; i < operands.length; i++) {
			b.append(operands[i]).append(' ');
			if (i < operands.length-1) {
				b.append(f.operator).append(' ');
			}
		}
		
		if (paranthesized) {
			b.append(" )");
		}
		return b;
	}
	
	/**
	 * The context is ignored, so the printed text depends only on the formula passed to print.
	 */
	public void setContext(NdVerificationContext context) {
	}

	/**
	 * Shared zero-length array handed to leaf nodes, so the child loop below runs zero times for
	 * them.
	 */
	private static final NdFormula[] EMPTY_FORMULAS = new NdFormula[0];

	// prints the children first and hands their texts to the formula's visit method
	private StringBuffer printFormulaTree(final NdFormula input) throws NdFormulaException {
		final NdFormula[] children;
		if (input.hasChildren()) {
			children = input.getChildren();
		} else {			
			children = EMPTY_FORMULAS;
		}
		// childrenTrees[i] is the printed text of children[i], so each visit method reads its
		// operands by position in getChildren order.
		final StringBuffer[] childrenTrees = new StringBuffer[children.length];
		for (int i=0; i < children.length; i++) {
			childrenTrees[i] = printFormulaTree(children[i]);
		}
		// Dispatch picks the visit overload for the node's concrete type, and the returned Object
		// is cast back to StringBuffer for the parent.
		return (StringBuffer) input.accept(this, childrenTrees);
	}
	
	public String print(NdFormula input) {
		try {
			StringBuffer buf = printFormulaTree(input);
			// Wraps the outermost text unless it already begins with '('. A top-level subtraction,
			// whose helper call already adds parentheses, is left unchanged.
			if (buf.charAt(0) != '(') {
				buf.insert(0, '(');
				buf.append(')');
			}
			return buf.toString();
		} catch (NdFormulaException e) {
			// A formula exception ends in the advAssert call; if that call returns, print yields
			// null.
			NdBaseObject.advAssert(false);
		}
		return null;		
	}

	public Object visit(final NdArithmeticalAddFormula i, final Object o) throws NdFormulaException {
		return appendBinaryOperands(i, (StringBuffer[]) o, false);
	}

	public Object visit(final NdArithmeticalDivFormula i, final Object o) throws NdFormulaException {
		return appendBinaryOperands(i, (StringBuffer[]) o, false);
	}

	public Object visit(final NdArithmeticalDivIntFormula i, final Object o) throws NdFormulaException {
		return appendBinaryOperands(i, (StringBuffer[]) o, false);
	}

	public Object visit(final NdArithmeticalMinusFormula i, final Object o) throws NdFormulaException {
		// Unary minus writes the operator text directly before its single operand, with no space
		// between them.
		return new StringBuffer().append(i.operator).append(((StringBuffer[]) o)[0]);
	}

	public Object visit(final NdArithmeticalModFormula i, final Object o) throws NdFormulaException {
		return appendBinaryOperands(i, (StringBuffer[]) o, false);
	}

	public Object visit(final NdArithmeticalMulFormula i, final Object o) throws NdFormulaException {
		final StringBuffer[] operands = (StringBuffer[]) o;
		// Unlike the other binary cases, this appends the operator and right operand onto the left
		// child's own buffer, with no spaces, and returns that buffer.
		return operands[0].append(i.operator).append(operands[1]);
	}

	public Object visit(final NdArithmeticalSubFormula i, final Object o) throws NdFormulaException {
		// Subtraction is the only arithmetic operator printed with parentheses here, which keeps
		// nested subtractions visibly grouped.
		return appendBinaryOperands(i, (StringBuffer[]) o, true);
	}

	public Object visit(final NdConstantDate i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantDuration i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantEnumeratedItem i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantInteger i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantLogical i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantMoney i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantNull i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantReal i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantReasonCode i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantSpecial i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantString i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdConstantTime i, final Object o) throws NdFormulaException {
		// Time constants are the only constants wrapped in single quotes; every other constant
		// prints its bare toString text.
		final StringBuffer str = new StringBuffer();
		str.append('\'').append(i.toString()).append('\'');
		return str;
	}

	public Object visit(final NdConstantTimeStamp i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdFunctionFormula f, final Object o) throws NdFormulaException {
		StringBuffer buf = new StringBuffer();
		final StringBuffer[] args = (StringBuffer[]) o;
		// Prints the function name followed by its arguments as name(a, b); a function with no
		// children prints as name().
		buf.append(f.getName()).append('(');
		for (int i=0; i < args.length; i++) {
			buf.append(args[i]);
			if (i < args.length-1) {
				buf.append(", ");
			}
		}
		buf.append(')');
		return buf;
	}

	public Object visit(final NdIndexedFormula i, final Object o) throws NdFormulaException {
		final StringBuffer b = new StringBuffer();
		final StringBuffer[] indices = (StringBuffer[]) o;
		// The base prints from its own toString, not from a child buffer. Each child becomes one
		// bracketed index, so indices i and j give base[i][j].
		b.append(i.base.toString());
		for (int j=0; j < indices.length; j++) {
			b.append('[').append(indices[j]).append(']');
		}
		return b;
	}

	public Object visit(final NdLogicalAndFormula i, final Object o) throws NdFormulaException {
		return appendBinaryOperands(i, (StringBuffer[]) o, false);
	}

	public Object visit(final NdIntersectionNaryFormula i, final Object o) throws NdFormulaException {
		// Intersections and conjunctions are printed without outer parentheses.
		return appendNaryOperands(i, (StringBuffer[]) o, false);
	}

	public Object visit(final NdConjunctiveNaryFormula i, final Object o) throws NdFormulaException {
		return appendNaryOperands(i, (StringBuffer[]) o, false);
	}
	
	private StringBuffer appendUnaryOperand(final NdUnaryFormula f, final StringBuffer[] operands) {
		// Writes the operator, one space, then the single operand.
		return new StringBuffer().append(f.operator).append(' ').append(operands[0]);
	}

	public Object visit(final NdLogicalNotFormula i, final Object o) throws NdFormulaException {
		return appendUnaryOperand(i, (StringBuffer[]) o);
	}

	public Object visit(final NdLogicalOrFormula i, final Object o) throws NdFormulaException {
		// Logical or is parenthesized while logical and is not, so an and-formula over an
		// or-formula keeps the or part grouped.
		return appendBinaryOperands(i, (StringBuffer[]) o, true);
	}

	public Object visit(final NdQuantifiedFormula i, final Object o) throws NdFormulaException {
		return null;
	}

	public Object visit(final NdRelationalIntersection i, final Object o) throws NdFormulaException {
		return null;
	}

	// true when the '(' at the start is closed by the last character
	private static boolean enclosedInParentheses(final StringBuffer s) {
		int depth = 0;
		for (int k = 0; k < s.length(); k++) {
			final char c = s.charAt(k);
			if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return k == s.length() - 1;
			}
		}
		// Reached when depth never falls back to zero, for example on an empty buffer or on text
		// with unclosed parentheses.
		return false;
	}

	public Object visit(final NdRelationalPredicate i, final Object o) throws NdFormulaException {
		StringBuffer out = new StringBuffer();
		final StringBuffer[] operands = (StringBuffer[]) o;
		
		// Identity checks against the two shared time-constraint variables. For these variables
		// the printed form ignores the child buffers and prints the right side directly.
		if ((i.left == NdTimeConstraintVariable.DATE_VARIABLE) || (i.left == NdTimeConstraintVariable.TIME_VARIABLE)) {
			out.append("effective").append(' ');
			if (i.left == NdTimeConstraintVariable.TIME_VARIABLE) {
				out.append("everyday").append(' ');
			}
			// Only GREATER_EQUAL prints "from"; every other operator prints "to". So date >= d
			// becomes "effective from d", and time <= t becomes "effective everyday to t".
			if (i.operator == NdOperator.GREATER_EQUAL) {
				out.append("from").append(' ').append(i.right);
			} else {
				out.append("to").append(' ').append(i.right);
			}
		} else {
			// This strips the first and last character of the left operand when they are a
			// matching pair. For example, "(a - b)" compared with 3 prints "(a - b >= 3)" instead
			// of "((a - b) >= 3)".
			if (operands[0].charAt(0) == '(' && enclosedInParentheses(operands[0])) {
				// remove the parentheses
				final char[] temp = new char[operands[0].length()-2];
				// Copies the characters from index 1 to length-2, which drops the outer pair. For
				// "(a - b)", of length 7, temp holds the 5 characters "a - b", and the child's
				// buffer is then rewritten in place.
				operands[0].getChars(1, temp.length + 1, temp, 0);
				operands[0].setLength(0);
				operands[0].append(temp);
			}
			// The comparison itself is always parenthesized.
			out = appendBinaryOperands(i, operands, true);
		}
				
		return out;
	}

	public Object visit(final NdTimeConstraintTernaryFormula i, final Object o) throws NdFormulaException {
		final StringBuffer out = new StringBuffer();
		out.append("effective").append(' ');
		// A start that is not a date prints the everyday form. Start and end come from the node's
		// fields, not from the child buffers.
		if (!i.startsWithDate()) {
			out.append("everyday").append(' ');
		}
		out.append("from").append(' ').append(i.start).append(' ');
		out.append("to").append(' ').append(i.end);
		return out;
	}

	public Object visit(final NdRelationalSelectEvery i, final Object o) throws NdFormulaException {
		// Prints "every" and the type name; the children are not used.
		return new StringBuffer().append("every").append(' ').append(i.getType().getTypeName());
	}

	public Object visit(final NdRelationalUnion i, final Object o) throws NdFormulaException {
		final StringBuffer[] operands = (StringBuffer[]) o;
		final StringBuffer b = new StringBuffer();
		// Always parenthesized and joined with the OR operator, whatever the node's own operator
		// is.
		b.append('(').append(operands[0]).append(' ').append(NdOperator.OR).append(' ').append(operands[1]).append(')');
		return b;
	}

	public Object visit(final NdTopLevelPredicate i, final Object o) throws NdFormulaException {
		final StringBuffer[] operands = (StringBuffer[]) o;
		StringBuffer b = new StringBuffer();
		// Only the first child is printed, and it is wrapped in braces.
		b.append('{').append(operands[0]).append('}');
		return b;
	}

	public Object visit(final NdNamedTerm i, final Object o) throws NdFormulaException {
		return formulaToBuffer(i);
	}

	public Object visit(final NdPredicateFormula i, final Object o) throws NdFormulaException {
		final StringBuffer[] operands = (StringBuffer[]) o;
		StringBuffer b = new StringBuffer();
		// Prints the predicate name, "->", then the first child.
		b.append(i.getPredicateName()).append("->").append(operands[0]);
		return b;
	}
	
	public Object visit(final NdStructPatternNaryFormula i, final Object o) throws NdFormulaException {
		final StringBuffer[] operands = (StringBuffer[]) o;
		StringBuffer b = new StringBuffer();
		// Uses the same spacing as appendNaryOperands, but inside square brackets after the term,
		// giving "t[x op y ]".
		b.append(i.getTerm()).append('[');
		for (int j=0; j < operands.length; j++) {
			b.append(operands[j]).append(' ');
			if (j < operands.length-1) {
				b.append(i.operator).append(' ');
			}
		}
		b.append(']');
		return b;
	}

	public Object visit(final NdConsequentFormula i, final Object o) throws NdFormulaException {
		// The names come from the consequents, not from the printed children. Each name is
		// followed by a space and separated from the next by ", ", so names a and b give "(a , b
		// )".
		final NdScopedTerm[] operands = i.getConsequents();
		StringBuffer b = new StringBuffer();
		b.append('(');
		for (int j=0; j < operands.length; j++) {
			b.append(operands[j].getName()).append(' ');
			if (j < operands.length-1) {
				b.append(", ");
			}
		}
		b.append(')');
		return b;
	}

	public Object visit(final NdConstantRangeFormula i, final Object o) throws NdFormulaException {
		final StringBuffer[] operands = (StringBuffer[]) o;
		final StringBuffer out = new StringBuffer();
		// Open ends print as round brackets and closed ends as square ones. A range from 1 to 5
		// that is closed on the left and open on the right prints "[1, 5)".
		out.append(i.isLeftOpen() ? '(' : '[');
		out.append(operands[0]).append(", ").append(operands[1]);
		out.append(i.isRightOpen() ? ')' : ']');
		
		return out;
	}

	public Object visit(NdDisjunctiveNaryFormula formula, Object aux)
			throws NdFormulaException {
		return appendNaryOperands(formula, (StringBuffer[]) aux, false);
	}

	public Object visit(NdLogicalExistsFormula formula, Object aux)
			throws NdFormulaException {
		StringBuffer[] opds = (StringBuffer[])aux;
		StringBuffer buf = new StringBuffer();
		// A negated exists gets the NOT operator printed in front.
		if (!formula.isPositive()) {
			buf.append(NdOperator.NOT).append(' ');
		}
		// Only the quantifier's target name is printed, followed by " such that " and the body
		// taken from the first child.
		buf.append(NdOperator.EXISTS).append(' ').append(formula.getQuantifiers().getTarget().getName()).append(" such that ").append(opds[0]);
		return buf;
	}

	public Object visit(NdLogicalForallFormula formula, Object aux)
			throws NdFormulaException {
		StringBuffer[] opds = (StringBuffer[])aux;
		StringBuffer buf = new StringBuffer();
		buf.append(NdOperator.FORALL).append(' ').append(formula.getQuantifiers().getTarget().getName()).append(" such that ").append(opds[0]);
		return buf;
	}

	public Object visit(CompositeFormula formula, Object aux)
			throws NdFormulaException {
		// Printed from the formula's toString; the child texts produced by printFormulaTree are
		// not used.
		return new StringBuffer(formula.toString());
	}

	public Object visit(NdRuleFormula formula, Object aux)
			throws NdFormulaException {
		StringBuffer[] opds = (StringBuffer[])aux;
		StringBuffer buf = new StringBuffer();
		// Expects two children: the thing to find first, then the condition.
		buf.append("find all ").append(opds[0]).append(" such that ").append(opds[1]);
		return buf;
	}

	public Object visit(NdQueryFormula formula, Object aux)
			throws NdFormulaException {
		StringBuffer buf = new StringBuffer();
		StringBuffer[] opds=(StringBuffer[])aux;
		for(int i=0;i<opds.length;i++){
			// Each child text ends with a newline, so the result ends with one whenever there is
			// at least one child.
			buf.append(opds[i]).append("\n");
		}
		return buf;
	}

	
}
