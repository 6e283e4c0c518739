/*
 * Supplies the version IDs of one repository entry as a constrained list of values for template
 * instantiation. setArgs records the entry path, an optional project path, the connection XML and
 * any "list" arguments that name delegate list templates; reset clears all of them along with the
 * version cache. The first request for values fills the cache through loadVersionIds: it parses
 * the connection XML, reuses the current project's connection context when the repository matches
 * or else opens a shared connection manager and disconnects it afterwards, then looks up the entry
 * and reads its version history. Conversions of values found in that cache go to the superclass,
 * and other values are offered to each delegate list template in turn.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Hashtable;
import java.util.Vector;

public class NdEntryVersionsListProvider extends NdListProvider implements NdProviderArgInfo, NdDesignProvider
{
	public static final String ARG_ENTRY_ABSOLUTE_PATH = "Entry Path";
	public static final String ARG_PROJECT_PATH = "Project Path";
	public static final String ARG_REP_CONN_XML = "Connection XML";

	private String entryPath;
	private String projectPath;
	private String connectionXml;
	/**
	 * Version IDs loaded from the repository. An empty Vector means "not loaded", so an entry that
	 * has no versions is queried again on every call that needs the cache.
	 */
	private Vector cachedValues = new Vector();
	/**
	 * listReferences and listArgs2 are parallel arrays: element i of each comes from the same
	 * "list" argument, in argument order, and convertViaListTemplates reads both with the same
	 * index. Both stay null when no "list" argument is given.
	 */
	private NdRepositoryItemReference[] listReferences;
	private NdProviderStaticArg[] listArgs2;

	/**
	 * Capacity 3 with load factor 1.0 holds the three entries below without rehashing; each
	 * argument takes a single value.
	 */
	private static Hashtable ARG_DESCRIPTORS = new Hashtable(3, (float)1.0);
	static
	{
		ARG_DESCRIPTORS.put(ARG_ENTRY_ABSOLUTE_PATH, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		ARG_DESCRIPTORS.put(ARG_PROJECT_PATH, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
		ARG_DESCRIPTORS.put(ARG_REP_CONN_XML, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * Clears every argument and empties the cache, so the next value or conversion request reloads
	 * versions from the repository.
	 */
	public void reset(NdProviderContext ctxt) throws NdTemplateException
	{
		super.reset(ctxt);
		this.entryPath = null;
		this.projectPath = null;
		this.connectionXml = null;
		this.listReferences = null;
		this.listArgs2 = null;
		this.cachedValues.removeAllElements();
	}

	/**
	 * Arguments with a null or empty value are skipped and leave the field unchanged. A repeated
	 * path or XML argument overwrites the earlier one, while each "list" argument is appended, so
	 * several delegates can be given.
	 */
	public void setArgs(NdProviderContext ctxt, NdProviderStaticArg[] args) throws NdTemplateException
	{
		super.setArgs(ctxt, args);

		if (args != null && args.length > 0)
		{
			Vector orderedReferencesVector = new Vector();
			Vector orderedProviderArgsVector = new Vector();

			for (int i = 0; i < args.length; i++)
			{
				String argName = args[i].getName();
				String argValue = args[i].getValue();
				// process all non-null instances of the optional template modifier named arguments
				if (argValue != null && argValue.length() != 0)
				{
					if (argName.equals(ARG_ENTRY_ABSOLUTE_PATH))
					{
						this.entryPath = argValue;
					}
					else if (argName.equals(ARG_PROJECT_PATH))
					{
						this.projectPath = argValue;
					}
					else if (argName.equals(ARG_REP_CONN_XML))
					{
						this.connectionXml = argValue;
					}
					else if (argName.equals("list"))
					{
						orderedProviderArgsVector.addElement(args[i]);
						// The provider argument and its resolved reference are added in the same
						// step, which keeps the two vectors index-aligned.
						NdRepositoryItemReference listRef = createRepositoryItemReference(ctxt, argValue);
						orderedReferencesVector.addElement(listRef);
					}
				}
			}
			// The arrays are only replaced when at least one "list" argument is present; otherwise
			// they keep their earlier values, which are null after reset.
			if (orderedReferencesVector.size() > 0)
			{
				this.listArgs2 = new NdProviderStaticArg[orderedProviderArgsVector.size()];
				orderedProviderArgsVector.copyInto(this.listArgs2);
				this.listReferences = new NdRepositoryItemReference[orderedReferencesVector.size()];
				orderedReferencesVector.copyInto(this.listReferences);
			}
		}
	}

	/**
	 * A display value that matches a loaded version ID is converted by the superclass; anything
	 * else is tried against the delegate list templates. Calling getCachedValues here may trigger
	 * the repository load.
	 */
	public String convertFromDisplayValue(NdProviderContext ctxt, Object displayValue)
			throws NdTemplateException
	{
		String convertedValue = null;
		String val = (String) displayValue;

		if (this.getCachedValues(ctxt).contains(displayValue))
		{
			convertedValue = super.convertFromDisplayValue(ctxt, displayValue);
		}
		else
		{
			convertedValue = convertViaListTemplates(ctxt, displayValue, true);
		}

		return convertedValue;
	}

	/**
	 * Same split as convertFromDisplayValue, in the other direction: known version IDs go to the
	 * superclass, other values go to the delegates with fromDisplayValue false.
	 */
	public Object convertToDisplayValue(NdProviderContext ctxt, String value) throws NdTemplateException
	{
		String convertedValue = null;
		String val = value;
		if (this.getCachedValues(ctxt).contains(value))
		{
			convertedValue = (String) super.convertToDisplayValue(ctxt, value);
		}
		else
		{
			convertedValue = convertViaListTemplates(ctxt, value, false);
		}

		return convertedValue;
	}

	/**
	 * Superclass values come first and version IDs are appended after them without removing
	 * duplicates; for example, super values {"a"} and versions {"1.0","1.1"} give
	 * {"a","1.0","1.1"}.
	 */
	public String[] getAllowedInstantiationValues(NdProviderContext ctxt) throws NdTemplateException
	{
		String[] allowed = super.getAllowedInstantiationValues(ctxt);
		Vector rv = new Vector();

		if (allowed != null)
		{
			for (int i = 0; i < allowed.length; i++)
			{
				rv.addElement(allowed[i]);
			}
		}
		addCachedValues(ctxt, rv);

		String[] stringArray = new String[rv.size()];
		rv.copyInto(stringArray);
		return stringArray;
	}

	/**
	 * Any value passes validation here, including one that is not in the allowed list.
	 */
	public boolean validateInstantiationValue(NdProviderContext ctxt, String value) throws NdTemplateException
	{
		return true;
	}

	/**
	 * Looks in this class's table first, then the superclass; a name that neither knows raises
	 * NdUnsupportedProviderArgException instead of returning null.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
	{
		NdProviderArgDescriptor desc = (NdProviderArgDescriptor) ARG_DESCRIPTORS.get(argName);
		if (desc == null)
		{
			desc = super.getDescriptor(argName);
		}

		if (desc == null)
		{
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
		}

		return desc;
	}

	public String getDisplayName(NdProviderContext ctxt) throws NdTemplateException
	{
		return NdStrings.getString("EntryVersionsListProviderDisplayName");
	}

	public String getDescription(NdProviderContext ctxt) throws NdTemplateException
	{
		return NdStrings.getString("EntryVersionsListProviderDescription");
	}

	public String getDisplayKey(NdProviderContext ctxt) throws NdTemplateException
	{
		return "CustomProvider";
	}

	/**
	 * Superclass descriptors come first and the three arguments of this provider follow. Entry
	 * path and connection XML are marked mandatory, project path is optional, and all three
	 * default to an empty string.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctxt) throws NdTemplateException
	{
		NdDesignProviderArg[] originalArray = super.getArgumentDescriptors(ctxt);
		Vector argVector = new Vector((originalArray.length + 2));

		for (int i = 0; i < originalArray.length; i++)
		{
			argVector.addElement(originalArray[i]);
		}

		NdDesignProviderSingleArg entryPathArgument = new NdDesignProviderSingleArg(ARG_ENTRY_ABSOLUTE_PATH);
		entryPathArgument.setDisplayName(NdStrings.getString("EntryPathArg"));
		entryPathArgument.setDescription(NdStrings.getString("EntryPathArgDesc"));
		entryPathArgument.setDefaultValue("");
		entryPathArgument.setMandatory(true);
		argVector.addElement(entryPathArgument);

		NdDesignProviderSingleArg projectPathArgument = new NdDesignProviderSingleArg(ARG_PROJECT_PATH);
		projectPathArgument.setDisplayName(NdStrings.getString("ProjectPathArg"));
		projectPathArgument.setDescription(NdStrings.getString("ProjectPathArgDesc"));
		projectPathArgument.setDefaultValue("");
		projectPathArgument.setMandatory(false);
		argVector.addElement(projectPathArgument);

		NdDesignProviderSingleArg connectionXMLArgument = new NdDesignProviderSingleArg(ARG_REP_CONN_XML);
		connectionXMLArgument.setDisplayName(NdStrings.getString("ConnectionXMLArg"));
		connectionXMLArgument.setDescription(NdStrings.getString("ConnectionXMLArgDesc"));
		connectionXMLArgument.setDefaultValue("");
		connectionXMLArgument.setMandatory(true);
		argVector.addElement(connectionXMLArgument);

		NdDesignProviderArg[] modifiedArray = new NdDesignProviderArg[argVector.size()];
		argVector.copyInto(modifiedArray);

		return modifiedArray;
	}

	/**
	 * Appends the version IDs in the order the repository history returned them.
	 */
	private void addCachedValues(NdProviderContext ctxt, Vector rv) throws NdTemplateException
	{
		Vector values = this.getCachedValues(ctxt);
		if (values != null && values.size() > 0)
		{
			for (int i = 0; i < values.size(); i++)
			{
				rv.addElement(values.elementAt(i));
			}
		}
	}

	/**
	 * Project path is not checked here, which matches its optional flag in getArgumentDescriptors.
	 */
	private void checkRequiredArgs(NdProviderContext ctxt) throws NdTemplateException
	{
		// ensure that all mandatory arguments are provided
		if (this.entryPath == null)
		{
			missingDynamicArgument(ARG_ENTRY_ABSOLUTE_PATH, ctxt, null);
		}
		if (this.connectionXml == null)
		{
			missingDynamicArgument(ARG_REP_CONN_XML, ctxt, null);
		}

	}

	/**
	 * Lazy load: the loaded Vector replaces the field, so later calls return the same object until
	 * reset empties it.
	 */
	private Vector getCachedValues(NdProviderContext ctxt) throws NdTemplateException
	{
		if (this.cachedValues.size() == 0)
		{
			this.cachedValues = this.loadVersionIds(ctxt);
		}

		return this.cachedValues;
	}

	// Loads the version IDs of the entry
	private Vector loadVersionIds(NdProviderContext ctxt) throws NdTemplateException
	{
		Vector cachedValues1 = new Vector();
		// A blank or whitespace-only connection XML or entry path gives an empty list instead of
		// an error; because the cache stays empty, the load is retried on the next call.
		if ((connectionXml == null) || (connectionXml.trim().length() <= 0))
		{
			return cachedValues1;
		}
		if ((entryPath == null) || (entryPath.trim().length() <= 0))
		{
			return cachedValues1;
		}

		NdRomConnectionManager tempConnectionMgr = null;
		NdRomConnectionContext cachedRomCtx = null;
		
		try
		{
			NdRepositoryConnection instanceDefaultConnection = null;
			try
			{
				instanceDefaultConnection = NdRepositoryConnectionLoader.getDefaultConnectionLoader(ctxt.getClassLoadingContext()).load(
						new StringBuffer(connectionXml));
			}
			catch (NdRepositoryException e)
			{
				// A parse failure in the connection XML is reported as a template error that
				// carries the repository exception as its cause.
				throw new NdTemplateException(e, NdStrings.getString("ParseRepositoryConnectionXMLError"));
			}
			if (instanceDefaultConnection == null)
			{
				return cachedValues1;
			}

			// When the XML names the same repository as the provider context and a current project
			// exists, that project's open connection context is reused, so nothing is opened or
			// closed here.
			boolean isRepositorySameAsProviderContextRepository = NdPromProviderUtil.isRepositorySameAsProviderContextRepository(ctxt,
					instanceDefaultConnection);

			NdPromProject currentProject = NdPromProviderUtil.getPromProject(ctxt);
			if (isRepositorySameAsProviderContextRepository && null != currentProject)
			{
				cachedRomCtx = currentProject.getRomConnectionContext();
			}
			if (cachedRomCtx == null)
			{
				// tempConnectionMgr is set only in this branch, so the finally block disconnects
				// only the connection that this method opened.
				tempConnectionMgr = NdPromProjectUtil.getSharedRepositoryConnectionManager(
						(NdWorkspaceConnection) instanceDefaultConnection, currentProject);
				tempConnectionMgr.connect();
				cachedRomCtx = tempConnectionMgr.getConnectionContext();
			}

			if (cachedRomCtx != null)
			{
				NdRomDirectory ndRomDirectory = cachedRomCtx.getRoot();

				//The argument passed in is the full path of the entry
				NdLocation repositoryEntryLocation = NdLocationFactory.createLocation(entryPath);
				// Only a path with a non-empty internal location is mapped through a project. If
				// mapping yields null, the raw path is parsed again so the lookup still runs.
				NdLocation internalLocation = repositoryEntryLocation.getInternalLocation();
				if ((internalLocation != null) && (internalLocation.getComponentLength() > 0))
				{
					repositoryEntryLocation = resolveProjectLocation(isRepositorySameAsProviderContextRepository,
							repositoryEntryLocation, cachedRomCtx, ctxt);
					if ((null == repositoryEntryLocation))
					{
						repositoryEntryLocation = NdLocationFactory.createLocation(entryPath);
					}
				}

				// A path that names no entry leaves the result empty.
				NdRomEntry tempEntry = ndRomDirectory.lookupEntry(repositoryEntryLocation);
				if(tempEntry != null)
				{
					// The history is requested through the parent directory with a one-entry set,
					// so histories[0] holds this entry's versions; their IDs are added in the
					// returned order.
					NdRomExplicitEntrySet entries = new NdRomExplicitEntrySet(tempEntry.getParentDirectory(), false, new NdRomEntry[] {tempEntry});
					NdRepositoryVersionHistory[][] histories = tempEntry.getParentDirectory().getHistories(entries);
					if(histories!= null && histories.length > 0)
					{
						NdRepositoryVersionHistory[] versionHistories = histories[0];
						if (versionHistories != null)
						{
							for (int z = 0; z < versionHistories.length; z++) 
							{
								cachedValues1.addElement(versionHistories[z].getVersionId());
							}
						}
					}
					
				}
			}
		}
		catch (NdRomException e)
		{
			throw new NdTemplateException(e);
		}

		finally
		{
			if (tempConnectionMgr != null)
			{
				try
				{
					// Errors while disconnecting are swallowed so they cannot replace the loaded
					// result or an exception that is already propagating.
					tempConnectionMgr.disconnect();
				}
				catch (Exception e)
				{
				}
			}
		}
		return cachedValues1;
	}

	/**
	 * Picks a project: the template manager's project when the repository is the same and its
	 * location string equals projectPath, otherwise the project found at projectPath. With a
	 * project, the location is mapped by findRepositoryLocationForSource; with no project, or when
	 * mapping throws, the input location is returned unchanged.
	 */
	private NdLocation resolveProjectLocation(boolean isRepositorySameAsProviderContextRepository, NdLocation repEntryLocation,
			NdRomConnectionContext connCtx, NdProviderContext ctxt)
	{
		NdLocation resloved = repEntryLocation;
		NdPromProject proj = null;

		if (isRepositorySameAsProviderContextRepository)
		{
			NdPromProject project = ctxt.getTemplateManager().getProject();
			String useProjectFullPath = null;
			if (null != project)
			{
				useProjectFullPath = project.getLocation().toString();
			}
			if ((null != projectPath) && (projectPath.equals(useProjectFullPath)))
			{
				proj = project;
			}
		}

		if ((null == proj) && (null != projectPath))
		{
			proj = findProject(connCtx, projectPath);
		}
		if (null != proj)
		{
			try
			{
				resloved = RepositoryEntryUtil.findRepositoryLocationForSource(proj, repEntryLocation);
			}
			catch (NdRomException e)
			{
			}
			catch (NdInstantiationException e)
			{
			}
		}
		return resloved;
	}

	/**
	 * Returns a project only when the entry at fullPath is an NdRomProject. A missing entry,
	 * another entry type or any exception gives null.
	 */
	private static NdPromProject findProject(NdRomConnectionContext conn, String fullPath)
	{
		NdPromProject proj = null;
		try
		{
			NdLocation location = NdLocationFactory.createLocation(fullPath);
			NdRomDirectory root = conn.getRoot();
			NdRomEntry romEntry = root.lookupEntry(location);
			if (romEntry != null)
			{
				if (romEntry instanceof NdRomProject)
				{
					NdRomProject romProj = (NdRomProject) romEntry;
					proj = conn.getProjectFactory().createProject(romProj);
				}
			}
		}
		catch (Exception e)
		{
		}
		return proj;
	}

	/**
	 * Tries the delegates in order and stops at the first non-null, non-empty result. If none
	 * succeeds, the value from the last delegate is returned, which may be null or empty; with no
	 * delegates the result is null.
	 */
	private String convertViaListTemplates(NdProviderContext ctxt, Object value, boolean fromDisplayValue) throws NdTemplateException
	{
		String convertedValue = null;

		for (int i = 0; this.listReferences != null && i < this.listReferences.length; i++)
		{
			NdValuedTemplate listTemplate = null;
			NdTemplateValueProvider lookupValueProvider = null;
			try
			{
				listTemplate = (NdValuedTemplate) ctxt.lookupTemplate(this.listReferences[i], this.listArgs2[i]);
				lookupValueProvider = listTemplate.getProvider(false);

				// The delegate runs with its own template pushed onto the context. The current
				// element is pushed again so that the pops in finally leave the context as it was
				// before.
				ctxt.pushValuedTemplate(listTemplate);
				ctxt.pushCurrentElement(ctxt.getCurrentElement());
				// delegate to each listed template until one yields a non-empty value
				NdConstrainedListProvider listProvider = (NdConstrainedListProvider) lookupValueProvider;
				if (fromDisplayValue)
				{
					convertedValue = listProvider.convertFromDisplayValue(ctxt, value);
				}
				else
				{
					convertedValue = (String) listProvider.convertToDisplayValue(ctxt, (String) value);
				}
				if (convertedValue != null && convertedValue.length() > 0)
				{
					break;
				}
			}
			catch (NdInvalidTemplateException e)
			{
				throw new NdTemplateException(e);
			}
			catch (ClassCastException e)
			{
				throw new NdTemplateException(NdStrings.formatOne("DelegatedTemplateNotConstrained", TemplateLocationNames.describeReference(listReferences[i], ctxt.getTemplateManager().getRepository())));
			}
			finally
			{
				// The pops and the release run only when a provider was obtained. Pushing happens
				// after getProvider, so a failure during lookup has nothing to undo.
				if (lookupValueProvider != null)
				{
					ctxt.popValuedTemplate();
					ctxt.popCurrentElement();
					listTemplate.releaseProvider();
				}
			}
		}

		return convertedValue;
	}
	
}
