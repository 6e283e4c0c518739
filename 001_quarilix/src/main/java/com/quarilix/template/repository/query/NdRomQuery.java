package com.quarilix.template.repository.query;

/**
 * A query managed by the query manager. Queries are identified by their
 * names and executed for a query context.
 * 
 */
public interface NdRomQuery {

    /**
     * Category values mix capitalisation: the first three start lowercase, the last three
     * uppercase. Code that matches categories by string must use them exactly as written.
     */
    public static final String CATEGORY_DEFAULT = "default"; //$NON-NLS-1$

    public static final String CATEGORY_CROSS_REFERENCE = "crossReference"; //$NON-NLS-1$

    public static final String CATEGORY_ANALYSIS = "analysis"; //$NON-NLS-1$

    public static final String CATEGORY_VERIFICATION = "Verification"; //$NON-NLS-1$

    public static final String CATEGORY_LOGIC = "Logic"; //$NON-NLS-1$

    public static final String CATEGORY_COMPARISON = "Comparison"; //$NON-NLS-1$

	/**
	 * Returns the query manager of this query.
	 */
	NdRomQueryManager getQueryManager();

	/**
	 * Returns a short name for the query.
	 */
	String getName();

	/**
	 * Returns a human-readable short description (a single-line sentence or
	 * less) appropriate for use in list and tool tip contexts.
	 */
	String getShortDescription();

	/**
	 * Returns a human-readable description of what the query does.
	 */
	String getDescription();

	/**
	 * Returns the category of the query.
	 */
	String getCategory();

	/**
	 * Returns a query session applicable to the given context.
	 */
	NdRomQuerySession getQuerySession(NdRomQueryContext context)
			throws NdRomQueryException;
	
	/**
	 * Checks this query to see if it is applicable to the given context.
	 */
	boolean isApplicable(NdRomQueryContext context)
			throws NdRomQueryException;	

	/**
	 * Executes the query for the given context and returns its session.
	 */
	NdRomQuerySession execute(NdRomQueryContext context)
			throws NdRomQueryException;

}
