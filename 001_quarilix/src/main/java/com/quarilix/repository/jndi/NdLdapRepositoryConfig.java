/*
 * Holds the LDAP connection settings for a JNDI repository and converts them to and from the JNDI
 * environment table that the repository service uses. Built from a table, it copies the known keys
 * into fields through applyArgs and keeps that table. Built empty, it is filled through setters,
 * and getJndiArgs builds the table on its first call and caches it. equals compares the base
 * settings and then five LDAP fields. readResource and writeResource hand persistence to the
 * default config loader and writer, turning their checked exceptions into runtime ones.
 */
package com.quarilix.repository.jndi;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.legacy.NdRepositoryConfig;
import com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig;

import java.util.Hashtable;

import javax.naming.Context;

/** Configuration information for LDAP repositories. 
 */
public class NdLdapRepositoryConfig extends NdJndiRepositoryConfig {

        /** Attributes. 
         */
    private String ldapUrl;
    private String ldapUser;
    private String ldapUserCredentials;
    private String ldapNamingFactoryInitial;
    private String ldapRepositoryType;
    /**
     * Either the caller's table from the constructor or one built by getJndiArgs; once set, it is
     * returned as it is.
     */
    private Hashtable jndiArgs;

    /** Constructs an <code>NdLdapRepositoryConfig</code>. */
    public NdLdapRepositoryConfig() {
    } // NdLdapRepositoryConfig()

    /** Constructs an <code>NdLdapRepositoryConfig</code>. */
    public NdLdapRepositoryConfig(Hashtable args) {
        // The caller's table is kept, so getJndiArgs returns that same object and never rebuilds
        // it; setters called later do not change what it returns.
        jndiArgs = args;
        applyArgs(args);
    } // NdLdapRepositoryConfig()

    /** Applies JNDI <code>NdRepositoryService</code> args to actual instance properties. */
    private void applyArgs(Hashtable args) {
        String arg;
        // The base settings are overridden only when their key is present, so missing keys leave
        // the inherited values as they were.
        arg = (String)args.get("com.quarilix.repository.base.repositoryname");
        if(arg != null) {
            setRepositoryName(arg);
        }
        arg = (String)args.get("com.quarilix.repository.base.repositoryclass");
        if(arg != null) {
            setRepositoryClassName(arg);
        }
        arg = (String)args.get("com.quarilix.repository.base.entryfactoryclass");
        if(arg != null) {
            setEntryFactoryClassName(arg);
        }
        // The LDAP fields are assigned directly, so a missing key sets the field to null. The
        // casts expect String values, and any other type throws ClassCastException.
        ldapUrl = (String)args.get(Context.PROVIDER_URL);
        ldapUser = (String)args.get(Context.SECURITY_PRINCIPAL);
        ldapUserCredentials = (String)args.get(Context.SECURITY_CREDENTIALS);
        ldapRepositoryType = (String)args.get("com.quarilix.repository.jndi.repositorytype");
        ldapNamingFactoryInitial = (String)args.get(Context.INITIAL_CONTEXT_FACTORY);
        // A missing or empty factory becomes the JDK LDAP context factory, so after applyArgs this
        // field is never null; the no-argument constructor leaves it null until the setter runs.
        if (ldapNamingFactoryInitial == null || ldapNamingFactoryInitial.length() == 0) {
            ldapNamingFactoryInitial = "com.sun.jndi.ldap.LdapCtxFactory";
        }
    } // applyArgs(Hashtable args)

    /** Gets the LDAP URL. */
    public String getLdapUrl() {
        return ldapUrl;
    } // getLdapUrl()

    /** Sets the LDAP URL. */
    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    } // setLdapUrl()

    /** Gets the LDAP repository type. */
    public String getLdapRepositoryType() {
        return ldapRepositoryType;
    } // getLdapRepositoryType()

    /** Sets the LDAP repository type. */
    public void setLdapRepositoryType(String ldapRepositoryType) {
        this.ldapRepositoryType = ldapRepositoryType;
    } // setLdapRepositoryType()

    /** Gets the LDAP user. */
    public String getLdapUser() {
        return ldapUser;
    } // getLdapUser()

    /** Sets the LDAP user. */
    public void setLdapUser(String ldapUser) {
        this.ldapUser = ldapUser;
    } // setLdapUser()

    /** Gets the LDAP user credentials. */
    public String getLdapUserCredentials() {
        return ldapUserCredentials;
    } // getLdapUserCredentials()

    /** Sets the LDAP user credentials. */
    public void setLdapUserCredentials(String ldapUserCredentials) {
        this.ldapUserCredentials = ldapUserCredentials;
    } // setLdapUserCredentials()

    /** Gets the initial naming factory implementation. */
    public String getLdapNamingFactoryInitial() {
        return ldapNamingFactoryInitial;
    } // getLdapNamingFactoryInitial()

    /** Sets the initial naming factory implementation; falls back to the LDAP factory when none is given. */
    public void setLdapNamingFactoryInitial(String ldapNamingFactoryInitial) {
        // Applies the same default as applyArgs: for example, passing "" stores the LDAP context
        // factory class name.
        if (ldapNamingFactoryInitial == null || ldapNamingFactoryInitial.length() == 0) {
            ldapNamingFactoryInitial = "com.sun.jndi.ldap.LdapCtxFactory";
        }
        this.ldapNamingFactoryInitial = ldapNamingFactoryInitial;
    } // setLdapNamingFactoryInitial()

    /** Gets JNDI <code>NdRepositoryService</code> args based on actual instance properties. */
    public Hashtable getJndiArgs() {
        // Returns the cached table, so properties must be set before the first call for them to
        // appear in it.
        if (jndiArgs != null) {
            return jndiArgs;
        }
        // Only non-null values are put, because Hashtable.put throws NullPointerException on a
        // null value.
        jndiArgs = new Hashtable();
        String arg;
        arg = getRepositoryName();
        if(arg != null) {
            jndiArgs.put("com.quarilix.repository.base.repositoryname", arg);
        }
        arg = getRepositoryClassName();
        if(arg != null) {
            jndiArgs.put("com.quarilix.repository.base.repositoryclass", arg);
        }
        arg = getEntryFactoryClassName();
        if(arg != null) {
            jndiArgs.put("com.quarilix.repository.base.entryfactoryclass", arg);
        }
        if(ldapUrl != null) {
            jndiArgs.put(Context.PROVIDER_URL, ldapUrl);
        }
        if(ldapUser != null) {
            jndiArgs.put(Context.SECURITY_PRINCIPAL, ldapUser);
        }
        if(ldapUserCredentials != null) {
            jndiArgs.put(Context.SECURITY_CREDENTIALS, ldapUserCredentials);
        }
        if(ldapRepositoryType != null) {
            jndiArgs.put("com.quarilix.repository.jndi.repositorytype", ldapRepositoryType);
        }
        if(ldapNamingFactoryInitial != null) {
            jndiArgs.put(Context.INITIAL_CONTEXT_FACTORY, ldapNamingFactoryInitial);
        }
        // The version manager config is stored as an object, not a string, and applyArgs does not
        // read it back.
        NdRepositoryVersionManagerConfig vmConfig = getRepositoryVersionManagerConfig();
        if (vmConfig != null) {
            jndiArgs.put("com.quarilix.repository.config.versionManagerConfig", vmConfig);
        }
        return jndiArgs;
    } // getJndiArgs()

    /** Determines if repository configuration information is equivalent. */
    public boolean equals(NdRepositoryConfig config) {
        
        String url1;
        String url2;
        String user1;
        String user2;
        String pwd1 = null;
        String pwd2 = null;
        String typ1;
        String typ2;
        String namingFactoryInitial1;
        String namingFactoryInitial2;

        // The type check and the base comparison run before any LDAP field is read, so a config of
        // another class is unequal without the cast being attempted.
        if (!(config instanceof NdLdapRepositoryConfig)) {
            return false;
        }
        NdLdapRepositoryConfig ldapConfig = (NdLdapRepositoryConfig) config;

        if (!super.equals(config)) {
            return false;
        }

        url1 = ldapUrl;
        url2 = ldapConfig.getLdapUrl();
        user1 = ldapUser;
        user2 = ldapConfig.getLdapUser();
        pwd1 = ldapUserCredentials;
        pwd2 = ldapConfig.getLdapUserCredentials();
        typ1 = ldapRepositoryType;
        typ2 = ldapConfig.getLdapRepositoryType();
        namingFactoryInitial1 = ldapNamingFactoryInitial;
        namingFactoryInitial2 = ldapConfig.getLdapNamingFactoryInitial();

        // Each field follows the same rule: null on exactly one side is unequal, both null is
        // equal, and otherwise String.equals decides, case-sensitively. For example, a null URL
        // and "" are unequal, and configs that differ only in credentials are unequal.
        if ((url1 != null && url2 == null) ||
            (url1 == null && url2 != null))
        {
            return false;
        }
        if (url1 != null &&
            !url1.equals(url2))
        {
            return false;
        }

        if ((user1 != null && user2 == null) ||
            (user1 == null && user2 != null))
        {
            return false;
        }
        if (user1 != null &&
            !user1.equals(user2))
        {
            return false;
        }

        if ((pwd1 != null && pwd2 == null) ||
            (pwd1 == null && pwd2 != null))
        {
            return false;
        }
        if (pwd1 != null &&
            !pwd1.equals(pwd2))
        {
            return false;
        }

        if ((typ1 != null && typ2 == null) ||
            (typ1 == null && typ2 != null))
        {
            return false;
        }
        if (typ1 != null &&
            !typ1.equals(typ2))
        {
            return false;
        }

        // A config built from a table with no factory holds the LDAP default, while a no-argument
        // config holds null, so the two differ here even when nothing else was set.
        if ((namingFactoryInitial1 != null && namingFactoryInitial2 == null) ||
            (namingFactoryInitial1 == null && namingFactoryInitial2 != null))
        {
            return false;
        }
        if (namingFactoryInitial1 != null &&
            !namingFactoryInitial1.equals(namingFactoryInitial2))
        {
            return false;
        }

        return true;
    } // equals(NdRepositoryConfig config)

   /** Reads the configuration from a dynamic object. 
    * @param  input the dynamic object to read from
    */
   public void readResource(NdDynObjObject input) {
       // The default loader is cast to NdDynObjConfigLoader, and it fills this object's properties
       // from the input. Each of the five checked exceptions is wrapped in a runtime exception, so
       // callers need no throws clause.
       try {
           ((NdDynObjConfigLoader)NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader()).readResource(this, input);
       } catch (java.lang.reflect.InvocationTargetException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (IllegalAccessException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (java.lang.InstantiationException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (java.beans.IntrospectionException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (java.lang.ClassNotFoundException ex) {
           throw new  NdRepositoryRuntimeException(ex);
       }
   } // readResource(NdDynObjObject)

   /** Writes the configuration to a dynamic object. 
    * @return the dynamic object
    */
   public NdDynObjObject writeResource() {
       // Every catch below throws, so output is returned only after a successful write.
       NdDynObjObject output = null;
       NdDynObjConfigWriter configWriter;
       configWriter = (NdDynObjConfigWriter)NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
       try {
           output = configWriter.writeResource(this); 
       } catch (java.lang.reflect.InvocationTargetException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (IllegalAccessException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (java.lang.InstantiationException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (java.beans.IntrospectionException ex) {
           throw new NdRepositoryRuntimeException(ex);
       } catch (java.lang.ClassNotFoundException ex) {
           throw new  NdRepositoryRuntimeException(ex);
       }
       return output;
   } // writeResource()

   /** Test for whether configuration information can be used in a repository. 
    *  Allows subclasses to control whether particular configuration information can be used.
    */
   public boolean useInConfig(String config) {
       // Accepts every config string; subclasses may override this to refuse some.
       return true;
   } // useInConfig(String config)

} // NdLdapRepositoryConfig
