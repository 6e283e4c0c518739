/*
 * Runs version-control operations on workspace files by asking a pluggable command client for a
 * command object and passing it to one shared execution path. openConnection picks the client from
 * the connection's SCM provider and builds an executor around the client's command tool. It must
 * run before any operation method, because each of those uses the client and the executor. Each
 * operation builds its command, and executeCommand runs it locally, through the executor or as a
 * sequence of sub-commands. executeCommand then turns any failure into an NdRepositoryException
 * and returns the command's results.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A NdScmWorkspaceVersionManager implementation that has been abstracted
 * to work for command supported by various scm server providers.
 */
public class NdCmdScmWorkspaceVersionManager
    extends NdFileScmWorkspaceVersionManager
{
    /**
     * Created in openConnection from the client's command tool and the workspace path; runs every
     * command that is neither local nor a unit.
     */
    private NdScmCommandExecutor commandExecutor;
    /**
     * Null until openConnection; while it is null, the capability checks below fall back to the
     * inherited answers.
     */
    private NdScmCommandClient commandClient;

    public NdCmdScmWorkspaceVersionManager(NdRepository repository) 
    	throws NdRepositoryException
	{
    	super(repository);
	}

    public boolean hasVersionedFolderSupport()
	{
		if (commandClient != null)
			return commandClient.hasVersionedFolderSupport();
		else
			return super.hasVersionedFolderSupport();
	}
    
    public boolean hasBaselineFolderSupport()
    {
		if (commandClient != null)
			return commandClient.hasBaselineFolderSupport();
		else
			return super.hasBaselineFolderSupport();
	}
    
	public boolean hasAutoCheckoutParent()
	{
		if (commandClient != null)
			return commandClient.hasAutoCheckoutParent();
		else
			return super.hasAutoCheckoutParent();
	}

	public void openConnection(NdScmServerConnection connection) 
		throws NdRepositoryException
	{
	  // The factory chooses the client type from the connection's SCM provider, so each provider
	  // can bring its own commands and capability answers.
	  commandClient = 
	  	new NdScmCommandClientFactory(
	  		connection.getScmProvider()).newScmCommandClient();
	  commandClient.initialize(getWorkspacePathFile(), connection);
	  // Gives the default client a back-reference to this manager; other client types get none.
	  if (commandClient instanceof NdDefScmCommandClient)
	  	((NdDefScmCommandClient)commandClient).setWorkspaceVersionManager(this);
	  try
	  {
		commandExecutor = 
			new NdScmCommandExecutor(
				commandClient.getCommandTool(), getWorkspacePath());
	  }
	  catch (IOException e)
	  {
	  	throw new NdRepositoryException(e);
	  }
	}
	
	public void closeConnection(NdScmServerConnection connection) 
		throws NdRepositoryException
	{
		// The client is disposed before the executor, and it must have been created by
		// openConnection before this runs.
		commandClient.dispose();
		try
		{
			// Null when the interactive tool's process failed to start in openConnection.
			if (commandExecutor != null)
				commandExecutor.dispose();
		}
		catch (IOException e)
		{
			throw new NdRepositoryException(e);
		}
	}

	public void cancelCheckOut(File[] files) 
		throws NdRepositoryException
	{
		executeCommand(commandClient.getCancelCheckOutCommand(files));
	}

	public void checkIn(File[] file, String comment) 
		throws NdRepositoryException
	{
		executeCommand(commandClient.getCheckInCommand(file, comment));
	}

	public List doVersionControl(File[] file, String comment) 
		throws NdRepositoryException
	{
		executeCommand(commandClient.getVersionControlCommand(file, comment));
		// The command's results are not passed on; callers always get null.
		return null;
	}

	public boolean isVersioned(File file) 
		throws NdRepositoryException
	{
		// The client's is-versioned command must yield a Boolean result, because the value is cast
		// and unboxed without a check.
		Object value =
			executeCommand(commandClient.getIsVersionedCommand(file));
		trace("isControlled: " + file + " " + value);
		return ((Boolean)value).booleanValue();
	}

	public boolean isCheckedOut(File file) 
		throws NdRepositoryException
	{
		Object value =
			executeCommand(commandClient.getIsCheckedOutCommand(file));
		trace("isCheckedOut: " + file + " " + value);
		return ((Boolean)value).booleanValue();
	}

	public void checkOut(File[] file) 
		throws NdRepositoryException
	{
		executeCommand(commandClient.getCheckOutCommand(file));
	}

	public void delete(File[] file) 
		throws NdRepositoryException
	{
		executeCommand(commandClient.getDeleteCommand(file));
	}

	public void cancelDelete(File[] file) 
		throws NdRepositoryException
	{
		executeCommand(commandClient.getCancelDeleteCommand(file));
	}

	public void getEntryLockInfos(File[] files, Map props) 
		throws NdRepositoryException
	{
		// An empty file list returns without building or running a command, so no command ever
		// sees the map.
		if (files.length == 0)
	    	return;
		executeCommand(commandClient.getEntryLockInfosCommand(files, props));
	}

	public void getHistories(File[] files, Map props) 
		throws NdRepositoryException
	{
		if (files.length == 0)
	    	return;
		executeCommand(commandClient.getHistoriesCommand(files, props));
	}

	public void getStatusInfos(File[] files, Map props) 
		throws NdRepositoryException
	{
		if (files.length == 0)
	    	return;
		executeCommand(commandClient.getStatusInfosCommand(files, props));
	}

	public void update(File[] file) 
		throws NdRepositoryException
	{
		executeCommand(commandClient.getUpdateCommand(file));
	}

    public void updateLocation(File file, boolean isRecursive) 
    	throws NdRepositoryException
    {
		executeCommand(commandClient.getUpdateLocationCommand(file, isRecursive));
    }
	
    public String getContentByVersion(File file, String version) 
    	throws NdRepositoryException, IOException
    {
		// The content command must yield a String as its result.
		return (String)executeCommand(
			commandClient.getContentByVersionCommand(file, version));
    }

	/**
	 * A unit is not run itself: each sub-command goes through this method in turn, so a failing
	 * sub-command throws before later ones start. Other local commands run themselves, and the
	 * rest go to the executor.
	 */
	protected Object executeCommand(NdScmCommand command)
		throws NdRepositoryException
	{
		try
		{
			int exitCode = 0;
			if (command instanceof NdScmExecutionUnit)
			{
				NdScmCommand[] scmCommands = 
					((NdScmExecutionUnit)command).getScmCommands();
				for (int i = 0; i < scmCommands.length; i++)
					executeCommand(scmCommands[i]);
			}
			else
			{
				if (command instanceof NdScmLocalCommand)
					exitCode = ((NdScmLocalCommand)command).execute();
				else
					exitCode = commandExecutor.execute(command);
			}
			// Failure is read from the command, not from the exit code, which only appears in the
			// message; for a unit, exitCode stays 0.
			if (command.hasFailed())
			{
				Exception exception = command.getException();
				String message = null;
				if (exception != null)
				{
					// A repository exception recorded on the command is rethrown unchanged,
					// keeping its own message; any other exception only lends its message to the
					// wrapped exception below.
					if (exception instanceof NdRepositoryException)
						throw (NdRepositoryException)exception;
					else
						message = exception.getMessage();
				}
				throw new NdRepositoryException(
					NdStrings.formatWithThreeArgs(
						"ScmCommandFailed",
						command.toString(),
						new Integer(exitCode),
						message),
					exception);
			}
		}
		catch (IOException e)
		{
			throw new NdRepositoryException(e);
		}
		// For a unit this is whatever its getResults returns, which in NdDefScmExecutionUnit is
		// the current sub-command's results.
		return command.getResults();
	}
}
