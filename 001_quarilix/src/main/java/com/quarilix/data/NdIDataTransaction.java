/*
 * Ends a unit of work that a data session began, by commit or rollback.
 */
package com.quarilix.data;

public interface NdIDataTransaction 
{	
	void commit();
	void rollback();
}
