/*
 * Represents a contiguous range of items of one enumerated type by reusing the integer interval
 * logic on item orders. Every comparison and split works on order numbers, and the results come
 * back as enumerated intervals through the overridden makeInterval and makeUniversum. The type's
 * item array is cached and indexed by order, which relies on item i of getItems() having order i.
 * The item-based tests only translate an item into its order before delegating.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;

/**
 * One dimensional interval of an enumerated type.
 *
 */
public class NdEnumeratedTypeInterval extends NdIntegerInterval {
	public final NdModelEnumeratedType type;
	private final NdModelEnumeratedItemType[] items;
	private final int cachedHash;
	public static final NdIntervalType TYPE = NdIntervalType.ENUMERATED;

	public NdEnumeratedTypeInterval(NdModelEnumeratedType type) {
		this(false, type.getFirstItem(), type.getLastItem(), false);
	}

	/**
	 * The type is taken from firstItem alone, so lastItem is expected to belong to the same type.
	 * The hash is computed once here from the type and the integer interval.
	 */
	public NdEnumeratedTypeInterval(boolean leftOpen, NdModelEnumeratedItemType firstItem, NdModelEnumeratedItemType lastItem, boolean rightOpen) {
		super(leftOpen, firstItem.getOrder(), lastItem.getOrder(), rightOpen);

		this.type = firstItem.getEnumeratedType();

		this.items = type.getItems();
		this.cachedHash = this.type.hashCode() + super.hashCode();
	}

	@Override
	public NdShape makeShape(NdNamedTerm term) {
		return new NdVariableEnumeratedTypeInterval(term, this);
	}

	@Override
	public NdIntervalType getIntervalType() {
		return TYPE;
	}

	@Override
	public int hashCode() {
		return cachedHash;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;

		if (o instanceof NdEnumeratedTypeInterval) {
			// The types must be the same instance before the integer bounds and flags are
			// compared.
			result = type == ((NdEnumeratedTypeInterval) o).type;
			if (result) {
				result = super.equals(o);
			}
		}

		return result;
	}

	@Override
	protected NdIntegerInterval makeUniversum() {
		// Closed from the first to the last cached item, covering the whole type.
		return new NdEnumeratedTypeInterval(false, this.items[0], this.items[this.items.length - 1], false);
	}

	@Override
	protected NdIntegerInterval makeInterval(boolean leftOpen, long leftIndex, long rightIndex, boolean rightOpen) {
		// The indices are narrowed to int and used directly as positions in the cached item array.
		return new NdEnumeratedTypeInterval(leftOpen, this.items[(int) leftIndex], this.items[(int) rightIndex], rightOpen);
	}

	@Override
	protected NdIntegerInterval makeInterval(char leftBracket, long leftIndex, long rightIndex, char rightBracket) {
		return makeInterval(isOpenChar(leftBracket), leftIndex, rightIndex, isOpenChar(rightBracket));
	}

	@Override
	public boolean isDegenerate() {
		return false;
	}

	public boolean eq(NdModelEnumeratedItemType item) {
		return super.eq(item.getOrder());
	}

	public boolean eqSplit(NdModelEnumeratedItemType item, NdInterval[] intervals) {
		return super.eqSplit(item.getOrder(), intervals);
	}

	public boolean lt(NdModelEnumeratedItemType item) {
		return super.lt(item.getOrder());
	}

	public boolean ltSplit(NdModelEnumeratedItemType item, NdInterval[] intervals) {
		return super.ltSplit(item.getOrder(), intervals);
	}

	public boolean lte(NdModelEnumeratedItemType item) {
		return super.lte(item.getOrder());
	}

	public boolean lteSplit(NdModelEnumeratedItemType item, NdInterval[] intervals) {
		return super.lteSplit(item.getOrder(), intervals);
	}

	public boolean gt(NdModelEnumeratedItemType item) {
		return super.gt(item.getOrder());
	}

	public boolean gtSplit(NdModelEnumeratedItemType item, NdInterval[] intervals) {
		return super.gtSplit(item.getOrder(), intervals);
	}

	public boolean gte(NdModelEnumeratedItemType item) {
		return super.gte(item.getOrder());
	}

	public boolean gteSplit(NdModelEnumeratedItemType item, NdInterval[] intervals) {
		return super.gteSplit(item.getOrder(), intervals);
	}

	/**
	 * Return an array of <code>NdModelEnumeratedItemType</code> instances forming the interval.
	 */
	public NdModelEnumeratedItemType[] getValue() {
		// Open bounds are stepped inward by one, so (1, 4) yields the items at positions 2 and 3,
		// with numValues = 3 - 2 + 1 = 2.
		int actualLeft		 	= (int) ((this.isLeftOpen()) ? this.getLeftBound() + 1 : this.getLeftBound());
		int actualRight		 	= (int) ((this.isRightOpen()) ? this.getRightBound() - 1 : this.getRightBound());
		int numValues	 		= actualRight - actualLeft + 1;
		NdModelEnumeratedItemType[] types = new NdModelEnumeratedItemType[numValues];

		for (int i = 0; i < numValues; i++) {
			types[i] = this.items[actualLeft + i];
		}

		return types;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer
			.append(type.getTypeName())
			.append(':');

		// Unlike toAnalyticalString, this listing runs from the raw left bound to the raw right
		// bound, so an excluded end item is still printed and only the bracket shows that it is
		// left out. Items are printed by getName.
		buffer.append((super.isLeftOpen()) ? '(' : '[');

		NdModelEnumeratedItemType[] items = type.getItems();
		int right = (int) this.getRightBound();

		for (int i = (int) this.getLeftBound(); i <= right; i++) {
			buffer.append(items[i].getName());
			if (i < right) {
				buffer.append(',');
			}
		}

		buffer.append((isRightOpen()) ? ')' : ']');

		return buffer.toString();
	}

	/**
	 * Returns the analytical representation of this interval.
	 */
	@Override
	public String toAnalyticalString(String variableName) {
		StringBuffer buffer = new StringBuffer();

		buffer
			.append('(')
			.append(variableName)
			.append(" in {");

		NdModelEnumeratedItemType[] items = type.getItems();
		int index;
		// Lists only the items actually inside, using normalised bounds and each item's
		// getTypeName, which gives a string of the form (v in {first, second}).
		int left = (int) ((this.isLeftOpen()) ? this.getLeftBound() + 1 : this.getLeftBound());
		int right = (int) ((this.isRightOpen()) ? this.getRightBound() - 1 : this.getRightBound());

		for (index = left; index <= right; index++) {
			buffer.append(items[index].getTypeName());

			if (index < right) {
				buffer.append(", ");
			}
		}

		buffer.append("})");

		return buffer.toString();
	}
}
