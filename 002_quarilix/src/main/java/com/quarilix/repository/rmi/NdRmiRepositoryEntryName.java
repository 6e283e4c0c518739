package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Vector;

/**
 * Repository entry name implementation for RMI repository.
 * 
 */
public class NdRmiRepositoryEntryName implements NdRepositoryEntryName
{
	/**
	 * Package scoped constructor.
	 */
	NdRmiRepositoryEntryName()
	{
	}
	
	/**
	 * Adds the next name component to this entry name.
	 * 
	 * @param entryName name component to add
	 */
	public void appendNameComponent(String entryName) throws NdRepositoryException
	{
		// All access to nameComponents locks this object, so concurrent appends and removals do
		// not interleave.
		synchronized (this)
		{
			nameComponents.addElement(entryName);
		}
	}
	
	/**
	 * Removes the last name component from this entry name.
	 * 
	 */
	public void removeLastNameComponent() throws NdRepositoryException
	{
		synchronized (this)
		{
			// Removing from an empty name is a no-op rather than an error.
			if (nameComponents.size() > 0)
				nameComponents.removeElementAt(nameComponents.size()-1);
		}
	}

	/**
	 * Returns name components of this entry name.
	 * 
	 * @return array of name component strings that compose this name
	 */
	public String[] getNameComponents() throws NdRepositoryException
	{
		return copyNameComponents();
	}
	
	/**
	 * Returns copy of the name components vector as string array.
	 * 
	 * @return copy of name components vector
	 */
	String[] copyNameComponents()
	{
		synchronized (this)
		{
			// Returns a snapshot array; later changes to this name do not affect it, and changing
			// the array does not affect the name.
			String[] names = new String[nameComponents.size()];
			nameComponents.copyInto(names);
			return names;
		}
	}

	/**
	 * Returns string representation of an entry name.
	 * 
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("NdRmiRepositoryEntryName[");

		String[] components = copyNameComponents();
		for (int i=0; i<components.length; ++i)
		{
			// Joins with dots, not the path separator: components /, a, b print as
			// NdRmiRepositoryEntryName[/.a.b].
			if (i > 0)
				buf.append(".");
			buf.append(components[i]);
		}

		buf.append("]");
		return buf.toString();
	}

	// ===== Attributes
	
	/** Name components vector */
	private Vector nameComponents = new Vector();

}
