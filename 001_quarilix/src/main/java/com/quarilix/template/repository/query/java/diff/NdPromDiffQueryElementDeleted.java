/*
 * Marks an element present only in the first target: difference type 1, with a null second
 * element.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryElementDeleted extends
		NdPromAbstractDiffQueryDifference {

	public NdPromDiffQueryElementDeleted( Object targetElement1, String name,
			int elementType ){
		super( targetElement1, null, name, elementType,
				1 );
	}

}
