/*
 * Static helpers for migrating templates into a rules project repository. They build PROM content
 * objects from plain strings, set up the project and its working directory, create directory
 * paths, and save items and groups into the working directory. They also translate template
 * references from a source template manager to a target one, and turn exceptions into messages for
 * a MigrationNotifier. createMigrationContext builds the NdMigrationContext that saveItem,
 * saveGroup and the reference methods later read for the project, directory, template managers and
 * location definitions. Reference translation first maps builtin templates by index, then resolves
 * other references through the source manager and rewrites the found location with remapLocation.
 * Error reporting unwraps exceptions to their original source before formatting them.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdDefClassProviderContainerResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceInitializationException;
import com.quarilix.engines.rules.cobol.NdCobolXmlClassProviderResource;
import com.quarilix.engines.rules.com.NdComClassProviderResource;
import com.quarilix.engines.rules.dotnet.NdDotNETClassProviderResource;
import com.quarilix.engines.rules.java.NdJavaClassProviderResource;
import com.quarilix.engines.rules.jdbc.NdJDBCClassProviderResource;
import com.quarilix.engines.rules.xml.NdXmlClassProviderResource;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdContentNodesException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateNodesException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.NdPromTextContentFactory;
import com.quarilix.template.repository.objects.flow.NdPromFlowAbortTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentBodyTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowConditionTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowConstructContentFactory;
import com.quarilix.template.repository.objects.flow.NdPromFlowInputTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowParameterTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowReturnTypeTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTestTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowTypeTextContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowValueTextContent;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlBodyTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollectionTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraintTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstructContentFactory;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValueTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializerTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlPriorityTextContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBodyTextContent;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdNotImplementedYetException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements NdRomSchemaConstants only to inherit its constants; every member is static, so the
 * class is used without instances.
 */
public class MigrationHelper implements NdRomSchemaConstants {
  /**
   * Location prefix that remapLocation replaces with newRootId; the match is case-sensitive and
   * uses startsWith only.
   */
  private static String templatesRootPath = "/system/BT Templates and Providers";
  /**
   * Replacement root for locations under templatesRootPath; the remainder after the prefix is
   * appended to it unchanged.
   */
  private static String newRootId = "1ItC4sO1tgmBKo1dTf9MCDgfliq";
  /**
   * Sentinel shared by findBuiltinIndex (no matching builtin) and getProviderTypeCode
   * (unrecognised provider class); resolveReference compares against the same value written as -1.
   */
  public static final int NOT_FOUND = -1;
  /**
   * Plain text content, with creation delegated to the factory; unlike the typed creators below,
   * no NdText element is added here.
   */
  public static NdPromTextContent createTextContent(String value) {
    return NdPromTextContentFactory.newTextContent(value);
  }
  /**
   * Parses a type string into generic-type content; how malformed or null input is handled is up
   * to the util.
   */
  public static NdPromSrlGenericTypeContent convertGenericType(String type) {
    return NdPromSrlGenericTypeContentUtil.convertFromString(type);
  }
  /**
   * Each typed creator gets an empty content object from its construct factory and appends exactly
   * one NdText holding value. Null and empty strings are passed through as they are.
   */
  public static NdPromSrlInitialValueTextContent createInitialValueContent(String value) {
    NdPromSrlInitialValueTextContent content = NdPromSrlConstructContentFactory.newSrlInitialValueContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromSrlInitializerTextContent createInitializerContent(String value) {
    NdPromSrlInitializerTextContent content = NdPromSrlConstructContentFactory.newSrlInitializerContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromSrlBodyTextContent createBodyContent(String value) {
    NdPromSrlBodyTextContent content = NdPromSrlConstructContentFactory.newSrlBodyContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromSrlRuleBodyTextContent createRuleBodyContent(String value) {
    NdPromSrlRuleBodyTextContent content = NdPromSrlConstructContentFactory.newSrlRuleBodyContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromSrlPriorityTextContent createPriorityContent(String value) {
    NdPromSrlPriorityTextContent content = NdPromSrlConstructContentFactory.newSrlPriorityContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  /**
   * The only creator with an input guard: a null or zero-length value gives null instead of a
   * content object, so callers must handle a missing constraint.
   */
  public static NdPromSrlConstraintTextContent createConstraintContent(String value) {
    if (value == null || value.length() == 0) {
      return null;
    }
    NdPromSrlConstraintTextContent content = NdPromSrlConstructContentFactory.newSrlConstraintContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromSrlCollectionTextContent createCollectionContent(String value) {
    NdPromSrlCollectionTextContent content = NdPromSrlConstructContentFactory.newSrlCollectionContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowAssignmentBodyTextContent createFlowAssignmentBodyContent(String value) {
    NdPromFlowAssignmentBodyTextContent content = NdPromFlowConstructContentFactory.newFlowAssignmentBodyContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowConditionTextContent createFlowConditionContent(String value) {
    NdPromFlowConditionTextContent content = NdPromFlowConstructContentFactory.newFlowConditionContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowInputTextContent createFlowInputContent(String value) {
    NdPromFlowInputTextContent content = NdPromFlowConstructContentFactory.newFlowInputContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowTestTextContent createFlowTestContent(String value) {
    NdPromFlowTestTextContent content = NdPromFlowConstructContentFactory.newFlowTestContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowValueTextContent createFlowValueContent(String value) {
    NdPromFlowValueTextContent content = NdPromFlowConstructContentFactory.newFlowValueContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowAbortTextContent createFlowAbortContent(String value) {
    NdPromFlowAbortTextContent content = NdPromFlowConstructContentFactory.newFlowAbortContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowTypeTextContent createFlowTypeContent(String value) {
    NdPromFlowTypeTextContent content = NdPromFlowConstructContentFactory.newFlowTypeContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowReturnTypeTextContent createFlowReturnTypeContent(String value) {
    NdPromFlowReturnTypeTextContent content = NdPromFlowConstructContentFactory.newFlowReturnTypeContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  public static NdPromFlowParameterTextContent createFlowParameterContent(String value) {
    NdPromFlowParameterTextContent content = NdPromFlowConstructContentFactory.newFlowParameterContent();
    content.getContentContainer().addElement(new NdText(value));
    return content;
  }
  /**
   * Builds a repository configuration from the property table and class-loading context, then
   * follows config, connection-manager config and factory to create the manager. The second
   * argument to newConnectionManager is passed as null. Any failure surfaces as NdRomException.
   */
  public static NdRomConnectionManager createConnectionManager(
    Hashtable props,
    NdClassLoadingContext classLoadingContext
  ) throws NdRomException {
    NdRomConfig config = NdRomFactory.newRepositoryConfiguration(props,
                                                                 classLoadingContext);
    return config.getRomConnectionManagerConfig().
           getRomConnectionManagerFactory().
           newConnectionManager(config, null);
  }
  /**
   * Returns baseName if no entry of that name exists in parentDirectory; otherwise it keeps
   * appending a counter until lookup finds nothing.
   */
  private static String uniqueDirectoryName(
    NdRomDirectory parentDirectory,
    String baseName
  ) throws NdRomException {
    String uniqueName = baseName;
    int idx = 1;
    while (parentDirectory.lookupEntry(NdLocationFactory.createLocation(uniqueName)) != null) {
      // The counter is appended to the already extended name, not to baseName. For base "M" with
      // "M" and "M1" taken, the tries run "M", "M1", "M12" and the result is "M12".
      uniqueName = uniqueName + (new Integer(idx)).toString();
      ++idx;
    }
    return uniqueName;
  }
  /**
   * Creates a rules project rooted at romDirectory's location, gives it a uniquely named working
   * subdirectory, and wraps both in a new migration context.
   */
  public static NdMigrationContext createMigrationContext(
    NdRomConnectionContext romContext,
    NdRomDirectory romDirectory,
    String rulesProjectName
  ) throws NdRomException {
    NdLocation projectLocation = romDirectory.getLocation();
    NdPromRulesProject promProject =
      (NdPromRulesProject)romContext.getProjectFactory().
      createProject(projectLocation);
    // The extensible class-loading context must be installed before the project is used.
    // reloadProject repeats this step so a reloaded project loads classes the same way.
    NdPromProjectUtil.installExtensibleClassLoadingContext(
      promProject,
      new ApplicationEnvironment("nd.advisor.devutil"),
      romContext.getRepositoryConnection().getClassLoadingContext());
    promProject.setDisplayName(rulesProjectName);
    // The working directory name comes from the localized "MigrationDirectoryName" pattern filled
    // with the display name just set, then made unique inside romDirectory.
    String newDirName = uniqueDirectoryName(
      romDirectory,
      NdStrings.formatOne("MigrationDirectoryName",
                          promProject.getDisplayName()));
    // The ROM directory is created first and then registered with the PROM project through its
    // location, so the project's working directory refers to the stored directory.
    NdRomDirectory romWorkingDir =
      ( (NdRomMutableDirectory)romDirectory).createDirectory(newDirName, true);
    ( (NdRomMutableDirectory)romWorkingDir).setDisplayName(newDirName);
    NdPromDirectory promWorkingDir =
      promProject.addDirectory(romWorkingDir.getLocation());
    // The third constructor argument is left null. The project's template manager is handed over
    // as the fourth argument.
    return new NdMigrationContext(promProject, promWorkingDir, null,
                                  promProject.getTemplateManager());
  }
  /**
   * Builds a fresh PROM project object from the stored project entry instead of reusing the one
   * passed in. The entry is found by looking up the old project's location inside romDirectory.
   */
  public static NdPromRulesProject reloadProject(
    NdPromRulesProject promProject,
    NdRomConnectionContext romContext,
    NdRomDirectory romDirectory
  ) throws NdRomException {
    // The cast assumes the entry at that location is an NdRomProject; a null lookup result is
    // passed on to createProject as it is.
    NdRomProject romProject =
      (NdRomProject)romDirectory.lookupEntry(promProject.getLocation());
    NdPromRulesProject newProject =
      (NdPromRulesProject)romContext.getProjectFactory().
      createProject(romProject);
    NdPromProjectUtil.installExtensibleClassLoadingContext(
      newProject,
      new ApplicationEnvironment("nd.advisor.devutil"),
      romContext.getRepositoryConnection().getClassLoadingContext());
    return newProject;
  }
  /**
   * Only NdPromItemContent objects can become items. Anything else, including null, raises an
   * internal error that names the offending class or "null".
   */
  private static NdPromItem newItemFor(Object promObject,
                                       NdPromProject promProject) throws
    NdRomException {
    NdPromItem promItem;
    if (promObject instanceof NdPromItemContent) {
      promItem = NdPromProjectUtil.
        newItem( (NdPromItemContent)promObject, promProject);
    }
    else {
      throw NdBaseObject.internalError(
        "Unexpected PROM object: " +
        (promObject == null ? "null" : promObject.getClass().getName()));
    }
    return promItem;
  }
  /**
   * Wraps a PROM content object in a new item for the context's project, attaches it to the
   * context's working directory, and only then calls save.
   */
  public static void saveItem(Object promObject,
                              NdMigrationContext migrationContext) throws
    NdRomException {
    NdPromItem promItem = newItemFor(promObject, migrationContext.getProject());
    migrationContext.getDirectory().addItem(promItem);
    promItem.save();
  }
  /**
   * Creates the item through the item factory of a schema element looked up by fixed numeric keys,
   * rather than through NdPromProjectUtil as saveItem does. This path is used only for group
   * content.
   */
  public static void saveGroup(NdPromGroupContent promGroup, String rootName,
                               NdMigrationContext migrationContext) throws
    NdRomException {
    NdPromProject promProject = migrationContext.getProject();
    // The cast to NdPromGroup on the way in and the cast of the item's storage content to
    // NdPromTemplate are preconditions; other types fail with ClassCastException. rootName becomes
    // the template's IDE name.
    NdPromItem promItem =
      promProject.getRomConnectionContext().
      getSchemaManager().lookupSchemaElement(24,0,1,1).getItemFactory().
        newItem((NdPromGroup)promGroup, promProject);
    ((NdPromTemplate)promItem.getItemStorageContent()).setIdeName(rootName);
    // As in saveItem, the item joins the working directory before it is saved.
    migrationContext.getDirectory().addItem(promItem);
    promItem.save();
  }
  /**
   * Create the provided directory "path".  All missing parents are created.
   * Accepts paths that consist of one component.
   * @param romParentDirectory NdRomDirectory
   * @param path String
   * @throws NdRomException
   * @return NdRomDirectory
   */
  public static NdRomDirectory createDirectoryPath(NdRomDirectory
    romParentDirectory,
    String path) throws NdRomException, MigrationException {
    NdLocation directoryLocation = NdLocationFactory.createLocation(path);
    NdRomEntry existingEntry = romParentDirectory.lookupEntry(
      directoryLocation);
    // The whole path must be new. If any entry already exists at the full location the call fails,
    // even if it is a directory.
    if (existingEntry != null) {
      throw new MigrationException(NdStrings.formatOne("DirectoryAlreadyExists",
        path));
    }
    // The walk starts at romParentDirectory. Each component either steps into an existing
    // directory or creates it, so for "a/b/c" with only "a" present, "a" is reused and "b" and "c"
    // are created.
    String[] pathComponents = directoryLocation.getComponents();
    NdRomMutableDirectory romDir = (NdRomMutableDirectory)romParentDirectory;
    for (int i = 0; i < pathComponents.length; i++) {
      String pathComponent = pathComponents[i];
      NdLocation newLocation = NdLocationFactory.createLocation(pathComponent);
      NdRomEntry romEntry = romDir.lookupEntry(newLocation);
      if (romEntry != null) {
        if (romEntry instanceof NdRomDirectory) {
          romDir = (NdRomMutableDirectory)romEntry;
        }
        else {
          // The message names the directory being searched, not the clashing entry itself.
          throw new MigrationException(NdStrings.formatOne("NotADirectory",
            romDir.getLocation()));
        }
      }
      else {
        // New directories get a display name equal to their single-component location string.
        romDir = (NdRomMutableDirectory)romDir.createDirectory(pathComponent,
          true);
        romDir.setDisplayName(newLocation.toString());
      }
    }
    return romDir;
  }
  /**
   * Link an instance's external sub-instance directory, if there is one, to
   * its corresponding item element.  We use the
   * "NdRepositoryEntryAttribute(containerInstanceStorageName)" attribute.
   * @param promInstance NdPromInstance
   * @throws NdRomException
   */
  public static void linkSubInstanceDirectory(NdPromInstance promInstance) throws
    NdRomException {
    // Instances without an external sub-instance are left untouched, as is the case where no
    // matching directory is found.
    if (NdPromInstanceUtil.hasExternalSubInstance(promInstance)) {
      NdPromItem promItem = promInstance.getItem();
      NdPromDirectory itemDir = (NdPromDirectory)promItem.getParentDirectory();
      // Siblings of the item are scanned; the false argument is passed through to
      // RepositoryEntryUtil unchanged.
      NdRomEntry[] romItemDirContents =
        RepositoryEntryUtil.getAllEntries(itemDir, false);
      NdPromDirectory itemSubDirectory;
      for (int i = 0; i < romItemDirContents.length; i++) {
        NdRomEntry childEntry = romItemDirContents[i];
        if (childEntry instanceof NdPromDirectory) {
          // The sub-instance directory is recognised only by this exact storage name: the fixed
          // prefix followed by the item's storage name.
          String expectedDirName = "__Items for__" + promItem.getStorageName();
          if (childEntry.getStorageName().equals(expectedDirName)) {
            itemSubDirectory = (NdPromDirectory)childEntry;
            NdRepositoryEntryAttribute idAttr = new NdRepositoryEntryAttribute(
                "containerInstanceStorageName",
                promItem.getStorageName());
            // The attribute array replaces the directory's attributes with this single entry,
            // which records the owning item's storage name.
            itemSubDirectory.setEntryAttributes(new NdRepositoryEntryAttribute[] {idAttr});
            // Stops at the first matching directory, so at most one directory is linked per call.
            return;
          }
        }
      }
    }
  }
  /**
   * Builds an absolute path by recursing from dir up to the manager's repository root, prefixing
   * each directory name to childPath. For dir "b" inside "a" inside the root, the calls return
   * "/a/b".
   */
  private static String buildPath(NdTemplateManager manager,
                                  NdRepositoryDirectory dir,
                                  String childPath) throws
    NdRepositoryException {
    // Identity comparison with the repository object. When dir is the root itself, the result is
    // "/" and childPath is dropped; getDirectoryPath passes "" in that case.
    if (dir == manager.getRepository()) {
      // we're at the root, make sure we are
      //in the abstract path format
      return "/";
    }
    String dirName = dir.getName();
    NdRepositoryDirectory parent = dir.getContainerDirectory();
    // Recursion stops one level below the root so the root adds no name of its own, which avoids a
    // doubled leading slash.
    if (parent != manager.getRepository()) {
      return buildPath(manager,
                       parent,
                       "/" + dirName + childPath);
    }
    else {
      return "/" + dirName + childPath;
    }
  }
  public static String getDirectoryPath(NdTemplateManager manager,
                                        NdRepositoryDirectory dir) throws
    NdRepositoryException {
    return buildPath(manager, dir, "");
  }
  /**
   * Joins the directory path and item name with exactly one slash: an item "x" in the root gives
   * "/x", and one in "/a/b" gives "/a/b/x".
   */
  public static String getItemPath(NdTemplateManager manager,
                                   NdRepositoryDirectory dir,
                                   NdRepositoryItem item) throws
    NdRepositoryException {
    String dirPath = getDirectoryPath(manager, dir);
    if (dirPath.endsWith("/")) {
      return dirPath + item.getName();
    }
    else {
      return dirPath + "/" + item.getName();
    }
  }
  /**
   * Maps a source template location to its target form, or returns null when no mapping applies;
   * resolveReference then falls back to a reference built from the template itself.
   */
  private static String remapLocation(String location,
                                      NdMigrationContext migrationContext) {
    if (location.startsWith(templatesRootPath) == true) {
      String remainder = location.substring(templatesRootPath.length());
      return newRootId + remainder;
    }
    String locationRoot;
    String locationRemainder;
    // Outside the fixed prefix, the text before the first dot is the key looked up in the
    // context's definitions. For "Lib.a.b" the root is "Lib" and ".a.b" is kept as the remainder.
    int dotPosition = location.indexOf(".");
    if (dotPosition > -1) {
      locationRoot = location.substring(0, dotPosition);
      locationRemainder = location.substring(dotPosition);
    }
    else {
      locationRoot = location;
      locationRemainder = "";
    }
    // An unknown root yields null, which tells the caller that no remapping exists.
    DeterminatorKey key = migrationContext.getDefinition(locationRoot);
    if (key == null) {
      return null;
    }
    // The key's default value replaces the root, and the dotted remainder is appended unchanged.
    return key.getValue(DeterminatorKey.DEFAULT_KEY) + locationRemainder;
  }
  /**
   * Compares the reference with each builtin template of the source manager. It returns the
   * builtin constant from ALL_BUILTINS, not the loop position, so the same constant can select the
   * matching builtin in the target manager.
   */
  private static int findBuiltinIndex(NdReference ref,
                                      NdMigrationContext migrationContext) {
    for (int i = 0; i < NdTemplateManager.ALL_BUILTINS.length; i++) {
      int index = NdTemplateManager.ALL_BUILTINS[i];
      NdValuedTemplate template =
        migrationContext.getSourceManager().getBuiltinTemplate(index);
      if (template.getReference().equals(ref)) {
        return index;
      }
    }
    return NOT_FOUND;
  }
  /**
   * Builds a reference to the target manager's builtin with the given constant; this pairs with
   * findBuiltinIndex to carry builtins across managers.
   */
  private static NdReference getBuiltinReference(int idx,
      NdMigrationContext migrationContext) {
    NdTemplateManager manager = migrationContext.getTargetManager();
    NdValuedTemplate builtinTemplate = manager.getBuiltinTemplate(idx);
    return manager.getReferenceFactory().createReferenceForTemplate(
        builtinTemplate);
  }
  /**
   * Translates a reference from the source template manager into one valid for the target manager.
   * It returns the original reference whenever resolution fails or is skipped, for example for
   * parameter references.
   */
  public static NdReference resolveReference(NdTemplate template,
                                             NdReference reference,
                                             NdMigrationContext context) {
    NdReference result = reference;
    NdTemplate resolvedTemplate = null;
    // Builtins are checked first and need no lookup. Any other reference that is not a parameter
    // reference is cast to NdRepositoryItemReference below, which is a precondition.
    int idx = findBuiltinIndex(reference, context);
    if (idx != -1) {
      result = getBuiltinReference(idx, context);
    }
    else if (!reference.isParameterReference()) {
      try {
        // Internal references are resolved relative to the given template. All others are looked
        // up through the source manager.
        if (template != null && reference.isInternal()) {
          NdRepositoryItemReference itemRef =
            (NdRepositoryItemReference)reference;
          resolvedTemplate = itemRef.lookupTemplate(template);
          // A reference that resolves to the template's own root is not rewritten; clearing
          // resolvedTemplate keeps the original reference.
          if (resolvedTemplate == template.getRootTemplate()) {
            resolvedTemplate = null;
          }
        }
        else {
          NdTemplateManager srcMgr = context.getSourceManager();
          NdRepositoryItemReference itemRef =
            (NdRepositoryItemReference)reference;
          try {
            resolvedTemplate = itemRef.lookupTemplate(srcMgr);
          }
          catch (NdTemplateException ex) {
            // For absolute references, fall back to walking the workspace by
            // path components, matching names case-insensitively.
            String refStr = reference.toString();
            // Non-absolute references are not retried. The rethrown exception reaches the outer
            // NdTemplateException handler, so the original reference is returned.
            if (!refStr.startsWith("/")) {
              throw ex;
            }
            NdWorkspaceEntry wkspcEntry = srcMgr.getWorkspace();
            NdLocation refLocation = NdLocationFactory.createLocation(refStr,
              true);
            String[] components = refLocation.getComponents();
            for (int i = 0; i < components.length; i++) {
              // When findEntryIgnoreCase returns null, later components are not matched, because
              // null fails the directory test and stays null.
              if (wkspcEntry instanceof NdWorkspaceDirectory) {
                wkspcEntry = findEntryIgnoreCase( (NdWorkspaceDirectory)
                  wkspcEntry, components[i]);
              }
            }
            if (wkspcEntry != null) {
              NdLocation fullLocation = wkspcEntry.getLocation();
              NdLocation internalRef = reference.getInternalLocation();
              // The internal part of the reference, the location inside a template, is reattached
              // to the workspace location found by name.
              if (internalRef != null) {
                fullLocation = fullLocation.appendInternalComponents(
                  internalRef.getComponents());
              }
              resolvedTemplate = srcMgr.loadTemplate(fullLocation);
            }
          }
        }
      }
      catch (NdInvalidTemplateException ex) {
        // An invalid template is still used: the exception carries the template, so its location
        // can be remapped.
        resolvedTemplate = ex.getTemplate();
      }
      catch (NdTemplateException ex) {
      }
      catch (NdRepositoryException ex) {
      }
      // Reached with null after the empty handlers above, which also leaves result as the input
      // reference.
      if (resolvedTemplate != null) {
        NdReferenceFactory refFactory = context.getTargetManager().
          getReferenceFactory();
        String pathStr = resolvedTemplate.getFullLocation().toString();
        // A remapped location string takes priority. Otherwise the target factory builds a
        // reference from the resolved template object.
        String mappedPathStr = remapLocation(pathStr, context);
        if (mappedPathStr != null) {
          result = refFactory.createRepositoryItemReference(mappedPathStr);
        }
        else {
          result = refFactory.createReferenceForTemplate(resolvedTemplate);
        }
      }
    }
    return result;
  }
  /**
   * Linear scan returning the first entry whose name matches ignoring case, or null. The cast
   * assumes workspace directories hold only workspace entries.
   */
  private static NdWorkspaceEntry findEntryIgnoreCase(NdWorkspaceDirectory
    parent,
    String name) throws
    NdRepositoryException {
    NdRepositoryEntry[] entries = parent.getRepositoryEntries();
    for (int i = 0; i < entries.length; i++) {
      NdRepositoryEntry entry = entries[i];
      String entryName = entry.getName();
      if (entryName.equalsIgnoreCase(name)) {
        return (NdWorkspaceEntry)entry;
      }
    }
    return null;
  }
  /**
   * The string is parsed with the source manager's factory, resolved, and rendered back with
   * toString. An unresolvable string comes back in its parsed form.
   */
  public static String resolveReferenceString(NdTemplate template,
                                              String referenceString,
                                              NdMigrationContext context) {
    NdReference inputReference = context.getSourceManager().getReferenceFactory().
      createRepositoryItemReference(referenceString);
    NdReference outputReference = resolveReference(template, inputReference,
      context);
    return outputReference.toString();
  }
  /**
   * Not perfect, but good enough to make a quick guess whether
   * we have either a relative or absolute path.
   * @param refString String
   * @return boolean
   */
  public static boolean isTemplateReference(String refString) {
    // Strings shorter than two characters are never treated as references.
    if (refString == null || refString.length() < 2) {
      return false;
    }
    // check if it looks like an absolute path
    if (refString.startsWith("/") == true &&
        refString.indexOf(' ') != 1) {
      return true;
    }
    //check if it looks like a relative path
    int dotPosition = refString.indexOf('.');
    // The relative-path test needs a dot that is neither the first character nor one of the last
    // two. Neither neighbour may be a space, so "ab.cd" passes while "a .b", "a.b" and ".ab" fail.
    if (dotPosition > 0 && dotPosition < (refString.length() - 2)) {
      String prefix = refString.substring(dotPosition - 1, dotPosition);
      String suffix = refString.substring(dotPosition + 1, dotPosition + 2);
      if (prefix.equals(" ") == false &&
          suffix.equals(" ") == false) {
        return true;
      }
    }
    return false;
  }
  /**
   * Maps a provider resource to a fixed numeric code by class, returning NOT_FOUND for any other
   * class. The checks run in order and the first matching instanceof wins.
   */
  public static int getProviderTypeCode(NdClassProviderResource provider) {
    int result;
    if (provider instanceof NdJavaClassProviderResource) {
      result = 21;
    }
    else if (provider instanceof NdJDBCClassProviderResource) {
      result = 22;
    }
    else if (provider instanceof NdXmlClassProviderResource) {
      result = 24;
    }
    else if (provider instanceof NdCobolXmlClassProviderResource) {
      result = 25;
    }
    else if (provider instanceof NdComClassProviderResource) {
      result = 23;
    }
    else if (provider instanceof NdDefClassProviderContainerResource) {
      result = 26;
    }
    else if (provider instanceof NdDotNETClassProviderResource) {
      result = 27;
    }
    else {
      result = NOT_FOUND;
    }
    return result;
  }
  /**
   * Picks the most specific text. It tries a ClassNotFoundException source with its prefix, then
   * the source's non-empty message, then the outer throwable's non-empty message, and finally its
   * toString form.
   */
  private static String describeThrowable(Throwable throwable) {
    Throwable originalThrowable =
      NdWrappedExceptionSupport.getOriginalSourceThrowable(throwable);
    if (originalThrowable instanceof ClassNotFoundException) {
      return "ClassNotFoundException: " + originalThrowable.getMessage();
    }
    else if (originalThrowable != null) {
      String originalMessage = originalThrowable.getMessage();
      if (originalMessage != null && originalMessage.length() > 0) {
        return originalMessage;
      }
    }
    String message = NdWrappedExceptionSupport.getMessage(throwable);
    if (message != null && message.length() > 0) {
      return message;
    }
    return NdWrappedExceptionSupport.toString(throwable);
  }
  /**
   * Each exception becomes one line, prefixed with the template or instantiation name and the
   * localized colon when a prefix is given. An empty exception array adds nothing.
   */
  private static void addErrors(Exception[] errors, Object[] entities,
                                String prefix, Vector dest) {
    NdBaseObject.use(entities);
    for (int i = 0; i < errors.length; ++i) {
      String errorMsg = describeThrowable(errors[i]);
      if (prefix != null) {
        errorMsg = prefix + NdLocalizedConstants.getColon() + errorMsg;
      }
      dest.addElement(errorMsg);
    }
  }
  /**
   * The template and instantiation variants differ only in where the prefix name comes from; all
   * delegate to addErrors.
   */
  private static void addTemplateNodeErrors(NdTemplateNodesException e,
      Vector dest) {
    String templateName = e.getTemplate().getIdeName();
    addErrors(e.getExceptions(), e.getProblemNodes(), templateName, dest);
  }
  private static void addContentNodeErrors(NdContentNodesException e,
                                           Vector dest) {
    String templateName = e.getContentSection().getTemplate().getIdeName();
    addErrors(e.getExceptions(), e.getProblemNodes(), templateName, dest);
  }
  private static void addTemplateLinkErrors(NdTemplateLinkException e,
      Vector dest) {
    String instantiationName = e.getInstantiation().getName();
    addErrors(e.getExceptions(), e.getProblemNodes(), instantiationName, dest);
  }
  private static void addTemplateResolveErrors(NdTemplateResolveException e,
                                               Vector dest) {
    String instantiationName = e.getInstantiation().getName();
    addErrors(e.getExceptions(), e.getProblemNodes(), instantiationName, dest);
  }
  /**
   * Nested resolve failures get the instantiation-prefixed form. Every other nested exception is
   * described without a prefix.
   */
  private static void addResolvedEntityErrors(NdPromResolvedEntityException e,
                                              Vector dest) {
    Exception[] exceptions = e.getExceptions();
    for (int i = 0; i < exceptions.length; ++i) {
      Exception exception = exceptions[i];
      if (exception instanceof NdTemplateResolveException) {
        addTemplateResolveErrors( (NdTemplateResolveException)exception, dest);
      }
      else {
        dest.addElement(describeThrowable(exception));
      }
    }
  }
  /**
   * Dispatches on the unwrapped source exception, except for the resolved-entity case, which is
   * tested on e itself. May return an empty array when a node exception carries no exceptions.
   */
  private static String[] collectErrorMessages(NdRomException e) {
    Vector errors = new Vector();
    Throwable sourceError =
      NdWrappedExceptionSupport.getOriginalSourceThrowable(e);
    if (sourceError instanceof NdTemplateNodesException) {
      addTemplateNodeErrors( (NdTemplateNodesException)sourceError, errors);
    }
    else if (sourceError instanceof NdContentNodesException) {
      addContentNodeErrors( (NdContentNodesException)sourceError, errors);
    }
    else if (sourceError instanceof NdTemplateLinkException) {
      addTemplateLinkErrors( (NdTemplateLinkException)sourceError, errors);
    }
    else if (sourceError instanceof NdTemplateResolveException) {
      addTemplateResolveErrors( (NdTemplateResolveException)sourceError, errors);
    }
    else if (e instanceof NdPromResolvedEntityException) {
      // Only reached when the source matched none of the template-exception types above.
      addResolvedEntityErrors( (NdPromResolvedEntityException)e, errors);
    }
    else {
      errors.addElement(describeThrowable(e));
    }
    // The array is sized to the collected count, so zero messages give an empty array.
    String[] result = new String[errors.size()];
    if (errors.size() > 0) {
      errors.copyInto(result);
    }
    return result;
  }
  /**
   * For wrapped and not-implemented exceptions the message is preferred, and toString is used when
   * the message is null; any other exception is reported through toString.
   */
  public static void reportError(Exception e, MigrationNotifier notifier) {
    String msg;
    // The cast to Object lets the instanceof compile whatever the declared type relationship is.
    if (e instanceof NdWrappedException ||
        (Object)e instanceof NdNotImplementedYetException) {
      msg = e.getMessage();
      if (msg == null) {
        msg = NdWrappedExceptionSupport.toString(e);
      }
    }
    else {
      msg = NdWrappedExceptionSupport.toString(e);
    }
    notifier.reportError(msg);
    // Stack traces are printed only in debug mode; the notifier always gets the message.
    if (NdSystemProperties.isDebugModeEnabled()) {
      NdWrappedExceptionSupport.printStackTrace(e);
    }
  }
  /**
   * Initialization failures report their own message, then each nested exception as text plus
   * stack trace. Other resource errors go through reportError and are then reported again as text
   * plus stack trace.
   */
  public static void reportResourceError(NdResourceException e,
                                         MigrationNotifier notifier) {
    if ((Object)e instanceof NdResourceInitializationException) {
      notifier.reportError(e.getMessage());
      Exception[] initErrors = ( (NdResourceInitializationException)(Object)e).
        getExceptions();
      for (int i = 0; i < initErrors.length; ++i) {
        Exception exception = initErrors[i];
        notifier.reportError(NdWrappedExceptionSupport.
                             toString(exception),
                             NdWrappedExceptionSupport.getStackTrace(
                               exception));
      }
    }
    else {
      reportError(e, notifier);
      notifier.reportError(NdWrappedExceptionSupport.toString(e),
                           NdWrappedExceptionSupport.getStackTrace(e));
    }
    if (NdSystemProperties.isDebugModeEnabled()) {
      NdWrappedExceptionSupport.printStackTrace(e);
    }
  }
  /**
   * Joins the collected messages, each followed by a newline, so "A" and "B" give "A\nB\n".
   */
  public static void reportRomError(NdRomException e,
                                    MigrationNotifier notifier) {
    String errorMessage = null;
    String[] messages = collectErrorMessages(e);
    if (messages.length > 0) {
      errorMessage = "";
      for (int i = 0; i < messages.length; ++i) {
        String message = messages[i];
        errorMessage += message + "\n";
      }
    }
    // With no collected messages errorMessage is still null, and null is what the notifier
    // receives.
    notifier.reportError(errorMessage);
    if (NdSystemProperties.isDebugModeEnabled()) {
      NdWrappedExceptionSupport.printStackTrace(e);
    }
  }
}
