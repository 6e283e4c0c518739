package com.quarilix.repository.file;

import com.quarilix.repository.base.NdFileBasedRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;

import java.io.File;
import java.io.IOException;

/**
 * A file implementation of a repository. Maps a directory in the
 * file system to a repository object rooted at that directory.
 */
public class NdFileRepository extends NdFileRepositoryDirectory implements NdFileBasedRepository {

    public static final String REPOSITORY_BASE_LOCATION_TAG = "com.quarilix.repository.file.baselocation";
    public static final String POPULATE_REPOSITORY_TAG = "com.quarilix.repository.file.populate";   
    public static final String FILE_REPOSITORY_USER_ID = "file.repository.user.id";
    public static final String FILE_REPOSITORY_USER_PASSWORD = "file.repository.user.password";
    public static final String WORK_ONLINE_TAG = "com.quarilix.repository.file.work.online";

    private NdRepositoryConfig config = null;	
    private NdFileRepositoryEntryFactory entryFactory;
    private int mode;
    private NdFileRepositoryConnection connection = null;
    private boolean connected;	
    private String userId = "";
    private NdRepositoryItemContentConverter contentConverter;
    private NdFileRepositoryEntryLocationManager entryLocationManager;
    
    /**
     * Creates a new repository instance.
	 *
	 * @param connection repository connection used to obtain the necessary
	 * connection details to create the repository
     */
    public NdFileRepository (NdRepositoryConnection connection) throws NdRepositoryException {
		// The cast fails with ClassCastException for any connection other than a file repository
		// connection.
		this.connection = (NdFileRepositoryConnection)connection;

		// A null or empty folder is rejected before any path is built from it.
		if (this.connection.getRepositoryFolder() == null || this.connection.getRepositoryFolder().length() <= 0)
		    throw new NdRepositoryException(NdStrings.formatOne("FoundInvalidRepositoryFolder", 
																this.connection.getRepositoryFolder()));

        setName(this.connection.getRepositoryName());
	
		String folderPath = this.connection.getRepositoryFolder();
		
       boolean absolutePath = new File(folderPath).isAbsolute();
        
       // Only relative folders are resolved against the configured base location; absolute folders
       // are used as given.
       if (!absolutePath) {
           // obtain configured repository base location, if any:    
           String baseFilePath = this.connection.obtainBaseFilePath();
    		   // With no base location, the folder stays relative and File resolves it against the
    		   // working directory.
    		   if (baseFilePath != null) {
    		       // Plain string joining with no separator added, so the base must end with one.
    		       // For example, "/opt/app/" + "repo" gives "/opt/app/repo", but "/opt/app" +
    		       // "repo" gives "/opt/apprepo".
    		       folderPath = baseFilePath+folderPath;
    		       // If folder does not exist, try assuming that baseFilePath is actually
    		       // the home directory of the application:
    		       if (!(new File(folderPath).exists())) {
    		           // Fallback to the base's parent. For example, "/opt/app/bin/" gives
    		           // "/opt/app/bin/../repo".
    		           String tryFolderPath = baseFilePath+".." + File.separator + 
                                              this.connection.getRepositoryFolder();
    		           if (!(new File(tryFolderPath).exists())) {
    		               // The message reports the first candidate, not the fallback path.
    		               throw new NdRepositoryException(NdStrings.formatOne("CouldNotFindRepositoryFolder", 
                                                                               folderPath));
    		           } else {
    		               folderPath = tryFolderPath;
    		           }
                }                
			   }
       } 		
		
		try {
		    // Checked again because absolute folders and a null base skip the checks above.
		    if (!(new File(folderPath).exists())) {
		        throw new NdRepositoryException(NdStrings.formatOne("CouldNotFindRepositoryFolder", folderPath));
		    }
			// The canonical form removes ".." segments such as the fallback's, so the root path is
			// stable.
			setFile(new File(new File(folderPath).getCanonicalPath()));
		} catch (IOException ex) { // In case we get some unlikely IO problem, just go with what we have
			setFile(new File(folderPath));
        }                  
        
        // This is the same object as this.connection, read through the uncast parameter.
        this.userId = connection.getUser();
            
		// The root folder is checked for readability and directory type only in openConnection.
		connected = false;
    }

    public File getRepositoryRoot () {
		return (File)getPhysicalDescription();		
    }
	
    /**
     * Loads the config first if it has not been loaded yet. If no config file exists, the default
     * factory is used.
     */
    private void createEntryFactory () throws NdRepositoryException {
		String entryFactoryClassName =null;
		if (config == null) {
			loadConfig ();
		}
		if (config != null) {
			entryFactoryClassName = config.getEntryFactoryClassName();
		}
		
		Class entryFactoryClass=null;
		if (entryFactoryClassName != null) {
			try {
				entryFactoryClass = Class.forName(entryFactoryClassName);
			} catch (Exception ex) {
				throw new NdFileEntryRepositoryException(
					NdStrings.formatOne("CouldNotFindClass", entryFactoryClassName), this, ex);
			}
		}
		
		if (entryFactoryClass != null) {
			try {
				// The configured class needs an accessible no-argument constructor. Any failure,
				// including a wrong type, is wrapped.
				entryFactory = (NdFileRepositoryEntryFactory)entryFactoryClass.newInstance();
			} catch (Exception ex) {
				throw new NdFileEntryRepositoryException(
					NdStrings.formatOne("CouldNotInstantiateClass", entryFactoryClassName), this, ex);
			}
		} else {
			// If no entry factory class is specified, we'll just use the default:
			entryFactory = new NdFileRepositoryDefEntryFactory();
		}		
    }
	
    private void loadConfig () throws NdRepositoryException {
        try {
            File rootDir = getFile();
            
            if (!rootDir.exists()) {
                throw new NdRepositoryEntryNotFoundException(
                    NdRepositorySupport.getLocation(this), rootDir.getCanonicalPath());
            }
			
			// The config file has a fixed name in the repository root. If it is missing, config
			// stays null and getRepositoryConfig tries to load it again on every call.
			File configFile = new File(rootDir, "com_quarilix_repository_config.cfg");
			if (configFile.exists()) {
				NdRepositoryConfigLoader loader = NdRepositoryConfigLoader.
					getDefaultRepositoryConfigLoader(connection.getClassLoadingContext());
				this.config = loader.load(configFile.getCanonicalPath(), this.connection);
			}
        } catch (java.io.IOException ex) {
            throw new NdRepositoryException(ex);
        }
    }
	
    /**
     * A null converter is allowed. A converter is opened against this repository only when the
     * config supplies a factory that returns one.
     */
    private void createContentConverter () throws NdRepositoryException {
		NdRepositoryItemContentConverterFactory converterFactory =  null;
		if (config == null) {
			loadConfig ();
		}
		if (config != null) {
			converterFactory = this.config.getRepositoryItemContentConverterFactory();
		}
		
		if (converterFactory != null) {
			contentConverter = 
				(NdRepositoryItemContentConverter)converterFactory.newRepositoryItemContentConverter();
        } else {
            contentConverter = null;
        }

        if (contentConverter != null) {
            contentConverter.openConnection(this);
        }
    }
	
	String getUserId () {
		return userId;
	}
	
	NdFileRepository getRepository () {
		return this;
	}
	
    public NdFileRepositoryEntryFactory getRepositoryEntryFactory () throws NdRepositoryException {
        if (entryFactory == null) {
            createEntryFactory ();
        }
        return entryFactory;
    }	

    /**
     * Opens a connection to this repository's underlying storage.
     * This method should be called before commencing any repository operations.
     * @param mode int the repository mode, returned later by
     *  <code>getRepositoryMode()</code>.
     *
     * @throws NdRepositoryException
     */
    public void openConnection (int mode) throws NdRepositoryException {
        // The mode is stored even when already connected, so a repeated call changes it.
        this.mode = mode;
		
        // The root folder checks run only on the first connect after construction or close.
        if (!connected) {
			// Throws exceptions if it fails:
            File rootdir = getFile();
            // One combined test, then the specific cause. The exists check must come first because
            // a missing path also fails isDirectory and canRead.
            if (!rootdir.exists() || !rootdir.isDirectory() || 
                !rootdir.canRead()) {           
                String entryPath = rootdir.getAbsolutePath();
                           
                try {
                    entryPath = rootdir.getCanonicalPath(); 
                } catch (IOException ex) {} // We already have default in place
                           
                if (!rootdir.exists()) {
	                throw new NdRepositoryEntryNotFoundException(NdRepositorySupport.getLocation(this), entryPath);
	            } else if (!rootdir.isDirectory()) {
	                throw new NdFileEntryNotDirRepositoryException(entryPath, this);
	            } else if (!rootdir.canRead()) {
	                throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotRead", entryPath), this);
				}
			}
		}        
        
        // Lazy creation is serialized so concurrent callers build the factory and converter only
        // once. connected becomes true only after both succeed; a failure leaves it false.
        synchronized (this) {
            if (entryFactory == null) {
                createEntryFactory ();
            }
            // A converter set through setRepositoryItemContentConverter before connecting is kept
            // and is not opened here.
            if (contentConverter == null) {
                createContentConverter();
            }
            
            connected = true;
        }
    }
	
    /**
     * Closes the connection to the repository underlying storage.
     * @throws NdRepositoryException
     */
    public void closeConnection () throws NdRepositoryException {
        synchronized (this) {
            // Closing only clears the flag. The factory and converter are kept and reused by the
            // next openConnection.
            connected = false;
        }
    }

    public int getRepositoryMode () {
        return mode;
    }
    
    /**
     * Synchronized lazy creation. It uses the folder string exactly as the connection holds it,
     * not the resolved root.
     */
    public synchronized NdRepositoryEntryLocationManager getRepositoryEntryLocationManager () {
        if (entryLocationManager == null) {
            String baseLocation = connection.getRepositoryFolder();
            entryLocationManager = new NdFileRepositoryEntryLocationManager(baseLocation);
        }
        return entryLocationManager;
    }
    
    /**
     * Returns the item content converter. This method will
     * return <code>null</code> if no converter is available.
     * @return RepositoryItemContentConverter content converter (<code>null</code>
     * if none is available)
     */
    public NdRepositoryItemContentConverter getRepositoryItemContentConverter() {
        return contentConverter;
    }
    
    /**
     * Sets this repository item available content converter. 
     * @param converter RepositoryItemContentConverter
     */
    public void setRepositoryItemContentConverter(NdRepositoryItemContentConverter converter) {
        contentConverter = converter;
    }
	
	public NdRepositoryConnection getRepositoryConnection () {
		return connection;
	}
	
	/**
	 * Not synchronized. A load failure is rethrown unchecked, and null is returned when no config
	 * file exists.
	 */
	public NdRepositoryConfig getRepositoryConfig () {
		if (config == null) {
			try {
				loadConfig ();
			} catch (NdRepositoryException ex) {
				throw new NdRepositoryRuntimeException(ex);
			}
		}
		return config;
	}	    

	/**
	 * Saves the given configuration to the repository's configuration file.
	 */
   public void setRepositoryConfig(NdRepositoryConfig config) throws NdRepositoryException {
       try
       {
           // Same path that loadConfig reads.
           final String configFile = new StringBuffer().append(this.getFile().getCanonicalPath()).append(File.separator)
                   .append("com_quarilix_repository_config.cfg").toString();//$NON-NLS-1$
           final NdRepositoryConfigWriter writer = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
           writer.save(configFile, config);
           this.config = config;
       }
       catch (final Exception ex)
       {
           // Any failure, including a runtime exception from the writer, is wrapped in a checked
           // exception.
           throw new NdRepositoryException(ex);
       }	
	}    
}
