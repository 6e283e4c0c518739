/*
 * Pairs a JDBC SQL type code from java.sql.Types with a value; the one-argument constructor fixes
 * the type to VARCHAR and stores the value's toString form.
 */
package com.quarilix.template.engine.provider;

import java.sql.Types;

public class NdJdbcStatementMarker {
    private int type;
    private Object value;

    public NdJdbcStatementMarker(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public NdJdbcStatementMarker(Object value) {
        this.type = Types.VARCHAR;
        this.value = value.toString();
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
