/*
 * Adapts a Hibernate SessionFactory so callers receive NdIDataSession wrappers. getCurrentSession
 * wraps the session Hibernate binds to the current context, while openSession wraps a new session
 * that the caller must close. Connection failures become NdDataConnectionException, and other
 * Hibernate errors become NdDataException.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdDataConnectionException;
import com.quarilix.data.NdDataException;
import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.exception.JDBCConnectionException;

public class NdHibernateSessionFactory implements NdIDataSessionFactory 
{
	private SessionFactory sessionFactory = null;
	
	public NdHibernateSessionFactory(SessionFactory factory)
	{
		sessionFactory = factory;
	}
	
	public NdIDataSession getCurrentSession()
	{
	    NdIDataSession result = null;
	    
		try
		{
			// Each call makes a new wrapper, even when Hibernate returns the same context-bound
			// session.
			result = new NdHibernateSessionImpl(sessionFactory.getCurrentSession());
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
	
	public NdIDataSession openSession()
	{
	    NdIDataSession result = null;
	    
		try
		{
			result = new NdHibernateSessionImpl(sessionFactory.openSession());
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
}
