/*
 * Records a lock on a repository entry: who holds it, when it was taken, and a numeric status that
 * starts at -2 until it is set.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;

import java.util.Date;

public class NdFileRepositoryCmdEntryLockInfo extends NdRepositoryEntryLockInfo {
   public String getUserId() {
      return userId;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   /**
    * An entry counts as locked whenever a non-empty user id is set, regardless of the lock time or
    * status.
    */
   public boolean isEntryLocked() {
      if (userId == null || userId.length() == 0) {
         return false;
      } else {
         return true;
      }
   }

   public Date getLockTime() {
      return lockTime;
   }

   public void setLockTime(Date lockTime) {
      this.lockTime = lockTime;
   }

   public int getLockStatus() {
      return lockStatus;
   }

   public void setLockStatus(int lockStatus) {
      this.lockStatus = lockStatus;
   }

   private int lockStatus = -2;
   private String userId;
   private Date lockTime;
}
