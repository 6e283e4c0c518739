/*
 * Turns a repository connection chosen by template arguments into serialized XML for template
 * instantiation, and maps that XML back to a short name for display. setArgs splits the Connection
 * argument into either a name or raw XML, and reset clears both. getInstantiationValue and
 * convertFromDisplayValue resolve a connection (the project's current one or a named workspace
 * connection) and hand it to serializeConnection, which temporarily prefixes the name with a
 * literal marker when it is the current repository. getDisplayValue, convertToDisplayValue and
 * getConnectionDisplayName read that marker back and collapse it to the localized
 * CURRENT_REPOSITORY_CONNECTION token. Argument state lives in instance fields, so setArgs must
 * run before the value methods.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.ConnectionConfigurationWriter;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;

import java.util.Hashtable;

/**
 * Provides a repository connection instance, either by name or xml.
 */
public class NdRepositoryConnectionInstanceProvider extends NdDefaultTemplateValueProvider
   implements NdProvidesDefaultValue, NdProviderArgInfo, NdDesignProvider {
   /**
    * Static argument that either names a connection or carries its XML; setArgs tells the two
    * apart by inspecting the value.
    */
   public static final String ARG_REP_CONNECTION = "Connection";
   /**
    * Static argument whose value is compared with NdBooleanProvider.DEFAULT_TRUE_VALUE to decide
    * whether line separators in produced XML are turned into spaces.
    */
   public static final String ARG_REMOVE_LINE_SEPARATORS = "remove-line-separators";
   /**
    * Display value that stands for the current repository connection.
    */
   public static final String CURRENT_REPOSITORY_CONNECTION = "<" + NdStrings.getString("CurrentRepository") + ">";
   /**
    * Connection name from setArgs, used only when connectionXml is not set; getInstantiationValue
    * fills it with the current-repository token when it is blank.
    */
   private String connectionName;
   /**
    * Connection XML from setArgs; getInstantiationValue also stores its own serialized result
    * here, so later calls take the XML branch until reset.
    */
   private String connectionXml;
   /**
    * Starts true and stays true when the argument is absent or empty, because setArgs skips empty
    * values.
    */
   private boolean removeLineSeparators = true;
   /**
    * Class-wide map from argument name to descriptor, read by getDescriptor; an initial capacity
    * of 3 with load factor 1 holds the two entries without rehashing.
    */
   private static Hashtable argDescriptors = new Hashtable(3, 1);

   static {
      argDescriptors.put(ARG_REP_CONNECTION, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
      argDescriptors.put(ARG_REMOVE_LINE_SEPARATORS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
   }

   public NdRepositoryConnectionInstanceProvider() {
   }

   /**
    * Sets the value of a static argument.
    *
    * @param context The provider context.
    * @param args    Provider arguments.
    */
   public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
      // Each argument overwrites earlier ones of the same name, so the last non-empty value wins;
      // unknown names are ignored.
      for (int i = 0; i < args.length; i++) {
         String name = args[i].getName();
         String value = args[i].getValue();

         // Null or empty values are skipped, which leaves the field at its current value rather
         // than clearing it.
         if ((value == null) || (value.length() <= 0)) {
            continue;
         }

         if (name.equals(ARG_REP_CONNECTION)) {
            // A value containing both '<' and '>' is taken as XML unless it starts with the
            // localized current-repository token. A plain name such as Dev goes to connectionName,
            // a value with markup goes to connectionXml, and the token itself goes to
            // connectionName.
            if ((value.indexOf('<') >= 0) && (value.indexOf('>') >= 0) && !value.startsWith(CURRENT_REPOSITORY_CONNECTION)) {
               connectionXml = value;
            }
            else {
               connectionName = value;
            }
         }
         else if (name.equals(ARG_REMOVE_LINE_SEPARATORS)) {
            // Any value other than the true constant, including the false constant or an
            // unrecognized word, turns removal off.
            removeLineSeparators = value.equals(NdBooleanProvider.DEFAULT_TRUE_VALUE);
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
      connectionName = null;
      connectionXml = null;
      // Back to the same default the field starts with, so a reset provider behaves like a newly
      // built one.
      removeLineSeparators = true;
   }

   /**
    * Returns the connection of the project found through the context, or null when the context is
    * null or no project is found.
    */
   private NdRepositoryConnection getCurrentRepositoryConnection(NdProviderContext args) {
      if (args == null) {
         return null;
      }

      NdRepositoryConnection connection = null;

      NdPromProject currentProject = NdPromProviderUtil.getPromProject(args);
      if (currentProject != null) {
         // Only the project is null-checked; its ROM connection context is used directly.
         connection = currentProject.getRomConnectionContext().getRepositoryConnection();
      }

      return connection;
   }

   /**
    * Writes the connection as XML. When abbreviateCurrentRepository is true, the name is
    * temporarily prefixed with the literal marker so that readers of the XML can tell it came from
    * the current repository. The connection object itself is renamed for the duration of the
    * write, and the name is restored in finally.
    */
   private String serializeConnection(NdRepositoryConnection conn, boolean abbreviateCurrentRepository)
      throws NdTemplateException {
      if (conn == null) {
         return null;
      }
      
      // Store the connection name so it can be restored on the way out
      String connectionName = conn.getName();
      // A null name becomes an empty string, and that empty string is also what gets restored
      // afterward.
      if (connectionName == null) connectionName = "";

      // If we should abbreviate the current repository, prepend the name
      // of the connection so we easily catch it when we read the XML
      // later...
      if (abbreviateCurrentRepository) {
         // A connection named Dev is written as "<current repository>Dev". This literal, not the
         // localized display token, is what getConnectionDisplayName and
         // isCurrentRepositoryConnectionXml test for.
         String newName = "<current repository>" + connectionName;
         // Mutate the object name
         conn.setName(newName);
      }
      
      String connectionXML = null;
      try {
         connectionXML = ConnectionConfigurationWriter.create().saveConnection(conn);
      }
      catch (NdRepositoryException ex) {
         // Write failures are rethrown as template errors that name the original connection name,
         // not the prefixed one.
         throw new NdTemplateException(ex, NdStrings.formatOne("SaveRepositoryConnectionInstanceAsXMLError", connectionName));
      }
      finally {
         // Revert the connection name on the way out...
         conn.setName(connectionName);
      }

      return connectionXML;
   }

   /**
    * Parses the XML with the context's default loader and returns the connection's name after
    * passing it through abbreviateCurrentRepositoryName. Returns null when the XML is null or the
    * loader yields no connection, and throws a template error when the XML cannot be parsed.
    */
   private String getConnectionDisplayName(NdProviderContext context, String connectionXml, boolean abbreviateCurrentRepository)
      throws NdTemplateException {
      if (connectionXml == null) return null;

      // Create the connection
      NdRepositoryConnection conn = null;
      try {
         // Create a default connection loader to parse the XML
         NdRepositoryConnectionLoader loader =
            NdRepositoryConnectionLoader.getDefaultConnectionLoader(context.getClassLoadingContext());
         conn = loader.load(new StringBuffer(connectionXml));
      }
      catch (NdRepositoryException ex) {
         throw new NdTemplateException(ex, NdStrings.getString("ParseRepositoryConnectionXMLError"));
      }

      if (conn != null) {
         String connectionName = conn.getName();
         return abbreviateCurrentRepositoryName(connectionName, 
            "<current repository>", abbreviateCurrentRepository);
      }

      return null;
   }

   /**
    * Strips or replaces the given prefix. With the prefix "<current repository>", the name
    * "<current repository>Dev" becomes the localized token when abbreviating, or Dev when not. A
    * name equal to the prefix alone stays the prefix when not abbreviating. Names without the
    * prefix, and null, come back unchanged.
    */
   private String abbreviateCurrentRepositoryName(String connectionName, 
      String currentRepoNamePrefix, boolean abbreviateCurrentRepository) {
      if ((connectionName != null) && connectionName.startsWith(currentRepoNamePrefix)) { 
         if (abbreviateCurrentRepository) {
            connectionName = CURRENT_REPOSITORY_CONNECTION;
         }
         else {
            // Guards the case where nothing follows the prefix, so an empty name is never
            // returned.
            if (connectionName.length() > currentRepoNamePrefix.length()) {
               connectionName = connectionName.substring(currentRepoNamePrefix.length());
            }
            else {
               connectionName = currentRepoNamePrefix;
            }
         }
      }
      
      return connectionName;
   }
   
   /**
    * Parses the XML only to check whether serializeConnection marked it as the current repository;
    * parse errors are thrown rather than reported as false.
    */
   private boolean isCurrentRepositoryConnectionXml(NdProviderContext context,
      String connectionXml) throws NdTemplateException {
      if (connectionXml == null) return false;
      
      // Create the connection
      NdRepositoryConnection conn = null;
      try {
         // Create a default connection loader to parse the XML
         NdRepositoryConnectionLoader loader =
            NdRepositoryConnectionLoader.getDefaultConnectionLoader(context.getClassLoadingContext());
         conn = loader.load(new StringBuffer(connectionXml));
      }
      catch (NdRepositoryException ex) {
         throw new NdTemplateException(ex, NdStrings.getString("ParseRepositoryConnectionXMLError"));
      }

      if (conn != null) {
         String connectionName = conn.getName();
         if ((connectionName != null) && connectionName.startsWith("<current repository>")) return true;
      }

      return false;
   }

   /**
    * True when the connection matches the project's current connection. Equality is tested in both
    * directions, so either class's equals can recognize the match; a null connection is never
    * current.
    */
   private boolean isCurrentRepositoryConnection(NdProviderContext context,
      NdRepositoryConnection connection) { 
      if (connection == null) return false;

      boolean isCurrentRepositoryConnection = false;

      NdRepositoryConnection currentRepositoryConnection = 
         getCurrentRepositoryConnection(context);
      if (connection.equals(currentRepositoryConnection) ||
         (currentRepositoryConnection != null && currentRepositoryConnection.equals(connection))) isCurrentRepositoryConnection = true;

      return isCurrentRepositoryConnection;
   }

   /**
    * Returns the value of attribute "repository connection".
    *
    * @param args Provider arguments.
    * @return An object that gives the value in a form expected by
    *         a template instance.
    * @see NdProviderContext
    */
   public String getInstantiationValue(NdProviderContext args)
      throws NdTemplateException {
      // Every exception raised below, including template errors thrown on purpose, leaves this
      // method wrapped in a new NdTemplateException.
      try {
         // Default is to return to consumers the same value that was
         // set as the connection XML when the provider args were
         // set.
         if ((connectionXml != null) && (connectionXml.trim().length() > 0)) {
            // If the connection XML is the same as the current repository
            // connection, make sure that when the connection is serialized,
            // the XML has <current repository> prepended to
            // the connection name...
            if (isCurrentRepositoryConnectionXml(args, connectionXml)) {
               // XML carrying the marker is not returned as stored. The current connection is
               // fetched again and re-serialized, so the result reflects the project's connection
               // at this moment, and it is null when none is found. XML without the marker is
               // returned exactly as given, with no line-separator replacement.
               String xml = serializeConnection(getCurrentRepositoryConnection(args),
                  true);
               return removeLineSeparators ? replaceLineSeparators(xml) : xml;
            }
            else
               return connectionXml;
         }

         // By this point, there is no connection XML, so we need to
         // get a connection instance either by name or by grabbing the
         // current repository connection...

         if ((connectionName == null) || (connectionName.trim().length() <= 0))
            connectionName = CURRENT_REPOSITORY_CONNECTION;

         // From here a connection is resolved by name: a name starting with the token uses the
         // project's connection, and any other name is looked up as a workspace connection and
         // then checked against the current one.
         NdRepositoryConnection connection = null;
         boolean isCurrentConnection = false;

         // Any name starting with the token selects the current connection, not only the token
         // itself.
         if (connectionName.startsWith(CURRENT_REPOSITORY_CONNECTION)) {
            // If we can't get the current repository connection, this value is
            // null
            connection = getCurrentRepositoryConnection(args);
            if (connection == null)
               throw new NdTemplateException(NdStrings.getString("CouldNotGetCurrentRepositoryConnection"));
            isCurrentConnection = true;
         }
         else {
            try {
               // We branch here since a named connection can be looked up via
               // the static factory method...
               connection = NdRomFactory.newWorkspaceConnectionByName(connectionName);
            }
            catch (NdRomException ex) {
               // Lookup errors carry both the name and the cause's message.
               throw new NdTemplateException(ex, NdStrings.formatTwo("ErrorFindingConnectionInstance", connectionName, ex.getMessage()));
            }

            if (connection != null) {
               // See if this named connection is also the current repository
               // connection, in which case we will note this for later since
               // the input connection name will get mutated (i.e., the value
               // <current repository> will be prepended to it) if the actual
               // connection we find is the current repository connection. The
               // way we determine this is by simply comparing the input
               // connection with the current repository connection...
               if (isCurrentRepositoryConnection(args, connection))
                  isCurrentConnection = true;
            }
            else
               throw new NdTemplateException(NdStrings.formatOne("ConnectionInstanceNotFoundError", connectionName));
         }
                  
         // Now that we have the named connection instance we are looking for,
         // serialize it accordingly and return it...
         connectionXml = serializeConnection(connection, isCurrentConnection);

         // Replace line separators if that argument wants it...
         if ((connectionXml != null) && removeLineSeparators)
            connectionXml = replaceLineSeparators(connectionXml);

         // The serialized (and possibly space-joined) XML was also left in connectionXml, so the
         // next call goes through the XML branch above without another lookup by name.
         return connectionXml;
      }
      catch (Exception ex) {
         throw new NdTemplateException(ex);
      }
   }

   /**
    * Returns the value of attribute "repository connection" to be displayed.
    *
    * @param args Provider arguments.
    * @retun The connection instance name.
    * @see NdProviderContext
    */
   public Object getDisplayValue(NdProviderContext args)
      throws NdTemplateException {
      // A set connection name takes priority over XML. A name starting with the localized token
      // collapses to the token itself, so the token followed by extra text is shown as just the
      // token.
      String displayValue = null;
      if ((connectionName != null) && (connectionName.trim().length() > 0)) {
         String currentRepoNamePrefix = CURRENT_REPOSITORY_CONNECTION;
         boolean abbreviateCurrentRepositoryName = true;
         displayValue = abbreviateCurrentRepositoryName(connectionName, 
            currentRepoNamePrefix, abbreviateCurrentRepositoryName);
      }
      else if ((connectionXml != null) && (connectionXml.trim().length() > 0)) {
         // XML is parsed, and the literal marker in its connection name is shown as the token.
         boolean abbreviateCurrentRepositoryName = true;
         displayValue = getConnectionDisplayName(args, connectionXml,
            abbreviateCurrentRepositoryName);
      }
      
      // When neither argument is set, or the result is blank, the display falls back to the
      // current-repository token.
      if ((displayValue == null) || (displayValue.trim().length() <= 0))
         displayValue = CURRENT_REPOSITORY_CONNECTION;

      return displayValue;
   }

   /**
    * Maps an instantiation value (connection XML) to the name shown in the UI. A marked
    * current-repository name becomes the token, other names are shown as stored, and blank input
    * or a nameless connection shows the token. XML that cannot be parsed throws a template error.
    */
   public Object convertToDisplayValue(NdProviderContext context,
      String instantiationValue) throws NdTemplateException {
      // The display value is the connection name read from the XML.
      boolean abbreviateCurrentRepositoryName = true;
      
      String displayValue = null;
      if ((instantiationValue != null) && (instantiationValue.trim().length() > 0)) {
         displayValue = getConnectionDisplayName(context, instantiationValue, abbreviateCurrentRepositoryName);
      }

      if ((displayValue == null) || (displayValue.trim().length() <= 0))
         displayValue = CURRENT_REPOSITORY_CONNECTION;

      return displayValue;
   }

   /**
    * Converts a template instance attribute value -- received from UI -- into a
    * format acceptable to a template instance.
    *
    * @param context Provides access to everything in the system.
    * @param value   Value input from UI.
    */
   public String convertFromDisplayValue(NdProviderContext context,
      Object value) throws NdTemplateException {
      // Values that are not strings are treated like a blank name, and so they select the current
      // repository.
      String connectionName = null;

      if ((value != null) && (value instanceof String)) {
         connectionName = (String) value;
      }

      if ((connectionName == null) || (connectionName.trim().length() <= 0))
         connectionName = CURRENT_REPOSITORY_CONNECTION;

      boolean isCurrentConnection = false;

      NdRepositoryConnection connection;

      // Resolves the connection the same way as getInstantiationValue, but the result is only
      // returned and never stored in the provider's fields.
      if (connectionName.startsWith(CURRENT_REPOSITORY_CONNECTION)) {
         // If we can't get the current repository connection, this value is
         // null.
         connection = getCurrentRepositoryConnection(context);

         if (connection == null) {
            throw new NdTemplateException(NdStrings.getString("CouldNotGetCurrentRepositoryConnection"));
         }
         
         isCurrentConnection = true;
      }
      else {
         try {
            // We branch here since a named connection can be looked up via the
            // static factory method...
            connection = NdRomFactory.newWorkspaceConnectionByName(connectionName);
         }
         catch (NdRomException ex) {
            throw new NdTemplateException(ex, NdStrings.formatTwo("ErrorFindingConnectionInstance", connectionName, ex.getMessage()));
         }

         if (connection != null) {
            // See if this named connection is also the current repository
            // connection, in which case we will note this for later since the
            // input connection name will get mutated (i.e., the value <current
            // repository> will be prepended to it) if the actual connection we
            // find is the current repository connection. The way we determine
            // this is by simply comparing the input connection with the current
            // repository connection...
            if (isCurrentRepositoryConnection(context, connection))
               isCurrentConnection = true;
         }
         else
            throw new NdTemplateException(NdStrings.formatOne("ConnectionInstanceNotFoundError", connectionName));
      }

      // Holds the encrypted password while a decrypted one is set on the connection; a non-null
      // value means it must be put back after serializing.
      String originalPassword = null;

      // Decrypt an encrypted password before the connection is serialized...
      if (connection.getCredentials() instanceof NdBaseUserPasswordCredentials &&
         ((NdBaseUserPasswordCredentials) connection.getCredentials()).getEncryptionManager() != null) {
         // Decryption happens only for user/password credentials that have an encryption manager.
         // A null password is left alone, and then nothing is restored.
         final String encryptedPassword = connection.getPassword();

         if (encryptedPassword != null) {
            String decryptedPassword = null;
            try {
               // The decryption call runs through NdAccessController.doPrivileged. Any failure
               // becomes a template error before the connection is changed.
               decryptedPassword = (String) NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     return NdRepositorySupport.decryptPassword(connection, encryptedPassword);
                  }
               });
            }
            catch (Exception ex) {
               throw new NdTemplateException(ex);
            }
            originalPassword = encryptedPassword;
            // From here until the finally block, the connection object holds the decrypted
            // password, so the serialized XML contains it.
            connection.setPassword(decryptedPassword);
         }
      }

      // Now that we have the named connection instance we are looking for,
      // serialize it accordingly and return it...
      String returnValue;
      try {
         // The finally block restores the encrypted password even when serialization throws.
         returnValue = serializeConnection(connection, isCurrentConnection);
      }
      finally {
         // Put back the stored password on the connection
         if (originalPassword != null)
            connection.setPassword(originalPassword);
      }

      // Replace line separators if that argument wants it...
      if ((returnValue != null) && removeLineSeparators)
         returnValue = replaceLineSeparators(returnValue);

      // Unlike getInstantiationValue, a null serialization result is reported as an error instead
      // of being returned.
      if (returnValue == null)
         throw new NdTemplateException(NdStrings.formatOne("SaveRepositoryConnectionInstanceAsXMLError", connectionName));

      return returnValue;
   }

   /**
    * Replaces each character of the line separator with a space, one character at a time, and
    * falls back to a line feed when no separator is available. A two-character separator such as
    * carriage return plus line feed becomes two spaces, so the string length never changes.
    */
   private String replaceLineSeparators(String value) {
      if (value == null) return value;

      String lineSeparator = NdSystemProperties.getLineSeparator();
      if (lineSeparator == null) lineSeparator = "\n";
      char[] lineSeparators = lineSeparator.toCharArray();

      // Now convert all line separators to spaces.
      for (int i = 0; i < lineSeparators.length; i++)
         value = value.replace(lineSeparators[i], ' ');

      return value;
   }
   
   /**
    * Validates an instantiation value.
    * <p>
    * Since the instantiation value is the XML of a repository
    * connection, attempts to get a connection object from the
    * instantiation value and returns true if one is found and false
    * otherwise...
    *
    * @param instantiationValue Value to be validated.
    * @return <code>true</code> if the instantiationValue
    *         has an acceptable value, <code>false</code> otherwise.
    */
   public boolean validateInstantiationValue(NdProviderContext context,
      String instantiationValue) throws NdTemplateException {
      // Blank values count as valid. A non-blank value is valid only if the default loader turns
      // it into a connection; parse errors are swallowed and reported as false.
      if ((instantiationValue != null) && (instantiationValue.trim().length() > 0)) {
         NdRepositoryConnection conn = null;
         try {
            // Create a default connection loader to parse the XML
            NdRepositoryConnectionLoader loader =
               NdRepositoryConnectionLoader.getDefaultConnectionLoader(context.getClassLoadingContext());
            conn = loader.load(new StringBuffer(instantiationValue));
         }
         catch (NdRepositoryException ex) {
            // Ignore...
            ;
         }
         if (conn == null) return false;
      }
      return true;
   }

   /**************************************************************************
    * NdProvidesDefaultValue
    * 
    **************************************************************************/   
   public String provideDefaultValue(NdProviderContext args) throws NdTemplateException {
      // The default is the current repository serialized with the marker, so it displays as the
      // token. It is null when no project connection is available, and line separators are kept
      // here whatever the argument says.
      return serializeConnection(getCurrentRepositoryConnection(args), true);
   }

   /**
    * Generate an arrary of unique default values.
    * Default value is <current repository> name.
    * 
    * @param args Provider arguments.
    * @param valueCount Number of values to be generated.
    * @return An array of unique default values.
    */
   public String[] provideUniqueDefaultValues(NdProviderContext args,
      int valueCount) throws NdTemplateException
   {
      // valueCount is ignored: exactly one value is returned, and that value is null when no
      // current connection exists.
      String[] defaultValues = null;
      
      defaultValues = new String[1];
      defaultValues[0] = provideDefaultValue(args);
      
      return defaultValues;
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
      // Unknown argument names raise NdUnsupportedProviderArgException instead of returning null.
      NdProviderArgDescriptor descriptor =
         (NdProviderArgDescriptor) argDescriptors.get(argName);

      if (descriptor == null) {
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
      // A fixed string that is not localized, unlike getDisplayName.
      return "Repository connection instance provider";
   }

   /**
    * Returns the display name for this provider.
    *
    * @param arg Argument providing current context.
    * @see NdProviderContext
    */
   public String getDisplayName(NdProviderContext arg)
      throws NdTemplateException {
      return NdStrings.getString("RepositoryConnectionInstanceProviderDisplayName");
   }

   /**
    * Returns the description for this provider.
    * 
    * @param arg Argument providing current context.
    * @see NdProviderContext
    */
   public String getDescription(NdProviderContext arg)
      throws NdTemplateException {
      return NdStrings.getString("RepositoryConnectionInstanceProviderDescription");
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
      // The Connection argument defaults to the token, so a template that keeps the default
      // resolves to the current repository.
      NdDesignProviderTypedArg connectionNameArg =
         new NdDesignProviderTypedArg(ARG_REP_CONNECTION);
      connectionNameArg.setDisplayName(NdStrings.getString("ConnectionNameArg"));
      connectionNameArg.setDescription(NdStrings.getString("ConnectionNameArgDesc"));
      connectionNameArg.setDefaultValue(CURRENT_REPOSITORY_CONNECTION);
      connectionNameArg.setType(5);
      connectionNameArg.setMandatory(true);
      
      NdDesignProviderSelectableArg removeLineSeparatorsArg =
         new NdDesignProviderSelectableArg(ARG_REMOVE_LINE_SEPARATORS);
      removeLineSeparatorsArg.setDisplayName(NdStrings.getString("RemoveLineSeparatorsArg"));
      removeLineSeparatorsArg.setDescription(NdStrings.getString("RemoveLineSeparatorsArgDesc"));
      // Choices and their display labels are the same boolean constants, so the stored value is
      // exactly the one setArgs compares against.
      String[] choices =
         { NdBooleanProvider.DEFAULT_TRUE_VALUE,
            NdBooleanProvider.DEFAULT_FALSE_VALUE };
      String[] displayChoices =
         { NdBooleanProvider.DEFAULT_TRUE_VALUE,
            NdBooleanProvider.DEFAULT_FALSE_VALUE };
      removeLineSeparatorsArg.setChoices(choices);
      removeLineSeparatorsArg.setDisplayChoices(displayChoices);
      removeLineSeparatorsArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
      removeLineSeparatorsArg.setMandatory(false);
      
      NdDesignProviderArg[] arguments =
         { connectionNameArg, removeLineSeparatorsArg };
      return arguments;
   }
}
