/*
 * Sets up and maintains CVS-backed rule repositories through the NetBeans CVS client library.
 * createVersioningRepository imports an empty temporary folder as a new module, checks it out,
 * writes the configuration file into it and adds and commits that file. createRepositoryWorkspace
 * checks the module out into a local folder, pins the configuration file to its current revision,
 * restores missing directories and updates the stored user and credentials.
 * commitWorkspaceConfiguration and updateWorkspaceConfiguration bring the configuration file up to
 * the head or branch revision and fail on a conflict. Every command runs through
 * executeWithListener, which collects server error messages in errorMessages, while recreateClient
 * reads disableMultipleCommands to decide when a client must be replaced between commands.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.DeterminatorKey;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.CommandAbortedException;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.add.AddCommand;
import org.netbeans.lib.cvsclient.command.checkout.CheckoutCommand;
import org.netbeans.lib.cvsclient.command.commit.CommitCommand;
import org.netbeans.lib.cvsclient.command.importcmd.ImportCommand;
import org.netbeans.lib.cvsclient.command.status.StatusCommand;
import org.netbeans.lib.cvsclient.command.status.StatusInformation;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.CVSListener;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;
import org.netbeans.lib.cvsclient.file.FileStatus;

/**
 * Extends CVSAdapter so that each instance can act as the listener on every client it opens; only
 * messageSent is overridden, to gather error output while a command runs.
 */
public class NdFileCVSRepositoryVersionSystemAdmin extends CVSAdapter implements NdRepositoryVersionSystemAdmin {

  private static final String createdConfigMessage = "Created configuration file for Blaze Advisor repository";
  private static final String updatedConfigMessage = "Updated configuration file for Blaze Advisor repository";
  private static final String createdRepositoryMessage = "Created Blaze Advisor repository";
  /**
   * Non-null only while executeWithListener runs a command; it gets a fresh Vector per command and
   * its contents become the message list of the exception thrown when the command reports failure.
   */
  private Vector errorMessages;
  /**
   * Copied from the server connection at the start of each public operation that runs commands,
   * then read by recreateClient and by the closing logic of checkAndUpdateConfigFile.
   */
  private boolean disableMultipleCommands;

  static {

    // turn off warning message about sending multiple commands

    Properties props = System.getProperties();
    // Set on the JVM-wide system properties once, when the class is initialised, so it applies to
    // every CVS client in the process, not only those opened here.
    props.put("javacvs.multiple_commands_warning", "false");
  }

  /**
   * Creates the server-side module and its committed configuration file, working in a scratch
   * checkout that is deleted at the end. The steps must run in this order: the configuration file
   * can only be added inside a checked-out module folder, and only an added file can be committed.
   */
  public void createVersioningRepository(NdRepositoryConfig config) throws NdRepositoryException {

    // obtain versioning connection

    NdFileCVSServerConnection connection = null;
    NdRepositoryVersionManagerConfig versionConfig = config.getRepositoryVersionManagerConfig();
    if (versionConfig == null) {
      throw new NdRepositoryException(NdStrings.get("CouldNotFindVersionManagerConfiguration"));
    }

    try {
      // A connection of another type raises ClassCastException, which is swallowed so that it ends
      // at the null check below with the same error as a missing connection.
      connection = (NdFileCVSServerConnection) versionConfig.getVersioningRepositoryConnection();
    } catch (ClassCastException e) {
    }

    if (connection == null) {
      throw new NdRepositoryException(NdStrings.get("CouldNotFindVersioningConnectionFromConfig"));
    }

    // create temp folder

    CVSRoot root = CvsSupport.createCvsRoot(connection);
    File tempFolder;
    try {
      // The temporary file only serves to find the system temp directory; a second random name is
      // used for the folder, and mkdir fails if that name already exists there.
      File file = File.createTempFile(new DeterminatorKey().toString(), null);
      tempFolder = new File(file.getParentFile(), new DeterminatorKey().toString());
      file.delete();
      if (!tempFolder.mkdir()) {
        throw new NdRepositoryException(NdStrings.formatOne("UnableToCreateTemporaryDirectory", tempFolder.getCanonicalPath()));
      }
    } catch (IOException e) {
      throw new NdRepositoryException(e);
    }

    String localPath;
    try {
      localPath = tempFolder.getCanonicalPath();
    } catch (IOException e) {
      throw new NdRepositoryException(e);
    }

    // obtain client

    disableMultipleCommands = connection.getDisableMultipleCommands();
    // The client's local path is the scratch folder, so the import sends its contents, which are
    // empty because the folder was just created.
    Client client = openClient(root, localPath);

    // step 1: import files into version system

    ImportCommand importCommand = new ImportCommand();
    // Import needs a vendor tag and a release tag; fixed values are used because nothing else
    // reads them.
    importCommand.setVendorTag("DummyVendorTag");
    importCommand.setReleaseTag("DummyReleaseTag");

    String repositoryName = connection.getRepositoryName();
    if ((repositoryName == null) || (repositoryName.length() == 0)) {
      throw new NdRepositoryException(NdStrings.get("NoRepositoryNameSpecified"));
    }
    importCommand.setModule(repositoryName);
    importCommand.setLogMessage(createdRepositoryMessage);
    // Importing the empty folder creates the module named repositoryName on the server, which the
    // non-recursive checkout below then brings down as localPath/repositoryName.
    executeCommand(client, importCommand, root);

    // step 2: checkout

    client = recreateClient(client, root);
    CheckoutCommand checkoutCommand = new CheckoutCommand();
    checkoutCommand.setRecursive(false);
    checkoutCommand.setModule(repositoryName);
    executeCommand(client, checkoutCommand, root);

    // step 3: if branch is set, tag module with it

    String branch = connection.getBranch();
    if (branch != null) {
      try {
        // Records the branch as the tag of the freshly checked-out module folder before the
        // configuration file is added to it.
        CvsSupport.writeCvsTag(new File(localPath, repositoryName), branch);
      } catch (IOException e) {
        throw new NdRepositoryException(e);
      }
    }

    // step 4: create configuration file

    NdRepositoryConfigWriter writer = new com.quarilix.repository.config.NdRepositoryConfigWriter();
    File repositoryFolder = new File(localPath, repositoryName);
    // The same file name is used by every other method here to locate the configuration inside a
    // workspace.
    File configurationFile = new File(repositoryFolder, "com_quarilix_repository_config.cfg");
    try {
      writer.save(configurationFile.getCanonicalPath(), config);
    } catch (IOException e) {
      // The client is closed before the write failure is rethrown.
      closeClient(client);
      throw new NdRepositoryException(e);
    }

    // step 5: add configuration file to repository

    client = recreateClient(client, root);
    // The add must run from inside the module folder, where the checkout left the CVS
    // administrative data for this directory.
    client.setLocalPath(repositoryFolder.getPath());

    AddCommand addCommand = new AddCommand();
    addCommand.setFiles(new File[] { configurationFile });
    executeCommand(client, addCommand, root);

    // step 6: commit configuration file to version system

    client = recreateClient(client, root);
    CommitCommand commitCommand = new CommitCommand();
    commitCommand.setFiles(new File[] { configurationFile });
    commitCommand.setMessage(createdConfigMessage);
    // Non-recursive, so only the configuration file is committed even though the whole folder is
    // the local path.
    commitCommand.setRecursive(false);
    executeCommand(client, commitCommand, root);

    // step 7: cleanup

    closeClient(client);
    // Removes the whole scratch checkout, including its CVS administrative folders; the module
    // stays on the server.
    deleteRecursively(tempFolder);

  }

  /**
   * Returns a client that may run the next command. With the flag set and a command already run,
   * the old client is closed and a new one opened on the same local path, including any path set
   * by setLocalPath; openClient registers this listener on it again. With the flag clear, or on an
   * unused client, the same client comes back. For example, after an import with the flag set, the
   * checkout runs on a second client.
   */
  private Client recreateClient(Client client, CVSRoot root) throws NdRepositoryException {
    // recreate client every time on servers where multiple commands are disabled
    if (disableMultipleCommands && !client.isFirstCommand()) {
      String localPath = client.getLocalPath();
      closeClient(client);
      client = openClient(root, localPath);
    }
    return client;
  }

  /**
   * Registering this object lets messageSent collect the error lines of every command run on the
   * client.
   */
  private Client openClient(CVSRoot root, String localPath) throws NdRepositoryException {
    Client client = CvsSupport.openClient(root, localPath);
    client.getEventManager().addCVSListener(this);
    return client;
  }

  private void executeCommand(Client client, Command command, CVSRoot root) throws NdRepositoryException {
    executeWithListener(client, command, root, null);
  }

  /**
   * Runs one command, optionally with an extra listener for its duration only. Compression is
   * turned off and the root is passed as a global option. A false result turns the collected error
   * lines into an NdFileCVSCommandException and leaves the client open, while the three exception
   * types close the client before being wrapped.
   */
  private void executeWithListener(Client client, Command command, CVSRoot root, CVSListener listener)
  throws NdRepositoryException {
    // A new list per command keeps error lines of an earlier command out of this one's failure
    // report.
    errorMessages = new Vector();

    GlobalOptions options = new GlobalOptions();
    options.setCompressionLevel(0);
    options.setUseGzip(false);
    options.setCVSRoot(root.toString());

    if (listener != null) {
      client.getEventManager().addCVSListener(listener);
    }

    try {
      if (!client.executeCommand(command, options)) {
        String[] errors = new String[errorMessages.size()];
        errorMessages.copyInto(errors);
        throw new NdFileCVSCommandException(command.getCVSCommand(), errors);
      }
    } catch (CommandAbortedException e) {
      closeClient(client);
      throw new NdRepositoryException(e);
    } catch (CommandException e) {
      closeClient(client);
      throw new NdRepositoryException(e);
    } catch (AuthenticationException e) {
      closeClient(client);
      throw new NdRepositoryException(e);
    } finally {
      // Runs on success and on every failure, so errorMessages is null again between commands and
      // the extra listener never outlives its command.
      errorMessages = null;
      if (listener != null) {
        client.getEventManager().removeCVSListener(listener);
      }
    }
  }

  private void closeClient(Client client) throws NdRepositoryException {
    CvsSupport.closeClient(client);
  }

  /**
   * Deletes depth first, because File.delete fails on a directory that still has entries. If
   * listFiles returns null the children are skipped, and the failing delete of the folder then
   * raises the error.
   */
  private void deleteRecursively(File folder) throws NdRepositoryException {
    if (folder.isDirectory()) {
      File[] files = folder.listFiles();
      if (files != null) {
        for (int i = 0; i < files.length; ++i) {
          deleteRecursively(files[i]);
        }
      }
    }

    if (!folder.delete()) {
      try {
        // getCanonicalPath can itself throw; that IOException is wrapped instead of the intended
        // message.
        throw new NdRepositoryException(NdStrings.formatOne("UnableToDeleteFile", folder.getCanonicalPath()));
      } catch (IOException e) {
        throw new NdRepositoryException(e);
      }
    }
  }

  public void removeVersioningRepository(NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {
    // Removing a module is not supported by this CVS-backed implementation.
    throw new NdRepositoryNotSupportedException(getClass(), "removeVersioningRepository");
  }

  /**
   * Builds a workspace by checking out the module next to the requested folder and moving it into
   * place. The configuration file is pinned to the revision it had at checkout time, and the
   * stored configuration then gets the workspace user and, unless credentials are to be kept, an
   * empty credential.
   */
  public void createRepositoryWorkspace(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {

    // get connections

    NdFileCVSServerConnection versioningCon = this.asCvsServerConnection(versioningConnection);
    NdFileRepositoryConnection fileCon = this.asFileRepositoryConnection(workspaceConnection);

    // create CVS root

    CVSRoot root = CvsSupport.createCvsRoot(versioningCon);

    // validate the workspace folder

    File workspaceFolder = new File(fileCon.getRepositoryFolder());
    // An absent folder or an empty directory is accepted; a plain file or a directory with any
    // entry is rejected before anything is checked out.
    if (workspaceFolder.exists()) {
      if (!workspaceFolder.isDirectory()) {
        throw new NdRepositoryException(NdStrings.formatOne("FailedToCreateWorkspaceBecauseFileAlreadyExists", workspaceFolder.getAbsolutePath()));
      } else {
        String[] children = workspaceFolder.list();
        if ((children != null) && (children.length > 0)) {
          throw new NdRepositoryException(NdStrings.formatOne("FailedToCreateWorkspaceBecauseIsNotEmpty", workspaceFolder.getAbsolutePath()));
        }
      }
    }

    File canonicalWorkspaceFolder;
    try {
      String path = workspaceFolder.getCanonicalPath();
      canonicalWorkspaceFolder = new File(path);
    } catch (IOException e) {
      throw new NdRepositoryException(e);
    }

    // The checkout runs in the parent folder because CVS creates a folder named after the module;
    // mkdir creates only one missing level.
    File localParentFolder = canonicalWorkspaceFolder.getParentFile();
    if (!localParentFolder.exists()) {
      localParentFolder.mkdir();
    }

    // obtain client

    disableMultipleCommands = versioningCon.getDisableMultipleCommands();
    Client client = openClient(root, localParentFolder.getPath());

    // step 1: check out project

    String repositoryName = versioningCon.getRepositoryName();
    if ((repositoryName == null) || (repositoryName.length() == 0)) {
      throw new NdRepositoryException(NdStrings.get("NoRepositoryNameSpecified"));
    }

    CheckoutCommand checkoutCommand = new CheckoutCommand();
    checkoutCommand.setRecursive(false);
    checkoutCommand.setModule(repositoryName);
    // The handler listens to the checkout to learn which directories it touched, and is asked at
    // step 5 to restore the missing ones.
    NdFileCVSUpdatedDirectoryHandler updatedDirectoryHandler = new NdFileCVSUpdatedDirectoryHandler();
    String branch = versioningCon.getBranch();
    if (branch != null) {
      // With a branch set, the checkout fetches that branch instead of the main line.
      checkoutCommand.setCheckoutByRevision(branch);
    }
    // Checkout is non-recursive, so subdirectories are left to the handler in step 5.
    executeWithListener(client, checkoutCommand, root, updatedDirectoryHandler);

    // step 2: validate the configuration file

    File projectFolder = new File(localParentFolder, repositoryName);

    client = recreateClient(client, root);
    // Status and update of the configuration file run from inside the checked-out module folder.
    client.setLocalPath(projectFolder.getPath());

    StatusCommand statusCommand = new StatusCommand();
    statusCommand.setRecursive(false);
    statusCommand.setIncludeTags(false);
    File configurationFile = new File(projectFolder, "com_quarilix_repository_config.cfg");
    statusCommand.setFiles(new File[] { configurationFile });
    StatusListener statusListener = new StatusListener(this);
    client.getEventManager().addCVSListener(statusListener);
    try {
      executeCommand(client, statusCommand, root);
    } finally {
      client.getEventManager().removeCVSListener(statusListener);
    }

    // step 3: retrieve version of configuration file

    String version = statusListener.getRevision();
    // A null or blank revision means the status reply carried no working revision, for example
    // when the module holds no configuration file; the client is closed before failing.
    if ((version == null) || (version.trim().length() == 0)) {
      closeClient(client);
      throw new NdRepositoryException(NdStrings.formatOne("CouldNotObtainVersion", "com_quarilix_repository_config.cfg"));
    }

    // step 4: update configuration file

    client = recreateClient(client, root);
    UpdateCommand updateCommand = new UpdateCommand();
    updateCommand.setFiles(new File[] { configurationFile });
    // Updating by the exact revision just read makes that revision sticky for this file in the
    // workspace.
    updateCommand.setUpdateByRevision(version);
    updateCommand.setRecursive(false);
    executeCommand(client, updateCommand, root);

    // step 5: update missing folders

    client = recreateClient(client, root);
    // Taken off the client before the handler runs its own commands, because those do not pass
    // through executeWithListener, which is the only place errorMessages is set.
    client.getEventManager().removeCVSListener(this);

    // Built here because the handler issues its commands directly and needs the same root and
    // compression settings as executeWithListener uses.
    GlobalOptions gopt = new GlobalOptions();
    gopt.setCompressionLevel(0);
    gopt.setUseGzip(false);
    gopt.setCVSRoot(root.toString());

    updatedDirectoryHandler.restoreMissingDirectories(client, projectFolder, repositoryName, gopt, root, disableMultipleCommands);
    closeClient(client);

    // step 6: if project folder is named differently than workspace folder, rename

    String originalFolderName = canonicalWorkspaceFolder.getName();
    // When the names match, the checkout already landed at the workspace path. Otherwise, for a
    // workspace /w/proj and module rules, the checkout sits at /w/rules; the empty /w/proj is
    // deleted and /w/rules is renamed to /w/proj.
    if (!repositoryName.equals(originalFolderName)) {
      // delete succeeds here only on an empty folder, which the earlier validation required.
      if (canonicalWorkspaceFolder.exists() && (!canonicalWorkspaceFolder.delete())) {
        throw new NdRepositoryException(NdStrings.formatOne("WorkspaceNotEmpty", canonicalWorkspaceFolder.getPath()));
      }
      if (!projectFolder.renameTo(canonicalWorkspaceFolder)) {
        throw new NdRepositoryException(NdStrings.formatThree("UnableToRenameModule", repositoryName, canonicalWorkspaceFolder.getName(), localParentFolder.getPath()));
      }
    }

    // step 7: verify repository and update user

    NdRepository repository = NdRepositoryFactory.newStorageRepository(fileCon);
    repository.openConnection(1);
    NdRepositoryConfig repositoryConfig = repository.getRepositoryConfig();

    // always update the user id for the versioning system
    repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().setUser(fileCon.getUser());

    // update the user in the workspace
    repositoryConfig.getRepositoryVersionManagerConfig().setWorkspaceUser(fileCon.getUser());

    // only persist credentials if indicated - otherwise wipe the workspace credentials
    if (!versioningCon.isPersistCredentials()) {
      // Clearing credentials in the stored connection keeps them out of the saved workspace
      // configuration.
      repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().setCredentials(null);
    }

    // Written back to the workspace copy of the configuration only; nothing is committed here.
    repository.setRepositoryConfig(repositoryConfig);
    repository.closeConnection();

  }

  /**
   * A null workspace connection passes this cast unchanged and is returned as null; any other type
   * is reported as an invalid workspace connection.
   */
  private NdFileRepositoryConnection asFileRepositoryConnection(NdWorkspaceConnection workspaceConnection) throws NdRepositoryException {
    try {
      return (NdFileRepositoryConnection) workspaceConnection;
    } catch (ClassCastException e) {
      throw new NdRepositoryException(NdStrings.get("InvalidWorkspaceConnection"));
    }
  }

  /**
   * Unlike the workspace check, instanceof also rejects null, so a missing connection is reported
   * as invalid.
   */
  private NdFileCVSServerConnection asCvsServerConnection(NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {
    if (versioningConnection instanceof NdFileCVSServerConnection) {
      return (NdFileCVSServerConnection) versioningConnection;
    }
    throw new NdRepositoryException(NdStrings.get("InvalidRepositoryConnection"));
  }

  public void removeRepositoryWorkspace(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {
    throw new NdRepositoryNotSupportedException(getClass(), "removeRepositoryWorkspace");
  }

  public NdRepositoryEntryLockInfo [] listCheckedOutEntries(NdLocation location, boolean recursive, NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {
    throw new NdRepositoryNotSupportedException(getClass(), "listCheckedOutEntries");
  }

  public void releaseCheckedOutEntries(NdLocation location, boolean recursive, String user, NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {
    throw new NdRepositoryNotSupportedException(getClass(), "releaseCheckedOutEntries");
  }

  public void releaseCheckedOutEntries(NdLocation[] locations, String user, NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {
    throw new NdRepositoryNotSupportedException(getClass(), "releaseCheckedOutEntries");
  }

  /**
   * Sends local changes of the configuration file to the server. The file is first brought up to
   * the branch or head revision, with failure on a conflict, then committed, and finally pinned to
   * the revision the commit produced.
   */
  public void commitWorkspaceConfiguration(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {

    // get connections

    NdFileCVSServerConnection versioningCon = this.asCvsServerConnection(versioningConnection);
    NdFileRepositoryConnection fileCon = this.asFileRepositoryConnection(workspaceConnection);

    // create CVS root

    CVSRoot root = CvsSupport.createCvsRoot(versioningCon);

    // obtain client

    disableMultipleCommands = versioningCon.getDisableMultipleCommands();
    Client client = openClient(root, fileCon.getRepositoryFolder());
    File configurationFile = new File(new File(fileCon.getRepositoryFolder()), "com_quarilix_repository_config.cfg");

    // step 1: check to see whether the configuration file is up to date

    checkAndUpdateConfigFile(workspaceConnection, client, configurationFile, root);

    // step 2: commit the configuration file

    // With multiple commands disabled, checkAndUpdateConfigFile has closed the client passed to it.
    client = disableMultipleCommands ? openClient(root, fileCon.getRepositoryFolder()) : recreateClient(client, root);
    CommitCommand commitCommand = new CommitCommand();
    commitCommand.setFiles(new File[] { configurationFile });
    commitCommand.setRecursive(false);
    commitCommand.setMessage(updatedConfigMessage);
    executeCommand(client, commitCommand, root);

    // step 3: get the revision of the configuration file

    client = recreateClient(client, root);
    StatusCommand statusCommand = new StatusCommand();
    statusCommand.setRecursive(false);
    statusCommand.setIncludeTags(false);
    statusCommand.setFiles(new File[] { configurationFile });
    StatusListener statusListener = new StatusListener(this);
    client.getEventManager().addCVSListener(statusListener);
    try {
      executeCommand(client, statusCommand, root);
    } finally {
      client.getEventManager().removeCVSListener(statusListener);
    }

    // step 4: bring the configuration file back in sync

    client = recreateClient(client, root);
    // Read after the commit, so this is the newly created revision; the update then makes it
    // sticky, leaving the file pinned as after createRepositoryWorkspace.
    String version = statusListener.getRevision();

    UpdateCommand updateCommand = new UpdateCommand();
    updateCommand.setRecursive(false);
    updateCommand.setFiles(new File[] { configurationFile });
    updateCommand.setUpdateByRevision(version);
    executeCommand(client, updateCommand, root);

    closeClient(client);

  }

  /**
   * Brings the workspace configuration file to the latest branch or head revision and throws if
   * that produces a conflict, after restoring the file to the revision it had. Ownership of the
   * client differs by flag: with multiple commands disabled the caller's client is closed at the
   * first recreateClient and the last replacement is closed here, and otherwise the caller's
   * client is reused and left open.
   */
  private void checkAndUpdateConfigFile(NdWorkspaceConnection workspaceConnection, Client client, File configurationFile, CVSRoot root) throws NdRepositoryException {

    // step 1: get version of the configuration file

    StatusCommand statusCommand = new StatusCommand();
    statusCommand.setRecursive(false);
    statusCommand.setIncludeTags(false);
    statusCommand.setFiles(new File[] { configurationFile });
    StatusListener statusListener = new StatusListener(this);
    client.getEventManager().addCVSListener(statusListener);
    try {
      executeCommand(client, statusCommand, root);
    } finally {
      client.getEventManager().removeCVSListener(statusListener);
    }

    // The revision held before the update, kept so a conflicting update can be undone.
    String version = statusListener.getRevision();

    // step 2: attempt to force update the file

    NdRepository repository = NdRepositoryFactory.newStorageRepository(workspaceConnection);
    // Loaded before the update, so on conflict this copy can be written back over whatever the
    // update left on disk.
    NdRepositoryConfig repositoryConfig = repository.getRepositoryConfig();

    client = recreateClient(client, root);
    UpdateCommand updateCommand = new UpdateCommand();
    updateCommand.setRecursive(false);
    updateCommand.setFiles(new File[] { configurationFile });
    // Updating to the branch, or resetting sticky tags when there is no branch, clears any revision
    // pinned by an earlier update by revision, so the update can reach the head revision.
    NdVersioningRepositoryConnection storedConnection = repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
    // The branch comes from the configuration stored in the workspace, not from the connection
    // passed by the caller; any other stored connection type counts as no branch.
    String branch = (storedConnection instanceof NdFileCVSServerConnection) ? ((NdFileCVSServerConnection) storedConnection).getBranch() : null;
    if (branch != null) {
      updateCommand.setUpdateByRevision(branch);
    } else {
      updateCommand.setResetStickyOnes(true);
    }
    executeCommand(client, updateCommand, root);

    // step 3: check the status of the file

    client = recreateClient(client, root);
    statusCommand = new StatusCommand();
    statusCommand.setRecursive(false);
    statusCommand.setIncludeTags(false);
    statusCommand.setFiles(new File[] { configurationFile });
    statusListener = new StatusListener(this);
    client.getEventManager().addCVSListener(statusListener);
    try {
      executeCommand(client, statusCommand, root);
    } finally {
      client.getEventManager().removeCVSListener(statusListener);
    }

    // Reflects the last status event, which with one file requested is the configuration file;
    // both conflict states count.
    if (statusListener.isConflicted()) {

      // the configuration file was out of date and there was a conflict
      // we'll delete the configuration file and restore it to its previous version

      deleteRecursively(configurationFile);
      client = recreateClient(client, root);
      updateCommand = new UpdateCommand();
      updateCommand.setRecursive(false);
      updateCommand.setFiles(new File[] { configurationFile });
      updateCommand.setUpdateByRevision(version);
      executeCommand(client, updateCommand, root);
      closeClient(client);
      // Rewrites the configuration loaded before the update, so the workspace ends with the
      // settings it had before this call.
      repository.setRepositoryConfig(repositoryConfig);

      throw new NdRepositoryException(NdStrings.formatOne("ConflictWhileUpdatingOutOfDateFile", configurationFile.getPath()));

    }

    // The client passed in was closed and replaced, so the replacement is closed here.
    if (disableMultipleCommands) {
      closeClient(client);
    }

  }

  /**
   * Brings the workspace configuration file up to date without committing anything.
   */
  public void updateWorkspaceConfiguration(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningConnection) throws NdRepositoryException {

    // get connections

    NdFileCVSServerConnection versioningCon = this.asCvsServerConnection(versioningConnection);
    NdFileRepositoryConnection fileCon = this.asFileRepositoryConnection(workspaceConnection);

    // create CVS root

    CVSRoot root = CvsSupport.createCvsRoot(versioningCon);

    // obtain client

    disableMultipleCommands = versioningCon.getDisableMultipleCommands();
    Client client = openClient(root, fileCon.getRepositoryFolder());
    File configurationFile = new File(new File(fileCon.getRepositoryFolder()), "com_quarilix_repository_config.cfg");
    checkAndUpdateConfigFile(workspaceConnection, client, configurationFile, root);
    // With the flag set, checkAndUpdateConfigFile has already closed this client, so it is closed
    // here only in the other case.
    if (!disableMultipleCommands) {
      closeClient(client);
    }

  }

  /**
   * Registered on every client opened by openClient; it keeps only error messages, appending them
   * to the list of the command in progress.
   */
  public void messageSent(MessageEvent event) {
    if (event.isError()) {
      errorMessages.addElement(event.getMessage());
    }
  }

  /**
   * Records the working revision and conflict state from the latest file-info event; it is
   * attached only around status commands, and getRevision returns null if no event arrived.
   */
  private static class StatusListener extends CVSAdapter {

    private String workingRevision;
    private boolean conflicted;
    private final NdFileCVSRepositoryVersionSystemAdmin admin;

    private StatusListener(NdFileCVSRepositoryVersionSystemAdmin admin) {
      this.admin = admin;
    }
    
    public void fileInfoGenerated(FileInfoEvent event) {
      Object obj = event.getInfoContainer();
      // The cast holds because this listener is present only while a status command runs, whose
      // file-info events carry StatusInformation.
      StatusInformation statusInfo = (StatusInformation)obj;
      workingRevision = statusInfo.getWorkingRevision();
      FileStatus statusInt = statusInfo.getStatus();
      // HAS_CONFLICTS and UNRESOLVED_CONFLICT both mean the working copy holds conflicting
      // content, so either one sets the flag.
      conflicted = (statusInt == FileStatus.HAS_CONFLICTS) || (statusInt == FileStatus.UNRESOLVED_CONFLICT);
    }

    String getRevision() {
      return workingRevision;
    }

    boolean isConflicted() {
      return conflicted;
    }

  }

}
