package com.quarilix.repository.base;

import java.io.Serializable;

/**
 * This is the class that is returned from all the versioning based commands
 * like Check out, Check In, Create, Delete, Populate etc. Team integrators
 * fill in the class variable from the result that comes back from the command
 * line parsing that was done. Please note that except Success and Fail, every
 * other information need to set by Service Providers.
 * */

public class NdRepositoryVersionResultSet implements Serializable
{

	/**
	 * Stored and returned as the same array, without copying, in both the getter and the setter.
	 */
	private String[] entryPath;

	/**
	 * Defaults to false, so no conflict is reported unless the integration sets one.
	 */
	private boolean mergeConflict = false;

	private String currentVersionId;

	private String[] commandOutput;

	/**
	 * successful starts false, so a result counts as failed until setSuccessful(true) is called.
	 */
	public boolean isSuccessful()
	{
		return successful;
	}

	/**
	 * @param success the successful flag to set
	 */
	public void setSuccessful(boolean success)
	{
		this.successful = success;
	}

	/**
	 * @return the currentVersionId
	 */
	public String getCurrentVersionId()
	{
		return currentVersionId;
	}

	/**
	 * @param currentVersionId the currentVersionId to set
	 */
	public void setCurrentVersionId(String currentVersionId)
	{
		this.currentVersionId = currentVersionId;
	}

	/**
	 * @return the commandOutput
	 */
	public String[] getCommandOutput()
	{
		return commandOutput;
	}

	/**
	 * @param commandOutput the commandOutput to set
	 */
	public void setCommandOutput(String[] commandOutput)
	{
		this.commandOutput = commandOutput;
	}

	/**
	 * @return the entryPath
	 */
	public String[] getEntryPath()
	{
		return entryPath;
	}

	/**
	 * @param entryPath the entryPath to set
	 */
	public void setEntryPath(String[] entryPath)
	{
		this.entryPath = entryPath;
	}

	/**
	 * @param mergeConflict the mergeConflict to set
	 */
	public void setMergeConflict(boolean mergeConflict)
	{
		this.mergeConflict = mergeConflict;
	}

	public boolean isMergeConflict()
	{
		return mergeConflict;
	}

	/**
	 * A null argument leaves the stored output unchanged. Existing lines come first: 3 stored
	 * lines plus 2 appended lines give a new array of 5.
	 */
	public void appendCommandOutput(String[] commandOutput)
	{
		if (commandOutput != null)
		{
			if (this.commandOutput == null)
			{
				// With nothing stored yet, the caller's array itself is kept, so later changes to
				// that array show here.
				this.commandOutput = commandOutput;
				return;
			}
			String[] tmpCommandOutput = new String[this.commandOutput.length + commandOutput.length];
			System.arraycopy(this.commandOutput, 0, tmpCommandOutput, 0, this.commandOutput.length);
			System.arraycopy(commandOutput, 0, tmpCommandOutput, this.commandOutput.length, commandOutput.length);
			this.commandOutput = tmpCommandOutput;
		}
	}

	private boolean successful = false;

}
