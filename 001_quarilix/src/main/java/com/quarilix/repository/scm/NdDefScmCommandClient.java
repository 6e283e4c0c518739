/*
 * Supplies a default command client in which every operation returns a command that fails at once
 * without starting a process, so a provider-specific subclass overrides only the operations it
 * supports. It creates a command tool for the given executable at construction and keeps the
 * connection, workspace and credentials handed to initialize. It also reports fixed capability
 * defaults. The nested command is local, so the version manager runs it directly and raises a
 * not-supported exception naming the client class and the operation.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepositoryNotSupportedException;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A partial implementation of a NdScmCommandClient. Subclasses should
 * override the various command methods and other applicable methods.
 * 
 * @see NdScmCommandClient
 */
public class NdDefScmCommandClient
	implements NdScmCommandClient
{
	private NdScmServerConnection connection;
    private File workspaceFile;
	private String user;
	private String password;
    private NdScmCommandTool commandTool;
    /**
     * Back-reference set by the version manager's openConnection, right after initialize.
     */
    private NdCmdScmWorkspaceVersionManager workspaceVersionManager;
    
    public NdDefScmCommandClient(String executable)
    {
    	// The tool exists from construction, so getCommandTool works even before initialize.
    	commandTool = new NdDefScmCommandTool(executable);
    }
    
    public void setWorkspaceVersionManager(
    	NdCmdScmWorkspaceVersionManager workspaceVersionManager)
    {
    	this.workspaceVersionManager = workspaceVersionManager;
    }

    /**
     * getClass() gives the runtime subclass, so the not-supported error names the concrete client
     * that lacks the operation.
     */
    public NdScmCommand getCancelCheckOutCommand(File[] files)
	{
		return new UnsupportedScmCommand(getClass(), "cancelCheckOut");
	}

	public NdScmCommand getCancelDeleteCommand(File[] files)
	{
		return new UnsupportedScmCommand(getClass(), "cancelDelete");
	}

	public NdScmCommand getCheckInCommand(File[] files, String message)
	{
		return new UnsupportedScmCommand(getClass(), "checkIn");
	}

	public NdScmCommand getCheckOutCommand(File[] files)
	{
		return new UnsupportedScmCommand(getClass(), "checkOut");
	}

    public NdScmCommandTool getCommandTool()
    {
    	return commandTool;
    }

	public NdScmCommand getContentByVersionCommand(File file, String version)
	{
		return new UnsupportedScmCommand(getClass(), "contentByVersion");
	}

	public NdScmCommand getDeleteCommand(File[] files)
	{
		return new UnsupportedScmCommand(getClass(), "delete");
	}

	public NdScmCommand getEntryLockInfosCommand(File[] files, Map props)
	{
		return new UnsupportedScmCommand(getClass(), "entryLockInfo");
	}

	public NdScmCommand getHistoriesCommand(File[] files, Map props)
	{
		return new UnsupportedScmCommand(getClass(), "getHistories");
	}

	public NdScmCommand getIsCheckedOutCommand(File file)
	{
		return new UnsupportedScmCommand(getClass(), "isCheckedOut");
	}

	public NdScmCommand getIsVersionedCommand(File file)
	{
		return new UnsupportedScmCommand(getClass(), "isVersioned");
	}

	public NdScmCommand getStatusInfosCommand(File[] files, Map props)
	{
		return new UnsupportedScmCommand(getClass(), "statusInfo");
	}

	public NdScmCommand getUpdateCommand(File[] files)
	{
		return new UnsupportedScmCommand(getClass(), "update");
	}

	public NdScmCommand getUpdateLocationCommand(File file, boolean isRecursive)
	{
		return new UnsupportedScmCommand(getClass(), "updateLocation");
	}

	public NdScmCommand getVersionControlCommand(File[] files, String message)
	{
		return new UnsupportedScmCommand(getClass(), "versionControl");
	}

	public boolean hasAutoCheckoutParent()
	{
		return false;
	}

	public boolean hasBaselineFolderSupport()
	{
		return false;
	}

	/**
	 * Versioned folders default to true, while baseline folders and auto-checkout of parents
	 * default to false; the version manager asks these once a client is connected.
	 */
	public boolean hasVersionedFolderSupport()
	{
		return true;
	}

	public void initialize(File workspaceFile, NdScmServerConnection connection)
    {
    	this.connection = connection;
        this.workspaceFile = workspaceFile;
		// User and password are read once, when initialize runs, and kept in these fields.
		user = connection.getUser();
		password = connection.getPassword();
    }
	
	public String getUser()
	{
		return user;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void dispose()
	{
	}
	
	/**
	 * Implements NdScmLocalCommand, so executeCommand calls execute() directly; the command
	 * reports failure with code 1 whatever it was given.
	 */
	private static class UnsupportedScmCommand
		implements NdScmLocalCommand
	{
		private String commandName;
		private Class commandClass;
		
		public UnsupportedScmCommand(Class commandClass, String commandName)
		{
			this.commandName = commandName;
			this.commandClass = commandClass;
		}
  
		public int execute()
		{
			return 1;
		}
     
		public List getArguments()
		{
			return null;
		}
     
		public Exception getException()
		{
			// Builds a new exception on each call, carrying the client class and the operation
			// name.
			return new NdRepositoryNotSupportedException(commandClass, commandName);
		}
     
		public int getFailureCode()
		{
			return 1;
		}
     
		public Object getResults()
		{
			return null;
		}
     
		public String getWorkingDirectory()
		{
			return null;
		}
     
		public boolean hasFailed()
		{
			return true;
		}
     
		/**
		 * Listener and output callbacks do nothing, because no process ever runs.
		 */
		public void setException(Exception exception){}
		public void onCommandFinished(int exitCode){}
		public void onCommandStarted(){}
		public void onError(String error){}
		public void onOutput(String output){}
	}
}
