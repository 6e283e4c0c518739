/*
 * Stores and reads an item's byte content and last-modified date in one document of the accessor's
 * root collection, found by the entry's _id. setContent compresses content above a size threshold
 * and saves a storage-type code next to it. getContent reads that code back to decide whether to
 * decompress. Both methods attach the repository's content converter and a context bound to this
 * item to the content object.
 */
package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;

import java.util.Date;

public class NdMongoRepositoryItem extends NdMongoRepositoryEntry implements NdRepositoryItem
{
	/**
	 * Dotted path into the nested attributes document, so the projection in getLastModified
	 * returns only that one field.
	 */
	private static final String innovatorLastModifiedPath = "attributes.innovatorLastModified";

	NdMongoRepositoryItem(NdMongoRepositoryDirectory parent, String name)
	{
		super(parent, name);
	}

	public NdRepositoryItemContent getContent()
		throws NdRepositoryException
	{
		NdAbstractMongoRepositoryAccessor accessor = getAccessor();

		// Fetches only the content bytes and the storage-type code, not the whole entry document.
		Object query = accessor.createDocument("_id", getId(), 1);
		Object fields = accessor.createIntDocument("content", 1, 3);
		accessor.appendInt(fields, "contentStorageType", 1);
		Object document = accessor.findOne(accessor.getRootCollection(), query, fields);

		// A missing document means the entry was removed from the store after this object was
		// created.
		if(document == null)
			throw new NdMongoRepositoryEntryDoesNotExistException(getName(), this);
		NdRepositoryItemContentDefConverterContext context = new NdRepositoryItemContentDefConverterContext(getRepository(), this);
		byte[] storedBytes = accessor.getBytes(document, "content");
		int storageType = accessor.getInt(document, "contentStorageType");
		byte[] contentBytes;

		// 0 = stored as is, 1 = stored compressed
		switch(storageType)
		{
		// The codes must match those written by setContent; any other value is reported as an
		// unsupported storage type.
		case 0:
			contentBytes = storedBytes;
			break;

		case 1:
			contentBytes = getRepository().getCompressConverter().convertContentOnRead(context, storedBytes);
			break;

		default:
			throw new NdMongoRepositoryEntryException(NdStrings.formatTwoArgs("UnsupportedItemContentStorageType", getName(), Integer.toString(storageType)), this);
		}

		NdRepositoryItemContent content = new NdRepositoryItemContent(contentBytes);
		content.setItemContentConverter(getRepository().getRepositoryItemContentConverter());
		content.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(getRepository(), this));
		return content;
	}

	public void setContent(NdRepositoryItemContent content)
		throws NdRepositoryException
	{
		try
		{
			// Any failure here, including a failed write-mode check, is wrapped by the catch below
			// as a CouldNotWriteContent error.
			checkWriteMode();

			NdMongoRepository repository = getRepository();

			content.setItemContentConverter(repository.getRepositoryItemContentConverter());

			NdRepositoryItemContentDefConverterContext context = new NdRepositoryItemContentDefConverterContext(repository, this);

			content.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(repository, this));

			byte[] rawData = content.getRawData();
			byte[] storedBytes;
			int storageType;

			// content larger than the threshold (in KB) is stored compressed
			if((rawData.length / 1024) > repository.getContentCompressionThresholdKB())
			{
				storedBytes = repository.getCompressConverter().convertContentOnWrite(context, rawData);
				storageType = 1;
			}
			else
			{
				storedBytes = rawData;
				storageType = 0;
			}

			NdAbstractMongoRepositoryAccessor accessor = getAccessor();

			Object query = accessor.createDocument("_id", getId(), 1);
			// Bytes and storage type go into one $set document, so both fields are written by the
			// single update call below.
			Object contentDocument = accessor.createBinaryDocument("content", storedBytes, 0);

			accessor.appendInt(contentDocument, "contentStorageType", storageType);

			Object update = accessor.createDocument("$set", contentDocument, 2);

			// Passes the update document to updateEntryAttributes with the current time and the
			// connection's user before the update is sent.
			updateEntryAttributes(update, null, new Date(), getRepository().getConnection().getUser());
			accessor.update(accessor.getRootCollection(), query, update, false, false);
		}
		catch(Exception e)
		{
			throw new NdMongoRepositoryEntryException(NdStrings.formatOneArg("CouldNotWriteContent", getName()), this, e);
		}
	}

	public Date getLastModified()
		throws NdRepositoryException
	{
		NdAbstractMongoRepositoryAccessor accessor = getAccessor();

		Object query = accessor.createDocument("_id", getId(), 1);
		Object fields = accessor.createIntDocument(innovatorLastModifiedPath, 1, 3);
		Object document = accessor.findOne(accessor.getRootCollection(), query, fields);

		if(document == null)
			throw new NdMongoRepositoryEntryDoesNotExistException(getName(), this);
		// The value is taken from the nested attributes document and cast to Date.
		return (Date)accessor.getValue(accessor.getValue(document, "attributes"), "innovatorLastModified");
	}

	public void setLastModified(Date lastModified)
		throws NdRepositoryException
	{
		NdAbstractMongoRepositoryAccessor accessor = getAccessor();

		Object query = accessor.createDocument("_id", getId(), 1);
		Object update = accessor.createEmptyDocument(2);

		// A null date goes through an explicit attribute with a null value, rather than through
		// the date argument.
		if(lastModified == null)
			updateEntryAttributes(update, new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("innovatorLastModified", null) }, null, null);
		else
			updateEntryAttributes(update, null, lastModified, null);
		accessor.update(accessor.getRootCollection(), query, update, false, false);
	}

	/**
	 * Readability and writability are reported without querying the store.
	 */
	public boolean isReadable()
		throws NdRepositoryException
	{
		return true;
	}

	public boolean isWritable()
		throws NdRepositoryException
	{
		return true;
	}
}
