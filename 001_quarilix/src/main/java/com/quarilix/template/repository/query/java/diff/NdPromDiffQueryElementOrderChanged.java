/*
 * Records an element found in both targets at different positions, using difference type 4.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryElementOrderChanged extends
		NdPromAbstractDiffQueryDifference {

	/**
	 * Position in the first target; element2Position holds the position in the second.
	 */
	private int element1Position;
	private int element2Position;

	public NdPromDiffQueryElementOrderChanged( Object targetElement1,
			Object targetElement2, String name, int elementType,
			int element1Position, int element2Position ){
		super( targetElement1, targetElement2, name, elementType,
				4 );
		this.element1Position = element1Position;
		this.element2Position = element2Position;
	}

	public int getElement1Position() {
		return element1Position;
	}

	public int getElement2Position() {
		return element2Position;
	}

}
