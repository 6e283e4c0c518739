/*
 * Creates WVCM workspace providers for a repository connection and supplies the provider factory
 * with a callback that answers login requests from the connection's user and password. A stored
 * password is decrypted inside a privileged action before it is handed over. The two
 * getWorkspaceProvider overloads differ only in which connection method names the provider class,
 * and both report any creation failure as a WvcmException with reason NOT_FOUND.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;

import javax.wvcm.ProviderFactory;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * The <code>NdWvcmSupport</code> class is used to create
 * providers to be used.
 */
public class NdWvcmSupport
{

    /**
     * The returned callback reads the user and password each time it is asked, so changes to the
     * connection made before login are picked up.
     */
    public static ProviderFactory.Callback createProviderCallback(final
    NdRepositoryConnection connection)
    {
        return new ProviderFactory.Callback()
        {
            public ProviderFactory.Callback.Authentication getAuthentication(String realm,
                                                                             int triesByCallback)
            {
                // Only the first request is answered; any later try, such as after rejected
                // credentials, ends in IllegalAccessError instead of a retry loop.
                if (triesByCallback > 0)
                {
                    throw new IllegalAccessError(NdStrings.formatOneArg(
                            "AccessFailure", realm));
                }
                String password = connection.getPassword();
                // A null or empty password is passed on as it is, without decryption.
                if ((password != null) && (password.length() != 0))
                {
                    try
                    {
                        // The anonymous action below can only capture a final local, hence this
                        // copy.
                        final String pwd = password;
                        password = (String)NdAccessController.doPrivileged(
                                new NdPrivilegedExceptionAction()
                                {
                                    public Object run() throws Exception
                                    {
                                        return (NdRepositorySupport.decryptPassword(
                                                connection, pwd));
                                    }
                                });
                    }
                    catch (Exception ex)
                    {
                        // A decryption failure escapes the callback as a runtime exception, since
                        // the callback method declares no checked exceptions.
                        throw new NdRepositoryRuntimeException(ex);
                    }
                }
                // Credentials are ordered as user first, then password; CredentialsAuthentication
                // reads them by these positions.
                return (new CredentialsAuthentication(
                new String[] {connection.getUser(), password}));
            }
        };
    }

    public static WorkspaceProvider getWorkspaceProvider(NdScmServerConnection connection)
            throws WvcmException
    {
        try
        {
            ProviderFactory.Callback callback = createProviderCallback(connection);
            return (WorkspaceProvider)ProviderFactory.createProvider(
                    connection.getScmProvider(), callback);
        }
        catch (Exception ex)
        {
            // The cause's message and the exception are kept, but every failure, including one
            // from decryption, gets reason NOT_FOUND.
            throw new WvcmException(ex.getMessage(), null, WvcmException.ReasonCode.NOT_FOUND,
                                    ex);
        }
    }

    public static WorkspaceProvider getWorkspaceProvider(NdWvcmRepositoryConnection connection)
            throws WvcmException
    {
        try
        {
            ProviderFactory.Callback callback = createProviderCallback(connection);
            return (WorkspaceProvider)ProviderFactory.createProvider(
                    connection.getWorkspaceProvider(), callback);
        }
        catch (Exception ex)
        {
            throw new WvcmException(ex.getMessage(), null, WvcmException.ReasonCode.NOT_FOUND,
                                    ex);
        }
    }
    //------------------------------------------------------------------------
    //
    // CredentialsAuthentication
    //
    //------------------------------------------------------------------------

    static class CredentialsAuthentication
            implements ProviderFactory.Callback.Authentication
    {
        private String[] credentials;

        CredentialsAuthentication(String[] credentials)
        {
            this.credentials = credentials;
        }

        public String loginName()
        {
            return this.credentials[0];
        }

        public String password()
        {
            // An array without a second element yields an empty password; a null stored there is
            // returned as null.
            return ((this.credentials.length > 1) ? this.credentials[1] : "");
        }

    }
}
