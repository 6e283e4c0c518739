package com.quarilix.template.engine;

import com.quarilix.util.NdCompoundException;

import java.util.Vector;

/**
 * A compound exception that is thrown when a set of references can't be migrated.
 */
public class NdReferenceMigrationException extends NdTemplateException implements NdCompoundException {

    private Exception[] exceptions;

    /**
     * The vector is copied, so later changes to it don't affect this exception.
     */
    NdReferenceMigrationException(Vector exceptions) {
        this.exceptions = new Exception[exceptions.size()];
        exceptions.copyInto(this.exceptions);
    }


    /**
     * Gets the list of exceptions that this exception knows about.  You should generally
     * call the getMessage methods of the component exceptions to get a
     * full description of this exception.
     */
    public Exception[] getExceptions() {
        Exception[] result = new Exception[exceptions.length];
        System.arraycopy(exceptions, 0, result, 0, exceptions.length);
        return result;
    }


    /**
     * Joins the component messages with no separator; an empty list gives an empty string.
     */
    public String getMessage() {
        StringBuffer sb = new StringBuffer();
        Exception[] list = getExceptions();

        for (int i = 0; i < list.length; i ++) {
            sb.append(list[i].getMessage());
        }

        return sb.toString();
    }


    public String getFullMessage() {
        return getMessage();
    }

} // end class NdReferenceMigrationException
