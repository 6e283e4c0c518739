package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Class which provides an Innovator engine access to JDBC repository which stores
 * items in binary format in an Oracle data source.
 *
 * @see NdJdbcRepository
 * @see NdDataSourceRepositoryAccessor
 * @see NdOracleJdbcRepositoryAccessor
 *
 */

public class NdOracleDataSourceRepositoryAccessor extends NdDataSourceRepositoryAccessor {

	/**
	 * Constructs Oracle repository accessor for given JDBC repository instance.
	 */
	public NdOracleDataSourceRepositoryAccessor(NdJdbcRepository repository) {
		super(repository);
	}

	/**
	 * Returns repository item binary content by repository item key.
	 */
	public byte[] getKeyItemContent(Object key) throws NdRepositoryException {
		// open() must come before getConnection(). The SQL is shared with the driver-based Oracle
		// accessor through its static helper.
		open();
		return NdOracleJdbcRepositoryAccessor.readItemContent(
			key
			,getConnection()
			,getRepositoryTable()
		);
	}

	/**
	 * Sets repository item binary content by repository item key.
	 */
	public void setKeyItemContent(Object key, byte[] content) throws NdRepositoryException {
		// Same order as the read: open first, then delegate to the shared Oracle write helper.
		open();
		NdOracleJdbcRepositoryAccessor.writeItemContent(
			key
			,content
			,getConnection()
			,getRepositoryTable()
		);
	}

}
