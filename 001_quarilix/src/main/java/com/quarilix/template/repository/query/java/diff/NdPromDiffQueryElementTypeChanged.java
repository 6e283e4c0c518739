/*
 * Records an element whose type differs between the targets. The parent keeps the first type and
 * difference type 2, and this class keeps the second type.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryElementTypeChanged extends
		NdPromAbstractDiffQueryDifference {

	private int element2Type;

	public NdPromDiffQueryElementTypeChanged( Object targetElement1,
			Object targetElement2, String name, int element1Type,
			int element2Type ){
		super( targetElement1, targetElement2, name, element1Type,
				2 );
		this.element2Type = element2Type;
	}

	public int getElement2Type() {
		return element2Type;
	}

}
