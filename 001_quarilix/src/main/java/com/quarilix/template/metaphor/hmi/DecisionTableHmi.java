package com.quarilix.template.metaphor.hmi;

import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdGenericRMASupport;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFilterManager;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.EntryFilterManager;
import com.quarilix.rma.ComparisonQuery;
import com.quarilix.rma.RmaComparisonQueryResultImpl;
import com.quarilix.rma.RmaFileBase;
import com.quarilix.rma.RmaInstanceImpl;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.hmi.NdHmiConstants;
import com.quarilix.util.hmi.NdHmiSerializer;
import com.quarilix.web.NdHttpSession;

import java.awt.datatransfer.Transferable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The HMI class for the NdDecisionTableModel metaphor.
 * @internal
 */
public class DecisionTableHmi implements NdHmiConstants
{
	private NdHmiSerializer serializer;
	private Transferable transferable;
	private String instancePath = null;
	
	/**
	 * Shared across calls on this object: set by resolveInstanceElement and read by isReadOnly.
	 */
	private boolean forceReadOnly = false;
	/**
	 * The item loaded by loadInstanceElement, which saveInstance later saves.
	 */
	private NdPromItem loadedItem;
	
	/**
	 * <code>DecisionTableHmi</code> constructor.
	 */
	public DecisionTableHmi()
	{
		transferable = null;
		serializer = new NdHmiSerializer();
	}
	
	/**
	 * Returns the decision table instance element addressed by the instance name.
	 * The element is resolved from a diff query result, from the RMA session view
	 * or from the session attribute, in that order.
	 * @param session The HTTP session.
	 * @param instanceName The value of NdHmiElementSettings.getInstanceName.
	 * @param userData The prefix of the session attribute holding the instance element.
	 * @return The instance element.
	 * @throws NdMetaphorModelException if no instance element can be found.
	 */
	public NdInstantiationElement resolveInstanceElement(NdHttpSession session, String instanceName, String userData)
	{
		String attributeName = userData + instanceName;
		NdIInstantiationElement inst = null;
		boolean rmaSession = hasRmaSession(session);
		NdPromDiffQueryDifference queryRes = findDiffQueryDifference(session, instanceName);
		if ( queryRes != null )
		{
			// set ReadOnly to prevent editing in CM Diff Versions
			String targetSide = NdPromDiffQueryUtil.extractDiffQueryTargetSide(instanceName);
			// This flag is kept on the instance and later read by isReadOnly, so a diff resolved
			// here makes the later view read-only. It is only set inside an RMA session.
			if (rmaSession)
				this.forceReadOnly = true;
			Object queryItem = NdPromDiffQueryUtil.getTargetElementFromDifference(queryRes, targetSide);
			if (queryItem instanceof NdIInstantiationElement)
			{
				inst = (NdIInstantiationElement) queryItem;
				String urlName = "";
				StringTokenizer st = new StringTokenizer(instanceName, ":");
				if( rmaSession )
				{
					// The URL name starts after the target side, the first token and two
					// separators, and ends before the last colon, which begins the view name. For
					// example, with a target side of length 4 and a first token of length 5, it
					// starts at index 11.
					urlName = instanceName.substring(targetSide.length() + st.nextToken().length()+2, instanceName.lastIndexOf(":"));
				}
				else if( st.countTokens() >= 3)
				{
					urlName = st.nextToken();
					// Outside an RMA session, the URL name is everything after the target side,
					// the first token and two separators, so it may itself contain colons. At
					// least three tokens are required, otherwise the URL name stays empty and no
					// lookup happens.
					urlName = instanceName.substring(targetSide.length() + urlName.length()+2);
				}
				if (urlName.length()>0)
				{
					if (inst instanceof NdDynamicProxy)
					{
						inst = (NdIInstantiationElement) ((NdDynamicProxy)inst).getRemoteObject();
					}
					if (inst instanceof NdInstantiationElement)
					{
						inst = ((NdInstantiationElement)inst).getInstantiation();
					}
					if (inst != null)
					{
						// The lookup is relative to the instantiation, not the element. If it
						// fails, the parent that uses this instance externally is tried instead.
						NdIInstantiationElement temp =  inst.lookup(urlName);
						if( temp != null )
							inst = temp;
						else // Check to see if parent instance has been used externally.
						{
							try
							{
								NdPromItem instItem = ((NdPromInstance)inst).getItem();
								NdPromEntry externalParent = NdPromInstanceUtil.getParentOfExternalInstance(instItem);
								if ( externalParent != null )
								{
									NdPromInstance parentObj = (NdPromInstance)((NdPromItem)externalParent).getItemContent();
									if ( parentObj != null )
										inst = parentObj.lookup(urlName);
								}
							}catch(NdRomException ex1)// getItemContent()
							{
								
							}
						}
					}
				}
			}
		}
		// Reached when there is no diff, or when its target could not be resolved to an element.
		if (inst==null)
		{
			if (rmaSession)
			{
				// Clears any read-only flag set by an earlier diff resolution, so the view's own
				// properties decide.
				this.forceReadOnly = false;
				NdRmaSession rmaSessionObject = (NdRmaSession)session.getAttribute("com.quarilix.rma.rmaSession");
				// In an RMA session the name must contain a colon. What follows the last colon is
				// the view name and what precedes it is the instance path, e.g. "a.b:view1" gives
				// view "view1" and path "a.b".
				String viewName = instanceName.substring(instanceName.lastIndexOf(":")+1);
				String instPath = instanceName.substring(0, instanceName.lastIndexOf(":"));
				NdRmaView view = rmaSessionObject.getView(viewName);
				NdRmaEntry viewEntry = view.getViewEntry();
				if ( viewEntry instanceof NdRmaInstanceFile )
				{
					// The file's cached prom instance is preferred. If it is absent, the instance
					// is fetched through the RMA instance, and a failure there leaves inst null so
					// the exception below is thrown.
					inst = ((RmaFileBase)viewEntry).getPromInstance();
					if (inst == null)
					{
						NdRmaInstance instance = ((NdRmaInstanceFile)viewEntry).getInstance();
						try
						{
							inst = ((RmaInstanceImpl)instance).getPromInstance();
						}catch( NdRMAException rmae )
						{
						}
					}
					// An empty instance path means the root instance itself is used.
					if ((inst!=null) && (instPath!=null) && (instPath.length()>0))
						inst = inst.lookup(instPath);
				}
			}
			else
			{
				// Outside an RMA session, the element is stored under the key userData +
				// instanceName.
				inst = (NdIInstantiationElement) session.getAttribute (attributeName); 
			}
		}
		if ( inst == null)
		{
			// It is possible that attributeName exists, but that the instance
			// element is null. May want to handle this differently, in which
			// case a test to determine which condition occurred would be
			// appropriate.
			String msg = "Can't find decision table instance: "+instanceName+" using attribute: "+ attributeName;
			System.err.println (msg);
			throw new NdMetaphorModelException(msg);
		}
		
		// Unwrap a proxy to its remote object.
		if ( inst instanceof NdDynamicProxy)
		{
			// A proxy is unwrapped before the cast, since the cast needs the concrete element.
			inst = (NdIInstantiationElement) ((NdDynamicProxy)inst).getRemoteObject();
		}
		return (NdInstantiationElement)inst;
	}
	
	/**
	 * This method configures the metaphor for diff query output.
	 */
	public void applyDiffQueryTargetInfo(NdMetaphorInstanceModel model, NdHttpSession session, String instanceName)
	{
		// In an RMA session the stored instancePath is used rather than the argument, so
		// setInstancePath must be called first.
		if (hasRmaSession(session))
			instanceName = this.instancePath;
		NdPromDiffQueryDifference queryRes = findDiffQueryDifference(session, instanceName);
		if ( queryRes != null )
		{
			if (queryRes instanceof NdDynamicProxy)
				queryRes = (NdPromDiffQueryDifference)((NdDynamicProxy)queryRes).getRemoteObject();

			String queryName = NdPromDiffQueryUtil.extractDiffQueryName(instanceName);
			String targetSide = NdPromDiffQueryUtil.extractDiffQueryTargetSide(instanceName);
			NdPromDiffQueryResultsTargetInfo resultsTargetInfo = new NdPromDiffQueryResultsTargetInfo(queryRes, queryName, targetSide);
			model.setDiffQueryResultsTargetInfo(resultsTargetInfo);
		}
	}
	
	/**
	 * This method configures the metaphor for read-only output.
	 */
	public void applyReadOnlyState(NdMetaphorInstanceModel model, NdHttpSession session, String instanceName)
	{
		// Diff output is always read-only, whatever the session says.
		if ( model.getDiffQueryResultsTargetInfo() != null )
			model.setReadOnly(true);
		else
			model.setReadOnly(isReadOnly(session, this.instancePath, instanceName));
	}
	
	/**
	 * <code>getSubmitState</code> when data is submitted it is set back to the template manager cache.
	 * 
	 * @param session HTTP session.
	 * @param path Location and instantiation element addressing info.
	 * @return A string describing the animation state, usually constant.
	 */
	public String getSubmitState (NdHttpSession session, String path)
	{
		/* The submit button does nothing, but needs other hook (Save button )
		 * is clicked by the user
		 */
		return "__HMI_S";
	}
	
	/**
	 * Get the transferable.
	 */
	public Transferable getTransferable()
	{
		return transferable;
	}
	
	/**
	 * Set the transferable.
	 */
	public void setTransferable(Transferable transferable)
	{
		this.transferable = transferable;
	}
	
	/**
	 * Determines if the presentation data is readonly or not based on several parameters.
	 * This is used within HMI functions that configure the view, instead of 
	 * accessing the initialization of the model.
	 * @param session the HTTP session.
	 * @param instancePath the location address of the instance file.
	 * @param userData the application configuration parameter.
	 * @return A boolean indicating whether the data presented is readonly
	 * or not. 
	 *
	 */
	public boolean isReadOnly(
		NdHttpSession session,
		String instancePath,
		String userData)
	{
		NdRmaSession rmaSession = (NdRmaSession)session.getAttribute("com.quarilix.rma.rmaSession");
		if ( rmaSession != null )
		{
		    // A forced read-only state overrides the view's own properties.
		    if (!this.forceReadOnly)
		    {
				// The view name is the part after the last colon of the instance path.
				String viewName = instancePath.substring(instancePath.lastIndexOf(":")+1);
				NdRmaView view = rmaSession.getView(viewName);
				return view.getViewProperties().isReadOnly();
		    }
		    else
		    	return true;
		}
		else
		{
			String attrName = userData + instancePath;
			// Only a stored string equal to "true", ignoring case, gives true. A missing attribute
			// or any other value gives false.
			return new Boolean((String)session.getAttribute(attrName)).booleanValue();
		}
	}
	
	/**
	 * Returns <code>true</code> if state explicitly does not allow editing.
	 */
	public boolean isForceReadOnly()
	{
		return forceReadOnly;
	}
	
	/**
	 * This method connects to an existing file repository and returns
	 * the template manager.
	 * @param appModelLocation The directory path to the user application
	 * template model containing .table and .shape files.
	 * @param repositoryName The name of the repository. (The basename
	 * of the .ndk file.)
	 * @param userName The user name (not used).
	 * @param password The password for the user name (not used).
	 * @return The initialized template manager for the application.
	 */
	private NdTemplateManager  connectTemplateManager (
		String appModelLocation,
		String repositoryName,
		String userName,
		String password)
	{
		NdClassLoadingContext defaultCL =
		NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null);
		// The template manager is returned even if the connection fails; errors are only logged.
		NdTemplateManager tm= new NdTemplateManager(defaultCL);
		try
		{
			Hashtable repositoryConfig = new Hashtable();
			repositoryConfig.put ( "com.quarilix.repository.file.baselocation", appModelLocation );
			repositoryConfig.put ( "com.quarilix.repository.base.repositoryname", repositoryName );
			repositoryConfig.put ( "com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.file.NdFileRepository" );
			tm.connectToRepository (repositoryConfig);
			System.out.println("Connected to "+appModelLocation+"\\"+repositoryName+".\n");
			
		}catch(Exception e)
		{
			System.err.println ("Error connecting to repository: " + e.getMessage());
			e.printStackTrace(System.err);
		}
		return tm;
	}
	
	/**
	 * Load the project with the given display name from the repository directory.
	 * @param connectionContext The repository connection context.
	 * @param root The directory that contains the project.
	 * @param projectNo The name of the project.
	 * @param defaultCL The class loading context for the project's template manager.
	 * @return The project found, or null if it could not be loaded.
	 */
	private NdPromProject loadProjectFromDirectory(
		NdRomConnectionContext connectionContext,
		NdRomDirectory root,
		String projectNo,
		NdClassLoadingContext defaultCL)
		throws NdRomException
	{
		NdPromProject templateProject = null;
		NdRomProject romProject = null; 
		NdRomEntry[] rEntries = root.getEntries();
		for (int i=0;i< rEntries.length;i++)
		{
			// The first entry that is a project with a matching display name is used.
			if (rEntries[i] instanceof NdRomProject && rEntries[i].getDisplayName().equals (projectNo))
			{
				romProject = (NdRomProject) rEntries[i];
				break;
			}
		}
		templateProject = connectionContext.getProjectFactory().createProject(romProject);
		
		if (templateProject == null)
		{
			System.err.println("Couldn't load the project ["+projectNo+"] in the dir [" + root.getDisplayName()+"]");
		}
		else
		{
			// The project's template manager is given the same class loading context as the
			// connection.
			templateProject.getTemplateManager().getProviderContext().setClassLoadingContext(defaultCL);
		}
		return templateProject;
	}
	
	/**
	 * Load the model at the specified parent dir, file name, and name.
	 * @param rdbFolder The parent directory of the .ndk file.
	 * @param projectNo The name of the project.
	 * @param locToOpenAbsolute The full path to the instance file within the project.
	 * @param instanceRefName The reference name of the instance that we want to lookup.
	 * @return The instance found at the specified location, or null if not found.
	 */
	private NdInstantiationElement loadInstanceElement (
		String rdbFolder,
		String projectNo,
		String locToOpenAbsolute,
		String instanceRefName)
	{
		NdInstantiationElement rootInst = null;

		try {
			Hashtable repositoryConfig = new Hashtable();
			repositoryConfig.put ("com_quarilix_repository_repositoryfolder", rdbFolder);
			repositoryConfig.put ("com_quarilix_repository_username", "user1");
			repositoryConfig.put ("com_quarilix_repository_password", "");
 			
			// Set the connection class so that the file repository connection is created.
			repositoryConfig.put("com_quarilix_repository_connectionclass", "com.quarilix.repository.file.NdFileRepositoryConnection");
	 
			NdClassLoadingContext defaultCL =
				NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null);
			NdFileRepositoryConnection fileRepCon = new NdFileRepositoryConnection (repositoryConfig);
			fileRepCon.setClassLoadingContext(defaultCL);
			
			NdRomConnectionManager connectionManager = NdRomFactory.newRepositoryConnectionManager(fileRepCon);
			// Explicitly make the connection using the connection manager.
			connectionManager.connect();
			// The context is read only after connect() has been called on the manager.
			NdRomConnectionContext connectionContext = connectionManager.getConnectionContext();
			NdRomDirectory root = connectionContext.getRoot();
			
			System.out.println("Connected to "+rdbFolder+".\n");
			
			NdPromProject templateProject = loadProjectFromDirectory(
				connectionContext,
				root,
				projectNo,
				defaultCL);
				
				if (templateProject != null)
			{
				NdLocation loc = NdLocationFactory.createLocation(locToOpenAbsolute);
				NdPromItem promItem = (NdPromItem)templateProject.lookupEntry(loc);
				if ( promItem == null )
					System.err.println ("Couldn't load instance file at location: " + loc.toString());
				else
				{
					NdPromItemContent ppic = promItem.getItemContent();
					if (ppic instanceof NdPromInstance)
					{
						// Remembered so that saveInstance can save it. It is only set when the
						// content is an instance.
						this.loadedItem = ppic.getItem();
						NdInstantiation useInst = (NdInstantiation)ppic;
						// "." selects the root instantiation rather than a named element.
						if (instanceRefName.equals("."))
							rootInst = useInst;
						else
							rootInst = useInst.safeLookup (instanceRefName);
					}
				}
			}
			
		}catch(Exception e)
		{
			System.out.println ("Could not load the instance: " + e.getMessage() );
			e.printStackTrace();
		}
			
		// Null when the project, file or element is not found, or on any exception.
		return rootInst;
	}

	/**
	 * The convenience accessor method for loading metaphor models at design time.
	 * @param rdbFolder the project folder in the repository that references an .ndk file
	 * @param projectLocation the project location, can be found within the .ndk file
	 * @param modelLocation the model location within the project to open, this may contain
	 * multiple models in the same file. 
	 * @param modelId a model within the location that must be opened, in the case that there could
	 * be more than one.
	 */
	public NdInstantiationElement loadModel(
		String rdbFolder,
		String projectLocation,
		String modelLocation,
		String modelId)
	{
		NdInstantiationElement rootElement = null;
		try
		{
			rootElement = this.loadInstanceElement( rdbFolder, projectLocation,
				modelLocation, modelId);
		}catch(Exception ex)
		{
			System.err.println ("Error loading model: " + ex.getMessage());
			ex.printStackTrace(System.err);
		}
		return rootElement;
	}

	public String saveInstance ( )
	{
		try
		{
			// Does nothing when no model has been loaded. The same state string is returned
			// whether or not the save succeeded.
			if (this.loadedItem!=null)
				this.loadedItem.save();
		} catch (Exception e)
		{
			System.err.println ("Could not save the instance: " + e.getMessage() );
			e.printStackTrace(System.err);
		}

		return "__HMI_S";
	}

	public void setInstancePath(String instancePath)
	{
		this.instancePath = instancePath;
	}
	public String getInstancePath()
	{
		return this.instancePath;
	}
	
	private boolean hasRmaSession(NdHttpSession session)
	{
		// RMA mode is decided solely by the presence of this session attribute.
		Object obj = session.getAttribute("com.quarilix.rma.rmaSession");
		if( obj != null )
			return true;
		else
			return false;
	}

	public boolean isEntryIncluded(NdHttpSession session, NdPromEntry promEntry)
	{
		NdRmaFilterManager filterManager = getRmaFilterManager(session);
		return filterManager.isEntryIncluded(promEntry);
	}
	
	private NdRmaFilterManager getRmaFilterManager(NdHttpSession session)
	{
		NdRmaSession rmaSession = (NdRmaSession)session.getAttribute("com.quarilix.rma.rmaSession");
		if (rmaSession != null)
		{
			// In an RMA session the inclusion filter comes from the project's entry filter
			// manager; otherwise the generic support supplies it.
			EntryFilterManager efm = (EntryFilterManager)rmaSession.getProject().getEntryFilterManager();
			return efm.getInclusionFilter();
		}
		else
		{
			return NdGenericRMASupport.getRmaFilterManager(session);
		}
	}
	
	private NdPromDiffQueryDifference findDiffQueryDifference(NdHttpSession session, String instanceName)
	{
		NdPromDiffQueryDifference queryRes = null;
		StringTokenizer st = new StringTokenizer(instanceName, ":");
		if (hasRmaSession(session))
		{
			NdRmaSession rmaSession = (NdRmaSession)session.getAttribute("com.quarilix.rma.rmaSession");
			String urlName = "";
			String queryName = "";
			// The first token is the query name. It stays empty if the instance name has no
			// tokens.
			if( st.hasMoreTokens())
				queryName = st.nextToken();
			
			// The view is named by the part after the last colon; with no colon, the whole name is
			// used.
			NdRmaView view = rmaSession.getView(instanceName.substring(instanceName.lastIndexOf(":")+1));
			if( view != null )
			{
				NdRmaEntry viewEntry = view.getViewEntry();
				try {
					// For a query instance, the difference is computed from its result items.
					// Otherwise, a difference stored in the session properties is used.
					if( NdRmaSessionSupport.isQueryInstance(viewEntry))
					{
						NdRmaComparisonQueryInstance inst = (NdRmaComparisonQueryInstance)NdRmaSessionSupport.getEntryAsQueryInstance(viewEntry);
						ComparisonQuery compQuery = (ComparisonQuery)inst;
						queryRes = NdPromDiffQueryUtil.convertIdToDifferenceObject (compQuery.getQueryResultItems(), queryName);
					}else 
					{
						// Retrieve the difference stored in the session properties.
						Object obj = rmaSession.getSessionProperties()
								.getSessionProperty("com.quarilix.rma.compareVersionDiff");	
						
						// The property may hold either a result wrapper or the difference itself.
						// If it is absent, the difference is null.
						if (obj instanceof RmaComparisonQueryResultImpl) {
							queryRes = ((RmaComparisonQueryResultImpl)obj).getDifference();
						}
						else {
							queryRes = (NdPromDiffQueryDifference) obj;
						}
					}
				} catch (NdRMAException e) {
				}
			}
		}
		else
		{
			// Outside an RMA session the generic support performs the lookup.
			queryRes = NdGenericRMASupport.findDiffQueryDifference(session, instanceName);				
		}
		return queryRes;
	}
	
}
