/*
 * Reads and writes repository item content that is stored as Oracle BLOBs in the repository table,
 * keyed by a string id. The instance methods open the accessor's connection and then call static
 * helpers that take a connection and a table name, so the data-source accessor can reuse them.
 * Reading takes the stored contentLength and then streams the BLOB. Writing resets the row's BLOB,
 * length and timestamp, then streams the bytes into that BLOB. Both steps run in one transaction,
 * and the caller's auto-commit mode is restored afterwards.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.util.NdSystemProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 * Class which provides an Innovator engine access to JDBC repository which stores
 * items in binary format in an Oracle database server.
 *
 * @see NdJdbcRepository
 * @see NdDefaultJdbcRepositoryAccessor
 * @see NdDataSourceRepositoryAccessor
 * @see NdOracleDataSourceRepositoryAccessor
 *
 */

public class NdOracleJdbcRepositoryAccessor extends NdDefaultJdbcRepositoryAccessor {

	/**
	 * Constructs Oracle repository accessor for given JDBC repository instance.
	 */
	public NdOracleJdbcRepositoryAccessor(NdJdbcRepository repository) {
		super(repository);
	}

	/**
	 * Returns repository item binary content by repository item key.
	 */
	public byte[] getKeyItemContent(Object key) throws NdRepositoryException {
		open();
		return readItemContent(
			key
			,getConnection()
			,getRepositoryTable()
		);
	}

	/**
	 * Reads repository item binary content using a buffer of 'contentLength' bytes.
	 */
	static byte[] readItemContent(Object key, Connection conn, String tablename) throws NdRepositoryException {
		// The table name is concatenated into the SQL and only the key is bound. A key that is not
		// a String fails with a ClassCastException, which the outer catch wraps.
		String statementText = "SELECT contentLength, itemContent FROM " + tablename + " WHERE id=?";
		PreparedStatement ps;
		try {
			ps = conn.prepareStatement(statementText);
			ps.setString(1, (String)key);
			ResultSet rs = ps.executeQuery();
			byte[] content = null;
			if (rs.next()) {
				int countTotal = rs.getInt(1);
				InputStream is = null;
				try {
					BLOB blob = ((OracleResultSet)rs).getBLOB(2);
					if (blob != null) {
						is = blob.getBinaryStream();
					}
				} catch (Exception ex) {
					throw new NdJdbcEntryRepositoryException(ex);
				}
				if (is != null) {
					// The buffer holds at least one byte. With contentLength 0, a zero-length
					// buffer would make read return 0 forever and the loop would never end.
					byte[] b = new byte[Math.max(countTotal, 1)];
					int count = 0;
					// Each chunk is appended by copying into a larger array. For example, reads of
					// 4 and then 3 bytes leave a 7-byte result.
					while ((count = is.read(b)) != -1) {
						if (content == null) {
							content = new byte[count];
							System.arraycopy(b, 0, content, 0, count);
						} else {
							byte[] c = new byte[content.length + count];
							System.arraycopy(content, 0, c, 0, content.length);
							System.arraycopy(b, 0, c, content.length, count);
							content = c;
						}
					}
					is.close();
				}
			}
			rs.close();
			ps.close();
			// A missing row, a null BLOB or an empty stream all give an empty array, never null.
			if (content == null) {
				content = new byte[0];
			}
			return content;
		} catch (Exception ex) {
			if (NdSystemProperties.isDebugModeEnabled()) {
				ex.printStackTrace();
			}
			throw new NdJdbcEntryRepositoryException(ex);
		}
	}

	/**
	 * Sets repository item binary content by repository item key.
	 */
	public void setKeyItemContent(Object key, byte[] content) throws NdRepositoryException {
		open();
		writeItemContent(
			key
			,content
			,getConnection()
			,getRepositoryTable()
		);
	}

	/**
	 * Writes repository item binary content by repository item key.
	 */
	static void writeItemContent(Object key, byte[] content, Connection conn, String tablename) throws NdRepositoryException {
		// empty_blob() gives the row a new empty BLOB. The second statement selects that BLOB so
		// the bytes can be streamed into it.
		String statementText1 = "UPDATE " + tablename + " SET contentLength=?, itemContent=empty_blob(), lastModified=? WHERE id=?";
		String statementText2 = "SELECT itemContent FROM " + tablename + " WHERE id=?";
		PreparedStatement ps;
		Boolean autoCommit = null;
		try {
			// A non-null autoCommit shows that the original mode was read, which the rollback and
			// the finally block depend on.
			autoCommit = Boolean.valueOf(conn.getAutoCommit());
			// Auto-commit is switched off so the row update and the BLOB write commit together.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(statementText1);
			Timestamp timestamp = new Timestamp((new Date()).getTime());
			// Null content stores length 0 and leaves the empty BLOB, so the streaming step is
			// skipped.
			if (content != null) {
				ps.setInt(1,content.length);
			} else {
				ps.setInt(1,0);
			}
			ps.setTimestamp(2,timestamp);
			ps.setString(3, (String)key);
			ps.executeUpdate();
			ps.close();
			if (content != null) {
				ps = conn.prepareStatement(statementText2);
				ps.setString(1, (String)key);
				ResultSet rs = ps.executeQuery();
				// If no row has this id, the update changes nothing and no bytes are written, yet
				// the commit still runs.
				if (rs.next()) {
					BLOB blob = ((OracleResultSet)rs).getBLOB(1);
					OutputStream out = blob.getBinaryOutputStream();
					out.write(content, 0, content.length);
					out.close();
				}
				ps.close();
			}
			conn.commit();
		} catch (Exception ex) {
			// Rollback errors are ignored so that the original exception is the one that is
			// rethrown.
			if (autoCommit != null) {
				try {
					conn.rollback();
				} catch (Exception e) {
				}
			}
			if (NdSystemProperties.isDebugModeEnabled()) {
				ex.printStackTrace();
			}
			throw new NdJdbcEntryRepositoryException(ex);
		} finally {
			if (autoCommit != null) {
				try {
					conn.setAutoCommit(autoCommit.booleanValue());
				} catch (Exception e) {
				}
			}
		}
	}

}
