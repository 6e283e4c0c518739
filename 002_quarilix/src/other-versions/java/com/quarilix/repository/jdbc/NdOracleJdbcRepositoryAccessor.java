/*
 * Reads and writes an entry's binary item content in an Oracle repository table, keyed by the id
 * column, through the Oracle driver's BLOB type. Reading streams the BLOB into a byte array.
 * Writing records the length and timestamp, resets the BLOB with empty_blob(), selects it back and
 * writes the bytes, all in one transaction. Failures become NdJdbcEntryRepositoryException with a
 * message from NdStrings.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdSystemProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class NdOracleJdbcRepositoryAccessor extends NdDefaultJdbcRepositoryAccessor {

	public NdOracleJdbcRepositoryAccessor(NdJdbcRepository repository) {
		super(repository);
	}

	/**
	 * Returns an empty array when no row matches or the BLOB cannot be obtained; entryName only
	 * feeds the error message.
	 */
	public byte[] getKeyItemContent(Object key, String entryName) throws NdRepositoryException {
		this.open();
		String sql = new StringBuffer("SELECT contentLength, itemContent FROM ").
								append(this.getRepositoryTable()).
								append(" WHERE id=?").toString();

		try {
			PreparedStatement ps = this.getConnection().prepareStatement(sql);
			ps.setString(1, (String) key);
			ResultSet result = ps.executeQuery();
			
			byte[] content = null;
			if(result.next()) {
				int size = result.getInt(1);
				InputStream in = null;
				// Any failure to get the BLOB, such as a result set from another driver type,
				// leaves in null, so the method returns an empty array instead of throwing.
				try {
					in = ((oracle.jdbc.driver.OracleResultSet) result).getBLOB(2).getBinaryStream();
				} catch(Exception e) {
					in = null;
				}
				// The buffer is sized from contentLength; e.g. length 10 read as chunks of 6 then
				// 4 grows content to 6 and then 10 bytes, each extra chunk being copied onto a
				// longer new array.
				if(in != null) {
					// A zero-length buffer would never reach the end of the stream
					byte[] bytes = new byte[Math.max(size, 1)];
					int bytesRead;
					while((bytesRead = in.read(bytes)) != -1) {
						if(content == null) {
							// First pass
							content = new byte[bytesRead];
							System.arraycopy(bytes, 0, content, 0, bytesRead);
						} else {
							// Accumulate multiple buffers...
							byte[] newContent = new byte[content.length + bytesRead];
							System.arraycopy(content, 0, newContent, 0, content.length);
							System.arraycopy(bytes, 0, newContent, content.length, bytesRead);
							content = newContent;
						}
					}
					in.close();
				}
			}
			
			result.close();
			ps.close();

			if(content == null) content = new byte[0];
			
			return content;
		} catch(Exception e) {
			if(NdSystemProperties.isDebugModeEnabled()) e.printStackTrace();

			throw new NdJdbcEntryRepositoryException(
				NdStrings.formatWithOne("CouldNotGetItemContent", entryName), e);
		}
	}
	
	/**
	 * A null content stores length 0 and leaves the BLOB empty, skipping the second select.
	 */
	public void setKeyItemContent(Object key, String entryName, byte[] content)
			throws NdRepositoryException {
		
		this.open();
		
		// The update empties the BLOB; its content is then written through a separate select
		String sql = new StringBuffer("UPDATE ").
								append(this.getRepositoryTable()).
								append(" SET contentLength=?, itemContent=empty_blob(), lastModified=? WHERE id=?").toString();

		String sqlBlob = new StringBuffer("SELECT itemContent FROM ").
								append(this.getRepositoryTable()).
								append(" WHERE id=?").toString();

		try {
			// Auto-commit is turned off so the update and the BLOB write commit together, or roll
			// back together in the catch block.
			this.getConnection().setAutoCommit(false);
			PreparedStatement ps = this.getConnection().prepareStatement(sql);

			java.sql.Timestamp now = new java.sql.Timestamp(new Date().getTime());

			if(content != null) {
				ps.setInt(1, content.length);
			} else {
				ps.setInt(1, 0);
			}

			ps.setTimestamp(2, now);
			ps.setString(3, (String) key);
			ps.executeUpdate();
			ps.close();

			if(content != null) {
				ps = this.getConnection().prepareStatement(sqlBlob);
				ps.setString(1, (String) key);
				ResultSet result = ps.executeQuery();

				// If no row has this id, nothing is written and the transaction still commits.
				if(result.next()) {
					OutputStream out = ((oracle.jdbc.driver.OracleResultSet) result).getBLOB(1).
											getBinaryOutputStream();
					out.write(content, 0, content.length);
					out.close();
				}
				ps.close();
			}
			this.getConnection().commit();
		} catch(Exception e) {
			if(NdSystemProperties.isDebugModeEnabled()) e.printStackTrace();
			try {
				this.getConnection().rollback();
			} catch(Exception re) {
				if(NdSystemProperties.isDebugModeEnabled()) re.printStackTrace();
			}

			throw new NdJdbcEntryRepositoryException(
				NdStrings.formatWithOne("CouldNotSetItemContent", entryName), e);
		}
	}
}
