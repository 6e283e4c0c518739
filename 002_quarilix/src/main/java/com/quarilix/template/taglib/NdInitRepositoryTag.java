/*
 * Handles the end of a JSP tag that opens a repository connection and stores it in the HTTP
 * session. Tag attributes arrive through the setters. doEndTag turns them into a property table
 * for one of three back ends (file, LDAP through JNDI, or JDBC) and passes it to a new
 * NdTemplateManager. On success it stores that manager, plus a session binding listener built for
 * it, under fixed session keys. release() clears every attribute so no value carries over into the
 * handler's next use.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdTemplateManager;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;

/**
 * This class represents an initRepository tag <P>
 * 
 */

public class NdInitRepositoryTag
extends NdBaseTag
{
    private String  repositoryClass;
    private String  factory;
    private String  url;
    private String  name;
    private String  user;
    private String  password;
    private String  baseLocation;
    private String  type;
    private String  entryFactory;
    private String  driver;
    private String  accessor;
    private String  table;
    private String  jndi;
    // cm support
	private String cmConnectionType;
	/**
	 * These settings are read only when type is fileWithCM, and only in the file branch of
	 * doEndTag.
	 */
	private String cmHost;
	private String cmPort;
	private String cmPath;
	private String cmBranch;

	/**
	 * Type names are compared ignoring case, so "FILE" or "Ldap" also match.
	 */
	private static final String FILE_TYPE = "file";
	private static final String LDAP_TYPE = "ldap";
	private static final String JDBC_TYPE = "jdbc";
	// cm support
	private static final String FILE_WITH_CM_TYPE = "fileWithCM";
	
    /**
     * Each setter only stores the raw attribute string; all validation and defaulting happens in
     * doEndTag.
     */
    public void setFactory ( String value ) { factory = value; }
    public void setUrl ( String value ) { url = value; }
    public void setName ( String value ) { name = value; }
    public void setUser ( String value ) { user = value; }
    public void setPassword ( String value ) { password = value; }
    public void setEntryFactory ( String value ) { entryFactory = value; }
    public void setType ( String value ) { type = value; }
    public void setBaseLocation ( String value ) { baseLocation = value; }
    public void setRepositoryClass ( String value ) { repositoryClass = value; }
    public void setJndi ( String value ) { jndi = value; }
    public void setDriver ( String value ) { driver = value; }
    public void setAccessor ( String value ) { accessor = value; }
    public void setTable ( String value ) { table = value; }
    // cm support
	public void setCmConnectionType ( String value ) { cmConnectionType = value; }
	public void setCmHost ( String value ) { cmHost = value; }
	public void setCmPort ( String value ) { cmPort = value; }
	public void setCmPath ( String value ) { cmPath = value; }
	public void setCmBranch ( String value ) { cmBranch = value; }

	/**
     * Processes the end tag
     *
     * @throws JspException
     *		    an exception occurs while processing the end tag
     *
     *
     */
    public int doEndTag() throws JspException
    {
        // Both session attributes are set only once the connection is made, so a page that
        // throws below leaves no unconnected template manager in the session.
        NdTemplateManager tm = new NdTemplateManager();

        // A Hashtable rejects null values, so every optional attribute is put only after a null
        // check; most are also skipped when empty.
        Hashtable properties = new Hashtable();

        if ( name != null )
            properties.put ( "com.quarilix.repository.base.repositoryname", name );

        // The back end is chosen in this order. The file branch wins when jndi and type are both
        // missing, when either equals "file", or when type is "fileWithCM". LDAP is next and is
        // matched on jndi or type. JDBC is matched on type alone, so jndi="ldap" with type=null
        // reaches LDAP, but jndi="jdbc" with type=null falls through to the unknown-type error.
        // The constant goes first in the fileWithCM test, so a null type just yields false.
        if ( ( jndi == null && type == null ) ||
             ( jndi != null && jndi.equalsIgnoreCase ( FILE_TYPE ) ) ||
             ( type != null && type.equalsIgnoreCase ( FILE_TYPE ) ) ||
            FILE_WITH_CM_TYPE.equalsIgnoreCase ( type ) // cm support
           )
        {
            // An empty class name counts as missing; the default is written back into the field
            // and stays there until release().
            if ( repositoryClass == null || repositoryClass.length() == 0 )
            {
                repositoryClass = "com.quarilix.repository.file.NdFileRepository";
            }

            // A blank base location aborts the tag before any connection is tried.
            if ( baseLocation == null || baseLocation.length() <= 0 )
            {
                throw new JspException (
                    NdStrings.formatOne ( "AttributeIsNull", "baseLocation" ) );
            }

            properties.put ( "com.quarilix.repository.file.baselocation",
                             baseLocation );
            // Credentials are optional for the file back end and are added only when non-empty.
            if ( user != null && user.length() > 0 )
                properties.put ( "file.repository.user.id",
                                 user );
            if ( password != null && password.length() > 0 )
                properties.put ( "file.repository.user.password",
                                 password );

			// cm support here...
			if (FILE_WITH_CM_TYPE.equalsIgnoreCase(type))
			{
				// Each configuration-management setting is independent and optional; blank ones
				// are left out of the table rather than passed as empty strings.
				if (cmConnectionType != null && cmConnectionType.length() > 0)
				{
					properties.put(
						"cm.connection.type",
						cmConnectionType);
				}
				
				if (cmHost != null && cmHost.length() > 0)
				{
					properties.put(
						"cm.connection.host",
						cmHost);
				}
				
				if (cmPort != null && cmPort.length() > 0)
				{
					properties.put(
						"cm.connection.port",
						cmPort);
				}
				
				if (cmPath != null && cmPath.length() > 0)
					properties.put(
						"cm.connection.path",
						cmPath);
				
				if (cmBranch != null && cmBranch.length() > 0)
					properties.put(
						"cm.connection.branch",
						cmBranch);
			}
        }
        else if ( ( jndi != null && jndi.equalsIgnoreCase ( LDAP_TYPE ) ) ||
                  ( type != null && type.equalsIgnoreCase ( LDAP_TYPE ) ) )
        {
            if ( repositoryClass == null || repositoryClass.length() == 0 )
            {
                repositoryClass = "com.quarilix.repository.jndi.NdJndiLdapRepository";
            }

            // When no factory is given, the standard JDK LDAP context factory class is used; like
            // repositoryClass, the default is kept in the field.
            if ( factory == null || factory.length() == 0 )
            {
                factory = "com.sun.jndi.ldap.LdapCtxFactory";
            }

            properties.put ( "java.naming.factory.initial", factory );

            // The LDAP repository is always configured as attribute-based; no tag attribute
            // changes this.
            properties.put ( "com.quarilix.repository.jndi.repositorytype",
                "attribute-based" );

            // Unlike the file branch, LDAP requires user, password and url, checked in that order,
            // and the exception names the first one missing.
            if ( user != null && user.length() > 0 )
        { properties.put ( "java.naming.security.principal", user ); }
            else
            {
                throw new JspException (
                    NdStrings.formatOne ( "AttributeIsNull", "user" ) );
            }

            if ( password != null && password.length() > 0 )
         { properties.put ( "java.naming.security.credentials", password ); }
            else
            {
                throw new JspException (
                    NdStrings.formatOne ( "AttributeIsNull", "password" ) );
            }

            if ( url != null && url.length() > 0 )
        { properties.put ( "java.naming.provider.url", url ); }
            else
            {
                throw new JspException (
                    NdStrings.formatOne ( "AttributeIsNull", "url" ) );
            }
        }
        else if ( ( type != null && type.equalsIgnoreCase ( JDBC_TYPE ) ) )
        {
            if ( repositoryClass == null || repositoryClass.length() == 0 )
            {
                repositoryClass = "com.quarilix.repository.jdbc.NdJdbcRepository" ;
            }
 
            // For JDBC only url and table are required; driver, user, password and accessor are
            // passed on when present and otherwise omitted.
            if ( driver != null && driver.length() > 0 )
        { properties.put ( "JDBC.driver", driver ); }

            if ( url != null && url.length() > 0 )
        { properties.put ( "JDBC.database.url", url ); }
            else
            {
                throw new JspException (
                    NdStrings.formatOne ( "AttributeIsNull", "url" ) );
            }

            if ( user != null && user.length() > 0 )
        { properties.put ( "JDBC.username", user ); }

            if ( password != null && password.length() > 0 )
          { properties.put ( "JDBC.password", password ); }

            if ( accessor != null && accessor.length() > 0 )
         { properties.put ( "JDBC.accessor.class", accessor ); }

            if ( table != null && table.length() > 0 )
         { properties.put ( "JDBC.repository.table", table ); }
            else
            {
                throw new JspException (
                    NdStrings.formatOne ( "AttributeIsNull", "table" ) );
            }
        }
        else
        {
            // Any type not matched above is reported with its raw value, which may be null when
            // only an unmatched jndi value was given.
            throw new JspException (
                NdStrings.formatTwo ( "AttributeIsUnknown",
                                      "type", type ) );
        }

        // Every branch that reaches this point has set a non-empty repositoryClass, so this put
        // never receives null.
        properties.put ( "com.quarilix.repository.base.repositoryclass", repositoryClass );

        try
        {
            tm.connectToRepository ( properties );
        }
        catch ( Exception e )
        {
            // The wrapping JspException carries only e.toString(); the original exception is not
            // attached as a cause.
            throw new JspException (
                                   NdStrings.formatOne ( "ErrorWhileConnectingToRepository",
                   e.toString() ) );
        }

        // set tm in the session
        setSessionAttribute ( "com.quarilix.session.templateManager", tm );

        // add a HttpSessionBindingListener to the session
        setSessionAttribute ( "com.quarilix.session.bindingListener",
            NdJspSupport.createHttpSessionBindingListener ( tm ) );
     
        logMessage ( NdStrings.getString ( "ConnectionEstablished" ) );

        // must be executed last
        super.doEndTag();

        // EVAL_PAGE lets the container go on evaluating the rest of the page.
        return EVAL_PAGE;
    }

    /**
     * Release all allocated resources.
     */
    public void release()
    {
        // Clearing includes the defaults doEndTag wrote into repositoryClass and factory, and
        // happens before the base class releases its own state.
        repositoryClass = null;
        factory = null;
        url = null;
        name = null;
        user = null;
        password = null;
        baseLocation = null;
        type = null;
        entryFactory = null;
        driver = null;
        accessor = null;
        table = null;
        jndi = null;
        // cm support
        cmConnectionType = null;
        cmHost = null;
        cmPort = null;
        cmPath = null;
        cmBranch = null;

        super.release();
    }
}
