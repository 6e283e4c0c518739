package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.migration.MigrationErrorEvent;

import java.io.Serializable;

/**
 * <p>Exception thrown by the Repository projects creation methods.</p>
 * 
 * <p>Extends common <code>NdRomException</code> and implements
 * <code>Serializable</code> interface. It can keep array of
 * <code>MigrationErrorEvent</code> event objects, that have caused
 * this exception.<p>
 *
 */
public class NdRomProjectImportException extends NdRomException
    implements Serializable
{
	/**
	 * Contains array of <code>MigrationErrorEvent</code> objects that
	 * have caused this exception.
	 */
	private MigrationErrorEvent[] events;

	/**
	 * Creates a new <code>NdRomProjectImportException</code> instance.
	 *
	 * @param pbs a <code>MigrationErrorEvent[]</code> value
	 * @param s a <code>String</code> value
	 * @param ex a <code>Throwable</code> value
	 */
	public NdRomProjectImportException(MigrationErrorEvent[] pbs, String s, Throwable ex)
	{
		// The message and the cause go to NdRomException; the events are only kept here.
		super(s, ex);
		events = pbs;
	}

	/**
	 * Creates a new <code>NdRomProjectImportException</code> instance.
	 *
	 * @param pbs a <code>MigrationErrorEvent[]</code> value
	 * @param ex a <code>Throwable</code> value
	 */
	public NdRomProjectImportException(MigrationErrorEvent[] pbs, Throwable ex)
	{
		// The events array is stored as given. No null or empty check is made in any constructor.
		super(ex);
		events = pbs;
	}

	/**
	 * Creates a new <code>NdRomProjectImportException</code> instance.
	 *
	 * @param pbs a <code>MigrationErrorEvent[]</code> value
	 * @param s a <code>String</code> value
	 */
	public NdRomProjectImportException(MigrationErrorEvent[] pbs, String s)
	{
		super(s);
		events = pbs;
	}

	/**
	 * Creates a new <code>NdRomProjectImportException</code> instance.
	 *
	 * @param pbs a <code>MigrationErrorEvent[]</code> value
	 */
	public NdRomProjectImportException(MigrationErrorEvent[] pbs)
	{
		super();
		events = pbs;
	}

	/**
	 * Returns an array of <code>MigrationErrorEvent</code> objects
	 * that have caused this exception.
	 *
	 * @return an array of <code>MigrationErrorEvent</code> value
	 */
	public MigrationErrorEvent[] getImportErrorEvents()
	{
		// Returns the stored array itself. It is null if the exception was constructed with null.
		return events;
	}
}
