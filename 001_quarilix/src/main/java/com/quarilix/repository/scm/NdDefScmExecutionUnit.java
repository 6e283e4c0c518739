/*
 * Runs several commands as one. The version manager executes each sub-command in turn, and the
 * unit listens to them to track which one is running, hand each command's results to the next and
 * copy a failed sub-command's errors and code onto itself. setScmCommands must be called before
 * initializeCommand, because initialization is forwarded only to the sub-commands already set.
 */
package com.quarilix.repository.scm;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * A command that encapsulates multiple sub commands.
 * 
 * @see NdScmExecutionUnit
 */
public class NdDefScmExecutionUnit
	extends NdDefScmCommand
	implements NdScmExecutionUnit
{
	private NdScmCommand[] scmCommands;
	/**
	 * Index of the running sub-command, advanced at each sub-command start; it is -1 before the
	 * first one.
	 */
	private int currentIndex = -1;

	public NdDefScmExecutionUnit()
	{
		// The empty name gives the unit one empty argument; its toString is built from the
		// sub-commands instead.
		super("");
	}

	public void initializeCommand(File[] files, String message)
	{
		// The single-file and files-only initializeCommand calls reach this override too, because
		// the base class dispatches to it.
		if (scmCommands != null)
		for (int i = 0; i < scmCommands.length; i++)
			if (scmCommands[i] instanceof NdDefScmCommand)
				((NdDefScmCommand)scmCommands[i]).initializeCommand(files, message);
		super.initializeCommand(files, message);
	}

	public void initializeCommand(File[] files, Map info)
	{
		if (scmCommands != null)
		for (int i = 0; i < scmCommands.length; i++)
			if (scmCommands[i] instanceof NdDefScmCommand)
				((NdDefScmCommand)scmCommands[i]).initializeCommand(files, info);
		super.initializeCommand(files, info);
	}

	public void setScmCommands(NdScmCommand[] scmCommands)
	{
		this.scmCommands = scmCommands;
		for (int i = 0; i < scmCommands.length; i++)
			if (scmCommands[i] instanceof NdDefScmCommand)
				((NdDefScmCommand)this.scmCommands[i]).addScmCommandListener(this);
	}
	
	public NdScmCommand[] getScmCommands()
	{
		return scmCommands;
	}

	public void onCommandStarted()
	{
		currentIndex++;
		// With three sub-commands, the starts move the index to 0, 1 and 2; the second and third
		// starts pass the results of 0 into 1 and of 1 into 2.
		if (currentIndex > 0 && currentIndex < scmCommands.length)
			processCommandResults(scmCommands[currentIndex -1], scmCommands[currentIndex]);
	}

	public void onCommandFinished(int exitCode)
	{
		// A nonzero code copies the sub-command's error list and code onto the unit, which marks
		// the unit failed.
		if (scmCommands[currentIndex].getFailureCode() != 0)
		{
			if (scmCommands[currentIndex] instanceof NdDefScmCommand)
				setErrors((ArrayList)((NdDefScmCommand)scmCommands[currentIndex]).getErrors());
			setFailureCode(scmCommands[currentIndex].getFailureCode());
		}
		if (isLastCommand())
			processFinalResults();
	}

	public Object getResults()
	{
		// Results come from the current sub-command, so after a full run they are the last
		// sub-command's results.
		return scmCommands[currentIndex].getResults();
	}

	public boolean isLastCommand()
	{
		return currentIndex == scmCommands.length -1;
	}
	
	public NdScmCommand getCurrentCommand()
	{
		return scmCommands[currentIndex];
	}
	
	/**
	 * Subclasses may override this method to perform additional processing
	 * upon the completion of the last sub command.
	 */
	public void processFinalResults()
	{
		
	}
	
	/**
	 * Subclasses may override this method to perform additional processing
	 * of the intermediate results. This method is called between the sub commands.
	 */
	public void processCommandResults(NdScmCommand previousCommand, NdScmCommand nextCommand)
	{
		if (nextCommand != null && nextCommand instanceof NdDefScmCommand)
			((NdDefScmCommand)nextCommand).setResults(previousCommand.getResults());
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		if (scmCommands != null)
		{
			for (int i = 0; i < scmCommands.length; i++)
			{
				buffer.append(scmCommands[i].toString());
				buffer.append(';');
			}
		}
		// Removes the trailing separator, so sub-commands a and b print as "a;b".
		buffer.delete(buffer.length()- 1, buffer.length());
		return buffer.toString();
	}
}
