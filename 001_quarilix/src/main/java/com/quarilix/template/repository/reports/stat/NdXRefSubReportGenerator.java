/*
 * Builds and caches cross-reference HTML for a report entity. On a cache miss, getSubReport builds
 * a query context from the adapter's entity, with ruleflows queried through their flow, and asks
 * the project's query manager for queries. generateCrossReferenceReports then runs every query and
 * writes the linked and plain lists in one pass, using shouldLink to decide per item. The query
 * fields are overwritten on each miss and read by generateCrossReferenceReports, so that method
 * depends on getSubReport having set them.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.reports.NdReportException;

import java.util.Hashtable;

/**
 * Sub-report for cross references.
 *  
 * @see NdSubReportGenerator
 */
public class NdXRefSubReportGenerator extends NdSubReportGenerator 
{ 
	/**
	 * Set by getSubReport just before each build and read during it; they are not reset between
	 * calls.
	 */
	private NdRomQueryManager queryManager;
	private NdPromQueryContext queryContext;
    private NdRomQuery[] queries;
    /**
     * Both caches use the parent adapter object as the key and are filled together, so a build for
     * one form also answers a later request for the other.
     */
    private Hashtable linkedReportCache = new Hashtable();
    private Hashtable plainReportCache = new Hashtable();

    /**
     * @param details
     */
    public NdXRefSubReportGenerator(NdStaticReportDetails details) {
        super(details);
    }
    
    /**
     * Returns whether or not the fully qualified display 
     * for given <code>entityAdapter</code> should be hyperlinked.
     * The decision relies on the linkability of the top level parent entity
     * and on the given <code>parentAdapter</code>.
     * @param entityAdapter for which linkability is decided
     * @param parentAdapter the adapter of the entity the cross reference report is built for
     */
    private boolean shouldLink(NdEntityAdapter entityAdapter,
                               NdEntityAdapter parentAdapter
                               )
    {
        // The type and the folder fall back separately: a top-level parent type replaces the
        // adapter's own type, and a missing top-level entity falls back to the adapter's own
        // entity.
        String enclosingFolderType = entityAdapter.getType();
        Object enclosingFolder = null;
        String topLevelParentType = entityAdapter.getTopLevelParentType();
        if (topLevelParentType != null) {
            enclosingFolderType = topLevelParentType;
        }

        enclosingFolder = entityAdapter.getTopLevelParentEntity();
        if (enclosingFolder == null) {
            enclosingFolder = entityAdapter.getEntity();
        }

        boolean result = false;
        try {
            // A failed linkability check is recorded in the details and counts as not linkable, so
            // the report goes on.
            result = getReportDetails().getConfig().getConfigSupport().isLinkable(enclosingFolder, enclosingFolderType);
        } catch (NdReportException re) {
            getReportDetails().addException(re);
        }
        if (result) {
            //an enumeration item declared by the parent entity itself is not linked
            Object entity = entityAdapter.getEntity();
            if (entity instanceof NdPromQuerySlot) {
                NdPromQuerySlot querySlot = (NdPromQuerySlot)entity;
                NdPromGenericProperty baseProperty = querySlot.getProperty();
                if (baseProperty instanceof NdPromEnumerationItem) {
                    NdPromEnumerationItem enumerationItem = (NdPromEnumerationItem)baseProperty;
                    // Matching is by name only: if the item's declaring class is named Color and
                    // the parent adapter is named Color, the item is written without a link.
                    if (enumerationItem.getDeclaringClass().getName().equals(parentAdapter.getName())) {
                        result = false;
                    }
                }
            }    
        }
        return result;
    }
    
    /**
     * Generates and stores the cross reference reports for the given entity adapter.
     * Caches the report string per each entity adapter.
     */
    protected void generateCrossReferenceReports(Object parentEntity, 
                                                 NdEntityAdapter parentAdapter
                                                 ) throws NdRomQueryException {
        //construct linked and plain result.
        StringBuffer linkedResult = new StringBuffer(4096);
        StringBuffer plainResult = new StringBuffer(4096);

        for (int i = 0; i < queries.length; i++) {
            // Each query runs against the shared context; a query exception from any of them ends
            // the build before either cache is written for this adapter.
            NdRomQueryResultItem[] queryResultItems = queries[i].execute(queryContext).getResultSet().getResults();
            // The header is prepared for every query but only appended once an adaptable result is
            // found, so a query with no usable results adds nothing.
            String queryShortDescription = "\n<DT><STRONG>" + queries[i].getShortDescription() + "</STRONG>";
        	boolean headerContentPrinted = false;
        	int itemCount = 0;
        	for (int k = 0; k < queryResultItems.length; k++) {
                Object entity = queryResultItems[k].getResultObject();
                // Results the extractor cannot adapt come back null and are skipped, counting
                // toward neither the header nor the items.
                NdEntityAdapter entityAdapter = NdEntityExtractor.createEntityAdapter(entity, getReportDetails());
                if (entityAdapter != null) {
                	if (headerContentPrinted == false) {
                        linkedResult.append(queryShortDescription);
                        plainResult.append(queryShortDescription);
                        headerContentPrinted = true;
		            }
	                // The first kept item opens a DD and later ones are separated by BR, so three
	                // items give DD, BR, BR.
	                if (itemCount == 0) {
	                    linkedResult.append("\n<DD>");
	                    plainResult.append("\n<DD>");
	                } else {
	                    linkedResult.append("\n<BR>");
	                    plainResult.append("\n<BR>");
	                }
	                
	                String entityType = entityAdapter.getType();
	                // Query slot adapters are labelled by their sub-type; the type string is then
	                // used as the message key for the label.
	                if (entityAdapter instanceof NdQuerySlotEntityAdapter) {
	                    entityType = ((NdQuerySlotEntityAdapter)entityAdapter).getSubType();
	                }
	                linkedResult.append(NdStrings.getMessage(entityType) + " : " );
	                plainResult.append(NdStrings.getMessage(entityType) + " : " );
	                // The plain list always gets the unlinked full name; the linked list gets the
	                // linked form only when shouldLink allows it.
	                plainResult.append(entityAdapter.getFullDisplayName(false) + "\n");
	                
                	if (!shouldLink(entityAdapter, parentAdapter)) 
                    {
	                    linkedResult.append(entityAdapter.getFullDisplayName(false) + "\n");
	                } 
                    else 
                    {
	                	String link = entityAdapter.getFullDisplayName(true);
	                    linkedResult.append(link + "\n");
	                }
	                itemCount++;
                }                
            }
        }
        //cache the linked and plain results per parent adapter
        linkedReportCache.put(parentAdapter, linkedResult.toString());
        plainReportCache.put(parentAdapter, plainResult.toString());                		
    }    

    /**
     * Returns the report snippet for the entity.
     * 
     * @param displayLink indicates whether or not the text must contain hyperlinks
     * @param parentAdapter adapter of the entity to be reported on
     * @see NdSubReportGenerator#getSubReport
     */
    public String getSubReport(boolean displayLink, NdEntityAdapter parentAdapter) throws NdReportException {
        // A rebuild happens only when the requested form is missing for this adapter; since both
        // forms are stored together, repeat calls reuse the cache.
        String result = "";
        if ((displayLink && linkedReportCache.get(parentAdapter) == null) ||
            (!displayLink && plainReportCache.get(parentAdapter) == null)) {
            //execute queries
            NdPromProject promProject = getReportDetails().getPromProject();
            queryManager = promProject.getRomConnectionContext().getQueryManager();        
    		//the context is based on the adapter's entity
    		Object parentEntity = parentAdapter.getEntity();
    		// A ruleflow is queried through its flow, with the crossReference category and
    		// execution type 0 set on the context; any other entity gets a default context on
    		// itself.
    		if (parentEntity instanceof NdPromFlowRuleflow) {                
				parentEntity = ((NdPromFlowRuleflow)parentEntity).getFlowFlow();
    			queryContext = new NdPromDefaultQueryContext(queryManager, parentEntity, promProject);        
    			queryContext.setCategory("crossReference");
    			queryContext.setExecutionType(0);
    		} else {
    	        queryContext = new NdPromDefaultQueryContext(queryManager, parentEntity, promProject);
    		}
	        try {
				// The manager chooses which queries apply to this context; the entity passed on is
				// the flow when the adapter held a ruleflow.
				queries = queryManager.getQueries(queryContext);
				generateCrossReferenceReports(parentEntity, parentAdapter);
	        } catch (NdRomQueryException qe) {
	        	// The caches stay empty for this adapter after a failure, so a later call tries
	        	// the build again.
	        	throw new NdReportException(NdStrings.getMessage("ErrorGeneratingCrossReferenceReport"), qe);
	         }                    
        }        
        // After a successful build both caches hold this adapter, so either branch returns the
        // stored string.
        if (displayLink) {
        	result = (String)linkedReportCache.get(parentAdapter);
        } else {
        	result = (String)plainReportCache.get(parentAdapter);
        }
        return result;
    }
}
