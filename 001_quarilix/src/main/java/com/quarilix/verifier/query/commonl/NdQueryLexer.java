package com.quarilix.verifier.query.commonl;

/**
 * Interface NdQueryLexer 
 */
public interface NdQueryLexer
{
	/**
	 * Retrieve the source text between two positions.
	 * 
	 * @param firstposition
	 *            position description
	 * @param lastposition
	 *            position description
	 * @return String
	 */
	public String getText( NdQuerySourceLocation firstposition,
			NdQuerySourceLocation lastposition );
}
