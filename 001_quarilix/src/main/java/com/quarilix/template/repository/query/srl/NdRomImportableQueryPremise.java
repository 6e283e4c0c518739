package com.quarilix.template.repository.query.srl;

/**
 * Building block for an importable query.
 * Implementers are responsible for testing whether the given
 * items satisfy the query condition.
 */
public interface NdRomImportableQueryPremise {

    /**
     * Determines whether the test condition has been met,
     * which in turn, results in returning the entity being
     * tested for membership in a query result set.
     * @param displayElements the set of items that
     * could meet the condition.
     * @return true iff the condition has been met, and the
     * test entity is to be included in the query result set.
     */
    public boolean containsMatch(Object[] displayElements);

}
