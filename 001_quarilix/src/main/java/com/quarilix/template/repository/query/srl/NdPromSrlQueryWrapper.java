/*
 * Turns a repository query template, or an instance built from one, into a cacheable query.
 * Construction generates SRL text from the item's query content and stores failures in a
 * creation-exceptions vector instead of throwing them. A nested descriptor, backed by either the
 * template or the instance, supplies the name, location, comment and category, and decides
 * applicability by reading two item attributes and matching them against the context's target type
 * and scope kind. Running the query finds the "executeQuery" function on the session's rule agent,
 * converts the query context to that function's parameter type, and invokes it. Results are
 * cached: needsInvalidation decides whether a repository event can affect them, and equality
 * depends on the generated SRL together with superclass equality.
 */
package com.quarilix.template.repository.query.srl;

import com.quarilix.engines.rules.NdExitException;
import com.quarilix.engines.rules.NdFunction;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.RulesServiceScriptContext;
import com.quarilix.engines.rules.java.NdAdvisorJavaTypes;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromResolvedEntityException;
import com.quarilix.template.repository.events.NdPromObjectEvent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenerator;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdRomAbstractQuery;
import com.quarilix.template.repository.query.NdRomAbstractQueryExecutor;
import com.quarilix.template.repository.query.NdRomAbstractQuerySession;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryExecContext;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.objects.NdPromQueryContent;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedException;

import java.util.EventObject;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdPromSrlQueryWrapper extends NdRomAbstractQuery
{
    /**
     * Keys looked up in instantiation elements while validating a search-template instance: each
     * *SearchTerm* key selects a list, and the matching *Name* key selects the value checked
     * inside each list element.
     */
    private static final String RULESET_NAME_VH = "RSMPNameVH"; //$NON-NLS-1$
    private static final String RULESET_SEARCH_TERM_VH = "RulesetMPSearchTermVH"; //$NON-NLS-1$
    private static final String PROJECT_NAME_VH = "ProjMPNameVH"; //$NON-NLS-1$
    private static final String PROJECT_SEARCH_TERM_VH = "ProjectMPSearchTermVH"; //$NON-NLS-1$
    private static final String QUERY_FOR_SCOPE_VH = "QueryForScopeVH"; //$NON-NLS-1$
    
    /**
     * Name of the function the session's rule agent must define; runQuery looks it up by this name
     * and asserts that it was found.
     */
    protected static final String EXECUTE_QUERY_FUNCTION_NAME = "executeQuery";

    /**
     * Set by every constructor. Both descriptors cast it to NdRomDefaultQueryManager to map a
     * subtype to a category, so category lookup expects that manager implementation.
     */
    private NdRomQueryManager manager;
    /**
     * For an instance-backed wrapper this is filled from the instance's template, and it stays
     * null if search-term validation or template lookup throws first.
     */
    private NdPromTemplate queryTemplate;
    private NdPromInstance queryInstance;
    /**
     * Assigned by the instance constructor, and by the template constructor only when the
     * content-type check passes; otherwise it stays null.
     */
    private QueryDescriptor descriptor;
    /**
     * Generated query text; null when generation failed or was skipped. equals never treats a null
     * value as a match.
     */
    private String srl;
    /**
     * Created only by the two public constructors, so it stays null for a wrapper built by the
     * package-private constructor alone.
     */
    private Vector creationExceptions;
    
    /**
     * Abstraction over where a query's metadata comes from, so the wrapper's getters work the same
     * for template-backed and instance-backed queries.
     */
    interface QueryDescriptor
    {
        /**
         * Attribute names read from a template's item: the first holds whitespace-separated, fully
         * qualified class names, and the second holds a scope kind that is compared
         * case-insensitively with PROM_SCOPE or ROM_SCOPE.
         */
        final static String APPLICABLE_TYPES_ATTRIBUTE = "queryApplicableTypes"; //$NON-NLS-1$
        final static String APPLICABLE_SCOPE_ATTRIBUTE = "queryApplicableScopeType"; //$NON-NLS-1$
        final static String PROM_SCOPE = "prom"; //$NON-NLS-1$
        final static String ROM_SCOPE = "rom"; //$NON-NLS-1$
        
        public NdLocation getQueryLocation ();
        public String getQueryName ();
        public String getComment ();
        public String getQueryCategory () throws NdWrappedException;
        public boolean isApplicableTo (NdRomQueryContext p_queryContext) throws NdRomQueryException;
    }
    
    /**
     * Descriptor for a wrapper built directly from a fixed template; every answer comes from the
     * template or its item.
     */
    class TemplateQueryDescriptor extends QueryDescriptorBase
    {
        private NdPromTemplate template;
        
        public TemplateQueryDescriptor (NdPromTemplate p_template)
        {
            template = p_template;
        }
        
        public NdLocation getQueryLocation()
        {
            return template.getRepositoryLocation();
        }
        
        public String getQueryName()
        {
            // The query name is the string form of the template's repository location.
            return getQueryLocation().toString();
        }
        
        public String getComment()
        {
            return template.getComment();
        }
        
        public String getQueryCategory() throws NdWrappedException
        {
            // The category is derived from the item's subtype through the manager's
            // subtype-to-category mapping.
            int subType = NdPromProjectUtil.getSubType(template.getItem());
            return ((NdRomDefaultQueryManager) manager).getCategoryFromSubType(subType);
        }
        
        public boolean isApplicableTo(NdRomQueryContext p_queryContext) throws NdRomQueryException
        {
            return isApplicableToItem (p_queryContext, template.getItem());
        }
    }   // end TemplateQueryDescriptor


    /**
     * Descriptor for a wrapper built from an instance. The name, comment and location come from
     * the instance, but the category and applicability come from its template's item, so an
     * instance inherits the applicability attributes of its template.
     */
    class InstanceQueryDescriptor extends QueryDescriptorBase
    {
        private NdPromInstance instance;
        
        public InstanceQueryDescriptor (NdPromInstance p_instance)
        {
            instance = p_instance;
        }
        
        public NdLocation getQueryLocation()
        {
            // Uses the location of the instance's own item, not the template's location.
            return instance.getItem().getLocation();
        }
        
        public String getQueryName()
        {
            return instance.getName();
        }
        
        public String getComment()
        {
            return instance.getComment();
        }
        
        public String getQueryCategory () throws NdWrappedException
        {
            int subType = NdPromProjectUtil.getSubType (((NdPromTemplate)instance.getTemplate()).getItem());
            return ((NdRomDefaultQueryManager)manager).getCategoryFromSubType(subType);
        }
        
        public boolean isApplicableTo (NdRomQueryContext p_queryContext) throws NdRomQueryException
        {
            try
            {
                // Getting the template can throw NdTemplateException; that exception is wrapped
                // together with the instance's display name for the message.
                return isApplicableToItem (p_queryContext, ((NdPromTemplate)instance.getTemplate()).getItem());
            }
            catch (NdTemplateException e)
            {
				String message = NdStrings.formatMessageWithArg ("CantGetTemplateFromInstance", instance.getDisplayName()); //$NON-NLS-1$

                throw new NdRomQueryException (message, e);
            }
        }
    }   // end InstanceQueryDescriptor
    
    
    abstract class QueryDescriptorBase implements QueryDescriptor
    {
        /**
         * Tries each class name in order, loads the class with Class.forName, and returns true at
         * the first class that accepts the target with isInstance. A name that cannot be loaded is
         * traced and skipped. An empty array, or a null target, gives false.
         */
        private boolean isTargetOfType (Object p_target, String[] p_types)
        {
            boolean isOfType = false;
            for (int i = 0; i < p_types.length; ++i)
            {
                try
                {
                    Class clz = Class.forName (p_types [i]);
                    isOfType = clz.isInstance (p_target);
                    if (isOfType)
                        break;
                }
                catch (ClassNotFoundException e)
                {
                    NdPromInternalQueryUtil.verboseDbgTrace (e);
                    isOfType = false;
                }
            }
            
            return isOfType;
        }
        

        /**
         * "prom" matches a scope that is an NdPromDirectory or NdPromProject. "rom" matches an
         * NdRomDirectory or NdRomProject only when the scope is neither prom type. Case is
         * ignored, so "PROM" also matches. Any other kind string, or a null scope, gives false.
         */
        private boolean isScopeOfKind (Object p_scope, String p_kind)
        {
            return (p_kind.equalsIgnoreCase (PROM_SCOPE) && (p_scope instanceof NdPromDirectory || p_scope instanceof NdPromProject)  ||
                    p_kind.equalsIgnoreCase (ROM_SCOPE) && !(p_scope instanceof NdPromDirectory) && !(p_scope instanceof
                            NdPromProject) && (p_scope instanceof NdRomDirectory || p_scope instanceof NdRomProject));
        }
        
        
        /**
         * Used only to build error messages; when the display name lookup throws, it falls back to
         * the storage name.
         */
        private String getEntryDisplayName (NdRomEntry p_entry)
        {
            String displayName = null;
            try 
            {
                displayName = p_entry.getDisplayName ();
            }
            catch (NdRomException e)
            {
                displayName = p_entry.getStorageName ();
                NdPromInternalQueryUtil.verboseDbgTrace (e);
            }
            
            return displayName;
        }
        
        
        /**
         * Applicability requires both tests to pass: the target's type and the scope's kind.
         */
        protected boolean matchesTargetAndScope (NdRomQueryContext p_queryContext, String[] p_targetTypes,
                String p_scopeType)
        {
            return isTargetOfType (p_queryContext.getTarget(), p_targetTypes) && isScopeOfKind (
                    p_queryContext.getScope(), p_scopeType);
        }
        
        
        /**
         * Splits on StringTokenizer's default whitespace delimiters. For example, "a.B  c.D" gives
         * ["a.B", "c.D"]. An empty or all-blank string gives an empty array, and that array then
         * matches no target.
         */
        protected String[] splitTokens (String p_string)
        {
            Vector tokens = new Vector();
            StringTokenizer tokenizer = new StringTokenizer (p_string);
            while (tokenizer.hasMoreTokens())
                tokens.addElement (tokenizer.nextToken());
                        
            String[] strings = new String [tokens.size()];
            tokens.copyInto (strings);
            
            return strings;
        }


        protected boolean isApplicableToItem (NdRomQueryContext p_queryContext, NdPromItem p_item) 
            throws NdRomQueryException
        {
            // Extract and convert information to suitable types.
            String applicableTypesString = getItemAttribute (APPLICABLE_TYPES_ATTRIBUTE, p_item);
            String applicableScopeType = getItemAttribute (APPLICABLE_SCOPE_ATTRIBUTE, p_item);
            // If either attribute is missing, the item is simply not applicable; this is not
            // treated as an error.
            if (applicableTypesString == null || applicableScopeType == null)
                return false;
            String[] applicableTypes = splitTokens (applicableTypesString);
            
            return matchesTargetAndScope (p_queryContext, applicableTypes, applicableScopeType);
        }
        
        
        /**
         * Asks for a single attribute and returns the value of the first result, or null when none
         * comes back. A repository failure becomes an NdRomQueryException naming the entry and the
         * attribute, and the original exception is not attached.
         */
        protected String getItemAttribute (String p_attbName, NdPromItem p_item) throws NdRomQueryException
        {
            try
            {
                String[] attbNames = new String [] { p_attbName };
                NdRepositoryEntryAttribute[] attributes = p_item.getEntryAttributes (attbNames);
                String attbValue = null;
                if (attributes.length > 0)
                    attbValue = attributes [0].getAttbValue();
                
                return attbValue;
            }
            catch (NdRomException e)
            {
                String message = NdStrings.formatMessageWithTwoArgs ("ItemMissingAttribute", getEntryDisplayName ( //$NON-NLS-1$
                        p_item), p_attbName); 

                throw new NdRomQueryException (message);
            }
        }
    }   // end QueryDescriptorBase
    
    
    /**
     * Sets only the manager and leaves creationExceptions, descriptor and srl null; both public
     * constructors chain through it and then fill in the rest.
     */
    NdPromSrlQueryWrapper (NdRomQueryManager p_queryManager)
    {
        manager = p_queryManager;
    }
    
    
    /**
     * The descriptor is assigned before the try block, so the name and location are available even
     * when generation fails. If validation throws, the template lookup and SRL generation are
     * skipped, and both queryTemplate and srl stay null.
     */
    public NdPromSrlQueryWrapper (NdRomQueryManager p_queryManager, NdPromInstance p_queryInstance)
    {
        this (p_queryManager);
        
        // Must exist before generateSrlForInstance runs, because that method adds its own failures
        // directly to this vector.
        creationExceptions = new Vector();
        queryInstance = p_queryInstance;
        descriptor = new InstanceQueryDescriptor (queryInstance);
        
        try 
        {
            validateSearchTermsForInstance (p_queryInstance);
            queryTemplate = (NdPromTemplate) p_queryInstance.getTemplate();
            srl = generateSrlForInstance (p_queryInstance);
        }
        catch (NdTemplateException e)
        {
            creationExceptions.addElement (e);
        }
        catch (NdRomQueryException e)
        {
            creationExceptions.addElement (e);
        }
    }
    
    
    public NdPromSrlQueryWrapper (NdRomQueryManager p_queryManager, NdPromTemplate p_queryTemplate)
    {
        this (p_queryManager);
        
        // If the content-type check fails, descriptor, queryTemplate and srl all stay null, and
        // the only record of why is the exception added in the else branch.
        creationExceptions = new Vector();
        // Only templates of content type 1 (fixed templates) can back a query.
        if (isContentOfType (p_queryTemplate, 1))
        {
            queryTemplate = p_queryTemplate;
            descriptor = new TemplateQueryDescriptor (queryTemplate);
            try
            {
                // Only NdTemplateException is caught here; runtime failures raised during
                // generation reach the caller.
                srl = generateSrlForTemplate (p_queryTemplate);
            }
            catch (NdTemplateException e)
            {
                creationExceptions.addElement (e);                
            }
        }
        else
            creationExceptions.addElement (new NdRomQueryException (
                    NdStrings.getMessage ("CanOnlyConstructQueryFromFixedTemplate"))); //$NON-NLS-1$
    }
    
    
    /**
     * Checks only instances whose template reference ends with the search-template path. For each
     * element of the scope list, it checks the project search-term list if one is present, and
     * otherwise the ruleset search-term list. An element with neither list is accepted.
     */
    private void validateSearchTermsForInstance (NdPromInstance p_instance) throws NdRomQueryException
    {
        // Does this instance use a search template? If not we're done.
        if (p_instance.getTemplateElementReference().toString().endsWith (
                "system/Queries Library Folder/Query Search Template")) //$NON-NLS-1$
        {
            NdInstantiationList qScopes = (NdInstantiationList)  p_instance.lookup (QUERY_FOR_SCOPE_VH);
            int qScopeCount = qScopes != null? qScopes.getElementCount(): 0;
            for (int i = 0; i < qScopeCount; i++)
            {
                NdInstantiationElement instElement = qScopes.getElement (i);
                NdInstantiationList projList = (NdInstantiationList)  instElement.lookup (PROJECT_SEARCH_TERM_VH);
                if (projList != null)
                {
                    validateSearchTerms (projList, PROJECT_NAME_VH);
                }
                else
                {
                    NdInstantiationList rsList = (NdInstantiationList) instElement.lookup (RULESET_SEARCH_TERM_VH);
                    if (rsList != null)
                        validateSearchTerms (rsList, RULESET_NAME_VH);
                }
            }
        }
    }


    private void validateSearchTerms (NdInstantiationList p_searchTermsList, String p_searchTermName)
        throws NdRomQueryException
    {
        // A null list counts as zero terms, and null elements are skipped.
        int searchTermCount = p_searchTermsList != null? p_searchTermsList.getElementCount(): 0;
        for (int i = 0; i < searchTermCount; i++)
        {
            NdInstantiationElement searchTermsElm = p_searchTermsList.getElement (i); 
            if (searchTermsElm != null)
            {
                NdValuedInstance nameVI = (NdValuedInstance) searchTermsElm.lookup (p_searchTermName);
                // A missing name entry, a null value or an empty-string value each rejects the
                // whole instance with one exception.
                if (nameVI == null || nameVI.getValue() == null || nameVI.getValue().equals (""))
                    throw new NdRomQueryException (NdStrings.getMessage ("InvalidQueryInstanceContent"));
            }
        }        
    }


    /**
     * Never throws a checked exception: every failure is added to creationExceptions and null is
     * returned. An NdPromResolvedEntityException is split into one wrapped NdRomQueryException per
     * inner exception, so one resolution failure can add several entries.
     */
    private String generateSrlForInstance (NdPromInstance p_queryInstance)
    {
        String srl = null;
        NdPromSrlGenerator generator = new NdPromSrlGenerator (p_queryInstance.getProject());
        NdContentElement[] elements = new NdContentElement [1];
        
        try {
            NdPromQueryContent qContent = (NdPromQueryContent) p_queryInstance.getResolvedEntityContent();
            if (qContent != null)
            {
                // The generator takes an array of content elements, so the single content
                // container is placed at index 0; the second argument is passed as null.
                elements [0] = ((AbstractPromEntity) qContent).getContentContainer();
                srl =  generator.generateElements (elements, null);
            }
            else
                creationExceptions.addElement (new NdRomQueryException (NdStrings.getMessage (
                        "CannotGetResolvedContentFromInstance")));
        } 
        catch (NdPromResolvedEntityException e)
        {
            Exception[] exceptions = e.getExceptions();
            for (int i = 0; i < exceptions.length; i++)
                creationExceptions.addElement (new NdRomQueryException (exceptions [i]));
        }
        catch (NdRomException e)
        {
            creationExceptions.addElement (e);
        }
        catch (NdTemplateException e)
        {
            creationExceptions.addElement (e);
        }
        
        return srl;
    }
    
    
    /**
     * Unlike the instance version, this lets NdTemplateException propagate to the constructor, and
     * it does not check the entity content for null before casting and using it.
     */
    private String generateSrlForTemplate (NdPromTemplate p_queryTemplate) throws NdTemplateException
    {
        NdPromSrlGenerator generator = new NdPromSrlGenerator (p_queryTemplate.getProject());
        NdContentElement[] elements = new NdContentElement [1];
        NdPromQueryContent qContent = (NdPromQueryContent) p_queryTemplate.getEntityContent();
        elements [0] = ((AbstractPromEntity) qContent).getContentContainer();
         
        return generator.generateElements (elements, null);
    }
    
    
    /**
     * Compares the schema content type of the item behind the content with the requested type,
     * which is 1 in the template constructor.
     */
    private boolean isContentOfType (NdPromItemContent p_itemContent, int itemContentType)
    {
        NdRomSchemaSupport support = getSchemaSupport();
        int contentType = support.getContentType (p_itemContent.getItem());
        
        return contentType == itemContentType;
    }
    
    
    /**
     * The argument count must equal the function's declared parameter count. For example, runQuery
     * passes one argument, so executeQuery must declare exactly one parameter. Each value is
     * converted using its parameter's external type descriptor, and either conversion exception is
     * rethrown with the same message.
     */
    private Object[] convertArguments (Object[] p_args, NdRuleAgent p_ruleAgent, NdFunction p_function) 
        throws NdRomQueryException
    {
        NdRulesScriptExecutionContext context = p_ruleAgent.getRulesScriptExecutionContext();
        int numberOfArgs = p_args.length;
        if (numberOfArgs != p_function.getParameters().length)
            throw new NdRomQueryException (NdStrings.getMessage (
                    "MismatchBetweenNumberOfJavaAndAdvisorArguments")); //$NON-NLS-1$
        
        Object[] advArgs = new Object [numberOfArgs];
        for (int i = 0; i < numberOfArgs; ++i)
        {
            NdExternalTypeDescriptor type = p_function.getParameters()[i].getType().getExternalTypeDescriptor();
            try 
            {
                advArgs [i] = NdAdvisorJavaTypes.javaValueToAdvisorValue (context, p_args [i], type);
            }
            catch (NdIllegalReturnValueException e)
            {
                throw new NdRomQueryException (NdStrings.getMessage ("ErrorConvertingArgumentToAdvisorType"), e);
            }
            catch (IllegalArgumentException e)
            {
                throw new NdRomQueryException (NdStrings.getMessage ("ErrorConvertingArgumentToAdvisorType"), e);
            }
        }
        
        return advArgs;
    }
    
    
    /**
     * Compares components pairwise. Prefix [a,b] against [a,b,c] gives true; [a,c] against [a,b,c]
     * gives false; a prefix longer than the location gives false. An empty prefix is a prefix of
     * every location, and equal locations count as a prefix.
     */
    private boolean isLocationPrefix (NdLocation p_prefix, NdLocation p_location)
    {
        boolean isPrefix = true;
        String[] prefixComponents = p_prefix.getComponents();
        String[] locationComponents = p_location.getComponents();
        if (prefixComponents.length <= locationComponents.length)
        {
            for (int i = 0; isPrefix && i < prefixComponents.length; ++i)
            {
                if (!prefixComponents [i].equals (locationComponents [i]))
                    isPrefix = false;
            }
        }
        else
            isPrefix = false;
        
        return isPrefix;
    }
    
    
    /**
     * Null when generation failed or when the template was rejected.
     */
    String getSrl ()
    {
        return srl;
    }
    
    
    /**
     * Builds a new support object on every call, wrapping the schema manager from the manager's
     * connection context.
     */
    protected NdRomSchemaSupport getSchemaSupport()
    {
        NdRomSchemaManager schemaManager = getQueryManager().
                getConnectionContext().getSchemaManager();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport (schemaManager);
        
        return schemaSupport;
    }
    

    public NdPromTemplate getQueryTemplate ()
    {
        return queryTemplate;
    }
	
	
	public NdPromInstance getQueryInstance () 
	{
		return queryInstance;
	}
    
    
    /**
     * Delegates unchanged to the superclass cache lookup.
     */
    public NdRomQueryResultSet getCachedResults (NdRomQueryContext p_queryContext)
    {
        return super.getCachedResults (p_queryContext);
    }


    public NdLocation getLocation ()
    {
        return descriptor.getQueryLocation();
    }
    

    /**
     * Returns the live vector, not a copy. An empty vector means no failure was recorded during
     * construction.
     */
    public Vector getQueryCreationExceptions ()
    {
        return creationExceptions;
    }
    
    
    public NdRomQueryManager getQueryManager ()
    {
        return manager;
    }
    

    public String getName ()
    {
        return descriptor.getQueryName();
    }


    public String getShortDescription ()
    {
        return descriptor.getComment();
    }


    /**
     * The short and full descriptions both return the descriptor's comment.
     */
    public String getDescription ()
    {
        return descriptor.getComment();
    }


    /**
     * If category lookup throws a wrapped exception, the trace is logged and "default" is used
     * instead.
     */
    public String getCategory ()
    {
        String category = null;
        try {
            category = descriptor.getQueryCategory();
        } catch (NdWrappedException e) {
            category = "default";
            NdPromInternalQueryUtil.verboseDbgTrace (e);
        }
        
        return category;
    }


    public boolean isApplicable (NdRomQueryContext p_queryContext) throws NdRomQueryException
    {
        return descriptor.isApplicableTo (p_queryContext);
    }


    /**
     * The session must be an NdPromSrlQuerySession, since the cast assumes it. A session without a
     * rule agent is reported as having build errors, with code 1. The function's return value is
     * not used here.
     */
    public void runQuery (NdRomQuerySession p_session) throws NdRomQueryException
    {
        NdPromSrlQuerySession session = (NdPromSrlQuerySession) p_session;
        NdRuleAgent ruleAgent = session.getRuleAgent ();
        if (ruleAgent != null)
        {
            NdFunction executeQueryFunction = ruleAgent.lookupFunction (EXECUTE_QUERY_FUNCTION_NAME);
            NdBaseObject.advAssert (executeQueryFunction != null);
            RulesServiceScriptContext scriptExecutionContext = ruleAgent.getRulesServiceScriptContext();
            NdRomQueryContext queryContext = session.getQueryExecContext().getQueryContext ();
            
            Object[] args = new Object [] { queryContext };
            // Conversion happens outside the try block, so conversion errors pass through as they
            // are and are not re-wrapped as execution errors.
            Object[] advArgs = convertArguments (args, ruleAgent, executeQueryFunction);
            try
            {
                executeQueryFunction.catchInvoke (scriptExecutionContext, advArgs);
            }
            catch (NdExitException e)
            {
                throw new NdRomQueryException (NdStrings.getMessage ("ExitCalledWhileRunningQuery"), e); //$NON-NLS-1$
            }
            catch (RuntimeException e)
            {
                throw new NdRomQueryException (NdStrings.getMessage ("ErrorExecutingQuery"), e); //$NON-NLS-1$
            }
        }
        else
            throw new NdRomQueryException (NdStrings.getMessage (
                            "QuerySessionContainsBuildErrors"), 1); //$NON-NLS-1$

    }


    /**
     * Always true, so results go through the cache and every repository event is checked through
     * needsInvalidation.
     */
    public boolean isCaching ()
    {
        return true;
    }
    

	/**
	 * Starts from dirty and clears the flag only for an event about an NdPromEntry that is not
	 * this wrapper, when the scope shows that entry lies outside it. Example: with a directory
	 * scope of a/b, an entry at a/b/c stays dirty, while an entry at a/x does not. A non-prom
	 * event leaves modifiedObj null, so the result stays dirty.
	 */
	public boolean needsInvalidation (NdRomQueryContext p_queryContext, EventObject p_event)
	{
        boolean isDirty = true;
        
        Object modifiedObj = null;
        if (p_event instanceof NdPromObjectEvent)
            modifiedObj = ((NdPromObjectEvent) p_event).getPromObject();

        // If the changed object equals this wrapper, the cached results are always marked dirty.
        if (!equals (modifiedObj))
        {
            if (modifiedObj instanceof NdPromEntry)
            {
                try
                {
                    NdLocation fileLoc = NdPromProjectUtil.getRelativeLocation ((NdPromEntry) modifiedObj);

                    Object scope = p_queryContext.getScope ();
                    if (scope != null)
                    {
                        // For a project scope, the cache is dirty only if the project contains an
                        // entry at the changed entry's relative location.
                        if  (scope instanceof NdPromProject)
                        {
                            NdPromProject project = (NdPromProject) scope;
                            NdPromEntry entry = project.lookupEntry (fileLoc);
                            if (entry == null)
                                isDirty = false;
                        }
                        else if (scope instanceof NdPromDirectory)
                        {
                            // For a directory scope, the cache is dirty only if the directory's
                            // relative location is a component prefix of the changed entry's
                            // location. Any other scope type, or a null scope, stays dirty.
                            NdLocation scopeLoc = NdPromProjectUtil.getRelativeLocation ((NdPromDirectory) scope);
                            if (!isLocationPrefix (scopeLoc, fileLoc))
                                isDirty = false;
                        }
                    }
                }
                catch (NdRomException e)
                {
                    // We'll be pessimistic and assume that there WAS an impact on the query.
                    NdPromInternalQueryUtil.verboseDbgTrace (e);
                }
            }
        }
        
        return isDirty;
	}

    
    /**
     * The session keeps a reference to this wrapper and to the execution context; runQuery later
     * casts it back to this type.
     */
    protected NdRomQuerySession createSessionForExecContext (NdRomQueryExecContext p_execContext) 
            throws NdRomQueryException
    {
        NdPromSrlQuerySession session = new NdPromSrlQuerySession (this, p_execContext);
        
        return session; 
    }
    
    
    /**
     * Every run uses a QueryExecutor, whose start hook does nothing.
     */
    protected NdRomAbstractQueryExecutor createQueryExecutor (NdRomAbstractQuery p_query, 
            NdRomAbstractQuerySession p_session)
     {
        return new QueryExecutor (p_query, p_session);
    }
    
    
    /**
     * Adds no behaviour beyond the base executor, apart from an empty start hook.
     */
    static class QueryExecutor extends NdRomAbstractQueryExecutor
    {
        public  QueryExecutor (NdRomAbstractQuery p_query, NdRomAbstractQuerySession p_session)
        {
            super (p_query, p_session);
        }
       
        
        protected void handleQueryStart()
        {
            // do nothing
        }
        
    }   // end QueryExecutor
    
    
    /**
     * Requires superclass equality, the same wrapper type, and equal non-null SRL text. A wrapper
     * whose srl is null equals nothing.
     */
    public boolean equals (Object p_object)
    {
        boolean isEqual = false;
        
        if (super.equals (p_object) && p_object instanceof NdPromSrlQueryWrapper)
        {
            NdPromSrlQueryWrapper wrapper = (NdPromSrlQueryWrapper) p_object;
            if (srl != null && srl.equals (wrapper.srl))
                isEqual = true;
        }
        
        return isEqual;
    }
    
    
    /**
     * Adds the SRL's hash to the superclass hash, so wrappers that equals accepts, which share
     * both superclass equality and SRL text, also share the same hash code.
     */
    public int hashCode()
    {
        int hashCode = super.hashCode();
        if (srl != null)
            hashCode += srl.hashCode();
        
        return hashCode;
    }


}   // end NdPromSrlQueryWrapper
