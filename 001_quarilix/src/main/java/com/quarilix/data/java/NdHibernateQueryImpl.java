/*
 * Wraps a Hibernate Query behind NdIQuery; the setters forward straight to the query, so callers
 * bind parameters, paging and lock mode before running list, iterate or executeUpdate. Only list
 * and executeUpdate translate Hibernate failures into data-layer exceptions.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdDataConnectionException;
import com.quarilix.data.NdDataException;
import com.quarilix.data.NdIQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.exception.JDBCConnectionException;

public class NdHibernateQueryImpl implements NdIQuery 
{
	private Query query = null;
	
	public NdHibernateQueryImpl(Query query)
	{
		this.query = query;
	}

	public int executeUpdate()
	{
		int result = 0;
		
		try
		{
			// Yields the number of rows the bulk update or delete affected.
			result = query.executeUpdate();
		}
		catch(JDBCConnectionException ex)
		{
			// Caught before HibernateException, its superclass; Java rejects the reverse order as
			// unreachable.
			throw new NdDataConnectionException(ex);
		}
		catch (HibernateException ex) 
		{
			throw new NdDataException(ex);
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public void setParameterList(String name, Collection vals) 
	{
		// Binds each element of vals to a named list parameter, e.g. :ids in "where id in (:ids)".
		query.setParameterList(name, vals);
	}

	public void setParameter(String name, Object val)
	{
		query.setParameter(name, val);
	}
	
	public void setCacheable(boolean val)
	{
		query.setCacheable(val);
	}
	
	@SuppressWarnings("unchecked")
	public Iterator iterate()
	{
		// Hibernate failures here reach the caller untranslated.
		return query.iterate();
	}
	
	public void setLockMode(String alias, String lockMode)
	{
		// Only "PESSIMISTIC_WRITE" maps, to LockMode.UPGRADE; null or any other string leaves the
		// lock mode unchanged.
		if( lockMode != null && lockMode.equals("PESSIMISTIC_WRITE") )
		{
			query.setLockMode(alias, LockMode.UPGRADE);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List list() 
	{
		List result = null;
		
		try
		{
			result = query.list();
		}
		catch(JDBCConnectionException ex)
		{
			throw new NdDataConnectionException(ex);
		}
		catch (HibernateException ex) 
		{
			throw new NdDataException(ex);
		}
		
		return result;
	}
	
    public void setFirstResult(int firstResult)
    {
        // Zero-based row offset: first result 20 with max results 10 returns rows 21 to 30.
        query.setFirstResult(firstResult);
    }
    
    public void setMaxResults(int maxResults)
    {
        query.setMaxResults(maxResults);
    }
}
