/*
 * Checked exception that carries only a message.
 */
package com.quarilix.template.repository.migration;

public class MigrationException extends Exception
{
    public MigrationException(String message)
    {
        super(message);
    }
}
