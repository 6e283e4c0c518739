package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdCompoundException;

import java.util.Vector;

/**
 * Exception used to indicate that a project copy failed
 */
public class NdPromProjectCopyException extends NdRomException implements NdCompoundException
{
	private static final long serialVersionUID = -2031989460568366086L;

	/**
	 * Serialized, unlike the two transient fields below. Only the (project, Vector) constructor
	 * sets it.
	 */
	private NdPromProject newProject = null;
	private NdRomException [] copyExceptions;
	/**
	 * Transient, so after deserialization getProjectCopy and getSessionData return null, while the
	 * copied errors survive.
	 */
	private transient NdPromProject projectCopy;
	private transient NdPromProjectCopierSessionData sessionData;
	
	/**
	 * Constructor with session data
	 * 
	 * @param data the session data for a project copy
	 * @param project the new copy of the project
	 */
	public NdPromProjectCopyException(NdPromProjectCopierSessionData data, NdPromProject project)
	{
		sessionData = data;
		// data must be non-null. Its exception vector is read once, here.
		initialize(data.getExceptions(), project);
	}

	/**
	 * Constructor with vector of NdRomExceptions
	 * 
	 * @param exceptions vector of RomExceptions
	 * @param project the new project copy
	 */
	public NdPromProjectCopyException(Vector exceptions, NdPromProject project)
	{
		initialize(exceptions, project);
	}

	/**
	 * Convenience method for initializing the new project
	 * 
	 * @param exceptions the list of errors found in the project being copied
	 * @param project the new project copy
	 */
	protected void initialize(Vector exceptions, NdPromProject project)
	{
		// This takes a snapshot of the vector, so errors added to the session afterwards do not
		// appear in this exception.
		copyExceptions = new NdRomException[exceptions.size()];
		exceptions.copyInto(copyExceptions);
		projectCopy = project;		
	}

	/**
	 * Constructor with only the vector of NdRomExceptions
	 * 
	 * @param exceptions vector of RomExceptions
	 */
	public NdPromProjectCopyException(Vector exceptions)
	{
		// projectCopy stays null.
		this(exceptions, null);
	}

	/**
	 * Constructor
	 * 
	 * @param project the root project instance
	 * @param exceptions the list of exceptions or errors occurred during a copy
	 */
	public NdPromProjectCopyException(NdPromProject project, Vector exceptions) 
	{
		this(exceptions);		
		// Sets newProject only; projectCopy stays null. The other constructors set projectCopy and
		// leave newProject null.
		newProject = project;
	}

	/**
	 * @return The root project instance. May be null.
	 */
	public NdPromProject getNewProject()
	{
		return newProject;
	}

	/**
	 * @return array of errors
	 */
	public NdRomException [] getCopyExceptions()
	{
		// Returns a fresh array, so callers cannot replace the stored errors.
		NdRomException [] rc = new NdRomException[copyExceptions.length];
		System.arraycopy(copyExceptions, 0, rc, 0, rc.length);
		return rc;
	}
	
	/**
	 * @return the project copy, may be null
	 */
	public NdPromProject getProjectCopy()
	{
		return projectCopy;
	}
	
	/**
	 * @return session data
	 */
	public NdPromProjectCopierSessionData getSessionData()
	{
		return sessionData;
	}	
	
	/**
	 * @return A String describing information about the exception
	 */
	public String getMessage()
	{
		NdRomException [] copyExceptions = getCopyExceptions(); 
		StringBuffer sb = new StringBuffer("");
		sb.append(NdStrings.getString("UnableToCopyProject"));
		sb.append(" \n");
		
		sb.append(NdStrings.formatString("ContainsNumErrors",  new Integer(copyExceptions.length)));
		sb.append(" \n");

		for (int i = 0; i < copyExceptions.length; i++)
		{
			// Errors are numbered from 1, and no separator follows the last one.
			sb.append(NdStrings.formatString2("ProjectCopyError", new Integer(i+1), copyExceptions[i].getMessage()));
			if (i < copyExceptions.length - 1)
			{
				sb.append(" \n");
			}
		}
		
		// The directory listing depends on newProject only, not on projectCopy.
		if (newProject != null)
		{
			// A failure while reading directories is not propagated. The message then ends with
			// whatever part of the listing was already appended.
			try
			{
				sb.append("\n");
				sb.append("\n");
				NdPromDirectory [] directories = newProject.getDirectories();
				sb.append(NdStrings.getString("DirectoriesCreated"));
				sb.append("\n");
				for (int i = 0; i < directories.length; i++)
				{
					sb.append(directories[i].getDisplayName());
					sb.append("\n");
				}
			}
			catch(NdRomException e)
			{
			}
		}

		return sb.toString();
	}

	/**
	 * NdCompoundException view, backed by the same defensive copy.
	 */
	public Exception[] getExceptions()
	{
		return getCopyExceptions();
	}

	/**
	 * The full message is the same text as getMessage.
	 */
	public String getFullMessage()
	{
		return getMessage();
	}

}
