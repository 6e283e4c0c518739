/*
 * Holds the target and scope of a query together with per-run settings: execution type, category,
 * whether an item may have several results, and caching. It also stores the session that
 * NdRomAbstractQuerySession registers as current, and reaches the class loading context through
 * the query manager's connection, workspace and repository connection. Equality and hashing use
 * only target and scope, so NdRomAbstractQuery.getQuerySession reuses one session for any two
 * contexts with the same target and scope, even when their execution type or category differ.
 */
package com.quarilix.template.repository.query;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdClassLoadingContext;

public class NdRomDefaultQueryContext 
	implements NdRomCacheableQueryContext, NdRomQuerySessionManagingContext 
{
	private Object target;
	private Object scope;
	/**
	 * Filled lazily from the scope by resolveProject; it stays null while the scope yields no
	 * project, and then every isCaching call looks it up again.
	 */
	private NdPromProject project;
	private int executionType;
	private String category;
	private boolean multipleResultsPerItem;
	private boolean caching;
	private NdRomQueryManager queryManager;
	private NdRomQuerySession currentQuerySession;

	/**
	 * Package-private, so contexts are created within this package; the defaults are execution
	 * type 0, which NdRomAbstractQuery.execute runs synchronously on the calling thread, no
	 * category, one result per item and the caching flag set.
	 */
	NdRomDefaultQueryContext(NdRomQueryManager queryManager, Object target, Object scope) {
		super();
		this.scope = scope;
		this.executionType = 0;
		this.category = null;
		this.multipleResultsPerItem = false;
		// default: caching only in case project exists
		this.caching = true; 
		this.queryManager = queryManager;
		this.target = target;
	}
	
	private NdPromProject resolveProject() {
		if (this.project == null)
			this.project = NdPromQueryUtil.getProjectFromScope(getScope());
		return this.project;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQuerySessionManagingContext#getCurrentQuerySession()
	 */
	public NdRomQuerySession getCurrentQuerySession() {
		return this.currentQuerySession;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQuerySessionManagingContext#setCurrentQuerySession(com.quarilix.template.repository.query.NdRomQuerySession)
	 */
	public void setCurrentQuerySession(NdRomQuerySession session) {
		this.currentQuerySession = session;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#getClassLoadingContext()
	 */
	public NdClassLoadingContext getClassLoadingContext() {
	
		// Nothing here is cached; the chain from query manager to class loading context is walked
		// on every call.
		return this.queryManager.getConnectionContext().getWorkspace().
			getRepositoryConnection().getClassLoadingContext();		
	}

	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#getTarget()
	 */
	public Object getTarget() {
		return target;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#getScope()
	 */
	public Object getScope() {
		return this.scope;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#getQueryManager()
	 */
	public NdRomQueryManager getQueryManager() {
		return this.queryManager;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#getExecutionType()
	 */
	public int getExecutionType() {
		return executionType;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#setExecutionType(int)
	 */
	public void setExecutionType(int executionType) {
		this.executionType = executionType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#getCategory()
	 */
	public String getCategory() {
		return this.category;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#setCategory(java.lang.String)
	 */
	public void setCategory(String categories) {
		this.category = categories;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#isMultipleResultsPerItem()
	 */
	public boolean isMultipleResultsPerItem() {
		return this.multipleResultsPerItem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quarilix.template.repository.query.NdRomQueryContext#setMultipleResultsPerItem(boolean)
	 */
	public void setMultipleResultsPerItem(boolean allowMultipleResultsPerItem) {
		this.multipleResultsPerItem = allowMultipleResultsPerItem;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomCacheableQueryContext#isCaching()
	 */
	public boolean isCaching() {
		// The flag alone is not enough: with caching true but a scope that yields no project this
		// returns false, so setCaching(true) only takes effect for project-scoped contexts.
		return this.caching && this.resolveProject() != null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.quarilix.template.repository.query.NdRomCacheableQueryContext#setCaching(boolean)
	 */
	public void setCaching(boolean caching) {
		this.caching = caching;
	}
	
	public int hashCode() {
		int hashCode = 0;
		// Sums the target and scope hashes, a null counting as 0, which agrees with equals because
		// equal contexts have equal targets and scopes.
		if (getTarget() != null)
			hashCode += getTarget().hashCode();
    	if (getScope() != null)
    		hashCode += getScope().hashCode();
    	return hashCode;
    }
	
    public boolean equals(Object obj) {
    	if (!(obj instanceof NdRomQueryContext))
    		return false;
    	
    	NdRomQueryContext context = (NdRomQueryContext)obj;
    	
    	// Accepts any NdRomQueryContext, not only this class, and compares target and scope with
    	// the other context's equals; two null values count as a match.
    	boolean equals = (((context.getTarget() == null && getTarget() == null) || 
    			(context.getTarget() != null && context.getTarget().equals(getTarget())))
    			&& ((context.getScope() == null && getScope() == null) ||
    				context.getScope() != null && context.getScope().equals(this.scope)));
    	return equals;
    }
}
