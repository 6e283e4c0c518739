/*
 * Connects to a template repository through one NdTemplateManager, exposes the repository root as
 * a directory tree, and creates root instance beans from registered templates. Connection
 * arguments collect in a Hashtable that openConnection hands to the manager. Only that call sets
 * rootDirectory, so the directory lookups and versioning methods that forward to it need an open
 * connection first. registerInstantiationBeans binds bean classes to templates in the
 * TemplateBeanRegistry, loading each root template through the manager. The newRootInstance
 * methods then find the template registered for a named class, instantiate it deeply and have the
 * registry build the typed root node.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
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
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Implements the directory interface for the repository root: lookups and versioning calls forward
 * to rootDirectory, while listing and instance-entry calls read the manager's current repository
 * directly.
 */
public class NdInnovatorRepository implements NdInnovatorRepositoryDirectory
   {
   /**
    * The same manager instance is used for connecting and loading templates.
    */
   NdTemplateManager getTemplateManager()
      {
      return(templateManager);
      }
   
   /**
    * Returns the field itself, so changes made through it are seen by the next openConnection.
    */
   Hashtable getConnectionArgs()
      {
      return(this.connectionArgs);
      }
      
   /**
    * Obtained from TemplateBeanRegistry.getInstance() in the constructor; bean registration,
    * template lookup by class and node creation all go through it.
    */
   private TemplateBeanRegistry templateRegistry;

   /**
    * Starts with an empty argument table and a fresh request context. The template manager already
    * exists from its field initializer, but no repository is connected until openConnection.
    */
   public NdInnovatorRepository()
      {
      this.templateRegistry = TemplateBeanRegistry.getInstance();

      this.connectionArgs = new Hashtable();
      this.setRequestContext(new NdInnovatorRequestContext());
      }
   
   /**
    * Splits the string on the single terminator character and takes each piece as one location
    * component. StringTokenizer drops empty tokens, so "a//b" with '/' gives "a" and "b", and an
    * empty string gives a location with no components.
    */
   static NdLocation createEntryName(NdRepository repository, String entryNameString, char componentTerminator)
         throws NdRepositoryException
      {
      StringTokenizer tokenizer = new StringTokenizer(entryNameString, new String(new char[] { componentTerminator }));
      // countTokens is read before any token is consumed, so the array length equals the number of
      // nextToken calls in the loop.
      String[] components = new String[tokenizer.countTokens()];

      for (int i = 0; i < components.length; i++)
         {
         components[i] = tokenizer.nextToken();
         }
         
      return(NdLocationFactory.createLocation(components, false));
      }

   /**
    * Same conversion for a name that is already split: the strings are used as given, with no
    * terminator and no token splitting.
    */
   private static NdLocation createEntryName(String[] nameComponents)
         throws NdRepositoryException
      {
      return(NdLocationFactory.createLocation(nameComponents, false));
      }

   // CONTEXT
   private NdInnovatorRequestContext requestContext;

   /**
    * Replaces the context the constructor installed; within this class it is only read back by
    * getRequestContext.
    */
   public void setRequestContext(NdInnovatorRequestContext requestContext)
      {
      this.requestContext = requestContext;
      }
    
   public NdInnovatorRequestContext getRequestContext()
      {
      return(this.requestContext);
      }
    
   // TEMPLATE ENGINE
   private NdTemplateManager templateManager = new NdTemplateManager();
      
   // CONNECTION MANAGEMENT
   private Hashtable connectionArgs;
   /**
    * Key under which the repository class name is kept in connectionArgs; openConnection refuses
    * to connect while this key has no value.
    */
   private static final String REPOSITORY_CLASS_TAG = "com.quarilix.repository.base.repositoryclass";
   
   /**
    * Mode values for openConnection, which passes the chosen int unchanged to connectToRepository:
    * -1 none, 0 read-only, 1 read-write.
    */
   public int getCONNECTION_MODE_NONE() { return(-1); }
   public int getCONNECTION_MODE_READ_ONLY() { return(0); }
   public int getCONNECTION_MODE_READ_WRITE() { return(1); }
   
   /**
    * Same key string that setRepositoryName and getRepositoryName write as a literal, so changing
    * one means changing the others to match.
    */
   public String getREPOSITORY_NAME_TAG() { return("com.quarilix.repository.base.repositoryname"); }
   public String getREPOSITORY_ENTRY_FACTORY_CLASS_TAG() { return("com.quarilix.repository.base.entryfactoryclass"); }   

   /**
    * A null value removes the key instead of storing it, because Hashtable throws
    * NullPointerException on null values. A null name still throws in Hashtable on either path.
    */
   public void setConnectionArg(String argName, String argValue)
      {
      if (argValue == null)
         {
         this.connectionArgs.remove(argName);
         return;
         }
      this.connectionArgs.put(argName,argValue);
      return;
      }

   public String getConnectionArg(String argName)
      {
      // Returns null when the key is absent; values are cast to String, which is how
      // setConnectionArg stores them.
      return((String) this.connectionArgs.get(argName));
      }

   public void setRepositoryClass(String className)
      {
      this.setConnectionArg(REPOSITORY_CLASS_TAG, className);
      return;
      }
    
   public String getRepositoryClass()
      {
      return(this.getConnectionArg(REPOSITORY_CLASS_TAG));
      }

   public void setRepositoryName(String repositoryName)
      {
      this.setConnectionArg("com.quarilix.repository.base.repositoryname", repositoryName);
      return;
      }
   
   public String getRepositoryName()
      {
      return(this.getConnectionArg("com.quarilix.repository.base.repositoryname"));
      }

   /**
    * Null when the manager reports no workspace. Otherwise it is whatever that workspace returns,
    * and populateRepository turns a null result into a VersioningNotSupported error.
    */
   public NdWorkspaceVersionManager getRepositoryVersionManager()
      {
      NdWorkspace workspace = this.templateManager.getWorkspace();
      return(workspace == null ? null : workspace.getWorkspaceVersionManager());
      }
      
   public void openConnection(int connectionMode)
      {
      // Validate connection arguments
      if (this.getRepositoryClass() == null)
         {
         throw new IllegalStateException(NdStrings.formatWithOne("ConnectionArgumentIsNull","repositoryClass"));
         }

      try
         {
         // The whole argument table, repository class and name keys included, goes to the manager
         // in one call. If it throws, the assignment below is skipped and rootDirectory keeps its
         // previous value.
         this.templateManager.connectToRepository(this.connectionArgs, connectionMode);
         
         // Wrap the repository root as a directory
         rootDirectory = new InnovatorDirectory(this, null, templateManager.getRepository());

         return;
         }
      catch (NdRepositoryException exc)
         {
         // Checked repository failures are rethrown unchecked with the cause attached, the same
         // wrapping used by closeConnection and getName, so callers need not declare
         // NdRepositoryException.
         throw new NdRepositoryRuntimeException(exc);
         }
      }

   public void closeConnection()
      {
      try
         {
         // Only the manager is disconnected; rootDirectory keeps referring to the wrapper made by
         // the last openConnection.
         this.templateManager.disconnectFromRepository();
         return;
         }
      catch (NdRepositoryException exc)
         {
         throw new NdRepositoryRuntimeException(exc);
         }
      }

   /**
    * Set by each openConnection to a wrapper around the repository root with a null parent. Until
    * the first connection it is null, and every method that forwards to it throws
    * NullPointerException.
    */
   private InnovatorDirectory rootDirectory;

   // DIRECTORY LISTING
   public NdInnovatorRepositoryDirectoryList getSubDirectories()
      {
      // Built from the manager's repository at call time with a null parent, not from
      // rootDirectory, so it lists whatever repository the manager holds now.
      return(new NdInnovatorRepositoryDirectoryList(this,this.templateManager.getRepository()));
      }

   // DIRECTORY LOOKUP
   public NdInnovatorRepositoryDirectory getSubDirectory(String directoryName)
      {
      return(rootDirectory.getSubDirectory(directoryName));
      }

   public NdInnovatorRepositoryDirectory getSubDirectoryByCompositeName(String directoryName, char componentTerminator)
      {
      return(rootDirectory.getSubDirectoryByCompositeName(directoryName,componentTerminator));
      }

   public NdInnovatorRepositoryDirectory getSubDirectoryByNameComponents(String[] directoryNameComponents)
      {
      return(rootDirectory.getSubDirectoryByNameComponents(directoryNameComponents));
      }

   public NdRootInstanceEntryList getRootInstanceEntries()
      {
      // Like getSubDirectories, this reads the manager's repository directly instead of going
      // through rootDirectory.
      return(new NdRootInstanceEntryList(this,this.templateManager.getRepository()));
      }

   public String getName()
      {
      try
         {
         return(this.templateManager.getRepository().getName());
         }
      catch (NdRepositoryException exc)
         {
         throw new NdRepositoryRuntimeException(exc);
         }
      }

   /**
    * Suffixes that loadRegistrationInfo uses to turn a node class name into its registration-info
    * class name, and that registerInstantiationBeansFromRegInfo strips from the info class name.
    */
   private static final String ROOT_NODE_POSTFIX = "RootNode";
   private static final String NODE_POSTFIX = "Node";
   private static final String REGISTRATION_INFO_POSTFIX = "RegistrationInfo";
   
   /**
    * Resolves the class named by templateMapperName and asks the registry for the element
    * registered for that class. Only a structured template with no containing template, that is a
    * top-level one, is accepted as a root. If the registry yields null, instanceof is false, so
    * this case gets the RootTemplateMustBeStructuredTemplate error as well.
    */
   private NdStructuredTemplate loadRootTemplate(String templateMapperName)
      {
      Class templateMapperClass;

      try
         {
         // Class.forName uses this class's own loader, so the mapper class must be visible from
         // it.
         templateMapperClass = Class.forName(templateMapperName);
         }
      catch (ClassNotFoundException exc)
         {
         throw new NdTemplateRuntimeException( exc, 
            NdStrings.formatWithOne( "CannotLoadSpecifiedRootTemplateBeanClass", 
               templateMapperName));
         }

      // Look up the template registered for the class
      NdTemplateElement rootTemplate = this.templateRegistry.getElementForClass(templateMapperClass);

      if (!(rootTemplate instanceof NdStructuredTemplate))
         {
         throw new NdTemplateRuntimeException( 
            NdStrings.formatWithTwo( "RootTemplateMustBeStructuredTemplate",
               NdInnovatorModelUtil.getTemplateName(rootTemplate),
               templateMapperName
               ));
         }
            
      NdStructuredTemplate rootStructuredTemplate = (NdStructuredTemplate)rootTemplate;

      // A structured template nested in another one has a containing template and cannot serve as
      // a root.
      if (rootStructuredTemplate.getContainingTemplate() != null)
         {
         throw new NdTemplateRuntimeException( 
            NdStrings.formatWithTwo( "TemplateNotRootTemplate",
               NdInnovatorModelUtil.getTemplateName(rootTemplate),
               templateMapperName
               ));
         }
      return (rootStructuredTemplate);
      }

   /**
    * Every failure is rethrown unchecked with the mapper name in the message. Default-value
    * failures get a longer message that lists each failing node.
    */
   private NdInstantiation createRootInstantiation(String templateMapperName)
      {
      NdTemplate rootTemplate = loadRootTemplate(templateMapperName);

      /* Create root instantiation deeply which will trigger default values */
      NdInstantiation rootInstantiation;

      try
         {
         rootInstantiation = rootTemplate.generateInstantiation(true,true);
         }
      catch (NdDefaultValueException exc)
         {
         // Message layout, for example with two failures: the FailedToInitializeRootInstance text,
         // then for each failure a blank line, an ErrorAtNode line naming the template, and that
         // exception's own message on the following line.
         StringBuffer errorText = new StringBuffer( 
            NdStrings.formatWithOne( "FailedToInitializeRootInstance",
               templateMapperName ) );
               
         Exception[] exceptions = exc.getExceptions();
         NdTemplateElement[] problemNodes = exc.getProblemNodes();

         // exceptions and problemNodes are paired by index, so problemNodes needs at least as many
         // entries as exceptions.
         for (int i=0; i<exceptions.length; i++)
            {
            errorText.append("\n\n");
            errorText.append(NdStrings.formatWithOne("ErrorAtNode", 
               NdInnovatorModelUtil.getTemplateName(problemNodes[i])));
            errorText.append("\n");
            errorText.append(exceptions[i].getMessage());
            }
         throw new NdTemplateRuntimeException(exc, errorText.toString());
         }
      catch (NdTemplateException exc)
         {
         // Any other template failure is reported with the mapper name only.
         throw new NdTemplateRuntimeException( exc, 
            NdStrings.formatWithOne( "FailedToCreateRootInstance", templateMapperName));
         }

      return (rootInstantiation);
      }
   
   /**
    * The registry builds the bean for the instantiation. The cast requires the bean class
    * registered for the root template to be an NdRootInstanceNode; anything else throws
    * ClassCastException.
    */
   private NdRootInstanceNode instantiateRootNode(String templateMapperName, NdInstantiation rootInstantiation)
      {
      Object nodeObj = null;

      try
         {
         nodeObj=templateRegistry.instantiateNode(rootInstantiation,false);
         }
      catch (NdInstantiationException exc)
         {
         throw new NdInstantiationRuntimeException(exc,rootInstantiation);
         }

      NdRootInstanceNode rootNode = (NdRootInstanceNode) nodeObj;
      return (rootNode);
      }
   
   /**
    * Builds the instantiation first, then parses entryName into a location by splitting on
    * nameTerminator, and only then creates the node. A bad name therefore fails before any bean
    * exists. For example, "a/b/c" with '/' gives components a, b and c, and the node is
    * initialized from that location.
    */
   public NdRootInstanceNode newRootInstance(String templateMapperName, String entryName, char nameTerminator)
      {
      NdInstantiation rootInstantiation = this.createRootInstantiation(templateMapperName);

      NdLocation ditScopedEntryName;

      try
         {
         ditScopedEntryName = NdInnovatorRepository.createEntryName(this.templateManager.getRepository(),entryName,nameTerminator);
         }
      catch (NdRepositoryException exc)
         {
         // The repository failure is reported together with the instantiation already built for
         // this call.
         throw new NdInstantiationRuntimeException(exc,rootInstantiation);
         }

      NdRootInstanceNode rootNode = this.instantiateRootNode(templateMapperName,rootInstantiation);
      rootNode.initFromEntryName(ditScopedEntryName);
      return(rootNode);
      }
   
   /**
    * Same sequence with no location: the name string is handed to initFromName as is, with no
    * splitting.
    */
   public NdRootInstanceNode newRootInstanceUsingSpecificName(String templateMapperName, String name)
      {
      NdInstantiation rootInstantiation = this.createRootInstantiation(templateMapperName);

      NdRootInstanceNode rootNode = this.instantiateRootNode(templateMapperName,rootInstantiation);
      rootNode.initFromName(name);
      return(rootNode);
      }
   
   /**
    * Same as newRootInstance, but the name arrives already split, so no terminator is involved.
    */
   public NdRootInstanceNode newRootInstanceUsingNameComponents(String templateMapperName, String[] nameComponents)
      {
      NdInstantiation rootInstantiation = this.createRootInstantiation(templateMapperName);

      NdLocation ditScopedEntryName;

      try
         {
         // Declared for the repository failures of the old entry names; a location is built here.
         ditScopedEntryName = createEntryName(nameComponents);
         }
      catch (NdRepositoryException exc)
         {
         throw new NdInstantiationRuntimeException(exc,rootInstantiation);
         }

      NdRootInstanceNode rootNode = this.instantiateRootNode(templateMapperName,rootInstantiation);
      rootNode.initFromEntryName(ditScopedEntryName);
      return(rootNode);
      }

   /**
    * Derives the registration-info class name by dropping a trailing RootNode or Node and
    * appending RegistrationInfo, then creates that class with its no-argument constructor. For
    * example, com.x.OrderRootNode gives com.x.OrderRegistrationInfo, and com.x.LineNode gives
    * com.x.LineRegistrationInfo. The RootNode branch is taken when that text occurs anywhere in
    * the name, and both branches cut a fixed length from the end, so the name is expected to end
    * with the suffix it matched.
    */
   private NdInstantiationBeanRegistrationInfoList loadRegistrationInfo(String instantiationInfoName)
      {
      String rootName = instantiationInfoName;
      
      if (rootName.indexOf(ROOT_NODE_POSTFIX) > -1)
         {
         rootName = rootName.substring(0,(rootName.length() - ROOT_NODE_POSTFIX.length()));
         }
      else
         {
         rootName = rootName.substring(0,(rootName.length() - NODE_POSTFIX.length()));
         }
      rootName += REGISTRATION_INFO_POSTFIX;
   
      Class instantiationInfoClass;
      try
         {
         // Loaded by its fully qualified name, so the package part of the node class name carries
         // over.
         instantiationInfoClass = Class.forName(rootName);
         }
      catch (ClassNotFoundException exc)
         {
         throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToLoadRegistrationInfoClass",rootName,instantiationInfoName));
         }   
   
      NdInstantiationBeanRegistrationInfoList instantiationInfo;
      try
         {
         // Class.newInstance needs an accessible no-argument constructor. The four caught
         // failures, a wrong type among them, all produce the same message naming both class
         // names.
         instantiationInfo = (NdInstantiationBeanRegistrationInfoList) instantiationInfoClass.newInstance();
         }
      catch (InstantiationException exc)
         {
         throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToLoadRegistrationInfoClass",rootName,instantiationInfoName));
         }   
      catch (IllegalAccessException exc)
         {
         throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToLoadRegistrationInfoClass",rootName,instantiationInfoName));
         }   
      catch (SecurityException exc)
         {
         throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToLoadRegistrationInfoClass",rootName,instantiationInfoName));
         }   
      catch (ClassCastException exc)
         {
         throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToLoadRegistrationInfoClass",rootName,instantiationInfoName));
         }   
   
      return (instantiationInfo);
      }

   /**
    * Loads the registration info from the node class name, under the naming rule of
    * loadRegistrationInfo, and registers every bean it lists.
    */
   public void registerInstantiationBeans(String instantiationInfoName)
      {
      registerInstantiationBeansFromRegInfo(loadRegistrationInfo(instantiationInfoName));
      }

   /**
    * For each entry, in array order: parse its serialized root template name, load that root
    * template through the template manager and find the child template at the entry's internal
    * path. If the entry declares a parameter, switch to that instantiable parameter; then register
    * the bean class by the kind of template found. The first failure throws, and beans from
    * earlier entries stay registered. The loaded root must be a structured template, and so must
    * the child when a declaring parameter name is given, or the casts throw ClassCastException.
    */
   public void registerInstantiationBeansFromRegInfo(NdInstantiationBeanRegistrationInfoList instantiationInfo)
      {
      NdInstantiationBeanRegistrationInfo[] templateBeanRegistrationInfos = instantiationInfo.getTemplateBeanRegistrationInfos();
      int numBeans = templateBeanRegistrationInfos.length;

      NdLocation globalName;
      String regInfoName = instantiationInfo.getClass().getName();   // includes package name
      regInfoName = regInfoName.substring(regInfoName.lastIndexOf('.') + 1,regInfoName.length());  // strip off package name
      String rootName = regInfoName.substring(0,(regInfoName.length() - REGISTRATION_INFO_POSTFIX.length()));
      for (int i = 0; i < numBeans; i++)
         {
         Class nodeClass = templateBeanRegistrationInfos[i].getBeanClass();
         String nodeClassName = nodeClass.getName();
         try
            {
            // Runtime failures from parsing are rewrapped with the bean class name and the raw
            // serialized name, so the failing entry can be identified.
            globalName = NdLocationFactory.createLocation(templateBeanRegistrationInfos[i].getSerializedRootTemplateName());
            }
         catch (RuntimeException exc)
            {
            throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToCreateGlobalNameForRootTemplate",nodeClassName,templateBeanRegistrationInfos[i].getSerializedRootTemplateName()));
            }
            
         NdStructuredTemplate rootTemplate;
         try
            {
            rootTemplate = (NdStructuredTemplate) templateManager.loadTemplate(globalName);
            }
         catch (NdInvalidTemplateException exc)
            {
            throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToLoadRootTemplate",globalName.toString(),nodeClassName));
            }
         catch (NdTemplateException exc)
            {
            throw new NdTemplateRuntimeException( exc, NdStrings.formatWithTwo("UnableToLoadRootTemplate",globalName.toString(),nodeClassName));
            }

         NdLocation templatePath = templateBeanRegistrationInfos[i].getTemplatePath();
         // The path is resolved inside the loaded root template; a null result means it names no
         // template there, which is reported with both names.
         NdTemplateElement template = rootTemplate.lookupTemplateByInternalLocation(templatePath);
         if (template == null)
            {
            throw new NdTemplateRuntimeException(NdStrings.formatWithTwo("UnableToFindChildTemplate",templatePath.toString(),globalName.toString()));
            }
         
         String declaringParameterName = templateBeanRegistrationInfos[i].getDeclaringParameterName();

         if (declaringParameterName != null)
            {
            // The bean is then bound to the parameter's own template rather than to the structured
            // template that declares it.
            template = ((NdStructuredTemplate)template).lookupInstantiableParameter(declaringParameterName);
            }

         try
            {
            // Structured beans are registered together with the entry's parameter names and bean
            // class property names; valued and list beans need only the class and the template.
            if (template instanceof NdStructuredTemplate)
               {
               templateRegistry.registerStructuredBean(nodeClass,(NdStructuredTemplate) template, templateBeanRegistrationInfos[i].getParameterNames(),templateBeanRegistrationInfos[i].getBeanClassPropertyNames());
               }
            else if (template instanceof NdValuedTemplate)
               {
               templateRegistry.registerValuedBean(nodeClass,(NdValuedTemplate) template);
               }
            else if (template instanceof NdTemplateParameterList)
               {
               templateRegistry.registerListBean(nodeClass,(NdTemplateParameterList)template);
               }
            else
               {
               // Any other kind of template element is refused with its template name in the
               // message.
               throw new NdTemplateRuntimeException(NdStrings.formatWithOne("UnsupportedRegisterBeanForTemplate",NdInnovatorModelUtil.getTemplateName(template)));
               }
            }
         catch (NdTemplateException exc)
            {
            throw new NdTemplateRuntimeException(exc);
            }
         }
      }
   
   public void unregisterInstantiationBeans(String instantiationInfoName)
      {
      unregisterInstantiationBeansFromRegInfo(loadRegistrationInfo(instantiationInfoName));
      }

   /**
    * Only the bean classes are read from the entries. No template is loaded, so unregistering does
    * not resolve any template again.
    */
   public void unregisterInstantiationBeansFromRegInfo(NdInstantiationBeanRegistrationInfoList instantiationInfo)
      {
      Class nodeClass;
      NdInstantiationBeanRegistrationInfo[] templateBeanRegistrationInfos = instantiationInfo.getTemplateBeanRegistrationInfos();

      for (NdInstantiationBeanRegistrationInfo beanRegistrationInfo : templateBeanRegistrationInfos)
         {
         nodeClass = beanRegistrationInfo.getBeanClass();
         
         templateRegistry.unregisterBean(nodeClass);
         }
      }

   /**
    *  Repository versioning support
    */
         
   /** 
    * Populates the workspace through its version manager
    */
   public NdRepositoryVersionResultSet populateRepository()
      {
      // A null here, whether from a missing workspace or a missing version manager, ends in a
      // VersioningNotSupported error rather than a NullPointerException.
      NdWorkspaceVersionManager versionManager = getRepositoryVersionManager();
      if (versionManager == null)
         throw new NdTemplateRuntimeException(NdStrings.getString("VersioningNotSupported"));

      try
         {
         // The workspace is filled from the version system by a recursive update of its root;
         // the result is the root's version status read after it, a successful empty result set
         // if none is reported.
         versionManager.update(NdLocationFactory.createLocation(new String[0], true), true);
         NdRepositoryVersionResultSet[] status = versionManager.getStatusInfos(new NdRepositoryEntry[] { templateManager.getRepository() });
         if (status != null && status.length > 0 && status[0] != null)
            return status[0];
         NdRepositoryVersionResultSet result = new NdRepositoryVersionResultSet();
         result.setSuccessful(true);
         return result;
         }
      catch(NdRepositoryException exc)
         {
         throw new NdTemplateRuntimeException(exc);
         }
      }

   /**
    * Returns the outdated version status infos of the root directory.
    */
   public NdRepositoryVersionStatusResultSet[] getOutdatedStatusInfos(boolean detailedResultSets)
      {
      return rootDirectory.getOutdatedStatusInfos(detailedResultSets);
      }

   /** 
    * Returns the version status infos of the root directory.
    */
   public NdRepositoryVersionStatusResultSet[] getStatusInfos(boolean detailedResultSets)
      {
      return rootDirectory.getStatusInfos(detailedResultSets);
      }

   /** 
    * Updates the root directory.
    */
   public NdRepositoryVersionResultSet[] update(boolean detailedResultSets)
      {
      return rootDirectory.update(detailedResultSets);
      }

   }
