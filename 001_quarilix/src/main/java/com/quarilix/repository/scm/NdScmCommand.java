package com.quarilix.repository.scm;

import java.util.List;

/**
 * A interface for a command defined for one NdScmCommandClient.
 */
public interface NdScmCommand
	extends NdScmCommandListener
{
    /**
     * Returns the working folder that is to be set before this command is executed.
     * @return a current folder for executing this command.
     */
    public String getWorkingDirectory();
    
    /**
     * An array of command arguments.
     * @return a list of arguments declared for this command.
     */
    public List getArguments();
    
    /**
     * Determines, if the command execution has failed. 
     * @return true, if the command execution has failed and getException() will
     *  return a detailed exception.
     */
    public boolean hasFailed();
    
    /**
     * Return a code for the failure of this command.
     * @return a code for classification of the failure (implementor specific)
     */
    public int getFailureCode();
    
    /**
     * Sets the exception, if the command execution has failed.
     * @param exception is an exception that describes the details of this error.
     */
    public void setException(Exception exception);
    
    /**
     * Returns an exception describing the error that occurred, if hasFailed()
     * returns true.
     * @return an exception for this failed command, null otherwise
     */
    public Exception getException();
    
    /**
     * Returns the results for one executed command. Special implementations 
     * may define the format for the object returned by this method.
     * @return an object containing the results from the execution of this command.
     */
    public Object getResults();
}
