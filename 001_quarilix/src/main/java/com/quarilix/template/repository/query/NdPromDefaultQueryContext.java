/*
 * Runs queries against a repository scope, which is either a project or a directory, and returns
 * entities, items, templates, instances, providers, sub-projects or the output of an extractor
 * built from XML. Each public getter checks the runtime type of getScope() and hands off to a
 * project or directory variant. Entity queries go through the inner ScopeQuery subclasses, which
 * drive the shared entity extractor with a type/sub-type filter and can expand BOMs into their
 * classes, enumerations or properties. Item queries use a shared item extractor whose filter is
 * swapped for one call and then restored. The constructor builds both extractors from the
 * connection's schema manager, so the query manager must already be set. When an extraction partly
 * fails, its exceptions go to the current session's result set if there is one, and the query goes
 * on.
 */
package com.quarilix.template.repository.query;

import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityExtractionException;
import com.quarilix.template.repository.deploy.NdPromEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityTypeSubTypeFilter;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaContentTypeFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.deploy.NdRomExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfigLoader;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

/**
 * Instances of this class encapsulate both the result set of a 
 * query and the scope it was based on.
 */
public class NdPromDefaultQueryContext extends NdRomDefaultQueryContext
                                       implements NdPromQueryContext,
                                                  NdRomSchemaConstants
{   
    // The various kinds for element getters.    

    /** Constant for the project kind. */
    public final static int PROJECT = 0;
    
    /** Constant for the query kind. */
    public final static int QUERY   = 1;

////////////////////////////////////////////////////////////////
//!    accessing
////////////////////////////////////////////////////////////////

    public NdRomQueryResultSet getResultSet()
    {
        // Returns null instead of failing when there is no current query session.
        // handleExtractionException and getInnovatorItemContents check for that null before they
        // record exceptions.
        NdRomQueryResultSet result = null;

        if (getCurrentQuerySession() != null)
        {
            result = getCurrentQuerySession().getResultSet();
        }

        return result;
    }

    public NdRomQueryResultSet newResultSet()
    {
        // Unlike getResultSet, this does not check for null, so a current query session must
        // already be set.
        return getCurrentQuerySession().newResultSet();
    }

	public NdPromQueriable[] getEntities( final int kind, final int subKind ) throws NdRomQueryException
	{
        // Starts as an empty array, so a scope that is neither a project nor a directory gives an
        // empty result, never null.
        NdPromQueriable[] result = new NdPromQueriable[0];

        final Object scope = getScope();

        if (scope instanceof NdPromProject)
        {
            result = getEntities( (NdPromProject)scope, kind, subKind );
        }
        else if (scope instanceof NdPromDirectory)
        {
            result = getEntities( (NdPromDirectory)scope, kind, subKind );
        }

        return result;
	}

    private NdPromQueriable[] concatQueriables(final NdPromQueriable[] queriables1,
                                               final NdPromQueriable[] queriables2)
    {
        // The result has the combined length, with the first array's elements before the second's.
        // For example, arrays of length 2 and 3 give an array of length 5, where index 2 holds
        // queriables2[0].
        final NdPromQueriable[] result = new NdPromQueriable[queriables1.length + queriables2.length];

        System.arraycopy(queriables1, 0, result, 0, queriables1.length);
        System.arraycopy(queriables2, 0, result, queriables1.length, queriables2.length);

        return result;
    }


    public NdPromQueriable[] getEntities(final int[ ] kind,
                                         final int[ ] subKind) throws NdRomQueryException
    {
        // The two arrays are read as pairs by index, so their lengths must match. For example,
        // kind {18, 19} with subKind {0, 0} runs two queries and joins their results in that
        // order.
        NdBaseObject.advAssert(kind.length == subKind.length);

        final Object scope = getScope();
        NdPromQueriable[] result = new NdPromQueriable[0];

        for (int i = 0; i < kind.length; i++)
        {
            NdPromQueriable[] elements = null;

            // The scope is checked again on each pass. For a scope that is neither a project nor a
            // directory, elements stays null and nothing is added, so the result stays empty.
            if (scope instanceof NdPromProject)
            {
                elements = getEntities( (NdPromProject)scope, kind[i], subKind[i]);
            }
            else if (scope instanceof NdPromDirectory)
            {
                elements = getEntities((NdPromDirectory)scope, kind[i], subKind[i]);
            }

            // Empty or missing partial results are skipped, which avoids copying the whole result
            // array when there is nothing to add.
            if (elements != null && elements.length > 0)
                result = concatQueriables(result, elements);
        }

        return result;
    }
	

    public NdPromQueriable[] getEntities(final int kind) throws NdRomQueryException
    {
        // Sub-kind 0 is the default used by every single-kind overload in this class.
        return getEntities(kind, 0);
    }

	public NdPromQueriable[] getEntities(final NdPromProject project, final int kind, final int subKind) throws NdRomQueryException
	{
        // Each call builds a new ProjectScopeQuery. The only state shared between calls is the
        // outer entityExtractor and the considerExpertClassesAndEnumerations flag.
        return new ProjectScopeQuery( project).getElements(kind, subKind);
	}

	/**
	 *
	 * @param project
	 * @param kind
	 */
    public NdPromQueriable[] getEntities(final NdPromProject project, final int kind) throws NdRomQueryException
    {
        return getEntities(project, kind, 0);
    }
    
    private NdPromQueriable[] getProjectElements(final NdPromProject project, int kind) throws NdRomQueryException
    {	   
        // Collects classes only from the BOMs in the project, picked by KIND_CLASSES,
        // KIND_INTERFACES or KIND_ALL. Stand-alone classes outside a BOM are not included.
        // Repository failures are rethrown as query exceptions with a localized message.
        final ProjectScopeQuery mm = new ProjectScopeQuery( project);
        
        try
        {
            return mm.getClassesOfKind(kind);
        }
        catch (NdRomException e)
        {
            throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
        }   
    }
    
    
    private NdPromQueriable[] getDirectoryElements(final NdPromDirectory dir, int kind) throws NdRomQueryException
    {     
        // Works like getProjectElements, but the entity extractor walks the given directory
        // instead of a whole project.
        final DirectoryScopeQuery mm = new DirectoryScopeQuery( dir);
        
        try
        {
            return mm.getClassesOfKind(kind);
        }
        catch (NdRomException e)
        {
            throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
        }   
    }
    
    public NdPromQueriable[] getExternalClassesAndInterfaces() throws NdRomQueryException
    {
        // KIND_ALL makes addBomClasses keep both interfaces and non-interfaces. Any scope other
        // than a project or directory gives an empty array.
        NdPromQueriable[] result = new NdPromQueriable[0];

        final Object scope = getScope();

        if (scope instanceof NdPromProject)
        {
            result = getProjectElements( (NdPromProject)scope, KIND_ALL);
        }
        else if (scope instanceof NdPromDirectory)
        {
            result = getDirectoryElements((NdPromDirectory)scope, KIND_ALL );
        }

        return result;
    }    
    
    public NdPromQueriable[] getExternalInterfacesOnly() throws NdRomQueryException
    {
        // KIND_INTERFACES keeps only the BOM classes whose isInterface() is true.
        NdPromQueriable[] result = new NdPromQueriable[0];

        final Object scope = getScope();

        if (scope instanceof NdPromProject)
        {
            result = getProjectElements( (NdPromProject)scope, KIND_INTERFACES);
        }
        else if (scope instanceof NdPromDirectory)
        {
            result = getDirectoryElements((NdPromDirectory)scope, KIND_INTERFACES );
        }

        return result;
    }
///////////////////////////////////////////////////////////////////
//!     scopeQuery
///////////////////////////////////////////////////////////////////

    public NdPromQueriable[] getEntities( final NdPromDirectory dir, final int kind, final int subKind) throws NdRomQueryException
    {
        // ScopeQuery.getElements picks the extraction strategy from kind. Any NdRomException that
        // reaches here is wrapped with the same localized message that the project-scope helpers
        // use.
        final DirectoryScopeQuery mm = new DirectoryScopeQuery( dir);
        
        try
        {
            return mm.getElements(kind, subKind);
        }
        catch (NdRomException e)
        {
            throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
        }   
    }

    public NdPromQueriable[] getEntities( final NdPromDirectory dir, final int kind) throws NdRomQueryException
    {
        return getEntities(dir, kind, 0);
    }
    
    public NdPromQueriable[] getEntities( final NdPromSrlRuleset srlRuleset, final int kind, final int subKind) throws NdRomQueryException
    {
        // Hands off to the two-argument ruleset overload, which filters the ruleset's own items by
        // kind alone.
        return getEntities(srlRuleset, kind);
    }
    
    public NdPromQueriable[] getEntities( final NdPromSrlRuleset srlRuleset, final int kind) throws NdRomQueryException
    {     
        // No extractor is involved here. The ruleset's items are filtered in memory by
        // filterEntitiesByType.
        return filterEntitiesByType(srlRuleset.getSrlRulesetItems(), kind);
    }
////////////////////////////////////////////////////////////////
//!    structured 
////////////////////////////////////////////////////////////////
    
    public NdPromItem[] getItems() throws NdRomQueryException
    {
	    // Same scope dispatch as getEntities. A scope that is neither a project nor a directory
	    // gives an empty item array.
	    NdPromItem[] result = new NdPromItem[0];

        final Object scope = getScope();

        if (scope instanceof NdPromProject)
        {
            result = getItems( (NdPromProject)scope );
        }
        else if (scope instanceof NdPromDirectory)
        {
            result = getItems((NdPromDirectory)scope);
        }

        return result;
    }

    public NdPromItem[] getItems(final NdPromProject project) throws NdRomQueryException
    {
	    try
        {
	       // Uses the item extractor with whatever filter it holds at the moment. Outside
	       // getInnovatorItemContents that is the default itemFilter set in initExtractors.
	       return itemExtractor.extract(project);
        }
        catch (NdRomException e)
        {
            throw new NdRomQueryException(e);
        }
    }

    public NdPromItem[] getItems(final NdPromDirectory directory) throws NdRomQueryException
    {
	    // Directory counterpart of the project overload. Repository errors are wrapped in a query
	    // exception with no extra message.
	    try
	    {
	       return itemExtractor.extract(directory);
	    }
	    catch (NdRomException e)
	    {
	        throw new NdRomQueryException(e);
	    }
    }

    public NdPromItemContent[] getInnovatorItemContents(int schemaType) throws NdRomQueryException
    {
        // Extracts the items of the scope whose schema content type matches schemaType. It keeps
        // the content only of items for which a read request is authorized.
        NdPromItemContent[] result = null;
        NdPromItem[] items = new NdPromItem[0];
        Vector contents = null;

        final Object scope = getScope();

        // This changes the filter on the shared itemExtractor. The finally block below puts back
        // the default, so later getItems calls are not limited to this content type.
        itemExtractor.setFilter(new NdPromSchemaContentTypeFilter(schemaType));

        try
        {
            if (scope instanceof NdPromProject)
            {
                items = itemExtractor.extract( (NdPromProject)scope);
            }
            else if (scope instanceof NdPromDirectory)
            {
                items = itemExtractor.extract((NdPromDirectory)scope);
            }

            // Sized to the item count. An item whose read request is not authorized is skipped, so
            // the vector can end up shorter than the number of items.
            contents = new Vector(items.length);

            for (int i = 0; i < items.length; i++)
            {
                // An item is included only when its own authorization check accepts a content-read
                // request built for that item.
                if (items[i].isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(items[i])))
                {
                    try
                    {
                        contents.addElement(items[i].getItemContent());
                    }
                    catch (NdPromInvalidItemContentException e)
                    {
                        // An invalid content does not abort the query. The content carried by the
                        // exception is added in its place. Only when that content is null is the
                        // exception also recorded in the result set, and only if one exists.
                        NdPromItemContent content = e.getItemContent();
                        contents.addElement(content);
                        if (content == null)
                        {
                            if (getResultSet() != null)
                                ((NdRomQueryResultSetImpl)getResultSet()).addException(e);
                        }
                    }
                }
            }

        }
        catch (NdRomException e)
        {
            throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
        }
        finally
        {
            // Runs even when extraction throws, so the shared extractor always goes back to its
            // default schema-type filter.
            itemExtractor.setFilter(itemFilter);
        }

        // contents is set before the loop, so on any path that reaches here the result is an array
        // sized to the collected contents.
        if (contents != null)
        {
            result = new NdPromItemContent[contents.size()];
            contents.copyInto(result);
        }
        return result;
    }

    private void collectTemplates(NdTemplate[] templates, Vector result)
    {
        // Walks the template tree depth first. A hidden template, or one that is not an
        // NdPromTemplate, is not added, but its children are still visited when it is structured.
        // For example, a visible template nested under a hidden structured template is still
        // collected.
        for (int i = 0; i < templates.length; i++)
        {
            NdTemplate template = templates[i];
            if (template instanceof NdPromTemplate && !template.isHidden())
            {
                result.addElement(template);
            }

            if (template instanceof NdStructuredTemplate)
            {
                // Recursion follows only NdStructuredTemplate nodes. Leaf templates end the
                // descent.
                collectTemplates(((NdStructuredTemplate)template).getTemplates(), result);
            }

        }
    }

    //This method gets the collection of admin objects from the current scope,
    //and exclude the objects that fail IsOperationAuthorized calls
    public NdPromTemplate[] getTemplates() throws NdRomQueryException
    {
        NdPromTemplate[] templates;
        // Each content returned for schema type 2 is cast to NdPromTemplate. The top-level
        // template is added first, and its visible nested templates follow it in depth-first
        // order.
        NdPromItemContent[] tempArray = getInnovatorItemContents(2);
        Vector v = new Vector(tempArray.length);
        for(int i = 0; i < tempArray.length; i++)
        {
        	NdPromTemplate template = (NdPromTemplate)tempArray[i];
            v.addElement(template);
            collectTemplates(template.getTemplates(),v);
        }

        templates = new NdPromTemplate[v.size()];
        v.copyInto(templates);
        return ( templates );
    }

    public NdPromInstance[] getInstances() throws NdRomQueryException
    {
        NdPromInstance[] instances;
        // Contents for schema type 3 are cast one by one into a new NdPromInstance array, keeping
        // the order and count of the contents.
        NdPromItemContent[] tempArray = getInnovatorItemContents(3);
        instances = new NdPromInstance[tempArray.length];
        for(int i = 0; i < tempArray.length; i++)
        {
            instances[i] = (NdPromInstance)tempArray[i];
        }

        return ( instances );
    }

    //This method gets the collection of providers from the current scope,
    //and exclude the objects that fail IsOperationAuthorized calls
    public NdPromProvider[] getProviders() throws NdRomQueryException
    {
        NdPromProvider[] providers;
        // Top-level providers come from the contents for schema type 5. Providers nested in
        // templates are added after them.
        NdPromItemContent[] tempArray = getInnovatorItemContents(5);
        Vector v = new Vector(tempArray.length);
        for(int i = 0; i < tempArray.length; i++)
        {
            NdPromProvider prov = (NdPromProvider)tempArray[i];
            v.addElement(prov);
        }

		// Add inner providers.
		NdPromTemplate[] templates = getTemplates();
		// getTemplates already includes nested templates, so this loop looks at the direct
		// children of every collected template. A child is added when it is an NdPromProvider and
		// is not hidden. No check is made for duplicates.
		for ( int cnt = 0 ; cnt < templates.length ; cnt++ )
		{
			NdTemplate[] innertemplates = templates[cnt].getTemplates(); 
			for ( int sub = 0 ; sub < innertemplates.length ; sub++ )
			{
				if (  innertemplates[sub] instanceof NdPromProvider && 
					  ! innertemplates[sub].isHidden() )
				{
					v.addElement(innertemplates[sub]);
				}
			} 
		}
        
        providers = new NdPromProvider[v.size()];
        v.copyInto(providers);
        return ( providers );
    }

    //This method gets all the sub-projects from the current scope. If current scope
    //is a query, returns an empty array.
    public NdPromProject[] getSubProjects() throws NdRomQueryException
    {
        // Only a project scope has sub-projects. A directory scope, or any other scope, gives an
        // empty array.
        NdPromProject[] projects = new NdPromProject[0];
        final Object scope = getScope();
        if (scope instanceof NdPromProject)
        {
            try
            {
                projects =  ((NdPromProject)scope).getSubProjects();
            }
            catch (NdRomException e)
            {
                throw new NdRomQueryException(e);
            }
        }
        return ( projects );
    }

	public Object[] getContent(String extractorXML) throws NdRomQueryException
	{
		// Null or empty extractor XML returns an empty array at once, without loading any
		// configuration.
		Object[] result = new Object[0];
		
		if (extractorXML == null || extractorXML.length() <= 0)
			return result;

		// Get extractor.
        final NdRomConnectionContext connectionContext = getQueryManager().getConnectionContext();
        // The extractor always runs against a project. For a directory scope, NdPromQueryUtil
        // works out the owning project.
        final NdPromProject project = NdPromQueryUtil.getProjectFromScope( getScope());

		final StringBuffer buffer = new StringBuffer(extractorXML);

		try
		{
            // The XML is wrapped in a StringBuffer for the config loader. The class-loading
            // context comes from the scope's project and is null when that project cannot be
            // found.
            NdRomExtractorConfig config = NdRomExtractorConfigLoader.getDefaultRomExtractorConfigLoader( classLoadingContextOf( getScope()) )
                     .load( buffer);
            NdRomExtractor extractor = config.getRomExtractorFactory()
                        .newExtractor( config, connectionContext);

			// The result depends on the kind of extractor the config produces. Item and entity
			// extractors return their arrays. A filtered-project extractor returns a one-element
			// array holding the filtered project. Any other extractor type leaves the empty
			// result.
			if (extractor instanceof NdPromItemExtractor)
			{
				result = ((NdPromItemExtractor)extractor).extract(project);
			}
			else if (extractor instanceof NdPromEntityExtractor)
			{
				result = ((NdPromEntityExtractor)extractor).extract(project);
			}
			else if (extractor instanceof NdFilteredPromProjectExtractor)
			{
				NdPromProject filteredProject = ((NdFilteredPromProjectExtractor)extractor).extractFilteredProject(project);
				result = new Object[]{ filteredProject };
			}
		}
		catch (NdRomConfigException nrce)
		{
			// bad extractor xml
			throw new NdRomQueryException( NdStrings.get( "ErrorLoadingExtractorFromConfiguration"), nrce);
		}
		catch (NdRomException nre)
		{
			// bad extractor
			throw new NdRomQueryException( NdStrings.get( "ErrorExtractingFromProject"), nre);
		}		
		
		return result;
	}

    private NdClassLoadingContext classLoadingContextOf(final Object object)
    {
        // Finds the owning project from an entry directly, or from an item content through its
        // item. Any other object, including null, gives a null context.
        NdPromProject project  = null;
        
        if (object instanceof NdPromEntry)
        {
            project  = ((NdPromEntry)object).getProject();
        }
        else if (object instanceof NdPromItemContent)
        {
            project  = ((NdPromItemContent)object).getItem().getProject();
        }
        return project == null ? null : project.getTemplateManager().getProviderContext().getClassLoadingContext();
    }


    public NdPromQueryElementLookup getLookup()
    {
        // Built lazily on first use and then cached for the lifetime of this context.
        if (lookup == null)
        {
            lookup = NdPromQueryElementLookup.getLookup(getQueryManager());
        }

        return lookup;
    }
////////////////////////////////////////////////////////////////
//!    creation
////////////////////////////////////////////////////////////////
    
    public NdPromDefaultQueryContext(final NdRomQueryManager    queryManager,
                                     final Object               scope,
                                     final Object               element)
    {
        // The superclass must set the query manager before initExtractors runs, because that
        // method asserts the manager is present and reads its connection context.
        super (queryManager, scope, element);
        initExtractors();
    }
    

    public NdPromQueryContext createContext(final NdRomQueryManager queryManager,
                                            final Object scope,
                                            final Object element)
    {
        return new NdPromDefaultQueryContext(queryManager, scope, element);
    }
	
    /**
     * Creates a context for the given element within the current scope,
     * sharing the current query session.
     */     
    public NdPromQueryContext createSubContext(final Object element)
    {
        // Giving the new context this context's session means its getResultSet returns the same
        // result set. Exceptions recorded while it runs therefore end up where the parent's
        // callers see them.
        NdPromDefaultQueryContext result = new NdPromDefaultQueryContext(getQueryManager(), element, getScope());
        result.setCurrentQuerySession(this.getCurrentQuerySession());
        return result; 
    }

    public int hashCode()
    {
        // equals and hashCode both defer to the superclass, so the two stay consistent with each
        // other.
        return super.hashCode();
    }

    public boolean equals(final Object obj)
    {
        return super.equals(obj);
    }

////////////////////////////////////////////////////////////////
//!    internal
////////////////////////////////////////////////////////////////

    private NdRomSchemaSupport createSchemaSupport()
    {
        // Both extractors built in initExtractors share the schema support created here, so they
        // read the same schema manager.
        NdRomSchemaManager schemaManager = getQueryManager().getConnectionContext().getSchemaManager();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schemaManager);

        return schemaSupport;
    }
    
    private void initExtractors()
    {
        // Requires a query manager, since the schema manager is reached through its connection
        // context.
        NdBaseObject.advAssert(getQueryManager() != null);

        NdRomSchemaSupport schemaSupport = createSchemaSupport();
        
		// The entity extractor gets search depth 2. Later queries change only its filter, never
		// the depth.
		entityExtractor = NdPromQueryUtil.createQueryEntityExtractor(schemaSupport);

		entityExtractor.setSearchDepth(2);
		
		// The default item filter is kept in a field so that getInnovatorItemContents can put it
		// back after using a temporary filter. The breadth of 1 is set once here.
		itemExtractor = new NdPromDefaultItemExtractor(schemaSupport);
		itemFilter = new NdPromSchemaTypeFilter(0, schemaSupport);
		itemExtractor.setFilter(itemFilter);
		itemExtractor.setBreadth(1);
    }
    
    /**
     * Selectors used by addBomClasses. An unknown value matches no class and gives an empty
     * result.
     */
    private static final int KIND_CLASSES    = 0;
    private static final int KIND_INTERFACES = 1;
    private static final int KIND_ALL        = 2;
    
    /**
     * When set, addBomClasses also accepts classes for which instanceOfClassNotEnumeration holds,
     * and addBomEnumerations accepts every enumeration, not only those that pass the user-defined
     * checks.
     */
    private boolean considerExpertClassesAndEnumerations;
    
    public void setConsiderExpertClassesAndEnumerations(boolean considerExpertClassesAndEnumerations)
    {
        this.considerExpertClassesAndEnumerations = considerExpertClassesAndEnumerations;
    }

    private NdPromQueriable[] filterEntitiesByType(NdPromSrlRulesetItem[] entities, int type)
    {
        // A null item array is treated as empty and gives an empty result instead of an exception.
        final int length = (entities != null ? entities.length : 0);
        final Vector validElements = new Vector(length);

        for (int i = 0; i < length; i++)
        {
            if (entities[i] instanceof NdPromEntity)
            {
                NdPromEntity currentElement = (NdPromEntity)entities[i];
                // Type 0 matches every entity. For example, entities of types 3, 5 and 3 filtered
                // by type 3 give the first and third. Items that are not NdPromEntity are always
                // dropped.
                if (type == 0 || type == currentElement.getType())
                    validElements.addElement(currentElement);
            }
        }

        final NdPromEntity[] result = new NdPromEntity[validElements.size()];
        validElements.copyInto(result);
        return result;
    }
////////////////////////////////////////////////////////////////
//!     typeElementExtractor
////////////////////////////////////////////////////////////////

    /*** Instances of this internal class extract the actual elements from a project
     * or directory for a certain type of queried element.
      */
     abstract class ScopeQuery
     {
         /** Stores the scope object for which we build up the result set. */
         private Object scopeObject;

         /** Extracts the entities of the scope object with the given extractor. */
         abstract protected NdPromQueriable[] extractEntities(NdPromDefaultEntityExtractor extractor) throws NdRomQueryException;

         /**
      * Returns the project this elmement collector currently executes for.
      * @return The according project, may be <CODE>null</CODE>
      */
         abstract protected NdPromProject getScopeProject();

         protected Object getScopeObject()
         {
             // ScopeQuery is an inner class, so it uses the outer context's entityExtractor,
             // expert flag and result set. A subclass sets the scope object once in its
             // constructor and supplies the extraction call for that scope type.
             return scopeObject;
         }

         protected void setScopeObject(Object scopeObject)
         {
             this.scopeObject = scopeObject;
         }

     ////////////////////////////////////////////////////////////////
     //!     filtering
     ////////////////////////////////////////////////////////////////

         private NdPromClass[] filterClasses(final NdPromQueriable[] elements)
         {
             // Keeps only the NdPromClass elements, in their original order.
             final Vector validElements = new Vector(elements.length);

             for (int i = 0; i < elements.length; i++)
             {
                 if (elements[i] instanceof NdPromClass)
                 {
                     validElements.addElement(elements[i]);
                 }
             }

            final NdPromClass[] result = new NdPromClass[validElements.size()];
            validElements.copyInto(result);
             return result;
        }

         private NdPromBom[] extractBoms(final NdPromQueriable[] elements) throws NdRomQueryException
         {
             // A BOM element is kept as it is. External BOM content is replaced by its BOM, and a
             // failure to load that BOM aborts the whole query. Every other element is dropped.
             final Vector validElements = new Vector(elements.length);

             for (int i = 0; i < elements.length; i++)
             {
                 final NdPromQueriable queriable = elements[i];
                 if (queriable instanceof NdPromBom)
                 {
                     validElements.addElement(queriable);
                 }
                 else if (queriable instanceof NdPromExternalBomContent)
                 {
                    try
                    {
                        validElements.addElement(((NdPromExternalBomContent)queriable).getBom());
                    }
                    catch (NdRomException e)
                    {
                        throw new NdRomQueryException(e);
                    }
                }
            }

        final NdPromBom[] result = new NdPromBom[validElements.size()];
        validElements.copyInto(result);

            return result;
        }


        private NdPromSrlNamedObject[] filterNamedObjects(final NdPromQueriable[] elements)
        {
            // Keeps only the NdPromSrlNamedObject elements, in their original order.
            final Vector validElements = new Vector(elements.length);

            for (int i = 0; i < elements.length; i++)
            {
                if (elements[i] instanceof NdPromSrlNamedObject)
                {
                    validElements.addElement(elements[i]);
                }
            }

            final NdPromSrlNamedObject[] result = new NdPromSrlNamedObject[validElements.size()];
            validElements.copyInto(result);
            return result;
        }

        /**
         * Adds the classes of the BOM that match the given kind
         * (classes, interfaces or both).
         */
        private void addBomClasses(Vector result, NdPromBom bom, final int kind)
        {
            // Java operator precedence groups this test as (flag and
            // instanceOfClassNotEnumeration) or isUserDefinedClass. A user-defined class is
            // therefore accepted whether or not the flag is set.
            NdPromClass[] classes = bom.getClasses();
            for(int i = 0; i < classes.length; i++)
            {
                NdPromClass currentClass = classes[i];
                if(considerExpertClassesAndEnumerations && NdPromQueryUtil.instanceOfClassNotEnumeration(currentClass) ||
                        NdPromQueryUtil.isUserDefinedClass(bom, currentClass))
                {
                	boolean addClass = false;
                	// KIND_CLASSES keeps non-interfaces, KIND_INTERFACES keeps interfaces, and
                	// KIND_ALL keeps both. No other value sets addClass.
                	switch (kind)
                	{
                		case KIND_CLASSES:
                			addClass = ! currentClass.isInterface();
                			break;

                		case KIND_INTERFACES:
                			addClass = currentClass.isInterface();
                			break;

                		case KIND_ALL:
                			addClass = true;
                			break;
                	}
                	
                    // Duplicate checks use Vector.contains, which scans the whole vector with
                    // equals. A class reached from two BOMs, or already added as a stand-alone
                    // class, appears once.
                    if(addClass && ! result.contains(currentClass))
                    {
                        result.addElement(currentClass);
                    }
                }
            }
        }

        private void addBomEnumerations(Vector result, NdPromBom bom)
        {
            // With the expert flag set, every enumeration is accepted. Without it, only
            // enumerations that isUserDefinedEnumeration accepts are added. Duplicates are
            // skipped.
            NdPromEnumeration[] enumerations = bom.getEnumerations();
            for(int i = 0; i < enumerations.length; i++)
            {
                NdPromEnumeration currentEnumeration = enumerations[i];
                if(considerExpertClassesAndEnumerations ||
                    NdPromQueryUtil.isUserDefinedEnumeration(bom, currentEnumeration))
                {
                    if(! result.contains(currentEnumeration))
                    {
                        result.addElement(currentEnumeration);
                    }
                }
            }
        }

        private void addClassProperties(final Vector result, final NdPromClass clazz) throws NdRomQueryException
        {
            NdPromGenericProperty[] properties;

            // SRL class content contributes only its declared properties. Other classes contribute
            // all accessible properties, including any from supertypes that NdExternalClassBase
            // resolves. An inconsistent property signature becomes a query exception.
            if (clazz instanceof NdPromSrlClassContent)
            {
                properties = NdPromQueryUtil.castToPromProperties(clazz.getDeclaredProperties());
            }
            else
            {
                try
                {
                    properties = NdPromQueryUtil.castToPromProperties(NdExternalClassBase.getAllAccessibleProperties(clazz));
                }
                catch (NdInconsistentPropertySignatureException e)
                {
                    throw new NdRomQueryException(NdStrings.get("ErrorGettingPropertiesFromClass"), e);
                }
            }

            // Properties already in the result are skipped, so one shared by several classes is
            // listed once.
            for (int i = 0; i < properties.length; i++)
            {
                if (!result.contains(properties[i]))
                {
                    result.addElement(properties[i]);
                }
            }
        }

        private void addSrlProperties(final Vector result, final NdPromSrlNamedObject namedObject)
        {
            // Unlike class properties, SRL properties are appended without a duplicate check.
            final NdPromSrlProperty[] srlProperties = namedObject.getSrlProperties();
            for (int i = 0; i < srlProperties.length; i++)
            {
                result.addElement(srlProperties[i]);
            }
        }

        private void collectWithBomClasses(final NdPromQueriable[] elements, final Vector result) throws NdRomQueryException
        {
            // Each extracted element is appended first, and the classes of its BOM come right
            // after it. Only the BOM classes are checked for duplicates, not the elements
            // themselves.
            for (int i = 0; i < elements.length; i++)
            {
                final NdPromQueriable queriable = elements[i];
                result.addElement(queriable);

                if (queriable instanceof NdPromBom)
                {
                    addBomClasses(result, (NdPromBom)queriable, KIND_ALL);
                }
                else if (queriable instanceof NdPromExternalBomContent)
                {
                    try
                    {
                        addBomClasses(result, ((NdPromExternalBomContent)queriable).getBom(), KIND_ALL);
                    }
                    catch (NdRomException e)
                    {
                        throw new NdRomQueryException(e);
                    }
                }
            }
        }

        private NdPromQueriable[] expandWithClasses(final NdPromQueriable[] elements) throws NdRomQueryException
        {
            // Used for the PROJECT kind. It turns the raw extraction into a list where each BOM is
            // followed by all of its classes.
            final Vector tempResult = new Vector();
            collectWithBomClasses(elements, tempResult);
            final NdPromQueriable[] result = new NdPromQueriable[tempResult.size()];
            tempResult.copyInto(result);
            return result;
        }

        private NdPromQueriable[] collectProperties(NdPromClass[] classes, NdPromSrlNamedObject[] namedObjects) throws NdRomQueryException
        {
            // Clears any filter left on the shared extractor. Properties come from the given
            // objects, not from a new extraction.
            entityExtractor.resetFilter();

            final Vector result = new Vector();

            for (int i = 0; i < classes.length; i++)
            {
                addClassProperties(result, classes[i]);
            }

            for (int i = 0; i < namedObjects.length; i++)
            {
                addSrlProperties(result, namedObjects[i]);
            }

            NdPromQueriable[] queriables = new NdPromQueriable[result.size()];
            result.copyInto(queriables);

            return queriables;
        }

     ////////////////////////////////////////////////////////////////
     //!     internal
     ////////////////////////////////////////////////////////////////

        protected NdPromQueriable[] getAllElements() throws NdRomQueryException
        {
            // Extracts with whatever filter the shared extractor has now. getElementsByType and
            // collectProperties both reset it, so normally no filter is active here.
            NdPromQueriable[] extracted = extractEntities(entityExtractor);
            return expandWithClasses(extracted);
        }

        protected NdPromQueriable[] getElementsByType(final int kind, final int subKind) throws NdRomQueryException
        {
            // The filter on the shared extractor is set only for this one extraction. The finally
            // block clears it, even on failure, so the next query starts unfiltered.
            entityExtractor.setFilter(new NdPromEntityTypeSubTypeFilter(kind, subKind));
            try
            {
                return extractEntities(entityExtractor);
            }
            finally
            {
                entityExtractor.resetFilter();
            }
        }

        protected NdPromQueriable[] getAllClasses() throws NdRomQueryException
        {
            // Stand-alone classes come first. Classes from BOMs are added only if they are not
            // already present.
            Vector tempResult = new Vector();

            // Add all stand-alone classes, independent of their BOM:
            NdPromQueriable[] bomClasses = getElementsByType(18, 0);
            for (int i = 0; i < bomClasses.length; i++) {
                tempResult.addElement(bomClasses[i]);
            }

            // And the classes of the BOMs:
            NdPromQueriable[] tempBoms = getElementsByType(31, -1);
            // Kind 31 with sub-kind -1 is passed unchanged to the type/sub-type filter.
            // extractBoms then resolves any external BOM content to its BOM.
            final NdPromBom[] boms = extractBoms(tempBoms);

            for (int i = 0; i < boms.length; i++)
            {
                addBomClasses(tempResult, boms[i], KIND_ALL);
            }

            // Copy result.
            NdPromClass[] result = new NdPromClass[tempResult.size()];
            // Copying into an NdPromClass array needs every collected element to be an
            // NdPromClass, including those returned by the stand-alone extraction.
            tempResult.copyInto(result);
            return result;
        }

        protected NdPromQueriable[] getClassesOfKind(int kind) throws NdRomException
        {
            final Vector result = new Vector();

            // Unlike getAllClasses, stand-alone classes are not included. Only classes found
            // inside BOMs are picked by kind.
            NdPromQueriable[] tempBoms = getElementsByType(31, -1);
            final NdPromBom[] boms = extractBoms(tempBoms);

            for (int i = 0; i < boms.length; i++)
            {
                addBomClasses(result, boms[i], kind);
            }

            // Copy result.
            NdPromClass[] interfaces = new NdPromClass[result.size()];
            result.copyInto(interfaces);
            return interfaces;
        }

        /** Provides an array of BOM enumerations. */
        protected NdPromQueriable[] getEnumerations() throws NdRomQueryException
        {
            // Mirrors getAllClasses. Stand-alone enumerations come first, then BOM enumerations
            // filtered by addBomEnumerations, with duplicates skipped.
            Vector tempResult = new Vector();

            // Add all stand-alone enumerations, independent of their BOM:
            NdPromQueriable[] bomEnumMembers = getElementsByType(19, 0);
            for (int i = 0; i < bomEnumMembers.length; i++) {
                tempResult.addElement(bomEnumMembers[i]);
            }

            // And the enumerations of the BOMs:
            NdPromQueriable[] tempBoms = getElementsByType(31, -1);
            final NdPromBom[] boms = extractBoms(tempBoms);

            for (int i = 0; i < boms.length; i++)
            {
                addBomEnumerations(tempResult, boms[i]);
            }

            // Copy result.
            NdPromEnumeration[] result = new NdPromEnumeration[tempResult.size()];
            tempResult.copyInto(result);
            return result;
        }

        protected NdPromQueriable[] getProperties() throws NdRomQueryException
        {
            // Class properties come from every class that getAllClasses finds. SRL properties come
            // from the named objects extracted with kind 13, sub-kind 0.
            final NdPromClass[] classes = filterClasses(getAllClasses());
            final NdPromSrlNamedObject[] namedObjects = filterNamedObjects(getElementsByType(13, 0));
            return collectProperties(classes, namedObjects);
        }

        protected NdPromQueriable[] getRuleflowFunctionals() throws NdRomQueryException
        {
           // Every entity returned for kind 32 is cast to NdPromFlowRuleflow, so an entity of any
           // other type there would throw ClassCastException. The functionals of all ruleflows are
           // joined in extraction order.
           NdPromQueriable[] ruleflows = getElementsByType(32, 0);
           Vector ruleFlowFunctions = new Vector();

           for( int i = 0; i < ruleflows.length; i++ )
           {
               NdPromFlowRuleflow ruleflow = (NdPromFlowRuleflow)ruleflows[i];
               NdPromSrlRuleflowFunctional[] functionals = ruleflow.getRuleflowFunctionals();
               for( int j = 0; j < functionals.length; j++ )
               {
                  ruleFlowFunctions.addElement(functionals[j]);
               }
           }

           NdPromQueriable[] result = new NdPromQueriable[ruleFlowFunctions.size()];
           ruleFlowFunctions.copyInto(result);

           return result;
        }

        protected NdPromQueriable[] handleExtractionException(NdPromEntityExtractionException e)
        {
            // Returns the entities that were extracted before the failure, so the caller gets a
            // partial result instead of an exception.
            NdPromEntity[] result = e.getEntities();

            // With a result set, each underlying repository exception is recorded there. Without
            // one, the failure is printed only in deprecated mode and is otherwise silent.
            if (getResultSet() != null)
            {
                NdRomException[] ra = e.getRomExceptions();

                for (int i = 0; i < ra.length; i++)
                {
                    ((NdRomQueryResultSetImpl)getResultSet()).addException(ra[i]);
                }
            }
            else if (NdSystemProperties.isDeprecatedModeEnabled())
            {
                e.printStackTrace();
            }
            return result;
        }

    public NdPromQueriable[] getElements(int kind, int subKind)  throws NdRomQueryException
        {
            final NdPromQueriable[] elements;
            // Kinds 0 (PROJECT), 201, 18, 19 and 35 each go to their own collector, and those
            // collectors ignore subKind. Every other kind goes to a plain type/sub-type
            // extraction.
            if (kind == PROJECT)
            {
                elements = getAllElements();
            }
            else if (kind == 201)
            {
                elements = getProperties();
            }
            else if (kind == 18)
            {
                elements = getAllClasses();
            } 
            else if (kind == 19)
            {
                elements = getEnumerations();
            }
            else if (kind == 35 )
            {
               elements = getRuleflowFunctionals();
            }
            else
            {
            	// This is the only branch where subKind reaches the extractor filter.
            	elements = getElementsByType(kind, subKind);
            }   
            return elements;
        }
        
     }
     
     /*** Internal support class for getting elements for projects scopes, i.e. in the
      * element retriever case. */
     class ProjectScopeQuery extends ScopeQuery
     {
         /** Constructs a new collector.
          * @param project The project for which elements are to be collected.
          */
         public ProjectScopeQuery(NdPromProject project)
         {
             // The scope object is fixed at construction, and extractEntities casts it back to a
             // project.
             setScopeObject(project);
         }

         protected NdPromProject getScopeProject()
         {
             return (NdPromProject)getScopeObject();
         }
         
         protected NdPromQueriable[] extractEntities(NdPromDefaultEntityExtractor extractor) throws NdRomQueryException
         {
             NdPromQueriable[] result;
             try
             {
                 // An extraction that partly fails gives its partial entities through
                 // handleExtractionException. Any other repository failure aborts with a localized
                 // query exception.
                 result = extractor.extract((NdPromProject)getScopeObject());
             }
             catch (NdPromEntityExtractionException e)
             {
                 result = handleExtractionException(e);
             }
             catch (NdRomException e)
             {
                 throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
             }
             return result;
         }
     }    
     
     /*** Internal support class for getting elements from directory scopes. */
     class DirectoryScopeQuery extends ScopeQuery
     {
         // Constructors.
         public DirectoryScopeQuery(NdPromDirectory dir)
         {
             setScopeObject(dir);
         }

         protected NdPromProject getScopeProject()
         {
             // The project is taken from the directory itself, so it can change only if the
             // directory's own project changes.
             return ((NdPromDirectory)getScopeObject()).getProject();
         }

         protected NdPromQueriable[] extractEntities(NdPromDefaultEntityExtractor extractor) throws NdRomQueryException
         {
             NdPromQueriable[] result;
             try
             {
                 // Same failure handling as the project variant, with extraction limited to the
                 // directory.
                 result = extractor.extract((NdPromDirectory)getScopeObject());
             }
             catch (NdPromEntityExtractionException e)
             {
                 result = handleExtractionException(e);
             }
             catch (NdRomException e)
             {
                 throw new NdRomQueryException(NdStrings.get("ErrorGettingElementsFromCurrentScope"), e);
             }
             return result;
         }
     }
     
////////////////////////////////////////////////////////////////
//!    fields
////////////////////////////////////////////////////////////////

    private NdPromQueryElementLookup lookup;

    /**
     * Shared by every ScopeQuery built from this context. Its filter is changed per query, so
     * overlapping queries on one context would see each other's filters.
     */
    private NdPromDefaultEntityExtractor entityExtractor;

    /**
     * Shared for every item query. getInnovatorItemContents changes its filter for one call, and
     * itemFilter holds the default to put back.
     */
    private NdPromDefaultItemExtractor itemExtractor;
    private NdPromItemFilter           itemFilter;
    /**
     * Only stored and returned by this class. It starts at 0.
     */
    private int synchronizationLevel = 0;

    public int getSynchronizationLevel()
    {
        return synchronizationLevel;
    }

    public void setSynchronizationLevel(int synchronizationLevel)
    {
        this.synchronizationLevel = synchronizationLevel;
    }
}
