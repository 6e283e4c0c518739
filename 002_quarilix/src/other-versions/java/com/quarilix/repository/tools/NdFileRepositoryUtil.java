package com.quarilix.repository.tools;

import com.quarilix.engines.rules.ConfigResourceFile;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.config.NdBaseRepositoryConfig;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryCmVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepository;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Administration steps for file-based repositories, driven by a Hashtable of property keys.
 * Several methods write into that table, so the caller sees the defaulted repository class and the
 * removed checkout keys afterwards.
 */
public class NdFileRepositoryUtil extends NdRepositoryUtilBase
{
    /**
     * Name of an empty marker file written into every folder this class creates as a new
     * repository.
     */
    public final static String FILE_FLAG_FILENAME = ".innovator_repository_attbs";

    /**
     * Instance state shared by the create, change and apply steps. Each entry method resets it
     * first so that a config left by an earlier call is never applied again.
     */
    private NdFileRepositoryConfig fileRepositoryConfig;    
    private static final String EXTRACT_CONFIG_FAILED_MESSAGE = "Failed to extract the configuration from the target repository.";
    private static final String NO_CONFIG_FOUND_MESSAGE = "No configuration could be found in the target repository.";

    /**
     * Creates a new repository folder under the base location and applies the given config with
     * publishing on. When no base location is set, nothing is created and null is returned.
     */
    protected NdFileRepository createFileRepository (Hashtable properties, NdBaseRepositoryConfig repCfg) throws NdRepositoryException
    {
		NdFileRepository repository = null;

        // A missing repository class defaults to NdFileRepository so that the factory and the
        // casts below agree.
        if (((String)properties.get ("com.quarilix.repository.base.repositoryclass")) == null)
        {	
            //use the file repository by default
            properties.put ("com.quarilix.repository.base.repositoryclass", NdFileRepository.class.getName ());        
        }

		String baseLocation = (String) properties.get ("com.quarilix.repository.file.baselocation");
		String configPath;
        try
        {            
            // Reset first, so a null repCfg means no config is applied at the end of this call.
            fileRepositoryConfig = null;
            configPath = (String) properties.get ("com.quarilix.repository.config.path");
			if (repCfg != null)
			{
				// The cast requires a file repository config; any other kind throws
				// ClassCastException here.
				fileRepositoryConfig = (NdFileRepositoryConfig) repCfg.getRepositoryConfig ();

				String repositoryName = (String) properties.get ("com.quarilix.repository.base.repositoryname");
				// An empty or missing name keeps the name already in the config.
				if (repositoryName != null && repositoryName.length () != 0)
				{
					//change the repository name
					fileRepositoryConfig.setRepositoryName (repositoryName);
				}				
			}

			if (baseLocation != null && baseLocation.length () > 0)
			{
				//creating a new file-based repository
				//create a folder under the the base location
				File f = new File (((String)properties.get ("com.quarilix.repository.file.baselocation"))+File.separator+(String)properties.get ("com.quarilix.repository.base.repositoryname"));
				// An existing file or folder at baseLocation/repositoryName aborts the creation
				// rather than reusing it.
				if (f.exists ())
				{
					throw new NdRepositoryException ("File repository creation failed because " + f.getCanonicalPath () +" already exists");
				}
				else
				{
					//create the folder
					f.mkdir ();

					//create a attribute file
					File attFile = new File (f, FILE_FLAG_FILENAME);
					// Only the file's creation matters here; it is closed at once and left with
					// zero bytes.
					FileWriter fw = new FileWriter (attFile);					
					fw.close ();
					
					//create the repository class
					repository = (NdFileRepository) NdRepositoryFactory.newRepository (properties);					
				}
			}
        }
        catch (IOException e)
        {
            // IOExceptions from mkdir's neighbours, the marker write or getCanonicalPath all
            // surface as NdRepositoryException.
            throw new NdRepositoryException (e);
        }

		// Publishing is true only on creation, so a CM module or project is created here but not
		// when a config is changed.
		if (fileRepositoryConfig != null)
		{
			//configure the created repository
			applyRepositoryConfig (repository, configPath, properties, true);			
		}

		return repository;
    }


    /**
     * Replaces the config of an existing repository. It validates the change (skip is passed on),
     * swaps the config file, reopens the repository, and then converts, cleans or unlocks
     * versioning by comparing the old and new version managers. A null repCfg or a config without
     * a file part throws.
     */
    protected void changeFileRepositoryConfig (Hashtable properties, NdBaseRepositoryConfig repCfg, boolean skip) throws NdRepositoryException
    {
        fileRepositoryConfig = null;

        //look for a config path
        String configPath = (String) properties.get ("com.quarilix.repository.config.path");       
        if (((String)properties.get ("com.quarilix.repository.base.repositoryclass")) == null)
        {	
            //use the file repository by default
            properties.put ("com.quarilix.repository.base.repositoryclass", NdFileRepository.class.getName ());        
        }

		//repository variables
        NdFileRepository repository;
        // Captured before the config file is replaced, so it describes the repository's previous
        // versioning setup.
        NdNativeRepositoryVersionManager repositoryVersionManager;

		//extract the config into the repository's memory
		if (repCfg != null)
		{
			fileRepositoryConfig = (NdFileRepositoryConfig) repCfg.getRepositoryConfig ();
			if (fileRepositoryConfig == null)
			{
				//no config was found
				throw new NdRepositoryException ("Could not extract a FILE repository configuration from "+configPath);
			}

			//open a connection to the repository and retrive the
			//repository version manager
            repository = (NdFileRepository) NdRepositoryFactory.newRepository (properties);
            
            //open the connection to update the repository
            repository.openConnection (1);

			//validate the configuration
			validateConfigChanges (repository, fileRepositoryConfig, skip);

			//retrieve the old version manager
			repositoryVersionManager = (NdNativeRepositoryVersionManager) repository.getRepositoryVersionManager ();
			
			//store the config in the repository
			applyRepositoryConfig (repository, configPath, properties, false);

			//open a connection to the updated repository
            repository = (NdFileRepository) NdRepositoryFactory.newRepository (properties);            
            //open the connection to update the repository
            repository.openConnection (1);

			//get the new repository version manager
			NdRepositoryVersionManager newRepositoryVersionManager = repository.getRepositoryVersionManager ();

			// Only a repository that was previously unversioned and now has a version manager gets
			// initialised. If both managers are null, nothing happens.
			if (repositoryVersionManager == null)
			{
                //convert the repository 
                if (newRepositoryVersionManager != null)
                {
                    initializeVersioning (repository, newRepositoryVersionManager);
                }   
			}
		  
			// For a previously versioned repository, dropping history takes precedence; locks are
			// released only when history is kept.
			if (repositoryVersionManager != null)
			{
				//remove all vestiges of versioning
				if (this.isDropVersionHistory ())
				{
					cleanVersionHistory (repository);
				}//release the version locks
				else 
				if (this.isReleaseVersionLocks ())
				{
					// Release uses the old version manager against the reopened repository, with a
					// null second argument.
					repositoryVersionManager.releaseCheckedOutItems (repository, null);
				}    			
			}

            //close the connection to the repository
            repository.closeConnection ();            
		}
		else
		{
			//no config was found
			throw new NdRepositoryException ("Could not load a base repository configuration from "+configPath);
		}
    }

    /**
     * Copies the config stored in the repository folder to the output file at configPath. Nothing
     * happens when configPath is missing or empty.
     */
    protected void getFileRepositoryConfig (Hashtable properties) throws NdRepositoryException
    {
        //repository variable
        NdFileRepository repository = null;

        //look for a config path
        String configPath = (String) properties.get ("com.quarilix.repository.config.path");

        if (((String)properties.get ("com.quarilix.repository.base.repositoryclass")) == null)
        {	
            //use the file repository by default
            properties.put ("com.quarilix.repository.base.repositoryclass",NdFileRepository.class.getName ());
        }
        
		if (configPath != null && configPath.length () > 0)
		{
			try
			{				
				//open a connection to the repository
				repository = (NdFileRepository) NdRepositoryFactory.newRepository (properties);

                //retrieve the config folder
                File file = repository.getFile ();
                
                //retrive the config file
                file = new File (file, "com_quarilix_repository_config.cfg");
                
                // A missing file, or a directory with that name, is reported as no config.
                if (!file.exists () || !file.isFile ())
                {
                    //no config was not even found
                    throw new NdRepositoryException (NO_CONFIG_FOUND_MESSAGE);                    
                }
                
                //get the canonical path of this file
                String path = file.getCanonicalPath ();
                    
                //load the repository config
                NdBaseRepositoryConfig repCfg = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader ().load (path);                                

		        // A null result from the loader is reported separately from a missing file.
		        if (repCfg != null)
		        {
                    NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter ().save (configPath, repCfg);
		        }
		        else
		        {
			        //throw an exception
			        throw new NdRepositoryException (EXTRACT_CONFIG_FAILED_MESSAGE);
		        }
			}
            catch (Exception e)
            {
                // Every failure here, including the NdRepositoryExceptions thrown above, is
                // wrapped again in a new NdRepositoryException.
                throw new NdRepositoryException (e);
            }
		}
    }

    /**
     * Copies the config file at configPath into the repository folder, then handles a CM version
     * manager config. This does nothing when fileRepositoryConfig is null. A null repository skips
     * only the file copy; the CM step still runs.
     */
    private void applyRepositoryConfig (NdFileRepository repository,  String configPath, Hashtable properties, boolean publish) throws NdRepositoryException
    {
        if (fileRepositoryConfig == null)
        {
            return;
        }
            
        if (repository != null)
        {
            //make sure there is no other config file
            File configFile = new File (repository.getFile (), "com_quarilix_repository_config.cfg");
            // Any previous config file is removed before the new one is written.
            if (configFile.exists ())
            {
                //remove it
                configFile.delete ();
            }

            //get the file that has the config file
            File srcFile = new File (configPath);            
            
            //load the repository config
            ConfigResourceFile repConfigLoader = new ConfigResourceFile ();
            String encryptedandObfuscatedConfig;
            try
            {
                encryptedandObfuscatedConfig = repConfigLoader.read (srcFile.getCanonicalPath ());
            
                //write out the config file
                repConfigLoader.write (configFile.getCanonicalPath (), encryptedandObfuscatedConfig);
            }
            catch (IOException e)
            {
                // On a read or write failure, the target config file is deleted, so the repository
                // is left with no config file at all.
                configFile.delete ();
                throw new NdRepositoryException (e);
            }
            catch (NdResourceException e)
            {
                configFile.delete ();
                throw new NdRepositoryException (e);
            }
        }
        
		//check to see if there is a CM config
        NdRepositoryVersionManagerConfig vmCfg = fileRepositoryConfig.getRepositoryVersionManagerConfig ();
		// Only CM version manager configs reach the module or project creation below; every other
		// kind ends the method here.
		if (vmCfg instanceof NdRepositoryCmVersionManagerConfig)
		{			
            //determine whether we need to create a module or a change project
			NdRepositoryCmVersionManagerConfig cmConfig = (NdRepositoryCmVersionManagerConfig) vmCfg;			
            NdRepositoryVersionManagerFactory versionManagerFactory = cmConfig.getRepositoryVersionManagerFactory ();
            NdRepositoryVersionManager versionManager = null;
            if (versionManagerFactory != null)
            {
                //create a new version manager
                versionManager = (NdRepositoryVersionManager) versionManagerFactory.newRepositoryVersionManager (repository, cmConfig);
            }
            	
			if (publish && versionManager != null)
			{
				// The version manager's create step receives the properties with the config path
				// set again.
				properties.put ("com.quarilix.repository.config.path",configPath);
                NdRepositoryVersionResultSet crrs = versionManager.create (properties);
				// A failed create is only printed; the method still returns normally.
				if (!crrs.isSuccessful ())
				{
					//dump the error output
					System.out.println ("***Error: Failed to create a module or a project in a configured CM system.");

					//dump the output
					String[] output = crrs.getCommandOutput ();
					// A null or empty output array prints a single placeholder line instead.
					if (output != null && output.length > 0)
					{
						for (int i = 0; i < output.length; i++)
						{
							System.out.println (output[i]);
						}
					}	
					else
					{
						System.out.println ("None execution output is extracted");
					}
				}				
			}
		}
    }

    /**
     * Lists checked-out items under an entry, optionally filtered by user. The entry and user keys
     * are taken out of the properties before the factory sees them. The repository class is always
     * forced to NdFileRepository, replacing any given value.
     */
    protected void listCheckouts (Hashtable properties) throws NdRepositoryException
    {
        //extract the checkedoutuser and the entry from the metadata
        String entryPath = (String) properties.get ("com.quarilix.checkedout.entry.path");
        String checkedOutUser = (String) properties.get ("com.quarilix.checkedout.user.id");
        properties.remove ("com.quarilix.checkedout.entry.path");
        properties.remove ("com.quarilix.checkedout.user.id");

        //repository variable
        NdFileRepository repository = null;
        
        //always use the file repository
        properties.put ("com.quarilix.repository.base.repositoryclass",NdFileRepository.class.getName ());
        
        //open a connection to the repository and retrive the
        //repository version manager
        repository = (NdFileRepository) NdRepositoryFactory.newRepository (properties);
        
        //open the connection to get the checkouts
        repository.openConnection (1);
           
        //check to see if this repository is versioned
        NdRepositoryVersionManager repositoryVersionManager = repository.getRepositoryVersionManager ();
        // An unversioned repository ends the process with status -1 instead of throwing.
        if (repositoryVersionManager == null)
        {
            System.out.println ("***Error: The target repository is not a versioned repository.");
            System.exit (-1);
        }
        else
        {
            //lookup the entry requested
            NdRepositoryEntry entry = null;
            // A missing or empty entry path makes the whole repository the entry.
            if (entryPath != null && entryPath.length () > 0)
            {
                entry = (NdRepositoryEntry) repository.lookupRepositoryEntry (entryPath);
                // An unknown entry path also ends the process with status -1.
                if (entry == null)
                {
                    //the entry was not found
                    System.out.println ("***Error: Could not find entry '"+entryPath+"' in the target repository.");
                    System.exit (-1);
                }
            }
            else
            {
                //there is no entry path, use the repository
                entry = repository;
            }

            //look for any checked out items
            listCheckedOutItemInfos (repositoryVersionManager, entry, checkedOutUser);
        }
    }

    /**
     * Same flow as listCheckouts, but cancels the matching checkouts, including exiting with -1
     * when the repository is unversioned or the entry is unknown.
     */
    protected void cancelCheckouts (Hashtable properties) throws NdRepositoryException
    {
        //extract the checkedoutuser and the entry from the metadata
        String entryPath = (String) properties.get ("com.quarilix.checkedout.entry.path");
        String checkedOutUser = (String) properties.get ("com.quarilix.checkedout.user.id");
        properties.remove ("com.quarilix.checkedout.entry.path");
        properties.remove ("com.quarilix.checkedout.user.id");

        //repository variable
        NdFileRepository repository = null;

        //always use the file repository
        properties.put ("com.quarilix.repository.base.repositoryclass",NdFileRepository.class.getName ());
        
        //open a connection to the repository and retrive the
        //repository version manager
        repository = (NdFileRepository) NdRepositoryFactory.newRepository (properties);
        
        //open the connection to update the repository
        repository.openConnection (1);
           
        //check to see if this repository is versioned
        NdRepositoryVersionManager repositoryVersionManager = repository.getRepositoryVersionManager ();
        if (repositoryVersionManager == null)
        {
            System.out.println ("***Error: The target repository is not a versioned repository.");
            System.exit (-1);
        }
        else
        {
            //lookup the entry requested
            NdRepositoryEntry entry = null;
            if (entryPath != null && entryPath.length () > 0)
            {
                entry = (NdRepositoryEntry) repository.lookupRepositoryEntry (entryPath);
                if (entry == null)
                {
                    //the entry was not found
                    System.out.println ("***Error: Could not find entry '"+entryPath+"' in the target repository.");
                    System.exit (-1);
                }
            }
            else
            {
                //there is no entry path, use the repository
                entry = repository;
            }

            //cancel any checked out items
            cancelCheckouts (repositoryVersionManager, entry, checkedOutUser);
        }
    }
}
