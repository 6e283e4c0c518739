package com.quarilix.repository.naming;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationWriter;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * Writes a repository working set. This writer takes a repository working set
 * and serializes it into XML.
 */
public class NdRepositoryWorkingSetWriter
		extends NdAbstractXmlConfigurationWriter {

    /**
     * Creates a new repository working set writer.
     */
    public NdRepositoryWorkingSetWriter() {
    	super();
    }

    /**
     * Creates a new repository working set writer.
     *
     * @param configWriter the config writer to use
     */
    protected NdRepositoryWorkingSetWriter(NdDynObjConfigWriter configWriter) {
    	super(configWriter);
    }

    /**
     * Returns an instance of a default repository working set writer.
     *
     * @return instance of a default repository working set writer
     */
    public static NdRepositoryWorkingSetWriter
    getDefaultRepositoryWorkingSetWriter() {
        // Returns a new writer on every call; no instance is shared.
        return new NdRepositoryWorkingSetWriter();
    }

    /**
     * Returns an instance of a default repository working set writer.
     *
     * @param configWriter the config writer to use
     * @return instance of a default repository working set writer
     */
    public static NdRepositoryWorkingSetWriter
    getDefaultRepositoryWorkingSetWriter(NdDynObjConfigWriter configWriter) {
        return new NdRepositoryWorkingSetWriter(configWriter);
    }

    /**
     * Saves a repository working set.
     *
     * @param repositoryWorkingSetClass the class of the repository working set
     * @param workingSet the repository working set to save
     * @return the saved repository working set
     * @exception com.quarilix.repository.base.NdRepositoryException if there is a problem saving the
     *              repository working set
     */
    public String save(String repositoryWorkingSetClass,
    		NdRepositoryWorkingSet workingSet) throws NdRepositoryException {
    	try {
    		// Any exception from saveInternal, checked or runtime, is wrapped in
    		// NdRepositoryException, so callers only ever see that type. The returned value is the
    		// serialized String, not a working set object.
    		return saveInternal(repositoryWorkingSetClass, workingSet);
    	} catch (Exception e) {
    		throw new NdRepositoryException(e);
    	}
    }
    
    /**
     * Saves a repository working set.
     *
     * @param workingSet the repository working set to save
     * @return the saved repository working set
     * @exception com.quarilix.repository.base.NdRepositoryException if there is a problem saving the
     *              repository working set
     */
    public String save(NdRepositoryWorkingSet workingSet) 
    		throws NdRepositoryException {
    	try {
    		// Same wrapping as the two-argument form; this overload passes no class name to
    		// saveInternal.
    		return saveInternal(workingSet);
    	} catch (Exception e) {
    		throw new NdRepositoryException(e);
    	}
    }
}
