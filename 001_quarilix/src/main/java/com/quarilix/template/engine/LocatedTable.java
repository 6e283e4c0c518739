/*
 * Pairs a Hashtable with the NdLocation it belongs to, so both travel as one value; both fields
 * are set once by the constructor and have no setters.
 */
package com.quarilix.template.engine;

import com.quarilix.objects.base.BaseObject;
import com.quarilix.repository.naming.NdLocation;

import java.util.Hashtable;

public class LocatedTable extends BaseObject {
    private Hashtable table;
    private NdLocation location;

    public LocatedTable(Hashtable table, NdLocation location ) {
        this.table = table;
        this.location = location;
    }

    public Hashtable getTable() {
        return table;
    }

    public NdLocation getLocation() {
        return location;
    }

}
