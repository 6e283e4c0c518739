/*
 * Runs a decision table import or export from the command line, with no user interface.
 * Construction reads a properties options file and loads repository connection settings from an
 * XML file. It then opens the project, finds the decision table instance, and builds a model and a
 * CSV target over it. Each failure on that path surfaces as the unchecked
 * NdDecTableExImOfflineException. run then drives the target according to the task type in the
 * options, and after an import it saves the item and then the project. run depends on the fields
 * filled during construction, so the constructor must finish first.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorModifiedException;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.ProjectCommandLine;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NdDecTableExImOfflineApp {

  private NdDecTableModel decTableModel;
  private String optionsFilePath;
  /**
   * Starts at defaultLevel, which is 0, because static fields are initialized before any instance
   * is built, even though defaultLevel is declared further down.
   */
  private int statusLevel = defaultLevel;
  private NdDecTableExImStatusHandler statusHandler = null;

  private String taskType;
  private String targetType;
  private NdDecTableExImConnectionInfo connectionInfo;
  private NdDecTableExImUserInfo userInfo;
  private NdDecTableExImFormatInfo formatInfo;
  /**
   * Null unless the format target is CSV; see createExImTarget.
   */
  private NdDecTableExImTarget target;

  private NdDecTableExImOfflineProperties properties;
  private NdPromProject project;
  private NdInstantiationElement instanceElement;
  /**
   * Set as a side effect of lookupInstanceElement and saved by run after an import.
   */
  private NdPromItem promItem;

  private static int defaultLevel = 0;

  public NdDecTableExImOfflineApp(String optionsFile) throws NdDecTableExImOfflineException {
    this.optionsFilePath = optionsFile;
    // The handler must exist before showMessage is called, because showMessage forwards straight
    // to it.
    statusHandler = new NdDecTableExImOfflineStatusHandler(statusLevel);
    showMessage(NdStrings.formatOne("OptionsFileSelected", optionsFilePath),
            0);
    initialize();
  } // NdDecTableExImOfflineApp

  public NdDecTableExImOfflineApp(String optionsFile, String statusLevelString)
          throws NdDecTableExImOfflineException {
    this.optionsFilePath = optionsFile;
    // A null or unrecognized level string falls back to 0; see parseStatusLevel.
    statusLevel = parseStatusLevel(statusLevelString);
    statusHandler = new NdDecTableExImOfflineStatusHandler(statusLevel);
    showMessage(NdStrings.formatOne("OptionsFileSelected", optionsFilePath),
            0);
    initialize();
  } // NdDecTableExImOfflineApp

  public void run() throws NdDecTableExImOfflineException {

    // Only CSV is handled. The cast below relies on readOptions having set the format target to
    // CSV under this same condition, so createExImTarget built a CSV target.
    if (targetType.equals("CSV")) {
      NdDecTableExImCSVTarget csvTarget;
      csvTarget = (NdDecTableExImCSVTarget) target;

      // One path serves as the import source or the export destination, depending on the task.
      String filePath = properties.getProperty(NdDecTableExImMetaData.DT_EXIM_TARGET_FILE_PATH);
      csvTarget.setUserOK(true);

      if (taskType.equals("IMPORT")) {
        csvTarget.setPropertiesFilePath(optionsFilePath, false);
        csvTarget.setImportFilePath(filePath);
        csvTarget.importFromTarget();

        // write and save the Project
        try {
          // Only an import changes the model, so only this branch saves, and the item is saved
          // before the project.
          promItem.save();
          project.save();
        }
        catch (NdRomException rex) {
          rex.printStackTrace();
          // The stack trace goes to standard error before the failure is rethrown as the unchecked
          // offline exception.
          throw new NdDecTableExImOfflineException(rex.getMessage());
        }
      }
      else if (taskType.equals("EXPORT")) {
        csvTarget.setPropertiesFilePath(optionsFilePath, false);
        csvTarget.setExportFilePath(filePath);
        csvTarget.exportToTarget();
      }
      else {
        showMessage(NdStrings.formatOne("TaskNotSupported", taskType), 0);
      }
    }
    else {
      showMessage(NdStrings.formatOne("TargetNotSupported", targetType), 0);
    }
  }

  /**
   * Takes the options file path and an optional status level; zero arguments or more than two
   * print the usage and return without running.
   */
  public static void main(String[] args) {
    NdDecTableExImOfflineApp dtApp = null;
    String options = null;
    String statusLevel = null;
    try {
      if (args.length < 1) {
        System.out.println(NdStrings.getString("InsufficientArguments"));
        printUsage();
        return;
      }
      else {
        if (args.length > 2) {
          System.out.println(NdStrings.getString("TooManyArguments"));
          printUsage();
          return;
        }
        if (args.length == 1) { // one argument
          options = args[0];
          dtApp = new NdDecTableExImOfflineApp(options);
        }
        if (args.length == 2) { // status level specified
          options = args[0];
          statusLevel = args[1];
          dtApp = new NdDecTableExImOfflineApp(options, statusLevel);
        }
        dtApp.run();
      } // else statement, correct num of arguments
    } // try statement
    catch (NdDecTableExImOfflineException dex) {
      // dtApp is still null when the constructor itself failed, so the message goes straight to
      // standard output. In both cases the exception is rethrown, and since it is unchecked, main
      // needs no throws clause.
      if (dtApp != null)
        dtApp.showMessage(dex.getMessage(), 2);
      else
        System.out.println(dex.getMessage());
      throw dex;
    }

  } // main

  private static void printUsage() {
    System.out.println();
    System.out.println(getUsage());
    System.out.println();
  }

  public static String getUsage() {
    // The localized usage text is framed by two rule lines, each ending in a newline.
    String usageStr = ("=====================================================================================\n"); // rule
    usageStr += NdStrings.getString("OfflineAppUsageStr");
    usageStr += ("=====================================================================================\n"); // rule
    return usageStr;
  }

  /**
   * Matching is exact and case-sensitive: "ERROR" gives 2, while "warning" and null fall through
   * to defaultLevel 0. NONE maps to 10, above the levels 0, 1 and 2 that this class passes to
   * showMessage.
   */
  private int parseStatusLevel(String statusLevelString) {
    if ("NONE".equals(statusLevelString)) {
      return 10;
    }
    else {
      if ("FINE".equals(statusLevelString)) {
        return 0;
      }
      else {
        if ("ERROR".equals(statusLevelString))
          return 2;
        else {
          if ("WARNING".equals(statusLevelString))
            return 1;
          else
            return defaultLevel;
        }
      }
    }
  }


  private void showMessage(String message, int level) {
    statusHandler.showMessage(message, level);
  }


  /**
   * Any target other than CSV yields null; run never casts it in that case because it checks
   * targetType first.
   */
  private NdDecTableExImTarget createExImTarget() {
    NdDecTableExImCSVTarget csvTarget = null;
    if (formatInfo.getExImTarget().equals("CSV")) {
      csvTarget = new NdDecTableExImCSVTarget(connectionInfo, userInfo, formatInfo, decTableModel,
              statusHandler);
    }
    return csvTarget;
  }

  /**
   * Builds the key-to-value table used to open the project from an XML file. In it, each instance
   * element names its key in a ref attribute and holds the value as text inside a value child.
   */
  private Hashtable loadRepositoryConnection(String acnFilePath)
          throws NdDecTableExImOfflineException {
    String attrKey, attrVal;
    Hashtable connectHashtable = new Hashtable();
    showMessage(NdStrings.formatOne("ExIm.Loading.Repository.ConnFile", acnFilePath),
            0);
    File connFile = new File(acnFilePath);
    Document dom = null;
    try {
      if (!connFile.exists())
        throw new NdDecTableExImOfflineException(NdStrings.formatOne("ExIm.Repository.ConnFile.NotFound",
                connFile.getCanonicalPath()));
      FileInputStream connFileStream = new FileInputStream(connFile);
      InputSource source = new InputSource(connFileStream);
      dom = NdXMLParserFactory.getDOMDocument(source);
      if (dom == null)
        throw new NdDecTableExImOfflineException(NdStrings.formatOne("ExIm.Repository.ConnFile.Empty",
                connFile.getCanonicalPath()));
    }
    catch (FileNotFoundException fnfe) {
      throw new NdDecTableExImOfflineException(NdStrings.formatOne("ExIm.Repository.ConnFile.NotFound",
              acnFilePath));
    }
    catch (IOException ioe) {
      throw new NdDecTableExImOfflineException(NdStrings.formatOne("ExIm.Repository.ConnFile.IOException",
              acnFilePath));
    }

    boolean repWorkspaceAliasRequired = false;

    NodeList repPropsList = dom.getElementsByTagName("instance");
    for (int i = 0; i < repPropsList.getLength(); i++) {
      Element entryElement = (Element) repPropsList.item(i);
      // getAttribute returns an empty string when ref is absent, and the length check below then
      // skips the entry.
      attrKey = entryElement.getAttribute("ref");
      // The flag is set even when this entry has no value; addRepositoryAliases then finds no
      // folder and copies nothing for it.
      if (attrKey.equals("com_quarilix_repository_workspacefolder"))
        repWorkspaceAliasRequired = true;
      // Reset for each element, so an instance with no value child or no text is skipped instead
      // of inheriting the previous value.
      attrVal = "";
      NodeList entryElementChildren = repPropsList.item(i).getChildNodes();
      for (int j = 0; j < entryElementChildren.getLength(); j++) {
        if (entryElementChildren.item(j).getNodeName().equals("value")) {
          // read the value of the property
          NodeList keyValueElementChildren = ((Element) entryElementChildren.item(j)).getChildNodes();
          for (int k = 0; k < keyValueElementChildren.getLength(); k++) {
            // Only the first text child of the first value element is used; both loops stop there.
            if (keyValueElementChildren.item(k).getNodeType() == Document.TEXT_NODE) {
              attrVal = keyValueElementChildren.item(k).getNodeValue();
              break;
            }
          }
          break;
        }
      }
      // A later instance with the same ref overwrites an earlier one in the table.
      if (attrKey != null && attrVal != null && attrKey.length() > 0 && attrVal.length() > 0) {
        connectHashtable.put(attrKey, attrVal);
        // Any key containing "password" in any letter case is logged as asterisks instead of its
        // value.
        showMessage(NdStrings.formatTwo("ExIm.Repository.Connection.Argument", attrKey,
                attrKey.toLowerCase().indexOf("password") >= 0 ? "********" : attrVal),
                0);
      }
    }

    if (repWorkspaceAliasRequired) {
      addRepositoryAliases(connectHashtable);
    }
    return connectHashtable;
  }

  /**
   * Copies workspace settings onto the repository keys, overwriting them. The folder, user and
   * password are copied only when present.
   */
  private void addRepositoryAliases(Hashtable hashtable) {
    // Each copy below is guarded because Hashtable.put throws on a null value.
    String wsFolder = (String) hashtable.get("com_quarilix_repository_workspacefolder");
    String wsUser = (String) hashtable.get("com_quarilix_repository_workspaceuser");
    String wsPassword = (String) hashtable.get("com_quarilix_repository_workspacepassword");
    // copy the workspace settings to the repository settings
    if (wsFolder != null)
      hashtable.put("com_quarilix_repository_repositoryfolder", wsFolder);
    if (wsUser != null)
      hashtable.put("com_quarilix_repository_username", wsUser);
    if (wsPassword != null)
      hashtable.put("com_quarilix_repository_password", wsPassword);
  }

  /**
   * The order is required: readOptions fills the connectionInfo that openProject and the lookup
   * read, and the lookup needs the opened project.
   */
  private void initialize() throws NdDecTableExImOfflineException {
    loadOptionsFile();
    readOptions();
    project = openProject();
    instanceElement = lookupInstanceElement(connectionInfo.getDTInstanceLocation());
    // If the item is not a decision table instance, decTableModel stays null and the target is
    // still created around it.
    if (NdMetaphorSupport.isDecisionTableInstance(instanceElement)) {
      decTableModel = NdDecTableModelFactory.createDecTableModel();
      try {
        NdDecTableModelFactory.setDecTableInstance(decTableModel, instanceElement);
      }
      catch (NdMetaphorModelException me) {
        throw new NdDecTableExImOfflineException(me.getMessage());
      }
      catch (NdMetaphorModifiedException mme) {
        // A modified metaphor only warns at level 1 and setup continues, while the other two model
        // failures abort construction.
        showMessage(NdStrings.getString("MetaphorModified"), 1);
      }
      catch (NdMetaphorWarningException mwe) {
        throw new NdDecTableExImOfflineException(mwe.getMessage());
      }
    }
    target = createExImTarget();
  }

  private void loadOptionsFile() throws NdDecTableExImOfflineException {
    File optFile = new File(optionsFilePath);
    // Reported at level 2 here and also thrown; main then prints it again, because dtApp is still
    // null there.
    if (!optFile.exists()) {
      showMessage(NdStrings.formatOne("OptionsFileDoesNotExist", optionsFilePath),
              2);
      throw new NdDecTableExImOfflineException(NdStrings.formatOne("OptionsFileDoesNotExist",
              optionsFilePath));
    }
    // this class reads the options file from the properties file
    properties = new NdDecTableExImOfflineProperties(optionsFilePath);
  }

  private void readOptions() {
    taskType = properties.getProperty(NdDecTableExImMetaData.DT_EXIM_TASK);
    targetType = properties.getProperty(NdDecTableExImMetaData.DT_EXIM_TARGET);
    formatInfo = new NdDecTableExImFormatInfo();
    formatInfo.setExImFormatAttributes();
    if (targetType != null && targetType.equals("CSV"))
      formatInfo.setExImTarget("CSV");
    // Only a case-insensitive "true" enables append mode: "TRUE" gives true, while "yes" or a
    // missing key give false.
    String appendFlag = properties.getProperty(NdDecTableExImMetaData.DT_EXIM_APPEND_ONLY);
    if (appendFlag != null)
      formatInfo.setAppendOnly(appendFlag.equalsIgnoreCase("true"));
    else {
      formatInfo.setAppendOnly(false);
    }
    // Initialize connection info
    connectionInfo = new NdDecTableExImConnectionInfo(
            properties.getProperty(NdDecTableExImMetaData.DT_EXIM_PROJECT_LOCATION),
            properties.getProperty(NdDecTableExImMetaData.DT_EXIM_DECISION_TABLE_INSTANCE_LOCATION),
            properties.getProperty(NdDecTableExImMetaData.DT_EXIM_ACN_FILE),
            properties.getProperty(NdDecTableExImMetaData.DT_EXIM_PROJECT_NAME),
            properties.getProperty(NdDecTableExImMetaData.DT_EXIM_TARGET_FILE_PATH)
    );
    // Initialize the user info
    String userName = "";
    // The user name is left empty and the timestamp is taken when the options are read, not when
    // the export runs.
    Date dateTime = new Date();
    String comments = "";
    comments = properties.getProperty(NdDecTableExImMetaData.DT_EXIM_EXPORT_COMMENTS);
    if (comments == null) comments = "";
    userInfo = new NdDecTableExImUserInfo(userName, dateTime, comments);

  }

  private NdPromProject openProject() throws NdDecTableExImOfflineException {
    // this method opens the project referenced by the connection info
    Hashtable repHashtable = loadRepositoryConnection(connectionInfo.getACNFilePath());
    return (openRepositoryProject(repHashtable));
  }

  private NdPromProject openRepositoryProject(Hashtable repHashtable)
          throws NdDecTableExImOfflineException {
    NdPromProject project;
    try {
      String projectName = connectionInfo.getProjectName();
      String projectPathName = connectionInfo.getProjectLocation();
      showMessage(NdStrings.formatTwo("ExIm.Repository.OpeningProject", projectName, projectPathName),
              0);
      // open the project using the ProjectCommandLine method
      project = ProjectCommandLine.openProjectWithEngine(repHashtable, projectPathName,
              projectName, null, null);
    }
    catch (IllegalArgumentException iae) {
      // Both failure types from opening the project are converted, keeping only their message.
      throw new NdDecTableExImOfflineException(iae.getMessage());
    }
    catch (NdRomException rex) {
      throw new NdDecTableExImOfflineException(rex.getMessage());
    }
    return project;
  }

  private NdInstantiationElement lookupInstanceElement(String instFilePath)
          throws NdDecTableExImOfflineException {
    // methods to lookup the instance element using the passed instFilePath
    NdInstantiationElement iElement = null;
    try {
      NdLocation iLocation = NdLocationFactory.createLocation(instFilePath);
      // promItem is assigned before the content type check, so it stays set even when this method
      // returns null because the content is not an instantiation.
      promItem = (NdPromItem) project.lookupEntry(iLocation);
      NdPromItemContent itemContent = promItem.getItemContent();
      if (itemContent instanceof NdInstantiation)
        iElement = (NdInstantiationElement) itemContent;
    } // try statement
    catch (NdRomException nre) {
      throw new NdDecTableExImOfflineException(nre.getMessage());
    }
    return iElement;
  }


}
