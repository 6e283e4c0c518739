/*
 * Supplies user and password credentials to repository connections, keeping three separate
 * user/password pairs (ordinary, workspace and admin) and choosing which pair is "current" from
 * flags that each getCredentials call sets. getCredentials compares the connection's existing
 * credentials with a fresh object from the connection's credentials factory and works out whether
 * a user and/or password is still missing. It then either fills the fresh object from the current
 * pair, or stores a localized prompt and throws an exception wrapping
 * NdRmaAuthenticationRequiredException. A caller reads the prompt, supplies values through
 * setUser/setPassword, which write into the pair chosen by the last getCredentials call, and
 * retries. reset clears every stored value and flag.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdUserCredentials;
import com.quarilix.repository.base.NdUserPasswordCredentials;
import com.quarilix.util.credentials.NdAdminConnection;
import com.quarilix.util.credentials.NdAdminCredentialsProvider;
import com.quarilix.util.credentials.NdBaseConnection;
import com.quarilix.util.credentials.NdBaseCredentials;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.credentials.NdNonCachingCredentialsProvider;

public class NdRMACredentialsProvider
        implements NdCredentialsProvider, NdNonCachingCredentialsProvider, NdAdminCredentialsProvider
{
    /**
     * True when the connection's credentials carry no user; set by each getCredentials call.
     */
    private boolean userRequired;
    /**
     * True when a password still has to be supplied; see the rule computed in getCredentials.
     */
    private boolean passwordRequired;
    /**
     * When true, a missing password does not block getCredentials unless admin credentials are
     * requested; the password is then taken as-is from the current pair.
     */
    private boolean interactive;
    /**
     * Admin takes priority over workspace in every getter and setter of the current pair, so both
     * flags can be true and the admin pair still wins.
     */
    private boolean requestingAdminCredentials;
    private boolean requestingWorkspaceCredentials;
    /**
     * Ordinary pair, used when neither admin nor workspace credentials are requested.
     */
    private String user;
    private String password;
    private String workspaceUser;
    private String workspacePassword;
    private String adminUser;
    private String adminPassword;
    /**
     * Localized text describing what is missing, set just before getCredentials throws; reset to
     * empty at the start of each call.
     */
    private String requestCredentialsPrompt;

    /**
     * Only the interactive mode is chosen here; the workspace and admin pairs start as null
     * because fields default to null.
     */
    public NdRMACredentialsProvider (boolean interactive)
    {
        userRequired = passwordRequired = false;
        this.interactive = interactive;
        this.requestCredentialsPrompt = "";
        user = null;
        password = null;
    }

    /**
     * Defaults to interactive, so missing ordinary passwords do not stop credentials from being
     * returned.
     */
    public NdRMACredentialsProvider()
    {
        this (true);
    }

    public NdBaseCredentials getCredentials (NdBaseConnection connection)
            throws NdRepositoryException
    {
        NdBaseCredentials ndConnectionCredentials = connection.getCredentials ();
        NdBaseCredentialsFactory ndConnectionCredentialsFactory = connection.getCredentialsFactory ();
        // With no factory the requested object is null, which fails the instanceof check below and
        // produces an error naming "null".
        NdBaseCredentials ndRequestedCredentials =
                ndConnectionCredentialsFactory == null ? null : ndConnectionCredentialsFactory.newCredentials ();

        if (!(ndRequestedCredentials instanceof NdUserCredentials))
        {
            throw new NdRepositoryException (
                    NdStrings.formatOne ("UnknownCredentialClass", ndRequestedCredentials == null ? "null" : ndRequestedCredentials.getClass ().getName ()));
        }
        // The new credentials reuse the connection's encryption manager, but only when both
        // objects are user/password credentials.
        if (ndConnectionCredentials instanceof NdBaseUserPasswordCredentials && ndRequestedCredentials instanceof NdBaseUserPasswordCredentials)
        {
            ((NdBaseUserPasswordCredentials) ndRequestedCredentials).setEncryptionManager (((NdBaseUserPasswordCredentials) ndConnectionCredentials).getEncryptionManager ());
        }
        // These flags are decided anew on every call and stay set afterwards, so they also route
        // later setUser/setPassword calls.
        if (connection instanceof NdAdminConnection)
        {
            requestingAdminCredentials = true;
        }
        else
        {
            requestingAdminCredentials = false;
        }
        if (connection instanceof NdAbstractRepositoryConnection)
        {
            // The workspace marker may be a Boolean or any other object; a non-Boolean goes
            // through String.valueOf and Boolean.valueOf, so "TRUE" or "true" yields true and
            // anything else, such as "yes", yields false.
            Object propertyValue =
                    ((NdAbstractRepositoryConnection) connection).getConnectionArgs ().get ("com_quarilix_repository_isForWorkspace");
            
            if (propertyValue != null)
            {
                if (propertyValue instanceof Boolean)
                {
                    requestingWorkspaceCredentials = ((Boolean) propertyValue);
                }
                else
                {
                    requestingWorkspaceCredentials = Boolean.valueOf(String.valueOf (propertyValue));
                }
            }
            else
            {
                requestingWorkspaceCredentials = false;
            }
        }
        else
        {
            requestingWorkspaceCredentials = false;
        }

        // This local shadows the field user: it holds the user already on the connection, not the
        // stored ordinary user.
        String user = null;

        if (ndConnectionCredentials != null)
        {
            // Non-null connection credentials must implement NdUserCredentials for this cast to
            // succeed.
            user = ((NdUserCredentials) ndConnectionCredentials).getUser ();
        }

        requestCredentialsPrompt = "";
        userRequired = user == null;
        // A password is needed when the connection's user/password credentials have a null
        // password, or when there are no connection credentials and either the requested type
        // holds a password or admin credentials are requested. Example: an admin connection with
        // null credentials and a user-only requested type gives true, so the next check throws.
        passwordRequired = ((ndConnectionCredentials instanceof NdUserPasswordCredentials && ((NdUserPasswordCredentials) ndConnectionCredentials).getPassword () == null)
                || (ndConnectionCredentials == null && (ndRequestedCredentials instanceof NdUserPasswordCredentials || requestingAdminCredentials)));

        if (passwordRequired && !(ndRequestedCredentials instanceof NdUserPasswordCredentials))
        {
            throw new NdRepositoryException (NdStrings.formatTwo ("IncorrectCredentialClassRequested", ndRequestedCredentials.getClass ().getName (), ndConnectionCredentials == null ? "null" : ndConnectionCredentials.getClass ().getName ()));
        }

        // If the connection already has a user and needs no password, nothing is missing and this
        // branch always returns.
        if (hasRequiredCredentials ())
        {
            // A missing user comes from the current stored pair; otherwise the connection's own
            // user is kept.
            if (userRequired)
            {
                ((NdUserCredentials) ndRequestedCredentials).setUser (getCurrentUser ());
            }
            else
            {
                ((NdUserCredentials) ndRequestedCredentials).setUser (user);
            }

            if (passwordRequired)
            {
                ((NdUserPasswordCredentials) ndRequestedCredentials).setPassword (getCurrentPassword ());
            }
            else
            {
                // A password that is not required is copied over from the connection's credentials
                // so the new object matches them.
                if (ndConnectionCredentials instanceof NdUserPasswordCredentials)
                {
                    String password = ((NdUserPasswordCredentials) ndConnectionCredentials).getPassword ();

                    ((NdUserPasswordCredentials) ndRequestedCredentials).setPassword (password);
                }
            }

            return ndRequestedCredentials;
        }
        else if (userRequired && passwordRequired)
        {
            // The cast in the admin branch holds because the admin flag is set only for
            // NdAdminConnection instances; the other branches require an NdRepositoryConnection.
            if (requestingAdminCredentials)
            {
                requestCredentialsPrompt =
                        NdStrings.formatOne ("AuthenticationRequiredAdminUserPassword", ((NdAdminConnection) connection).getSystemDescription ());
            }
            else
            {
                if (requestingWorkspaceCredentials)
                {
                    requestCredentialsPrompt =
                            NdStrings.formatOne ("AuthenticationRequiredWorkspaceUserPassword", ((NdRepositoryConnection) connection).getRepositoryName ());
                }
                else
                {
                    requestCredentialsPrompt =
                            NdStrings.formatOne ("AuthenticationRequiredUserPassword", ((NdRepositoryConnection) connection).getRepositoryName ());
                }
            }
        }
        else if (userRequired)
        {
            if (requestingWorkspaceCredentials)
            {
                requestCredentialsPrompt =
                        NdStrings.formatOne ("AuthenticationRequiredWorkspaceUser", ((NdRepositoryConnection) connection).getRepositoryName ());
            }
            else
            {
                requestCredentialsPrompt =
                        NdStrings.formatOne ("AuthenticationRequiredUser", ((NdRepositoryConnection) connection).getRepositoryName ());
            }
        }
        else
        {
            // Reached only when the user is known but the password is missing, so the prompt
            // includes that user's name.
            if (requestingWorkspaceCredentials)
            {
                requestCredentialsPrompt =
                        NdStrings.formatTwo ("AuthenticationRequiredWorkspacePassword", ((NdRepositoryConnection) connection).getRepositoryName (), user);  
            }
            else
            {
                requestCredentialsPrompt =
                        NdStrings.formatTwo ("AuthenticationRequiredPassword", ((NdRepositoryConnection) connection).getRepositoryName (), user);
            }
        }
        // The prompt is stored before throwing, so the caller can read it through
        // getRequestCredentialsPrompt after catching.
        throw new NdRepositoryException(new NdRmaAuthenticationRequiredException ());

    }

    /**
     * A user counts only if it is non-null and not blank after trim; the password is checked only
     * in non-interactive mode or for admin. Example: interactive, ordinary request, user "bob"
     * stored, password null: the result is true.
     */
    private boolean hasRequiredCredentials ()
    {
        boolean result = true;

        if (userRequired)
        {
            result = result && (getCurrentUser () != null && getCurrentUser ().trim ().length () > 0);
        }
        if (passwordRequired && (!interactive || requestingAdminCredentials))
        {
            result = result && (getCurrentPassword () != null && getCurrentPassword ().trim ().length () > 0);
        }
        return result;
    }

    /**
     * Depends on the flags left by the last getCredentials call, so it is meaningful only after
     * one.
     */
    public boolean isCredentialsRequired ()
    {
        return !hasRequiredCredentials ();
    }

    public boolean isUserRequired ()
    {
        return userRequired;
    }

    public boolean isPasswordRequired ()
    {
        return passwordRequired;
    }

    public boolean isRequestingAdminCredentials ()
    {
        return requestingAdminCredentials;
    }

    public boolean isRequestingWorkspaceCredentials ()
    {
        return requestingWorkspaceCredentials;
    }

    public String getRequestCredentialsPrompt ()
    {
        return requestCredentialsPrompt;
    }

    private String getCurrentUser ()
    {
        String result;

        if (requestingAdminCredentials)
        {
            result = adminUser;
        }
        else
        {
            if (requestingWorkspaceCredentials)
            {
                result = workspaceUser;
            }
            else
            {
                result = user;
            }
        }
        return result;
    }

    private void setCurrentUser (String user)
    {
        if (requestingAdminCredentials)
        {
            this.adminUser = user;
        }
        else
        {
            if (requestingWorkspaceCredentials)
            {
                this.workspaceUser = user;
            }
            else
            {
                this.user = user;
            }
        }
    }

    /**
     * Writes into the pair selected by the last getCredentials call; before any call, both flags
     * are false and the ordinary pair is set.
     */
    public void setUser (String user)
    {
        setCurrentUser (user);
    }

    private String getCurrentPassword ()
    {
        String result;

        if (requestingAdminCredentials)
        {
            result = adminPassword;
        }
        else
        {
            if (requestingWorkspaceCredentials)
            {
                result = workspacePassword;
            }
            else
            {
                result = password;
            }
        }
        return result;
    }

    private void setCurrentPassword (String password)
    {
        if (requestingAdminCredentials)
        {
            this.adminPassword = password;
        }
        else
        {
            if (requestingWorkspaceCredentials)
            {
                this.workspacePassword = password;
            }
            else
            {
                this.password = password;
            }
        }
    }

    public void setPassword (String password)
    {
        setCurrentPassword (password);
    }
    /**
     * Also forces interactive back to true, whatever the constructor was given.
     */
    public void reset ()
    {
        userRequired = false;
        passwordRequired = false;
        requestingAdminCredentials = false;
        requestingWorkspaceCredentials = false;
        interactive = true;
        requestCredentialsPrompt = "";
        user = null;
        password = null;
        workspaceUser = null;
        workspacePassword = null;
        adminUser = null;
        adminPassword = null;
    }
}
