/*
 * Gives every NdIntervalOperator method a default body that throws the error built by
 * NdBaseObject.apiError with one shared message. A concrete operator extends this class and
 * overrides only the overloads for the interval types it handles. Any overload it leaves alone
 * still compiles for callers but fails at run time when it is reached.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;

public abstract class NdIntervalOperatorAdapter implements NdIntervalOperator {
	/**
	 * Shared by every default method, so an unsupported call reports the same text whatever
	 * overload was used.
	 */
	private final static String UNSUPPORTED_MESSAGE = "Operator is not supported";

	/**
	 * Throws rather than returning false, so a subclass must override it before callers can ask
	 * whether the operator fits an interval type.
	 */
	public boolean isCompatibleTo(NdIntervalType type){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}
	
	/**
	 * The isIntervalCovered defaults come one for each interval kind; a subclass overrides the one
	 * whose first parameter matches its interval class.
	 */
	public boolean isIntervalCovered(NdBooleanInterval coveringInterval, boolean intervalType){
	throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean isIntervalCovered(NdReferenceTypeInterval coveringInterval, boolean intervalType){
	throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean isIntervalCovered(NdRealInterval coveringInterval, double intervalToCover){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}
	
	public boolean isIntervalCovered(NdIntegerInterval coveringInterval, long intervalToCover){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean isIntervalCovered(NdStringInterval coveringInterval, String intervalToCover){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean isIntervalCovered(NdEnumeratedTypeInterval coveringInterval, NdModelEnumeratedItemType intervalType){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);

	}

	public boolean isIntervalCovered(NdMoneyInterval coveringInterval, NdConstantMoney intervalType){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}


	/**
	 * The splitDomain defaults take a point of the matching value type and throw until a subclass
	 * supplies the split for that type.
	 */
	public NdIntegerInterval[] splitDomain(long separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdMoneyInterval[] splitDomain(NdConstantMoney separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}
	
	public NdRealInterval[] splitDomain(double separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}
	
	public NdStringInterval[] splitDomain(String separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}
	
	public NdBooleanInterval[] splitDomain(boolean intervalType){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdReferenceTypeInterval[] splitDomain(NdReferenceTypeInterval intervalType){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdEnumeratedTypeInterval[] splitDomain(NdModelEnumeratedItemType intervalType){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}


	/**
	 * The createInterval defaults would build an interval from a single value; each throws until a
	 * subclass overrides the overload for its value type.
	 */
	public NdIntegerInterval createInterval(long value){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdMoneyInterval createInterval(NdConstantMoney value){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdRealInterval createInterval(double value){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdStringInterval createInterval(String value){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdBooleanInterval createInterval(boolean value){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}
	
	public NdReferenceTypeInterval createInterval(NdReferenceTypeInterval value){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public NdEnumeratedTypeInterval createInterval(NdModelEnumeratedItemType value){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	/**
	 * The cutInterval defaults take the covering interval, an output array and a separating value;
	 * a subclass overriding one decides what it writes into newIntervals and what its boolean
	 * result means.
	 */
	public boolean cutInterval(NdMoneyInterval coveringInterval, NdInterval[] newIntervals, NdConstantMoney separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}


	public boolean cutInterval(NdIntegerInterval coveringInterval, NdInterval[] newIntervals, long separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean cutInterval(NdRealInterval coveringInterval, NdInterval[] newIntervals, double separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean cutInterval(NdStringInterval coveringInterval, NdInterval[] newIntervals, String separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean cutInterval(NdBooleanInterval coveringInterval, NdInterval[] newIntervals, boolean intervalType){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean cutInterval(NdReferenceTypeInterval coveringInterval, NdInterval[] newIntervals, 
		NdReferenceTypeInterval rfi){
			
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

	public boolean cutInterval(NdEnumeratedTypeInterval coveringInterval, NdInterval[] newIntervals, NdModelEnumeratedItemType separatePoint){
		throw NdBaseObject.apiError(UNSUPPORTED_MESSAGE);
	}

}
