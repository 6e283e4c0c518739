package com.quarilix.repository.naming;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.repository.base.NdAbstractRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Serves as a repository working set loader. Loads repository working set XML 
 * and creates repository working set instances.
 */
public class NdRepositoryWorkingSetLoader extends NdAbstractRepositoryConnectionLoader {
	/**
	 * Added after the inherited class search prefixes by appendSearchConfiguration; the inherited
	 * entries are kept and come first.
	 */
	private static final String[] extraClassSearchPrefixes = 
		new String[] { "com.quarilix.repository.naming.Nd" };
	
	private static final String[] extraRootSuffixes = 
		new String[] { "RepositoryWorkingSet" };
	
	/**
	 * Builds new arrays instead of writing into CONNECTION_ROOT_SUFFIXES or
	 * CONNECTION_CLASS_SEARCH_PREFIXES, so the inherited constants stay unchanged. Inherited
	 * entries come first and the extras follow; e.g. two inherited suffixes plus one extra give a
	 * three-entry array with the extra at index 2.
	 */
	private void appendSearchConfiguration() {
		String[] newRootSuffixes = new String[CONNECTION_ROOT_SUFFIXES.length
				+ extraRootSuffixes.length];
		System.arraycopy(CONNECTION_ROOT_SUFFIXES, 0, newRootSuffixes, 0,
				CONNECTION_ROOT_SUFFIXES.length);
		System.arraycopy(extraRootSuffixes, 0, newRootSuffixes,
				CONNECTION_ROOT_SUFFIXES.length, extraRootSuffixes.length);
		setRootSuffixes(newRootSuffixes);
		
		String[] newClassSearchPrefixes = new String[
				CONNECTION_CLASS_SEARCH_PREFIXES.length +
				extraClassSearchPrefixes.length];
		System.arraycopy(CONNECTION_CLASS_SEARCH_PREFIXES, 0, 
				newClassSearchPrefixes, 0, CONNECTION_CLASS_SEARCH_PREFIXES.length);
		System.arraycopy(extraClassSearchPrefixes, 0, newClassSearchPrefixes,
				CONNECTION_CLASS_SEARCH_PREFIXES.length, extraClassSearchPrefixes.length);
		setClassSearchPrefixes(newClassSearchPrefixes);
	}

    /**
     * Creates a new repository working set loader.
     */
    protected NdRepositoryWorkingSetLoader() {
    	super();
    	// Every constructor calls this after super(...), so each instance gets the extended search
    	// configuration whichever base constructor ran.
    	appendSearchConfiguration();
    }

    /**
     * Creates a new repository working set loader.
     *
     * @param configLoader the loader to use
     */
    protected NdRepositoryWorkingSetLoader(NdDynObjConfigLoader configLoader) {
    	super(configLoader);
    	appendSearchConfiguration();
    }

    /**
     * Creates a new repository working set loader.
     *
     * @param loadingContext the loading context to use
     */
    protected NdRepositoryWorkingSetLoader(NdClassLoadingContext loadingContext) {
    	super(loadingContext);
    	appendSearchConfiguration();
    }

    /**
     * Returns an instance of a default repository working set loader.
     *
     * @return default loader
     */
    public static NdRepositoryWorkingSetLoader getDefaultRepositoryWorkingSetLoader() {
        // Builds a new loader on every call; nothing is cached or shared.
        return getDefaultRepositoryWorkingSetLoader(
        		getSharedClassLoadingContext());
    }

    /**
     * Returns an instance of a default repository working set loader.
     *
     * @param loadingContext the loading context to use
     * @return default loader
     */
    public static NdRepositoryWorkingSetLoader
    getDefaultRepositoryWorkingSetLoader(NdClassLoadingContext loadingContext) {
        return new NdRepositoryWorkingSetLoader(loadingContext);
    }

    /**
     * Returns an instance of a default repository working set loader.
     *
     * @param configLoader the loader to use
     * @return default loader
     */
    public static NdRepositoryWorkingSetLoader
    getDefaultRepositoryWorkingSetLoader(NdDynObjConfigLoader configLoader) {
        return new NdRepositoryWorkingSetLoader(configLoader);
    }

    /**
     * Loads a repository working set from a String.
     *
     * @param workingSetXml the String that the repository working set XML should be loaded
     *          from
     * @return the loaded repository working set
     * @exception com.quarilix.repository.base.NdRepositoryException if there is a problem loading the
     *              repository working set
     */
    public synchronized NdRepositoryWorkingSet load(String workingSetXml)
            throws NdRepositoryException {
    	// The method is synchronized on this loader, so concurrent loads through one instance run
    	// one after another.
    	NdRepositoryWorkingSet config = null;

		try {
	        // If the XML describes some other type, the cast throws ClassCastException, which the
	        // RuntimeException branch below wraps.
	        config = (NdRepositoryWorkingSet)
	        		loadInternal(workingSetXml);
		} catch (NdDynObjConfigException dynObjConfigException) {
            throw new NdRepositoryException(
            		NdStrings.formatOneArg("FailedLoadingRepositoryWorkingSetFrom",
            		workingSetXml), dynObjConfigException);
        } catch (RuntimeException runtimeException) {
            throw new NdRepositoryException(
            		NdStrings.formatOneArg("FailedLoadingRepositoryWorkingSetFrom",
            		workingSetXml), runtimeException);
        }

    	// A null result from loadInternal counts as the same failure and is never returned.
    	if (config == null) {
            throw new NdRepositoryException(
            		NdStrings.formatOneArg("FailedLoadingRepositoryWorkingSetFrom",
            		workingSetXml));
    	}

        return config;
    }

    /**
     * Loads a repository working set from a StringBuffer.
     *
     * @param workingSetXml the StringBuffer that the repository working set XML should be loaded
     *          from
     * @return the loaded repository working set
     * @exception com.quarilix.repository.base.NdRepositoryException if there is a problem loading the
     *              repository working set
     */
    public synchronized NdRepositoryWorkingSet load(StringBuffer workingSetXml)
            throws NdRepositoryException {
    	NdRepositoryWorkingSet config = null;

		try {
	        config = (NdRepositoryWorkingSet) loadInternal(workingSetXml);
		} catch (NdDynObjConfigException dynObjConfigException) {
            // Unlike the String overload, this message leaves out the XML text.
            throw new NdRepositoryException(
            		NdStrings.getString("FailedLoadingRepositoryWorkingSetFrom"), 
            		dynObjConfigException);
        } catch (RuntimeException runtimeException) {
            throw new NdRepositoryException(
            		NdStrings.getString("FailedLoadingRepositoryWorkingSetFrom"), 
            		runtimeException);
        }

    	if (config == null) {
            throw new NdRepositoryException(
            		NdStrings.getString("FailedLoadingRepositoryWorkingSetFrom"));
    	}

        return config;
    }
}
