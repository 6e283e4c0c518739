/*
 * Repository whose data lives in a zip file and whose root is a directory entry named after the
 * repository. The constructor reads the repository's configuration entry through an
 * NdZipRepositoryEntryAccessor. openConnection opens that accessor in the given mode and creates
 * the content converter from the configuration the first time. setRepositoryConfig writes a new
 * configuration entry back through the same accessor and then replaces the cached config.
 */
package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;

import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;

/**
 * A NdRepository stored in a zip file.
 */

public class NdZipRepository extends NdZipRepositoryDirectory implements NdRepository {

	/**
	 * Instance Fields
	 */
	private NdZipRepositoryConnection connection;
	private NdZipRepositoryEntryLocationManager locationManager;
	private int mode;
	private boolean opened;
	private NdRepositoryConfig config;
    private NdZipRepositoryEntryAccessor entryAccessor;
    private NdRepositoryItemContentConverter contentConverter;


	/**
	 * Constructor
	 */
	public NdZipRepository(NdRepositoryConnection connection) throws NdRepositoryException {
        config = null;
        this.connection = (NdZipRepositoryConnection) connection;

        // The repository name is required, because it prefixes every entry path, including the
        // configuration entry read just below.
        if (connection.getRepositoryName() == null || connection.getRepositoryName().length() == 0) {
            throw new NdRepositoryException(NdStrings.get("CouldNotFindRepositoryNameInZipRepositoryConnection"));
        }
        setName(connection.getRepositoryName());

        // The trailing "/" makes the ZipEntry a directory entry that stands for the repository
        // root.
        setPhysicalDescription(new ZipEntry(connection.getRepositoryName() + "/"));

        // The accessor must exist before loadConfig, which reads through it; opened stays false
        // until openConnection.
        entryAccessor = new NdZipRepositoryEntryAccessor(this.connection.getZipFilePath());
        loadConfig();
		opened = false;
	}


    NdZipRepository getRepository()
    {
        return this;
    }

    NdZipRepositoryEntryAccessor getEntryAccessor() {
        return entryAccessor;
    }


    private void loadConfig() throws NdRepositoryException {
        // The entry path is "<repositoryName>/com_quarilix_repository_config.cfg", the same name
        // createWorkspace and setRepositoryConfig write.
        byte[] bytes = entryAccessor.readEntryBytes(connection.getRepositoryName() + "/" +
                                                    "com_quarilix_repository_config.cfg");
        // The bytes are decoded with the platform default charset.
        String configStr = new String(bytes);
        config = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(connection.getClassLoadingContext())
                            .load(new StringBuffer(configStr));
    }


    /**
	 * Basic utility methods
	 */

	String userName() {
		return connection.getUser();
	}


	/**
	 * contentConverter ends up null when there is no config or the config names no factory. A
	 * converter that is created is opened against this repository at once.
	 */
	private void initContentConverter() throws NdRepositoryException {
		NdRepositoryItemContentConverterFactory factory = null;
		if(config != null) {
            factory = config.getRepositoryItemContentConverterFactory();
		}
		if(factory != null) {
			contentConverter = (NdRepositoryItemContentConverter) factory.newRepositoryItemContentConverter();
		}
		else {
			contentConverter = null;
		}
		if(contentConverter != null) contentConverter.openConnection(this);
	}

    public void openConnection(int mode) throws NdRepositoryException {
		this.mode = mode;
        entryAccessor.open(mode);

		// The converter is created only on the first open, or after it has been set to null, so
		// reopening keeps the existing converter.
		if(contentConverter == null) initContentConverter();

		opened = true;
	}

	public void closeConnection() throws NdRepositoryException {
		// Closing twice is harmless: the accessor is closed only while opened is true.
		if(opened) {
            entryAccessor.close();
			opened = false;
		}
	}

	public int getRepositoryMode() {
		return mode;
	}

	/**
	 * @see NdRepository#getRepositoryEntryLocationManager()
	 */
	public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager() {
		// Created lazily on first request and then reused for the life of this object.
		if(locationManager == null) {
            String zipFilePath = connection.getZipFilePath();
            locationManager = new NdZipRepositoryEntryLocationManager(zipFilePath);
        }
		return locationManager;
	}

	/**
	 * @see NdRepository#getRepositoryItemContentConverter()
	 */
	public NdRepositoryItemContentConverter getRepositoryItemContentConverter() {
		return contentConverter;
	}

	public void setRepositoryItemContentConverter(NdRepositoryItemContentConverter contentConverter) {
		this.contentConverter = contentConverter;
	}

	public NdRepositoryConfig getRepositoryConfig() {
		return config;
	}

	public NdRepositoryConnection getRepositoryConnection() {
		return connection;
	}

	public void setRepositoryConfig(NdRepositoryConfig config) throws NdRepositoryException {
		// The config is serialised to text and encoded as UTF-8 before it is written into the zip.
		String x = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(config);
		byte[] bytes;
		try {
			bytes = x.getBytes("UTF8");
		}
		catch(UnsupportedEncodingException ex) {
			throw new NdRepositoryException(ex);
		}
		String entryName = getName() + "/" + "com_quarilix_repository_config.cfg";

        // The third argument is true only when no configuration was held before this call.
        entryAccessor.writeEntries(
            new String[] {entryName},
            new byte[][] {bytes},
            this.config == null);
        
		// The cached config is replaced only after writeEntries returns, so a failed write leaves
		// the old config in place.
		this.config = config;
	}
}
