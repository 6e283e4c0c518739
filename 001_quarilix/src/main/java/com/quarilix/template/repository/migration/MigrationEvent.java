/*
 * Event carrying a message string, with the firing object as its source.
 */
package com.quarilix.template.repository.migration;

import java.util.EventObject;

public class MigrationEvent extends EventObject
{
    private String message;

    public MigrationEvent(Object source, String message)
    {
        super(source);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
