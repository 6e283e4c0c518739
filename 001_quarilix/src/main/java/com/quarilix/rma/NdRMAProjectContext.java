package com.quarilix.rma;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;

import java.util.Hashtable;

/**
 * Holds a repository connection context and the template project
 * loaded from a given location in that repository.
 */

public class NdRMAProjectContext {

	/**
	 * Assigned only in the constructor, after connect() succeeds. Every accessor reads it.
	 */
	private NdRomConnectionContext connectionContext;
	/**
	 * Can hold a project that failed validation, because an invalid project is still kept.
	 */
	private NdPromProject project;
	
	/**
	 * This constructor initializes a connection context, establishes a
	 * connection to the repository and loads the project found at the
	 * given location.
	 * @param prop Connection properties of the repository.
	 * @param projectLocation Location of the project in the repository.
	 * @throws NdRMAException
	 */
	public NdRMAProjectContext(Hashtable prop, String projectLocation)
																throws NdRMAException {
		// Only NdRomException is wrapped in NdRMAException; any other exception passes through
		// unchanged.
		try {
			// Connecting is serialized across all instances.
			synchronized(NdRomConnectionManager.class) {
				NdRomConnectionManager cm =
					NdRomFactory.newRepositoryConnectionManager(prop, NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null));
				// connect() must run before getConnectionContext() inside the same lock. Otherwise
				// another instance could connect in between.
				cm.connect();
				connectionContext = cm.getConnectionContext();
			}
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}

		// The root is both the starting point of the lookup and the lock for the block below.
		NdRomDirectory root = connectionContext.getRoot();
		NdLocation projectLocObj = NdLocationFactory.createLocation(projectLocation);
		// Only the project holds this listener; this class keeps no reference, so it never reads
		// the listener's errors.
		NdRMAProjectErrorListener errorListener = new NdRMAProjectErrorListener();
		try {
			// The project lookup and creation are synchronized on the root.
			synchronized (root) {
				// An entry that is not an NdRomProject raises ClassCastException, not
				// NdRMAException. A missing entry gives null, which is handled below.
				NdRomProject projectObj= (NdRomProject)root.lookupEntry(projectLocObj);
				if (projectObj == null) {
					String errmsg= NdStrings.formatOne("CouldNotGetProjectByLocation", TemplateLocationNames.describeLocation(projectLocObj,connectionContext.getWorkspace()));
					throw new NdRMAException(errmsg);
				}
				try {
					project = connectionContext.getProjectFactory().createProject(projectObj);
				} catch (NdPromInvalidProjectException e) {
					// an invalid project is still used
					project = e.getProject();
				}
				// Registered on both valid and invalid projects.
				project.addProjectErrorListener(errorListener);
			}
		}
		catch (NdRomException e) {
			throw new NdRMAException(e);
		}
	}

	public NdRepository getRepository() {
		return connectionContext.getWorkspace();
	}

	public String getEntryType(String path) throws NdRMAException {
		try {
			return NdRepositorySupport.getEntryType(this.connectionContext.getWorkspace(), path);
		} catch (NdRepositoryException ex) {
			throw new NdRMAException(ex);
		}
	}

	public boolean isInstantiation(String path) throws NdRMAException {
		// Exact, case-sensitive match on the type name.
		return getEntryType(path).equals("Innovator instance");
	}

	public NdTemplateManager getTemplateManager() {
		return project.getTemplateManager();
	}

	/**
	 * @param templatePath Repository path of template.
	 * @param instantiationPath Repository path of instantiation
	 * to create.
	 * @return The instantiation.
	 */
	public NdInstantiation createInstantiation(String templatePath,
											 String instantiationPath)
														 throws NdRMAException {
		NdTemplateManager manager = getTemplateManager();
		try {
			NdInstantiation result = manager.loadTemplate(
												NdLocationFactory.createLocation(templatePath))
											.generateInstantiation(true, true);
			manager.saveInstantiation(result,
				NdLocationFactory.createLocation(instantiationPath));
			return result;
		}
		catch (NdTemplateException e) {
			// All four checked exceptions are wrapped the same way, keeping the cause.
			throw new NdRMAException(e);
		}
		catch (NdInvalidTemplateException e) {
			throw new NdRMAException(e);
		}
		catch (NdDefaultValueException e) {
			throw new NdRMAException(e);
		}
		catch (NdRepositoryException e) {
			throw new NdRMAException(e);
		}
	}
}
