package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdRomException;

import java.util.Vector;

/**
 * Keeps exceptions and warnings in the order added. The getters return new arrays, so changing
 * them does not affect the session.
 */
public class NdPromPatchSessionImpl implements NdPromPatchSession
{
	private Vector exceptions;
	private Vector warnings;
	
	public NdPromPatchSessionImpl()
	{
		exceptions = new Vector();
		warnings = new Vector();
	}

	public void addException(NdRomException ex)
	{
		exceptions.addElement(ex);
	}
	
	public void addWarning(String warning)
	{
		warnings.addElement(warning);
	}
	
	/**
	 * Return a list of all exceptions.
	 * @return the list of exceptions or zero length array.
	 */
	public NdRomException[] getExceptions()
	{
		NdRomException ret[] = new NdRomException[exceptions.size()];
		exceptions.copyInto(ret);
		return ret;
	}
	
	/**
	 * Return a list of all warnings.
	 * @return the list of warnings or zero length array.
	 */
	public String[] getWarnings()
	{
		String ret[] = new String[warnings.size()];
		warnings.copyInto(ret);
		return ret;
	}
}
