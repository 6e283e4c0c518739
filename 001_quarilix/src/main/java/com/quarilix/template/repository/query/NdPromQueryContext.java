package com.quarilix.template.repository.query;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;

/**
 * The NdPromQueryContext supplies the query with access to the entities,
 * items and other content within its scope.
 */
public interface NdPromQueryContext extends NdRomQueryContext 
{
	/**
	 * Tells queries that pass this integer value as the subType to #getEntities() 
	 * to return all entities, regardless of type.
	 */
	public static final int IGNORE_SUB_TYPE = -1;
	
	/**
	 * Returns the result set bound to this context.
	 */
	NdRomQueryResultSet getResultSet();
	
	/**
	 * Returns a new result set instance.
	 */
	NdRomQueryResultSet newResultSet();

	/** Returns the entities specified by the interpreted query. */
	NdPromQueriable[] getEntities(int type) throws NdRomQueryException;

	/**
	 * Returns the entities specified by the interpreted query.
	 * @param subType if IGNORE_SUB_TYPE, returns entities of all sub types for the specified type. Otherwise, returns only entites of the specified subtype.
	 */
	NdPromQueriable[] getEntities(int type, int subType) throws NdRomQueryException;
	
	/**
	 * Returns the entities specified by the interpreted query.
	 * @param subTypes if IGNORE_SUB_TYPE, returns entities of all sub types for the specified type. Otherwise, returns only entites of the specified subtype.
	 */
	NdPromQueriable[] getEntities(int[] types, int[] subTypes) throws NdRomQueryException;	

	/** Returns the entities specified by the interpreted query. */
	NdPromQueriable[] getEntities(NdPromProject project, int type)
			throws NdRomQueryException;

	/**
	 * Returns the entities specified by the interpreted query.
	 * @param subType if IGNORE_SUB_TYPE, returns entities of all sub types for the specified type. Otherwise, returns only entites of the specified subtype.
	 */
	NdPromQueriable[] getEntities(NdPromProject project, int type, int subType)
			throws NdRomQueryException;

	/** Returns the entities specified by the interpreted query. */
	NdPromQueriable[] getEntities(NdPromDirectory directory, int type)
			throws NdRomQueryException;

	/**
	 * Returns the entities specified by the interpreted query.
	 * @param subType if IGNORE_SUB_TYPE, returns entities of all sub types for the specified type. Otherwise, returns only entites of the specified subtype.
	 */
	NdPromQueriable[] getEntities(NdPromDirectory directory, int type, int subType)
			throws NdRomQueryException;

	/** Returns the entities specified by the interpreted query. */
	NdPromQueriable[] getEntities(NdPromSrlRuleset ruleset, int type)
			throws NdRomQueryException;

	/**
	 * Returns the entities specified by the interpreted query.
	 * @param subType if IGNORE_SUB_TYPE, returns entities of all sub types for the specified type. Otherwise, returns only entites of the specified subtype.
	 */
	NdPromQueriable[] getEntities(NdPromSrlRuleset ruleset, int type, int subType)
			throws NdRomQueryException;

	/**
	 * Returns the NdPromItems specified by the interpreted query.
	 */
	NdPromItem[] getItems() throws NdRomQueryException;

	/** Returns the items specified by the interpreted query. */
	NdPromItem[] getItems(NdPromProject project) throws NdRomQueryException;

	/** Returns the items specified by the interpreted query. */
	NdPromItem[] getItems(NdPromDirectory directory)
			throws NdRomQueryException;
	
	/**
	 * Gets all item content objects for the specified Innovator type.
	 */
	NdPromItemContent[] getInnovatorItemContents(int type) throws NdRomQueryException;

	/**
	 * Returns the NdPromTemplates specified by the interpreted query.
	 */
	NdPromTemplate[] getTemplates() throws NdRomQueryException;

	/**
	 * Returns the NdPromInstances specified by the interpreted query.
	 */
	NdPromInstance[] getInstances() throws NdRomQueryException;

	/**
	 * Returns the NdPromProviders specified by the interpreted query.
	 */
	NdPromProvider[] getProviders() throws NdRomQueryException;

	/**
	 * Returns the NdPromProjects specified by the interpreted query.
	 */
	NdPromProject[] getSubProjects() throws NdRomQueryException;
	
	/**
	 * Returns the content objects identified by the specified key.
	 * @param key the key used to identify the objects.
	 */
	Object[] getContent(String key) throws NdRomQueryException;

	/**
	 * Returns the element lookup of this context.
	 */
	NdPromQueryElementLookup getLookup();

	/**
	 * Creates a context for the given query manager, target and scope. NdRomDefaultQueryContext
	 * compares contexts in equals() and hashCode() by target and scope only. So an equal context
	 * lets NdRomAbstractQuery.getQuerySession return the session it already holds, until the next
	 * execute marks that session stale.
	 */
	NdPromQueryContext createContext(NdRomQueryManager queryManager,
			Object target, Object scope);

	/**
	 * Creates a context for a new scope. The scope decides the project found through
	 * NdPromQueryUtil.getProjectFromScope. Without a project, NdRomDefaultQueryContext reports
	 * caching as off, and NdRomAbstractQueryExecutor locks on the query instead of on the project.
	 */
	NdPromQueryContext createSubContext(Object scope);

}
