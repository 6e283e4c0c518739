package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLabelResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;

import java.util.Hashtable;

/**
 * Abstract base for a version manager; it adds no state or behavior beyond the command and option
 * names and the abstract operations below. The names are compile-time constants, so classes that
 * use them hold the string itself and see a changed value only once they are rebuilt.
 */
public abstract class NdFileCMRepositoryVersionManager
implements NdRepositoryVersionManager
{

    /**
     * Defines the version control command "add".
     */
    public static final String VERSION_CONTROL_COMMAND_ADD = "com.blaze.repository.version.command.add";

    /**
     * Defines the version control command "edit".
     */
    public static final String VERSION_CONTROL_COMMAND_EDIT = "com.blaze.repository.version.command.edit";

    /**
     * Defines the version control command "unedit".
     */
    public static final String VERSION_CONTROL_COMMAND_UNEDIT = "com.blaze.repository.version.command.unedit";

    /**
     * Defines the version control command "difference".
     */
    public static final String VERSION_CONTROL_COMMAND_DIFFERENCE = "com.blaze.repository.version.command.difference";

    /**
     * Defines the version control command "history".
     */
    public static final String VERSION_CONTROL_COMMAND_HISTORY = "com.blaze.repository.version.command.history";

    /**
     * Defines the version control command "label".
     */
    public static final String VERSION_CONTROL_COMMAND_LABEL = "com.blaze.repository.version.command.label";

    /**
     * Defines the version control command "commit".
     */
    public static final String VERSION_CONTROL_COMMAND_COMMIT = "com.blaze.repository.version.command.commit";

    /**
     * Defines the version control command "refresh".
     */
    public static final String VERSION_CONTROL_COMMAND_REFRESH = "com.blaze.repository.version.command.refresh";

    /**
     * Defines the version control command "admin".
     */
    public static final String VERSION_CONTROL_COMMAND_ADMIN = "com.blaze.repository.version.command.admin";

    /**
     * Defines the version control command "status".
     */
    public static final String VERSION_CONTROL_COMMAND_STATUS = "com.blaze.repository.version.command.status";

    /**
     * Defines the version control command "create".
     */
    public static final String VERSION_CONTROL_COMMAND_CREATE = "com.blaze.repository.version.command.create";
    
    /**
     * Defines the version control command "checkin".
     */
    public static final String VERSION_CONTROL_COMMAND_CHECKIN = "com.blaze.repository.version.command.checkin";
    
    /**
     * Defines the version control command "checkout".
     */
    public static final String VERSION_CONTROL_COMMAND_CHECKOUT = "com.blaze.repository.version.command.checkout";
    
    /**
     * Defines the version control command "cancelcheckout".
     */
    public static final String VERSION_CONTROL_COMMAND_CANCEL_CHECKOUT = "com.blaze.repository.version.command.cancelcheckout";

    /**
     * Defines the version control command "lslock".
     */
    public static final String VERSION_CONTROL_COMMAND_LSLOCK = "com.blaze.repository.version.command.lslock";
    
    /**
     * Defines the version control command "login".
     */
    public static final String VERSION_CONTROL_COMMAND_LOGIN = "com.blaze.repository.version.command.login";
    
    /**
     * Defines the version control command "lock".
     */
    public static final String VERSION_CONTROL_COMMAND_LOCK = "com.blaze.repository.version.command.lock";

    /**
     * Defines the version control command "unlock".
     */
    public static final String VERSION_CONTROL_COMMAND_UNLOCK = "com.blaze.repository.version.command.unlock";
    
    /**
     * Name for the getEntryByVersion command; the suffix keeps its capitals, so it differs from a
     * lower-case spelling of the same words.
     */
    public static final String VERSION_CONTROL_COMMAND_GET_ENTRY_BY_VERSION = "com.blaze.repository.version.command.getEntryByVersion";

    /**
     * Defines the version control command "statusCheck".
     */
    public static final String VERSION_CONTROL_COMMAND_STATUS_CHECK = "com.blaze.repository.version.command.statusCheck";

    /**
     * Defines the version control command "populateRepository".
     */
    public static final String VERSION_CONTROL_COMMAND_POPULATE_REPOSITORY = "com.blaze.repository.version.command.populateRepository";

    /**
     * The next two command names share the prefix of the rest; each value must stay distinct from
     * every other command name here, or the two commands could not be told apart.
     */
    public static final String VERSION_CONTROL_COMMAND_CHANGE_FILE_MODE = "com.blaze.repository.version.command.changeFileMode";
    
    public static final String VERSION_CONTROL_COMMAND_GET_OUTDATED_STATUS = "com.blaze.repository.version.command.getOutdatedStatus";

    /**
     * Defines the version control option "message".
     */
    public static final String VERSION_CONTROL_OPTION_MESSAGE = "com.blaze.repository.version.option.message";

    /**
     * Defines the version control option "delete label".
     */
    public static final String VERSION_CONTROL_OPTION_DELETE_LABEL = "com.blaze.repository.version.option.deleteLabel";

    /**
     * Defines the version control option "set label".
     */
    public static final String VERSION_CONTROL_OPTION_SET_LABEL = "com.blaze.repository.version.option.setLabel";

    /**
     * Defines the version control option "version".
     */
    public static final String VERSION_CONTROL_OPTION_VERSION = "com.blaze.repository.version.option.version";

    /**
     * Defines the version control option "version2".
     */
    public static final String VERSION_CONTROL_OPTION_VERSION2 = "com.blaze.repository.version.option.version2";
    
    /**
     * Defines the version control option "recursive".
     */
    public static final String VERSION_CONTROL_OPTION_RECURSIVE = "com.blaze.repository.version.option.recursive";

    /**
     * Defines the version control option "locally".
     */
    public static final String VERSION_CONTROL_OPTION_LOCALLY = "com.blaze.repository.version.option.locally";
    
    /**
     * Defines the version control option "unlock".
     */
    public static final String VERSION_CONTROL_OPTION_UNLOCK = "com.blaze.repository.version.option.unlock";
    
    /**
     * Defines the version control option "lock".
     */
    public static final String VERSION_CONTROL_OPTION_LOCK = "com.blaze.repository.version.option.lock";

    /**
     * Name of the SCM-Option "content".
     */
    public static final String	VERSION_CONTROL_OPTION_CONTENT	= "com.blaze.repository.version.option.content";

    /**
     * Name of the SCM-Option "location".
     */
    public static final String	VERSION_CONTROL_OPTION_LOCATION	= "com.blaze.repository.version.option.location";
    
    /**
     * Defines the version control option "root".
     */
    public static final String VERSION_CONTROL_OPTION_ROOT = "com.blaze.repository.version.option.root";

    /**
     * Defines the version control option "branch".
     */
    public static final String VERSION_CONTROL_OPTION_BRANCH	= "com.blaze.repository.version.option.branch";

	/**
	 * Check-out, its cancellation and check-in each act on a single item; only checkIn carries a
	 * comment.
	 */
	public abstract NdRepositoryVersionResultSet checkOut(
			NdRepositoryItem item) throws NdRepositoryVersionException;
	
	public abstract NdRepositoryVersionResultSet cancelCheckOut(
			NdRepositoryItem item) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionResultSet checkIn(
			NdRepositoryItem item, 
			String comment) throws NdRepositoryVersionException;

	/**
	 * Determines whether the manager supports a private workspace.
	 * 
	 * @return <code>true</code> if supports private workspace, otherwise <code>false</code>
	 */
	public abstract boolean isPrivateWorkspaceSupported();
	
	/**
	 * Takes any entry, not only a directory, whatever the parameter name suggests.
	 */
	public abstract NdRepositoryVersionLockResultSet getEntryLockInfo(
			NdRepositoryEntry repositoryDirectory) throws NdRepositoryVersionException;

	/**
	 * serviceProperties is a raw Hashtable, so keys and values are not type-checked here;
	 * Hashtable also rejects null keys and values, so absence cannot be passed as null.
	 */
	public abstract NdRepositoryVersionResultSet create(
			Hashtable serviceProperties) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionResultSet delete(
			NdRepositoryItem item) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionHistoryResultSet getHistory(
			NdRepositoryItem item) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionLabelResultSet getLabel(
			NdRepositoryItem item) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionResultSet populateRepository(
			Hashtable serviceProperties) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionStatusResultSet getStatusInfo(
			NdRepositoryItem item) throws NdRepositoryVersionException;

	/**
	 * Both bulk operations take an entry and return an array of result sets rather than a single
	 * one.
	 */
	public abstract NdRepositoryVersionResultSet[] update(
			NdRepositoryEntry repositoryDirectory,
			boolean downloadContent) throws NdRepositoryVersionException;
	
	public abstract NdRepositoryVersionResultSet[] releaseCheckedOutItems(
			NdRepositoryEntry repositoryDirectory,
			String comment) throws NdRepositoryVersionException;

	/**
	 * version is a plain string whose format is left to the implementation.
	 */
	public abstract NdRepositoryItem getEntryByVersion(
			NdRepositoryItem item2, 
			String version) throws NdRepositoryVersionException;
	
	public abstract boolean isScmServerConnected() throws NdRepositoryVersionException;

	/**
	 * Decides from a plain array of service parameters; their meaning and order are not fixed by
	 * this type.
	 */
	public abstract boolean isVersioned(String[] serviceParameter) throws NdRepositoryVersionException;
	
	public abstract NdRepositoryVersionResultSet restore(NdRepositoryItem item, String version) throws NdRepositoryVersionException;

	/**
	 * Each label operation has two forms; the shorter one omits the version and leaves which
	 * version applies to the implementation.
	 */
	public abstract NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem item, String version, 
			String label) throws NdRepositoryVersionException;
	
	public abstract NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem item, 
			String label) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionLabelResultSet deleteLabel(NdRepositoryItem item, String version, 
			String label) throws NdRepositoryVersionException;
	
	public abstract NdRepositoryVersionLabelResultSet deleteLabel(NdRepositoryItem item, 
			String label) throws NdRepositoryVersionException;
	
	/**
	 * versionFrom and versionTo are the two ends of the comparison; the one- and zero-version
	 * forms below leave those ends to the implementation.
	 */
	public abstract NdRepositoryVersionResultSet difference(NdRepositoryItem item, String versionFrom,
			String versionTo) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionResultSet difference(NdRepositoryItem item,
			String version) throws NdRepositoryVersionException;

	public abstract NdRepositoryVersionResultSet difference(NdRepositoryItem item)
			throws NdRepositoryVersionException;

	/**
	 * The outdated-status query accepts any entry, while getStatusInfos below requires a
	 * directory; in both, recursive selects whether nested entries are included.
	 */
	public abstract NdRepositoryVersionStatusResultSet[] getOutdatedStatusInfos(
			NdRepositoryEntry repositoryEntry, 
			boolean recursive) throws NdRepositoryVersionException;
	
	public abstract NdRepositoryVersionStatusResultSet[] getStatusInfos(
			NdRepositoryDirectory directory, 
			boolean recursive) throws NdRepositoryVersionException;

}
