package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;

import java.util.Date;

/**
 * Innovator JDBC-based repository item (instance of a file).
 *
 * JDBC-based repository stores item contents in a JDBC database server table.
 *
 */

public class NdJdbcRepositoryItem extends NdJdbcRepositoryEntry implements NdRepositoryItem {

	/**
	 * Constructs a JDBC repository item with given a directory, name, and key.
	 */
	public NdJdbcRepositoryItem(NdJdbcRepositoryDirectory directory, String name, Object key) {
		// The key is stored as given and passed unchanged to the accessor on every read and write.
		super(directory, name, key);
	}

	/**
	 * Constructs a JDBC repository item with given a directory and name.
	 */
	NdJdbcRepositoryItem(NdJdbcRepositoryDirectory directory, String name) {
		// This constructor leaves the key null. getContent and setContent hand getKey() to the
		// accessor as it is.
		super(directory, name, null);
	}

	/**
	 * Returns repository item content reading it from the database table.
	 */
	public NdRepositoryItemContent getContent() throws NdRepositoryException {
		// Only reads open a connection on demand here. setContent has no such check before calling
		// the accessor.
		if (!getJdbcRepository().isConnected()) {
			getJdbcRepository().openConnection(1);
		}
		byte[] content;
		try {
			content = getJdbcRepositoryAccessor().getKeyItemContent(getKey());
		} catch (NdRepositoryException ex) {
			// Rewraps the accessor failure so the message names this item, and passes the original
			// exception along.
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotReadContent",getName()), this, ex);
		}
		NdRepositoryItemContent itemContent = new NdRepositoryItemContent(content);
		itemContent.setItemContentConverter(getJdbcRepository().getRepositoryItemContentConverter());
		itemContent.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(getJdbcRepository(),this));
		return itemContent;
	}

	/**
	 * Sets repository item content writing it to the database table.
	 */
	public void setContent(NdRepositoryItemContent itemContent) throws NdRepositoryException {
		try {
			checkWriteMode();
			// The converter and context are attached before getRawData() is called. Keep this
			// order so the bytes written are produced with this repository's converter.
			itemContent.setItemContentConverter(getJdbcRepository().getRepositoryItemContentConverter());
			itemContent.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(getJdbcRepository(),this));
			getJdbcRepositoryAccessor().setKeyItemContent(getKey(), itemContent.getRawData());
		} catch (NdRepositoryException ex) {
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotWriteContent",getName()), this, ex);
		}
		// This runs only after the content write succeeded, and only for a non-empty user. A
		// failure here is not wrapped in the CouldNotWriteContent exception.
		String user = getJdbcRepository().getUser();
		if (user != null && user.length() > 0) {
			NdRepositoryEntryAttribute attr1 = new NdRepositoryEntryAttribute(
				"innovatorLastModifiedUser",
				user);
			NdRepositoryEntryAttribute[] attrs = { attr1 };
			getContainerDirectory().setRepositoryEntryAttributes(this, attrs);
		}
	}

	/**
	 * Returns repository item last modified date reading it from the database table.
	 */
	public Date getLastModified() throws NdRepositoryException {
		return getJdbcRepositoryAccessor().getLastModified(this);
	}

	/**
	 * Sets repository item last modified date writing it to the database table.
	 */
	public void setLastModified(Date date) throws NdRepositoryException {
		getJdbcRepositoryAccessor().setLastModified(date, this);
	}

	/**
	 * Returns true - repository item is always readable.
	 */
	public boolean isReadable() throws NdRepositoryException {
		return true;
	}

	/**
	 * Returns true - repository item is always writable.
	 */
	public boolean isWritable() throws NdRepositoryException {
		return true;
	}

}
