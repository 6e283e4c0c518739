/*
 * Exposes a file in the repository as an item whose content is read and written as UTF-8 text.
 * getContent and setContent acquire an implicit lock on the item, check read or write
 * authorization (skipped when the parent directory is named "__Attic"), do the file I/O, and
 * release the lock in a finally block; setContent then fires a changed event. The deleted flag and
 * the creation user id are stored as attributes through the parent directory rather than in the
 * file itself.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryVersionAuthorizationException;
import com.quarilix.util.NdFileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

public class NdFileRepositoryItem extends NdFileRepositoryEntry implements
		NdRepositoryItem {

	NdFileRepositoryItem(NdFileRepositoryDirectory parentDir,
			NdRepositoryEntryName entryName, File dataFile)
			throws NdRepositoryException {
		super(parentDir, entryName, dataFile);
	}

	/**
	 * @see com.quarilix.repository.base.NdRepositoryItem#getContent()
	 */
	public NdRepositoryItemContent getContent() throws NdRepositoryException {
		// The lock stays null until it is acquired, so the finally block releases a lock only if
		// one was actually obtained.
		NdRepositoryImplicitLock lock = null;
		String utf8String;
		try {
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);
			
			// check authorization for read
			if (!this.getParentDirectory().getName().equals("__Attic"))
			{
				getRepository()
						.getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryItemContentReadAuthorizationRequest(
										getRepository(), this));
			}
			
			byte[] contentByte = NdFileUtil.readFileBytes(getFile());
			
			utf8String = new String(contentByte, "UTF8");
		} catch (NdRepositoryException e) {
			// Repository exceptions, including authorization refusals, pass through unchanged; any
			// other failure, such as an I/O or encoding error, is wrapped together with the item
			// name.
			throw e;
		} catch (Exception e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatOne(
					"CouldNotReadContent", getName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}
		// The content object is built after the lock has been released, with an empty first
		// argument and the decoded text as its data.
		NdRepositoryItemContent content = new NdRepositoryItemContent(
				"", utf8String);
		return content;
	}

	/**
	 * @see com.quarilix.repository.base.NdRepositoryItem#setContent(com.quarilix.repository.base.NdRepositoryItemContent)
	 */
	public void setContent(NdRepositoryItemContent content)
			throws NdRepositoryException {
		NdRepositoryImplicitLock lock = null;
		File fileHandle = null;
		try {
			lock = getRepository().getRepositoryImplicitLockManager()
					.acquireLock(this);
			
			// check authorization for write
			if (!this.getParentDirectory().getName().equals("__Attic"))
			{
				getRepository()
						.getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryItemContentWriteAuthorizationRequest(
										getRepository(), this, content));
			}
			
			// check for the mode of the repository
			checkWriteMode();

			// check to see that this file is acually writable.
			fileHandle = getFile();
			// A file that does not exist yet is allowed, since FileOutputStream creates it; only
			// an existing file that cannot be written is rejected.
			if (fileHandle.exists() && !fileHandle.canWrite()) {
				throw new NdFileEntryRepositoryException(NdStrings.formatOne(
						"ReadOnlyFileError", getName()), this);
			}
			
			// write the content
			String data = content.getData();
			// The string is encoded as UTF-8 and replaces any previous contents, because
			// FileOutputStream opens the file without append.
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(getFile()), "UTF8"));
			writer.write(data, 0, data.length());
			writer.close();
		} catch (NdRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new NdFileEntryRepositoryException(NdStrings.formatOne(
					"CouldNotWriteContent", getName()), this, e);
		} finally {
			if (lock != null) {
				getRepository().getRepositoryImplicitLockManager().releaseLock(
						lock);
			}
		}
		
		// force a notification that the item has been modified
		getRepository()
				.fireRepositoryEvent(
						new NdFileRepositoryEntryChangedEvent(getRepository(),
								this, fileHandle));
	}

	/**
	 * Uses the file's modification time; File.lastModified returns 0 for a missing file, which
	 * gives the epoch date.
	 */
	public Date getLastModified() throws NdRepositoryException {
		return new Date(getFile().lastModified());
	}

	public void setLastModified(Date lastModifiedDate)
			throws NdRepositoryException {
		// not supported
	}

	public boolean isDeleted() throws NdRepositoryException {

		// check the attribute
		String attrbNames[] = { "innovatorItemDeletedFlag" };
		NdRepositoryEntryAttribute attributes[] = getParentDirectory()
				.getRepositoryEntryAttributes(this, attrbNames);
		// An item counts as deleted only when the first returned attribute equals the deleted-flag
		// value; a missing attribute or any other value means not deleted.
		if ((attributes != null) && (attributes.length > 0)
				&& ("com.quarilix.item.flag.deleted"
						.equals(attributes[0].getAttbValue()))) {
			return true;
		}
		return false;
	}

	public void setDeleted(boolean deleted) throws NdRepositoryException {
		// Clearing the flag stores an empty value instead of removing the attribute, and isDeleted
		// reads that value as not deleted.
		String attrbValue = "";
		if (deleted) {
			attrbValue = "com.quarilix.item.flag.deleted";
		}

		// set the attributes
		NdRepositoryEntryAttribute entryAttribute = new NdRepositoryEntryAttribute(
				"innovatorItemDeletedFlag", attrbValue);
		NdRepositoryEntryAttribute entryAttributes[] = { entryAttribute };

		getParentDirectory().setRepositoryEntryAttributes(this,
				entryAttributes);
	}

	/**
	 * @see com.quarilix.repository.base.NdRepositoryItem#getCreationUserId()
	 */
	public String getCreationUserId() throws NdRepositoryException {
		String[] attrbNames = { "innovatorItemCreationId" };
		NdRepositoryEntryAttribute attributes[] = getParentDirectory()
				.getRepositoryEntryAttributes(this, attrbNames);
		// Returns null when the parent directory holds no creation-id attribute for this item.
		if ((attributes != null) && (attributes.length > 0)) {
			return attributes[0].getAttbValue();
		}
		return null;
	}

	@Override
	public boolean isReadable() throws NdRepositoryException {
		try {
			// check authorization for read
			if (!this.getParentDirectory().getName().equals("__Attic"))
			{
				getRepository()
						.getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryItemContentReadAuthorizationRequest(
										getRepository(), this));
			}
		} catch (NdRepositoryException e) {
			// An authorization refusal is rethrown wrapped as
			// NdRepositoryVersionAuthorizationException; only after the check passes does the
			// result depend on whether the file is readable.
			throw new NdRepositoryVersionAuthorizationException(e);
		}
		return getFile().canRead();
	}

	@Override
	public boolean isWritable() throws NdRepositoryException {
		try {
			// check authorization for write
			if (!this.getParentDirectory().getName().equals("__Attic"))
			{
				// The write request is built from the item's current content, so this check also
				// reads the file, taking and releasing the item lock through getContent.
				getRepository()
						.getRepositoryAuthorizationManager()
						.checkAuthorizationRequest(
								new NdRepositoryItemContentWriteAuthorizationRequest(
										getRepository(), this, this.getContent()));
			}
		} catch (NdRepositoryException e) {
			throw new NdRepositoryVersionAuthorizationException(e);
		}
		
		return getFile().canWrite();
	}
}
