package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.repository.security.NdSecurityConfig;
import com.quarilix.util.NdBase64;
import com.quarilix.util.NdBaseObject;

import java.io.IOException;

/**
 * Settings for one repository. It also accepts a base file path through the file path consumer
 * interface.
 */
public class NdRepositoryConfig
    extends NdAbstractRepositoryConfigItem
    implements NdDynObjFilePathConsumer
{
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Public Constructors                     
    //
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor 
     */
    
    public NdRepositoryConfig()
    {
    }

    
    
    /**
     *  Get the name of the repository.
     */
    public String getRepositoryName()
    {
        return repositoryName;
    }

    /**
     *  Set the name of the repository.
     */
    public void setRepositoryName(String value)
    {
        repositoryName = value;
    }

    /**
     *  Get the name of the class which implements the repository API.
     */
    public String getRepositoryClassName()
    {
        return repositoryClassName;
    }

    /**
     *  Set the name of the class which implements the repository API.
     */
    public void setRepositoryClassName(String value)
    {
        repositoryClassName = value;
    }

    /**
     *  Get the name of the class which implements the entry factory.
     */
    public String getEntryFactoryClassName()
    {
        return entryFactoryClassName;
    }

    /**
     *  Set the name of the class which implements the entry factory.
     */
    public void setEntryFactoryClassName(String value)
    {
        entryFactoryClassName = value;
    }

    /**
     *  Get the repository authorization manager factory.
     */
    public NdRepositoryAuthorizationManagerFactory getRepositoryAuthorizationManagerFactory()
    {
        return repositoryAuthorizationManagerFactory;
    }

    /**
     *  Set the repository authorization manager factory.
     */
    public void setRepositoryAuthorizationManagerFactory(NdRepositoryAuthorizationManagerFactory value)
    {
        repositoryAuthorizationManagerFactory = value;
    }

    /**
     * Returns the Base64 encoded authorization manager factory signature.
     */
    public String getAuthorizationManagerFactorySignature()
    {
        return authorizationManagerFactorySignature;
    }
    
    /**
     * Returns raw signature, or an empty array if none is set.
     */
    public byte[] getRawAuthorizationManagerFactorySignature()
    {
        byte[] result;
        // A null signature gives a fresh empty array, so callers never get null from this method.
        if (authorizationManagerFactorySignature != null)
            result = NdBase64.decode(authorizationManagerFactorySignature);
        else
            result = new byte[0];
        return result;
    }

    /**
     * Set authorization manager factory signature in Base64.
     * @param b64Signature - signature in base64 coding
     */
    public void setAuthorizationManagerFactorySignature(String b64Signature)
    {
        authorizationManagerFactorySignature = b64Signature;
    }

    /**
     * Set raw authorization manager factory signature.
     * @param signature
     */
    public void setRawAuthorizationManagerSignature(byte[] signature)
    {
        // Only the Base64 form is stored, and the raw getter decodes it on every call, so both
        // views always agree.
        authorizationManagerFactorySignature = NdBase64.encodeToString(signature);
    }

    /**
     * Get explicit lock manager factory - if defined.
     * @return - explicit lock factory
     */
    public NdRepositoryExplicitLockManagerFactory getRepositoryExplicitLockManagerFactory()
    {
        return repositoryExplicitLockManagerFactory;
    }

    /**
     * Set explicit lock manager factory
     * @param managerFactory
     */
    public void setRepositoryExplicitLockManagerFactory(NdRepositoryExplicitLockManagerFactory managerFactory)
    {
        repositoryExplicitLockManagerFactory = managerFactory;
    }

    /**
     * Get implicit lock manager factory.
     */
    public NdRepositoryImplicitLockManagerFactory getRepositoryImplicitLockManagerFactory()
    {
        return repositoryImplicitLockManagerFactory;
    }

    /**
     * Set implicit lock manager factory.
     * @param limf
     */
    public void setRepositoryImplicitLockManagerFactory(NdRepositoryImplicitLockManagerFactory limf)
    {
        repositoryImplicitLockManagerFactory = limf ;
    }

    /**
     * Get item content converter factory.
     */
    public NdRepositoryItemContentConverterFactory getRepositoryItemContentConverterFactory()
    {
        return repositoryItemContentConverterFactory;
    }

    /**
     * Set item content converter factory.
     * @param contentConverterFactory item content converter factory
     */
    public void setRepositoryItemContentConverterFactory(NdRepositoryItemContentConverterFactory contentConverterFactory)
    {
        this.repositoryItemContentConverterFactory = contentConverterFactory;
    }

    /**
     * Get item content compression threshold in KB.
     */
    public int getItemContentCompressionThresholdKB()
    {
        return itemContentCompressionThresholdKB;
    }

    
    /**
     * Set item content compression threshold in KB.
     * @param threshold
     */
    public void setItemContentCompressionThresholdKB(int threshold)
    {
        // No range check is done here. -1 means no compression.
        itemContentCompressionThresholdKB = threshold;
    }

    /**
     * set Repository Version info
     * @param info version info
     */
    public void setRepositoryVersionManagerConfig(NdRepositoryVersionManagerConfig info)
    {
        this.repositoryVersionManagerConfig = info;
    }
    
    /**
     * get Repository Version info
     * @return version info
     */
    public NdRepositoryVersionManagerConfig getRepositoryVersionManagerConfig()
    {
        return this.repositoryVersionManagerConfig;
    }

    /**
     * Set security configuration.
     * @param info
     */
    public void setSecurityConfig(NdSecurityConfig info)
    {
        this.securityConfig = info;
    }

    /**
     * Get security configuration.
     */
    public NdSecurityConfig getSecurityConfig()
    {
        return securityConfig;
    }
    
    /**
     * external folder loader.
     */
    public NdExternalSystemFolderLoaderConfig getExternalSystemFolderLoaderConfig()
    {
        return externalSystemFolderLoaderConfig;
    }
    
    /**
     * Set external folder loader.
     * 
     * @param value
     */
    public void setExternalSystemFolderLoaderConfig(
                    NdExternalSystemFolderLoaderConfig value)
    {
        externalSystemFolderLoaderConfig = value;
    }

    public String getRepositoryIdentityKey()
    {
        return repositoryIdentityKey;
    }
    
    public void setRepositoryIdentityKey(String identityKey)
    {
        repositoryIdentityKey = identityKey;
    }

    public String getConnectToCMRepository()
    {
        return connectToCMRepository;
    }
    
    public void setConnectToCMRepository(String cmRepository)
    {
        this.connectToCMRepository = cmRepository;
    }
    
    public boolean isAtticRepository()
    {
        return atticRepository;
    }

    public void setAtticRepository(boolean atticRepository)
    {
        this.atticRepository = atticRepository;
    }

    public NdRepositoryEntryFilterFactory[] getRepositoryEntryFilterFactory()
    {
        return repositoryEntryFilterFactory;
    }
    
    public void setRepositoryEntryFilterFactory(NdRepositoryEntryFilterFactory[] factory)
    {
        // Stores the caller's array itself, so later changes to that array show through this
        // config.
        this.repositoryEntryFilterFactory = factory;
    }
    
    public NdRepositoryEntryFilterFactory getRepositoryEntryFilterFactory(int index)
    {
        // Throws NullPointerException while no filter array is set, and
        // ArrayIndexOutOfBoundsException for an index outside it.
        return repositoryEntryFilterFactory[index];
    }
    
   public void setRepositoryEntryFilterFactory(int index, NdRepositoryEntryFilterFactory factory)
    {
        // Writes into the existing array and cannot grow it. To change the length, set the whole
        // array first.
        this.repositoryEntryFilterFactory[index] = factory;
    }
    
    public NdRepositoryEncryptionManagerConfig getRepositoryEncryptionManagerConfig()
    {
        return repositoryEncryptionManagerConfig;
    }
    
    public void setRepositoryEncryptionManagerConfig(NdRepositoryEncryptionManagerConfig encryptionConfig)
    {
        this.repositoryEncryptionManagerConfig = encryptionConfig;
    }

    
    /*****************************************************************************
     *
     *  Public Methods
     *
     ****************************************************************************/
    /**
     *  Determine whether two repository configurations are the same.
     * @param config 
     */
    public boolean equals(NdRepositoryConfig config)
    {
        // Only repository name and class name are compared, and other settings are ignored. The
        // parameter type is NdRepositoryConfig, not Object, so this runs only when the argument's
        // static type matches. A null config throws NullPointerException.
        String name1 = config.getRepositoryName();
        String name2 = this.repositoryName;            
        String cname1 = config.getRepositoryClassName();
        String cname2 = this.repositoryClassName;   
        
        return(NdBaseObject.areEqual(name2, name1) &&
               NdBaseObject.areEqual(cname2, cname1)
              );
    }

    public boolean useInConfig(String trm)
    {
        // The raw signature is left out of configuration because the same value is already kept in
        // Base64 form. A null trm throws NullPointerException.
        if(trm.equals("rawAuthorizationManagerSignature"))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    

    /*****************************************************************************
     *
     *  Private Fields
     *
     ****************************************************************************/
    private String repositoryName;
    private String repositoryClassName;
    private String entryFactoryClassName;
    private String repositoryIdentityKey;
    /**
     * Object fields start as null, and their getters return null until a setter runs.
     */
    private NdRepositoryAuthorizationManagerFactory repositoryAuthorizationManagerFactory;
    private String authorizationManagerFactorySignature;
    private NdRepositoryExplicitLockManagerFactory repositoryExplicitLockManagerFactory;
    private NdRepositoryImplicitLockManagerFactory repositoryImplicitLockManagerFactory;
    private NdRepositoryItemContentConverterFactory repositoryItemContentConverterFactory;
    private NdRepositoryVersionManagerConfig repositoryVersionManagerConfig;
    /**
     * Null until set. The indexed accessors depend on this array being present.
     */
    private NdRepositoryEntryFilterFactory [] repositoryEntryFilterFactory;
    private NdRepositoryEncryptionManagerConfig repositoryEncryptionManagerConfig;
    
    private NdSecurityConfig securityConfig;
    private NdExternalSystemFolderLoaderConfig externalSystemFolderLoaderConfig;
    private String connectToCMRepository;
    /**
     * New configs are not attic repositories and have the local repository enabled.
     */
    private boolean atticRepository = false;
    private boolean localRepositoryEnabled = true; //if true, local repository is enabled

    /**
     * Item content compression threshold in KB; -1 means no compression.
     */
    public static final int   ITEM_CONTENT_COMPRESSION_THRESHOLD_NO_COMPRESSION = -1; 
    /**
     * Defaults to the no-compression marker, -1.
     */
    private   int     itemContentCompressionThresholdKB = ITEM_CONTENT_COMPRESSION_THRESHOLD_NO_COMPRESSION;

    public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
    
    /**
     * enable or disable Local repository
     * 
     * @param value - enable or disable Local Repository
     */
    public void enableLocalRepository(boolean value)
    {
        localRepositoryEnabled = value;
    }

    /**
     * Returns whether the local repository is enabled.
     */
    public boolean isLocalRepositoryEnabled()
    {
        return localRepositoryEnabled;
    }
    
    public void updateBaseFilePath(String basePath) throws IOException
    {
        // Stores the path as given, with no check or resolution. Callers must still handle the
        // declared IOException.
        baseFilePath = basePath;
    }

    public String obtainBaseFilePath()
    {
        return baseFilePath;
    }
    
    private String       baseFilePath;
}
