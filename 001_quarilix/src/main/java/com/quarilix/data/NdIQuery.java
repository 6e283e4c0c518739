/*
 * Query contract: bind named parameters and set paging, caching and lock mode, then run the query
 * as a list, an iterator or a bulk update that returns a row count.
 */
package com.quarilix.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface NdIQuery 
{
	Iterator iterate();
	List list();
	void setCacheable(boolean val);
	void setParameterList(String name, Collection vals);
	void setParameter(String name, Object val);
	int executeUpdate();
	void setLockMode(String alias, String lockMode);
	void setFirstResult(int firstResult);
	void setMaxResults(int maxResults);
}
