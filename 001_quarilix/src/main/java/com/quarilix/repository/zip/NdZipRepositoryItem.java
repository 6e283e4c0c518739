package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;

import java.text.DateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;

/**
 * <code>NdZipRepositoryItem</code> represents ND Repository Item that is
 * backed by Zip archive.
 * @see     NdRepositoryItem
 * @see     NdRepositoryItemContent
 */
public class NdZipRepositoryItem		extends  NdZipRepositoryEntry
										implements NdRepositoryItem {

	/**
	 * Zip Repository Item constructor (package-private). Its is not supposed to be
	 * exposed publicly because it will be instantiated and managed only by
	 * the repository itself, which is the only entity that supposed to expose
	 * repository items to the users' program.
	 * @param	parentDirectory		repository directory that is using this item
	 * @param	name				name of this item
	 * @param	physicalDescription	physical description of this item
	 */
	NdZipRepositoryItem(
		NdZipRepositoryDirectory	parentDirectory,
		String						name,
		ZipEntry					physicalDescription				) {

		super(parentDirectory, name, physicalDescription);
	}


	/**
	 * returns ND Repository Item Content for this item. ND Repository Items
	 * allow storing arbitrarily named and valued attributes, which can be
	 * set, get, and viewed independently from the repository item content
	 * separately. This module stores such attributes within the zip archive.
	 *
	 * @return			ND Repository Item Content for this item
	 *
	 * @throws	NdRepositoryException	thrown in case the ND repository framework attempts to
	 *							return details about
	 *							non-existing or not accessible repository entry, repository
	 *							entry of the wrong type, or in any other case of repository
	 *							malfunction
	 * @see			NdRepositoryItemContent
	 */
	public NdRepositoryItemContent getContent(					) throws NdRepositoryException {
		// The entry is read from the archive on every call, and each call returns a new content
		// object, so changes to one returned object do not reach another.
		NdZipRepositoryEntryAccessor		accessor	=  getRepository(					).getEntryAccessor(	);
		ZipEntry							zipEntry	= (ZipEntry)getPhysicalDescription(	);
		byte[]								bytes		=  accessor.readEntryBytes(zipEntry.getName(		));
		NdRepositoryItemContent				content		= new NdRepositoryItemContent(bytes				);
			   // Attaches this repository's converter and a context naming this item; setContent
			   // attaches the same pair, so content read here and content written back use the
			   // same converter.
			   content.setItemContentConverter(
			   	getRepository(										).getRepositoryItemContentConverter(		)
			   );
		      content.setItemContentConverterContext(
		      	new NdRepositoryItemContentDefConverterContext(	getRepository(), this												)
		      );
		return content;
	}


	/**
	 * Refreshes/Stores ND Repository Item Content for this item. ND Repository Items
	 * allow storing arbitrarily named and valued attributes, which can be
	 * set, get, and viewed independently from the repository item content
	 * separately. This module stores such attributes within the zip archive.
	 *
	 * @param		content					values to be stored as the content of this repository item
	 *
	 * @throws	NdRepositoryException	thrown in case the ND repository framework attempts to
	 *							return details about
	 *							non-existing or not accessible repository entry, repository
	 *							entry of the wrong type, or in any other case of repository
	 *							malfunction
	 * @see			NdRepositoryItemContent
	 */
	public void setContent(
		NdRepositoryItemContent content						) throws NdRepositoryException {
		// The caller's content object is changed: any converter or context it already carried is
		// replaced with this repository's before its raw data is taken.
		content.setItemContentConverter(
			getRepository(							).getRepositoryItemContentConverter(	)
		);
		content.setItemContentConverterContext(
			new NdRepositoryItemContentDefConverterContext(	getRepository(), this											)
		);
		NdZipRepositoryEntryAccessor	accessor 	=  getRepository(				).getEntryAccessor(				);
		ZipEntry						zipEntry	= (ZipEntry)getPhysicalDescription(	);
		byte[]							bytes		= content.getRawData(								);
		// Writes one entry under the zip entry's own name; the name and byte arrays pair up by
		// index, so they must stay the same length.
		accessor.writeEntries(
			new String[]{zipEntry.getName()},
			new byte[][]{bytes},
			false
		)	;
		// The timestamp is stamped only after writeEntries returns, so a failed write throws
		// before the attribute changes.
		NdRepositoryEntryAttribute[]	attbs		= {
			new NdRepositoryEntryAttribute("innovatorLastModified", DateFormat.getInstance().format(new java.util.Date()))
		};
		getContainerDirectory(				)
			.setRepositoryEntryAttributes(
				this,
				attbs
			);
	}


	/**
	 * returns timestamp when this entry has been modified the last time.
	 * This module stores this time as <code>java.text.DateFormat.getInstance().format()</code>
	 * formatted string with <code>innovatorLastModified</code> as an attribute name
	 *
	 * @return			last time this entry has been modified
	 *
	 * @throws	NdRepositoryException	thrown in case ND Repository Framework detects any
	 *							repository malfunction
	 */
	public Date getLastModified(		) throws NdRepositoryException {

		// Get attribute

		NdRepositoryEntryAttribute[]	attbs		=
			NdRepositorySupport
			.getRepositoryEntryAttributes(
				this,
				new String[]{
					"innovatorLastModified"
				}
			);
		// Only the first returned attribute is used. A null value also ends in the catch below,
		// since DateFormat.parse throws on null and the catch takes any Exception.
		String	timestamp	= attbs[0].getAttbValue();

		// Parse timestamp

		try {
			// DateFormat.getInstance uses the default locale's short date and time style, so
			// seconds are dropped: 10:15:42 reads back as 10:15:00. A value written under a
			// different default locale may fail to parse.
			return (DateFormat.getInstance().parse(timestamp));
		} catch(Exception e) {
			// Every parse failure becomes NdRepositoryException carrying the raw stored string.
			throw new NdRepositoryException(
				NdStrings.format(
					"IllegalFormatOfLastModifiedDate",
					timestamp
				)
			);
		}
	}


	/**
	 * stores timestamp when this entry has been modified the last time.
	 * This module stores this time as <code>java.text.DateFormat.getInstance().format()</code>
	 * formatted string with <code>innovatorLastModified</code> as an attribute name
	 *
	 * @param	date		last modified date
	 *
	 * @throws	NdRepositoryException	thrown in case ND Repository Framework detects any
	 *							repository malfunction
	 */
	public void setLastModified(
		Date	date							) throws NdRepositoryException {
		// Must use the same format as setContent and getLastModified, or the stored value will not
		// parse back.
		NdRepositoryEntryAttribute[]	attbs		= {
			new NdRepositoryEntryAttribute("innovatorLastModified", DateFormat.getInstance().format(date))
		};
		getContainerDirectory(				)
			.setRepositoryEntryAttributes(
				this,
				attbs
			);
	}


	/**
	 * returns <code>true</code> for Repository Item Entry that is fully readable / retrivable.
	 * This module returns always <code>true</code>.
	 *
	 * @throws	NdRepositoryException	thrown in case ND Repository Framework detects any
	 *							repository malfunction
	 * @return			<code>true</code> if entry is readable, <code>false</code> otherwise
	 */
	public boolean isReadable(			) throws NdRepositoryException {
		// Constant; the archive state is not checked.
		return true;
	}


	/**
	 * returns <code>true</code> for Repository Entry that can be modified by this API.
	 * This module returns always <code>true</code>.
	 *
	 * @throws	NdRepositoryException	thrown in case ND Repository Framework detects any
	 *							repository malfunction
	 * @return			<code>true</code> if entry is writable, <code>false</code> otherwise
	 */
	public boolean isWritable(			) throws NdRepositoryException {
		// Constant; the archive state is not checked.
		return true;
	}

}
