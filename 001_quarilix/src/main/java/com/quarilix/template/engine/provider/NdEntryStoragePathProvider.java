/*
 * Converts a repository entry between its storage path and its display path for template
 * parameters, in both directions. setArgs stores the entry path, connection XML and project path
 * in instance fields, reset clears them, and the getters and converters read those fields, so
 * arguments must be set before values are asked for. Going from display to storage, the connection
 * XML is loaded, a connection context is obtained, and each path component is looked up by display
 * name under the repository root. An optional nested part is mapped through the instance's
 * template parameter references and appended with a dot. Going from storage to display, the path
 * is resolved against the current project or against the given project path.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

/**
 * Value provider that accepts a storage path (<code>Entry-path</code>) and outputs a display path.
 * If <code>Entry-path</code> points to an instance within a repository entry, this provider can
 * traverse that entry and return a storage path that points to the instance.
 *
 * @see NdValueProvider
 */
public class NdEntryStoragePathProvider extends NdDefaultTemplateValueProvider implements NdProviderArgInfo, NdDesignProvider {
	
	/**
	 * These three argument names are the keys of argDescriptors, the names matched in setArgs, and
	 * the names of the design-time argument descriptors.
	 */
	public static final String ARG_ENTRY_PATH = "Entry-path";
	public static final String ARG_REP_CONN_XML = "Connection XML";
	public static final String ARG_ENTRY_PROJECT_PATH = "Project Path";

	private String displayPath;
	private String entryPath;
	protected String repConnXML;
	private String projectPath;
	/**
	 * Shared by every instance and filled once by the static block below; a capacity of 3 with a
	 * load factor of 1.0 holds the three descriptors without rehashing.
	 */
	private static Hashtable argDescriptors = new Hashtable(3, 1.0f);

	static {
		argDescriptors
			.put(ARG_ENTRY_PATH, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors
			.put(ARG_REP_CONN_XML, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		argDescriptors
		.put(ARG_ENTRY_PROJECT_PATH, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * @see NdDefaultTemplateValueProvider#setArgs(NdProviderContext, NdProviderStaticArg[])
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
		// Arguments with a null or empty value are skipped, so they leave the field's earlier
		// value in place until reset is called. Names that match no constant are ignored without
		// error.
		for (int i = 0; i < args.length; i++) {
			String argumentName = args[i].getName();
			String arg = args[i].getValue();

			if (arg == null || arg.length() <= 0) {
				continue;
			}

			if (argumentName.equals(ARG_ENTRY_PATH)) {
				entryPath = arg;
			} else if (argumentName.equals(ARG_REP_CONN_XML)) {
				repConnXML = arg;
			} else if (argumentName.equals(ARG_ENTRY_PROJECT_PATH)) {
				projectPath = arg;
			}
		}
	}

	/**
	 * @see NdDefaultTemplateValueProvider#reset(NdProviderContext)
	 */
	public void reset(NdProviderContext context) throws NdTemplateException {
		// All four fields are per-use state; clearing them makes validateArguments report the
		// entry path as missing until setArgs is called again.
		displayPath = null;
		entryPath = null;
		repConnXML = null;
		projectPath = null;
	}

	/**
	 * @see NdValueProvider#getInstantiationValue(NdProviderContext)
	 */
	public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
		// A non-blank entry path is returned unchanged, because it is already the stored form. The
		// display path branch gives "" for a blank path or a missing connection XML, since
		// resolution needs a repository connection.
		validateArguments(context);

		if (entryPath != null && entryPath.trim().length() > 0) {
			return entryPath;
		}

		if (displayPath != null) {
			if (displayPath.trim().length() <= 0) {
				return "";
			}

			if (repConnXML != null && repConnXML.trim().length() > 0) {
				return resolveStoragePath(context, displayPath, repConnXML, projectPath);
			} else {
				return "";
			}
		}

		// Reached only if displayPath is null while entryPath is non-null but blank.
		return null;
	}

	/**
	 * Resolves a display path to a storage path.
	 */
	private String resolveStoragePath(
		NdProviderContext context,
		String providerDisplayPath,
		String connXml,
		String promProjectPath)
		throws NdTemplateException {

		// The returned storage path starts out as the display path, so each early return and any
		// failed lookup hands back the input unchanged.
		if (providerDisplayPath == null) {
			return "";
		}

		String storagePath = providerDisplayPath;
		NdBaseObject.use(promProjectPath);
		
		// The internal location, when one exists, is taken before the repository walk and handled
		// after it, once the entry's storage path is known.
		NdLocation providerDisplayPathLocation = NdLocationFactory.createLocation(providerDisplayPath);
		if(providerDisplayPathLocation == null) {
			return storagePath;
		}
		
		NdLocation nestedLocation = providerDisplayPathLocation.getInternalLocation();
		
		String[] components = providerDisplayPathLocation.getComponents();
		if(components == null || components.length <= 0) {
			return storagePath;
		}

		NdWorkspaceConnection repositoryConnection = null;
		try {
			// A parse failure in the connection XML is wrapped in an NdTemplateException with a
			// localized message. No connection manager exists yet, so nothing has to be
			// disconnected.
			repositoryConnection =
				(NdWorkspaceConnection) NdRepositoryConnectionLoader.getDefaultConnectionLoader(
					context.getClassLoadingContext()).load(new StringBuffer(connXml));
		} catch (NdRepositoryException e) {
			throw new NdTemplateException(e, NdStrings.getString("ParseRepositoryConnectionXMLError"));
		}

		NdRomConnectionContext connectionContext = null;
		NdRomConnectionManager connectionManager = null;
		try {
			// The project's own connection context is reused only when the XML names the same
			// repository as the provider context and a project exists. In every other case a
			// shared manager is connected here and disconnected in the finally block.
			boolean isOnProjectRepository =
				NdPromProviderUtil.isRepositorySameAsProviderContextRepository(context, repositoryConnection);

			NdPromProject project = NdPromProviderUtil.getPromProject(context);
			if(isOnProjectRepository && project != null) {
				connectionContext = project.getRomConnectionContext();
			}

			if (connectionContext == null) {
				connectionManager =
					NdPromProjectUtil.getSharedRepositoryConnectionManager(
						repositoryConnection,
						project);
				connectionManager.connect();
				connectionContext = connectionManager.getConnectionContext();
			}
			
			// If no connection context is available, the walk is skipped and storagePath keeps the
			// display path. The nested part, if any, is still appended below.
			if(connectionContext != null) {
			
				NdRomDirectory parentDir = connectionContext.getRoot();
				
				// Walk the display path components from the repository root down to the entry.
				NdRomDirectory newParentDir = parentDir;
				// currentStorageName builds the display prefix walked so far, used only in error
				// messages. For components {"A","B","C"}, a missing "B" reports "/A/B".
				String currentStorageName = "";
				int count = components.length;
							
				for (int i=0; i<count; i++) {
					// parentDir was identified in the previous iteration.
					parentDir = newParentDir;
					currentStorageName += ("/" + components[i]);
					// Every component except the last must name a directory, and the last must
					// name an entry; a miss at any level throws instead of returning a partial
					// path.
					if (i < count-1) {
						// not last element, must be a folder
						NdRomDirectory entry = RepositoryEntryUtil.findDirectoryByDisplayName(parentDir, components[i]);
						if(entry == null) {
							throw new NdTemplateException(NdStrings.formatOne("CouldNotFindDirInRepository", currentStorageName));
						}
						
						newParentDir = entry;
					} else {
						// last element is the entry
						NdRomEntry entry = RepositoryEntryUtil.findEntryByDisplayName(parentDir, components[i]);
						if(entry == null) {
							throw new NdTemplateException(NdStrings.formatOne("CouldNotFindEntryInRepository", currentStorageName));
						}
						
						// The storage path comes from the entry's own location rather than from
						// the display names, because those names can differ from the stored ones.
						storagePath = entry.getLocation().toString();
					}
				}
			}

			/** 
			 * May be we just got entry storage path, if nested location 
			 * was not null, resolve child component. 
			 */ 
			if(nestedLocation != null) {
				NdLocation repLocation = NdLocationFactory.createLocation(storagePath);
				
				// Parameter names are mapped to references only when the project knows this entry
				// and its content is an NdPromInstance. Otherwise the nested location is appended
				// exactly as written.
				NdPromEntry promEntry = project != null ? project.lookupEntryByAbsoluteLocation(repLocation) : null;
				if (promEntry instanceof NdPromItem){
					NdPromItemContent itemContent = ((NdPromItem)promEntry).getItemContent();
					if (itemContent instanceof NdPromInstance){
						nestedLocation = mapToInstanceLocation(nestedLocation, (NdInstantiationElement) itemContent);
					}
				}
				
				storagePath = appendLocation(storagePath, nestedLocation);
			}
			
		} catch (NdRomException e) {
			// Repository errors are wrapped; the finally block still disconnects any manager this
			// method connected and ignores errors raised while disconnecting.
			throw new NdTemplateException(e);
		} finally {
			if (connectionManager != null) {
				try {
					connectionManager.disconnect();
				} catch (Exception e) {
					// Ignore exception
				}
			}
		}
		return storagePath;
	}

	/**
	 * Helper method to map a nested location (from the display path) to a location that can be used 
	 * to find a nested instance in an InstantiationElement. e.g.
	 * <p>
	 * Suppose: <br>
	 * location = myrootparam[myparam10].mychildtemp[mychild2].myparam5 <br> 
	 * then each parameter name is replaced by its parameter reference, keeping the index part, e.g. <br>
	 * location = myrootparam-ref[myparam10].mychildtemp-ref[mychild2].myparam5-ref
	 * </p>
	 * 
	 * @param descendantDisplayPathLocation
	 * @param promInstance
	 * @return NdLocation
	 * 
	 * @throws NdTemplateException
	 */
	private NdLocation mapToInstanceLocation(NdLocation descendantDisplayPathLocation, NdInstantiationElement promInstance) throws NdTemplateException{
		
		
		// Each output element lines up with an input element, so the result has the same number of
		// components as the nested display location.
		String[] locationElements = descendantDisplayPathLocation.getComponents();
		String[] nestedLocationElements = new String[locationElements.length];
		
		for(int i =0; i<locationElements.length; i++){
			// Only the text before the first "[" is matched against parameter names. For
			// "mychildtemp[mychild2]", start is 11 and childName is "mychildtemp".
			int start = locationElements[i].indexOf("[");
			String childName = locationElements[i];
			String childReference = null;
			
			if (start != -1){
				childName = locationElements[i].substring(0, start);
			}
			
			try{
				// A template that is not an NdStructuredTemplate causes a ClassCastException. It
				// is caught, so the missing reference is reported by the check below as
				// CannotFindChildInstance.
				NdStructuredTemplate structuredTemplate = (NdStructuredTemplate)promInstance.getTemplate();
				NdTemplateParameter [] parms = structuredTemplate.getInstantiableParameters();
				
				for(int k =0; k<parms.length; k++){
					// Parameters are matched by getNameForErrorMessage, and the first match wins.
					if (parms[k].getNameForErrorMessage().equals(childName)){
						childReference = parms[k].getReference().toString();
						break;
					}
				}
			}catch(ClassCastException e){
				//just catch, the error is thrown below when no reference was found
			}
			
			if (childReference == null){
				throw new NdTemplateException(NdStrings.formatTwo("CannotFindChildInstance", childName, promInstance.getDisplayPath() ) );
			}
	   
			nestedLocationElements[i] = childReference;
			
			if (start != -1){
				// The index suffix is copied back unchanged. With reference "R",
				// "mychildtemp[mychild2]" becomes "R[mychild2]".
				nestedLocationElements[i] = childReference+ locationElements[i].substring(start, locationElements[i].length());
			}
			
			//Hierarchy has component instances...updating prom instance..
			promInstance = promInstance.lookup(nestedLocationElements[i]);
			
		}
		
		return NdLocationFactory.createInternalLocation(nestedLocationElements);
		
	}

	/**
	 * Finds the repository location of the source whose path matches the given display path
	 * in the instance at the given absolute location.
	 * 
	 * @param promProject
	 * @param absoluteLocation
	 * @param displayPath
	 * 
	 * @return NdLocation in NdRepository
	 * 
	 * @throws NdRomException, NdInstantiationException 
	 */
	private NdLocation findRepositoryLocation(NdPromProject promProject, NdLocation absoluteLocation, String displayPath)
	throws NdRomException, NdInstantiationException {
		
		if (promProject == null  || absoluteLocation == null || displayPath == null){
			return null;
		}
		
		NdPromEntry promEntry = promProject.lookupEntryByAbsoluteLocation(absoluteLocation);
		if(promEntry != null) {
			NdPromItemContent itemContent = ((NdPromItem)promEntry).getItemContent();
			if (itemContent != null){
				if (itemContent instanceof NdPromInstance){
					NdPromInstance promInstance = (NdPromInstance) itemContent;
					NdSourceInfo [] sourceInfo = NdSourceInfoCollector.collect(promInstance);
					
					if (sourceInfo != null) {
						for (int i =0; i<sourceInfo.length; i++){
							String sourcePath = sourceInfo[i].getPath();
							if (displayPath.equals(sourcePath)){
								NdLocation repositoryLocation = sourceInfo[i].getRepositoryLocation();
								return repositoryLocation;
							}
						}
					}
			
				}
			}
		}
		return null;
	}

	/**
	 * Looks up the "__Items for__" entry of the instance named before the first dot of displayPath
	 * in baseDirectory.
	 * 
	 * @param baseDirectory
	 * @param displayPath
	 * @return NdRomEntry
	 */
	private NdRomEntry lookupItemsEntry(NdRomDirectory baseDirectory, String displayPath){
		
		if (baseDirectory == null || displayPath == null){
			return null;
		}else{
			int index = displayPath.indexOf('.');
			
			if(index > 0 && index < displayPath.length()){
				String instanceName = displayPath.substring(0, index);
				String itemsDirName = "__Items for__" + instanceName; 
				NdRomEntry entry = null;
				try{
					entry = baseDirectory.lookupEntry(NdLocationFactory.createLocation(itemsDirName));
				}
				catch(Exception e){
				}
				return entry;
			}
		}
		return null;
	}

	/**
	 * Converts a storage path to a display path.
	 */
	protected String convertStoragePathToDisplayPath(
		NdProviderContext context,
		String storagePath,
		String connXml,
		String providerProjectPath)
		throws NdTemplateException {

		String displayPath = null;

		NdWorkspaceConnection repositoryConnection = null;
		try {
			repositoryConnection =
				(NdWorkspaceConnection) NdRepositoryConnectionLoader.getDefaultConnectionLoader(
					context.getClassLoadingContext()).load(new StringBuffer(connXml));
		} catch (NdRepositoryException e) {
			throw new NdTemplateException(e, NdStrings.getString("ParseRepositoryConnectionXMLError"));
		}

		NdRomConnectionContext connectionContext = null;
		NdRomConnectionManager connectionManager = null;
		NdPromProject closestProject = null;
		try {
			boolean isOnProjectRepository =
				NdPromProviderUtil.isRepositorySameAsProviderContextRepository(context, repositoryConnection);

			NdPromProject project = NdPromProviderUtil.getPromProject(context);
			if(isOnProjectRepository && project != null) {
				connectionContext = project.getRomConnectionContext();
				
				// The project path argument must equal the current project's location string
				// exactly; otherwise closestProject stays null and the path is resolved by project
				// path in the connection context.
				if(providerProjectPath != null && providerProjectPath.equals(project.getLocation().toString())) {
					closestProject = project;
				}
			}

			// The connection is handled the same way as in resolveStoragePath: reuse the project's
			// context if possible, otherwise connect a shared manager here and disconnect it in
			// the finally block.
			if (connectionContext == null) {
				connectionManager =
					NdPromProjectUtil.getSharedRepositoryConnectionManager(
						repositoryConnection,
						project);
				connectionManager.connect();
				connectionContext = connectionManager.getConnectionContext();
			}
			
			String resolvedTemplateDisplayPath = null;
			
			/** 
			 * If the provider's project path is the current project, the display path is resolved
			 * against that project; otherwise it is resolved against the given project path. */
			if(closestProject != null) {
				resolvedTemplateDisplayPath = RepositoryEntryUtil.resolveDisplayPath(connectionContext, storagePath, closestProject);
			} else {
				resolvedTemplateDisplayPath = RepositoryEntryUtil.resolveDisplayPathInContext(connectionContext, storagePath, providerProjectPath);
			}
			
			// If the resolver returns null, the method returns null too. convertToDisplayValue
			// relies on this to detect a storage path it cannot resolve.
			if(resolvedTemplateDisplayPath != null) {
				displayPath = resolvedTemplateDisplayPath;
			}
		} catch (NdRomException e) {
			throw new NdTemplateException(e);
		} finally {
			if (connectionManager != null) {
				try {
					connectionManager.disconnect();
				} catch (Exception e) {
					// Ignore exception
				}
			}
		}
		
		return displayPath;
	}

	/**
	 * Appends a NdLocation to a string.
	 * 
	 * @param location
	 * @return String
	 */
	private static String appendLocation(String storagePath, NdLocation location) {
		String repLocation = null;
		if (location != null){
			repLocation = location.toString();
		}
		
		// A null or blank location leaves the path unchanged; otherwise a dot joins them. For
		// example "/A/B/C" with "R[x].P" gives "/A/B/C.R[x].P".
		if (repLocation != null && repLocation.trim().length() > 0) {
		   storagePath += "." + repLocation;
		}
		return storagePath;
	}

	/**
	 * Throws exception if one of the mandatory arguments is missing.
	 */
	private void validateArguments(NdProviderContext context) throws NdTemplateException{
		// Only when both paths are null is the entry path reported missing through
		// missingArgument. A blank, non-null entry path passes this check.
		if (displayPath == null && entryPath == null) {
			missingArgument(ARG_ENTRY_PATH, context);
		}
	}

	/**
	 * @see NdValueProvider#getDisplayValue(NdProviderContext)
	 */
	public Object getDisplayValue(NdProviderContext context) throws NdTemplateException {

		validateArguments(context);

		// This mirrors getInstantiationValue in the other direction. A non-blank display path is
		// returned as is, while an entry path is treated as a storage path and converted through
		// the repository.
		if (displayPath != null && displayPath.trim().length() > 0) {
			return displayPath;
		}

		if (entryPath != null) {
			if (entryPath.trim().length() <= 0) {
				return "";
			}

			if (repConnXML != null && repConnXML.trim().length() > 0) {
				// entryPath is actually the storage path.
				return convertStoragePathToDisplayPath(context, entryPath, repConnXML, projectPath);
			} else {
				return "";
			}
		}
		return null;

	}

	/**
	 * @see NdValueProvider#convertToDisplayValue(NdProviderContext, String)
	 */
	public Object convertToDisplayValue(NdProviderContext context, String value)
		throws NdTemplateException {
		// A blank value, or no connection XML, returns the value unchanged with no repository
		// access.
		if (value != null && value.trim().length() > 0) {
			if (repConnXML != null && repConnXML.trim().length() > 0) {
				String displayValue = convertStoragePathToDisplayPath(context, value, repConnXML, projectPath);
				if (displayValue != null) {
					return displayValue;
				} else {
					// When the stored path no longer resolves, the current element's value is
					// cleared as well as returning null, so the instance does not keep that path.
					// This assumes the current element is an NdValuedInstance.
					NdValuedInstance instance = (NdValuedInstance) context.getCurrentElement();
					instance.setValue(null);
					return null;
				}
			}
		}
		return value;
	}

	/**
	 * @see NdValueProvider#convertFromDisplayValue(NdProviderContext, Object)
	 */
	public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException {
		if (displayValue != null && displayValue instanceof String) {
			if (((String) displayValue).trim().length() > 0) {
				NdValuedInstance instance = (NdValuedInstance) context.getCurrentElement();
				// If the display value matches the display form of the value already stored, that
				// stored path is kept and the repository walk is skipped. Otherwise the display
				// value is resolved again.
				String existingValue = instance.getValue();
				if (existingValue != null && existingValue.trim().length() > 0) {
					if (displayValue
						.equals(convertStoragePathToDisplayPath(context, existingValue, repConnXML, projectPath))) {
						return existingValue;
					}
				}
				String storagePath = resolveStoragePath(context, (String) displayValue, repConnXML, projectPath);
				if (storagePath != null) {
					return storagePath;
				}
			}
		}
		// Blank strings and non-String display values fall through to here and are returned as
		// their string form, or null.
		return displayValue == null ? null : displayValue.toString();
	}

	/**
	 * @see NdProviderArgInfo#getDescriptor(String)
	 */
	public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
		// A name missing from the table is rejected with NdUnsupportedProviderArgException, not
		// answered with null.
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(name);
		if (descriptor == null) {
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", name, getClass().getName()));
		}
		return descriptor;
	}

	/**
	 * @see NdDesignProvider#getProviderType(NdProviderContext)
	 */
	public String getProviderType(NdProviderContext context) throws NdTemplateException {
		return "Entry storage path provider";
	}

	/**
	 * @see NdDesignProvider#getDisplayName(NdProviderContext)
	 */
	public String getDisplayName(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("EntryStoragePathProviderDisplayName");
	}

	/**
	 * @see NdDesignProvider#getDescription(NdProviderContext)
	 */
	public String getDescription(NdProviderContext context) throws NdTemplateException {
		return NdStrings.getString("EntryStoragePathProviderDescription");
	}

	/**
	 * @see NdDesignProvider#getDisplayKey(NdProviderContext)
	 */
	public String getDisplayKey(NdProviderContext context) throws NdTemplateException {

		return "CustomProvider";
	}

	/**
	 * @see NdDesignProvider#getArgumentDescriptors(NdProviderContext)
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(final NdProviderContext context) throws NdTemplateException{
		// New descriptor objects are built on every call, each with an empty default. The entry
		// path and connection XML are mandatory, while the project path is optional.
		NdDesignProviderSingleArg entryPathArg = null;
		entryPathArg = new NdDesignProviderSingleArg(ARG_ENTRY_PATH);
		entryPathArg.setDisplayName(NdStrings.getString("EntryDisplayPathArg"));
		entryPathArg.setDescription(NdStrings.getString("EntryDisplayPathArgDesc"));
		entryPathArg.setDefaultValue("");
		entryPathArg.setMandatory(true);
		NdDesignProviderSingleArg repConnXMLArg = null;
		repConnXMLArg = new NdDesignProviderSingleArg(ARG_REP_CONN_XML);
		repConnXMLArg.setDisplayName(NdStrings.getString("ConnectionXMLArg"));
		repConnXMLArg.setDescription(NdStrings.getString("ConnectionXMLArgDesc"));
		repConnXMLArg.setDefaultValue("");
		repConnXMLArg.setMandatory(true);
		
		NdDesignProviderSingleArg projectPathArg = null;
		projectPathArg = new NdDesignProviderSingleArg(ARG_ENTRY_PROJECT_PATH);
		projectPathArg.setDisplayName(NdStrings.getString("ProjectPathArg"));
		projectPathArg.setDescription(NdStrings.getString("ProjectPathArgDesc"));
		projectPathArg.setDefaultValue("");
		projectPathArg.setMandatory(false);
		
		return new NdDesignProviderArg[] { entryPathArg, repConnXMLArg, projectPathArg };
	}

}
