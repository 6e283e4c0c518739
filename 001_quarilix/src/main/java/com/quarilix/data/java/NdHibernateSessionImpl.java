/*
 * Adapts a Hibernate Session to NdIDataSession, forwarding each call and translating failures:
 * StaleObjectStateException becomes NdStaleDataException on save, update, merge and delete,
 * JDBCConnectionException becomes NdDataConnectionException, and other HibernateExceptions become
 * NdDataException. Queries and transactions it creates come back wrapped around this same session.
 * Only saveOrUpdate can open and commit its own transaction; the other writes change session state
 * until the caller flushes or commits.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdDataConnectionException;
import com.quarilix.data.NdDataException;
import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.data.NdStaleDataException;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import org.hibernate.exception.JDBCConnectionException;

public class NdHibernateSessionImpl implements NdIDataSession
{
	private Session session = null;
	
	public NdHibernateSessionImpl(Session session)
	{
		this.session = session;
	}
	
	public void lock(Object entity, String lockMode)
	{
		// Only "PESSIMISTIC_WRITE" locks; null or any other mode returns without touching the
		// session.
		if( lockMode != null && lockMode.equals("PESSIMISTIC_WRITE") )
		{
			try
			{
				// Requests a database write lock on the entity's row, held until the enclosing
				// transaction ends.
				session.buildLockRequest(new LockOptions(LockMode.PESSIMISTIC_WRITE)).lock(entity);
			}
			catch(JDBCConnectionException ex)
			{
				throw new NdDataConnectionException(ex);
			}
			catch(HibernateException ex)
			{
				throw new NdDataException(ex);
			}
		}
	}
	
	public Object load(Class type, Serializable id)
	{
	    Object result = null;
	    
		try
		{
			// load may return an uninitialized proxy without reading the database, so a missing
			// row can surface later, on first use, outside this translation.
			result = session.load(type, id);
		}
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
		
		return result;
	}
	
	public Object get(Class type, Serializable id)
	{
	    Object result = null;
	    
		try
		{
			// Unlike load, get returns null when no row has the id.
			result = session.get(type, id);
		}
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
		
		return result;
	}
	
	public NdIQuery createQuery(String queryString)
	{
		NdIQuery result = null;
		
		try
		{
			// The query wrapper uses this session, so it works only while the session is open.
			result = new NdHibernateQueryImpl(session.createQuery(queryString));
		}
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
		
		return result;
	}

	public void close()
	{
		try
		{
			session.close();
		}
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
	}

	public void flush()
	{
		try
		{
			// Writes pending changes to the database; version conflicts here arrive as
			// NdDataException, since this method has no stale branch.
			session.flush();
		}
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
	}

	public void saveOrUpdate(Object entity, boolean transaction)
	{
	    // With true, the save runs in a separate transaction committed through
	    // saveOrUpdate(entity); with false, it is only scheduled, and the commit is left to the
	    // caller's transaction.
	    if(transaction)
	    {
	        saveOrUpdate(entity);
	    }
	    else
	    {
            try
            {
                session.saveOrUpdate(entity);
            }
            catch(StaleObjectStateException ex)
            {
                throw new NdStaleDataException(ex);
            }
            catch(JDBCConnectionException ex)
            {
                throw new NdDataConnectionException(ex);
            }
            catch(HibernateException ex)
            {
                throw new NdDataException(ex);
            }
        }
	}
	
	public void saveOrUpdate(Object entity)
	{
        Transaction tran = null;

        try 
        {
            // If beginTransaction throws, tran stays null and rollbackQuietly skips it; failures
            // from saveOrUpdate or commit roll back the open transaction.
            tran = session.beginTransaction();
            session.saveOrUpdate(entity);
            tran.commit();
        } 
        catch (StaleObjectStateException ex) 
        {
            // Rolling back before rethrowing keeps a failed transaction from staying open on the
            // session.
            rollbackQuietly(tran);
            throw new NdStaleDataException(ex);
        } 
        catch (JDBCConnectionException ex) 
        {
            rollbackQuietly(tran);
            throw new NdDataConnectionException(ex);
        } 
        catch (HibernateException ex) 
        {
            rollbackQuietly(tran);
            throw new NdDataException(ex);
        }
	}
	
	private void rollbackQuietly(Transaction tran)
	{
		// Null when beginTransaction itself failed, leaving nothing to undo.
		if( tran != null )
		{
			try
			{
				tran.rollback();
			}
			catch(HibernateException ignored)
			{
				// The original failure is the one reported.
			}
		}
	}
	
	public void update(Object entity)
	{
		try
		{
			// Reattaches a detached entity; its changes reach the database at the next flush or
			// commit.
			session.update(entity);
		}
		catch(StaleObjectStateException ex)
		{
			throw new NdStaleDataException(ex);
		}
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
	}
	
	
	public void merge(Object entity)
	{
		try
		{
			// Copies the entity's state onto the session's managed instance; the argument object
			// itself is not attached.
			session.merge(entity);
		}
		catch(StaleObjectStateException ex)
		{
			throw new NdStaleDataException(ex);
		}
		catch(JDBCConnectionException ex)
		{
		    throw new NdDataConnectionException(ex);
		}
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
	}

	public void delete(Object entity)
	{
		try
		{
			// Schedules removal; the row is deleted at the next flush or commit.
			session.delete(entity);
		}
		catch(StaleObjectStateException ex)
		{
			throw new NdStaleDataException(ex);
		}
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
		catch(HibernateException ex)
		{
			throw new NdDataException(ex);
		}
	}
	
    public NdIDataTransaction beginTransaction() 
    {
    	NdIDataTransaction result;
    	
        try 
        {
            // The caller ends this transaction through commit or rollback on the returned wrapper.
            result = new NdHibernateDataTransaction(session.beginTransaction());
        } 
        catch (JDBCConnectionException ex) 
        {
            throw new NdDataConnectionException(ex);
        }
        catch(HibernateException ex)
        {
            throw new NdDataException(ex);
        }
        
        return result;
    }
}
