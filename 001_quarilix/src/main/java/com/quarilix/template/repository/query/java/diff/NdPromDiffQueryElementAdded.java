/*
 * Marks an element present only in the second target: difference type 0, with a null first
 * element.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryElementAdded extends
		NdPromAbstractDiffQueryDifference {

	public NdPromDiffQueryElementAdded( Object targetElement2, String name,
			int elementType ){
		super( null, targetElement2, name, elementType, 0 );
	}

}
