package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.Vector;

/**
*   <code>NdJndiRepositoryEntryName</code>
*   is a helper class that represents JNDI naming service or directory
*  service specific names. The naming services and directories are represented
* by
*	<code>NdRepositoryEntryNameManager</code>
* class.
*	
	*/

public class NdJndiRepositoryEntryName implements NdRepositoryEntryName
{

    /** Since this class is only created by the
        <code>NdJndiRepositoryEntryNameManager</code> instances we want it to be
        package protected */
    NdJndiRepositoryEntryName()
	{
    }

    /** Appends name component to the current name */
    public void appendNameComponent(String nameComponent) throws NdRepositoryException
	{
        // All access to the vector happens under this object's monitor, so appends, removals and
        // copies never interleave.
        synchronized (this)
		{
			this.nameComponents.addElement(nameComponent);
        }
    }
    
    /** Removes the last name component from the name */
    public void removeLastNameComponent() throws NdRepositoryException
    {
    	synchronized (this) 
		{
			// Removing from an empty name does nothing.
			if (this.nameComponents.size() > 0) 
			{
				this.nameComponents.removeElementAt(nameComponents.size()-1);
			}
        }
    }

    
    // This is a helper method
    /** Returns array of the name components */
    String[] getComponentArray() 
	{
        String[] outComponents = null;
		synchronized (this) 
		{
        	// Size and copy are taken under one lock, so the array length always matches. Each
        	// call returns a new array; appending "a" then "b" gives {"a","b"}.
        	outComponents = new String[this.nameComponents.size()];
            this.nameComponents.copyInto(outComponents);
        }
        return outComponents;
    }
    
    /** Returns array of the name components. This call
		makes a copy of array of name components */
    public String[] getNameComponents() throws NdRepositoryException
    {
    	return getComponentArray();
	}

    //*******************************************    
    // Instance variables
    //*******************************************    
    
    /** Array like storage of the name components */
    private java.util.Vector nameComponents = 	new Vector();

}
