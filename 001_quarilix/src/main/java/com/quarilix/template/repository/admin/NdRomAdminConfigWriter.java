package com.quarilix.template.repository.admin;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationWriter;
import com.quarilix.template.repository.NdRomException;

/**
 * Writes ROM admin configuration objects to various targets
 */
public class NdRomAdminConfigWriter extends NdAbstractXmlConfigurationWriter {
	/**
	 * Constructs object
	 */
	public NdRomAdminConfigWriter() {
		super();
	}

	/**
	 * Constructs object using specified configuration writer
	 *
	 * @param baseWriter Configuration writer to wrap
	 */
	protected NdRomAdminConfigWriter(NdDynObjConfigWriter baseWriter) {
		super(baseWriter);
	}

	/**
	 * Returns a new object of NdRomAdminConfigWriter class
	 *
	 * @return A new object of NdRomAdminConfigWriter class
	 */
	public static NdRomAdminConfigWriter getDefaultRomAdminConfigWriter() {
		// A new writer per call; nothing is shared between callers.
		return new NdRomAdminConfigWriter();
	}

	/**
	 * Returns a new object of NdRomAdminConfigWriter class which wraps specified config writer
	 *
	 * @param baseWriter Configuration writer to wrap
	 * @return A new object of NdRomAdminConfigWriter class
	 */
	public static NdRomAdminConfigWriter getDefaultRomAdminConfigWriter(NdDynObjConfigWriter baseWriter) {
		return new NdRomAdminConfigWriter(baseWriter);
	}

	/**
	 * Saves the passed NdRomAdminConfig object to the specified location
	 *
	 * @param dynObjLoc A location of the XML file to be created
	 * @param object A root element of a NdRomAdminConfig object to be saved
	 * @return The result of saving
	 * @exception NdRomException When an error occurs during saving
	 */
	public String save(String dynObjLoc, NdRomAdminConfig object) throws NdRomException {
		try {
			// Any exception, checked or runtime, is rewrapped as NdRomException built from the
			// cause alone.
			return saveInternal(dynObjLoc, object);
		} catch (Exception e) {
			throw new NdRomException(e);
		}
	}

	/**
	 * Saves the passed NdRomAdminConfig object
	 *
	 * @param dynObj A root element of a NdRomAdminConfig object to be saved
	 * @param originalFile The original file location
	 * @return The result of saving
	 * @exception NdRomException When an error occurs during saving
	 */
	public String saveForFile(NdRomAdminConfig dynObj, String originalFile) throws NdRomException {
		try {
			// The argument order is the reverse of save(String, NdRomAdminConfig): object first,
			// then the original file location.
			return saveInternal(dynObj, originalFile);
		} catch (Exception e) {
			throw new NdRomException(e);
		}
	}

	/**
	 * Saves the passed NdRomAdminConfig object
	 *
	 * @param dynObj A root element of a NdRomAdminConfig object to be saved
	 * @return The result of saving
	 * @exception NdRomException When an error occurs during saving
	 */
	public String save(NdRomAdminConfig dynObj) throws NdRomException {
		try {
			// Same wrapping rule as the other save methods, so callers handle only NdRomException.
			return saveInternal(dynObj);
		} catch (Exception e) {
			throw new NdRomException(e);
		}
	}
}
