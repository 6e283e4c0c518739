package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryItemInfo;

/**
 * NdRmiRepositoryItemInfo is a read-only object that provides information
 * about an RMI repository item.
 */

public class NdRmiRepositoryItemInfo implements NdRepositoryItemInfo
{
  /**
   * Checkout and explicit lock are separate states, each with its own flag, user and time. All
   * nine values are fixed by the constructor.
   */
  private String itemDisplayName;
  private String itemPath;
  private String repositoryKey;
  /**
   * checkoutUser and checkoutTime are stored as given even when checkedOut is false; the same
   * holds for lockUser and lockTime against locked.
   */
  private boolean checkedOut;
  private String checkoutUser;
  private java.util.Date checkoutTime;
  private boolean locked;
  private String lockUser;
  private java.util.Date lockTime;
  /**
   * These two are the only mutable fields. They start as an empty message with printing off, so a
   * caller sees no message unless both setters are used.
   */
  private String noLockInfoMessage = "";
  private boolean printNoLockInfoMessage = false;

  /**
   * Builds an object that provides information about an RMI repository item.
   * @param displayName The item display name.
   * @param path The item path.
   * @param rKey The repository key.
   * @param checkedOut True if the item is checked out.
   * @param user The checkout user.
   * @param checkoutTime The checkout time.
   * @param locked True if the item is explicitly locked.
   * @param lockUser The lock user.
   * @param lockTime The lock time.
   */
  public NdRmiRepositoryItemInfo(String displayName,
         String path,
         String rKey,
         boolean checkedOut,
         String user,
         java.util.Date checkoutTime,
         boolean locked,
         String lockUser,
         java.util.Date lockTime)
  {
    this.itemDisplayName = displayName;
    this.itemPath = path;
    this.repositoryKey = rKey;
    this.checkedOut = checkedOut;
    this.checkoutUser = user;
    this.checkoutTime = checkoutTime;
    this.locked = locked;
    this.lockUser = lockUser;
    this.lockTime = lockTime;
  }

  /**
   * Gets the item display name.
   * @return The display name.
   */
  public String getItemDisplayName()
  {
    return itemDisplayName;
  }

  /**
   * Gets the item path.
   * @return The item path.
   */
  public String getItemPath()
  {
    return itemPath;
  }

  /**
   * Gets the item's repository key.
   * @return The repository key.
   */
  public String getRepositoryKey()
  {
    return repositoryKey;
  }

  /**
   * Indicates whether the item is checked out.
   * @return True if the item is checked out.
   */
  public boolean isCheckedOut()
  {
    return checkedOut;
  }

  /**
   * Gets the user who checked out the item.
   * @return The user name.
   */
  public String getCheckoutUser()
  {
    return checkoutUser;
  }

  /**
   * Gets the time at which the item was checked out.
   * @return                          The time.
   */
  public java.util.Date getCheckoutTime()
  {
    return checkoutTime;
  }

  /**
   * Indicates whether the item is explicitly locked.
   * @return                          True if the item is locked.
   */
  public boolean isLocked()
  {
    return locked;
  }

  /**
   * Gets the user name of the user who explicitly locked the item.
   * @return                          The user name.
   */
  public String getLockUser()
  {
    return lockUser;
  }

  /**
   * Gets the time at which the item was explicitly locked.
   * @return                          The time.
   */
  public java.util.Date getLockTime()
  {
    return lockTime;
  }

  /**
   * Indicates whether to print a message about the non-existence of lock info.
   * @return                          True if you must print a message.
   */
  public boolean isPrintNoLockInfoMessage()
  {
    // Defaults to false; it is set by whoever builds the info and is never derived from the locked
    // flag.
    return printNoLockInfoMessage;
  }

  /**
   * Controls printing of messages about the non-existence of lock info.
   * @param printNoLockInfoMessage
   */
  public void setPrintNoLockInfoMessage(boolean printNoLockInfoMessage)
  {
    this.printNoLockInfoMessage = printNoLockInfoMessage;
  }

  /**
   * Gets a message about the non-existence of repository item info.
   * @return                          The message.
   */
  public String getNoLockInfoMessage()
  {
    return noLockInfoMessage;
  }

  /**
   * Sets a message about the non-existence of repository item info.
   * @param noLockInfoMessage
   */
  public void setNoLockInfoMessage(String noLockInfoMessage)
  {
    // Any string is stored, including null, which replaces the empty default.
    this.noLockInfoMessage = noLockInfoMessage;
  }
}
