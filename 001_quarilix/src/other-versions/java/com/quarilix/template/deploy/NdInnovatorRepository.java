/*
 * Front end to a template repository. It holds connection arguments, opens and closes the
 * connection through its own NdTemplateManager, and delegates directory, status and update
 * operations to a root directory created on connect. Root instances are made by finding the
 * registered root template for a node class, generating an instantiation, turning it into a node
 * through the TemplateBeanRegistry and naming it. Bean registration loads a registration-info
 * class derived from the node class name, loads each listed root template and registers each bean
 * class against the element it points to. openConnection must succeed before the directory and
 * status methods are used.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateNodesException;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdInnovatorRepository implements NdInnovatorRepositoryDirectory {
	
	/**
	 * Splits on the single separator character with StringTokenizer, so empty segments are
	 * dropped: "a//b" with '/' gives the components a and b, and an empty string gives no
	 * components.
	 */
	static NdLocation parseLocation( String locationString, char separator ) {
		Vector entryVector = new Vector();
		StringTokenizer st = new StringTokenizer( locationString, new String( new char[]{ separator } ) );
		while ( st.hasMoreTokens() ) {
			entryVector.addElement( st.nextToken() );	
		}
		String[] entries = new String[ entryVector.size() ];
		entryVector.copyInto( entries );
		return NdLocationFactory.createLocation( entries, true );
	}
	 
	/**
	 * Created per repository instance; the constructor sets its class-loading context, and the
	 * connection, directory and registration methods all work through it.
	 */
	private NdTemplateManager templateManager = new NdTemplateManager();
	 
	/**
	 * Returns the <code>NdTemplateManager</code> instance that
	 * is used by this repository.
	 */
	NdTemplateManager getTemplateManager() {
		return templateManager;
	}

	/**
	 * Obtained from TemplateBeanRegistry.getInstance() in the constructor; bean registration,
	 * root-template lookup and node instantiation all go through it.
	 */
	private TemplateBeanRegistry registry;

	/**
	 * Connection arguments keyed by tag string and handed whole to connectToRepository;
	 * setConnectionArg removes a key rather than storing a null value.
	 */
	private Hashtable connectionArgs;

	Hashtable getConnectionArgs() {
		return connectionArgs;
	}

	/**
	 * The connection modes are exposed as getters: none is -1, read-only is 0 and read-write is 1.
	 * openConnection forwards its mode argument without checking it.
	 */
	public int getCONNECTION_MODE_NONE() {
		return -1;
	}
	
	public int getCONNECTION_MODE_READ_ONLY() {
		return 0;
	}

	public int getCONNECTION_MODE_READ_WRITE() {
		return 1;
	}

	/**
	 * This is the same key string that setRepositoryName and getRepositoryName use.
	 */
	public String getREPOSITORY_NAME_TAG() {
		return "com.quarilix.repository.base.repositoryname";
	}

	public String getREPOSITORY_ENTRY_FACTORY_CLASS_TAG() {
		return "com.quarilix.repository.base.entryfactoryclass";
	}

	/**
	 * A null value deletes the argument, because Hashtable rejects null values with
	 * NullPointerException; a null argument name throws as well.
	 */
	public void setConnectionArg(String arg, String value) {
		if (value == null) {
			connectionArgs.remove(arg);
		} else {
			connectionArgs.put(arg, value);
		}
	}
	
	/**
	 * Returns null for an absent argument; the cast holds for every entry added through
	 * setConnectionArg, since that only stores strings.
	 */
	public String getConnectionArg(String arg) {
		return (String)connectionArgs.get(arg);
	}

	public void setRepositoryClass(String repClassName) {
		setConnectionArg(
			"com.quarilix.repository.base.repositoryclass",
			repClassName);
	}
	
	public String getRepositoryClass() {
		return getConnectionArg("com.quarilix.repository.base.repositoryclass");
	}

	public void setRepositoryName(String repName) {
		setConnectionArg(
			"com.quarilix.repository.base.repositoryname",
			repName);
	}

	public String getRepositoryName() {
		return getConnectionArg("com.quarilix.repository.base.repositoryname");
	}

	public boolean isWorkspaceVersioned(){
		return templateManager.getWorkspace().isVersioned();
	}
	
	/**
	 * Requires the repository class argument, else IllegalStateException. On success the root
	 * directory is rebuilt over the new workspace; a checked repository failure is rethrown
	 * unchecked and leaves rootDirectory as it was.
	 */
	public void openConnection( int openMode ) {
		if ( getRepositoryClass() == null ) {
			throw new IllegalStateException(
					NdStrings.formatWithOne(
							"ConnectionArgumentIsNull", "repositoryClass"));
		}
		try {
			templateManager.connectToRepository(connectionArgs, openMode);
			rootDirectory = new InnovatorDirectory( this, null, templateManager.getWorkspace() );
		} catch (NdRepositoryException e) {
			throw new NdRepositoryRuntimeException(e);
		}
	}
	
	/**
	 * rootDirectory is not cleared here, so it keeps referring to the workspace it was built over.
	 */
	public void closeConnection() {
		try {
			templateManager.disconnectFromRepository();
		} catch (NdRepositoryException e) {
			throw new NdRepositoryRuntimeException(e);
		}
	}
	
	/**
	 * Builds a new list from the workspace on each call instead of going through rootDirectory.
	 */
	public NdInnovatorRepositoryDirectoryList getSubDirectories() {
		return new NdInnovatorRepositoryDirectoryList( this, templateManager.getWorkspace() );
	}
	
	/**
	 * Delegates to rootDirectory, which is null until openConnection has succeeded, so an earlier
	 * call throws NullPointerException.
	 */
	public NdInnovatorRepositoryDirectory getSubDirectory( String dirName ) {
		return rootDirectory.getSubDirectory( dirName );
	}
	
	public NdInnovatorRepositoryDirectory getSubDirectoryByCompositeName( String compName, char separator ) {
		return rootDirectory.getSubDirectoryByCompositeName( compName, separator);
	}

	public NdInnovatorRepositoryDirectory getSubDirectoryByNameComponents( String[] nameComponents ) {
		return rootDirectory.getSubDirectoryByNameComponents( nameComponents );
	}
	
	public NdRootInstanceEntryList getRootInstanceEntries() {
		return new NdRootInstanceEntryList( this, templateManager.getWorkspace() );
	}
	
	/**
	 * The checked repository exception is wrapped unchecked, as in the connection methods.
	 */
	public String getName() {
		try {
			return templateManager.getRepository().getName();
		} catch ( NdRepositoryException e ) {
			throw new NdRepositoryRuntimeException( e );
		}
	}

	/**
	 * The constructor sets this to a new NdInnovatorRequestContext; the setter may replace it with
	 * any value, including null.
	 */
	private NdInnovatorRequestContext requestContext; 
	public void setRequestContext( NdInnovatorRequestContext reqCntxt ) {
		requestContext = reqCntxt;
	}
	
	public NdInnovatorRequestContext getRequestContext() {
		return requestContext;
	}
	
	/**
	 * Loads the node class with Class.forName, looks up its registered element and requires a
	 * structured template with no containing template. Each failure becomes an
	 * NdTemplateRuntimeException whose message names the class.
	 */
	private NdStructuredTemplate findRootTemplate( String rootNodeClassName ) {
		Class rootNodeClass;
		try {
			rootNodeClass = Class.forName( rootNodeClassName );
		} catch (ClassNotFoundException e) {
			throw new NdTemplateRuntimeException(
					e,
					NdStrings.formatWithOne(
							"CannotLoadSpecifiedRootTemplateBeanClass", rootNodeClassName));
		}
		NdTemplateElement rootTemplateElement = registry.getElementForClass(rootNodeClass);
		// A null lookup result also fails this test, and the message then shows the template name
		// as "null".
		if (!(rootTemplateElement instanceof NdStructuredTemplate)) {
			throw new NdTemplateRuntimeException(
					NdStrings.formatWithTwo(
							"RootTemplateMustBeStructuredTemplate",
							NdInnovatorModelUtil.getTemplateName(rootTemplateElement),
							rootNodeClassName));
		}
		NdStructuredTemplate rootTemplate = (NdStructuredTemplate)rootTemplateElement;
		if (rootTemplate.getContainingTemplate()!=null) {
			throw new NdTemplateRuntimeException(
					NdStrings.formatWithTwo(
							"TemplateNotRootTemplate",
							NdInnovatorModelUtil.getTemplateName(rootTemplateElement),
							rootNodeClassName));
		}
		return rootTemplate;
	}
	
	/**
	 * Generates the root template's instantiation with both flags true. A default-value failure is
	 * expanded into one message that lists each problem node's name with its exception text; other
	 * template failures get a generic message.
	 */
	private NdInstantiation createRootInstantiation( String rootNodeClassName ) {
		NdTemplate rootTemplate = findRootTemplate( rootNodeClassName );
		try {
			return rootTemplate.generateInstantiation( true, true );
		} catch ( NdDefaultValueException e ) {
			StringBuffer failToInitRootInstanceMessage = new StringBuffer(
					NdStrings.formatWithOne(
							"FailedToInitializeRootInstance", rootNodeClassName));
			// The cast expects the default-value exception to be an NdTemplateNodesException. The
			// loop pairs exceptions with problem nodes by index, so there must be at least as many
			// problem nodes as exceptions, else ArrayIndexOutOfBoundsException.
			NdTemplateNodesException defaultValueException = (NdTemplateNodesException)e;
			Exception[] templateExceptions = defaultValueException.getExceptions();
			NdTemplateElement[] problemElements = defaultValueException.getProblemNodes();
			for (int i=0; i<templateExceptions.length; i++) {
				failToInitRootInstanceMessage.append("\n\n");
				failToInitRootInstanceMessage.append(
						NdStrings.formatWithOne(
								"ErrorAtNode", NdInnovatorModelUtil.getTemplateName(problemElements[i])));
				failToInitRootInstanceMessage.append("\n");
				failToInitRootInstanceMessage.append(templateExceptions[i].getMessage());
			}
			throw new NdTemplateRuntimeException(
					e,
					failToInitRootInstanceMessage.toString());
		} catch ( NdTemplateException e ) {
			throw new NdTemplateRuntimeException(
					e,
					NdStrings.formatWithOne(
							"FailedToCreateRootInstance", rootNodeClassName));
		}
	}
		
	/**
	 * The name is split on separator into location components, so "a/b" with '/' gives a and b.
	 * The node comes from the registry, is cast to NdRootInstanceNode and is then named from that
	 * location.
	 */
	public NdRootInstanceNode newRootInstance( String rootNodeClassName, String name, char separator ) {
		NdInstantiation rootInstance = createRootInstantiation( rootNodeClassName );
		NdLocation rootLocation = parseLocation(name, separator);
		NdRootInstanceNode rootNode;
		try {
			rootNode = (NdRootInstanceNode)registry.instantiateNode(
					rootInstance,
					false );
		} catch (NdInstantiationException e) {
			throw new NdInstantiationRuntimeException(e, rootInstance );
		}
		rootNode.initFromEntryName(rootLocation);
	
		return rootNode;
	}
	
	/**
	 * Same steps as newRootInstance, but the item name is passed unsplit to initFromName.
	 */
	public NdRootInstanceNode newRootInstanceUsingSpecificName( String rootNodeClassName, String itemName ) {
		NdInstantiation rootInstance = createRootInstantiation( rootNodeClassName );
		NdRootInstanceNode rootNode;
		try {
			rootNode = (NdRootInstanceNode)registry.instantiateNode(
					rootInstance,
					false );
		} catch (NdInstantiationException e) {
			throw new NdInstantiationRuntimeException(e, rootInstance );
		}
		rootNode.initFromName( itemName );
	
		return rootNode;
	}
	
	/**
	 * Same steps, with the location built directly from the given components, so no tokenizing
	 * takes place.
	 */
	public NdRootInstanceNode newRootInstanceUsingNameComponents( String rootNodeClassName, String[] items ) {
		NdInstantiation rootInstance = createRootInstantiation( rootNodeClassName );
		NdLocation rootLocation = NdLocationFactory
			.createLocation( items, true );
		NdRootInstanceNode rootNode;
		try {
			rootNode = (NdRootInstanceNode)registry.instantiateNode(
					rootInstance,
					false );
		} catch (NdInstantiationException e) {
			throw new NdInstantiationRuntimeException(e, rootInstance );
		}
		rootNode.initFromEntryName(rootLocation);
	
		return rootNode;
	}
	
	/**
	 * If the node class name contains RootNode, its last eight characters are cut, otherwise its
	 * last four, and RegistrationInfo is appended. So p.OrderRootNode gives
	 * p.OrderRegistrationInfo and p.ItemNode gives p.ItemRegistrationInfo. The class is created
	 * through its no-argument constructor, and reflection failures and a wrong class type all
	 * raise the same runtime exception.
	 */
	private NdInstantiationBeanRegistrationInfoList getRegistrationInfo( String targetNodeClassName ) {
		NdInstantiationBeanRegistrationInfoList _return = null;
		String regInfoClassName = targetNodeClassName;
		
		// derive the registration info class name from the node class name
		if ( regInfoClassName.indexOf( "RootNode" ) > -1 ) {
			regInfoClassName = regInfoClassName.substring( 0, regInfoClassName.length() - "RootNode".length() );	
		} else {
			regInfoClassName = regInfoClassName.substring( 0, regInfoClassName.length() - "Node".length() );
		} 
		regInfoClassName = regInfoClassName + "RegistrationInfo";
		Class regInfoClass;
		try {
			regInfoClass = Class.forName( regInfoClassName );
		} catch ( ClassNotFoundException e ) {
			throw new NdTemplateRuntimeException(
					e,
					NdStrings.formatWithTwo(
							"UnableToLoadRegistrationInfoClass", regInfoClassName, targetNodeClassName ));
		}
		try {
			_return = (NdInstantiationBeanRegistrationInfoList)regInfoClass.newInstance();
		} catch ( InstantiationException e ) {
			throw new NdTemplateRuntimeException(
					e,
					NdStrings.formatWithTwo(
							"UnableToLoadRegistrationInfoClass", regInfoClassName, targetNodeClassName ));
		} catch ( IllegalAccessException e ) {
			throw new NdTemplateRuntimeException(
					e,
					NdStrings.formatWithTwo(
							"UnableToLoadRegistrationInfoClass", regInfoClassName, targetNodeClassName ));
		} catch ( SecurityException e ) {
			throw new NdTemplateRuntimeException(
					e,
					NdStrings.formatWithTwo(
							"UnableToLoadRegistrationInfoClass", regInfoClassName, targetNodeClassName ));
		} catch ( ClassCastException e ) {
			throw new NdTemplateRuntimeException(
					e,
					NdStrings.formatWithTwo(
							"UnableToLoadRegistrationInfoClass", regInfoClassName, targetNodeClassName ));
		}
		return _return;
	}
	
	public void registerInstantiationBeans( String targetNodeClassName ) {
		NdInstantiationBeanRegistrationInfoList regInfo = getRegistrationInfo( targetNodeClassName );
		registerInstantiationBeansFromRegInfo( regInfo );
	}

	/**
	 * For each entry, in order, this loads its root template by serialized name and finds the
	 * child template at the stored internal location. It optionally steps to the named declaring
	 * parameter, then registers the bean class according to the element's kind. The first failure
	 * throws and leaves earlier entries registered.
	 */
	public void registerInstantiationBeansFromRegInfo( NdInstantiationBeanRegistrationInfoList regInfo ) {
		NdInstantiationBeanRegistrationInfo[] beanRegInfo =
				regInfo.getTemplateBeanRegistrationInfos();
		int numRegEntries = beanRegInfo.length;
		String className = regInfo.getClass().getName();
		// The simple class name without the RegistrationInfo suffix is taken here, so
		// p.OrderRegistrationInfo gives Order.
		String targetNodeName = className.substring( className.lastIndexOf( '.' ) + 1, className.length() );
		String targetNodeClassName = targetNodeName.substring( 0, targetNodeName.length() - "RegistrationInfo".length() );
		
		for ( int i=0; i<numRegEntries; i++ ) {
			Class beanClass = beanRegInfo[ i ].getBeanClass();
			String beanClassName = beanClass.getName();
			NdLocation rootItemLocation =
				NdLocationFactory.createLocation(
					beanRegInfo[ i ].getSerializedRootTemplateName() );
			
			NdStructuredTemplate rootTemplate;
			try {
				rootTemplate = (NdStructuredTemplate)templateManager.loadTemplate(
						rootItemLocation ) ;
			} catch ( NdInvalidTemplateException e ) {
				// An invalid template is described by the template carried in the exception, which
				// the cast expects to be an NdTemplateNodesException; other template failures are
				// described by location.
				throw new NdTemplateRuntimeException(
						e,
						NdStrings.formatWithTwo(
								"UnableToLoadRootTemplate",
								TemplateLocationNames.describeTemplate( ( (NdTemplateNodesException)e ).getTemplate() ),
								beanClassName ) );
			} catch ( NdTemplateException e ) {
				throw new NdTemplateRuntimeException(
						e,
						NdStrings.formatWithTwo(
								"UnableToLoadRootTemplate",
								TemplateLocationNames.describeLocation( rootItemLocation, templateManager.getRepository() ),
								beanClassName ) );
			}
			NdLocation templateInternalLocation = beanRegInfo[ i ].getTemplatePath();
			NdTemplateElement registeredObject = rootTemplate.lookupTemplateByInternalLocation(
					templateInternalLocation );
			// A missing child template is reported with its internal location and the root
			// template's location.
			if ( registeredObject == null ) {
				throw new NdTemplateRuntimeException(
						NdStrings.formatWithTwo(
								"UnableToFindChildTemplate",
								templateInternalLocation.toString(),
								TemplateLocationNames.describeLocation( rootItemLocation, templateManager.getRepository() ) ) );
			}
			String paramName = beanRegInfo[ i ].getDeclaringParameterName();
			// When a declaring parameter name is given, the instantiable parameter of that name is
			// registered instead of the template found above; that template must be an NdTemplate
			// for the cast.
			if ( paramName != null ) {
				NdTemplate rootCompTempl = (NdTemplate)registeredObject;
				registeredObject =
						rootCompTempl.lookupInstantiableParameter(
								rootCompTempl.getManager().getReferenceFactory().
								createParameterReference( paramName ) );
			}
			try {
				// Structured beans also get the parallel arrays of parameter names and bean
				// property names, while valued templates and parameter lists need only the
				// element. Any other kind, including a null parameter lookup result, is rejected.
				if ( registeredObject instanceof NdStructuredTemplate ) {
					registry.registerStructuredBean(
							beanClass,
							(NdStructuredTemplate)registeredObject,
							beanRegInfo[ i ].getParameterNames(),
							beanRegInfo[ i ].getBeanClassPropertyNames());
				} else if ( registeredObject instanceof NdValuedTemplate ) {
					registry.registerValuedBean(
							beanClass,
							(NdValuedTemplate)registeredObject );
				} else if ( registeredObject instanceof NdTemplateParameterList ) {
					registry.registerListBean(
							beanClass,
							(NdTemplateParameterList)registeredObject );
				} else {
					throw new NdTemplateRuntimeException(
							NdStrings.formatWithOne(
									"UnsupportedRegisterBeanForTemplate",
									NdInnovatorModelUtil.getTemplateName(registeredObject)));
				}
			} catch ( NdTemplateException e ) {
				throw new NdTemplateRuntimeException(e);
			}
		}
	}
	
	public void unregisterInstantiationBeans( String targetNodeClassName ) {
		NdInstantiationBeanRegistrationInfoList regInfo = getRegistrationInfo( targetNodeClassName );
		unregisterInstantiationBeansFromRegInfo( regInfo );
	}

	/**
	 * Unregisters by bean class alone, without loading any template.
	 */
	public void unregisterInstantiationBeansFromRegInfo( NdInstantiationBeanRegistrationInfoList regInfo ) {
		NdInstantiationBeanRegistrationInfo[] beanRegInfo = regInfo.getTemplateBeanRegistrationInfos();
		
		int numRegEntries = beanRegInfo.length;
		for ( int i=0; i<numRegEntries; i++ ) {
			Class beanClass = beanRegInfo[ i ].getBeanClass();
			registry.unregisterBean(beanClass);
		}
	}

	/**
	 * Throws NdTemplateRuntimeException on every call.
	 */
	public void populateRepository() {
		throw new NdTemplateRuntimeException("Not implemented yet");
	}
	
	/**
	 * Set by openConnection; the status, update and subdirectory lookups delegate to it and throw
	 * NullPointerException before the first successful open.
	 */
	private InnovatorDirectory rootDirectory;

	public NdRepositoryVersionResultSet[] getOutdatedStatusInfos( boolean doSync ) {
		return rootDirectory.getOutdatedStatusInfos( doSync );
	}
	
	public NdRepositoryVersionResultSet[] getStatusInfos( boolean doSync ) {
		return rootDirectory.getStatusInfos( doSync );
	}

	public void update( boolean force ) {
		rootDirectory.update( force );
	}
		
	/**
	 * The class-loading context is set on the template manager before anything else uses it. Then
	 * the registry instance is taken, and the repository starts with empty connection arguments
	 * and a new request context.
	 */
	public NdInnovatorRepository() {
		this.templateManager.getProviderContext().setClassLoadingContext(
				new NdDefaultClassLoadingContext(
						Thread.currentThread(),
						getClass().getClassLoader()));
		this.registry = TemplateBeanRegistry.getInstance();
		this.connectionArgs = new Hashtable();
		setRequestContext( new NdInnovatorRequestContext() );
	}

}
