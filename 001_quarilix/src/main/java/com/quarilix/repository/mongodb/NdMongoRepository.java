package com.quarilix.repository.mongodb;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdDefaultRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdOptimizedRepositoryConnectionTester;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContentCompressConverter;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;
import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A repository instance stored in a MongoDB database. The database access itself is delegated to an accessor that
 * is chosen at construction time (.NET or Java).
 */
public class NdMongoRepository extends NdMongoRepositoryDirectory implements NdRepository,
		NdOptimizedRepositoryConnectionTester {

	/**
	 * Field name under which the serialized config string is stored in the config document.
	 * loadRepositoryConfig reads this key and saveRepositoryConfig writes it, so both must change
	 * together.
	 */
	private static final String CONFIG_KEY_NAME = "repositoryConfig";

	/**
	 * The default repository item content compression threshold in kilobytes.
	 */
	private static final int DEFAULT_COMPRESSION_THRESHOLD_KB = 100;

	/**
	 * The maximum item content compression threshold in kilobytes.
	 */
	private static final int MAX_COMPRESSION_THRESHOLD_KB = Math.round(16281.6F);

	/**
	 * Guarded by this object's monitor. openConnection runs its connect-and-load sequence only
	 * while this is false, and closeConnection resets it.
	 */
	private boolean connectionOpen;

	/**
	 * Set on every openConnection call, even when the connection is already open, so the mode from
	 * the last call wins.
	 */
	private int repositoryMode;

	/**
	 * Created reflectively in the constructor. Because it is final, the implementation chosen then
	 * (.NET or Java) stays for the life of the instance.
	 */
	private final NdAbstractMongoRepositoryAccessor accessor;

	private final NdRepositoryEntryLocationManager entryLocationManager = new NdDefaultRepositoryEntryLocationManager();

	/**
	 * Cached after the first successful load or after setRepositoryConfig. A null value makes
	 * loadRepositoryConfig query the database again.
	 */
	private NdRepositoryConfig config;

	/**
	 * A connection to a MongoDB server.
	 */
	private final NdMongoRepositoryConnection connection;

	/**
	 * Null when the config has no converter factory. It is rebuilt by each effective
	 * openConnection and cleared by closeConnection.
	 */
	private NdRepositoryItemContentConverter contentConverter;

	/**
	 * Holds the provider passed to the constructor or, if that was null, the connection's own
	 * provider.
	 */
	private NdCredentialsProvider credentialsProvider;

	private final NdRepositoryItemContentConverter compressConverter;

	/**
	 * The item content compression threshold in kilobytes. Values that are not positive are replaced by the default.
	 */
	private int contentCompressionThresholdKB;

	/**
	 * Converts the specified key into a MongoDB-compatible format by replacing '$' and '.' with their full-width
	 * forms.
	 *
	 * @param key a key to convert, must not be null
	 * @return key converted into a MongoDB-compatible format
	 */
	static String encodeKey(String key) {
		// For example, "a.$b" becomes "a．＄b". A key that already contains U+FF04 or U+FF0E will
		// not round-trip, because decodeKey turns those characters into '$' and '.'.
		return key.replace('$', '\uFF04').replace('.', '\uFF0E');
	}

	/**
	 * Reverses {@link #encodeKey(String)}.
	 *
	 * @param key a key in the MongoDB-compatible format
	 * @return the original key
	 */
	static String decodeKey(String key) {
		return key.replace('\uFF04', '$').replace('\uFF0E', '.');
	}

	/**
	 * Returns a connection to a MongoDB server.
	 *
	 * @return a connection to a MongoDB server
	 */
	final NdMongoRepositoryConnection getConnection() {
		return connection;
	}

	/**
	 * Returns the credentials provider associated with this MongoDB repository instance.
	 */
	final NdCredentialsProvider getCredentialsProvider() {
		return credentialsProvider;
	}

	final NdAbstractMongoRepositoryAccessor getAccessor() {
		return accessor;
	}

	final int getContentCompressionThresholdKB() {
		return contentCompressionThresholdKB;
	}

	/**
	 * Returns the {@link NdRepositoryItemContentConverter} implementation that is used to compress the repository
	 * item content.
	 *
	 * @return a {@link NdRepositoryItemContentConverter} implementation that is used to compress the repository
	 *   item content
	 */
	final NdRepositoryItemContentConverter getCompressConverter() {
		return compressConverter;
	}

	/**
	 * Deletes the current repository from the MongoDB server.
	 *
	 * @throws NdRepositoryException if the repository could not be removed from the MongoDB server
	 */
	void removeRepository() throws NdRepositoryException {
		accessor.dropDatabase();
	}

	/**
	 * Constructs a new instance of the MongoDB repository class using the specified repository connection.
	 * To begin using a repository the {@link #openConnection} method must be called.
	 * <p>
	 * Uses the credentials provider associated with the connection.
	 *
	 * @param connection the directory connection this repository belongs to, must not be null
	 * @throws NdRepositoryException if the repository could not be instantiated
	 */
	public NdMongoRepository(final NdRepositoryConnection connection) throws NdRepositoryException {
		// Passing null makes the two-argument constructor fall back to the connection's
		// credentials provider.
		this(connection, null);
	}

	/**
	 * Constructs a new instance of the MongoDB repository class using the specified repository connection.
	 * To begin using a repository the {@link #openConnection} method must be called.
	 * <p>
	 * A non-null credentials provider overrides the credentials provider associated with the connection.
	 *
	 * @param connection the directory connection this repository belongs to, must not be null
	 * @param credentialsProvider the credentials provider to be used by this repository instance, may be null
	 * @throws NdRepositoryException if the repository could not be instantiated
	 */
	public NdMongoRepository(
			final NdRepositoryConnection connection,
			final NdCredentialsProvider credentialsProvider)
					throws NdRepositoryException {
		// Checked first because the reflective lookup below dereferences the connection.
		NdBaseObject.advAssertNonNull(connection);

		// The implementation is selected by class name and loaded through the connection's
		// class-loading context, so only the selected class has to be resolvable.
		final String accessorClassName = NdDotNETLib.isDotNETSupportEnabled()
				? "com.quarilix.repository.mongodb.NdDotNETMongoRepositoryAccessor"
				: "com.quarilix.repository.mongodb.NdJavaMongoRepositoryAccessor";

		final Class accessorClass;
		// Every reflective failure below is rethrown as NdMongoRepositoryEntryException, with the
		// class name in the message and the original exception as cause.
		try {
			accessorClass = NdDefaultClassLoadingContext.classForName(
					connection.getClassLoadingContext(), accessorClassName);
		} catch (ClassNotFoundException e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotFindClass", accessorClassName), this, e);
		}
		final Constructor constructor;
		try {
			// The accessor needs a public constructor that takes exactly one NdMongoRepository;
			// getConstructor finds only public constructors.
			constructor = accessorClass.getConstructor(NdMongoRepository.class);
		} catch (java.lang.NoSuchMethodException e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotFindConstructor", accessorClassName), this, e);
		} catch (java.lang.SecurityException e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotFindConstructor", accessorClassName), this, e);
		}
		try {
			// The accessor receives this repository before the fields below are assigned. Inside
			// its constructor, connection, credentialsProvider and the name are therefore still
			// unset.
			accessor = (NdAbstractMongoRepositoryAccessor) (constructor.newInstance(this));
		} catch (InstantiationException e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotInstantiateClass", accessorClassName), this, e);
		} catch (IllegalAccessException e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotInstantiateClass", accessorClassName), this, e);
		} catch (IllegalArgumentException e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotInstantiateClass", accessorClassName), this, e);
		} catch (InvocationTargetException e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotInstantiateClass", accessorClassName), this, e);
		} catch (ExceptionInInitializerError e) {
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg(
					"CouldNotInstantiateClass", accessorClassName), this, e);
		}

		this.compressConverter = new NdRepositoryItemContentCompressConverter();
		// Throws ClassCastException for any connection that is not a NdMongoRepositoryConnection,
		// after the accessor has already been created.
		this.connection = (NdMongoRepositoryConnection) connection;
		this.credentialsProvider = credentialsProvider != null ? credentialsProvider : this.connection.getCredentialsProvider();
		setName(this.connection.getRepositoryName());
	}

	/**
	 * Creates and opens the content converter from the factory of the repository config, if there is one.
	 *
	 * @throws NdRepositoryException if the converter encountered a problem while opening
	 */
	private void openContentConverter() throws NdRepositoryException {
		NdRepositoryItemContentConverterFactory factory = null;
		if (config != null) {
			factory = config.getRepositoryItemContentConverterFactory();
		}
		// With no config or no factory, the converter becomes null, which replaces any converter
		// set through setRepositoryItemContentConverter.
		if (factory != null) {
			contentConverter = (NdRepositoryItemContentConverter) factory.newRepositoryItemContentConverter();
		} else {
			contentConverter = null;
		}
		if (contentConverter != null) {
			contentConverter.openConnection(this);
		}
	}

	/**
	 * Initializes the compress threshold from the repository configuration, limited to
	 * {@link #MAX_COMPRESSION_THRESHOLD_KB}.
	 *
	 * @throws NdRepositoryException if there is a problem
	 */
	private void initCompressionThreshold() throws NdRepositoryException {
		// Examples: a configured value of 0 or -5 becomes 100, 20000 becomes 16282
		// (Math.round(16281.6F)), and no config at all gives 100.
		this.contentCompressionThresholdKB = DEFAULT_COMPRESSION_THRESHOLD_KB;
		if (config != null) {
			this.contentCompressionThresholdKB = config.getItemContentCompressionThresholdKB();
		}
		if (this.contentCompressionThresholdKB > MAX_COMPRESSION_THRESHOLD_KB) {
			this.contentCompressionThresholdKB = MAX_COMPRESSION_THRESHOLD_KB;
		} else if (this.contentCompressionThresholdKB <= 0) {
			this.contentCompressionThresholdKB = DEFAULT_COMPRESSION_THRESHOLD_KB;
		}
	}

	NdMongoRepository getRepository() {
		return this;
	}

	/**
	 * Opens a connection to this repository and assigns it the specified repository mode.
	 * <p>
	 * This method loads the current repository config, though only if it did not load the repository config before.
	 */
	public void openConnection(final int mode) throws NdRepositoryException {
		// The whole open sequence runs under this monitor, so concurrent callers cannot connect
		// twice.
		synchronized (this) {
			repositoryMode = mode;
			if (!connectionOpen) {
				// Connect before reading the config. The threshold and the converter set up below
				// both depend on the config loaded here.
				accessor.connect();
				// A missing config is tolerated here: config stays null, the threshold falls back
				// to the default, and no converter is opened.
				loadRepositoryConfig(false);
				// Queries only when no id is set yet. The id is the _id of the same config
				// document that loadRepositoryConfig reads.
				if (getRepository().getId() == null) {
					final Object obj = accessor.findOne(accessor.getRootCollection(), accessor.createDocument(
							"name", "com_quarilix_repository_config.cfg", 1), null);
					if (obj != null) {
						getRepository().setId(accessor.getValue(obj, "_id"));
					}
				}
				initCompressionThreshold();
				openContentConverter();
				// Set last, so a failure in any earlier step leaves the flag false and the next
				// call repeats the whole sequence.
				connectionOpen = true;
			}
		}
	}

	/**
	 * Closes the live connection.
	 * <p>
	 * This method clears the item content converter and sets the connection open state to false.
	 *
	 * @throws NdRepositoryException if there was a problem closing the connection
	 */
	public void closeConnection() throws NdRepositoryException {
		synchronized (this) {
			// Disconnects even if the connection was never opened. The cached config and the mode
			// are kept, so reopening does not reload the config.
			accessor.disconnect();
			connectionOpen = false;
			contentConverter = null;
		}
	}

	protected void finalize() throws Throwable {
		closeConnection();
	}

	/**
	 * Returns the mode in which this repository is accessed.
	 *
	 * @see NdRepositoryConnection
	 */
	public int getRepositoryMode() {
		return repositoryMode;
	}

	/**
	 * Returns the repository entry location manager that this repository uses.
	 *
	 * @see NdRepositoryEntryLocationManager
	 */
	public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager() {
		return entryLocationManager;
	}

	/**
	 * Returns an optional object that knows how to read or write repository item content to/from this repository.
	 */
	public NdRepositoryItemContentConverter getRepositoryItemContentConverter() {
		return contentConverter;
	}

	/**
	 * Overwritten by openContentConverter the next time openConnection runs with the connection
	 * closed.
	 */
	public void setRepositoryItemContentConverter(final NdRepositoryItemContentConverter conv) {
		contentConverter = conv;
	}

	/**
	 * Returns the repository connection associated with this repository.
	 *
	 * @see NdRepositoryConnection
	 */
	public NdRepositoryConnection getRepositoryConnection() {
		return connection;
	}

	/**
	 * Loads and returns the repository config. The config is loaded from the database the first time this method is
	 * called and cached afterwards.
	 * <p>
	 * If there is no config in the repository and the calling code requests throwing of an exception in that case,
	 * this method throws an exception. Otherwise, it simply returns a null.
	 *
	 * @param throwIfMissing specifies whether the method must throw an exception if the config is missing
	 *   (false means that the method will return a null if the config is missing)
	 * @throws NdRepositoryRuntimeException if the caller requested an exception to be thrown when
	 *   the config was missing and it was; also if something else goes wrong while loading the config
	 */
	private NdRepositoryConfig loadRepositoryConfig(final boolean throwIfMissing) {
		// Read into a local so that the cached field is assigned only after a successful load.
		NdRepositoryConfig config = this.config;
		if (config == null) {
			try {
				// Connects here because getRepositoryConfig may be called before openConnection.
				accessor.connect();
				final Object obj = accessor.findOne(accessor.getRootCollection(), accessor.createDocument(
						"name", "com_quarilix_repository_config.cfg", 1), null);
				// When the config is missing and throwIfMissing is false, null is returned without
				// caching, so the next call queries again.
				if (obj == null) {
					if (throwIfMissing) {
						// This checked exception is caught below and rethrown as
						// NdRepositoryRuntimeException, so callers only ever see the unchecked
						// type.
						throw new NdRepositoryException(NdStrings.formatOneArg(
								"UnableToFindRepositoryConfiguration", getName()));
					} else {
						return null;
					}
				} else {
					// Loading the config also sets the repository id from the document's _id.
					getRepository().setId(accessor.getValue(obj, "_id"));
					final String s = accessor.getString(obj, CONFIG_KEY_NAME);
					config = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(connection.getClassLoadingContext())
							.load(new StringBuffer(s), connection);
				}
			} catch (NdRepositoryException e) {
				throw new NdRepositoryRuntimeException(e);
			}
			this.config = config;
			return config;
		} else {
			return config;
		}
	}

	/**
	 * See the comments for {@link #loadRepositoryConfig(boolean)}.
	 */
	public NdRepositoryConfig getRepositoryConfig() {
		// Unlike openConnection, this throws NdRepositoryRuntimeException when no config document
		// exists.
		return loadRepositoryConfig(true);
	}

	/**
	 * Saves the config into the current repository.
	 *
	 * @param config the string representation of the config to save
	 * @see NdRepositoryConfig
	 */
	private void saveRepositoryConfig(final String config) throws NdRepositoryException {
		// Connects itself because setRepositoryConfig may run on a repository that was never
		// opened.
		accessor.connect();
		final Object queryDoc = accessor.createDocument(
				"name", "com_quarilix_repository_config.cfg", 1);

		// Make sure that the repository name is not already in use
		final Object foundDoc = accessor.findOne(accessor.getRootCollection(), accessor.createDocument(
				"name", "com_quarilix_repository_config.cfg", 1), null);
		// A config document with a different _id means the name is already taken. A document
		// carrying this repository's own id is updated in place.
		if (foundDoc != null) {
			final Object foundId = accessor.getValue(foundDoc, "_id");
			if (!getRepository().getOrLoadId().equals(foundId)) {
				throw new NdRepositoryException(NdStrings.formatOneArg("RepositoryAlreadyExists", getName()));
			}
		}

		final Object setDoc = accessor.createDocument("_id",
				getRepository().getOrLoadId(), 2);
		accessor.appendValue(setDoc, "name", "com_quarilix_repository_config.cfg");
		accessor.appendInt(setDoc, "entryType", 2);
		accessor.appendValue(setDoc, CONFIG_KEY_NAME, config);

		accessor.update(accessor.getRootCollection(), queryDoc, setDoc, true, false);
	}

	/**
	 * Stores the specified config in the repository.
	 */
	public void setRepositoryConfig(final NdRepositoryConfig config) throws NdRepositoryException {
		// The write happens before caching, so the cached config changes only if the save
		// succeeds. An open connection keeps its threshold and converter until it is closed and
		// reopened.
		saveRepositoryConfig(NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(config));
		this.config = config;
	}

	/**
	 * Pings the current database to verify that the connection can be used.
	 *
	 * @throws NdRepositoryException if the database could not be pinged
	 */
	public void testConnection() throws NdRepositoryException {
		accessor.ping();
	}

}
