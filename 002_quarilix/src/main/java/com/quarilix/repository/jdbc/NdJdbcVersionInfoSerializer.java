/*
 * Stores and loads a version-info table as a UTF-8 item kept in the same JDBC directory and named
 * after the versioned item plus "_version_info.xml". Serializing overwrites an existing item's
 * content or creates and adds a new item. Deserializing holds the repository's implicit lock on
 * the directory while it looks up and decodes the item. Repository and encoding failures are
 * rewrapped as version exceptions. Each method casts its directory or entry to the JDBC types, so
 * only JDBC-backed objects work, and the container lookup rejects others explicitly.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionInfoTable;
import com.quarilix.repository.generic.version.NdRepositoryVersionInfoStateSerializerBase;

import java.io.UnsupportedEncodingException;

public class NdJdbcVersionInfoSerializer extends NdRepositoryVersionInfoStateSerializerBase
{
	
	public synchronized void serializeVersionInfoState(NdRepositoryDirectory nddir, NdNativeRepositoryVersionInfoTable versiontable) throws NdRepositoryVersionException
	{
		try
		{
			// The item name comes from the table's item name, so "report" is stored as
			// "report_version_info.xml", the same name deserializeVersionInfoState builds for its
			// lookup.
			String name = versiontable.getItemName() + "_version_info.xml";
			String value = serializeTable(versiontable);
			NdJdbcRepositoryAccessor accessor = ((NdJdbcRepositoryDirectory) nddir).getJdbcRepositoryAccessor();
			NdJdbcRepositoryItem item = (NdJdbcRepositoryItem) nddir.lookupRepositoryEntry(name);
			// An existing item is overwritten in place; otherwise the item object is created first
			// and then persisted through addItem with the encoded bytes.
			if(item != null)
				accessor.setItemContent(item, value.getBytes("UTF8"));
			else
			{
				item = (NdJdbcRepositoryItem) nddir.createRepositoryItem(name);
				accessor.addItem((NdJdbcRepositoryDirectory) nddir, item, value.getBytes("UTF8"), null);
			}
		}
		catch(NdRepositoryException nre)
		{
			throw new NdRepositoryVersionException(nre);
		}
		catch(UnsupportedEncodingException uee)
		{
			throw new NdRepositoryVersionException(uee);
		}
	}

	public synchronized NdNativeRepositoryVersionInfoTable deserializeVersionInfoState(NdRepositoryDirectory nddir, String itemname) throws NdRepositoryVersionException
	{
		NdNativeRepositoryVersionInfoTable versiontable;
		NdRepositoryImplicitLock lock;
		versiontable = null;
		lock = null;
		try
		{
			lock = ((NdJdbcRepositoryDirectory) nddir).getRepository().getRepositoryImplicitLockManager().acquireLock(nddir);
			NdJdbcRepositoryAccessor accessor = ((NdJdbcRepositoryDirectory) nddir).getJdbcRepositoryAccessor();
			String versioninfoitemname = itemname + "_version_info.xml";
			NdJdbcRepositoryItem item = (NdJdbcRepositoryItem) accessor.lookupEntry((NdJdbcRepositoryDirectory) nddir, versioninfoitemname);
			if(item == null)
			{
				// No version info stored yet; the lock is released below.
				return versiontable;
			}
			byte buf[] = accessor.getItemContent(item);
			// Bytes are decoded as UTF-8, the charset used when serializing, before the base class
			// parses the text back into a table.
			versiontable = deserializeTable(new String(buf, "UTF8"));
		}
		catch(NdRepositoryException ndrexc)
		{
			throw new NdRepositoryVersionException(ndrexc);
		}
		catch(UnsupportedEncodingException ueexc)
		{
			throw new NdRepositoryVersionException(ueexc);
		}
		finally {
			// Release runs on every exit path, including the early null return, and a release
			// failure is rewrapped like other repository errors.
			if (lock != null) {
                try {
                    ((NdJdbcRepositoryDirectory)nddir).getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
                } catch(NdRepositoryException ndrexc) {
                    throw new NdRepositoryVersionException(ndrexc);
                } // end catch()
            } // end if
		}
		return versiontable;
	}

	public NdRepositoryDirectory getContainerDirectory(NdRepositoryEntry entry) throws NdRepositoryVersionException
	{
		NdJdbcRepositoryEntry jdbcEntry;
		NdJdbcRepositoryDirectory jdbcDirectory;
		NdRepositoryImplicitLock lock;
		jdbcEntry = null;
		jdbcDirectory = null;
		lock = null;
		try
		{
			if(entry instanceof NdJdbcRepositoryEntry)
			{
				jdbcEntry = (NdJdbcRepositoryEntry) entry;
				// The entry is locked only while its directory is read, and the lock is released
				// in the finally block after the return value is computed.
				lock = jdbcEntry.getRepository().getRepositoryImplicitLockManager().acquireLock(jdbcEntry);
				NdRepositoryDirectory retVal = jdbcDirectory = jdbcEntry.getDirectory();
				return retVal;
			} else
			{
				// Entries from any other backend are rejected with a formatted message naming this
				// serializer.
				throw new NdRepositoryVersionException(NdStrings.formatWithOne("InvalidVersionInfoSerializer", "Jdbc version info serializer"));
			}
		}
		catch(NdRepositoryException ndrexc)
		{
			throw new NdRepositoryVersionException(ndrexc);
		}
		finally {
			if (lock != null) {
                try {
                    jdbcEntry.getRepository().getRepositoryImplicitLockManager().releaseLock(lock);
                } catch(NdRepositoryException ndrexc) {
                    throw new NdRepositoryVersionException(ndrexc);
                } // end catch()
            } // end if
		}
	}
}
