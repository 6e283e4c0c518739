package com.quarilix.verifier;

import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * Interface implemented by adapter that fronts the engine's implementation of fact.
 */
public interface NdFact {
	
	public long getTypeTagSlot();
	
	public String getTypeTagNameSlot();
	
	public Object getSlot(String id);
	
	/**
	 * Get the expression token attached to this fact.
	 * @return the attached expression token
	 */
	public NdExternalAstNode getAstToken();
	
}
