package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefDirectInstanceOfQueryPrimitive;

/**
 * Direct Instance Of query. Like instance of, but with the direct instance of query primitive.
 *
 */
public class NdPromJavaXRefDirectInstanceOfQuery extends NdPromJavaXRefInstanceOfQuery {

    /**
     * Param query manager.
     *
     * @param queryManager to use.
     */
    public NdPromJavaXRefDirectInstanceOfQuery(NdRomQueryManager queryManager) {
        super(queryManager);
        setName("directInstanceOf");
        setShortDescription(NdStrings.getString("directInstanceOfShortDescription"));
        setDescription(NdStrings.getString("directInstanceOfDescription"));

        // This replaces the primitive set by the superclass constructor. The iterator and argument
        // rules stay inherited.
        setQueryPrimitive(new NdPromXRefDirectInstanceOfQueryPrimitive());
    }
}
