/*
 * Repository exception for a failed CVS command, holding the command text and its error lines. The
 * error array is copied on the way in and on the way out, so later changes to either array do not
 * alter the stored one.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * This exception occurs due to a problem in running the CVS command.
 *
 */
public class NdFileCVSCommandException extends NdRepositoryException {

    /**
     * The command that was run.
     */
    private String command;

    /**
     * The errors from the command.
     */
    private String[] errors;

    /**
     * @param newCommand the command that was run.
     * @param newErrors the errors reported by the command.
     */
    NdFileCVSCommandException(String newCommand, String[] newErrors) {
        command = newCommand;
        // newErrors must not be null; a null array throws NullPointerException here.
        errors = new String[newErrors.length];
        System.arraycopy(newErrors, 0, errors, 0, newErrors.length);
    }

    /**
     * @return the command that was run.
     */
    public String getCommand() {
        return(command);
    }

    /**
     * @return the errors reported by the command.
     */
    public String[] getErrors() {
        String[] result = new String[errors.length];
        System.arraycopy(errors, 0, result, 0, errors.length);
        return(result);
    }

    /**
     * @return the error message.
     */
    public String getMessage() {
        // The header is formatted with the command as its argument.
        StringBuffer message =
                new StringBuffer(NdStrings.formatOne("ErrorsInCVSCommand", command));
        // Each error goes on its own line, so two errors give the header, then the first error,
        // then the second, separated by newlines.
        for (int i = 0; i < errors.length; ++i) {
            message.append('\n');
            message.append(errors[i]);
        }
        return(message.toString());
    }

}
