package com.quarilix.template.repository.admin;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationLoader;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;

import java.io.InputStream;

/**
 * Loads ROM admin configuration objects from various sources
 */
public class NdRomAdminConfigLoader extends NdAbstractXmlConfigurationLoader {
	/**
	 * Handed to the base loader by configureSearchSettings, so every instance searches the same
	 * class prefix and root suffix.
	 */
	protected static final String[] ROM_ADMIN_CONFIG_CLASS_SEARCH_PREFIXES = new String[]
		{ "com.quarilix.template.repository.admin.Nd" };
	protected static final String[] ROM_ADMIN_CONFIG_ROOT_SUFFIXES = new String[] { "RomAdminConfig" };

	/**
	 * Called last in each constructor, after the base class is built, so all three construction
	 * paths end with the same search settings.
	 */
	private void configureSearchSettings() {
		setRootSuffixes(ROM_ADMIN_CONFIG_ROOT_SUFFIXES);
		setClassSearchPrefixes(ROM_ADMIN_CONFIG_CLASS_SEARCH_PREFIXES);
	}

	/**
	 * Constructs object using default configuration loader
	 */
	protected NdRomAdminConfigLoader() {
		super();
		configureSearchSettings();
	}


	/**
	 * Constructs object using specified underlying configuration loader
	 *
	 * @param baseLoader Underlying configuration loader to use
	 */
	protected NdRomAdminConfigLoader(NdDynObjConfigLoader baseLoader) {
		super(baseLoader);
		configureSearchSettings();
	}

	/**
	 * Constructs object using specified class loading context
	 *
	 * @param loadingContext Class loading context to be used
	 */
	protected NdRomAdminConfigLoader(NdClassLoadingContext loadingContext) {
		super(loadingContext);
		configureSearchSettings();
	}

	/**
	 * Returns a new configuration loader object which uses default configuration loading classes
	 *
	 * @return A new object of NdRomAdminConfigLoader class
	 */
	public static NdRomAdminConfigLoader getDefaultRomAdminConfigLoader() {
		// The cast selects the NdClassLoadingContext overload. A bare null would be ambiguous
		// between the two one-argument overloads and would not compile.
		return getDefaultRomAdminConfigLoader((NdClassLoadingContext)null);
	}

	/**
	 * Returns a new configuration loader object which uses default configuration loading classes
	 * and uses specified class loading context
	 *
	 * @param classLoadingContext A class loading context used for loading classes
	 * @return A new object of NdRomAdminConfigLoader class
	 */
	public static NdRomAdminConfigLoader getDefaultRomAdminConfigLoader(NdClassLoadingContext classLoadingContext) {
		// Each call builds a new loader. Nothing is cached or shared between callers.
		return new NdRomAdminConfigLoader(classLoadingContext);
	}

	/**
	 * Returns a new configuration loader object which uses default configuration loading classes
	 * and wraps specified configuration loader
	 *
	 * @param baseLoader A configuration loader to wrap
	 * @return A new object of NdRomAdminConfigLoader class
	 */
	public static NdRomAdminConfigLoader getDefaultRomAdminConfigLoader(NdDynObjConfigLoader baseLoader) {
		return new NdRomAdminConfigLoader(baseLoader);
	}

	/**
	 * Returns an NdRomAdminConfig object from an XML file at a specified location
	 *
	 * @param configLocation Location of the XML file
	 * @return A new object of NdRomAdminConfig class
	 * @exception NdRomException When failed to load a configuration object
	 */
	public synchronized NdRomAdminConfig load(String configLocation) throws NdRomException {
		// The load methods synchronize on this loader, so concurrent calls on one instance run one
		// at a time.
		NdRomAdminConfig dynObj = null;

		try {
			// If the root object is of another type, the cast throws ClassCastException. That is a
			// RuntimeException, so it is wrapped below like any other failure.
			dynObj = (NdRomAdminConfig)loadInternal(configLocation);
		} catch (NdDynObjConfigException e) {
			throw new NdRomException(
				NdStrings.formatString("FailedLoadingRomAdminConfigurationFrom", configLocation),
				e
			);
		} catch (RuntimeException e) {
			// Runtime failures are wrapped as well, so callers only ever see NdRomException, with
			// configLocation in the message.
			throw new NdRomException(
				NdStrings.formatString("FailedLoadingRomAdminConfigurationFrom", configLocation),
				e
			);
		}

		// A null result with no exception is also treated as a failure, so this method never
		// returns null.
		if (dynObj == null)
			throw new NdRomException(
				NdStrings.formatString("FailedLoadingRomAdminConfigurationFrom", configLocation)
			);

		return dynObj;
	}

	/**
	 * Returns an NdRomAdminConfig object from an XML text held in a string buffer
	 *
	 * @param xmlString A string buffer containing an XML text
	 * @return A new object of NdRomAdminConfig class
	 * @exception NdRomException When failed to load a configuration object
	 */
	public synchronized NdRomAdminConfig load(StringBuffer xmlString) throws NdRomException {
		NdRomAdminConfig dynObj = null;

		try {
			dynObj = (NdRomAdminConfig)loadInternal(xmlString);
		} catch (NdDynObjConfigException e) {
			// There is no location to report here, so the message omits one. Otherwise this
			// behaves exactly like load(String).
			throw new NdRomException(
				NdStrings.getString("FailedLoadingRomAdminConfiguration"),
				e
			);
		} catch (RuntimeException e) {
			throw new NdRomException(
				NdStrings.getString("FailedLoadingRomAdminConfiguration"),
				e
			);
		}

		if (dynObj == null)
			throw new NdRomException(NdStrings.getString("FailedLoadingRomAdminConfiguration"));

		return dynObj;
	}

	/**
	 * Returns an NdRomAdminConfig object from an XML text held in an input stream
	 *
	 * @param xmlStream An input stream containing an XML text
	 * @return A new object of NdRomAdminConfig class
	 * @exception NdRomException When failed to load a configuration object
	 */
	public synchronized NdRomAdminConfig load(InputStream xmlStream) throws NdRomException {
		NdRomAdminConfig dynObj = null;

		try {
			// Same wrapping and null rule as load(String). The cast failure path applies here too.
			dynObj = (NdRomAdminConfig)loadInternal(xmlStream);
		} catch (NdDynObjConfigException e) {
			throw new NdRomException(
				NdStrings.getString("FailedLoadingRomAdminConfiguration"),
				e
			);
		} catch (RuntimeException e) {
			throw new NdRomException(
				NdStrings.getString("FailedLoadingRomAdminConfiguration"),
				e
			);
		}

		if (dynObj == null)
			throw new NdRomException(NdStrings.getString("FailedLoadingRomAdminConfiguration"));

		return dynObj;
	}
}
