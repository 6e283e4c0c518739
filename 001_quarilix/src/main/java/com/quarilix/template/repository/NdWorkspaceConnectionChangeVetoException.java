/*
 * Checked exception a connection listener throws to refuse a pending removal or change of a
 * connection.
 */
package com.quarilix.template.repository;

public class NdWorkspaceConnectionChangeVetoException extends Exception {

    public NdWorkspaceConnectionChangeVetoException() {
    }

    public NdWorkspaceConnectionChangeVetoException(String arg0) {
        super(arg0);
    }
}
