/*
 * Common view of one difference between two targets: both elements, a name, and element and
 * difference type codes.
 */
package com.quarilix.template.repository.query.java.diff;

public interface NdPromDiffQueryDifference extends NdPromDiffQueryConstants {

	public Object getTargetElement1();

	public Object getTargetElement2();

	public String getName();

	public int getElementType();

	public int getDifferenceType();
}
