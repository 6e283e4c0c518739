/*
 * Holds the state of one external command: its argument list, the files and the message or map it
 * works on, and what happened while it ran. A runner reads getArguments and the working directory,
 * then reports progress through onCommandStarted, onOutput, onError and onCommandFinished. These
 * update the output, error and failure fields and forward start and finish to registered
 * listeners. initializeCommand must be called before the first getArguments, which appends the
 * file paths once.
 */
package com.quarilix.repository.scm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple implementation of a NdScmCommand. Various patterns are used
 * to configure the command before execution. This implementation does not
 * actually handle the execution of the command. This is left to a 
 * NdScmCommandExecutor or, for local commands, to the command itself.
 * 
 * @see NdScmExecutionUnit
 */
public class NdDefScmCommand
	implements NdScmCommand
{
	private boolean started;
	private boolean finished;
  	private int failureCode;
  	private ArrayList output = new ArrayList();
  	private ArrayList errors = new ArrayList();
  	/**
  	 * Set by onError for an error line no prefix filters out, or by setFailureCode with a nonzero
  	 * code; nothing here clears it.
  	 */
  	private boolean failed;
  	private Exception exception;
  	private String workingDirectory;
  	private List arguments = new ArrayList();
  	private Map info;
  	private File[] entries;
  	private String message;
  	/**
  	 * Stays true until getArguments appends the entries' paths, so the paths are added once, after
  	 * the command name and any arguments added before the first read.
  	 */
  	private boolean argumentsPending;
  	private Object results;
  	private String fileArgumentQuote;
  	private ArrayList listeners = new ArrayList();
  	private String[] ignoreErrorsWith;
	
	public NdDefScmCommand(String commandName)
	{
		// The command name is always the first argument; the file paths follow later.
		addArgument(commandName);
		argumentsPending = true;
	}

	public void initializeCommand(File file)
	{
		initializeCommand(new File[]{file});
	}

	public void initializeCommand(File[] files)
	{
		initializeCommand(files, (String)null);
	}

	public void initializeCommand(File[] files, String message)
	{
		// Each overload sets the entries and only one of message or info, leaving the other as it
		// was.
		this.entries = files;
		this.message = message;
	}

	public void initializeCommand(File[] files, Map info)
	{
		this.entries = files;
		this.info = info;
	}

	public File[] getEntries()
	{
		return entries;
	}

	public Map getInfo()
	{
		return info;
	}
	
	public String getMessage()
	{
		return message;
	}

	public void onCommandStarted()
	{
		started = true;
		if (listeners.isEmpty())
			return;
		// Listeners are copied to an array first, so a listener can add or remove listeners while
		// being notified without disturbing the loop.
		NdScmCommandListener[] copy = 
			(NdScmCommandListener[])listeners.toArray(
				new NdScmCommandListener[listeners.size()]);
		for (int i = 0; i < copy.length; i++)
			copy[i].onCommandStarted();
	}

	public void onCommandFinished(int exitCode)
	{
		finished = true;
		// The exit code is stored but does not mark the command failed; only onError and
		// setFailureCode do that.
		failureCode = exitCode;
		NdScmCommandListener[] copy = 
			(NdScmCommandListener[])listeners.toArray(
				new NdScmCommandListener[listeners.size()]);
		for (int i = 0; i < copy.length; i++)
			copy[i].onCommandFinished(exitCode);
	}

	public void onError(String error)
	{
		// With prefixes {"warning:"}, the line "warning: stale" is dropped, while "fatal: lost" is
		// recorded and marks the command failed.
		if (isErrorOutput(error))
		{
			errors.add(error);
			failed = true;
		}
	}

	public void onOutput(String output)
	{
		this.output.add(output);
		// Each line is stored before the parseOutputLine hook sees it; the hook does nothing in
		// this class.
		parseOutputLine(output);
	}
	
	public boolean isErrorOutput(String error)
	{
		if (ignoreErrorsWith != null)
		{
			for (int i = 0; i < ignoreErrorsWith.length; i++)
				if (error.startsWith(ignoreErrorsWith[i]))
					return false;
		}
		return true;
	}
	
	public void setIgnoreErrorsWith(String[] ignoreErrorsWith)
	{
		this.ignoreErrorsWith = ignoreErrorsWith;
	}
	
	/**
	 * Sets a quote placed around each file argument, so that paths with
	 * special characters, like spaces, are not split into multiple arguments.
	 */
	public void setFileArgumentQuote(String fileArgumentQuote)
	{
		this.fileArgumentQuote = fileArgumentQuote;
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
		// Because paths are appended on the first read, any argument added after initialization
		// but before that read comes before the file paths.
		if (argumentsPending)
		{
			addFileArguments(getEntries());
			argumentsPending = false;
		}
		return arguments;
	}
	
	/**
	 * Replaces the entire list of arguments of the command.
	 */
	public void setArguments(List arguments)
	{
		this.arguments = arguments;
	}
	
	public void addArgument(String arg)
	{
		arguments.add(arg);
	}
	  
	/**
	 * Add the absolute path of the files to be the arguments of the command.
	 */
	public void addFileArguments(File[] files)
	{
		for (int i = 0; i < files.length; i++)
		{
			if (fileArgumentQuote != null)
				addArgument(fileArgumentQuote + files[i].getAbsolutePath() + fileArgumentQuote);
			else
		      	addArgument(files[i].getAbsolutePath());
		}
	}
	
	public boolean hasFailed()
	{
		return failed;
	}
	
	public int getFailureCode()
	{
		return failureCode;
	}

	public void setFailureCode(int exitCode)
	{
		// A zero code is ignored and never clears an earlier failure; a nonzero code marks failure
		// and replaces the stored code.
		if (exitCode != 0)
		{
			failed = true;
			failureCode = exitCode;
		}
	}
  
	public void setException(Exception exception)
	{
		this.exception = exception;
	}
	
	public Exception getException()
	{
		return exception;
	}

	public List getErrors()
	{
		return errors;
	}
	
	protected void setErrors(ArrayList errors)
	{
		this.errors = errors;
	}
	
	public List getOutput()
	{
		return output;
	}
	
	public Object getResults()
	{
		return null;
	}
	
	public void setResults(Object results)
	{
		this.results = results;
	}

	public void parseOutputLine(String line)
	{
	}

	public void addScmCommandListener(NdScmCommandListener commandListener)
	{
		listeners.add(commandListener);
	}
	
	public void removeScmCommandListener(NdScmCommandListener commandListener)
	{
		listeners.remove(commandListener);
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// Reading the arguments here also appends any pending file paths, so printing a command
		// fixes its argument list.
		for (String argument : (List<String>)getArguments())
		{
			buffer.append(argument);
			buffer.append(' ');
		}
		// Drops the trailing space, so the arguments status and /w/a print as "status /w/a".
		buffer.delete(buffer.length()- 1, buffer.length());
		return buffer.toString();
	}
}
