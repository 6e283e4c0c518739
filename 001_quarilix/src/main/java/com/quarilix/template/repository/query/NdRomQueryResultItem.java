/*
 * One node of a query result: the result object, descriptive details, a location and child items.
 */
package com.quarilix.template.repository.query;

import com.quarilix.repository.naming.NdLocation;

public interface NdRomQueryResultItem {
    Object getResultObject();

    String getDetails();

    NdRomQueryResultItem[] getChildren();

    NdLocation getLocation();
}
