/*
 * Describes how to start the command tool: the executable name plus an optional working directory,
 * extra arguments and environment entries.
 */
package com.quarilix.repository.scm;

import java.util.ArrayList;
import java.util.List;

/**
 * The basic implementation of NdScmCommandTool.
 * 
 * @see NdScmCommandTool
 */
public class NdDefScmCommandTool
	implements NdScmCommandTool
{
	private String executable;
	private String workingDirectory;
	private List arguments;
	private List environment;
    
    public NdDefScmCommandTool(String executable)
    {
    	this.executable = executable;
    }

	public String getExecutable()
	{
		return executable;
	}
	
	public String getWorkingDirectory()
	{
		return workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory)
	{
		this.workingDirectory = workingDirectory;
	}
	
	public List getArguments()
	{
		return arguments;
	}
	/**
	 * The argument and environment lists are created on first add, so their getters return null
	 * until something has been added.
	 */
	public void addArgument(String argument)
	{
		if (arguments == null)
			arguments = new ArrayList();
		arguments.add(argument);
	}
	
	public List getEnvironment()
	{
		return environment;
	}
	
	public void addEnvironment(String name)
	{
		if (environment == null)
			environment = new ArrayList();
		environment.add(name);
	}
	
}
