/*
 * Runs the command-line CVS client for a file-based repository. It covers checkout and check-in
 * with explicit locks, labels, diffs, history, status, updates, and the creation or population of
 * a module. Each operation takes a prebuilt command from the command table by key, turns its
 * options on or off and sets their values, and inserts the "-d" root. It then runs the command
 * through executeOnEntry, executeOnEntries and executeOnFiles, which add attribute side files and
 * pass the executor an environment that carries CVS_PASSFILE. Output goes through the optional
 * result parser; finishCommand then records success and the entry path, and throws an exception
 * carrying the result set when the command failed. Callers tell that "ran but failed" case (an
 * exception with result data) apart from other errors, and several methods read it as "not yet
 * known to CVS".
 */
package com.quarilix.repository.file;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.ResourceFileManager;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryVersionAuthorizationException;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLabelResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.base.NdRepositoryVersionResultParser;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
import com.quarilix.repository.config.NdRepositoryCmVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionCommand;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionParserFactory;
import com.quarilix.scm.config.CommandException;
import com.quarilix.scm.config.NdScmCmdOption;
import com.quarilix.scm.config.NdScmCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdFileCVSRepositoryVersionManager extends NdFileCMRepositoryVersionManager {
    
    private static final String restoreComment = NdStrings.lookup("RestoreComment");
    /**
     * Commit message that setCommitMessage uses whenever the caller passes a null or empty
     * comment.
     */
    private static final String defaultComment =
        NdStrings.lookup("DefaultComment");
    /**
     * Path of the CVS administrative Root file relative to the repository directory, for example
     * "CVS/Root" where the separator is "/". readCvsRootFile reads only its first line.
     */
    private static final String cvsRootFilePath =
        new StringBuffer("CVS").append(File.separator).append("Root").toString();
    /**
     * Name and equals sign of the pass-file environment variable. buildEnvironment drops every
     * inherited line that contains it and appends passFileEnvironment in its place.
     */
    private static final String passFileEnvironmentPrefix = "CVS_PASSFILE=";
    /**
     * The pass file name is this base name, then the user id, then the extension. It is written
     * into the JVM working directory, so each user id gets its own file.
     */
    private static final String passFileBaseName = "NdBlazeCvsPassFile";
    private static final String passFileExtension = ".cvspass";
    /**
     * Tags that create uses when the settings carry no vendor or release tag. They follow the
     * module name in the import content option.
     */
    private static final String defaultVendorTag = "Vendor";
    private static final String defaultReleaseTag = "Release";
    /**
     * Marks the repository root inside entry-path arrays. getEntryPathComponents puts it first,
     * getEntryPathsForAdjust puts it in place of the repository directory name, and
     * _getResultSetEntryName skips it when joining names.
     */
    private static final String pathSeparator = "/";
    /**
     * Import message that create uses when the settings hold no creation comment.
     */
    private static final String noCommentText = "No Comment";
    /**
     * Scratch directory, relative to the working directory, that create checks out into and
     * imports from. It is removed again afterwards.
     */
    private static final String tempDirectoryName =
        "Nd_Blaze_Version_Creation_Temp_Dir";
    
    /**
     * Maps command keys to configured commands and is filled by loadCommandTable. The same command
     * objects are reused on every call, and their option flags, values and command text stay as
     * the last caller left them. Each method therefore sets every option it depends on before it
     * runs a command.
     */
    private Hashtable commandTable;
    private FileCommandExecutor commandExecutor;
    /**
     * Optional. When it is null, each method stores the raw command output in its result set
     * instead of parsed results.
     */
    private NdRepositoryVersionResultParser resultParser;
    /**
     * Consulted only by checkIn and checkOut, and only when it is not the default authorization
     * manager.
     */
    private NdRepositoryAuthorizationManager authorizationManager;
    private NdRepository repository;
    /**
     * Compared case-insensitively with the lock owner that CVS reports, to decide whether this
     * user holds a lock.
     */
    private String userId;
    /**
     * Branch or tag from the settings. When it is non-empty, it is passed to commit, update and
     * history. populateRepository replaces it with its own tag.
     */
    private String branch;
    /**
     * Connection string that insertCvsRootOption places after "cvs -d" in each table command. Only
     * the repository constructor sets it.
     */
    private String cvsRoot; // CVSROOT connection string
    /**
     * Holds "CVS_PASSFILE=<absolute path>" once writePassFile has run. While it is set, later
     * writePassFile calls return without writing anything.
     */
    private String passFileEnvironment;
    private String[] connectionParts;
    
    /**
     * Creates a manager that is not bound to a repository.
     */
    public NdFileCVSRepositoryVersionManager() throws NdRepositoryVersionException
    {
        // The command table, parser, repository and user stay unset; only the executor is created.
        super();
        commandExecutor = new FileCommandExecutor();
    }
    
    /**
     * Creates a manager for the given repository.
     * 
     * @param repository
     *            The NdRepository object that the manager is created for.
     * @param repositoryVersionManagerConfig
     *            The NdRepositoryVersionManagerConfig object.
     * @exception NdRepositoryVersionException
     */
    public NdFileCVSRepositoryVersionManager(NdRepository repository, 
        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig) 
            throws NdRepositoryVersionException
    {
        super();
        // The repository must be assigned before buildConnectionString runs, because
        // readCvsRootFile reads the CVS/Root file under this repository's directory.
        this.repository = repository;
        if (this.repository != null) {
            Hashtable repConfig = 
                (Hashtable) repository.getRepositoryConfig();
            this.userId = 
                (String) repConfig.get("file.repository.user.id");
            // Either the first line of an existing CVS/Root file or a string assembled from the
            // connection settings; buildConnectionString decides which.
            cvsRoot = buildConnectionString(repConfig);
            branch = 
                (String) repConfig.get("cm.connection.branch");
            // Written before any command runs, so that buildEnvironment has a pass file for
            // CVS_PASSFILE to point at.
            writePassFile(
                cvsRoot,
                (String) repConfig.get("file.repository.user.id"),
                (String) repConfig.get("file.repository.user.password"));
            // set the authorization manager
            try {
                authorizationManager = this.repository.getRepositoryAuthorizationManager();
            } catch (NdRepositoryException rex) {
                throw new NdRepositoryVersionException(rex);
            }
        }
        // The configuration must be the CM variant; any other type fails here with
        // ClassCastException. A null config passes the cast and is then rejected by
        // loadCommandTable.
        NdRepositoryCmVersionManagerConfig rvmc = 
            (NdRepositoryCmVersionManagerConfig) repositoryVersionManagerConfig;
        loadCommandTable(rvmc);
        
        NdRepositoryVersionParserFactory rvpf = 
            rvmc.getRepositoryVersionParserFactory();
        // Without a parser factory the parser stays null, and every result set carries raw output
        // lines.
        if (rvpf != null) {
            resultParser = (NdRepositoryVersionResultParser) 
                rvpf.newRepositoryVersionResultParser();
        }
        commandExecutor = new FileCommandExecutor();
    }
    
    /**
     * Cancel the checkout state of an existing file in the repository by
     * deleting the existing file, restoring it to the repository's last check
     * in.
     * 
     * @param repositoryItem
     *            The NdFileRepositoryItem object to be cancelled.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet cancelCheckOut(NdRepositoryItem repositoryItem) 
            throws NdRepositoryVersionException
    {
        if (repositoryItem == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The repository item"));
        }
        /* make sure the item is currently checked out by userId */
        checkLockOwnership(repositoryItem);
        
        // Ownership was checked just above, so only the lock holder with a writable working file
        // can discard changes.
        NdRepositoryVersionResultSet returnedResultSet =
            new NdRepositoryVersionResultSet();
        NdRepositoryVersionResultSet rs =
            new NdRepositoryVersionResultSet();
        // The physical description is turned into a path string; for file entries this is the
        // working-copy file.
        String entryName = repositoryItem.getPhysicalDescription().toString();
        
        // now delete the checked out file
        File aFile = new File (entryName);
        if (aFile == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist", "The item"));
        }
        // delete the file and any related .attbs file
        aFile.delete();
        aFile = new File (entryName + ".innovator_attbs");
        if (aFile != null) {
            aFile.delete();
        }
        // now do a cvs update to restore the file(s)
        rs = update(repositoryItem, false)[0];
        returnedResultSet.appendCommandOutput(rs.getCommandOutput());
        // Output accumulates across the two commands, but each setSuccessful call overwrites the
        // flag, so the final flag is the unlock result. Failures of either command normally
        // surface as exceptions from runUpdate or finishCommand.
        returnedResultSet.setSuccessful(rs.isSuccessful());
        
        // The CVS lock taken at checkout is released last, after the file has been restored.
        rs = unlockEntry(repositoryItem);
        returnedResultSet.appendCommandOutput(rs.getCommandOutput());
        returnedResultSet.setSuccessful(rs.isSuccessful());
        return returnedResultSet;
    }
    
    /**
     * Check in a NdFileRepositoryEntry object.
     * 
     * @param item
     *            The NdRepositoryItem to be checked in.
     * @param comment
     *            The check in comment string.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet checkIn(NdRepositoryItem item, String comment) 
            throws NdRepositoryVersionException
    {
        // Authorization is requested as an unlock request, because check-in ends by releasing the
        // lock. The default manager is not asked at all.
        if (! (authorizationManager 
            instanceof NdRepositoryDefaultAuthorizationManager) ) {
            try {
                authorizationManager.checkAuthorizationRequest(
                    new NdRepositoryEntryUnlockAuthorizationRequest(repository, item));
            } catch (NdRepositoryException rex) {
                throw new NdRepositoryVersionAuthorizationException(rex);
            }
        }
        if (item == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist", "The repository item"));
        }
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        try {
            // checkLockStatus throws with result data when lslock fails on the item, which this
            // method reads as "not in CVS yet". checkLockOwnership then rejects items that someone
            // else holds or whose working file is read-only.
            try {
                // make sure the item is already in the repository
                checkLockStatus(item);
                // then make sure it is currently checked out by userId
                checkLockOwnership(item);
            } catch (NdRepositoryVersionException vex) {
                // A failure without result data is a real error and is rethrown. A failure with
                // result data leads to adding the missing parent directories, outermost first, and
                // then the item itself.
                if (vex.getObjects() == null) {
                    throw new NdRepositoryVersionException(vex);
                } else {
                    // first, add all the parent directories that don't
                    // exist in the repository, then add the file itself
                    addParentDirectories(item, comment);
                    // now add the item to the repository
                    addToRepository(item, comment);
                }
            }
            // a deleted item gets the delete comment prepended
            String commitComment = (item.isDeleted()) ?
                NdRepositoryVersionManager.DELETE_COMMENT + comment : comment;
            // A deleted item is committed with DELETE_COMMENT in front of the user comment. For
            // example, comment "fix" becomes DELETE_COMMENT followed by "fix".
            returnedResultSet = commitItem(item, commitComment);
            // Also unlock the entry after committing it.
            NdRepositoryVersionResultSet rs = unlockEntry(item);
            // Same pattern as cancelCheckOut: the commit and unlock outputs are combined, and the
            // flag ends as the unlock result.
            returnedResultSet.appendCommandOutput(rs.getCommandOutput());
            returnedResultSet.setSuccessful(rs.isSuccessful());
            
            // lastly, make the file and any associated .innovator_attbs file read only
            String entryName = ((File) item.getPhysicalDescription()).getAbsolutePath();
            // "+r" is the Windows attrib flag and 0444 the Unix mode; both make the file and its
            // side file read-only again. checkLockOwnership and applyCheckoutStatus later read a
            // read-only file as not actively checked out.
            changeFileMode(entryName, "+r", "0444");
            
            return returnedResultSet;
        } catch (Exception bex) {
            // Every failure, version exceptions included, is wrapped once more in a new
            // NdRepositoryVersionException.
            throw new NdRepositoryVersionException(bex);
        }
    }
    
    /**
     * Checkout the NdFileRepositoryEntry object from the repository.
     * 
     * @param aRepositoryItem
     *            The NdRepositoryItem to be checked out.
     * @return com.quarilix.repository.base.NdRepositoryVersionResultSet
     * @exception com.quarilix.repository.base.NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet checkOut(NdRepositoryItem aRepositoryItem) 
            throws NdRepositoryVersionException
    {
        // Authorization is requested as a lock request. It is skipped for the default manager.
        if (! (authorizationManager 
            instanceof NdRepositoryDefaultAuthorizationManager) ) {
            try {
                authorizationManager.checkAuthorizationRequest(
                    new NdRepositoryEntryLockAuthorizationRequest(repository, aRepositoryItem));
            } catch (NdRepositoryException rex) {
                throw new NdRepositoryVersionAuthorizationException(rex);
            }
        }
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();

        if (aRepositoryItem == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist", "The repository item"));
        }
        
        // Lock info is read first, so a checkout can be refused before any lock command runs.
        NdRepositoryVersionLockResultSet lockResult =  getEntryLockInfo(aRepositoryItem); 
        if ((lockResult.isSuccessful()) && (lockResult.getLockInfo() != null)) {
            String lockUser = lockResult.getLockInfo().getUserId();
            // if file is locked by someone else or if it is locked by me but the file is Read only
            // an error needs to be thrown
            File physicalFile = (File) aRepositoryItem.getPhysicalDescription();
            // Refused when another user holds the lock, or when this user holds it but the working
            // file is read-only. For example, owner "U1" with userId "u1" and a writable file
            // passes, because case is ignored; the same owner with a read-only file is refused. A
            // null or empty owner passes.
            if ((lockUser != null && lockUser.length() != 0 && !lockUser.equalsIgnoreCase(userId)) ||
                    (lockUser != null && lockUser.length() != 0 && lockUser.equalsIgnoreCase(userId) && 
                            !physicalFile.canWrite())) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "LockedByOtherUser",
                    ((File) aRepositoryItem.getPhysicalDescription()).getName()));
            }
        }
        
        // The lock is taken before refreshing. The update then runs recursively (see runUpdate)
        // and brings the working copy to the repository revision.
        returnedResultSet = lockEntry(aRepositoryItem);
        // Now perform a cvs refresh to this item
        NdRepositoryVersionResultSet localRS = update(aRepositoryItem, false)[0];
        // Output is combined, and the flag ends as the update result.
        returnedResultSet.appendCommandOutput(localRS.getCommandOutput());
        returnedResultSet.setSuccessful(localRS.isSuccessful());
        
        // lastly, make the file and any associated .innovator_attbs file writeable
        String entryName = ((File) aRepositoryItem.getPhysicalDescription()).getAbsolutePath();
        try {
            // "-r" clears the Windows read-only attribute and "u+w" adds owner write on Unix. Both
            // apply to the file and to names that share its prefix. Writability is what later
            // marks this user's checkout as active.
            changeFileMode(entryName, "-r", "u+w");
            
            return returnedResultSet;
        } catch (IOException iex) {
            throw new NdRepositoryVersionException(iex);
        }
    }
    
    /**
     * Create a repository module from the given settings.
     * 
     * @param val
     *            The connection and module settings.
     * @return com.quarilix.repository.base.NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet create(Hashtable val) 
            throws NdRepositoryVersionException
    {
        // Creates a CVS module named by "com.quarilix.repository.base.repositoryname". The module
        // starts out holding only the repository config file, copied from
        // "com.quarilix.repository.config.path". The work happens in a temporary directory under
        // the current working directory.
        String connectionString = buildConnectionString(val);
        // The connection string and pass file come from the supplied settings, not the
        // constructor's repository config. The pass file is written only if this manager has not
        // written one already.
        writePassFile(connectionString, (String) val.get("file.repository.user.id"),
            (String) val.get("file.repository.user.password"));
        
        // Need to create a temporary file from which to checkout the empty
        // repository
        File tempFile = new File(tempDirectoryName);
        // The config file name is put into the settings so that populateRepository checks out only
        // "<module>/com_quarilix_repository_config.cfg".
        tempFile.mkdir();
        String tempFileName = null;
        // A module name is required. It names the module to import and the path prefix that the
        // existence probe checks out.
        String entryName = (String) val.get("com.quarilix.repository.base.repositoryname");
        if (entryName == null || entryName.length() == 0) {
            throw new NdRepositoryVersionException(NdStrings.lookup("ModuleNameNeeded"));
        }
        try {
            // Canonical path of the scratch directory. It is both the checkout target of the probe
            // and the directory the import command runs in.
            tempFileName = tempFile.getCanonicalPath();
            // These two puts change the caller's table: they add the base location and the config
            // file name. That name makes populateRepository check out only that one file.
            val.put("com.quarilix.repository.file.baselocation", tempFileName);
            val.put("com_quarilix_repository_config.cfg",
                "com_quarilix_repository_config.cfg");
            // We first call populate repository to see whether this entry exists
            // already.
            populateRepository(val);
            // Reaching this line means the probe checkout succeeded, so the module already exists.
            // The scratch tree is removed and creation is refused with CVSModuleExist.
            deleteRecursively(tempFile);
            throw new NdRepositoryVersionException(NdStrings.formatOne("CVSModuleExist",
                    entryName));
        } catch (IOException iex) {
            throw new NdRepositoryVersionException(iex);
        } catch (NdRepositoryVersionException vex) {
            // a failure carrying result data means the module does not exist yet
            if (vex.getObjects() == null) {
                // A failure with result data means the checkout ran and failed, which is read as
                // "module absent", and creation continues. A failure without result data stops the
                // method here.
                throw new NdRepositoryVersionException(vex);
            }
        }
        // The create command from the table runs inside the scratch directory because of
        // setGoSelectedDirectory.
        NdScmCommand command = (NdRepositoryVersionCommand) commandTable
            .get("com.blaze.repository.version.command.create");
        command.setFile(new String[] {tempFileName});
        command.setGoSelectedDirectory(true);
        // Copy the config file into the temp location so all versions will
        // contain the correct config file information
        File targetFile = new File(tempFile, "com_quarilix_repository_config.cfg");
        // The config file is copied into the scratch directory so the module's first imported
        // version contains it.
        String configFilePath = (String) val.get("com.quarilix.repository.config.path");
        File srcFile = new File(configFilePath);
        // A missing source config aborts before the import, and the scratch directory is removed
        // first.
        if (!srcFile.exists()) {
            tempFile.delete();
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "CouldNotOpenConfigurationFile",
                configFilePath));
        }
        // The config is read and rewritten as text through the resource manager. On either kind of
        // failure, the partial copy and the scratch directory are removed.
        ResourceFileManager resourceManager = new ResourceFileManager();
        try {
            String configString =
                resourceManager.readFile(srcFile.getCanonicalPath());
            resourceManager.writeFile(targetFile.getCanonicalPath(), configString);
        }
        // clean up and exit if we cannot move the config file
        catch (IOException iex) {
            targetFile.delete();
            tempFile.delete();
            throw new NdRepositoryVersionException (iex);
        }
        catch (NdResourceException nrex) {
            targetFile.delete();
            tempFile.delete();
            throw new NdRepositoryVersionException (nrex);
        }
        // now continue with the version creation
        
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        String[] retVal = null;
        if (command != null) {
            // The content option value is "module vendor release". For example, module "rules"
            // with no tags in the settings gives "rules Vendor Release".
            String moduleVersion = entryName;
            String vendorTag = (String) val.get("cm.import.verdortag");
            moduleVersion = moduleVersion.concat(" ");
            moduleVersion = moduleVersion.concat((vendorTag != null) ? vendorTag
                : defaultVendorTag);
            String releaseTag = (String) val.get("cm.import.releasetag");
            moduleVersion = moduleVersion.concat(" ");
            moduleVersion = moduleVersion.concat((releaseTag != null) ? releaseTag
                : defaultReleaseTag);
            // Now set the comment, if there is one.
            String comment = (String) val.get("cm.creation.comment");
            if (comment == null) {
                comment = noCommentText;
            }
            
            // Only three options are touched. The root option gets this connection string, so
            // insertCvsRootOption is not used here; the content option gets the module and tags;
            // the message option gets the comment. All other options keep their table settings.
            NdScmCmdOption[] cmdOption = command.getOption();
            if (cmdOption != null && cmdOption.length > 0) {
                for (int i = 0; i < cmdOption.length; i++) {
                    String key = cmdOption[i].getOptionKey();
                    if ((key != null)
                            && (key.equalsIgnoreCase(
                                "com.blaze.repository.version.option.root"))) {
                        if (connectionString != null && connectionString.length() != 0) {
                            cmdOption[i].setValue(connectionString);
                            cmdOption[i].setRequired(true);
                        }
                    } else if ((key != null)
                            && (key.equalsIgnoreCase(
                                "com.blaze.repository.version.option.content"))) {
                        if (moduleVersion != null) {
                            cmdOption[i].setValue(moduleVersion);
                            cmdOption[i].setRequired(true);
                        }
                    } else if ((key != null)
                            && (key.equalsIgnoreCase(
                                "com.blaze.repository.version.option.message"))) {
                        cmdOption[i].setValue(comment);
                    }
                }
            }
            try {
                // The environment is rebuilt for this run so it carries the current pass-file
                // variable.
                commandExecutor.setEnvironment(buildEnvironment());
                command.setCommandExecution(commandExecutor);
                retVal = command.executeCommand();
            } catch (CommandException cex) {
                throw new NdRepositoryVersionException(cex);
            } finally {
                // We need to make sure the config file and temp file get deleted
                targetFile.delete();
                // Runs whether or not the import succeeded. File.delete removes a directory only
                // when it is empty.
                tempFile.delete();
            }
            // Parsed output when a parser exists, raw lines otherwise.
            if (resultParser != null) {
                returnedResultSet = resultParser.parse(retVal);
            } else {
                returnedResultSet.setCommandOutput(retVal);
            }
            returnedResultSet.setSuccessful(command.isCommandSuccessful());
            // A failure is reported with the result set as data, the same way finishCommand
            // reports it.
            if (!returnedResultSet.isSuccessful()) {
                Object[] resultData = { returnedResultSet };
                throw new NdRepositoryVersionException(resultData, NdStrings.formatOne(
                    "CommandFailed",
                    command.getName()));
            }
            return returnedResultSet;
        } else {
            // Cleanup on the path where no create command is configured.
            targetFile.delete();
            tempFile.delete();
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.create"));
        }
    }
    
    /**
     * Mark this NdRepositoryItem object as deleted.
     * 
     * @param repositoryItem
     *            The NdRepositoryItem to be deleted.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet delete(NdRepositoryItem repositoryItem)
            throws NdRepositoryVersionException
    {
        // Marks the item deleted locally only; no CVS command runs. The deletion reaches CVS at
        // the next check-in, whose commit message gets DELETE_COMMENT in front.
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        String[] retVal = null;
        
        if (repositoryItem == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The repository item"));
        }
        /* query the lock info of the target file */
        getEntryLockInfo(repositoryItem);
        /* make sure the item is currently checked out by userId */
        checkLockOwnership(repositoryItem);
        // Ownership was checked just above, after a separate lock query. setDeleted changes only
        // the item's local flag, and its exception is wrapped.
        try {
            /* set item deleted */
            repositoryItem.setDeleted(true);
        } catch (NdRepositoryException rex) {
            throw new NdRepositoryVersionException(rex);
        }
        // The only output line is DELETE_COMMENT, and the result is reported as successful.
        retVal = new String[1];
        retVal[0] =
            NdRepositoryVersionManager.DELETE_COMMENT;
        returnedResultSet.setCommandOutput(retVal);
        returnedResultSet.setSuccessful(true);
        return returnedResultSet;
    }
    
    /**
     * Delete a label from the base version.
     * 
     * @param labelName
     *            The name of the label to be deleted.
     * @return NdRepositoryVersionLabelResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionLabelResultSet deleteLabel(
        NdRepositoryItem repositoryEntryItem, 
            String labelName)
        throws NdRepositoryVersionException
    {
        // A null version leaves the version option off, so the label is removed from the base
        // version.
        return deleteLabel (repositoryEntryItem, null, labelName);
    }
    
    /**
     * Deletes a label from the specified version.
     * 
     * @param versionID
     *            The version number for the label.
     * @param labelName
     *            The name of the label to be deleted.
     * @return NdRepositoryVersionLabelResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionLabelResultSet deleteLabel(
        NdRepositoryItem repositoryEntryItem, String versionID, 
            String labelName)
        throws NdRepositoryVersionException
    {
        // first check the label string
        if ((labelName != null) && (labelName.length() != 0)) {
            NdRepositoryVersionLabelResultSet returnedResultSet = 
                new NdRepositoryVersionLabelResultSet();
            // The label command is shared with setLabel and getLabel, so each of these methods
            // sets both label options explicitly.
            NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                    .get("com.blaze.repository.version.command.label");
            if (command != null) {
                // Inserts "-d <root>" the first time. Later calls find it already in place and
                // leave the text unchanged.
                insertCvsRootOption(command);
                NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
                if (cmdOption != null && cmdOption.length > 0) {
                    // The deleteLabel option carries the name and is turned on, the setLabel
                    // option is turned off, and the version option is on only when versionID is
                    // given.
                    for (int i = 0; i < cmdOption.length; i++) {
                        String key = cmdOption[i].getOptionKey();
                        if ((key != null)
                                && (key.equalsIgnoreCase(
                                    "com.blaze.repository.version.option.deleteLabel"))) {
                            cmdOption[i].setValue(labelName);
                            cmdOption[i].setRequired(true);
                        } else if ((key != null)
                                && (key.equalsIgnoreCase(
                                    "com.blaze.repository.version.option.setLabel"))) {
                            cmdOption[i].setRequired(false);
                        } else if ((key != null)
                                && (key.equalsIgnoreCase(
                                    "com.blaze.repository.version.option.version"))) {
                            if (versionID != null) {
                                cmdOption[i].setValue(versionID);
                                cmdOption[i].setRequired(true);
                            } else {
                                // if no version was specified, then use the base
                                // version
                                cmdOption[i].setRequired(false);
                            }
                        }
                    }
                }
            } else {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "VersionCommandNotConfigured",
                    "com.blaze.repository.version.command.label"));
            }
            // Runs on the item alone, because the label command is not in the list that adds
            // attribute side files.
            String[] retVal = executeOnEntry(
                repositoryEntryItem, command);
            if (resultParser != null) {
                returnedResultSet = resultParser.parseLabel(retVal);
            } else {
                returnedResultSet.setCommandOutput(retVal);
            }
            // Throws with the result set as data if the command failed; otherwise it records
            // success and the item's own entry path.
            finishCommand(returnedResultSet, repositoryEntryItem, command);
            return returnedResultSet;
        } else {
            // Null or empty label names are refused before any command is touched.
            throw new NdRepositoryVersionException(NdStrings
                .lookup("IllegalLabelFound"));
        }
    }
    
    /**
     * Returns the difference between the base version and the working version,
     * if one exists, of the referenced file.
     * 
     * @param entryItem
     *            The NdRepositoryEntry Object.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet difference(NdRepositoryItem entryItem) 
            throws NdRepositoryVersionException
    {
        // With both versions null, both version options are turned off and the comparison uses the
        // command's own defaults.
        return difference(entryItem, null, null);
    }
    
    /**
     * Returns the difference between the base version and a specified version,
     * if one exists, of the referenced file.
     * 
     * @param entryItem
     *            The NdRepositoryEntry Object.
     * @param version
     *            The version number that you want to be the base version for the
     *            diff operation.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet difference(NdRepositoryItem entryItem, String version) 
            throws NdRepositoryVersionException
    {
        return difference(entryItem, version, null);
    }
    
    /**
     * Difference between two specified versions.
     * 
     * @param entryItem
     *            The NdRepositoryEntry Object.
     * @param versionOld
     *            The number for the base version used in the diff operation.
     * @param versionNew
     *            The version number of the second version that you want included
     *            in the difference.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet difference(NdRepositoryItem entryItem, String versionOld,
            String versionNew) throws NdRepositoryVersionException
    {
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        NdRepositoryVersionCommand command = 
            (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.difference");
        if (command != null) {
            if (entryItem == null) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "FileDoesNotExist",
                    "The repository item"));
            }
            insertCvsRootOption(command);

            NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
            if (cmdOption != null && cmdOption.length > 0) {
                // Each version option is on only when its version is given. For example, ("1.2",
                // null) turns on only the first option, and ("1.2", "1.4") turns on both.
                for (int i = 0; i < cmdOption.length; i++) {
                    String key = cmdOption[i].getOptionKey();
                    if ((key != null)
                            && (key.equalsIgnoreCase(
                                "com.blaze.repository.version.option.version"))) {
                        if (versionOld != null) {
                            cmdOption[i].setValue(versionOld);
                            cmdOption[i].setRequired(true);
                        } else {
                            cmdOption[i].setRequired(false);
                        }
                    } else if ((key != null)
                            && (key.equalsIgnoreCase(
                                "com.blaze.repository.version.option.version2"))) {
                        if (versionNew != null) {
                            cmdOption[i].setValue(versionNew);
                            cmdOption[i].setRequired(true);
                        } else {
                            cmdOption[i].setRequired(false);
                        }
                    }
                }
            }
        } else {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.difference"));
        }
        /* Now run the execution */
        String[] retVal = executeOnEntry(entryItem, command);
        // The parser is used only while the fresh result set reports success; otherwise the raw
        // output is kept.
        if (resultParser != null && returnedResultSet.isSuccessful()) {
            returnedResultSet = resultParser.parse(retVal);
        } else {
            returnedResultSet.setCommandOutput(retVal);
        }
        // Throws with data on failure and sets the entry path to the item's own components.
        finishCommand(returnedResultSet, entryItem, command);
        return returnedResultSet;
    }
    
    /**
     * Get the NdRepositoryItem object based on the NdRepositoryEntry object from
     * which the NdRepositoryEntry will be retrieved from the repository.
     * 
     * @param entryItem
     *            The RepositoryItem value.
     * @param versionInfo
     *            The version to retrieve, or null for the base version.
     * @return NdRepositoryItem the NdRepositoryItem object in a NdRepository
     *         instance.
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryItem getEntryByVersion(NdRepositoryItem entryItem, String versionInfo) 
            throws NdRepositoryVersionException 
    {
        NdRepositoryItem returnedResultSet = null;
        NdRepositoryVersionCommand command = 
            (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.getEntryByVersion");
        // The item null check sits inside the configured branch, so a missing command is reported
        // before a null item.
        if (command != null) {
            if (entryItem == null) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "FileDoesNotExist",
                    "The repository item"));
            }
            NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
            if (cmdOption != null && cmdOption.length > 0) {
                for (int i = 0; i < cmdOption.length; i++) {
                    String key = cmdOption[i].getOptionKey();
                    if ((key != null)
                            && (key.equalsIgnoreCase(
                                "com.blaze.repository.version.option.version"))) {
                        // A null versionInfo turns the version option off, which fetches the base
                        // version.
                        if (versionInfo != null) {
                            cmdOption[i].setValue(versionInfo);
                            cmdOption[i].setRequired(true);
                        } else {
                            // need to ask for the base version
                            cmdOption[i].setRequired(false);
                        }
                    }
                }
            }
        } else {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.getEntryByVersion"));
        }
        /* Now run the execution */
        try {
            // Runs on the item only, because this command is not in the executeOnEntries attribute
            // list. The side file is fetched separately below.
            String[] retVal = executeOnEntry(entryItem, command);
            if (command.isCommandSuccessful()) {
                if (resultParser != null) {
                    // The parser reduces the output to the lines kept as content. Null means CVS
                    // returned nothing for this version, and the method returns null.
                    retVal = resultParser.parseGetEntryByVersion(retVal)
                            .getCommandOutput();
                    if (retVal == null) {
                        // no output for this version
                        return null;
                    }
                }
                String[] getAttbsVersion = null;
                // Set up and try execution on files
                NdFileRepositoryDirectory parentDir = ((NdFileRepositoryItem) entryItem)
                    .getParentDirectory();
                // Name handle holding just the item name, used as the in-memory item's name.
                String itemName =  entryItem.getName();
                NdFileRepositoryEntryName fileRepositoryHandle =
                    new NdFileRepositoryEntryName();
                fileRepositoryHandle.appendNameComponent(itemName);
                    
                // We have to do an extra getEntryByVersion call in case there 
                // is an associated attbs file associated with it
                NdFileRepositoryItem attbsItem = null;
                // An item that is not itself an attribute file also gets its side file fetched,
                // with the same command and the same version option. A failure there aborts the
                // whole call.
                if (entryItem.getName().indexOf(".innovator_attbs") < 0) {
                    attbsItem = (NdFileRepositoryItem) ((NdFileRepositoryItem) 
                        entryItem).getRepository().getRepositoryEntryFactory()
                            .getFileRepositoryEntry(parentDir, 
                                new StringBuffer (entryItem.getName())
                                    .append (".innovator_attbs").toString());
                    if (attbsItem == null) {
                        throw new NdRepositoryVersionException(NdStrings.formatOne(
                            "CouldNotAccessAttbsFile",
                            entryItem.getName()));
                    }
                    getAttbsVersion = executeOnEntry(attbsItem, command);
                    if (!command.isCommandSuccessful()) {
                        throw new NdRepositoryVersionException(NdStrings.formatOne(
                            "CommandFailed", command.getName()));
                    }
                    // Without a parser, the raw side-file output becomes the attribute lines.
                    if (resultParser != null) {
                        getAttbsVersion = resultParser.parseGetEntryByVersion(
                            getAttbsVersion).getCommandOutput();
                    }
                }
                // The returned item holds the fetched lines and the requested version. Its
                // attribute lines stay null when the item is itself an attribute file.
                NdFileInMemoryRepositoryItem aFileInMemoryRepositoryEntry =
                    new NdFileInMemoryRepositoryItem(
                        parentDir, fileRepositoryHandle, retVal, versionInfo, null);
                aFileInMemoryRepositoryEntry.setAttributeLines(getAttbsVersion);
                returnedResultSet = aFileInMemoryRepositoryEntry;
            } else {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "CommandFailed", command.getName()));
            }
        } catch (NdRepositoryException rex) {
            throw new NdRepositoryVersionException(rex);
        }
        return returnedResultSet;
    }
    
    /**
     * Return NdRepositoryVersionLockResultSet which contains more details of a
     * lock i.e. the userId, lock status date etc.
     * 
     * @param aRepositoryEntry
     *            The NdRepositoryEntry object.
     * @return NdRepositoryVersionLockResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionLockResultSet getEntryLockInfo(NdRepositoryEntry aRepositoryEntry) 
            throws NdRepositoryVersionException
    {
        // Runs lslock on the entry itself, with no explicit paths, and returns the first result. A
        // failed lslock throws with the lock results as data.
        return getLockInfos(aRepositoryEntry, null)[0];
    }
    
    /**
     * Get information on all the previous revisions of a selected item on a CVS
     * Repository.
     * 
     * @param entryItem
     *            The NdRepositoryItem object representing components that will
     *            be populated at the return set.
     * @return NdRepositoryVersionHistoryResultSet containing details of entry history
     *         information.
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionHistoryResultSet getHistory(NdRepositoryItem entryItem) 
            throws NdRepositoryVersionException
    {
        NdRepositoryVersionHistoryResultSet returnedResultSet = 
            new NdRepositoryVersionHistoryResultSet();
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.history");
        // The command key is checked before the item.
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.history"));
        }
        try {
            if (entryItem == null) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "FileDoesNotExist",
                    "The repository item"));
            }
        } catch (NdRepositoryException rex) {
            throw new NdRepositoryVersionException(rex);
        }
        insertCvsRootOption(command);

        NdScmCmdOption[] cmdOption = command.getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.branch"))) {
                    // With a branch, the option carries that branch. Without one, the option's
                    // switch becomes "-b" with no value. setSwitch changes the shared command, so
                    // that option keeps "-b" as its switch on later calls.
                    if (branch != null && branch.length() != 0) {
                        cmdOption[i].setValue(branch);
                        cmdOption[i].setRequired(true);
                    } else {
                        cmdOption[i].setSwitch("-b");
                        cmdOption[i].setValueRequired(false);
                        cmdOption[i].setRequired(true);
                    }
                }
            }
        }
        
        // Runs on the item alone, since history is not in the attribute list.
        String[] retVal = executeOnEntry(entryItem, command);
        if (resultParser != null) {
            returnedResultSet = resultParser.parseHistory(retVal);
        } else {
            returnedResultSet.setCommandOutput(retVal);
        }
        
        finishCommand(returnedResultSet, entryItem, command);
        return returnedResultSet;
    }
    
    /**
     * Get information about the revision labels of an item on a CVS repository.
     * 
     * @param entryItem
     *            The NdRepositoryItem object representing components that will
     *            be populated at the return set.
     * @return NdRepositoryVersionLabelResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionLabelResultSet getLabel(NdRepositoryItem entryItem)
        throws NdRepositoryVersionException
    {
        // The label command run with the set and delete label options off lists the item's labels.
        NdRepositoryVersionLabelResultSet returnedResultSet =
            new NdRepositoryVersionLabelResultSet();
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.label");

        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.status"));
        }
        if (entryItem == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The repository item"));
        }

        NdRepositoryEntry[] targetEntry = { entryItem };
        
        insertCvsRootOption(command);
        NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                // Turning both label options off makes the label command list the item's labels
                // instead of changing them.
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.setLabel")
                        || key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.deleteLabel"))) {
                    cmdOption[i].setRequired(false);
                }
            }
        }
        // Same parse-or-raw handling and finishCommand step as setLabel.
        String[] retVal = executeOnEntry(entryItem, command);
        if (resultParser != null) {
            returnedResultSet = resultParser.parseLabel(retVal);
        } else {
            returnedResultSet.setCommandOutput(retVal);
        }

        finishCommand(returnedResultSet, entryItem, command);
        return returnedResultSet;
    }
    
    /**
     * Get the NdRepositoryVersionStatusResultSet object for the NdRepositoryItem
     * @param entryItem The NdRepositoryItem which will be populated and 
     * its status information will be returned in a NdRepositoryVersionStatusResultSet object.
     * @return com.quarilix.repository.base.NdRepositoryVersionStatusResultSet
     * @exception com.quarilix.repository.base.NdRepositoryVersionException
     */        
    public NdRepositoryVersionStatusResultSet getStatusInfo(NdRepositoryItem entryItem)
        throws NdRepositoryVersionException
    {
        // Passes false, so _getStatusInfo turns the locally option on. Only the first result set
        // is returned.
        return _getStatusInfo(entryItem, false)[0];
    }
    
    /**
     * Get the NdRepositoryVersionStatusResultSet objects for the NdRepositoryDirectory
     * @param directoryLevel The NdRepositoryDirectory which will be populated and 
     * its status information will be returned in NdRepositoryVersionStatusResultSet objects.
     * @param status Boolean flag indicating whether you want the status changes of
     * all the entries or are you interested in status changes of entries which you locally own.
     * @return NdRepositoryVersionStatusResultSet[]
     * @exception NdRepositoryVersionException
     */    
    public NdRepositoryVersionStatusResultSet[] getStatusInfos(NdRepositoryDirectory directoryLevel,
        boolean status) throws NdRepositoryVersionException
    {
        // status true turns the locally option off; false turns it on.
        return _getStatusInfo(directoryLevel, status);
    }
    
    /**
     * The isPrivateWorkspaceSupported method simply returns a boolean value to
     * tell whether or not your version manager implementation supports this
     * method.
     * 
     * @return boolean TRUE if private workspace operations are supported, FALSE
     *         otherwise.
     */
    public boolean isPrivateWorkspaceSupported()
    {
        return true;
    }
    
    /**
     * Tests the integrity of a server connection.
     * 
     * @return boolean True if the server connection is active and the repository
     *         provided to the constructor has been validated; false otherwise.
     * @exception NdRepositoryVersionException
     */
    public boolean isScmServerConnected() throws NdRepositoryVersionException
    {
        NdRepositoryEntry entry = null;
        try {
            // Probes the server by running lslock on the repository's config file entry. A
            // connection exception yields false, and an NdRepositoryException is wrapped and
            // thrown.
            entry = repository.lookupRepositoryEntry(
                "com_quarilix_repository_config.cfg");
            checkLockStatus(entry);
        } catch (NdRepositoryVersionScmConnectionException cex) {
            return false;
        } catch (NdRepositoryException rex) {
            throw new NdRepositoryVersionException(rex);
        }
        return true;
    }
    
    /**
     * Is this item versioned. this method takes the same pathParts argument that
     * would be handed into the load method.
     * 
     * @param pathParts
     *            The repository internal loading key as it would be passed to
     *            load on a repository that supported this.
     * @return true if the item is known to CVS
     * @exception NdRepositoryVersionException
     */
    public boolean isVersioned(String[] pathParts) throws NdRepositoryVersionException
    {
        try {
            File file = null;
            // Without a repository directory there is nowhere to look, so the answer is false.
            if (repository == null) {
                return false;
            }
            file = (File) repository.getPhysicalDescription();
            if (file == null || !file.isDirectory()) {
                return false;
            }
            // pathParts[0] is never read. With fewer than two parts there is no entry name, so the
            // answer is false.
            if (pathParts == null || pathParts.length <= 1) {
                return false;
            }
            String pathString = file.getAbsolutePath();
            // The middle parts become directories under the repository, and the last part is the
            // entry name. For example, {"r", "rules", "a.rul"} gives <repo>/rules and the name
            // "a.rul".
            for (int i = 1; i < pathParts.length - 1; i++) {
                pathString = new StringBuffer(pathString).append(File.separator)
                        .append(pathParts[i]).toString();
            }
            // Look the name up in CVS/Entries; if it is not found there,
            // ask the lock status command whether CVS knows the entry.
            File foundFile = 
                new File(new StringBuffer(pathString).append(File.separator)
                    .append("CVS").append(File.separator).append("Entries").toString());
            if (foundFile != null && foundFile.exists()) {
                FileReader entriesReader = new FileReader(foundFile);
                String line = null;
                BufferedReader readerFileReader = new BufferedReader(entriesReader);
                while ((line = readerFileReader.readLine()) != null) {
                    // Any CVS/Entries line that contains the name as a substring counts as known.
                    if (line.indexOf(pathParts[pathParts.length - 1]) > -1) {
                        return true;
                    }
                }
                // When the name is not found in Entries, lslock is run on the path, and its
                // success is the answer.
                return isEntryLocked(pathString, pathParts[pathParts.length - 1]);
            }
            // The same lslock fallback is used when the directory has no Entries file.
            return isEntryLocked(pathString, pathParts[pathParts.length - 1]);
        } catch (Exception e) {
            throw new NdRepositoryVersionException(e);
        }
    }
    
    /**
     * Obtain the contents of the target repository.
     * 
     * @param val
     *            The connection and module settings.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet populateRepository(Hashtable val) 
            throws NdRepositoryVersionException
    {
        // Checks out the module named in the settings into
        // "com.quarilix.repository.file.baselocation", using a command built here rather than one
        // from the command table. A user id is required.
        String value = buildConnectionString(val);
        // The user id is checked only after buildConnectionString, so mismatches against CVS/Root
        // are reported first.
        String userVal = (String) val.get("file.repository.user.id");
        if (userVal == null || userVal.length() == 0) {
            throw new NdRepositoryVersionException(NdStrings.lookup("RepositoryUserNeeded"));
        }
        // The pass file is written only if this manager has not written one yet.
        writePassFile(value, (String) val.get("file.repository.user.id"),
            (String) val.get("file.repository.user.password"));
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        // build a checkout command outside of the configured command table
        NdRepositoryCmVersionManagerConfig configuration = new NdRepositoryCmVersionManagerConfig();
        // Built fresh, outside the command table, so no shared command is changed and no "-d"
        // insertion is needed.
        NdScmCommand myCommand = new NdRepositoryVersionCommand();
        myCommand.setParentConfig(configuration);
        StringBuffer baseCommandBuffer = null;
        String popCommand = null;
        // "-r" is the CVS global option that checks files out read-only, which fits this manager's
        // rule that files not checked out are read-only. For example, root "<root>" gives "cvs -r
        // -d <root> checkout".
        if (value != null && value.length() > 0) {
            baseCommandBuffer =
                new StringBuffer("cvs -r -d ");
            baseCommandBuffer.append(value);
            baseCommandBuffer.append(" checkout");
            popCommand = baseCommandBuffer.toString();
        } else {
            // Without a connection string, CVS falls back to its CVSROOT environment setting.
            popCommand = "cvs checkout";
        }
        myCommand.setCommand(popCommand);
        String[] retVal = null;
        String baseLocation = null;
        String baseLoc = (String) val.get("com.quarilix.repository.file.baselocation");
        if (baseLoc != null && baseLoc.length() > 0) {
            try {
                // Canonical path of the target directory. A missing or empty setting is reported
                // as an error below.
                baseLocation = new File(baseLoc).getCanonicalPath();
            } catch (IOException iex) {
                throw new NdRepositoryVersionException(iex);
            }
        }
        if (baseLocation == null || baseLocation.length() == 0) {
            throw new NdRepositoryVersionException(NdStrings
                .lookup("NoneRepositoryBaseLocationSpecified"));
        } else {
            String[] baseLocationArray = new String[1];
            baseLocationArray[0] = baseLocation;
            // The checkout runs inside the base location, so the module appears as a subdirectory
            // there.
            myCommand.setFile(baseLocationArray);
            myCommand.setName("Populate Repository");
            myCommand.setGoSelectedDirectory(true);
            // now set the name of the entry
            // The following will vary based on repository or module
            String disResult = (String) val.get("com.quarilix.repository.base.repositoryname");
            String configFileName =
                (String) val.get("com_quarilix_repository_config.cfg");
            // The module, or module/file, is passed as a bare switch with no value, after any tag
            // option.
            NdScmCmdOption newCmdOption = new NdScmCmdOption();
            // Check config file name before appending to rep name
            if ((configFileName != null) && (configFileName.length() != 0)) {
                // For example, "rules" plus config file name "com_quarilix_repository_config.cfg"
                // gives "rules/com_quarilix_repository_config.cfg", so only that file is checked
                // out.
                disResult = disResult.concat((new StringBuffer("/")).append(
                    configFileName).toString());
            }
            newCmdOption.setSwitch(disResult);
            newCmdOption.setRequired(true);
            String tag =
                (String) val.get("cm.connection.branch");
            NdScmCmdOption[] commandOptions = null;
            // A branch or tag adds "-r <tag>" before the module and also replaces this manager's
            // branch field, which later commits, updates and history use.
            if (tag != null && tag.length() > 0) {
                NdScmCmdOption tagOption = new NdScmCmdOption();
                tagOption.setSwitch("-r");
                tagOption.setValueRequired(true);
                tagOption.setValue(tag);
                this.branch = tag;
                tagOption.setRequired(true);
                commandOptions = new NdScmCmdOption[2];
                commandOptions[0] = tagOption;
                commandOptions[1] = newCmdOption;
            } else {
                commandOptions = new NdScmCmdOption[1];
                commandOptions[0] = newCmdOption;
            }
            myCommand.setOption(commandOptions);

            try {
                // A fresh environment carries the pass-file variable into this checkout.
                commandExecutor.setEnvironment(buildEnvironment());
                myCommand.setCommandExecution(commandExecutor);
                retVal = myCommand.executeCommand();
            } catch (CommandException cmex) {
                throw new NdRepositoryVersionException(cmex);
            }
            if (resultParser != null) {
                returnedResultSet = resultParser.parse(retVal);
            } else {
                returnedResultSet.setCommandOutput(retVal);
            }
            returnedResultSet.setSuccessful(myCommand.isCommandSuccessful());
            // A failure is thrown with the result set as data. create reads that as "module does
            // not exist yet".
            if (!returnedResultSet.isSuccessful()) {
                Object[] resultData = { returnedResultSet };
                throw new NdRepositoryVersionException(resultData, NdStrings.formatOne(
                    "CommandFailed",
                    myCommand.getName()));
            }
        }
        return returnedResultSet;
    }
    
    /**
     * Not supported by the CVS version manager; always throws.
     * 
     * @param aRepositoryEntry
     *            The NdRepositoryEntry object.
     * @param adminAction
     *            The administrative action.
     * @return NdRepositoryVersionResultSet[]
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet[] releaseCheckedOutItems(NdRepositoryEntry aRepositoryEntry,
            String adminAction) throws NdRepositoryVersionException
    {
        throw new NdRepositoryVersionException(
            "Method 'releaseCheckedOutItems' is not implemented by the CVS version manager");
    }
    
    /**
     * Clears the deleted state of the item.
     * 
     * @param item
     *            The NdRepositoryItem object.
     * @param comment
     *            The comment returned as command output.
     * @return NdRepositoryVersionResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet restore(NdRepositoryItem item, String comment) 
            throws NdRepositoryVersionException
    {
        if (item == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The repository item"));
        }
        // Requires that this user holds the lock and has a writable working file, as for delete.
        checkLockOwnership(item);
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        try {
            // Only an item currently marked deleted can be restored. The flag is cleared locally,
            // and no CVS command runs.
            if (!item.isDeleted()) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "RestoreItemFailed",
                    item.getName()));
            }
            /* unset deleted bit */
            item.setDeleted(false);
        } catch (NdRepositoryException rex) {
            throw new NdRepositoryVersionException(rex);
        }
        // The caller's comment is echoed as the only output line.
        String[] retVal = new String[1];
        retVal[0] = comment;
        returnedResultSet.setCommandOutput(retVal);
        returnedResultSet.setSuccessful(true);
        return returnedResultSet;

    }
    
    /**
     * This implements the absolute basic version manager method to create a
     * label.
     * 
     * @param repositoryEntryItem
     *            The NdRepositoryEntry Object.
     * @param labelName
     *            The name of the new label object.
     * @return NdRepositoryVersionLabelResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem repositoryEntryItem, 
            String labelName) throws NdRepositoryVersionException
    {
        // A null version leaves the version option off, so the label goes on the base version.
        return setLabel(repositoryEntryItem, null, labelName);
    }
    
    /**
     * This implements the version manager method to create and set a new label
     * on the desired version.
     * 
     * @param repositoryEntryItem
     *            The NdRepositoryEntry Object.
     * @param versionInfo
     *            The version number that you want the label to be set in.
     * @param labelName
     *            The name of the new label object.
     * @return NdRepositoryVersionLabelResultSet
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem repositoryEntryItem, 
        String versionInfo, String labelName) throws NdRepositoryVersionException
    {
        // first check the label string
        if ((labelName != null) && (labelName.length() != 0)) {
            NdRepositoryVersionLabelResultSet returnedResultSet =
                new NdRepositoryVersionLabelResultSet();
            NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                    .get("com.blaze.repository.version.command.label");
            if (command != null) {

                insertCvsRootOption(command);
                NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
                if (cmdOption != null && cmdOption.length > 0) {
                    for (int i = 0; i < cmdOption.length; i++) {
                        // Mirror of deleteLabel: the setLabel option carries the name and is on,
                        // the deleteLabel option is off, and the version option is on only when a
                        // version is given.
                        String key = cmdOption[i].getOptionKey();
                        if ((key != null)
                                && (key.equalsIgnoreCase(
                                    "com.blaze.repository.version.option.setLabel"))) {
                            cmdOption[i].setValue(labelName);
                            cmdOption[i].setRequired(true);
                        } else if ((key != null)
                                && (key.equalsIgnoreCase(
                                    "com.blaze.repository.version.option.deleteLabel"))) {
                            cmdOption[i].setRequired(false);
                        } else if ((key != null)
                                && (key.equalsIgnoreCase(
                                    "com.blaze.repository.version.option.version"))) {
                            if (versionInfo != null) {
                                cmdOption[i].setValue(versionInfo);
                                cmdOption[i].setRequired(true);
                            } else {
                                // if no version was specified, then use the base
                                // version
                                cmdOption[i].setRequired(false);
                            }
                        }
                    }
                }
            } else {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "VersionCommandNotConfigured",
                    "com.blaze.repository.version.command.label"));
            }
            // Runs on the item only, because the label command adds no side file.
            String[] retVal = executeOnEntry(repositoryEntryItem, command);
            if (resultParser != null) {
                NdRepositoryVersionLabelResultSet setLabelVal =
                    resultParser.parseLabel(retVal);
                returnedResultSet = setLabelVal;
            } else {
                returnedResultSet.setCommandOutput(retVal);
            }
            finishCommand(returnedResultSet, repositoryEntryItem, command);
            return returnedResultSet;
        } else {
            throw new NdRepositoryVersionException(NdStrings
                .lookup("IllegalLabelFound"));
        }
    }
    
    /**
     * Get the NdRepositoryVersionStatusResultSet objects for the
     * NdRepositoryEntry whose version number was changed.
     * 
     * @param aRepositoryEntry
     *            The NdRepositoryEntry which will be populated and its status
     *            information will be returned in
     *            NdRepositoryVersionStatusResultSet objects.
     * @param status
     *            Not used by this implementation.
     * @return com.quarilix.repository.base.NdRepositoryVersionStatusResultSet
     * @exception com.quarilix.repository.base.NdRepositoryVersionException
     */
    public NdRepositoryVersionStatusResultSet[] getOutdatedStatusInfos(
        NdRepositoryEntry aRepositoryEntry, boolean status) 
            throws NdRepositoryVersionException
    {
        // The status flag is never read. The method runs an update-style command, then merges lock
        // info for entries that this user did not create locally.
        NdRepositoryVersionStatusResultSet returnedResultSet = null;
        NdRepositoryVersionLockResultSet tempResultSet = null;
        NdRepositoryVersionStatusResultSet[] tempArray = null;
        String[] retVal = null;
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.getOutdatedStatus");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.getOutdatedStatus"));
        }
        if (aRepositoryEntry == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The entry"));
        }
        // runUpdate with false turns the recursive option on. It throws on command failure or on
        // any merge conflict before the lock merge starts.
        tempArray = runUpdate(aRepositoryEntry, command, false);
        // before I run the command, I am going to get the items that
        // need to be updated
        String[] notLocallyCreatedItems = getNotLocallyCreatedPaths(
            aRepositoryEntry, tempArray);
        // When every result was created locally, the path array is null, and getLockInfos then
        // queries the entry itself instead of explicit paths.
        try {
            NdRepositoryVersionLockResultSet[] statusInfo =
                getLockInfos(aRepositoryEntry, notLocallyCreatedItems);
            // Each result's file is located under the repository root by its joined entry name, so
            // its writability can decide the checkout status.
            int size = tempArray.length;
            // apply the checkout status to each entry
            for (int i = 0; i < size; i++) {
                // This needs to be the entry item in the actual
                // directory...
                File theFile = new File(new StringBuffer(
                    ((NdFileRepositoryEntry) aRepositoryEntry).getRepository().getFile()
                        .getAbsolutePath()).append(File.separator).append(
                    (_getResultSetEntryName(tempArray[i]))).toString());
                // Copies lock owner, time and a checkout status code from the matching lock result
                // onto this status result.
                applyCheckoutStatus(tempArray[i], statusInfo, theFile);
                NdFileRepositoryEntryNameManager entryNameMgr = new NdFileRepositoryEntryNameManager();
            }
            // build a default result if none was parsed
            if (tempArray == null) {
                tempArray = new NdRepositoryVersionStatusResultSet[1];
                tempArray[0] = new NdRepositoryVersionStatusResultSet();
                tempArray[0].setCommandOutput(retVal);
            }
            // Only the first result goes through finishCommand, which also resets its entry path
            // to the queried entry's own path.
            finishCommand(tempArray[0], aRepositoryEntry, command);
        } catch (NdRepositoryException re) {
            throw new NdRepositoryVersionException(re);
        }
        return tempArray;
    }
    
    /**
     * Obtain a file revision from the repository.
     * <P>
     * Does a CVS update on a named entry.
     * 
     * @param entry
     *            The NdRepositoryEntry Object that will be updated.
     * @param locallyonly
     *            When true, the recursive option is left out of the command.
     * @return array of NdRepositoryVersionResultSets containing the
     *         NdRepositoryVersionResultSet information for each CVS directory
     *         and/or file updated.
     * @exception NdRepositoryVersionException
     */
    public NdRepositoryVersionResultSet[] update(NdRepositoryEntry entry, boolean locallyonly)
            throws NdRepositoryVersionException
    {
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.refresh");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.refresh"));
        }
        if (entry == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The entry"));
        }
        // locallyonly true turns the recursive option off, and false turns it on. The branch is
        // applied when one is set.
        return runUpdate(entry, command, locallyonly);
    }
    
    /**
     * Adds one file or directory to CVS with the add command. Because add is in the attribute
     * list, a file's side file is added in the same run.
     */
    private NdRepositoryVersionResultSet addToRepository(NdRepositoryEntry aRepositoryEntry,
            String commitMessage) throws NdRepositoryVersionException
    {
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        /* set the command to attempt to add the entry */
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.add");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.add"));
        }
        // the "-d <cvsroot>" option must come before the command
        insertCvsRootOption(command);
        /* set the comment if one was provided */
        setCommitMessage(commitMessage, command);
        // A file entry's side file is included by executeOnEntries.
        String[] retVal = executeOnEntry(aRepositoryEntry, command);
        if (resultParser != null) {
            returnedResultSet = resultParser.parse(retVal);
        } else {
            returnedResultSet.setCommandOutput(retVal);
        }
        // A failed add throws with the result set as data.
        finishCommand(returnedResultSet, aRepositoryEntry, command);
        return returnedResultSet;
    }
    
    /**
     * Sets the value of the first option keyed as the message option and stops there. A command
     * without one is left unchanged.
     */
    private void setCommitMessage(String commitMessage, NdRepositoryVersionCommand command)
    {
        /* check message, change to default if none exists */
        if (commitMessage == null || commitMessage.length() == 0) {
            commitMessage = defaultComment;
        }
        NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.message"))) {
                    cmdOption[i].setValue(commitMessage);
                    break;
                }
            }
        }
    }
    
    private void insertCvsRootOption(NdScmCommand command)
    {
        // Have to set the CVSROOT into each command individually b/c
        // CVS command line only works with respect to the location
        // of the options!!!
        String commandValue = command.getCommand().trim();
        StringBuffer commandBuffer = new StringBuffer(commandValue);
        // only insert the -d option once
        if ((commandValue.startsWith("cvs") && !commandValue.startsWith("cvs -d"))
                || (commandValue.startsWith("CVS") && !commandValue.startsWith("CVS -d"))) {
            // Offset 3 is just past "cvs" in the trimmed text, so the root lands before the
            // subcommand, where CVS reads global options.
            int insertLocation = 3;
            String cvsRootInsert = new StringBuffer(" -d ").append(cvsRoot).toString();
            commandBuffer.insert(insertLocation, cvsRootInsert);
            command.setCommand(commandBuffer.toString());
        }
    }
    
    /**
     * Throws LockRequired unless this user holds the lock and the working file is writable, but
     * only when lslock succeeds and returns lock info. For example, a null owner is refused, while
     * owner "U1" for userId "u1" with a writable file is accepted.
     */
    private void checkLockOwnership(NdRepositoryItem item)
        throws NdRepositoryVersionException
    {
        try {
            /* then make sure it is currently checked out by userId */
            NdRepositoryVersionLockResultSet getLockInfoResultSet =
                getEntryLockInfo(item);
            if (getLockInfoResultSet.isSuccessful()
                    && getLockInfoResultSet.getLockInfo() != null) {
                String locker = getLockInfoResultSet.getLockInfo().getUserId();
                // if file is locked by someone else or if it is locked by me but the file is Read only
                // an error needs to be thrown
                File physicalFile = (File) item.getPhysicalDescription();
                if  (
                        ((locker == null)) ||
                        (locker != null && !locker.equalsIgnoreCase(userId)) ||
                        (locker != null && locker.equalsIgnoreCase(userId) && !physicalFile.canWrite())) {
                    throw new NdRepositoryVersionException(
                        NdStrings.formatOne("LockRequired",
                             ((File) item.getPhysicalDescription()).getName()));
                }
            }
        } catch (NdRepositoryVersionException vex) {
            // failures that carry result data are ignored
            if (vex.getObjects() == null) {
                // Failures that carry result data, where lslock ran and failed, are swallowed so
                // the check passes. All other failures are wrapped and rethrown.
                throw new NdRepositoryVersionException(vex);
            }
        }
    }
    
    /**
     * Runs lslock on one entry to learn whether CVS knows it. The answer travels in the exception
     * finishCommand throws on failure, which carries the result set as data. On success an empty
     * result comes back.
     */
    private NdRepositoryVersionResultSet checkLockStatus(NdRepositoryEntry item)
    throws NdRepositoryVersionException
    {
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        String[] retVal = null;
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
            .get("com.blaze.repository.version.command.lslock");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.lslock"));
        }
        if (item == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The repository entry"));
        }
        insertCvsRootOption(command);
        retVal = null;
        retVal = executeOnEntry(item, command);
        // Output is parsed only when the command failed, so the exception that follows carries the
        // parsed failure.
        if (resultParser != null) {
            if (!command.isCommandSuccessful()) {
                returnedResultSet = resultParser.parse(retVal);
            }
        }
        finishCommand(returnedResultSet, item, command);
        return returnedResultSet;
    }
    
    private NdRepositoryVersionResultSet commitItem(NdRepositoryItem item, String comment) 
            throws NdRepositoryVersionException
    {
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.commit");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.commit"));
        }

        // The commit run includes each file's side file, since commit is in the attribute list.
        insertCvsRootOption(command);
        // add the comment if we have one
        setCommitMessage(comment, command);
        // The branch option is on only for a non-empty branch, so commits go to that branch;
        // otherwise it is turned off.
        NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.branch"))) {
                    if (branch != null && branch.length() != 0) {
                        cmdOption[i].setValue(branch);
                        cmdOption[i].setRequired(true);
                    } else {
                        cmdOption[i].setRequired(false);
                    }
                }
            }
        }
        String[] retVal = executeOnEntry(item, command);
        if (resultParser != null) {
            returnedResultSet = resultParser.parse(retVal);
        } else {
            returnedResultSet.setCommandOutput(retVal);
        }
        finishCommand(returnedResultSet, item, command);
        return returnedResultSet;
    }
    
    /**
     * Writes one line to the pass file and records the CVS_PASSFILE entry for buildEnvironment. It
     * works at most once per manager, so later calls with another connection string or user write
     * nothing.
     */
    private void writePassFile(String connectionString, String userName, String userPassword) 
            throws NdRepositoryVersionException
    {
        if (passFileEnvironment == null || passFileEnvironment.length() == 0) {
            try {
                FileWriter out = null;
                File crFile = null;
                // The file goes into the JVM's current working directory.
                String tempDir = System.getProperty("user.dir");
                StringBuffer fileName = null;
                fileName =
                    new StringBuffer(passFileBaseName).append(userName)
                        .append(passFileExtension);
                crFile = new File(tempDir, fileName.toString());
                if (crFile == null) {
                    return;
                }
                out = new FileWriter(crFile);
                // The line is the connection string, a space, then PasswordScrambler's output for
                // the password with 'A'. With no password the line is the connection string
                // followed by " A".
                if (userPassword != null) {
                    out.write(new StringBuffer(String.valueOf(connectionString)).append(" ").append(
                        PasswordScrambler.scramble(userPassword, 'A'))
                    .toString());
                } else {
                    out.write(new StringBuffer(String.valueOf(connectionString)).append(" A").toString());
                }
                out.flush();
                out.close();
                // From now on every command environment points CVS at this file.
                passFileEnvironment = new StringBuffer(passFileEnvironmentPrefix).append(crFile
                    .getAbsolutePath()).toString();
            }
            catch (IOException ex) {
                throw new NdRepositoryVersionException(ex);
            }
        }
    }
    
    /* Thin wrapper to run a command on a single entry */
    private String[] executeOnEntry(NdRepositoryEntry theEntries, NdRepositoryVersionCommand command) 
            throws NdRepositoryVersionException
    {
        NdRepositoryEntry[] entries = new NdRepositoryEntry[1];
        entries[0] = theEntries;
        return executeOnEntries(entries, command);
    }
    
    /**
     * Runs the command on explicit paths. Names containing the repository-attribute suffix are
     * dropped, the rest become the command's files (null when none remain), and the command runs
     * with a freshly built environment.
     */
    private String[] executeOnFiles(String[] theFiles, NdRepositoryVersionCommand command) 
            throws NdRepositoryVersionException
    {
        Vector fileVec = new Vector(1);
        for (int i = 0; i < theFiles.length; i++) {
            if (theFiles[i].lastIndexOf(".innovator_repository_attbs") < 0) {
                fileVec.addElement(theFiles[i]);}
        }
        String files[] = null;
        if (fileVec != null && fileVec.size() > 0) {
            files = new String[fileVec.size()];
            fileVec.copyInto(files);
        }
        ((NdScmCommand) command).setFile(files);
        try {
            // Each run gets a new environment snapshot plus the pass-file variable.
            commandExecutor.setEnvironment(buildEnvironment());
            ((NdScmCommand) command).setCommandExecution(commandExecutor);
            return ((NdScmCommand) command).executeCommand();
        } catch (CommandException cmex) {
            throw new NdRepositoryVersionException(cmex);
        }
    }
    
    /**
     * Turns entries into absolute paths. For commands that add, commit, lock, unlock, refresh,
     * check in or out, or change file modes, it also adds each file's side file. For example,
     * commit on /w/rules/a.rul passes /w/rules/a.rul and /w/rules/a.rul.innovator_attbs.
     */
    private String [] executeOnEntries(NdRepositoryEntry[] entries, 
        NdRepositoryVersionCommand command) throws NdRepositoryVersionException
    {
        // acquire the names of the files that we need to refer
        // to a particular version for repository related
        // platform support
        boolean needsAttributes = false;
        Vector fileVec = new Vector(1);
        // do a string name check
        String commandName = command.getRepositoryVersionCommandKey();
        synchronized (entries)
        {
            File[] tempFiles = new File[entries.length];
            /*
             * acquire files for each of them and
             * add to a vector for execution
             */
            if (commandName.equalsIgnoreCase(
                "com.blaze.repository.version.command.add")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.checkin")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.checkout")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.lock")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.unlock")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.admin")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.refresh")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.changeFileMode")
                || commandName
                    .equalsIgnoreCase(
                        "com.blaze.repository.version.command.commit")) {
                needsAttributes = true;
            }
            for (int i = 0; i < entries.length; i++) {
                // Entries must be NdFileRepositoryEntry; others fail with ClassCastException.
                tempFiles[i] = ((NdFileRepositoryEntry) entries[i]).getFile();
                fileVec.addElement(tempFiles[i].getAbsolutePath());
                // a component piece of an associated file
                if (needsAttributes
                    && (! tempFiles[i].isDirectory())
                        && (tempFiles[i].getAbsolutePath().lastIndexOf(
                        "com_quarilix_repository_config.cfg") < 0)) {
                    // Directories and the repository config file get no side file.
                    fileVec.addElement(tempFiles[i].getAbsolutePath().concat(
                        ".innovator_attbs"));
                }
            }
        }
        String files[] = null;
        if (fileVec != null && fileVec.size() > 0) {
            files = new String[fileVec.size()];
            fileVec.copyInto(files);
        }
        return executeOnFiles(files, command);
    }
    
    /**
     * Returns absolute paths under the entry's physical location for results not created locally
     * by this user, or null when all of them were. For example, base /w with result name
     * rules/a.rul gives /w/rules/a.rul on Unix.
     */
    private String[] getNotLocallyCreatedPaths(NdRepositoryEntry aRepositoryEntry,
            NdRepositoryVersionStatusResultSet[] latestInfo)
    {
        String basePath = ((File) aRepositoryEntry.getPhysicalDescription()).getAbsolutePath();
        Vector fileVec = new Vector(1);
        for (int i = 0; i < latestInfo.length; i++) {
            // check for local vs not, add to vector if not
            // local item
            if (!latestInfo[i].isLocallyCreatedByThisUser()) {
                fileVec.addElement(
                    basePath.concat(new StringBuffer(File.separator).append(
                        _getResultSetEntryName(latestInfo[i])).toString()));
            }
        }
        String files[] = null;
        if (fileVec != null && fileVec.size() > 0) {
            files = new String[fileVec.size()];
            fileVec.copyInto(files);
        }
        return files;
    }
    
    /**
     * Has two modes. When CVS/Root has tokens, each given setting must equal one of them, and the
     * root line itself is returned. Otherwise the string is assembled as
     * ":type:user@host:port:path", leaving out parts that are absent. For example, type pserver,
     * user u1, host h, port 2401 and path /cvs give ":pserver:u1@h:2401:/cvs".
     */
    private String buildConnectionString(Hashtable val) 
            throws NdRepositoryVersionException
    {
        String connectionString = new String();
        // Tokens of the CVS/Root line, or null when there is no such file or repository.
        String[] checkArray = parseConnectionParts();
        String connectionType = (String) val.get("cm.connection.type");
        if (connectionType != null && connectionType.length() != 0) {
            if ((checkArray != null) && !containsString(connectionType, checkArray)) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "ConnectionTypeNotMatch",
                    connectionType));
            } else {
                /* check to see if type is already set */
                if (checkArray == null) {
                    // In assemble mode the type starts the string with a colon, for example
                    // ":pserver".
                    connectionString = connectionString.concat(
                        new StringBuffer(":").append(connectionType).toString());
                }
            }
        }
        String repUserNameVal = (String) val.get("file.repository.user.id");
        if (repUserNameVal == null || repUserNameVal.length() == 0) {
            if (connectionString.equals("pserver")) {
                throw new NdRepositoryVersionException(
                    "RepositoryUserNeeded");
            }
        } else {
            // In check mode each setting must match a root token exactly and with case. With
            // tokens pserver, u1, h and /cvs, user "u1" passes and "u2" throws
            // FailedConnectionByConflictUser.
            if ((checkArray != null) && !containsString(repUserNameVal, checkArray)) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "FailedConnectionByConflictUser",
                    repUserNameVal));
            } else {
                /* check to see if user had already been set */
                if (checkArray == null) {
                    // The user follows the type after a colon, or starts the string when no type
                    // was given.
                    if (connectionString.length() != 0) {
                        connectionString = connectionString.concat(
                            new StringBuffer(":").append(repUserNameVal).toString());
                    } else {
                        connectionString = connectionString.concat(repUserNameVal);
                    }
                }
            }
        }
        String cmConnectionHost = (String) val.get("cm.connection.host");
        if (cmConnectionHost == null || cmConnectionHost.length() == 0) {
        } else {
            if ((checkArray != null) && !containsString(cmConnectionHost, checkArray)) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "HostNotMatch",
                    cmConnectionHost));
            } else {
                /* check to see if host had already been set */
                if (checkArray == null) {
                    // The host is joined with "@", giving for example ":pserver:u1@h".
                    connectionString = connectionString.concat(
                        new StringBuffer("@").append(cmConnectionHost).toString());
                }
            }
        }
        String cmConnectionPort = (String) val.get("cm.connection.port");
        if (cmConnectionPort == null || cmConnectionPort.length() == 0) {
        } else {
            if ((checkArray != null) && !containsString(cmConnectionPort, checkArray)) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "PortNotMatch",
                    cmConnectionPort));
            } else {
                /* check to see if port had already been set */
                if (checkArray == null) {
                    // The port follows the host after a colon.
                    connectionString = connectionString.concat(
                        new StringBuffer(":").append(cmConnectionPort).toString());
                }
            }
        }
        String cmConnectionPath = (String) val.get("cm.connection.path");
        if (cmConnectionPath == null || cmConnectionPath.length() == 0) {
        } else {
            if ((checkArray != null) && !containsString(cmConnectionPath, checkArray)) {
                throw new NdRepositoryVersionException(NdStrings.formatOne(
                    "PathNotMatch",
                    cmConnectionPath));
            } else {
                /* check to see if path had already been set */
                if (checkArray == null) {
                    // The path comes last after a colon, giving for example ":pserver:u1@h:/cvs"
                    // when there is no port.
                    connectionString = connectionString.concat(
                        new StringBuffer(":").append(cmConnectionPath).toString());
                }
            }
        }
        // Assemble mode needs both host and path; without either, the method throws
        // HostOrPathNeeded.
        if (checkArray == null) {
            // host and path are required when there is no CVS/Root file
            if (cmConnectionPath == null || cmConnectionPath.length() == 0
                    || cmConnectionHost == null || cmConnectionHost.length() == 0) {
                throw new NdRepositoryVersionException(NdStrings
                    .lookup("HostOrPathNeeded"));
            }
            return connectionString;
        }
        // Check mode returns the root file line itself, so the settings only validate it.
        return readCvsRootFile();
    }
    
    /**
     * Returns the first line of <repository>/CVS/Root. It returns null with no repository or when
     * the file is missing, and wraps other I/O errors.
     */
    private String readCvsRootFile() throws NdRepositoryVersionException
    {
        if (repository != null) {
            try {
                FileReader rootReader = null;
                String line = null;
                File repFile = new File(new StringBuffer(((File) repository.getPhysicalDescription())
                        .getAbsolutePath()).append(File.separator).append(cvsRootFilePath).toString());
                if (repFile != null) {
                    rootReader = new FileReader(repFile);
                    BufferedReader readerFileReader = new BufferedReader(rootReader);
                    // Only the first line is read; CVS keeps the root on that line.
                    line = readerFileReader.readLine();
                    return line;
                }
                return null;
            }
            catch (FileNotFoundException fnf) {
                return null;
            }
            catch (IOException e) {
                throw new NdRepositoryVersionException(e);
            }
        } else {
            // repository not configured, so this information doesn't matter
            return null;
        }
    }
    
    private String[] parseConnectionParts() throws NdRepositoryVersionException
    {
        String rootLine = readCvsRootFile();
        if (rootLine != null) {
            // '@' is replaced so the host splits like the other parts. For example,
            // ":pserver:u1@h:/cvs" becomes ":pserver:u1:h:/cvs", giving pserver, u1, h and /cvs;
            // StringTokenizer skips the empty leading field.
            rootLine = rootLine.replace('@', ':');
            Vector tokens = new Vector(1);
            if (rootLine != null) {
                StringTokenizer tokenizer = new StringTokenizer(rootLine, ":");
                while (tokenizer.hasMoreTokens()) {
                    tokens.addElement(tokenizer.nextToken());
                }
            }
            // A root line made only of separators yields no tokens and is treated like a missing
            // root file.
            if (tokens.size() != 0) {
                String[] checkArray = new String[tokens.size()];
                tokens.copyInto(checkArray);
                return checkArray;
            }
            return null;
        }
        return null;
    }
    
    private String getTempExecutionScriptName()
    {
        String tempName = null;
        // A backslash file separator selects the batch script name; any other separator selects
        // the shell script name.
        if ((System.getProperty("file.separator")).equals("\\")) {
            tempName = "tempExecution.bat";
        } else {
            tempName = "tempExecution.sh";
        }
        return tempName;
    }
    
    /**
     * Captures the JVM process environment by running "cmd /c set" when the separator is a
     * backslash, or /usr/bin/env otherwise. Inherited pass-file lines are dropped and
     * passFileEnvironment is appended. Each CVS command therefore starts one extra child process.
     */
    private String[] buildEnvironment() throws NdRepositoryVersionException
    {
        try {
            String line = null;
            Process process = null;
            // Capture the output
            if ((System.getProperty("file.separator")).equals("\\")) {
                process = Runtime.getRuntime().exec("cmd /c set");
            } else {
                process = Runtime.getRuntime().exec("/usr/bin/env");
            }
            BufferedReader input =
                new BufferedReader(new InputStreamReader(process.getInputStream()));
            Vector lineTokens = new Vector(1);
            while ((line = input.readLine()) != null) {
                // Any line containing the prefix is filtered out, so the appended entry is the
                // only CVS_PASSFILE setting.
                if (line.indexOf(passFileEnvironmentPrefix) < 0) {
                    lineTokens.addElement(line);}
            }
            // let's make sure this executed before we go further
            process.waitFor();
            // All output is read before waitFor, so the child cannot block on a full pipe, and it
            // has finished before its lines are used.
            lineTokens.addElement(passFileEnvironment);
            String[] envArray = new String[lineTokens.size()];
            lineTokens.copyInto(envArray);
            return envArray;
        } catch (Exception ex) {
            // Any failure, including interruption, is wrapped.
            throw new NdRepositoryVersionException(ex);
        }
    }
    
    /**
     * Runs lslock either on the entry or on explicit paths. Parsed results get corrected entry
     * paths and a lock status code, and a failure throws with the parsed results as data.
     */
    private NdRepositoryVersionLockResultSet[] getLockInfos(NdRepositoryEntry aRepositoryEntry,
            String[] entries) throws NdRepositoryVersionException
    {
        NdRepositoryVersionLockResultSet returnedResultSet = null;
        NdRepositoryVersionLockResultSet[] resultsSets = null;
        String[] retVal = null;
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.lslock");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings
                .lookup("VersionMethodGetEntryLockInfoNotSupported"));
        }
        // The shared lslock command may already hold "-d", in which case it is left unchanged.
        insertCvsRootOption(command);
        retVal = null;
        if (entries == null) {
            retVal = executeOnEntry(aRepositoryEntry, command);
        } else {
            retVal = executeOnFiles(entries, command);
        }
        if (resultParser != null) {
            // Parsing happens before the success check, so a failure still carries parsed results.
            resultsSets = resultParser.parseLockInfo(retVal);
            if (((NdScmCommand) command).isCommandSuccessful()) {
                for (int i = 0; i < resultsSets.length; i++) {
                    // fix the EntryPath
                    fixEntryPath(resultsSets[i], aRepositoryEntry, command);
                    // The path is fixed first, then the owner is turned into a code that
                    // applyCheckoutStatus reads.
                    applyLockStatus(resultsSets[i]);
                }
                return resultsSets;
            } else {
                throw new NdRepositoryVersionException(resultsSets, NdStrings.formatOne(
                    "CommandFailed",
                    ((NdScmCommand) command).getName()));
            }
        } else {
            // Without a parser, a single raw result goes through finishCommand, which throws with
            // data on failure.
            if (resultsSets == null) {
                resultsSets = new NdRepositoryVersionLockResultSet[1];
                resultsSets[0] = new NdRepositoryVersionLockResultSet();
                resultsSets[0].setCommandOutput(retVal);
            }
            finishCommand(resultsSets[0], aRepositoryEntry, command);
            return resultsSets;
        }
    }
    
    /**
     * Builds the entry's path from the root down. For example, file a.rul in directory rules under
     * the repository gives ["/", "rules", "a.rul"]. The repository itself gives just ["/"], so the
     * array is never empty.
     */
    private String[] getEntryPathComponents(NdRepositoryEntry aRepositoryEntry) 
            throws NdRepositoryVersionException
    {
        // now with all of these actions, I should go through
        // and populate the entry-name for the result-set
        Vector entryPath = new Vector(1);
        String[] ePaths = null;
        // Add the base name, unless the entry is the NdRepository itself
        if (!(aRepositoryEntry instanceof NdRepository)) {
            entryPath.addElement(
                ((NdFileRepositoryEntry) aRepositoryEntry).getFile().getName());
            // then add all the parent directories
            NdFileRepositoryEntry parentDir = ((NdFileRepositoryEntry) aRepositoryEntry)
                .getParentDirectory();
            while ((parentDir != null) && !(parentDir instanceof NdRepository)) {
                entryPath.addElement(
                    ((NdFileRepositoryEntry) parentDir).getFile().getName());
                parentDir = parentDir.getParentDirectory();
            }
        }
        // Always push a separator on here, so that it will be separated
        // from the resulting base path, instead of being concatenated on
        entryPath.addElement(pathSeparator);
        if (entryPath.size() != 0) {
            ePaths = new String[entryPath.size()];
            int index = 0;
            // Have to copy them into position in this manner
            // b.c. they get added in reverse order as they are encountered.
            for (int i = entryPath.size() - 1; i >= 0; i--) {
                // Names are collected from the entry upward and then copied back in reverse, so
                // the root marker ends up first.
                ePaths[index++] = (String) entryPath.elementAt(i);
            }
            return ePaths;
        } else {
            return ePaths;
        }
    }
    
    /**
     * Turns the reported lock owner into a code. A null or empty owner gives -1 (not locked), this
     * user (case ignored) gives 2, and anyone else gives 4.
     */
    private void applyLockStatus(NdRepositoryVersionLockResultSet lockSet)
    {
        // now check out the lock information
        NdFileRepositoryCmdEntryLockInfo tempInfo =
            (NdFileRepositoryCmdEntryLockInfo) lockSet.getLockInfo();
        if (tempInfo != null) {
            if (tempInfo.getUserId() == null || tempInfo.getUserId().length() == 0) {
                // not locked
                tempInfo.setLockStatus(-1);
            } else if (tempInfo.getUserId().equalsIgnoreCase(userId)) {
                // checked out and we own it
                tempInfo.setLockStatus(2);
            } else {
                // checked out but it is someone else
                tempInfo.setLockStatus(4);
            }
        }
    }

    /**
     * Runs the status command on an item or a directory. For a directory, or an item not created
     * locally, it merges lock data, checkout status and global or local deletion into each parsed
     * result. Every other case returns a single result that went through finishCommand.
     */
    public NdRepositoryVersionStatusResultSet[] _getStatusInfo(NdRepositoryEntry anEntry, 
        boolean status) throws NdRepositoryVersionException
    {
        NdRepositoryVersionStatusResultSet returnedResultSet = null;
        NdRepositoryVersionStatusResultSet[] returnedResultSets = null;
        String[] retVal = null;
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.status");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.statusCheck"));
        }
        if (anEntry == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The entry"));
        }
        insertCvsRootOption(command);

        NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.locally"))) {
                    // status false turns the locally option on, and status true turns it off.
                    cmdOption[i].setRequired(!status);
                }
            }
        }

        // Directories run from inside the selected directory; plain items do not change directory.
        if (!(anEntry instanceof NdRepositoryItem)) {
            ((NdScmCommand) command).setGoSelectedDirectory(true);
        }

        try {
            retVal = null;
            retVal = executeOnEntry(anEntry, command);

            if (resultParser != null) {
                returnedResultSets = resultParser.parseStatus(retVal);
                // A single item created locally by this user skips the lock and deletion merge. It
                // goes through finishCommand instead, which counts it as successful.
                if (((NdScmCommand) command).isCommandSuccessful()
                        && (!(anEntry instanceof NdRepositoryItem) 
                            || !returnedResultSets[0].isLocallyCreatedByThisUser())) {
                    NdRepositoryVersionLockResultSet[] statusInfo = null;
                    // One lslock over the whole entry supplies lock data for every result.
                    statusInfo = getLockInfos(anEntry, null);
                    // now populate this back into the status result
                    int size = returnedResultSets.length;
                    for (int i = 0; i < size; i++) {
                        // fix the EntryPath
                        fixEntryPath(returnedResultSets[i], anEntry, command);
                        // This needs to be the entry item in the actual
                        // directory...
                        if (_getResultSetEntryName(returnedResultSets[i]).equals("com_quarilix_repository_config.cfg")) {
                            continue;
                        }
                        File theFile = null;
                        theFile = new File(new StringBuffer(((NdFileRepositoryEntry) anEntry)
                            .getRepository().getFile().getAbsolutePath()).append(File.separator)
                                .append((_getResultSetEntryName(returnedResultSets[i])))
                                    .toString());
                        // The file under the repository root decides, through writability, whether
                        // this user's lock counts as an active checkout.
                        applyCheckoutStatus(returnedResultSets[i], statusInfo, theFile);
                        NdFileRepositoryEntryNameManager entryNameMgr =
                            new NdFileRepositoryEntryNameManager();
                        // The repository item found by the joined result name supplies the local
                        // deleted flag and the side file for the global check.
                        NdRepositoryItem attbsEntry =
                            (NdRepositoryItem) repository
                                .lookupRepositoryEntry(entryNameMgr
                                                .createName(_getResultSetEntryName(returnedResultSets[i])));
                        // Each result costs one more getEntryByVersion run on its side file,
                        // inside isGloballyDeleted.
                        applyDeletionStatus(returnedResultSets[i], attbsEntry);
                    }
                    return returnedResultSets;
                }
            }
            // build a default result if none was parsed
            if (returnedResultSets == null) {
                // When the parser is absent or the merge was skipped and nothing was parsed, a
                // single raw result is built.
                returnedResultSets = new NdRepositoryVersionStatusResultSet[1];
                returnedResultSets[0] = new NdRepositoryVersionStatusResultSet();
                returnedResultSets[0].setCommandOutput(retVal);
            }
            // Throws with the result as data if the status command failed, unless the result was
            // marked locally created.
            finishCommand(returnedResultSets[0], anEntry, command);
        } catch (NdRepositoryException re) {
            throw new NdRepositoryVersionException(re);
        }
        return returnedResultSets;
    }
    
    /**
     * Removes a tree depth-first: each subdirectory is emptied before its own delete, and the
     * target itself goes last. Individual delete failures are ignored.
     */
    private void deleteRecursively(File target)
    {
        if (target.isDirectory()) {
            String[] fileList = target.list();
            int length = fileList.length;
            for (int i = 0; i < length; i++) {
                File subFileTarget = new File(target, fileList[i]);
                if (subFileTarget.isDirectory()) {
                    deleteRecursively(subFileTarget);
                    subFileTarget.delete();
                } else {
                    subFileTarget.delete();
                }
            }
        }
        target.delete();
    }

    /**
     * Exact, case-sensitive membership test. A null array or a null value gives false.
     */
    private boolean containsString(String test, String[] array)
    {
        if ((array == null) || (test == null)) {
            return false;
        }
        int length = array.length;
        for (int i = 0; i < length; i++) {
            if (test.equals(array[i])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Joins an entry path with the platform separator and skips root markers. For example, ["/",
     * "rules", "a.rul"] gives "rules/a.rul" on Unix. A null or empty path gives null.
     */
    public String _getResultSetEntryName(NdRepositoryVersionResultSet resultSet)
    {
        String name = new String();
        String[] entrySet = resultSet.getEntryPath();
        if (entrySet == null || entrySet.length == 0) {
            return null;
        }
        for (int i = 0; i < entrySet.length; i++) {
            if (!entrySet[i].equals(pathSeparator)) {
                name = name.concat(
                    new StringBuffer(entrySet[i]).append(File.separator).toString());
            }
        }
        // do this to get rid of the trailing separator
        if (name != null && name.length() > 0) {
            // Every kept part was followed by a separator, so exactly one trailing character is
            // removed.
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * Fetches the base version of the item's side file with getEntryByVersion. It reports true
     * when any line contains both the deleted-flag name and its deleted value. Attribute files
     * themselves, and runs without a parser, give false.
     */
    private boolean isGloballyDeleted(NdRepositoryItem aRepositoryEntry) 
        throws NdRepositoryVersionException
    {
        String[] retVal = null;
        boolean globallyDeleted = false;
        /* fetch the base version of the attribute file */
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.getEntryByVersion");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.getEntryByVersion"));
        }
        if (aRepositoryEntry == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "FileDoesNotExist",
                "The repository item"));
        }
        try {
            // Turning the version option off asks for the base version. This changes the shared
            // command, which getEntryByVersion resets on every call.
            NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
            if (cmdOption != null && cmdOption.length > 0) {
                for (int i = 0; i < cmdOption.length; i++) {
                    String key = cmdOption[i].getOptionKey();
                    if ((key != null)
                            && (key.equalsIgnoreCase(
                                "com.blaze.repository.version.option.version"))) {
                        cmdOption[i].setRequired(false);
                    }
                }
            }
            retVal = null;

            NdFileRepositoryItem attbsEntry = null;
            // Set up and try execution on files
            NdFileRepositoryDirectory parentDir = ((NdFileRepositoryItem) aRepositoryEntry)
                .getParentDirectory();
            if (aRepositoryEntry.getName().indexOf(".innovator_attbs") < 0) {
                attbsEntry = (NdFileRepositoryItem) ((NdFileRepositoryItem) aRepositoryEntry)
                    .getRepository().getRepositoryEntryFactory().getFileRepositoryEntry(parentDir,
                        new StringBuffer(aRepositoryEntry.getName()).append(".innovator_attbs")
                            .toString());
                if (attbsEntry == null) {
                    throw new NdRepositoryVersionException(NdStrings.formatOne(
                        "CouldNotAccessAttbsFile",
                        aRepositoryEntry.getName()));
                }
                // A failed fetch of the side file throws CommandFailed instead of answering false.
                retVal = executeOnEntry(attbsEntry, command);
                if (!command.isCommandSuccessful()) {
                    throw new NdRepositoryVersionException(NdStrings.formatOne(
                        "CommandFailed", command.getName()));
                }
                if (resultParser != null) {
                    NdRepositoryVersionResultSet tempResultSet =
                        resultParser.parseGetEntryByVersion(retVal);
                    retVal = tempResultSet.getCommandOutput();
                    if ((retVal != null) && retVal.length >= 0) {
                        int length = retVal.length;
                        for (int i = 0; i < length; i++) {
                            // Both markers must be on the same line, which guards against a line
                            // that mentions only one of them.
                            if (retVal[i].indexOf("innovatorItemDeletedFlag") >= 0 && retVal[i].indexOf("com.quarilix.item.flag.deleted") >= 0) {
                                globallyDeleted = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (NdRepositoryException rex) {
            throw new NdRepositoryVersionException(rex);
        }
        return globallyDeleted;
    }
    
    /**
     * Walks upward from the entry's parent, running lslock on each directory. A failure with data
     * means the directory is unknown to CVS, so its own parent is handled first and then it is
     * added. For example, with rules in CVS and rules/sub not, only sub is added.
     */
    private void addParentDirectories(NdRepositoryEntry theItem, String comment) 
            throws NdRepositoryVersionException
    {
        NdFileRepositoryDirectory parentDir =
            ((NdFileRepositoryEntry) theItem).getParentDirectory();
        try {
            checkLockStatus(parentDir);
        } catch (NdRepositoryVersionException vex) {
            // if the parent doesn't have a lock status, then we will
            // add this back into the repository
            if (vex.getObjects() != null) {
                // the repository root itself is never added
                if ((parentDir == null) || parentDir instanceof NdRepository) {
                    // The repository root and a missing parent end the recursion without adding
                    // anything.
                    return;
                }
                // add the containing directories first
                addParentDirectories(parentDir, comment);
                // Now that we have set up the containing directories
                // we now will add it to the repository
                addToRepository(parentDir, comment);
            } else {
                // Failures without result data are wrapped and rethrown instead of being read as
                // "not in CVS".
                throw new NdRepositoryVersionException(vex);
            }
        }
    }
    
    /**
     * Runs lslock directly on <entryPath>/<entryName>, without a side file and without calling
     * insertCvsRootOption. The command's success is the answer, and its output is ignored.
     */
    private boolean isEntryLocked(String entryPath, String entryName)
            throws NdRepositoryVersionException
    {
        String[] retVal = null;
        NdScmCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.lslock");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.lslock"));
        }
        String[] fileArray = null;
        fileArray = new String[1];
        fileArray[0] = new StringBuffer(entryPath).append(File.separator).append(entryName)
                .toString();
        command.setFile(fileArray);
        retVal = null;
        try {
            commandExecutor.setEnvironment(buildEnvironment());
            command.setCommandExecution(commandExecutor);
            retVal = command.executeCommand();
        } catch (CommandException cmex) {
            throw new NdRepositoryVersionException(cmex);
        }
        return command.isCommandSuccessful();
    }
    
    private boolean isWindows()
    {
        // A backslash file separator is taken to mean Windows.
        if ((System.getProperty("file.separator")).equals("\\")) {
            return true;
        }
        return false;
    }
    
    private void changeFileMode(String entryName, String windowsFlag, String unixMode)
            throws IOException
    {
        if (isWindows()) {
            // On Windows two attrib runs use the wildcard patterns name* and
            // name.innovator_attbs*.
            Runtime.getRuntime().exec(new String[] {"attrib", windowsFlag, entryName + "*"});
            Runtime.getRuntime().exec(
                new String[] {"attrib", windowsFlag, entryName + ".innovator_attbs*"});
            return;
        }
        File entryFile = new File(entryName);
        File parentDir = entryFile.getParentFile();
        String[] names = (parentDir != null) ? parentDir.list() : null;
        if (names == null) {
            return;
        }
        Vector args = new Vector(1);
        args.addElement("/usr/bin/chmod");
        args.addElement(unixMode);
        for (int i = 0; i < names.length; i++) {
            // On Unix every sibling whose name starts with the entry name is included. For
            // example, a.rul matches both a.rul and a.rul.innovator_attbs.
            if (names[i].startsWith(entryFile.getName())) {
                args.addElement(new File(parentDir, names[i]).getAbsolutePath());
            }
        }
        // More than two arguments means at least one path follows the program and the mode.
        if (args.size() > 2) {
            String[] cmdArray = new String[args.size()];
            args.copyInto(cmdArray);
            // exec starts chmod and returns without waiting for it to finish.
            Runtime.getRuntime().exec(cmdArray);
        }
    }
    
    /**
     * Locks through the admin command with the lock option on and the unlock and version options
     * off. Because admin is in the attribute list, the side file is locked too.
     */
    private NdRepositoryVersionResultSet lockEntry(NdRepositoryEntry aRepositoryEntry)
            throws NdRepositoryVersionException
    {
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.admin");
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.admin"));
        }
        insertCvsRootOption(command);
        NdScmCmdOption[] cmdOption = null;
        cmdOption = ((NdScmCommand) command).getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.lock"))) {
                    cmdOption[i].setRequired(true);
                } else if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.unlock"))) {
                    cmdOption[i].setRequired(false);
                } else if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.version"))) {
                    cmdOption[i].setRequired(false);
                }
            }
        }
        // Throws with data through finishCommand if the lock fails, so checkOut stops before its
        // update.
        String[] retVal = executeOnEntry(aRepositoryEntry, command);
        if (resultParser != null) {
            returnedResultSet = resultParser.parse(retVal);
        } else {
            returnedResultSet.setCommandOutput(retVal);
        }
        finishCommand(returnedResultSet, aRepositoryEntry, command);
        return returnedResultSet;
    }
    
    /**
     * Rewrites a parsed entry path relative to the repository root. If the repository directory
     * name appears in the path, it becomes "/" and what follows is kept; for example, ["home",
     * "repo", "rules", "a.rul"] with base "repo" gives ["/", "rules", "a.rul"]. Otherwise the
     * entry's own components are put in front.
     */
    private String[] getEntryPathsForAdjust(String basePath, NdRepositoryEntry aRepositoryEntry,
            String[] initialEntry) throws NdRepositoryVersionException
    {
        String[] entryPath = null;
        String[] paths = null;
        int index = 0;
        boolean repositoryBase = false;
        Vector newPathArray = new Vector(1);
        // Null or empty inputs give null, and fixEntryPath then falls back to the entry's own
        // components.
        if (basePath == null || initialEntry == null || initialEntry.length <= 0) {
            return paths;
        }
        // if it is in the paths, we can just make it point
        // to the base
        for (int i = 0; i < initialEntry.length; i++) {
            // The match is on exact equality with the directory name; parts before the match are
            // dropped.
            if (initialEntry[i].equals(basePath)) {
                newPathArray.addElement(pathSeparator);
                repositoryBase = true;
            } else {
                if (repositoryBase) {
                    newPathArray.addElement(initialEntry[i]);
                }
            }
        }
        if (repositoryBase) {
            if (newPathArray.size() != 0) {
                paths = new String[newPathArray.size()];
                newPathArray.copyInto(paths);
                return paths;
            }
            return paths;
        }
        // otherwise we have to append the path information
        entryPath = getEntryPathComponents(aRepositoryEntry);
        // For example, entry path ["/", "rules"] plus parsed ["a.rul"] gives ["/", "rules",
        // "a.rul"].
        paths = new String[entryPath.length + initialEntry.length];
        System.arraycopy(entryPath, 0, paths, 0, entryPath.length);
        System.arraycopy(initialEntry, 0, paths, entryPath.length, initialEntry.length);
        return paths;
    }
    
    /**
     * Copies lock owner, time and a checkout code from the lock result whose joined name equals
     * this result's name. Lock code 4 maps to 3, code 2 maps to 1 for a writable file or 2 for a
     * read-only one, and -1 maps to 4. Null inputs leave the result untouched.
     */
    private void applyCheckoutStatus(NdRepositoryVersionStatusResultSet statusItem,
            NdRepositoryVersionLockResultSet[] lockInfoData, File actualFile)
    {
        if (statusItem == null) {
            return;
        }
        if (lockInfoData == null) {
            return;
        }
        if (actualFile == null) {
            return;
        }
        // populate the lock information for the entry
        for (int i = 0; i < lockInfoData.length; i++) {
            // When several lock results match, each overwrites the previous values.
            if (_getResultSetEntryName(statusItem).equals(_getResultSetEntryName(lockInfoData[i]))) {
                if (lockInfoData[i].getLockInfo() != null) {
                    statusItem.setCheckedOutTimestamp(lockInfoData[i].getLockInfo().getLockTime());
                    statusItem.setCheckedOutUserId(lockInfoData[i].getLockInfo().getUserId());
                    int lockStatus = lockInfoData[i].getLockInfo().getLockStatus();
                    // lock status: 4 locked by someone else, 2 locked by this user, -1 not locked
                    if (lockStatus == 4) {
                        statusItem.setCheckoutStatus(3);
                    } else if (lockStatus == 2 && actualFile.canWrite()) {
                        statusItem.setCheckoutStatus(1);
                    } else if (lockStatus == 2 && !actualFile.canWrite()) {
                        statusItem.setCheckoutStatus(2);
                    } else if (lockStatus == -1) {
                        statusItem.setCheckoutStatus(4);
                    }
                }
            }
        }
    }
    
    /**
     * Sets the result's deletion flags. Globally deleted but not deleted locally means locally
     * restored, with version status 3. Not globally deleted but marked deleted locally means
     * locally deleted. All other combinations change nothing.
     */
    private void applyDeletionStatus(NdRepositoryVersionStatusResultSet statusItem, 
        NdRepositoryItem entryItem) throws NdRepositoryException
    {
        // figure out if this is deleted in the repository
        if (isGloballyDeleted(entryItem)) {
            statusItem.setGloballyDeleted(true);
        }
        if (statusItem.isGloballyDeleted()) {
            // if the entry is not deleted locally, then we will note
            // that it was restored locally
            if (!entryItem.isDeleted()) {
                statusItem.setLocallyRestored(true);
                statusItem.setVersionStatus(3); 
            }
        }
        else {
            // If the entry is masked locally, then we will note that.
            if (entryItem.isDeleted()) {
                statusItem.setLocallyDeleted(true);
            }
        }
    }
    
    /**
     * Common ending for single-command operations. It records the command's success on the result,
     * replaces the entry path with the entry's own components, and throws with the result as data
     * when the command failed.
     */
    private void finishCommand(NdRepositoryVersionResultSet resultSet, NdRepositoryEntry entry,
            NdRepositoryVersionCommand command) throws NdRepositoryVersionException
    {
        // A status result created locally by this user sets the shared command's success flag to
        // true, so the result counts as successful and no exception is thrown.
        if ((resultSet instanceof NdRepositoryVersionStatusResultSet)
                && ((NdRepositoryVersionStatusResultSet) resultSet).isLocallyCreatedByThisUser()) {
            ((NdScmCommand) command).setCommandSuccessful(true);
        }
        resultSet.setSuccessful(((NdScmCommand) command).isCommandSuccessful());
        // This replaces any parsed entry path with the queried entry's own components.
        resultSet.setEntryPath(getEntryPathComponents(entry));
        // The result set travels as the exception's data; callers such as checkIn and
        // addParentDirectories test for that data.
        if (!((NdScmCommand) command).isCommandSuccessful()) {
            Object[] resultData = { resultSet };
            throw new NdRepositoryVersionException(resultData, NdStrings.formatOne(
                "CommandFailed",
                ((NdScmCommand) command).getName()));
        }
    }
    
    /**
     * Uses the last name component of the repository directory as the base for
     * getEntryPathsForAdjust. It falls back to the entry's own components, then records the
     * command's success.
     */
    private void fixEntryPath(NdRepositoryVersionResultSet tString, NdRepositoryEntry entryItem,
        NdRepositoryVersionCommand command) throws NdRepositoryVersionException
    {
        try {
            String[] path = getEntryPathsForAdjust(((NdFileRepositoryEntry) 
                entryItem).getRepository().getFile()
                    .getName(), entryItem, tString.getEntryPath());
            if (path != null) {
                tString.setEntryPath(path);
            } else {
                tString.setEntryPath(getEntryPathComponents(entryItem));
            }
            tString.setSuccessful(((NdScmCommand) command).isCommandSuccessful());
        } catch (NdRepositoryException rex) {
            throw new NdRepositoryVersionException(rex);
        }
    }
    
    /**
     * Asks the configuration to build its command table and then takes it. A null configuration
     * throws CouldNotSetCommandTable.
     */
    private void loadCommandTable(NdRepositoryCmVersionManagerConfig rvmc)
            throws NdRepositoryVersionException
    {
        if (rvmc != null) {
            rvmc.setCommandTable();
            commandTable = rvmc.getCommandTable();
        }
        else {
            throw new NdRepositoryVersionException(NdStrings.lookup("CouldNotSetCommandTable"));
        }
    }
    
    /**
     * Unlocks through the admin command if one is configured, otherwise through the unlock
     * command. The lock option is turned off and the unlock option on.
     */
    private NdRepositoryVersionResultSet unlockEntry(NdRepositoryEntry aRepositoryEntry)
            throws NdRepositoryVersionException
    {
        NdRepositoryVersionResultSet returnedResultSet = new NdRepositoryVersionResultSet();
        NdRepositoryVersionCommand command = (NdRepositoryVersionCommand) commandTable
                .get("com.blaze.repository.version.command.admin");
        if (command == null) {
            command = (NdRepositoryVersionCommand) commandTable
                    .get("com.blaze.repository.version.command.unlock");            
        }
        insertCvsRootOption(command);
        if (command == null) {
            throw new NdRepositoryVersionException(NdStrings.formatOne(
                "VersionCommandNotConfigured",
                "com.blaze.repository.version.command.admin"));
        }
        // The version option is also turned off, so the unlock applies to the base revision's
        // lock.
        NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.lock"))) {
                    // Set this back to false, if it was admin
                    cmdOption[i].setRequired(false);
                } else if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.unlock"))) {
                    cmdOption[i].setRequired(true);
                } else if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.version"))) {
                    cmdOption[i].setRequired(false);
                }
            }
        }
        // Admin and unlock are both in the attribute list, so the side file is unlocked too.
        String[] retVal = executeOnEntry(aRepositoryEntry, command);
        if (resultParser != null) {
            returnedResultSet = resultParser.parse(retVal);
        } else {
            returnedResultSet.setCommandOutput(retVal);
        }
        finishCommand(returnedResultSet, aRepositoryEntry, command);
        return returnedResultSet;
    }
    
    /**
     * Shared body of update and getOutdatedStatusInfos. It sets the recursive and branch options,
     * runs the command, puts the entry's path in front of each result's path, and throws with all
     * results as data on a merge conflict or on failure.
     */
    private NdRepositoryVersionStatusResultSet[] runUpdate(NdRepositoryEntry aRepositoryEntry,
        NdRepositoryVersionCommand command, boolean status)
        throws NdRepositoryVersionException
    {
        NdRepositoryVersionStatusResultSet[] returnedResultSets = null;
        String[] retVal = null;
        insertCvsRootOption(command);
        NdScmCmdOption[] cmdOption = ((NdScmCommand) command).getOption();
        if (cmdOption != null && cmdOption.length > 0) {
            for (int i = 0; i < cmdOption.length; i++) {
                String key = cmdOption[i].getOptionKey();
                // status true turns the recursive option off; false turns it on.
                if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.recursive"))) {
                    if (status) {
                        cmdOption[i].setRequired(false);
                    } else {
                        cmdOption[i].setRequired(true);
                    }
                } else if ((key != null)
                        && (key.equalsIgnoreCase(
                            "com.blaze.repository.version.option.branch"))) {
                    // A non-empty branch is passed with the update; otherwise the branch option is
                    // turned off.
                    if (branch != null && branch.length() != 0) {
                        cmdOption[i].setValue(branch);
                        cmdOption[i].setRequired(true);
                    } else {
                        cmdOption[i].setRequired(false);
                    }
                }
            }
        }

        // Directories run from inside the selected directory.
        if (!(aRepositoryEntry instanceof NdRepositoryItem)) {
            ((NdScmCommand) command).setGoSelectedDirectory(true);
        }

        retVal = null;
        retVal = executeOnEntry(aRepositoryEntry, command);

        if (resultParser != null) {
            // Without a parser, a single raw result is built, carrying the command's success.
            returnedResultSets = resultParser.parseUpdate(retVal);
        } else {
            returnedResultSets = new NdRepositoryVersionStatusResultSet[1];
            returnedResultSets[0] = new NdRepositoryVersionStatusResultSet();
            returnedResultSets[0].setCommandOutput(retVal);
            returnedResultSets[0].setSuccessful(((NdScmCommand) command).isCommandSuccessful());
        }
        // now fix the entry paths
        String[] entryPaths = getEntryPathComponents(aRepositoryEntry);
        // now see if we had a merge conflict
        for (int i = 0; i < returnedResultSets.length; i++) {
            // Every result gets the command's overall success flag, whatever the parser set.
            returnedResultSets[i].setSuccessful(((NdScmCommand) command).isCommandSuccessful());
            // prefix the parsed entry path with the entry's own path
            String[] temporaryEntry = returnedResultSets[i].getEntryPath();
            String[] fixedEntry = null;
            // For example, entry path ["/", "rules"] plus parsed ["a.rul"] gives ["/", "rules",
            // "a.rul"]. A result with no parsed path gets the entry's path alone.
            if (temporaryEntry != null && temporaryEntry.length != 0) {
                fixedEntry = new String[entryPaths.length + temporaryEntry.length];
                System.arraycopy(entryPaths, 0, fixedEntry, 0, entryPaths.length);
                System.arraycopy(temporaryEntry, 0, fixedEntry, entryPaths.length,
                    temporaryEntry.length);
            } else {
                fixedEntry = entryPaths;
            }
            returnedResultSets[i].setEntryPath(fixedEntry);
            // The first merge conflict throws at once, with all results as data, even if later
            // results are still unfixed.
            if (returnedResultSets[i].isMergeConflict()) {
                throw new NdRepositoryVersionException(returnedResultSets, NdStrings.formatOne(
                    "CommandFailed",
                    ((NdScmCommand) command).getName()));
            }
        }
        // A failure without any merge conflict also throws with all results as data.
        if (!((NdScmCommand) command).isCommandSuccessful()) {
            throw new NdRepositoryVersionException(returnedResultSets, NdStrings.formatOne(
                "CommandFailed",
                ((NdScmCommand) command).getName()));
        }
        return returnedResultSets;
    }
}
