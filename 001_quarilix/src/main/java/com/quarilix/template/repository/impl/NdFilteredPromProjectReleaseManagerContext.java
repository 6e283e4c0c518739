/*
 * Holds a project together with an extractor configuration and the instance that configuration
 * came from, for use as a release manager context. Three constructors store the config and
 * instance as given, either of which may be null. The location constructor instead looks up the
 * entry at that location, requires it to be an item whose content is an instance, generates that
 * instance's xml section and loads the config from it. Every checked failure along that path
 * becomes an NdRomRuntimeException.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfigLoader;
import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * A release manager context that carries an extractor configuration and instance.
 */
public class NdFilteredPromProjectReleaseManagerContext extends NdDefaultPromProjectReleaseManagerContext {

	/** The extractor configuration */
	private NdRomExtractorConfig extractorConfig;
	/** The extractor instance that belongs to this context */
	private NdPromInstance extractorInstance;

	/** Constructor with a project, a given extractor config and extractor instance */
	NdFilteredPromProjectReleaseManagerContext(NdPromProject project, NdRomExtractorConfig extractorConfig, NdPromInstance extractorInstance) {
		super(project);
		this.extractorConfig = extractorConfig;
		this.extractorInstance = extractorInstance;
	}

	/** Constructor with a project and a given extractor config */
	NdFilteredPromProjectReleaseManagerContext(NdPromProject project, NdRomExtractorConfig extractorConfig) {
		this(project, extractorConfig, null);
	}

	/** Constructor with a project only. The extractor config is not yet known. */
	NdFilteredPromProjectReleaseManagerContext(NdPromProject project) {
		this(project, null, null);
	}

	/** Constructor with a project and a location. The extractor config is taken from the instance at <code>location</code>. */
	NdFilteredPromProjectReleaseManagerContext(NdPromProject project, NdLocation location) {

		// The chained call leaves both fields null; the instance must be found first because the
		// config is loaded from it.
		this(project, null, null);

		try {
			extractorInstance = findExtractorInstance(project, location);
			extractorConfig = loadExtractorConfig(extractorInstance);
		}
		catch (NdRomException ex) {
			// Lookup and loading failures keep their own message, such as a missing instance or an
			// absent config.
			throw new NdRomRuntimeException(ex);
		}
		catch (NdTemplateException ex) {
			// Errors raised while generating the instance's xml section are reported under the
			// shared config message.
			throw new NdRomRuntimeException(NdStrings.getString("CannotGetExtractorConfigFromInstance"), ex);
		}
		catch (NdTemplateResolveException ex) {
			throw new NdRomRuntimeException(NdStrings.getString("CannotGetExtractorConfigFromInstance"), ex);
		}

	}

	private NdPromInstance findExtractorInstance(NdPromProject project, NdLocation location) throws NdRomException {

		NdPromInstance instance = null;

		// A null entry, a non-item or an item whose content is not an instance all fail the
		// instanceof checks and leave instance null.
		NdPromEntry entry = project.lookupEntry(location);
		if (entry instanceof NdPromItem) {
			NdPromItemContent itemContent = ((NdPromItem)entry).getItemContent();
			if (itemContent instanceof NdPromInstance) {
				instance = (NdPromInstance)itemContent;
			}
		}

		// The method never returns null; a missing instance always ends in this exception.
		if (instance == null) {
			throw new NdRomException(NdStrings.getString("CannotFindInstanceAtLocation"));
		}

		return instance;
	}

	private NdRomExtractorConfig loadExtractorConfig(NdPromInstance extractorInstance) throws NdRomException, NdTemplateException, NdTemplateResolveException {

		NdRomExtractorConfig extractorConfig = null;

		// Only the section named xml is read; a null result skips loading so the check below
		// reports it.
		String generatedXML = extractorInstance.generateSection("xml");
		if (generatedXML != null) {
			StringBuffer xml = new StringBuffer(generatedXML);
			// getProject works here because super(project) has already run.
			NdRomExtractorConfigLoader configLoader = NdRomExtractorConfigLoader.getDefaultRomExtractorConfigLoader(getProject().getTemplateManager().getProviderContext().getClassLoadingContext());
			extractorConfig = configLoader.load(xml);
		}

		// Covers both a null xml section and a loader that returns null.
		if (extractorConfig == null) {
			throw new NdRomException(NdStrings.getString("CannotGetExtractorConfigFromInstance"));
		}

		return extractorConfig;
	}

	/**
	 * Null after the project-only constructor; set by the location constructor.
	 */
	public NdRomExtractorConfig getExtractorConfig() {
		return extractorConfig;
	}

	/**
	 * Null unless passed to the three-argument constructor or found by the location constructor.
	 */
	public NdPromInstance getExtractorInstance() {
		return extractorInstance;
	}

}
