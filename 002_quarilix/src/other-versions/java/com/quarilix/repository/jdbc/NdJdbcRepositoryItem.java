/*
 * Represents a stored item in the JDBC repository whose content, modification time and flags are
 * read and written through the accessor and directory attribute calls. Content access takes the
 * repository's implicit lock on the item and converts between text and bytes as UTF-8. It runs an
 * authorization check except inside the directory named "__Attic". A successful content write
 * fires a changed event. The deleted flag and creator id live in entry attributes rather than in
 * the content.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class NdJdbcRepositoryItem extends NdJdbcRepositoryEntry implements NdRepositoryItem {
	// Constructor (public).
	
	// Inputs: NdJdbcRepositoryDirectory, NdRepositoryEntryName, Object
	// Throws: NdRepositoryException
	public NdJdbcRepositoryItem(final NdJdbcRepositoryDirectory inDirectory, final NdRepositoryEntryName inName, final Object inPhysicalDescription)throws NdRepositoryException {
		super(inDirectory, inName, inPhysicalDescription);
		
		return;
	}
	
	// Constructor (package-private).
	
	NdJdbcRepositoryItem(final NdJdbcRepositoryDirectory inDirectory, final NdRepositoryEntryName inName) throws NdRepositoryException {
		// Used within the package when no physical description is known; null is passed to the
		// base constructor.
		super(inDirectory, inName, null);
		
		return;
	}	
	
	// Public.
	
	// Outputs: NdRepositoryItemContent
	// Throws: NdRepositoryException
	public NdRepositoryItemContent getContent() throws NdRepositoryException {
		NdRepositoryItemContent retVal = null;
		NdRepositoryImplicitLock lock = null;
		byte[] data = null;
		
		try {
			lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

			// Items in the "__Attic" directory are read without an authorization check; all others
			// must pass a read request first.
			if (getDirectory().getName().equals("__Attic") == false) {
				getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryItemContentReadAuthorizationRequest(getRepository(), this));
			}

			data = getJdbcRepositoryAccessor().getItemContent(this);

			// The stored bytes are decoded as UTF-8 and wrapped with an empty first argument; an
			// encoding failure becomes a repository exception naming the item.
			retVal = new NdRepositoryItemContent("", new String(data, "UTF8"));
		} catch (UnsupportedEncodingException exc) {
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotReadContent", getName()), this, exc);	
		} finally {
			if (lock != null) {
				// The lock is released whether the read succeeds or throws.
				getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
			}
		}

		return retVal;
	}
	
	// Inputs: NdRepositoryItemContent
	// Throws: NdRepositoryException
	public void setContent(final NdRepositoryItemContent inItemContent) throws NdRepositoryException {
		NdRepositoryItemContent content = null;
		NdRepositoryImplicitLock lock = null;
		
		content = inItemContent;
		
		try {
			lock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

			if (getDirectory().getName().equals("__Attic") == false) {
				getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryItemContentWriteAuthorizationRequest(getRepository(), this, inItemContent));
			}
			
			// Write mode is checked after authorization and while the lock is held, so a rejected
			// write leaves the stored content untouched.
			checkWriteMode();

			getJdbcRepositoryAccessor().setItemContent(this, content.getData().getBytes("UTF8"));
		} catch (UnsupportedEncodingException exc) {
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotWriteContent", getName()), this, exc);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
			}
		}
		
		// The changed event fires only after the lock is released and only when no exception
		// escaped the write.
		getRepository().fireRepositoryEvent(new NdJdbcRepositoryEntryChangedEvent(getRepository(), this, getKey()));
	}
	
	// Outputs: Date
	// Throws: NdRepositoryException
	public Date getLastModified() throws NdRepositoryException {
		Date retVal = null;
		
		// Delegates straight to the accessor without taking the implicit lock.
		retVal = getJdbcRepositoryAccessor().getLastModified(this);
		
		return retVal;
	}
	
	// Inputs: Date
	// Throws: NdRepositoryException
	public void setLastModified(final Date inLastModified) throws NdRepositoryException {
		getJdbcRepositoryAccessor().setLastModified(inLastModified, this);
		
		return;
	}
	
	// Outputs: boolean
	// Throws: NdRepositoryException
	public boolean isDeleted() throws NdRepositoryException {
		boolean retVal = false;
		String attbNames[] = new String[]{"innovatorItemDeletedFlag"};
		NdRepositoryEntryAttribute attbs[] = getDirectory().getRepositoryEntryAttributes(this, attbNames);
		
		// An item counts as deleted only when the first returned attribute equals the deleted-flag
		// value. A missing attribute or any other value, including the empty string written by
		// setDeleted(false), means not deleted.
		if (attbs != null && attbs.length > 0) {
			String markedDeleted = attbs[0].getAttbValue();
			if ("com.quarilix.item.flag.deleted".equals(markedDeleted)) {
				retVal=true;
			}
		}		
		
		return retVal;
	}
	
	// Inputs: boolean
	// Throws: NdRepositoryException
	public void setDeleted(final boolean inDeleted) throws NdRepositoryException {
		// Clearing the flag writes an empty value rather than removing the attribute, and
		// isDeleted reads that value as not deleted.
		String isDeleted = "";
		
		if (inDeleted) {
			isDeleted = "com.quarilix.item.flag.deleted";
		}
		
		NdRepositoryEntryAttribute attb = new NdRepositoryEntryAttribute("innovatorItemDeletedFlag", isDeleted);
				
		NdRepositoryEntryAttribute attbs[] = new NdRepositoryEntryAttribute[]{attb};
		
		getDirectory().setRepositoryEntryAttributes(this, attbs);
				
		return;
	}
	
	public String getCreationUserId() throws NdRepositoryException {
		
		String retVal = null;
		
		String attbNames[] = new String[]{"innovatorItemCreationId"};
		NdRepositoryEntryAttribute attbs[] = getDirectory().getRepositoryEntryAttributes(this, attbNames);
		
		
		// Returns null when the creation-id attribute is absent.
		if (attbs != null && attbs.length > 0) {
			retVal = attbs[0].getAttbValue();
		}

		return retVal;
	}
	
	// Outputs: boolean
	// Throws: NdRepositoryException
	public boolean isReadable() throws NdRepositoryException {
		boolean retVal = false;
		
		// Always readable.
		retVal = true;		
		
		return retVal;
	}
	
	// Outputs: boolean
	// Throws: NdRepositoryException
	public boolean isWritable() throws NdRepositoryException {
		boolean retVal = false;
		
		// Always writable.
		retVal = true;		
		
		return retVal;
	}	
}
