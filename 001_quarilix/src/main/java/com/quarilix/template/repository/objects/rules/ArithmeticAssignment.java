/*
 * Assignment that combines the assignee with a value through an arithmetic operator. The operator
 * is decoded from the name of the second content element, and the right-hand expression is built
 * from that element's first child. Both are computed lazily and cached.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class ArithmeticAssignment extends Assignment implements
		NdPromSrlArithmeticAssignment {

	/**
	 * -1 marks the operator as not yet decoded; decoded values run from 1 to 4.
	 */
	private int arithmeticAssignmentOp = -1;

	private NdPromSrlExpression arithmeticAssignmentExpression = SingleExpressionNode.EMPTY_EXPRESSION;

	ArithmeticAssignment(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public int getSrlArithmeticAssignmentOp() {
		if (this.arithmeticAssignmentOp == -1) {
			// Element 1 carries the operator in its name, so 'multiply-by' maps to 3; any other
			// name throws and leaves the field at -1.
			String assignmentOp = ((NdNamedContent) this.node().getElementAt(1)).getName();
			if ("increment-by".equals(assignmentOp)) {
				arithmeticAssignmentOp = 1;
			} else if ("decrement-by".equals(assignmentOp)) {
				arithmeticAssignmentOp = 2;
			} else if ("multiply-by".equals(assignmentOp)) {
				arithmeticAssignmentOp = 3;
			} else if ("divide-by".equals(assignmentOp)) {
				arithmeticAssignmentOp = 4;
			} else {
				throw new RuntimeException(NdStrings.format(
						"UnknownArithmeticAssignmentOperator", assignmentOp));
			}
		}
		return arithmeticAssignmentOp;
	}

	public NdPromSrlExpression getArithmeticAssignmentSrlExpression() {
		if (this.arithmeticAssignmentExpression == SingleExpressionNode.EMPTY_EXPRESSION) {
			NdNamedContent value = (NdNamedContent) this.node().getElementAt(1);
			// With no child the result is null, which differs from the sentinel, so the lookup
			// repeats on later calls.
			arithmeticAssignmentExpression = (value.getElementCount() > 0) ? SrlNodeFactory
					.createExpression((NdNamedContent) value.getElementAt(0),
							this)
					: null;
		}
		return arithmeticAssignmentExpression;
	}

	public NdPromEntityNode[] getChildren() {
		return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[] {
				this.getAssigneeSrlExpression(),
				this.getArithmeticAssignmentSrlExpression() });
	}

	public int getStatementType() {
		return 5;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}
}
