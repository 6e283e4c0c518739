/*
 * Builds typed interval objects for the interval package from lower and upper bound values plus
 * bound styles given either as bracket characters or as booleans. Each overload converts a bracket
 * character through isExclusiveBound and passes the result with the bounds unchanged to the
 * interval constructor. The partition methods build two such intervals at once. A static table
 * maps constant model types to interval types, and modelTypeToIntervalType reads it to pick the
 * interval type for a term, as NdIntervalGrid.insertUniverseInterval does.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantNull;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelType;

import java.util.HashMap;
import java.util.Map;

public class NdIntervalHelper {

	/**
	 * Keyed by the constant model type objects and holding the matching interval TYPE values; it
	 * is filled once in the static initializer and only read afterwards.
	 */
	static private Map constantIntervalTypes;

	static{
		// Six entries: integer, logical, money, real, string and null; any model type missing here
		// falls through to the reference type in modelTypeToIntervalType.
		constantIntervalTypes = new HashMap();
		constantIntervalTypes.put(NdConstantInteger.integerType, NdIntegerInterval.TYPE);
		constantIntervalTypes.put(NdConstantLogical.logicalType, NdBooleanInterval.TYPE);
		constantIntervalTypes.put(NdConstantMoney.moneyType, NdMoneyInterval.TYPE);
		constantIntervalTypes.put(NdConstantReal.realType, NdRealInterval.TYPE);
		constantIntervalTypes.put(NdConstantString.stringType, NdStringInterval.TYPE);
		constantIntervalTypes.put(NdConstantNull.nullType, NdReferenceTypeInterval.TYPE);
		
	}

	/**
	 * Returns a two-element array: index 0 is built from a, aRealLow, aRealHigh and b, and index 1
	 * from c, bRealLow, bRealHigh and d; the two intervals are not checked against each other.
	 */
	public static NdRealInterval[] partitionR(char a, double aRealLow,
		double aRealHigh, char b, char c, double bRealLow, double bRealHigh, char d){

		NdRealInterval[] retVal = new NdRealInterval[2];
		retVal[0] = NdIntervalHelper.makeRealInterval(a, aRealLow, aRealHigh,b);
		retVal[1] = NdIntervalHelper.makeRealInterval(c, bRealLow, bRealHigh,d);

		return retVal;
	}


	/**
	 * Bracket characters pick the bound style: makeRealInterval('(', 0.0, 1.0, ']') yields an
	 * interval open at 0.0 and closed at 1.0.
	 */
	public static NdRealInterval makeRealInterval(char exclusiveLowChar, 
		double low, double high, char exclusiveHighChar){

		return new NdRealInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveBound(exclusiveHighChar));
	}


	/**
	 * Mixed overloads let a caller pass one bound already resolved to a boolean and the other as a
	 * bracket character.
	 */
	public static NdRealInterval makeRealInterval(boolean isExclusiveLow, 
		double low, double high, char exclusiveHighChar){

		return new NdRealInterval(isExclusiveLow, low, 
			high, isExclusiveBound(exclusiveHighChar));
	}
	
	public static NdRealInterval makeRealInterval(char exclusiveLowChar, 
		double low, double high, boolean isExclusiveHigh){

		return new NdRealInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveHigh);
	}	

	public static NdRealInterval makeRealInterval(boolean isExclusiveLow, 
		double low, double high, boolean isExclusiveHigh){

		return new NdRealInterval(isExclusiveLow, low, 
			high, isExclusiveHigh);
	}	

	/**
	 * Same layout as partitionR with money constants as bounds; a and b bracket the first
	 * interval, c and d the second.
	 */
	public static NdMoneyInterval[] partitionM(char a, NdConstantMoney aMoneyLow,
		NdConstantMoney aMoneyHigh, char b, char c, NdConstantMoney bMoneyLow, 
		NdConstantMoney bMoneyHigh, char d){

		NdMoneyInterval[] retVal = new NdMoneyInterval[2];
		retVal[0] = NdIntervalHelper.makeMoneyInterval(a, aMoneyLow, aMoneyHigh,b);
		retVal[1] = NdIntervalHelper.makeMoneyInterval(c, bMoneyLow, bMoneyHigh,d);

		return retVal;
	}

	public static NdMoneyInterval makeMoneyInterval(char exclusiveLowChar, 
		NdConstantMoney low, NdConstantMoney high, char exclusiveHighChar){

		return new NdMoneyInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveBound(exclusiveHighChar));
	}


	public static NdMoneyInterval makeMoneyInterval(boolean isExclusiveLow, 
		NdConstantMoney low, NdConstantMoney high, char exclusiveHighChar){

		return new NdMoneyInterval(isExclusiveLow, low, 
			high, isExclusiveBound(exclusiveHighChar));
	}
	
	public static NdMoneyInterval makeMoneyInterval(boolean isExclusiveLow, 
		NdConstantMoney low, NdConstantMoney high, boolean isExclusiveHigh){

		return new NdMoneyInterval(isExclusiveLow, low, 
			high, isExclusiveHigh);
	}	

	/**
	 * Time, date, timestamp and duration intervals are offered only with both bounds as characters
	 * or both as booleans.
	 */
	public static NdTimeInterval makeTimeInterval(char exclusiveLowChar, 
		NdConstantTime low, NdConstantTime high, char exclusiveHighChar){

		return new NdTimeInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveBound(exclusiveHighChar));
	}
	
	public static NdTimeInterval makeTimeInterval(boolean isExclusiveLow, 
		NdConstantTime low, NdConstantTime high, boolean isExclusiveHigh){

		return new NdTimeInterval(isExclusiveLow, low, 
			high, isExclusiveHigh);
	}

	public static NdDateInterval makeDateInterval(char exclusiveLowChar, 
		NdConstantDate low, NdConstantDate high, char exclusiveHighChar){

		return new NdDateInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveBound(exclusiveHighChar));
	}
	
	public static NdDateInterval makeDateInterval(boolean isExclusiveLow, 
		NdConstantDate low, NdConstantDate high, boolean isExclusiveHigh){

		return new NdDateInterval(isExclusiveLow, low, 
			high, isExclusiveHigh);
	}


	public static NdTimeStampInterval makeTimeStampInterval(char exclusiveLowChar, 
		NdConstantTimeStamp low, NdConstantTimeStamp high, char exclusiveHighChar){

		return new NdTimeStampInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveBound(exclusiveHighChar));
	}
	
	public static NdTimeStampInterval makeTimeStampInterval(boolean isExclusiveLow, 
		NdConstantTimeStamp low, NdConstantTimeStamp high, boolean isExclusiveHigh){

		return new NdTimeStampInterval(isExclusiveLow, low, 
			high, isExclusiveHigh);
	}

public static NdDurationInterval makeDurationInterval(char exclusiveLowChar, 
		NdConstantDuration low, NdConstantDuration high, char exclusiveHighChar){

		return new NdDurationInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveBound(exclusiveHighChar));
	}
	
	public static NdDurationInterval makeDurationInterval(boolean isExclusiveLow, 
		NdConstantDuration low, NdConstantDuration high, boolean isExclusiveHigh){

		return new NdDurationInterval(isExclusiveLow, low, 
			high, isExclusiveHigh);
	}
	
	/**
	 * Only '(' and ')' mean exclusive; '[', ']' and any other character give an inclusive bound,
	 * so a wrong character silently becomes inclusive.
	 */
	private static boolean isExclusiveBound(char exclusiveChar){
		return exclusiveChar == '(' || exclusiveChar == ')';
	}

	/**
	 * For example partitionZ('[', 0, 5, ')', '[', 5, 10, ']') returns [0,5) at index 0 and [5,10]
	 * at index 1.
	 */
	public static NdIntegerInterval[] partitionZ(char a, long aIntLow,
		long aIntHigh, char b, char c, long bIntLow, long bIntHigh, char d){

		NdIntegerInterval[] retVal = new NdIntegerInterval[2];
		retVal[0] = NdIntervalHelper.makeIntegerInterval(a, aIntLow, aIntHigh,b);
		retVal[1] = NdIntervalHelper.makeIntegerInterval(c, bIntLow, bIntHigh,d);

		return retVal;
	}

	public static NdIntegerInterval makeIntegerInterval(char exclusiveLowChar, 
		long low, long high, char exclusiveHighChar){

		return new NdIntegerInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveBound(exclusiveHighChar));
	}


	public static NdIntegerInterval makeIntegerInterval(boolean isExclusiveLow, 
		long low, long high, char exclusiveHighChar){

		return new NdIntegerInterval(isExclusiveLow, low, 
			high, isExclusiveBound(exclusiveHighChar));
	}
	
	public static NdIntegerInterval makeIntegerInterval(char exclusiveLowChar, 
		long low, long high, boolean isExclusiveHigh){

		return new NdIntegerInterval(isExclusiveBound(exclusiveLowChar), low, 
			high, isExclusiveHigh);
	}	

	/**
	 * Takes both bound styles as booleans and builds the same interval a boolean-only integer
	 * overload would.
	 */
	public static NdIntegerInterval makeIntegerRange(boolean isExclusiveLow, 
		long low, long high, boolean isExclusiveHigh){

		return new NdIntegerInterval(isExclusiveLow, low, 
			high, isExclusiveHigh);
	}
	
	/**
	 * Bounds are enumerated items, and the characters follow the same rule as the other factories.
	 */
	public static NdEnumeratedTypeInterval makeEnumeratedOrderedInterval(char exclusiveLow,
		NdModelEnumeratedItemType low, NdModelEnumeratedItemType high,char exclusiveHigh){
			return new NdEnumeratedTypeInterval(isExclusiveBound(exclusiveLow),
				low, high, isExclusiveBound(exclusiveHigh));
	}

	
	/**
	 * Chooses the interval type for a model type: enumerated types first, then the constant table,
	 * then the reference type as fallback.
	 */
	public static NdIntervalType modelTypeToIntervalType(NdModelType type){

		final NdIntervalType retVal;

		// Checked before the table lookup because enumerated types have no entry in the table.
		if(type.isEnumerated()){
			retVal = NdEnumeratedTypeInterval.TYPE;
		}
		else{
			retVal = (NdIntervalType) constantIntervalTypes.get(type);
			// Any type without a table entry, such as a date or time type, is treated as a
			// reference type, so this method never returns null.
			if(retVal == null) return NdReferenceTypeInterval.TYPE;
		}
		
		return retVal;
	}
	
}
