package com.quarilix.rma;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.XmlEscaper;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryValuedDifference;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdURLEncoder;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.web.NdBaseHttpServerUtility;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdHttpSessionBindingEvent;
import com.quarilix.web.NdHttpSessionBindingListener;
import com.quarilix.web.NdPageContext;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {

    /**
     * Session binding listener that owns a connection manager and releases it when the listener is
     * unbound from the session. Binding does nothing.
     */
    private static class ConnectionManagerUnbinder implements NdHttpSessionBindingListener {

        private NdRomConnectionManager connectionManager;

        public ConnectionManagerUnbinder(NdRomConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
        }

        public void valueBound(NdHttpSessionBindingEvent event) {
        }

        public void valueUnbound(NdHttpSessionBindingEvent event) {
            try {
                connectionManager.disconnect();
            } catch (NdRomException e) {
                // ignored
            }
            // Shutdown sits in its own try block, so it still runs when disconnect fails. Errors
            // from either step are dropped because nothing can be reported during unbinding.
            try {
                connectionManager.shutdown();
            } catch (NdRomException e) {
                // ignored
            }
        }

    }

    public static void setAutomaticConnectionManagerShutdown(
        NdHttpSession session,
        NdRomConnectionManager connectionManager) {
        // Removing the attribute first unbinds any listener stored earlier under this key, so its
        // manager is disconnected and shut down before the new listener replaces it. Only one
        // manager per session is released this way.
        session.removeAttribute("com.quarilix.session.bindingListener");
        session.setAttribute(
            "com.quarilix.session.bindingListener",
            new ConnectionManagerUnbinder(connectionManager));
    }
    
    /**
     * Builds an HTML-ready message from the innermost source throwable. For a version exception
     * that carries locations, one block per location is appended. With two locations:
     * "msg<br><br>L1:<br>m1<br>L2:<br>m2".
     */
    public static String getEncodedExceptionMessage(Throwable t) {
        String rawErrorMessage = NdBaseHttpServerUtility
            .encodeHtmlString(NdWrappedExceptionSupport
                .getOriginalSourceThrowable(t)
                .getMessage());
        if (t instanceof NdRepositoryVersionException) {
            NdLocation[] locations = ((NdRepositoryVersionException) t).getLocations();
            if (locations != null) {
                Exception[] exceptions = ((NdRepositoryVersionException) t).getExceptions();
                StringBuffer errorMessageBuffer = new StringBuffer();
                errorMessageBuffer.append(rawErrorMessage);
                errorMessageBuffer.append("<br><br>");
                for (int i = 0; i < locations.length; i++) {
                    errorMessageBuffer.append(locations[i]);
                    errorMessageBuffer.append(NdLocalizedConstants.getColon());
                    errorMessageBuffer.append("<br>");
                    // Exceptions are read by the same index as locations, so there must be at
                    // least as many exceptions as locations.
                    errorMessageBuffer.append(NdBaseHttpServerUtility
                        .encodeHtmlString(exceptions[i]
                            .getMessage()));
                    // The break is added only between entries, so nothing trails the last one.
                    if (locations.length - 1 > i) {
                        errorMessageBuffer.append("<br>");
                    }
                }
                rawErrorMessage = errorMessageBuffer.toString();
            }
        }
        return rawErrorMessage;
    }

    /**
     * Falls back to the top-level instantiation when no stored element matches the target id.
     * Template errors are wrapped as NdRMAException.
     */
    public static NdInstantiationElement getCommandTargetInstance(
        NdInstantiationElement topInstantiation,
        String targetId)
        throws NdRMAException {
        NdInstantiationElement result = null;
        try {
            result = NdPromInstanceUtil.getStoredInstantiationElement(topInstantiation, targetId);
        } catch (NdTemplateException e) {
            throw new NdRMAException(e);
        }
        if (result == null) {
            result = topInstantiation;
        }
        return result;
    }

    /**
     * Encode the JSP parameter using UTF-8 ONLY if the session records that
     * character encoding is needed; otherwise no encoding will be applied.
     * This method should be used solely for JSP parameters, not arbitrary text.
     * 
     * @param context The context of the current Java server page
     * @param rawJspParam The raw Java server page parameter to encode
     * @return The encoded JSP parameter
     */
    public static String encodeForJspParam(NdPageContext context, String rawJspParam) {
        String doubleEncodingDetected = (String) context
            .getSession()
            .getAttribute("com.quarilix.session.needsCharacterEncoding");
        // On Java 5 and later the session flag is overridden, so the parameter is always returned
        // unchanged.
        if (NdSystemProperties.isJavaVersionAtLeast(NdSystemProperties.JAVA_VERSION_15)) {
        	// No encoding is applied on Java 5 and later
        	doubleEncodingDetected = "false";
        }
        if (NdRMAUtil.isTrue(doubleEncodingDetected)) {
            return NdURLEncoder.encodeForUTF8(rawJspParam);
        }
        return rawJspParam;
    }

    /**
     * Detection runs only while either session flag is still unset. Once both are stored, later
     * requests skip it. If the request has no test value, nothing is recorded and detection runs
     * again on the next request. A reported problem leaves the flags unset, so the check repeats
     * on every request that carries the test value.
     */
    public static void setCharsetSessionAttributes(NdPageContext context) {
        NdHttpRequest request = context.getRequest();
        NdHttpSession session = context.getSession();
        String charsetTestValue = request.getParameter("charsetTestValue");
        if (session.getAttribute("com.quarilix.session.needsCharacterEncoding") == null
            || session.getAttribute("com.quarilix.session.needsCharacterDecoding") == null) {
            // Find out from the test value sent by the browser whether JSP parameters
            // need to be encoded and decoded.
            if (charsetTestValue != null) {
                if (charsetTestValue.equals("?&+ \\u30a2")) {
                    // No container/browser encoding/decoding problem detected
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterEncoding",
                        STRING_FALSE);
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterDecoding",
                        STRING_FALSE);
                } else if (charsetTestValue.equals("?&+ ?")) {
                    // User's browser most likely not set to use UTF-8 for encoding 
                    reportCharsetProblem(NdStrings.getString("CharsetNotUtf8Encoding"));
                } else if (charsetTestValue.equals("?&+ \u00e3\u0082\u00a2")) {
                    // No encoding is needed, but the JSP parameters need decoding
                    // on the server side.
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterEncoding",
                        STRING_FALSE);
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterDecoding",
                        STRING_TRUE);
                } else if (charsetTestValue.equals("?")) {
                    // The parameters need a URL encode for UTF-8
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterEncoding",
                        STRING_TRUE);
                    // The second test parameter is read only when the first one arrived as a lone
                    // "?". The encoding flag is already set to true, whatever the decoding outcome
                    // below.
                    String charsetEncodedTestValue = request.getParameter("charsetEncodedValue");
                    if (charsetEncodedTestValue.equals("?&+ \\u30a2")) {
                        session.setAttribute(
                            "com.quarilix.session.needsCharacterDecoding",
                            STRING_FALSE);
                    } else if (charsetEncodedTestValue.equals("?&+ \u00e3\u0082\u00a2")) {
                        session.setAttribute(
                            "com.quarilix.session.needsCharacterDecoding",
                            STRING_TRUE);
                    } else if (charsetEncodedTestValue.equals("%3F%26%2B+%E3%82%A2")) {
                        // The encoded test value arrived still URL encoded
                        reportCharsetProblem(NdStrings.getString("CharsetDoubleEncoding"));
                    } else {
                        reportCharsetProblem(NdStrings.getString("CharsetMissingDecoding"));
                    }
                } else {
                    reportCharsetProblem(NdStrings.getString("CharsetUnknownEncoding"));
                }
            }
        }
    }

    /**
     * Charset problems are only written to standard error. No exception is raised and no session
     * state changes.
     */
    private static void reportCharsetProblem(String charsetProblem) {
        System.err.println(
            new StringBuffer()
                .append(NdStrings.getString("CharsetProblem"))
                .append(NdLocalizedConstants.getColon())
                .append(charsetProblem)
                .toString());
    }
    
    public static boolean isIEBrowser(NdPageContext context) {
        String userAgent = context.getRequest().getHeader("User-Agent");
        // indexOf must be greater than zero, so "MSIE" at the very start of the header does not
        // count.
        return (userAgent != null && userAgent.indexOf("MSIE") > 0);
    }

    /***************************************************************************
     * Returns the instance that the user is intending to edit by looking at the
     * current instance section and the lookupId. The lookupId is used to find
     * the instantiation element within the instance being displayed.
     **************************************************************************/
    public static NdPromInstance getInstanceToEdit(
        NdPromInstance topLevelPromInstance,
        String lookupLocation,
        String currentInstanceSection,
        NdPromProject currentProject)
        throws NdRomException {
        // Section "2" shows the instance management properties of the resolved instance. Section
        // "3" shows the entry management properties of its item. Any other value raises an
        // internal error.
        NdPromInstance displayedPromInstance;
        if ("0".equals(currentInstanceSection)) {
            displayedPromInstance = topLevelPromInstance;
        } else if ("0".equals(currentInstanceSection)) {
            displayedPromInstance = topLevelPromInstance;
        } else if ("2".equals(currentInstanceSection)) {
            NdPromInstance promInstance = resolveReferencedInstance(
                topLevelPromInstance,
                lookupLocation,
                currentProject);
            displayedPromInstance = (NdPromInstance) promInstance.getInstanceManagementProperties();
        } else if ("3".equals(currentInstanceSection)) {
            NdPromInstance promInstance = resolveReferencedInstance(
                topLevelPromInstance,
                lookupLocation,
                currentProject);
            displayedPromInstance = (NdPromInstance) promInstance
                .getItem()
                .getEntryManagementProperties();
        } else {
            throw NdBaseObject.internalError("Unexpected instance section "
                + currentInstanceSection);
        }
        return displayedPromInstance;
    }

    /**
     * Returns the top-level instance unless the lookup location is non-empty, resolves to an
     * element, and that element's source points to an external instance. In that case the instance
     * stored at that absolute location in the current project is returned.
     */
    private static NdPromInstance resolveReferencedInstance(
        NdPromInstance topLevelPromInstance,
        String lookupLocation,
        NdPromProject currentProject)
        throws NdRomException {
        NdPromInstance promInstance = topLevelPromInstance;
        if (lookupLocation != null && lookupLocation.length() > 0) {
            NdInstantiationElement instantiationElement = topLevelPromInstance.lookup(lookupLocation);
            if (instantiationElement != null) {
                try {
                    NdSourceInfo sourceInfo = instantiationElement.getSourceInfo();
                    if (sourceInfo instanceof NdInstantiationSourceInfo) {
                        // The instantiation is referencing an external instance
                        promInstance = (NdPromInstance) ((NdPromItem) currentProject
                            .lookupEntryByAbsoluteLocation(((NdInstantiationSourceInfo) sourceInfo)
                                .getRepositoryLocation()))
                            .getItemContent();
                    }
                } catch (NdTemplateException e) {
                    throw new NdRomException(e);
                }
            }
        }
        return promInstance;
    }

    public static NdPromInstance getInstanceSection(
        NdPromInstance promInstance,
        String instanceSection)
        throws NdRomException {
        return NdPromInstanceUtil.getInstanceSection(promInstance, instanceSection);
    }
    
    /**
     * Builds an XML tree for the check-in prompt. The root is <tree id='0'>, with one item for
     * each '|'-separated path and a child item for each referenced item that passes the filter and
     * that this user created locally or has checked out. Returns "" unless at least one such child
     * was added.
     */
    public static String getSubInstanceCheckInPromptMessage(NdPageContext context, String checkInPromptMessage) throws NdRMAException {
        boolean isCommandValid = false;
        NdHttpSession session = context.getSession();
        String treeString = "<tree id='0'>";
        String instanceLocations = NdGenericRMASupport.getParameterValue(context, "path");
        // StringTokenizer skips empty tokens, so "a||b" yields two paths.
        StringTokenizer tokens = new StringTokenizer(instanceLocations, "|");
        NdPromProject currentProject = getCurrentProject(session);
        // The project lock is held for the whole loop and released in the finally block, including
        // when loading fails or an exception is thrown.
        currentProject.acquireLock();
        try {
	    	while (tokens.hasMoreTokens()) {
	    		String instanceToken = tokens.nextToken();
	            StringBuffer itemStart = new StringBuffer();
	            itemStart.append("<item ");
	            itemStart.append("text='");
	            // The same escaped path is used as both the text and the id of the item.
	            itemStart.append(XmlEscaper.escape(instanceToken));
	            itemStart.append("' ");
	            itemStart.append("id='");
	            itemStart.append(XmlEscaper.escape(instanceToken));
	            itemStart.append("'>");
	            treeString = new StringBuffer().append(treeString).append(itemStart.toString()).toString();
	            NdPromInstance topLevelPromInstance;
	            try {
	                // A path that fails to load ends the loop. The tree built so far is not used
	                // unless a child was already added.
	                topLevelPromInstance = NdGenericRMASupport.loadInstantiation(session, instanceToken);
	            } catch (Exception e) {
	            	isCommandValid = false;
	            	break;
	            }
	            if (topLevelPromInstance != null) {
	                NdPromItem[] referencedItems;
	                try {
	                    referencedItems = NdPromInstanceUtil.getExternalInstanceItems(topLevelPromInstance);
	                    for (int i = 0; i < referencedItems.length; i++) {
	                        NdPromItem promItem = referencedItems[i];
	                        if (getRmaFilterManager(context.getSession()).isEntryIncluded(promItem)) {
		                        NdRepositoryVersionResultSet versionSet = getStatusInfo(promItem);
		                        NdRepositoryEntryLockInfo lockInfo = getLockInfo(promItem);
		                        // Only entries created locally by this user or checked out by this
		                        // user are offered for check-in.
		                        if (NdRepositorySupport.isLocallyCreatedByThisUser(versionSet)
		                            || NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
		                        	NdInstantiationElement refInstElt = NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance(promItem);
		                        	String itemName;
		                        	// Prefers the display name of the structured instance. The
		                        	// item's own name is used only when there is no structured
		                        	// instance.
		                        	if (refInstElt != null) {
		                        		itemName = refInstElt.getDisplayName();
		                        	} else {
		                                itemName = promItem.getDisplayName();
		                        	}
	        	            		StringBuffer refItem = new StringBuffer();
	        	            		refItem.append("<item ");
	        	            		refItem.append("text='");
	        	            		refItem.append(XmlEscaper.escape(itemName));
	        	            		refItem.append("' ");
	        	            		refItem.append("id='");
	        	            		refItem.append(XmlEscaper.escape(itemName));
	        	            		refItem.append("'>");
	        	            		// Each child item is closed right away, so children are
	        	            		// siblings under their path item.
	        	            		String headTree =  new StringBuffer().append(treeString).append(refItem.toString()).toString();
	        	            		treeString = headTree + "</item>";
		                        	isCommandValid = true;
		                        }
	                        }
	                    }
	                } catch (NdRomException e) {
	                    throw new NdRMAException(e);
	                } catch (NdRMAException re) {
	                    throw new NdRMAException(re);
	                }
	            } 
	            treeString = treeString + "</item>";
	        }
	    } finally {
	        currentProject.releaseLock();
	    }
        
        String treeEnd = "</tree>";
        String finalTree = treeString + treeEnd;
        
        // An empty string tells the caller that there is nothing to check in.
        if (!isCommandValid) {
        	finalTree = "";
        }
        return finalTree;
    }

	/**
	 * Flattens every diff result, including nested differences, into result items. It then builds
	 * their info and returns it ordered by entityLabel. An empty input array gives an empty
	 * vector.
	 */
	public static Vector getDiffQueryItemInfo(
			NdHttpSession session, 
			NdRomQueryResultItem[] resultObjectArray,
			boolean isSingleProjectDiffQuery,
			boolean filtered) throws NdRMAException {
		Vector queryItemInfo = new Vector();
		Vector queryResultItems = new Vector();
		if (resultObjectArray != null) {
			if (resultObjectArray.length == 0) {
				return queryItemInfo;
			}
		}
		for (int i = 0; i < resultObjectArray.length; i++) {
			try {
				NdRomQueryResultItem resultItem = resultObjectArray[i];
				if (resultItem.getResultObject() instanceof NdPromDiffQueryDifference) {
					collectDifferenceItems((NdPromDiffQueryDifference)resultItem.getResultObject(), queryResultItems, session, filtered);
				}
			} catch (Exception ex) {
				throw new NdRMAException(ex);
			}
		}
		int numOfItems = queryResultItems.size();
		if (numOfItems > 0) {
			NdRomQueryResultItem[] finalQueryResultArray = new NdRomQueryResultItem[numOfItems];
			
			for (int i = 0; i < finalQueryResultArray.length; i++) {
				finalQueryResultArray[i] = (NdRomQueryResultItem)queryResultItems.elementAt(i);
			}
			
			NdQueryItemInfo itemInfo = new NdQueryItemInfo();
			try {
	    		queryItemInfo = itemInfo.getQueryResultsItemsInfo(
    				session, 
    				finalQueryResultArray, 
    				isSingleProjectDiffQuery,
    				filtered);
			} catch (NdRMAException ex) {
				throw new NdRMAException(ex);
			}
			numOfItems = queryItemInfo.size();
			if (numOfItems > 0) {
				Object [] nameArray = new Object[numOfItems];
				for (int i = 0; i < numOfItems; i++) {
					nameArray[i] = ((NdQueryItemInfo)queryItemInfo.elementAt(i)).entityLabel;
				}
				// The sorter yields indexes, and a new vector is filled in that order. The vector
				// returned by the info builder is left in its original order.
				NdItemSorter sorter = new NdItemSorter(nameArray, true);
				int [] sortedNameIndexes = sorter.getSortedIndexes();
				Vector itemInfo2Vector = new Vector();
				for (int i = 0; i < numOfItems; i++) {
					itemInfo2Vector.addElement((NdQueryItemInfo)queryItemInfo.elementAt(sortedNameIndexes[i]));
				}
				return itemInfo2Vector;
			}
		}
		return queryItemInfo;
	}
	
	
    /**
     * Accepts only item contents or items. Anything else, or content without an item, is ignored.
     * When filtered, only items whose project is the current project (compared by identity) are
     * kept. If the current project cannot be found, the item is kept.
     */
    private static void addQueryResultItem(
    		Object instElement,
    		Vector queryResultItems,
    		NdHttpSession session,
    		boolean filtered,
    		String itemLabel) {
        if (instElement instanceof NdPromItemContent
			|| instElement instanceof NdPromItem) {
    		
    		NdPromItemContent itemContent = null;
        	NdPromItem promItem = null;
    		if (instElement instanceof NdPromItemContent) {
	    		itemContent = (NdPromItemContent)instElement;	    		
	    		promItem = itemContent.getItem();
            } else {
            	promItem = (NdPromItem) instElement;
            }
    		if (promItem != null) {
	    	    boolean doAdd = true;
	            if (filtered) {
	            	// Skip the item if the project where the entity is stored is
	            	// not the current project.
	        		try {
	        			if (getCurrentProject(session) != promItem.getProject()) {
	        				doAdd = false;
	        			}
		            } catch (NdRMAException ex) {
		            	// the item is kept
		            }
	            }		            							
	            if (doAdd) {
	            	queryResultItems.addElement(
						new NdRomQueryResultItemImpl(promItem, itemLabel));
	            }
	        }
        }
	}

	/**
	 * Adds both targets of a difference and then recurses into the children of a structured
	 * difference. The labels TARGET1 and TARGET2 mark which side each item came from.
	 */
	private static void collectDifferenceItems(
    		NdPromDiffQueryDifference diff,
    		Vector queryResultItems,
    		NdHttpSession session,
    		boolean filtered) {
        if (diff != null) {
        	Object targetElement1 = diff.getTargetElement1();
        	Object targetElement2 = diff.getTargetElement2();
    		addQueryResultItem(targetElement1, queryResultItems, session, filtered, "TARGET1");
    		addQueryResultItem(targetElement2, queryResultItems, session, filtered, "TARGET2");

            if (diff instanceof NdPromDiffQueryStructuredDifference) {
                NdPromDiffQueryDifference[] childDifferences = ((NdPromDiffQueryStructuredDifference) diff).getDifferences();
                if (childDifferences != null && childDifferences.length > 0) {
                    for (int i = 0; i < childDifferences.length; i++) {
                    	if (childDifferences[i] instanceof NdPromDiffQueryValuedDifference) {
                    		// A valued child with exactly the same two target objects as its
                    		// parent would only add the same items again, so it is skipped.
                    		if (diff.getTargetElement1() == childDifferences[i].getTargetElement1()
                    		    && diff.getTargetElement2() == childDifferences[i].getTargetElement2() ) {
	                    		continue;
                    		}
                    	}                    	
                        collectDifferenceItems(childDifferences[i], queryResultItems, session, filtered);
                    }
                }
            }
        }
	}

	/**
	 * Returns the folder tree cached in the session while the connection XML and project path
	 * match those stored with it. Otherwise the tree is rebuilt and stored. The connection and
	 * path keys are shared with the entity tree cache.
	 */
	public static String getAllFoldersXMLContents (
		NdPageContext context,
		String repConnXML,
		String projectPath)
        throws NdRMAException
    {
        NdHttpSession session = context.getSession();
        NdPromProject promProject = NdGenericRMASupport.getCurrentProject(session);
        promProject.acquireLock();
        try {
	        String currentContents = (String) session.getAttribute("com.quarilix.session.comparisonFolderXmlTreeContent");
	        String currentRepConnXML = (String) session.getAttribute("com.quarilix.session.comparisonRepConnXML");
	        String currentProjectPath = (String) session.getAttribute("com.quarilix.session.comparisonProjectPath");
	
	        if (currentContents != null && currentRepConnXML.equals(repConnXML) && currentProjectPath.equals(projectPath)) {
	            return currentContents;
	        }
	
	        String newContents = NdGenericRMASupport.getProjectTreeXML(context, "FolderType", repConnXML, projectPath);
	
	        session.setAttribute("com.quarilix.session.comparisonFolderXmlTreeContent", newContents);
	        session.setAttribute("com.quarilix.session.comparisonRepConnXML", repConnXML);
	        session.setAttribute("com.quarilix.session.comparisonProjectPath", projectPath);
	
	        return newContents;
        } finally {
        	promProject.releaseLock();
        }
    }

	/**
	 * Same caching as the folder tree, using the entity tree key and the shared connection and
	 * path keys.
	 */
	public static String getAllEntitiesXMLContents (
		NdPageContext context,
		String repConnXML,
		String projectPath)
        throws NdRMAException
    {
        NdHttpSession session = context.getSession();
        NdPromProject promProject = NdGenericRMASupport.getCurrentProject(session);
        promProject.acquireLock();
        try {
	        String currentContents = (String) session.getAttribute("com.quarilix.session.comparisonEntityXmlTreeContent");
	        String currentRepConnXML = (String) session.getAttribute("com.quarilix.session.comparisonRepConnXML");
	        String currentProjectPath = (String) session.getAttribute("com.quarilix.session.comparisonProjectPath");
	
	        if (currentContents != null && currentRepConnXML.equals(repConnXML) && currentProjectPath.equals(projectPath)) {
	            return currentContents;
	        }
	
	        String newContents = NdGenericRMASupport.getProjectTreeXML(context, "EntityType", repConnXML, projectPath);
	
	        session.setAttribute("com.quarilix.session.comparisonEntityXmlTreeContent", newContents);
	        session.setAttribute("com.quarilix.session.comparisonRepConnXML", repConnXML);
	        session.setAttribute("com.quarilix.session.comparisonProjectPath", projectPath);
	
	        return newContents;
        } finally {
        	promProject.releaseLock();
        }
    }
	  
    /**
     * Clears both cached trees and their shared keys, so the next request rebuilds them.
     */
    public static void removeSessionAttributeForEntityFolderPickup(NdHttpSession session)
    {
    	session.removeAttribute("com.quarilix.session.comparisonEntityXmlTreeContent");
        session.removeAttribute("com.quarilix.session.comparisonFolderXmlTreeContent");
        session.removeAttribute("com.quarilix.session.comparisonRepConnXML");
        session.removeAttribute("com.quarilix.session.comparisonProjectPath");
    }

}
