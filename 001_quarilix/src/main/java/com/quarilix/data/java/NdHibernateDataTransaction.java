/*
 * Adapts a Hibernate Transaction to the data-layer transaction contract for commit and rollback;
 * connection errors become NdDataConnectionException, and any other HibernateException becomes
 * NdDataException.
 */
package com.quarilix.data.java;

import com.quarilix.data.NdDataConnectionException;
import com.quarilix.data.NdDataException;
import com.quarilix.data.NdIDataTransaction;

import org.hibernate.HibernateException;
import org.hibernate.Transaction;
import org.hibernate.exception.JDBCConnectionException;

public class NdHibernateDataTransaction implements NdIDataTransaction 
{

	/**
	 * The Hibernate transaction this wrapper commits or rolls back; it is set only in the
	 * constructor.
	 */
	private Transaction transaction;

	public NdHibernateDataTransaction(Transaction transaction) 
	{
		this.transaction = transaction;
	}

    public void commit()
    {
        try
        {
            transaction.commit();
        }
        catch(JDBCConnectionException ex)
        {
            // Caught first because JDBCConnectionException extends HibernateException; this keeps
            // connection loss distinguishable for callers.
            throw new NdDataConnectionException(ex);
        }
        catch (HibernateException ex) 
        {
            throw new NdDataException(ex);
        }
    }
    
    public void rollback()
    {
        try
        {
            transaction.rollback();
        }
        catch(JDBCConnectionException ex)
        {
            throw new NdDataConnectionException(ex);
        }
        catch (HibernateException ex)
        {
            throw new NdDataException(ex);
        }
    }
}
