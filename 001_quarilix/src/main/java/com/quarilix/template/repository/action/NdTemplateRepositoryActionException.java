/*
 * Exception type for template repository actions. As a subclass of NdRomException it is caught
 * wherever NdRomException is handled. Each constructor only forwards its message and cause.
 */
package com.quarilix.template.repository.action;

import com.quarilix.template.repository.NdRomException;

public class NdTemplateRepositoryActionException
        extends NdRomException {

    public NdTemplateRepositoryActionException() {
    }

    public NdTemplateRepositoryActionException(Throwable arg0) {
        super(arg0);
    }

    public NdTemplateRepositoryActionException(String arg0) {
        super(arg0);
    }

    public NdTemplateRepositoryActionException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }
}
