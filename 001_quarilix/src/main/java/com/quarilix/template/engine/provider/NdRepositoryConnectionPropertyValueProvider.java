/*
 * Turns a repository connection XML into one chosen property of the loaded connection, returned as
 * a string for the template engine. setArgs stores the connection XML and the property name in
 * instance fields, and reset clears them. getInstantiationValue, which getDisplayValue also calls,
 * reads those fields, loads the connection with the default connection loader and branches on the
 * property name. A static descriptor table answers argument lookups by name, while
 * getArgumentDescriptors describes the same two arguments for the design tool and offers the
 * twelve property names as choices. The property argument has to be set before a value is
 * requested, because it is checked first.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.util.Hashtable;

/**
 * Given a repository connecion instance XML, returns some property value for it.
 */
public class NdRepositoryConnectionPropertyValueProvider extends NdDefaultTemplateValueProvider
   implements NdTemplateLogicalValueProvider, NdProviderArgInfo, NdDesignProvider {
   /**
    * These argument names are the keys in argDescriptors, the names matched in setArgs and the
    * names given to the design-time argument objects, so all three places must use the same text.
    */
   public static final String ARG_REP_CONN_XML = "Connection XML";
   public static final String ARG_REP_CONN_PROPERTY = "Property";
   
   /**
    * Each property name is both the value stored for the Property argument and the label shown in
    * the design tool; getInstantiationValue matches it with equals, so the text must match
    * exactly, including case and spaces.
    */
   private static final String PROP_IS_VERSIONED = "is repository versioned";
   private static final String PROP_CONNECTION_CLASS = "connection class";
   private static final String PROP_REPOSITORY_NAME = "repository name";
   private static final String PROP_REPOSITORY_FOLDER = "repository folder";
   private static final String PROP_LDAP_URL = "LDAP repository URL";
   private static final String PROP_LDAP_INITIAL_CONTEXT = "LDAP repository InitialContext";
   private static final String PROP_DB_ACCESSOR = "database repository accessor";
   private static final String PROP_DB_TABLE = "database repository table";
   private static final String PROP_DB_URL = "database repository URL";
   private static final String PROP_DB_JDBC_DRIVER = "database jdbc driver";
   private static final String PROP_CONNECTION_USER = "connection user";
   private static final String PROP_CONNECTION_PASSWORD = "connection password";

   /**
    * Per-instance state: setArgs fills these fields, reset clears them, and getInstantiationValue
    * reads them.
    */
   private String connectionXml;
   private String property;

   /**
    * Static and shared by every instance; it is filled once in the static block below. A capacity
    * of 3 with load factor 1 holds the two entries without rehashing.
    */
   private static Hashtable argDescriptors = new Hashtable(3, 1);

   static {
      argDescriptors.put(ARG_REP_CONN_XML, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
      argDescriptors.put(ARG_REP_CONN_PROPERTY, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
   }

   public NdRepositoryConnectionPropertyValueProvider() {
   }

   /**
    * Sets the value of a static argument.
    *
    * @param context The provider context.
    * @param args Provider arguments.
    */
   public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
      throws NdTemplateException {
      // Arguments are applied in array order, so a later entry with the same name replaces an
      // earlier one; names that match neither argument are ignored.
      for (int i = 0; i < args.length; i++) {
         String name = args[i].getName();
         String value = args[i].getValue();

         // A null or empty value is skipped, not stored, so an earlier value stays in place; for
         // example, passing "" for Property keeps whatever property was set before.
         if ((value == null) || (value.length() <= 0))
            continue;

         if (name.equals(ARG_REP_CONN_XML)) {
            connectionXml = value;
         }
         else if (name.equals(ARG_REP_CONN_PROPERTY)) {
            property = value;
         }
      }
   }

   /**
    * Resets the value of a this provider. This clears all static arguments.
    *
    * @param context Argument providing current context, which may be ignored.
    * @see NdProviderContext
    */
   public void reset(NdProviderContext context) throws NdTemplateException {
      // clear out all cached values for arguments
      connectionXml = null;
      property = null;
   }

   public String getInstantiationValue(NdProviderContext args) throws NdTemplateException {
      // This runs before the XML check, so the property name is required even when no connection
      // XML is given.
      requireProperty(args);
      // XML made only of whitespace is treated as absent and goes to the else branch.
      if ((connectionXml != null) && (connectionXml.trim().length() > 0)) {
         try {
            NdWorkspaceConnection connection = null;
            try {
               // Create a default connection loader to parse the XML
               NdRepositoryConnectionLoader loader =
                  NdRepositoryConnectionLoader.getDefaultConnectionLoader(args.getClassLoadingContext());
               // The cast assumes the loader returns a workspace connection; a ClassCastException
               // here is caught by the outer catch and wrapped.
               connection = (NdWorkspaceConnection) loader.load(new StringBuffer(connectionXml));
            }
            catch (NdRepositoryException ex) {
               // A parse failure is reported with a localized message and is not treated as an
               // ordinary failure.
               throw new NdTemplateException(ex, NdStrings.getString("ParseRepositoryConnectionXMLError"));
            }

            // The versioned property is handled before the null-connection check because it
            // answers "false" where the other properties answer "".
            if (property.equals(PROP_IS_VERSIONED)) {
               if (connection == null)
                  return "false";

               Boolean isVersioned = null;

               try {
                  // When the XML describes the same repository as the provider context and a
                  // project is open, the project's own connection context decides; otherwise
                  // isVersioned stays null and the fallback below is used.
                  boolean sameAsCurrent =
                     NdPromProviderUtil.isRepositorySameAsProviderContextRepository(args, connection);

                  NdPromProject project = NdPromProviderUtil.getPromProject(args);

                  if (sameAsCurrent && project != null) {
                     isVersioned = project.getRomConnectionContext().
                        isVersionControlledRepository() ? Boolean.TRUE : Boolean.FALSE;
                  }

                  // The fallback asks the shared connection manager for the connection's
                  // workspace; project may be null at this point.
                  if (isVersioned == null) {
                     isVersioned =
                        NdPromProjectUtil.getSharedRepositoryConnectionManager(connection, project).
                           getWorkspace().isVersioned() ? Boolean.TRUE : Boolean.FALSE;
                  }

                  // isVersioned only ever holds Boolean.TRUE or Boolean.FALSE, so an identity
                  // comparison is enough.
                  return isVersioned == Boolean.TRUE ? "true" : "false";
               }
               catch (Exception ex) {
                  // Any failure while working out versioning gives "false" and no exception.
                  ; // Ignore, false
               }

               return "false";
            }

            // For every property other than the versioned one, a null connection gives an empty
            // string.
            if (connection == null) return "";
            if (property.equals(PROP_CONNECTION_CLASS))
               return connection.getClass().getName();

            if (property.equals(PROP_REPOSITORY_NAME))
               return connection.getRepositoryName();

            // The type-specific properties return null when the connection is not of the matching
            // class, in contrast to the "" returned for a null connection.
            if (property.equals(PROP_REPOSITORY_FOLDER)) {
               if (connection instanceof NdFileRepositoryConnection)
                  return ((NdFileRepositoryConnection) connection).getRepositoryFolder();
               else
                  return null;
            }

            if (property.equals(PROP_LDAP_URL)) {
               if (connection instanceof NdJndiLdapRepositoryConnection)
                  return ((NdJndiLdapRepositoryConnection) connection).getJndiUrl();
               else
                  return null;
            }

            if (property.equals(PROP_LDAP_INITIAL_CONTEXT)) {
               if (connection instanceof NdJndiLdapRepositoryConnection)
                  return ((NdJndiLdapRepositoryConnection) connection).getInitialContextFactory();
               else
                  return null;
            }

            if (property.equals(PROP_DB_ACCESSOR)) {
               if (connection instanceof NdJdbcRepositoryConnection)
                  return ((NdJdbcRepositoryConnection) connection).getJdbcAccessor();
               else
                  return null;
            }

            if (property.equals(PROP_DB_TABLE)) {
               if (connection instanceof NdJdbcRepositoryConnection)
                  return ((NdJdbcRepositoryConnection) connection).getJdbcTable();
               else
                  return null;
            }

            if (property.equals(PROP_DB_URL)) {
               if (connection instanceof NdJdbcRepositoryConnection)
                  return ((NdJdbcRepositoryConnection) connection).getJdbcUrl();
               else
                  return null;
            }

            if (property.equals(PROP_DB_JDBC_DRIVER)) {
               if (connection instanceof NdJdbcRepositoryConnection)
                  return ((NdJdbcRepositoryConnection) connection).getJdbcDriver();
               else
                  return null;
            }

            // The user and password properties apply to any connection type, so they need no
            // instanceof check.
            if (property.equals(PROP_CONNECTION_USER))
               return connection.getUser();

            if (property.equals(PROP_CONNECTION_PASSWORD))
               return connection.getPassword();

            // A property name that matches none of the known names gives null.
            return null;
         }
         catch (Exception ex) {
            // This also catches the parse exception thrown above and wraps it again, along with
            // any runtime failure from the getters.
            throw new NdTemplateException(ex);
         }
      }
      else {
         // The versioned property defaults to "false"...
         if (property.equals(PROP_IS_VERSIONED)) return "false";
      }

      // Reached only when the XML is absent or blank and the property is not the versioned one.
      return "";
   }

   /**
    * Reporting the missing argument is left to the inherited missingArgument.
    */
   private void requireProperty(NdProviderContext args) throws NdTemplateException {
      if (property == null) {
            missingArgument(ARG_REP_CONN_PROPERTY, args);
      }
   }

   /**
    * The display value comes from getInstantiationValue, so a preview parses the XML and may look
    * up the repository just as instantiation does.
    */
   public Object getDisplayValue(NdProviderContext args) throws NdTemplateException {
      return getInstantiationValue(args);
   }

   /**************************************************************************
    *                          NdProviderArgInfo
    *
    **************************************************************************/

   /**
    * Acquires the descriptor for a named argument.
    *
    * @param String argName. Name of the argument.
    * @return NdProviderArgDescriptor.
    */
   public NdProviderArgDescriptor getDescriptor(String argName)
      throws NdTemplateException {
      // The lookup is an exact, case-sensitive match on the static table; a null argName makes
      // Hashtable.get throw NullPointerException.
      NdProviderArgDescriptor descriptor =
         (NdProviderArgDescriptor) argDescriptors.get(argName);

      if (descriptor == null) {
         // Any name other than the two argument constants is reported as unsupported, with the
         // argument name and this class name formatted into the message.
         throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
      }

      return descriptor;
   }

   /**************************************************************************
    *
    *                          NdDesignProvider
    *
    **************************************************************************/

   /**
    * Returns the unique name of this provider for diagnostic purposes.
    */
   public String getProviderType(NdProviderContext arg)
      throws NdTemplateException {
      // A fixed, non-localized string, unlike the display name and description, which come from
      // NdStrings.
      return "Repository connection property provider";
   }

   /**
    * Returns the display name for this provider.
    *
    * @param arg Argument providing current context.
    * @see NdProviderContext
    */
   public String getDisplayName(NdProviderContext arg)
      throws NdTemplateException {
      return NdStrings.getString("RepositoryConnectionPropertyProviderDisplayName");
   }

   /**
    * Returns the description for this provider.
    *
    * @param arg Argument providing current context.
    * @see NdProviderContext
    */
   public String getDescription(NdProviderContext arg)
      throws NdTemplateException {
      return NdStrings.getString("RepositoryConnectionPropertyProviderDescription");
   }

   /**
    * Returns the key for the display name of the attribute type
    * that this provider is associated with.
    *
    * @param arg Argument providing current context.
    * @see NdProviderContext
    */
   public String getDisplayKey(NdProviderContext arg)
      throws NdTemplateException {
      return "CustomProvider";
   }

   /**
    * Defines provider arguments available in Template Builder.
    * 
    * @param args Argument providing current context.
    * @see NdProviderContext
    */
   public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext args)
      throws NdTemplateException {
      // This object describes the connection XML argument; it is mandatory and its default value
      // is an empty string.
      NdDesignProviderSingleArg optionNumberArg =
         new NdDesignProviderSingleArg(ARG_REP_CONN_XML);
      optionNumberArg.setDisplayName(NdStrings.getString("ConnectionXMLArg"));
      optionNumberArg.setDescription(NdStrings.getString("ConnectionXMLArgDesc"));
      optionNumberArg.setDefaultValue("");
      optionNumberArg.setMandatory(true);
      
      NdDesignProviderSelectableArg propertyArg =
         new NdDesignProviderSelectableArg(ARG_REP_CONN_PROPERTY);
      propertyArg.setDisplayName(NdStrings.getString("ConnectionPropertyArg"));
      propertyArg.setDescription(NdStrings.getString("ConnectionPropertyArgDesc"));
      // Both arrays list the same names in the same order, so the label at each position is the
      // same as the value stored at that position.
      String[] properties =
         { PROP_IS_VERSIONED, PROP_CONNECTION_CLASS, PROP_REPOSITORY_NAME,
            PROP_REPOSITORY_FOLDER, PROP_LDAP_URL, PROP_LDAP_INITIAL_CONTEXT,
            PROP_DB_ACCESSOR, PROP_DB_TABLE, PROP_DB_URL, PROP_DB_JDBC_DRIVER,
            PROP_CONNECTION_USER, PROP_CONNECTION_PASSWORD };
      String[] displayProperties =
         { PROP_IS_VERSIONED, PROP_CONNECTION_CLASS, PROP_REPOSITORY_NAME,
            PROP_REPOSITORY_FOLDER, PROP_LDAP_URL, PROP_LDAP_INITIAL_CONTEXT,
            PROP_DB_ACCESSOR, PROP_DB_TABLE, PROP_DB_URL, PROP_DB_JDBC_DRIVER,
            PROP_CONNECTION_USER, PROP_CONNECTION_PASSWORD };
      propertyArg.setChoices(properties);
      propertyArg.setDisplayChoices(displayProperties);
      // The connection class property is preselected as the default choice.
      propertyArg.setDefaultValue(PROP_CONNECTION_CLASS);
      propertyArg.setMandatory(true);
      
      NdDesignProviderArg[] arguments =
         { optionNumberArg, propertyArg };
      return arguments;
   }
}
