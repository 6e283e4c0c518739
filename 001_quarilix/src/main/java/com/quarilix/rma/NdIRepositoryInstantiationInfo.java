package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.web.NdHttpSession;

/**
 * Per-user view of one repository item: its location, versions, lock and history, plus predicates
 * saying whether the item is checked out or locally created, and by whom.
 */
public interface NdIRepositoryInstantiationInfo
{

/**
* Returns location of the content
*/
public NdLocation getLocation();

/**
* Get a repository item
*/
public NdPromEntry getItem();

/**
* Returns NdRepositoryVersionResultSet result set with the status 
* details of this version of item.
*/
public NdRepositoryVersionResultSet getItemStatus();

/**
* Returns NdRepositoryEntryLockInfo which details
* the lock information for the repository entry
*/
public NdRepositoryEntryLockInfo getLockInfo();

/**
* Get the current version Id of the item.
*/
public String getVersionId();


/**
* Returns the version history of the repository item.
*/
public NdRepositoryVersionHistory getItemHistory();

/**
* Returns true if this item is not checked out by anyone.
* 
* @return boolean if the item is not checked out by anybody.
*/
public boolean isNotCheckedOut();

/**
* Returns true if this item is checked out by this User.
* 
* @return boolean if the item is checked out by this User
*/
public boolean isCheckedOutByThisUser();

/**
* Returns true if this item is locally created by this user.
* 
* @return boolean if the item is locally created for this user
*/
public boolean isLocallyCreatedByThisUser();

/** 
* Returns true if the item is locally created by another user.
* 
* @return boolean is the item locally created by another
*/
public boolean isLocallyCreatedByAnotherUser();

/**
* Returns true if this item is checked out by this User in another workspace.
* 
* @return boolean if this item is checked out by this User in another workspace
*/
public boolean isCheckedOutByThisUserInAnotherWorkspace();

/**
* Returns true if the item has been checked out by another user
* 
* @return boolean if the item has been checked out by another user.
*/
public boolean isCheckedOutByAnotherUser();

/**
* Returns true if this item is locally modified by this user.
* 
* @return boolean if this item is locally modified by this user
*/
public boolean isLocallyModifiedByThisUser();

/**
* Get the current version Id in the users workspace of the item.
*/
public String getWorkingVersionId();

/**
 * Returns the Id of the user who created the item.
 */
public String getCreationUserId();
/**
* Returns the Id of the User who checked out this Item.
* 
* @return the String name of the User who check out the item.
*/
public String getCheckedOutUserId();

/**
* Returns the Id of the user
*/
public String getUserId();

/**
* Returns the last modified date, formatted.
*/
public String getFormattedLastModifiedDate(NdHttpSession session) throws NdRMAException;

}
