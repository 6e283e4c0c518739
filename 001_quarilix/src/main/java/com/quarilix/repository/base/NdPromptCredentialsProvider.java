/*
 * Builds credentials for a connection, asking on the console for any user name or password its
 * stored credentials lack. getCredentials creates a fresh credentials object from the connection's
 * factory and checks which stored parts are null. It prints a header naming the system, then reads
 * each missing part as one line of standard input into the fresh object. When nothing is missing,
 * the stored credentials are returned as they are and the fresh object is dropped.
 */
package com.quarilix.repository.base;

import com.quarilix.security.NdSecurableConnection;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.credentials.NdAdminConnection;
import com.quarilix.util.credentials.NdAdminCredentialsProvider;
import com.quarilix.util.credentials.NdBaseConnection;
import com.quarilix.util.credentials.NdBaseCredentials;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This is a simple implementation of an NdCredentialsProvider. It prompts for
 * the credentials on the console if all the needed parts were not provided in
 * the connection instance.
 *
 * <P>Tag Summary
 * <DIV><P><TABLE WIDTH="100%" BORDER="1" CELLSPACING="0" CELLPADDING="3">
 * <TR><TD><B>Tag</B></TD><TD><B>Description</B></TD></TR>
 * <TR><TD>@quarilix.level</TD><TD>public</TD></TR>
 * <TR><TD>@quarilix.usage</TD><TD>The desktop client application can use this
 * class to prompt for a user and password for example, or for a repository
 * access.</TD></TR>
 * <TR><TD>@quarilix.definedby</TD><TD>com.quarilix.repository.base.NdCredentialsProvider</TD></TR>
 * <TABLE></DIV><P>
 */
public class NdPromptCredentialsProvider
implements NdCredentialsProvider,
           NdAdminCredentialsProvider
{
  public NdBaseCredentials getCredentials(NdBaseConnection connection)
  throws NdWrappedException
  {
    NdBaseCredentials creds = connection.getCredentials();
    NdBaseCredentialsFactory credsFactory = connection.getCredentialsFactory();
    NdBaseCredentials result = credsFactory == null ? null :
                                 credsFactory.newCredentials();
    // A null factory, a null new object or a type other than NdUserCredentials all throw here,
    // with "null" as the class name in the first two cases.
    if (!(result instanceof NdUserCredentials))
    {
      String className = result != null ? result.getClass().getName() : "null";

      throw new NdRepositoryException(
         NdStrings.formatWithArg("UnknownCredentialClass", className));
    }

    String sysDesc;

    // The description is used only in the prompt header.
    if (connection instanceof NdSecurableConnection)
    {
      sysDesc = ((NdSecurableConnection) connection).getSystemDescription();
    }
    else
    {
      sysDesc = connection.getName();
    }

    boolean prompUserName = false;
    boolean prompPassword = false;
    // A flag is set only when the stored credentials are of the matching type and that field is
    // null, so null stored credentials set neither flag and null is returned.
    if (creds instanceof NdUserCredentials &&
        (((NdUserCredentials)creds).getUser() == null))
    {
      prompUserName = true;
    }

    if (creds instanceof NdUserPasswordCredentials &&
        (((NdUserPasswordCredentials)creds).getPassword() == null))
    {
      prompPassword = true;
    }

    try
    {
      if (prompUserName || prompPassword)
      {
        if (connection instanceof NdAdminConnection)
        {
          System.out.println(
             NdStrings.formatWithArg("PleaseInputAdminCredentialsFor",
                                     sysDesc));
        }
        else
        {
          System.out.println(
             NdStrings.formatWithArg("PleaseInputCredentialsFor",
                                     sysDesc));
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

        // When both flags are set, the user is read first and the password prompt that follows
        // carries no user name.
        if (prompUserName)
        {
          System.out.print(NdStrings.get("User"));
          System.out.flush();

          ((NdUserCredentials)result).setUser(in.readLine());

          // When only the user is prompted, the stored password is copied across so the result
          // still has one.
          if (!prompPassword && creds instanceof NdUserPasswordCredentials &&
              result instanceof NdUserPasswordCredentials)
          {
            ((NdUserPasswordCredentials)result).setPassword(
               ((NdUserPasswordCredentials)creds).getPassword());
          }
        }

        if (prompPassword)
        {
          String user;
          if (prompUserName)
          {
            System.out.print(NdStrings.get("Password"));
          }
          else
          {
            // When only the password is prompted, the stored user is copied into the result and
            // named in the prompt.
            user = ((NdUserCredentials)creds).getUser();
            ((NdUserPasswordCredentials)result).setUser(user);
            System.out.print(NdStrings.formatWithArg("PasswordFor", user));
          }
          System.out.flush();

          ((NdUserPasswordCredentials)result).setPassword(in.readLine());
        }
      }
      else
      {
        result = creds;
      }
    }
    catch (IOException e)
    {
      // Console read failures are reported as repository errors.
      throw new NdRepositoryException(e);
    }
    return result;
  }
}
