package com.quarilix.util;

/**
 * An exception that gathers several exceptions, such as all the problems found in one pass.
 */
public interface NdCompoundException
{
    /**
     * Returns the gathered exceptions.
     */
    Exception[] getExceptions();

    /**
     * Returns the message of this exception followed by the messages of the gathered ones.
     */
    String getFullMessage();
}
