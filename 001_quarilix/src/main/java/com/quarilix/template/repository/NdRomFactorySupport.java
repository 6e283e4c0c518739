/*
 * Builds an NdRomConfig, with a nested NdRepositoryConfig, from a Hashtable of string settings,
 * and copies workspace directory trees for templates. createRomConfig checks each known key in
 * turn. For every class reference it finds, it creates the matching factory and passes it to
 * setFactoryClassAndAssembly, which sets the class loading context, the Java type name and, when
 * the parsed reference carries assembly info, an assembly configuration. Many repository keys are
 * removed from the caller's Hashtable once read, so the map passed in is changed by the call.
 * copyEntriesRecursively walks a source directory depth first and tags what it copies with system
 * attributes.
 */
package com.quarilix.template.repository;

import com.quarilix.dynobj.NdAssemblyConfig;
import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.dynobj.NdReferencedAssemblyConfig;
import com.quarilix.objects.dotnet.NdDotNETTypeReference;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.config.NdRepositoryEntryFilterFactory;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.security.NdAuthenticationServiceFactory;
import com.quarilix.repository.security.NdDefaultAuthenticationServiceConnection;
import com.quarilix.repository.security.NdEncryptedContentConverterFactory;
import com.quarilix.repository.security.NdSecurityConfig;
import com.quarilix.repository.tools.NdRepositoryUtil;
import com.quarilix.template.repository.config.NdPromProjectReleaseManagerFactory;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.config.NdRomConnectionManagerFactory;
import com.quarilix.template.repository.config.NdRomSchemaManagerFactory;
import com.quarilix.template.repository.deploy.NdPromEntityFilterConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorFactory;
import com.quarilix.template.repository.deploy.NdRomExtractorFilterFactory;
import com.quarilix.template.repository.query.NdRomQueryFactory;
import com.quarilix.template.repository.query.NdRomQueryManagerFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * PROM internal configuration.
 **/
public class NdRomFactorySupport {

 /**
  * Values under these ROM keys are type references parsed by NdDotNETTypeReference.parse inside
  * setFactoryClassAndAssembly; an absent key leaves that part of NdRomConfig as created.
  */
 public static final String ROM_CONNECTION_MANAGER = "com_quarilix_rom_connection_manager_class";
 public static final String ROM_QUERY_MANAGER      = "com_quarilix_rom_query_manager_class";
 public static final String ROM_SCHEMA_MANAGER     = "com_quarilix_rom_schema_manager_class";
 public static final String ROM_RELEASE_MANAGER    = "com_quarilix_rom_release_manager_class";

 /**
  * createRomConfig removes each of these four keys from the passed Hashtable after building its
  * factory; a later call with the same map will not see them.
  */
 public static final String REPOSITORY_IMPLICIT_LOCK_MANAGER_CLASS    = "com_quarilix_repository_implicit_lock_manager_class";
 public static final String REPOSITORY_EXPLICIT_LOCK_MANAGER_CLASS    = "com_quarilix_repository_explicit_lock_manager_class";
 public static final String REPOSITORY_AUTHORIZATION_MANAGER_CLASS    = "com_quarilix_repository_authorization_manager_class";
 public static final String REPOSITORY_ENCRYPTION_MANAGER_CLASS       = "com_quarilix_repository_encryption_manager_class";

 /**
  * Declared as Object rather than String, which still works because Hashtable.get accepts any
  * Object key; the cipher keys are read only when an encryption manager class is configured and
  * are not removed.
  */
 private static final Object JAVA_ENCRYPTION_CIPHER_NAME            = "com_quarilix_repository_java_encryption_cipher_name";
  private static final String JAVA_ENCRYPTION_PARAMETER_FACTORY_CLASS = "com_quarilix_repository_java_encryption_parameter_factory_class";
  private static final String JAVA_ENCRYPTION_PROVIDER                = "com_quarilix_repository_java_encryption_provider";
 private static final Object DOTNET_ENCRYPTION_CIPHER_NAME          = "com_quarilix_repository_dotnet_encryption_cipher_name";
  private static final String DOTNET_ENCRYPTION_PARAMETER_FACTORY_CLASS = "com_quarilix_repository_dotnet_encryption_parameter_factory_class";
 
 /**
  * The private workspace key is consulted only inside the version manager branch, and the version
  * manager class key is removed after use.
  */
 public static final String REPOSITORY_VERSION_MANAGER_CLASS          = "com_quarilix_repository_version_manager_class";
 public static final String REPOSITORY_VERSION_INFO_SERIALIZER_CLASS  = "com_quarilix_repository_version_info_serializer";
 public static final String REPOSITORY_VERSION_SUPPORT_PRIVATE_WORKSPACE = "com_quarilix_repository_version_private_workspace_support";

 /**
  * Parsed with Integer.parseInt and left in the map; a value that is not a whole number makes
  * createRomConfig throw NumberFormatException.
  */
 public static final String REPOSITORY_ITEM_CONTENT_COMPRESSION_THRESHOLD_KB = "com_quarilix_repository_item_content_compression_threshold_KB";
 public static final String REPOSITORY_ITEM_CONTENT_CONVERTER_CLASS   = "com_quarilix_repository_item_content_converter_class";

 /**
  * Matched as a prefix, so the bare key and any key that extends it each yield a separate entry
  * filter factory.
  */
 public static final String REPOSITORY_ENTRY_FILTER_CLASS             = "com_quarilix_repository_entry_filter_class";

 /**
  * The authentication class name is passed as a plain string to its factory constructor, not
  * through setFactoryClassAndAssembly, and the encrypted content converter key is honoured only
  * when an authentication service is set.
  */
 public static final String REPOSITORY_AUTHENTICATION_SERVICE_CLASS             = "com_quarilix_repository_authentication_service_class";
 public static final String REPOSITORY_ENCRYPTED_CONTENT_CONVERTER_CLASS        = "com_quarilix_repository_encrypted_content_converter_class";

 /**
  * Read only within the version manager branch; any value other than "true" in any letter case
  * means impersonation is off.
  */
 public static final String REPOSITORY_ALLOW_IMPERSONATION = "com_quarilix_repository_allow_impersonation";

 /**
  * Set on every directory that copyEntriesRecursively creates in the target.
  */
 private static final NdRepositoryEntryAttribute SYSTEM_DIRECTORY_ATTRIBUTE =
  new NdRepositoryEntryAttribute( "isSystemDirectory", "true" );
 /**
  * Set on every item that copyEntriesRecursively copies into the target.
  */
 private static final NdRepositoryEntryAttribute SYSTEM_TEMPLATE_ATTRIBUTE =
  new NdRepositoryEntryAttribute( "isSystemTemplate", "true" );

 /**
  * Copies the whole tree under sourceDirectory into targetDirectory, copying items under their
  * original names and recreating subdirectories, then recursing into each of them.
  */
 static void copyEntriesRecursively( NdWorkspaceDirectory sourceDirectory,
                                                             NdWorkspaceDirectory targetDirectory ) throws NdRepositoryException {
  final NdRepositoryUtil util = new NdRepositoryUtil();

  // A null source or target makes the call do nothing, with no exception thrown.
  if( sourceDirectory != null && targetDirectory != null ) {
      // Loop over all entries in the source directory
      final NdWorkspaceEntry[] workspaceEntries = (NdWorkspaceEntry[]) sourceDirectory.getRepositoryEntries();
      // A null or empty entry array ends the call at this level.
      if (workspaceEntries != null && workspaceEntries.length > 0) {
          for (int i = 0; i < workspaceEntries.length; i++) {
              final NdWorkspaceEntry workspaceEntry = workspaceEntries[i];
              // Items are copied and then looked up again by name in the target so that the system
              // template attribute can be set on the copied entry.
              if (workspaceEntry instanceof NdWorkspaceItem) {
                  // Copy entry
                  util.copyWorkspaceItem(sourceDirectory, (NdWorkspaceItem) workspaceEntry,
                                         targetDirectory, workspaceEntry.getName(), true);

                  // Set up attributes on the newly copied entry
                  targetDirectory.setRepositoryEntryAttributes
                          ((NdRepositoryItem) targetDirectory.lookupRepositoryEntry(workspaceEntry.getName()),
                                  new NdRepositoryEntryAttribute[]{SYSTEM_TEMPLATE_ATTRIBUTE});
              }
                 // ignore CVS directories
                 else if( ! workspaceEntry.getName().equalsIgnoreCase( "CVS" ) ){
                  // Create the subdirectory
                  final NdWorkspaceDirectory newSubdirectory
                          = (NdWorkspaceDirectory) targetDirectory.createRepositoryDirectory
                          (workspaceEntry.getName());
                  // The new subdirectory is registered with the source entry's attributes before
                  // the system directory attribute is set on it. It must exist in the target
                  // before the recursive call, because that call copies its children into it.
                  targetDirectory.addRepositoryDirectory
                          (newSubdirectory,
                                  sourceDirectory.getRepositoryEntryAttributes(workspaceEntry));

                  // Set up attributes on the newly created directory
                  targetDirectory.setRepositoryEntryAttributes
                          (newSubdirectory, new NdRepositoryEntryAttribute[]{SYSTEM_DIRECTORY_ATTRIBUTE});

                  // Recursion work here
                  copyEntriesRecursively((NdWorkspaceDirectory) workspaceEntry, newSubdirectory);
              }
          } // end for()
      } // end if
  }
 }

 /**
  * The loader is set first. The Java name comes from the reference as parsed, before the strip
  * call, so stripping affects only the assembly configuration. A reference with no assembly info
  * leaves the factory with just the loader and the Java name.
  */
 public static void setFactoryClassAndAssembly( NdFactoryBase factoryBase, String tdRef, NdClassLoadingContext loader ) {
  factoryBase.setClassLoadingContext(loader);

  NdDotNETTypeReference dnetRef = NdDotNETTypeReference.parse( tdRef );

  factoryBase.setJavaName( dnetRef.typeName );

  // stripAdvisorCORLIBAndGACDependentAssemblies returns a reference that replaces dnetRef, and
  // assembly info and dependent assemblies are read from that result.
  dnetRef = dnetRef.stripAdvisorCORLIBAndGACDependentAssemblies();

  // No assembly info means no assembly config is set, even if dependent assemblies are present.
  if( dnetRef.assemblyInfo != null ) {
      NdAssemblyConfig assyCfg =
              new NdAssemblyConfig( dnetRef.assemblyInfo );

      // Referenced assembly configs are set only for a non-empty list. For example, two dependent
      // infos produce a two-element array in the same order.
      if( dnetRef.dependentAssemblyInfos != null && dnetRef.dependentAssemblyInfos.length > 0 ) {
          NdReferencedAssemblyConfig[] referencedAssemblyConfigs =
                  new NdReferencedAssemblyConfig[dnetRef.dependentAssemblyInfos.length];
          for( int i = 0; i < dnetRef.dependentAssemblyInfos.length; i++ ) {
              referencedAssemblyConfigs[i] = new NdReferencedAssemblyConfig( dnetRef.dependentAssemblyInfos[i] );
          }
          assyCfg.setReferencedAssemblyConfig( referencedAssemblyConfigs );
      }

      factoryBase.setAssemblyConfig( assyCfg );
  }
 }

 /**
  * Every value read is cast to String, and the enumeration loops also cast every key to String, so
  * a non-String entry would throw ClassCastException.
  */
 static NdRomConfig createRomConfig( Hashtable config, NdClassLoadingContext loader ){
  final NdRomConfig romConfig = new NdRomConfig();

  // Schema manager
  final String romSchemaManagerClass = (String)config.get( ROM_SCHEMA_MANAGER );
  // Each optional component follows the same pattern: if the key is present, a factory is created,
  // resolved through setFactoryClassAndAssembly and stored on the matching sub-config.
  if( romSchemaManagerClass != null ){
      final NdRomSchemaManagerFactory schemaManagerFactory = new NdRomSchemaManagerFactory();
      setFactoryClassAndAssembly( schemaManagerFactory, romSchemaManagerClass, loader );
      romConfig.getRomSchemaManagerConfig().setRomSchemaManagerFactory( schemaManagerFactory );
  }

  // Connection manager
  final String romConnectionManagerClass = (String)config.get( ROM_CONNECTION_MANAGER );
  if( romConnectionManagerClass != null ){
      final NdRomConnectionManagerFactory connectionManagerFactory = new NdRomConnectionManagerFactory();
      setFactoryClassAndAssembly( connectionManagerFactory, romConnectionManagerClass, loader );
      romConfig.getRomConnectionManagerConfig().setRomConnectionManagerFactory( connectionManagerFactory );
  }

  // Release manager
  final String promProjectReleaseManagerClass = (String)config.get( ROM_RELEASE_MANAGER );
  if( promProjectReleaseManagerClass != null ){
      final NdPromProjectReleaseManagerFactory promProjectReleaseManagerFactory = new NdPromProjectReleaseManagerFactory();
      setFactoryClassAndAssembly( promProjectReleaseManagerFactory, promProjectReleaseManagerClass, loader );
      romConfig.getPromProjectReleaseManagerConfig().setPromProjectReleaseManagerFactory( promProjectReleaseManagerFactory );
  }

        // extractor
        final String romExtractorClass = (String) config.get("com_quarilix_rom_extractor_class");
        // The extractor uses a literal key rather than a constant, and stores a new
        // NdRomExtractorConfig on the release manager config.
        if (romExtractorClass != null) {
          NdRomExtractorConfig extractorConfig = new NdRomExtractorConfig();
          NdRomExtractorFactory extractorFactory = new NdRomExtractorFactory();
          setFactoryClassAndAssembly(extractorFactory, romExtractorClass, loader);
          extractorConfig.setRomExtractorFactory(extractorFactory);
          romConfig.getPromProjectReleaseManagerConfig().setRomExtractorConfig(extractorConfig);
        }
        // extractor filter
        final String romExtractorFilterClass = (String) config.get("com_quarilix_rom_extractor_filter_class");
        // The filter block runs after the extractor block so that it can attach to an extractor
        // config set there. If the order were reversed, the extractor block would replace the
        // config and drop the filter.
        if (romExtractorFilterClass != null) {
          NdPromEntityFilterConfig filterConfig = new NdPromEntityFilterConfig();
          NdRomExtractorFilterFactory extractorFilterFactory = new NdRomExtractorFilterFactory();
          setFactoryClassAndAssembly(extractorFilterFactory, romExtractorFilterClass, loader);
          filterConfig.setRomExtractorFilterFactory(extractorFilterFactory);

          NdRomExtractorConfig extractorConfig = romConfig.getPromProjectReleaseManagerConfig().getRomExtractorConfig();
          // If no extractor class was configured, an empty extractor config is created here just
          // to hold the filter config.
          if (extractorConfig == null) {
            extractorConfig = new NdRomExtractorConfig();
            romConfig.getPromProjectReleaseManagerConfig().setRomExtractorConfig(extractorConfig);
          }
          extractorConfig.setPromEntityFilterConfig(filterConfig);
        }

  // Query manager
  final String romQueryManagerClass = (String)config.get( ROM_QUERY_MANAGER );

  if( romQueryManagerClass != null ){
      final NdRomQueryManagerFactory queryManagerFactory = new NdRomQueryManagerFactory();
      setFactoryClassAndAssembly( queryManagerFactory, romQueryManagerClass, loader );
      romConfig.getRomQueryManagerConfig().setRomQueryManagerFactory( queryManagerFactory );
  }

  // Every key is examined because query factories are identified by prefix, not by one fixed key.
  final Enumeration enm = config.keys();

  // Query factory
  final Vector queryFactories = new Vector();

  while( enm.hasMoreElements() ){
      final String key = (String)enm.nextElement();
      // Keys take the form "com_quarilix_rom_query_class@" plus any suffix, and each non-empty
      // value gives one query factory. The factory order follows Hashtable enumeration, not the
      // order of insertion.
      if( key.startsWith( "com_quarilix_rom_query_class@" ) ){
          // Hashtable never holds null values, so a key found by enumeration always has a value
          // here; only the empty string is skipped.
          final String dotNETQueryClassName = (String)config.get( key );
          if( dotNETQueryClassName.length() > 0 ){
              // Build query factory
              final NdRomQueryFactory queryFactory = new NdRomQueryFactory();
              setFactoryClassAndAssembly( queryFactory, dotNETQueryClassName, loader );
              queryFactories.addElement( queryFactory );
          }
      }
  }

  // With no matching keys, setRomQueryFactory is never called, so whatever the query manager
  // config held before stays.
  if( queryFactories.size() > 0 ){
      final NdRomQueryFactory factories[] = new NdRomQueryFactory[queryFactories.size()];
      queryFactories.copyInto( factories );
      romConfig.getRomQueryManagerConfig().setRomQueryFactory( factories );
  }

  // This repository config is filled in by the blocks below and attached to romConfig only at the
  // end.
  final NdRepositoryConfig repositoryConfig = new NdRepositoryConfig();

  // Implicit lock manager
  final String repositoryImplicitLockManagerClass
          = (String) config.get(REPOSITORY_IMPLICIT_LOCK_MANAGER_CLASS);
  if (repositoryImplicitLockManagerClass != null) {
      final NdRepositoryImplicitLockManagerFactory repositoryImplicitLockManagerFactory =
              new NdRepositoryImplicitLockManagerFactory();
      setFactoryClassAndAssembly( repositoryImplicitLockManagerFactory,
              repositoryImplicitLockManagerClass, loader);
      repositoryConfig.setRepositoryImplicitLockManagerFactory
              (repositoryImplicitLockManagerFactory);
      // Removal happens after the factory is stored, so a failure in setFactoryClassAndAssembly
      // leaves the key in the caller's map.
      config.remove(REPOSITORY_IMPLICIT_LOCK_MANAGER_CLASS);
  }

  // Explicit lock manager
  final String repositoryExplicitLockManagerClass
          = (String) config.get(REPOSITORY_EXPLICIT_LOCK_MANAGER_CLASS);
  if (repositoryExplicitLockManagerClass != null) {
      final NdRepositoryExplicitLockManagerFactory repositoryExplicitLockManagerFactory =
              new NdRepositoryExplicitLockManagerFactory();
      setFactoryClassAndAssembly( repositoryExplicitLockManagerFactory, repositoryExplicitLockManagerClass, loader);
      repositoryConfig.setRepositoryExplicitLockManagerFactory
              (repositoryExplicitLockManagerFactory);
      config.remove(REPOSITORY_EXPLICIT_LOCK_MANAGER_CLASS);
  }

  // Authorization manager
  final String authorizationManagerClass = (String) config.get(REPOSITORY_AUTHORIZATION_MANAGER_CLASS);
  if (authorizationManagerClass != null) {
      final NdRepositoryAuthorizationManagerFactory authorizationManagerFactory =
              new NdRepositoryAuthorizationManagerFactory();
      setFactoryClassAndAssembly( authorizationManagerFactory, authorizationManagerClass, loader );
      repositoryConfig.setRepositoryAuthorizationManagerFactory
              (authorizationManagerFactory);
      config.remove(REPOSITORY_AUTHORIZATION_MANAGER_CLASS);
  }

  // Encryption manager
  final String encryptionManagerClass = (String) config.get(REPOSITORY_ENCRYPTION_MANAGER_CLASS);
  // Cipher settings are gathered only when an encryption manager class is present. Each missing
  // cipher key yields null, which is passed unchanged to the cipher factory setter.
  if (encryptionManagerClass != null) {
      final NdRepositoryEncryptionManagerConfig repositoryEncryptionManagerConfig = new NdRepositoryEncryptionManagerConfig();
      final NdRepositoryEncryptionManagerFactory encryptionManagerFactory =
              new NdRepositoryEncryptionManagerFactory();
      setFactoryClassAndAssembly( encryptionManagerFactory, encryptionManagerClass, loader );
      repositoryEncryptionManagerConfig.setRepositoryEncryptionManagerFactory
              (encryptionManagerFactory);
      final String javaCipherName = (String)config.get( JAVA_ENCRYPTION_CIPHER_NAME );
      final String javaParameterFactory = (String)config.get( JAVA_ENCRYPTION_PARAMETER_FACTORY_CLASS );
      final String javaProvider = (String)config.get( JAVA_ENCRYPTION_PROVIDER );
      final String dotNETCipherName = (String)config.get( DOTNET_ENCRYPTION_CIPHER_NAME );
      final String dotNETParameterFactory = (String)config.get( DOTNET_ENCRYPTION_PARAMETER_FACTORY_CLASS );
      NdEncryptionCipherFactory encryptionCipherFactory = new NdEncryptionCipherFactory();
      encryptionCipherFactory.setJavaCipher( javaCipherName );
      encryptionCipherFactory.setJavaCipherParameterFactory( javaParameterFactory );
      encryptionCipherFactory.setJavaProvider( javaProvider );
      encryptionCipherFactory.setDotNETCipher( dotNETCipherName );
      encryptionCipherFactory.setDotNETCipherParameterFactory( dotNETParameterFactory );
      repositoryEncryptionManagerConfig.setEncryptionCipherFactory( encryptionCipherFactory );
      repositoryConfig.setRepositoryEncryptionManagerConfig(repositoryEncryptionManagerConfig);
      config.remove(REPOSITORY_ENCRYPTION_MANAGER_CLASS);
  }

  // Size threshold for item content compression
  final String itemCompressionThreshold
          = (String) config.get(REPOSITORY_ITEM_CONTENT_COMPRESSION_THRESHOLD_KB);
  // For example, "512" sets a threshold of 512 KB. An absent key leaves the repository default in
  // place.
  if (itemCompressionThreshold != null) {
      repositoryConfig.setItemContentCompressionThresholdKB
              (Integer.parseInt(itemCompressionThreshold));
  }

  // Item content converter
  final String repositoryItemContentConverterClass
          = (String) config.get(REPOSITORY_ITEM_CONTENT_CONVERTER_CLASS);
  if (repositoryItemContentConverterClass != null) {
      final NdRepositoryItemContentConverterFactory itemContentConverterFactory =
              new NdRepositoryItemContentConverterFactory();
      setFactoryClassAndAssembly( itemContentConverterFactory, repositoryItemContentConverterClass, loader );
      repositoryConfig.setRepositoryItemContentConverterFactory
              (itemContentConverterFactory);
      config.remove(REPOSITORY_ITEM_CONTENT_CONVERTER_CLASS);
  }

  // Version manager
  final String repositoryVersionManagerClass = (String) config.get(REPOSITORY_VERSION_MANAGER_CLASS);
  // Version manager options are read only here, so private workspace and impersonation settings
  // have no effect without a version manager class.
  if (repositoryVersionManagerClass != null) {
      final NdRepositoryVersionManagerConfig versionManagerConfig = new NdRepositoryVersionManagerConfig();
      final NdRepositoryVersionManagerFactory versionManagerFactory =
              new NdRepositoryVersionManagerFactory();
      setFactoryClassAndAssembly( versionManagerFactory, repositoryVersionManagerClass, loader );
      versionManagerConfig.setRepositoryVersionManagerFactory(versionManagerFactory);

      final String privateWorkspaceSupport = (String) config.get(REPOSITORY_VERSION_SUPPORT_PRIVATE_WORKSPACE);
      // Only "true", in any letter case, enables private workspace support; any other value leaves
      // the setting at its default.
      if (privateWorkspaceSupport != null &&
              privateWorkspaceSupport.equalsIgnoreCase("true")) {
          versionManagerConfig.setPrivateWorkspaceSupported( true );
      }
      String allowImpersonation = (String) config.get(REPOSITORY_ALLOW_IMPERSONATION);
      // Unlike private workspace support, impersonation is always set explicitly. For example,
      // "TRUE" gives true, while "yes" or an absent key gives false.
      if (allowImpersonation != null && allowImpersonation.equalsIgnoreCase("true" )) {
          versionManagerConfig.setImpersonate(true);
      }
      else {
          versionManagerConfig.setImpersonate( false );
      }

      repositoryConfig.setRepositoryVersionManagerConfig( versionManagerConfig );
      config.remove(REPOSITORY_VERSION_MANAGER_CLASS);
  }

  // Authentication service
  final String authenticationServiceClass = (String)config.get( REPOSITORY_AUTHENTICATION_SERVICE_CLASS );
  // A default authentication service connection is attached whenever an authentication service
  // class is configured.
  if( authenticationServiceClass != null ){
      final NdSecurityConfig securityConfig = new NdSecurityConfig();
      final NdAuthenticationServiceFactory authenticationServiceFactory = new NdAuthenticationServiceFactory( authenticationServiceClass );
      securityConfig.setAuthenticationServiceFactory( authenticationServiceFactory );
      securityConfig.setAuthenticationServiceConnection( new NdDefaultAuthenticationServiceConnection() );

      final String encryptedContentConverterClass = (String)config.get( REPOSITORY_ENCRYPTED_CONTENT_CONVERTER_CLASS );
      if( encryptedContentConverterClass != null ){
          final NdEncryptedContentConverterFactory encryptedContentConverterFactory = new NdEncryptedContentConverterFactory( encryptedContentConverterClass );
          securityConfig.setEncryptedContentConverterFactory( encryptedContentConverterFactory );
      }

      repositoryConfig.setSecurityConfig( securityConfig );
  }

  // Entry filter
  final Enumeration enm2 = config.keys();

  final Vector entryFilterFactories = new Vector();

  while( enm2.hasMoreElements() ){
      final String key = (String)enm2.nextElement();
      if( key.startsWith( REPOSITORY_ENTRY_FILTER_CLASS ) ){
          // Unlike query classes, an empty filter value is not skipped; it goes straight to
          // setFactoryClassAndAssembly.
          final String dotNETClassName = (String)config.get( key );

          // Build entry filter factory
          final NdRepositoryEntryFilterFactory entryFilterFactory = new NdRepositoryEntryFilterFactory();
          setFactoryClassAndAssembly( entryFilterFactory, dotNETClassName, loader );
          entryFilterFactories.addElement( entryFilterFactory );
          // Each filter key is removed from the caller's map once its factory has been built.
          config.remove(key);
      }
  }

  // The factory array is built from the collected filters in Hashtable enumeration order, which is
  // not insertion order.
  if( entryFilterFactories.size() > 0 ){
      final NdRepositoryEntryFilterFactory factories[] = new NdRepositoryEntryFilterFactory[entryFilterFactories.size()];
      entryFilterFactories.copyInto( factories );
      repositoryConfig.setRepositoryEntryFilterFactory( factories );
  }

  // The repository config is attached even when no repository keys were present, so NdRomConfig
  // always receives one from this method.
  romConfig.setRepositoryConfig( repositoryConfig );

  return( romConfig );
 }
}
