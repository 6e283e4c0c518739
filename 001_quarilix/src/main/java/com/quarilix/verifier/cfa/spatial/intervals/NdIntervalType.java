/*
 * Defines a fixed set of interval kinds, each an integer code from 1 to 11 paired with one shared
 * instance. Because the constructor is private, the eleven constants below are the only instances,
 * so callers can compare types with ==. toString looks up a readable name using the code as an
 * index.
 */
package com.quarilix.verifier.cfa.spatial.intervals;

public class NdIntervalType {
	public static final int ITYPE_INTEGER   = 1;
	public static final int ITYPE_REAL      = 2;
	public static final int ITYPE_BOOLEAN   = 3;
	public static final int ITYPE_STRING    = 4;
	public static final int ITYPE_REFERENCE = 5;
	public static final int ITYPE_ENUMERATED= 6;
	public static final int ITYPE_TIME      = 7;
	public static final int ITYPE_DATE      = 8;
	public static final int ITYPE_TIMESTAMP = 9;
	public static final int ITYPE_MONEY     =10;
	public static final int ITYPE_DURATION  =11;

	/**
	 * The array is indexed directly by the code, so each name must sit at its code's position:
	 * ITYPE_MONEY = 10 reads typeNames[10], "money type". Index 0 holds "unknown type", which no
	 * constant here uses. A new code needs an entry at its index, or toString throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] typeNames = {
			"unknown type",
			"integer type",
			"real type",
			"boolean type",
			"string type",
			"reference type",
			"enumerated type",
			"time type",
			"date type",
			"timestamp type",
			"money type",
			"duration type"
	};
	
	public static final NdIntervalType INTEGER    = new NdIntervalType(ITYPE_INTEGER);
	public static final NdIntervalType REAL       = new NdIntervalType(ITYPE_REAL);
	public static final NdIntervalType BOOLEAN    = new NdIntervalType(ITYPE_BOOLEAN);
	public static final NdIntervalType STRING     = new NdIntervalType(ITYPE_STRING);
	public static final NdIntervalType REFERENCE  = new NdIntervalType(ITYPE_REFERENCE);
	public static final NdIntervalType ENUMERATED = new NdIntervalType(ITYPE_ENUMERATED);
	public static final NdIntervalType TIME       = new NdIntervalType(ITYPE_TIME);
	public static final NdIntervalType DATE       = new NdIntervalType(ITYPE_DATE);
	public static final NdIntervalType TIMESTAMP  = new NdIntervalType(ITYPE_TIMESTAMP);
	public static final NdIntervalType MONEY      = new NdIntervalType(ITYPE_MONEY);
	public static final NdIntervalType DURATION   = new NdIntervalType(ITYPE_DURATION);


	private final int type;

	/**
	 * Private, so no instances exist beyond the constants, which keeps reference comparison of
	 * types valid.
	 */
	private NdIntervalType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public String toString() {
		return typeNames[type];
	}
}
