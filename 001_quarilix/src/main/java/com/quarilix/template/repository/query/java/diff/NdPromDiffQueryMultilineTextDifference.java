/*
 * Records a multiline text change between two elements with difference type 3, holding each side's
 * generated text and the edits between them.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryMultilineTextDifference extends
		NdPromAbstractDiffQueryDifference {

	private String generatedText1;
	private String generatedText2;
	private NdPromDiffQueryTextEdit[] edits;

	public NdPromDiffQueryMultilineTextDifference( Object targetElement1,
			Object targetElement2, String name, int elementType,
			String generatedText1, String generatedText2,
			NdPromDiffQueryTextEdit[] edits ){
		super( targetElement1, targetElement2, name, elementType,
				3 );
		this.generatedText1 = generatedText1;
		this.generatedText2 = generatedText2;

		// The array is copied here and again on every getEdits call, so neither the caller's array
		// nor a returned array can change the stored list. The edit objects themselves are shared.
		// A null edits array fails here with NullPointerException.
		this.edits = new NdPromDiffQueryTextEdit[edits.length];
		System.arraycopy( edits, 0, this.edits, 0, edits.length );
	}

	public String getGeneratedText1() {
		return this.generatedText1;
	}

	public String getGeneratedText2() {
		return this.generatedText2;
	}

	public NdPromDiffQueryTextEdit[] getEdits() {
		NdPromDiffQueryTextEdit[] editsToReturn = new NdPromDiffQueryTextEdit[edits.length];
		System.arraycopy( this.edits, 0, editsToReturn, 0, this.edits.length );
		return editsToReturn;
	}

}
