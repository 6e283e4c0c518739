/*
 * A JDBC repository connection that also carries a JNDI data source name, read in the Hashtable
 * constructor from the REPOSITORY_DATA_SOURCE_NAME_TAG key or set directly.
 * NdDataSourceRepositoryAccessor reads the name from it.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryConnection;

import java.util.Hashtable;

public class NdDataSourceRepositoryConnection extends NdJdbcRepositoryConnection {

	public static final String REPOSITORY_DATA_SOURCE_NAME_TAG = "com_quarilix_repository_datasource_name";

    private String dataSourceName;

    public NdDataSourceRepositoryConnection() {
        super();
    }
    public NdDataSourceRepositoryConnection(Hashtable hashTable) {
        super(hashTable);
        // The name is null when the table has no such key.
        dataSourceName = (String)hashTable.get(REPOSITORY_DATA_SOURCE_NAME_TAG);
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public boolean equals(NdRepositoryConnection connection) {
        if (!(connection instanceof NdDataSourceRepositoryConnection)) return false;
        if (!super.equals(connection)) return false;

        NdDataSourceRepositoryConnection nConn = (NdDataSourceRepositoryConnection)connection;

        // A null name on this side matches any name, so a.equals(b) can be true while b.equals(a)
        // is false.
        if (dataSourceName != null && !(dataSourceName.equals(nConn.getDataSourceName()))) return false;
        return true;
    }

}
