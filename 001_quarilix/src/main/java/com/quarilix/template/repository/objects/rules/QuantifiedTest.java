/*
 * Quantified test expression in which the first content element's name gives the quantifier and
 * its text child gives the count. The collection, constraint, generic type and test are wrapped
 * lazily from named children. Each getter caches its result and uses a sentinel where null is
 * itself a valid answer.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.ContentEntityNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class QuantifiedTest extends ContentEntityNode implements
		NdPromSrlQuantifiedTest {

	/**
	 * -100 marks the count as not parsed, kept apart from -1, which means the quantifier takes no
	 * count.
	 */
	private static int UNSET_QUANTITY = -100;

	private int quantifiedTestOp = -1;

	private int quantity = UNSET_QUANTITY;

	/**
	 * CollectionNode2.EMPTY_COLLECTION and SrlConstraint.NULL_CONSTRAINT mark 'not looked up'. A
	 * missing child sets the field to null, so that lookup repeats on later calls.
	 */
	private NdPromSrlCollection collection = CollectionNode2.EMPTY_COLLECTION;

	private NdPromSrlConstraint constraint = SrlConstraint.NULL_CONSTRAINT;

	private NdPromSrlTest test = null;

	private NdPromSrlGenericType genericType = null;

	QuantifiedTest(NdNamedContent possession, NdPromEntityNode parent) {
		super(possession, parent);
	}

	public NdPromSrlGenericType getSrlGenericType() {
		if (this.genericType == null) {
			genericType = SrlNodeFactory.createGenericType(node(), this);
		}
		return genericType;
	}

	public NdPromSrlCollection getSrlCollection() {
		if (this.collection == CollectionNode2.EMPTY_COLLECTION) {
			NdNamedContent value = node().getChildByName("structured-collection");
			collection = (value != null) ? new CollectionNode2(value, this) : null;
		}
		return collection;
	}

	public NdPromSrlConstraint getSrlConstraint() {
		if (this.constraint == SrlConstraint.NULL_CONSTRAINT) {
			NdNamedContent value = node().getChildByName("structured-constraint");
			constraint = (value != null) ? new SrlConstraint(value, this) : null;
		}
		return constraint;
	}

	public NdPromSrlTest getSrlTest() {
		if (test == null) {
			test = new TestRule(node().getChildByName("test"), this);
		}
		return test;
	}

	public int getSrlQuantifiedTestOp() {
		// The name is read on each call, before the cache check; an unknown name throws and leaves
		// the field at -1.
		String quantifiedOpName = ((NdNamedContent) this.node().getElementAt(0))
				.getName();
		if (this.quantifiedTestOp == -1) {
			if ("at-least".equals(quantifiedOpName)) {
				quantifiedTestOp = 1;
			} else if ("at-most".equals(quantifiedOpName)) {
				quantifiedTestOp = 2;
			} else if ("every".equals(quantifiedOpName)) {
				quantifiedTestOp = 3;
			} else if ("exactly".equals(quantifiedOpName)) {
				quantifiedTestOp = 4;
			} else if ("zero".equals(quantifiedOpName)) {
				quantifiedTestOp = 5;
			} else {
				throw new RuntimeException(NdStrings.format(
						"UnknownQuantifiedTestOperator", quantifiedOpName));
			}
		}
		return quantifiedTestOp;
	}

	public int getQuantity() {
		if (this.quantity == UNSET_QUANTITY) {
			int quantifiedOp = getSrlQuantifiedTestOp();
			// "every" and "zero" carry no quantity
			if (quantifiedOp == 3
					|| quantifiedOp == 5) {
				this.quantity = -1;
			} else {
				// For example, element 0 named 'at-least' holding the text '3' gives operator 1
				// and quantity 3. Non-numeric text makes Integer.parseInt throw
				// NumberFormatException, and the count stays unset.
				NdNamedContent quantifiedTestNode = (NdNamedContent) node()
						.getElementAt(0);
				String quantityText = ((NdText) quantifiedTestNode
						.getElementAt(0)).getText();
				this.quantity = Integer.parseInt(quantityText);
			}
		}
		return quantity;
	}

	public NdPromEntityNode[] getChildren() {
		// Children are listed as collection, constraint, generic type, then test; missing optional
		// parts are null in the array given to removeNullNodes.
		return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[] {
				getSrlCollection(), getSrlConstraint(), getSrlGenericType(),
				getSrlTest() });
	}

	public int getExpressionType() {
		return 26;
	}

	public void accept(NdPromSrlObjectModelVisitor visitor)
			throws NdRomException {
		visitor.visit(this);
	}

}
