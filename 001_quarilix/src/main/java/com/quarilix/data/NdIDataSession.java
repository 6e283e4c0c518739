/*
 * Persistence session contract for reading, querying, locking, saving and deleting entities; lock
 * modes are passed as strings, and saveOrUpdate's flag chooses whether it commits in its own
 * transaction.
 */
package com.quarilix.data;

import java.io.Serializable;

public interface NdIDataSession 
{
	void lock(Object entity, String lockMode);

	Object get(Class type, Serializable id);

	Object load(Class type, Serializable id);
	
	NdIQuery createQuery(String queryString);

	void close();

	void flush();

    void saveOrUpdate(Object entity);

    void saveOrUpdate(Object entity, boolean transaction);

	void update(Object entity);
	
	void merge(Object entity);

	void delete(Object entity);

    NdIDataTransaction beginTransaction();

}
