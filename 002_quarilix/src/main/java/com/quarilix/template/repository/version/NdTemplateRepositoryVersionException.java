/*
 * Checked exception thrown by the template repository version operations; its four constructors
 * only pass an optional message and cause up to NdTemplateRepositoryException and add no state of
 * their own.
 */
package com.quarilix.template.repository.version;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

public class NdTemplateRepositoryVersionException extends NdTemplateRepositoryException
{

    public NdTemplateRepositoryVersionException()
    {
        super();
    }

    public NdTemplateRepositoryVersionException(Throwable ex)
    {
        super(ex);
    }

    public NdTemplateRepositoryVersionException(String msg)
    {
        super(msg);
    }

    public NdTemplateRepositoryVersionException(String msg, Throwable ex)
    {
        super(msg, ex);
    }
}
