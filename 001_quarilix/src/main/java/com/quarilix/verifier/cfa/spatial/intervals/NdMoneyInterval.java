package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.objects.java.NdCurrency;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdNamedTerm;

import java.util.HashMap;
import java.util.Map;

/**
 * A money interval is a real interval tagged with one currency. All ordering and splitting is done
 * on the underlying real values.
 */
public class NdMoneyInterval implements NdSingleInterval {
	/**
	 * Caches one universum per currency, keyed by NdCurrency equals and hashCode, so repeated
	 * calls return the same instance.
	 */
	private static final Map universums = new HashMap();
	
	protected static final boolean OPEN  = true;
	protected static final boolean CLOSED= false;
	public  static final NdIntervalType TYPE = NdIntervalType.MONEY;
	
	private final NdRealInterval     realInterval;
	private final NdCurrency         currency;
	private final NdConstantMoney     leftBound, rightBound; 

	/**
	 * Construct a money bound now
	 */
	private NdConstantMoney toMoney(NdCurrency cur, double d) {
		// A currency is needed only for finite values. Infinite bounds map to the shared infinite
		// money constants.
		NdConstantMoney mt;
		
		// Negative and positive infinity are not bound to a specific
		// currency.

		if(d == Double.POSITIVE_INFINITY) {
			mt = NdConstantMoney.getPositiveInfinity();
		}
		else if(d == Double.NEGATIVE_INFINITY) {
			mt = NdConstantMoney.getNegativeInfinity();
		}
		else {
			mt = new NdConstantMoney(cur.amount(d));
		}
		return mt;
	}

	/**
	 * Construct a money range from the specified fixed range constrained
	 * by the specific currency.
	 */
	private NdMoneyInterval(NdCurrency currency, NdRealInterval m) {
		this.currency = currency;
		this.realInterval = m;
		// Both money bounds are derived from the real interval, so they always agree with it.
		rightBound = toMoney(currency, m.getRightBound());
		leftBound  = toMoney(currency, m.getLeftBound());
	}
	
	/**
	 * Construct a four-way inclusive/exclusive interval type
	 * 
	 * @param   l           True if the left-side bound is open
	 * @param   left        The left side bound
	 * @param   right       The right side bound
	 * @param   r           True if the right side bound is open
	 * 
	 */
	public NdMoneyInterval(boolean l, NdConstantMoney left, NdConstantMoney right, boolean r) {
		NdBaseObject.advAssertNonNull(left);
		NdBaseObject.advAssertNonNull(right);

		// The currency is taken from the left bound alone.
		this.currency  = left.getCurrency();
		this.realInterval  = new NdRealInterval(l, left.getValue(), right.getValue(), r);
		this.leftBound = left;
		this.rightBound= right;
	}
	
	/**
	 * Construct a two-way inclusive/exclusive interval type
	 * 
	 * @param   l           The left bound character
	 * @param   left        The left side bound
	 * @param   right       The right side bound
	 * @param   r           The right bound character
	 * 
	 */
	public NdMoneyInterval(char l, NdConstantMoney left, NdConstantMoney right, char r) {
		NdBaseObject.advAssertNonNull(left);
		NdBaseObject.advAssertNonNull(right);

		this.currency  = left.getCurrency();
		this.realInterval  = new NdRealInterval(l, left.getValue(), right.getValue(), r);
		this.leftBound = left;
		this.rightBound= right;
	}
	
	/**
	 * Wrap an array of real intervals as money intervals. The original array
	 * is modified.
	 * @param intervals
	 */
	private void wrapIntervals(NdInterval[] intervals) {
		// Null slots mark unused output positions and are kept as they are. Every other slot must
		// hold an NdRealInterval, and each is rewrapped in this interval's currency.
		for(int i=0; i<intervals.length; i++) {
			if(intervals[i]!=null) {
				intervals[i] = new NdMoneyInterval(currency, (NdRealInterval)intervals[i]);
			}
		}
	}
	
	/**
	 * Unwrap an array of money intervals to their real intervals. The original
	 * array is modified.
	 * @param intervals
	 */
	private void unwrapIntervals(NdInterval[] intervals) {
		for(int i=0; i<intervals.length; i++) {
			if(intervals[i]!=null) {
				// Every non-null slot must hold an NdMoneyInterval.
				intervals[i] = ((NdMoneyInterval)intervals[i]).realInterval;
			}
		}
	}

	public NdIntervalType getIntervalType() {
		return TYPE;
	}
	
	public NdCurrency getCurrency() {
		return currency;
	}

	public NdSingleInterval intersect(NdSingleInterval right) {
		// The argument must be a money interval. The result carries this interval's currency.
		NdMoneyInterval mi = (NdMoneyInterval)right;
		NdRealInterval mir = (NdRealInterval)this.realInterval.intersect(mi.realInterval);
		
		return new NdMoneyInterval(currency, mir);
	}

	public static NdMoneyInterval makeUniversum(NdCurrency currency) {
		NdMoneyInterval miu = (NdMoneyInterval)universums.get(currency);
		if(miu == null) {
			miu = new NdMoneyInterval(currency, NdRealInterval.UNIVERSUM);
			universums.put(currency, miu);
		}
		return miu;
	}
	
	public boolean isEmpty() {
		return realInterval.isEmpty();
	}

	public boolean isUniversum() {
		return realInterval.isUniversum();
	}
	
	public NdShape makeShape(NdNamedTerm tc) {
		return new NdVariableMoneyInterval(tc, this);
	}


	public boolean isDegenerate() {
		return false;
	}
	
	/**
	 * Needs exact equality of the two double bounds with both ends closed. So [5,5] is an
	 * equality, while (5,5] is not.
	 */
	public boolean isEquality() {
		return realInterval.getLeftBound() == realInterval.getRightBound() &&
		       !realInterval.isLeftOpen() && 
		       !realInterval.isRightOpen();
	}
	
	public String toAnalyticalString(String variable) {
		StringBuffer ret = new StringBuffer();
		
		double rleft  = realInterval.getLeftBound(),
		       rright = realInterval.getRightBound();
		boolean leftOpen  = realInterval.isLeftOpen(),
		        rightOpen = realInterval.isRightOpen();
		
		ret.append('(').append(variable);
		// A left-infinite interval prints only its upper bound, even when the right side is
		// infinite too. A finite interval such as [10,20) on x prints as "(x >= 10) and (x < 20)",
		// with each bound shown through its own toString.
		if(rleft==Double.NEGATIVE_INFINITY) {
			ret.append(rightOpen? " < ": " <= ");
			ret.append(rightBound);
		}
		else if(rright==Double.POSITIVE_INFINITY) {
			ret.append(leftOpen? " > " : " >= ");
			ret.append(leftBound);
		}
		else if(isEquality()) {
			ret.append(" = ");
			ret.append(leftBound);
		}
		else {
			ret.append(leftOpen  ? " > " : " >= ");
			ret.append(leftBound);
			ret.append(") and (");
			ret.append(variable);
			ret.append(rightOpen ? " < " : " <= ");
			ret.append(rightBound);
		}
		ret.append(')');
		
		return ret.toString();
	}

	public boolean contains(NdMoneyInterval b) {
		return realInterval.contains(b.realInterval);
	}

	public boolean eq(NdConstantMoney value) {
		return realInterval.eq(value.getValue());
	}

	public boolean eqSplit(NdConstantMoney value, NdInterval[] out) {
		// The real split fills out, and then the pieces are rewrapped in place. The same pattern
		// applies to every split method below.
		boolean ret = realInterval.eqSplit(value.getValue(), out); 
		wrapIntervals(out);
		return ret;
	}

	public boolean equivalent(NdMoneyInterval b) {
		return realInterval.equivalent(b.realInterval);
	}

	public NdConstantMoney getLeftBound() {
		return leftBound;
	}

	public NdConstantMoney getRightBound() {
		return rightBound;
	}

	public boolean gt(NdConstantMoney value) {
		return realInterval.gt(value.getValue());
	}

	public boolean gte(NdConstantMoney value) {
		return realInterval.gte(value.getValue());
	}

	public boolean gteSplit(NdConstantMoney value, NdInterval[] out) {
		boolean ret = realInterval.gteSplit(value.getValue(), out); 
		wrapIntervals(out);
		return ret;
	}

	public boolean gtSplit(NdConstantMoney value, NdInterval[] out) {
		boolean ret = realInterval.gtSplit(value.getValue(), out); 
		wrapIntervals(out);
		return ret;
	}

	public boolean intersects(NdMoneyInterval b) {
		return realInterval.intersects(b.realInterval);
	}

	/**
	 * Splits this interval by b into result. Assume that the array has enough elements
	 * @param b
	 * @param result
	 */
	void subtractInto(NdMoneyInterval b, NdInterval[] result) {
		// The caller may reuse result, so it can still hold money intervals from an earlier split.
		// Unwrapping first means every non-null slot is a real interval before the rewrap, so
		// leftover money intervals do not fail the cast there.
		unwrapIntervals(result);
		realInterval.splitBy(b.realInterval, result);
		wrapIntervals(result);
	}
	
	public boolean isLeftInfinite() {
		return realInterval.isLeftInfinite();
	}
	
	public boolean isLeftOpen() {
		return realInterval.isLeftOpen();
	}
	
	public boolean isRightInfinite() {
		return realInterval.isRightInfinite();
	}
	
	public boolean isRightOpen() {
		return realInterval.isRightOpen();
	}
	
	public boolean lt(NdConstantMoney value) {
		return realInterval.lt(value.getValue());
	}
	
	public boolean lte(NdConstantMoney value) {
		return realInterval.lte(value.getValue());
	}

	public boolean lteSplit(NdConstantMoney value, NdInterval[] out) {
		boolean ret = realInterval.lteSplit(value.getValue(), out); 
		wrapIntervals(out);
		return ret;
	}

	public boolean ltSplit(NdConstantMoney value, NdInterval[] out) {
		boolean ret = realInterval.ltSplit(value.getValue(), out); 
		wrapIntervals(out);
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		boolean ret = false;

		if(this == obj) {
			ret = true;
		}
		else if(obj != null && obj instanceof NdMoneyInterval) {
			NdMoneyInterval b = (NdMoneyInterval)obj;
			// Two intervals are equal only if the currency and the real interval both match.
			// hashCode combines the same two fields to stay consistent with this.
			ret = currency.equals(b.currency) &&
			      realInterval.equals(b.realInterval); 
		}
		
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return currency.hashCode() ^ realInterval.hashCode();
	}
}
