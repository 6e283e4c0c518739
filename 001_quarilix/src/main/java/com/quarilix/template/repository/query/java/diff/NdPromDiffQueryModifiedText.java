/*
 * Pairs an added span and a deleted span as one replacement edit. Its own offset is set to -1, so
 * positions come from the two parts.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryModifiedText extends NdPromDiffQueryTextEdit {

	private NdPromDiffQueryAddedText addedText;
	private NdPromDiffQueryDeletedText deletedText;

	public NdPromDiffQueryModifiedText( NdPromDiffQueryAddedText addedText,
			NdPromDiffQueryDeletedText deletedText ) {
		super( -1 );
		this.addedText = addedText;
		this.deletedText = deletedText;
	}

	public NdPromDiffQueryAddedText getAddedText() {
		return addedText;
	}

	public NdPromDiffQueryDeletedText getDeletedText() {
		return deletedText;
	}

}
