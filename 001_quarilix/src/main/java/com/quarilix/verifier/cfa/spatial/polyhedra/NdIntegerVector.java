package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.util.NdBaseObject;

public class NdIntegerVector {

    static void copyLongs( long[] _source, long[] _dest, int _points ) {
	System.arraycopy( _source, 0, _dest, 0, _points);
    }

    static void copyInts( int[] _source, int[] _dest, int _points ) {
	System.arraycopy( _source, 0, _dest, 0, _points);
    }
    //
    // Computes: out[out_offset+k] = a1*vect1[offset1+k] + a2*vect2[offset2+k]
    // for k = 0..length-1
    //
    static void linearCombination(long[] vect1, int offset1, 
			     long[] vect2, int offset2, 
			     long[] out, int out_offset, 
			     long a1, long a2, 
			     int length) throws NdOverflowException {
	for (int k = 0; k < length; ++k) {
	    // Writes out before checking, so a partial result stays in out when the exception is
	    // thrown. A result equal to Long.MAX_VALUE or Long.MIN_VALUE counts as overflow.
	    out[k + out_offset] = a1*vect1[k + offset1] + a2*vect2[k + offset2];
	    if (out[k + out_offset] == Long.MAX_VALUE || 
		out[k + out_offset] == Long.MIN_VALUE )
		throw new NdOverflowException();
	}
    }  

    //
    // swap vector segments [start..start+length-1]
    //
    static void swapSegments(long[] v1, long[] v2, int start, int length ) {
        NdBaseObject.advAssert( start + length <= v1.length);

        // Copies through a temporary so both segments can be exchanged in place.
        long[] tmp = new long[length];
	System.arraycopy(v1, start, tmp, 0, length);
	System.arraycopy(v2, start, v1, start, length);
	System.arraycopy(tmp, 0, v2, start, length);
    }

    //
    // divide segment of the vector by gcd
    //
    static void divideByGcd(long[] vect, int start, int length ) {
        long gcd = segmentGcd(vect, start, length );
        if (gcd > 1 )
	    for (int k = 0; k < length; ++k)
                vect[k + start] /= gcd;
    }
    static long gcd(long l1, long l2) {

    	// Euclid's algorithm. The result is never negative, and gcd(0, x) is |x|. Example: gcd(12,
    	// 18) runs 18 % 12 = 6, then 12 % 6 = 0, giving 6.
    	for (long t; l1 != 0L; l1 = t) {
            t = l2 % l1;
            l2 = l1;
        }
	return l2 < 0 ? -l2 : l2; 
    }

    //
    // returns the smallest abs non-zero value and
    // fills offset with its index in the vector
    //
    static long minNonZeroAbs(long[] vect, int length, 
                              int[] offset ) 
    {
	long minval = Long.MAX_VALUE;
	int  minindex = -1;

	for (int i = 0; i < length; ++i )
	    if (vect[i] != 0L ) {
		long abs = vect[i] > 0 ? vect[i] : -vect[i]; 
		// With <=, ties go to the last index. An all-zero vector returns 1 and leaves offset
		// unchanged.
		if (abs <= minval) {
                    minval = abs;
		    minindex = i;
                }
	    }
	if (minindex < 0)
	    minval = 1L;
	else 
	    offset[0] = minindex;
	return minval;
    }

    //
    // return the gcd of the elements [start..start+length-1] of vector
    //
    static long segmentGcd(long[] vect, int start, int length ) {
	// collect abs values of the segment
	long gcd = 0;
	long[] abs = new long[length];
	int[] offset = new int[1];

	int index = start;
	for (int k = 0; k < length; ++k, ++index) 
	    abs[k] = vect[index] >= 0 ? vect[index] : -vect[index];

	// reduce the others modulo the smallest nonzero value until they are all zero
	do {
	    // Example: [6, 9, 15] reduces to [6, 3, 3], then with 3 at index 2 to [0, 0, 3], giving 3.
	    // An all-zero segment returns 1.
	    gcd = minNonZeroAbs(abs, length, offset);
	    if (gcd == 1)
		return gcd;
	    boolean hasNonZeroes = false;
	    for (int i = 0; i < length; ++i) {
		if (i != offset[0]) {
		    abs[i] %= gcd;
		    hasNonZeroes |= (abs[i] != 0);
		}
	    }
	    if (!hasNonZeroes)
		break;
	} while (true);
	return gcd;
    }

    static void orInts(int[] v1, int[] v2, int[] result, int length) {
	for (int i = 0; i < length; ++i) {
	    result[i] = v1[i] | v2[i];
	}
    }

    //
    // Eliminates entry col from vect v1 using vect v2
    //
    static void eliminate(long [] v1, long[] v2, long [] out, int col, int length) throws NdOverflowException {
	long v1_col = v1[col];
	long v2_col = v2[col];
	
	// At least one of the two column entries must be nonzero; otherwise this gcd is 0 and the
	// division fails.
	long gcd = gcd(Math.abs(v1_col), Math.abs(v2_col));

	v1_col /= gcd;
	v2_col /= gcd;

	// out = v2[col]*v1 - v1[col]*v2 over indices 1..length, after both column entries are divided
	// by their gcd; index 0 is untouched. Example: column values 4 and 6 give 3*v1 - 2*v2, whose
	// column entry is 12 - 12 = 0.
	linearCombination(v1, 1, v2, 1, out, 1, v2_col, -v1_col, length);
	NdIntegerVector.divideByGcd(out, 1, length);
    }
}
