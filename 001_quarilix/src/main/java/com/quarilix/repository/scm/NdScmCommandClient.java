package com.quarilix.repository.scm;

import java.io.File;
import java.util.Map;

/**
 * Defines an interface for running SCM commands on an SCM system.
 * This interface defines these method types:
 * <ul>
 *  <li>methods that create the SCM specific commands. Commands are objects
 *   implementing the <code>NdScmCommand</code> interface.
 *  </li>
 *  <li>Additional Methods that define boolean properties of this SCM system</li>
 *  <li>lifecycle methods: initialize(...), getCommandTool() and dispose()</li>
 * </ul>
 */
public interface NdScmCommandClient
{
    /**
     * Determines, if this interface implementation supports the versioning of
     * folders along with files.
     * @return true, if versioning of folders is supported.
     */
    boolean hasVersionedFolderSupport();
    
    /**
     * Determines, if this interface implementation supports the baseline-based versioning
     * of folders along with files. If true, the parent folder for check-ins,
     * undo-checkouts and the like is added as pathFilter parameter. 
     * @return true, if the baseline based folder versioning is supported and therefore
     *  the commands are called with parent folders for any added or removed file.
     */
    boolean hasBaselineFolderSupport();
    
    
    /**
     * Determines, if this interface implementation includes the checkout of
     * a parent folder during a check-out of a file in this folder. This means
     * that it is sufficient to check out a file and the parent folder is
     * checked out automatically.
     * @return true, if this SCM supports the auto checkout of a parent
     *  folder when the corresponding file is checked out.
     */
    boolean hasAutoCheckoutParent();
    
    /**
     * Initializes this command client with a server location and a server connection.
     * @param serverLocation is the location used by this command client.
     * @param scmRepositoryConnection is the connection to the SCM server.
     */
    void initialize(File serverLocation, NdScmServerConnection scmRepositoryConnection);
    
    /**
     * Returns a command tool that executes the commands of this client.
     * @return a command tool as a possible execution handler for a specific
     *  working directory.
     */
    NdScmCommandTool getCommandTool();
    
    /**
     * Creates the SCM specific cancel-check-out command.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) that are to be unlocked
     * @return a command that unlocks all given files in the location id array.
     */
    NdScmCommand getCancelCheckOutCommand(File[] physicalResources);
    
    /**
     * Creates the SCM specific check-in command.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) that are to be checked in
     * @param comment is a comment for this check-in, e.g. a modification comment, if 
     *  the target SCM system supports such
     * @return a command that checks in all given files.
     */
    NdScmCommand getCheckInCommand(File[] physicalResources, String comment);
    
    /**
     * Creates the SCM specific versionControl command.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) to turn into versionable files
     * @param comment is a comment for this check-in, e.g. a modification comment, if 
     *  the target SCM system supports such
     * @return a command that adds the given resources to version control
     */
    NdScmCommand getVersionControlCommand(
            File[] physicalResources,
            String comment);
    
    /**
     * Creates the SCM specific is-versioned command.
     * @param physicalResource is a IO resource of any type (e.g. File-objects) to check.
     * @return a command that checks if the given resources are versioned
     */
    NdScmCommand getIsVersionedCommand(File physicalResource);
    
    /**
     * Creates the SCM specific check-out-checker command.
     * @param physicalResource is some IO resource of any type (e.g. File-object) to check.
     * @return a command to return true, if the given resource is checked out, false otherwise.
     */
    NdScmCommand getIsCheckedOutCommand(File physicalResource);
    
    /**
     * Creates the SCM specific check-out command.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) that are to be checked out.
     * @return a command that checks out all given files.
     */
    NdScmCommand getCheckOutCommand(File[] physicalResources);

    /**
     * Creates the SCM specific delete command.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) that are to be deleted
     * @return a command that deletes the versionable resources.
     */
    NdScmCommand getDeleteCommand(File[] physicalResources);
    
    /**
     * Creates the SCM specific cancel delete command.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) that are to be un-deleted
     * @return a command that un-deletes the versionable resources.
     */
    NdScmCommand getCancelDeleteCommand(File[] physicalResources);

    /**
     * Creates the command that reads the lock infos of the given resources.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) whose lock infos are read.
     * @param result is a map for the results of this command.
     * @return a command to read the lock infos.
     */
    NdScmCommand getEntryLockInfosCommand(File[] physicalResources, Map result);

    /**
     * Creates the command that reads the histories of the given resources.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) whose histories are read.
     * @param result is a map for the results of this command.
     * @return a command to read the histories.
     */
    NdScmCommand getHistoriesCommand(File[] physicalResources, Map result);

    /**
     * Creates the command that reads the status infos of the given resources.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) whose status infos are read.
     * @param result is a map for the results of this command.
     * @return a command to read the status infos.
     */
    NdScmCommand getStatusInfosCommand(File[] physicalResources, Map result);

    /**
     * Creates a command to resynchronize the current local file with its server revision.
     * @param physicalResources is a list of IO resources of any type (e.g. 
     *  File-objects) that are to be updated.
     */
    NdScmCommand getUpdateCommand(File[] physicalResources);    


    /**
     * Creates a command to resynchronize the current local file with its server revision.
     * @param physicalResource is a IO resource of any type (e.g. file objects) to be updated.
     * @param recursive is a flag indicating whether the update should repeat over all 
     *   members of the resource.
     */
    NdScmCommand getUpdateLocationCommand(
            File physicalResource, 
            boolean recursive);

	/**
     * Creates the command to fetch the file contents for a selected version.
     * @param physicalResource is a resource of any type (e.g. file objects).
     * @param versionExpr is a version identifier expression.
     * @return a command to retrieve the content for a selected version.
     */
    NdScmCommand getContentByVersionCommand(File physicalResource, String versionExpr);
    
    /**
     * This method should be called, if the command client is considered to be 
     * out of use.
     */
    void dispose();
}
