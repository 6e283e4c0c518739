/*
 * Records a text deletion as a start offset, held by the parent edit, plus the size of the deleted
 * span.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryDeletedText extends NdPromDiffQueryTextEdit {

	private int deletedTextSize;

	public NdPromDiffQueryDeletedText( int textOffset, int deletedTextSize ) {
		super( textOffset );
		this.deletedTextSize = deletedTextSize;
	}

	public int getDeletedTextSize() {
		return deletedTextSize;
	}

}
