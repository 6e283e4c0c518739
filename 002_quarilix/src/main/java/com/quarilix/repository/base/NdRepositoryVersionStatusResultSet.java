/*
 * Carries the status of one repository entry as returned by NdRepositoryVersionManager's status
 * operations, on top of the success flag, paths, current version id and command output inherited
 * from NdRepositoryVersionResultSet. An integration fills it through the setters: version and
 * checkout status as int codes, working version id, checked-out user and timestamp, and three
 * deletion flags. Callers then read it through the is... predicates. The two status codes live in
 * separate fields, so the same number means different things in each: 1 is
 * LOCALLY_CREATED_BY_THIS_USER as a version status but CHECKED_OUT_BY_THIS_USER as a checkout
 * status.
 */
package com.quarilix.repository.base;

import java.util.Date;

/**
 * This is the class that is returned from the status operations of
 * NdRepositoryVersionManager. Team integrators should fill in the class
 * variables from the result that comes back from the command line parsing
 * that was done.
 * 
 * */

public class NdRepositoryVersionStatusResultSet extends
		NdRepositoryVersionResultSet
{

	/**
	 * Constants to set version status information for NdRepositoryVersionStatusResultSet
	 * instance using setVersionStatus() method.
	 */
	public static final int LOCALLY_CREATED_BY_THIS_USER = 1;

	public static final int LOCALLY_CREATED_BY_ANOTHER_USER = 2;
	
	public static final int LOCALLY_MODIFIED_BY_THIS_USER = 3;
	
	public static final int LOCALLY_MODIFIED_BY_ANOTHER_USER = 4;
	
	public static final int UP_TO_DATE = 5;
	
	public static final int IS_NOT_LOCAL = 6;
	
	public static final int NEEDS_UPDATE = 7;

	/**
	 * Constants to set checkout status information for NdRepositoryVersionStatusResultSet
	 * instance using setCheckoutStatus() method.
	 */
	public static final int CHECKED_OUT_BY_THIS_USER = 1;

	public static final int CHECKED_OUT_BY_THIS_USER_IN_ANOTHER_WORKSPACE = 2;
	
	public static final int CHECKED_OUT_BY_ANOTHER_USER = 3;

	public static final int NOT_CHECKED_OUT = 4;

	
	/**
	 * Each version predicate compares versionStatus with exactly one constant, so at most one of
	 * them is true at a time, and while the field still holds its default of -1 all of them return
	 * false.
	 */
	public boolean isLocallyCreatedByThisUser()
	{
		if( versionStatus == LOCALLY_CREATED_BY_THIS_USER)	
			return true;
		return false;
	}
	
	public boolean isLocallyCreatedByAnotherUser()
	{
		if( versionStatus == LOCALLY_CREATED_BY_ANOTHER_USER)	
			return true;
		return false;
	}
	
	public boolean isLocallyModifiedByThisUser()
	{
		if( versionStatus == LOCALLY_MODIFIED_BY_THIS_USER)	
			return true;
		return false;
	}
	
	public boolean isLocallyModifiedByAnotherUser()
	{
		if( versionStatus == LOCALLY_MODIFIED_BY_ANOTHER_USER)	
			return true;
		return false;
	}
	
	public boolean isUpToDate()
	{
		if( versionStatus == UP_TO_DATE)	
			return true;
		return false;
	}
	
	public boolean isNotLocal()
	{
		if( versionStatus == IS_NOT_LOCAL)	
			return true;
		return false;
	}
	
	public boolean isUpdateNeeded()
	{
		if( versionStatus == NEEDS_UPDATE)	
			return true;
		return false;
	}
	
	/**
	 * Checkout predicates read only checkoutStatus, independently of versionStatus, so an entry
	 * can be, for example, both LOCALLY_MODIFIED_BY_THIS_USER and CHECKED_OUT_BY_ANOTHER_USER.
	 */
	public boolean isCheckedOutByThisUser()
	{
		if( checkoutStatus == CHECKED_OUT_BY_THIS_USER)	
			return true;
		return false;
	}
	
	public boolean isCheckedOutByThisUserInAnotherWorkspace()
	{
		if( checkoutStatus == CHECKED_OUT_BY_THIS_USER_IN_ANOTHER_WORKSPACE)	
			return true;
		return false;
	}
	
	public boolean isCheckedOutByAnotherUser()
	{
		if( checkoutStatus == CHECKED_OUT_BY_ANOTHER_USER)	
			return true;
		return false;
	}
	
	public boolean isNotCheckedOut()
	{
		if( checkoutStatus == NOT_CHECKED_OUT )	
			return true;
		return false;
	}

	public boolean isLocallyDeleted()
	{
		return locallyDeleted;
	}

	public void setLocallyDeleted(boolean locallyDeleted)
	{
		this.locallyDeleted = locallyDeleted;
	}

	public boolean isLocallyRestored()
	{
		return locallyRestored;
	}

	public void setLocallyRestored(boolean locallyRestored)
	{
		this.locallyRestored = locallyRestored;
	}

	public boolean isGloballyDeleted()
	{
		return globallyDeleted;
	}

	public void setGloballyDeleted(boolean globallyDeleted)
	{
		this.globallyDeleted = globallyDeleted;
	}

	/**
	 * Local deletion wins outright, while a global deletion counts only if not locally restored:
	 * locallyDeleted true gives true; globallyDeleted true with locallyRestored true gives false;
	 * globallyDeleted true with locallyRestored false gives true; all three false gives false.
	 */
	public boolean isLogicallyDeleted()
	{
		if (isLocallyDeleted()
				|| ((isGloballyDeleted() && !isLocallyRestored())))
			return true;
		return false;
	}

	/**
	 * @return the workingVersionId
	 */
	public String getWorkingVersionId()
	{
		return workingVersionId;
	}

	/**
	 * @param workingVersionId the workingVersionId to set
	 */
	public void setWorkingVersionId(String workingVersionId)
	{
		this.workingVersionId = workingVersionId;
	}

	/**
	 * @return the checkedOutUserId
	 */
	public String getCheckedOutUserId()
	{
		return checkedOutUserId;
	}

	/**
	 * @param checkedOutUserId the checkedOutUserId to set
	 */
	public void setCheckedOutUserId(String checkedOutUserId)
	{
		this.checkedOutUserId = checkedOutUserId;
	}

	/**
	 * @return the checkedOutTimestamp
	 */
	public Date getCheckedOutTimestamp()
	{
		return checkedOutTimestamp;
	}

	/**
	 * @param checkedOutTimestamp the checkedOutTimestamp to set
	 */
	public void setCheckedOutTimestamp(Date checkedOutTimestamp)
	{
		this.checkedOutTimestamp = checkedOutTimestamp;
	}
	
	/**
	 * Takes any int without a range check; only 1 to 7 match a version predicate, so any other
	 * value, including a checkout constant above 7, leaves every one of them false.
	 */
	public void setVersionStatus(int versionStatus)
	{
		this.versionStatus = versionStatus;
	}
	/**
	 * Expects one of the four checkout constants, 1 to 4; since these overlap numerically with the
	 * version constants, passing the wrong group is not detected and silently changes meaning.
	 */
	public void setCheckoutStatus(int checkoutStatus)
	{
		this.checkoutStatus = checkoutStatus;
	}

	/**
	 * -1 matches no constant, marking a status that an integration has not set yet.
	 */
	private int versionStatus = -1;
	private int checkoutStatus = -1;
	private String workingVersionId;
	private String checkedOutUserId;
	private Date checkedOutTimestamp;

	/**
	 * All three start false, so isLogicallyDeleted returns false until a setter changes them.
	 */
	private boolean locallyDeleted = false;
	private boolean locallyRestored = false;
	private boolean globallyDeleted = false;
	
}
