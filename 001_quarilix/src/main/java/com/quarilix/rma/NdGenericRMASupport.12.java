package com.quarilix.rma;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.engine.XmlEscaper;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdIPromInstance;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdURLEncoder;
import com.quarilix.web.NdHttpApplication;
import com.quarilix.web.NdHttpServerUtility;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {

	private static String getProjectTreeXML(NdPageContext pageContext, String selectType, String srcConnectionXML, String projectLocation) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		String xmlString = "";
		// Blank or whitespace-only connection XML is rejected before the loader is called.
		if (srcConnectionXML == null || srcConnectionXML.trim().length() <= 0) {
			throw new NdRMAException(
					NdStrings.getString("InvalidTargetRepositoryConnectionXML"));
		}
		NdRepositoryConnection repositoryConnection = null;
		try {
			repositoryConnection = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(new StringBuffer(srcConnectionXML));
		} catch (NdRepositoryException re) {
			throw new NdRMAException(
					NdStrings.getString("ParseRepositoryConnectionXMLError"),re);		
		}
		if (repositoryConnection == null) {
			throw new NdRMAException(
					NdStrings.getString("ConnectionXMLConversionFailed"));
		}
		NdPromProject promProject = null;	
		NdRomConnectionManager connectionManager = null;
		try {
			NdHttpSession s = pageContext.getSession();	
			NdPromProject currentProject = getCurrentProject(s);
			
			boolean isCurrentRepository = false;
			boolean existCurrentProject = false;			
			String connectionName = repositoryConnection.getName();
			// A connection whose name starts with this marker means the repository already open in
			// the session. Its context is reused and never disconnected; any other name opens a
			// shared connection that the finally block closes.
			if (connectionName != null && connectionName.startsWith("<current repository>")) {
				isCurrentRepository = true;			
			}
			//Get the connection context for the target repository
			NdRomConnectionContext targetConnectionContext = null;
			if (isCurrentRepository) {
				targetConnectionContext = getCurrentRepositoryConnectionContext(s);
				
				// projectLocation must be non-null here whenever a current project exists. The
				// session's project is reused only when its location string matches exactly;
				// otherwise it is looked up again below.
				if (currentProject != null && projectLocation.equals(currentProject.getLocation().toString())) {
					existCurrentProject = true;
					promProject = currentProject;
				}
			}
			else {			
				boolean connected;
				try {
					connectionManager = NdPromProjectUtil.getSharedRepositoryConnectionManager(NdRomFactory.asWorkspaceConnection(repositoryConnection), currentProject);
					// A false return means the session's credentials were not accepted. That is
					// reported separately from an exception thrown while connecting.
					connected = connectionManagerConnect(connectionManager, session);
				} catch(Exception e) {
					throw new NdRMAException(e.getMessage());
				}
				if (!connected)  {
					throw new NdRMAException(NdStrings.formatOne("FailToApplyUserCredentialOnRepository", repositoryConnection.getName()));
				}
				targetConnectionContext = connectionManager.getConnectionContext();
			}
			
			if (!existCurrentProject) {
				NdRomDirectory handle = targetConnectionContext.getRoot();

				NdLocation targetLocation = NdLocationFactory.createLocation(projectLocation);
				try
				{
					// The lookup and project creation run while holding the root directory's
					// monitor, so they are serialized against other code that synchronizes on the
					// same handle.
					synchronized (handle) {
						NdRomProject baseProjectEntry = (NdRomProject)handle.lookupEntry(targetLocation);
						if (baseProjectEntry == null) {
							String locDisp = TemplateLocationNames.describeLocation(targetLocation, targetConnectionContext.getWorkspace());
							throw new NdRMAException(NdStrings.formatOne("CouldNotGetProjectByLocation", locDisp));
						}
						else {
							try {
								promProject = targetConnectionContext.getProjectFactory().createProject(baseProjectEntry);									
							} catch (NdPromInvalidProjectException ipe) {
								throw new NdRMAException(ipe.getMessage());
							}
						}
					}
				} catch (NdRomException re) {
					throw new NdRMAException(re);
				}				
			}
			if (promProject != null) {
				// The project lock is held for the whole tree build and released in finally even
				// if building fails.
				promProject.acquireLock();
				try {
					xmlString = buildProjectTreeItem(pageContext, selectType, projectLocation, promProject);
				} finally {
					promProject.releaseLock();
				}
			}
		} finally {
			// Only a connection opened by this method is closed; the session's own repository
			// context is left connected.
			if (connectionManager != null) {
				try {
					connectionManager.disconnect();
				} catch(Exception e) {
					throw new NdRMAException(e.getMessage());
				}
			}
		}
		return xmlString;
	}

	private static String buildProjectTreeItem(NdPageContext pageContext, String selectType, String projectPath, NdPromProject project) throws NdRMAException {

		String projDisplayStr = "";
		if (project != null) {
			try {
				projDisplayStr = project.getDisplayName();
			} catch (NdRomException e1) {
				throw new NdRMAException(e1);
			}
		}
		String dispPath = project != null ? getPromEntryDisplayPath(project) : projectPath;

		StringBuffer itemXMLBuf = new StringBuffer();

		itemXMLBuf.append("<tree id='0'>");

		String image0 = "iconTexts.gif";
		String image1 = "iconTexts.gif";

		itemXMLBuf.append("<item text='").append(XmlEscaper.escape(projDisplayStr)).append("' ");
		itemXMLBuf.append("id='").append(XmlEscaper.escape(projectPath)).append("' ");
		itemXMLBuf.append("im0='").append(image0).append("' ");
		itemXMLBuf.append("im1='").append(image1).append("' ");
		itemXMLBuf.append("im2='").append(image0).append("'>");

		itemXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");
		try {
			appendFileTreeItems(pageContext, selectType, project, itemXMLBuf);
		} catch (NdRMAException e) {
			throw new NdRMAException(e);
		}
		itemXMLBuf.append("</item>");
		itemXMLBuf.append("</tree>");

		return itemXMLBuf.toString();
	}

	private static Vector getSortedFileInfos(NdPageContext pageContext, String directory, NdPromProject parent) throws NdRMAException {

		boolean writeableInstanceOnly = false;
		boolean applicationFilter = false;

		boolean includeLocallyDeleted = false;
		boolean includeGloballyDeleted = false;

		Vector fileInfoVector = new Vector();
		NdFileInfo fileInfoObj = null;
		String order = "a-z";
		String header = "Name";

		NdHttpSession session = pageContext.getSession();

		String id = (String) session.getAttribute("com.quarilix.session.rootDirectoryPath");
		fileInfoObj = new NdFileInfo();
		boolean isSelected;
		try {
			isSelected = fileInfoObj.buildFileList(fileInfoVector, session, parent, directory, 
				id, NdStrings.getString("DirectoryNotFound"),
				includeLocallyDeleted, includeGloballyDeleted, 
				writeableInstanceOnly, applicationFilter);
		} catch (NdRMAException e1) {
			throw new NdRMAException(e1);
		}

		// A request value of "a-z" flips to "z-a", so requesting the same order again reverses it.
		// Any other value gives "a-z". With no request value, the stored order is used, then
		// "a-z".
		String tempOrder = getParameterValue(pageContext, "order");
		if (tempOrder == null) {
			order = getParameterValue(pageContext, "StoredOrder");
			if (order == null) {
				order = "a-z";
			}
		} else if (tempOrder.equals("a-z")) {
			order = "z-a";
		} else {
			order = "a-z";
		}

		// The header is read from the request only when buildFileList reports a selection;
		// otherwise sorting is by "Name".
		if (isSelected) {
			header = getParameterValue(pageContext, "header");
			if (header == null) {
				header = getParameterValue(pageContext, "StoredHeader");
				if (header == null) {
					header = "Name";
				}
			}
		}

		int size = fileInfoVector.size();
		Object[] items = new Object[size];
		for (int i = 0; i < size; i++) {
			fileInfoObj = (NdFileInfo) fileInfoVector.elementAt(i);
			// The sort key is the date only for "LastModified"; every other header sorts by label.
			if (header.equals("LastModified")) {
				items[i] = fileInfoObj.date;
			} else {
				items[i] = fileInfoObj.label;
			}
		}
		NdItemSorter sorter = new NdItemSorter(items, true);
		if (order.equals("z-a")) {
			sorter.reverseOrder();
		}
		int[] indexes = sorter.getSortedIndexes();

		// directories are placed before files, keeping the sorted order within each group
		Vector finalVect = new Vector();
		int fileCount = 0;
		int i = 0;
		while (i < size) {
			fileInfoObj = (NdFileInfo) fileInfoVector.elementAt(indexes[i]);
			if (fileInfoObj.isFile) {
				finalVect.addElement(fileInfoObj);
			} else {
				// Directories are inserted at the front in sorted order and files appended after
				// them. Example: sorted [fileA, dirB, fileC, dirD] becomes [dirB, dirD, fileA,
				// fileC].
				finalVect.insertElementAt(fileInfoObj, fileCount);
				fileCount++;
			}
			i++;
		}
		fileInfoVector = finalVect;
		return fileInfoVector;
	}

	private static void appendFileTreeItems(NdPageContext pageContext, String selectType, NdPromProject parent, StringBuffer itemBuf) throws NdRMAException {
		NdFileInfo fileInfoObj = null;
		// The tree always starts from the project root "/".
		Vector fileInfoVector = getSortedFileInfos(pageContext, "/", parent);
		int size = fileInfoVector.size();
		for(int i = 0; i < size; i++) {
			fileInfoObj = (NdFileInfo)fileInfoVector.elementAt(i);
			// Only entries that are both globally and logically deleted are hidden; entries with
			// just one of the flags still appear.
			if (fileInfoObj.globallyDeleted && fileInfoObj.logicallyDeleted) {
				continue; 
			}
			try {
				appendFileInfoItem(pageContext, fileInfoObj, selectType, parent, itemBuf);
			} catch (NdRMAException e) {
				throw new NdRMAException(e);
			}
		}
	}

	private static void appendExternalInstanceItems(NdPageContext pageContext, 
			NdPromItem item, StringBuffer fileTreeXMLBuf) throws NdRMAException {

		try {
		int contentType = NdPromProjectUtil.getContentType(item);
		// Only content type 3 can have external instance items, and only when a sibling directory
		// named "__Items for__" plus the item's storage name exists.
		if (contentType == 3){

			NdPromItem[] externalItems = null;
			NdPromInstance itemInstance = null;

			boolean isItemsDirExists = false;

			NdPromDirectory dir = (NdPromDirectory)item.getParentDirectory();
			NdRomEntry[] subEntries = RepositoryEntryUtil.getEntriesByDeletedState(dir, false);
			for(int i =0; i < subEntries.length; i++){
				NdRomEntry ent = subEntries[i];
				if (ent instanceof NdPromDirectory){
					if (ent.getStorageName().equals(
						"__Items for__" 
						   + item.getStorageName())){
						isItemsDirExists = true;
						break;
					}
				}
			}

			if (isItemsDirExists) {
				itemInstance = (NdPromInstance)item.getItemContent();
			}
			if (itemInstance != null) {
				externalItems = NdPromInstanceUtil.getExternalInstanceItems(itemInstance);
				for (int i = 0; i < externalItems.length; i++){
					NdPromItem externalItem = externalItems[i];
					if (externalItem == null) continue;

					NdHttpSession session = pageContext.getSession();
					NdRmaFilterManager filterMgr = getRmaFilterManager(session);
					// Items rejected by the session's filter manager are left out together with
					// their nested external items.
					if (!filterMgr.isEntryIncluded(externalItem)) continue;

					NdInstantiationElement insSt = 
						NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance(externalItem);

					String nodeText = null;
					if (insSt != null) {
						nodeText = insSt.getDisplayName();
					} else {
						nodeText = externalItem.getDisplayName();
					}

					String id = externalItem.getLocation().toString();
					String dispPath = getPromEntryDisplayPath(externalItem);

					//image
					String im1="iconWrite1.gif";
					String im0="iconWrite1.gif";

					// The item element is left open so the recursive call can nest this item's own
					// external items inside it; it is closed after the call.
					fileTreeXMLBuf.append("<item ");
					fileTreeXMLBuf.append("text='").append(XmlEscaper.escape(nodeText));
					fileTreeXMLBuf.append("' ");
					fileTreeXMLBuf.append("id='").append(XmlEscaper.escape(id));
					fileTreeXMLBuf.append("' ");

					fileTreeXMLBuf.append("im0='").append(im0).append("' ");
					fileTreeXMLBuf.append("im1='").append(im1).append("' ");
					fileTreeXMLBuf.append("im2='").append(im0).append("'>");  
					fileTreeXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");

					appendExternalInstanceItems(pageContext, externalItem, fileTreeXMLBuf);

					fileTreeXMLBuf.append("</item>");
				}
			}
		}
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
	}
	/**
	 * Gets a display path of a PromEntry.
	 * 
	 * @param targetPromEntry
	 * @return String of the object's display path.
	 * @throws NdRMAException
	 */
	public static String getPromEntryDisplayPath(NdPromEntry targetPromEntry) throws NdRMAException{
		NdPromProject promProject = targetPromEntry.getProject();
		NdRomConnectionContext connectionContext = promProject.getRomConnectionContext();
		String dispPath;
		try {
			dispPath = RepositoryEntryUtil.resolveDisplayPath(connectionContext, targetPromEntry.getLocation().toString(), promProject);
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
		return dispPath;
	}

	private static void appendFileInfoItem(NdPageContext pageContext, NdFileInfo fileInfoObj, String selectType, 
		NdPromProject parent, StringBuffer palleteProjectsXMLBuf) throws NdRMAException {

		NdHttpApplication application = pageContext.getApplication();
		NdHttpSession session = pageContext.getSession();
		NdHttpServerUtility  serverUtility = application.getServerUtility();

		String text = "";
		String im0 = "", im1 = "", im2 = "";
		String id = "";
	    String dispPath = "";

	    // Requires the session's viewA root instance to be set. The entry behind it is omitted
	    // entirely while the current instance is an unsaved query.
	    if (fileInfoObj.entry == ((NdIPromInstance)session.getAttribute("com.quarilix.session.rootInstanceviewA")).getItem()) {
	    	if (currentInstanceIsUnsavedQuery(session)) {
	    		return;
	    	}
	    }
	    if (fileInfoObj.isFile) {
	    	// Files produce output only for the "EntityType" selection; for any other selection
	    	// only directories are emitted.
	    	if (selectType.equals("EntityType")) {
	    		text = serverUtility.encodeHtml(fileInfoObj.label);
	    		if (fileInfoObj.entry != null) {
	    			dispPath = getPromEntryDisplayPath(fileInfoObj.entry);
	    			id = fileInfoObj.entry.getLocation().toString();
	    		} else {
	    			// Entries without a repository entry use their UTF-8 URL-encoded path as both
	    			// display path and id.
	    			dispPath = NdURLEncoder.encodeForUTF8(fileInfoObj.path);
	    			id = dispPath;
	    		}
	    		if (fileInfoObj.locallyDeleted) {
	    			im0 = im1 = im2 = "leafDel.gif";
	    			palleteProjectsXMLBuf.append("<item");
	    			palleteProjectsXMLBuf.append(" text='").append(XmlEscaper.escape(text)).append("'");
	    			palleteProjectsXMLBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
	    			palleteProjectsXMLBuf.append(" im0='").append(im0).append("'");
					palleteProjectsXMLBuf.append(" im1='").append(im1).append("'");
					palleteProjectsXMLBuf.append(" im2='").append(im2).append("'");
					palleteProjectsXMLBuf.append(">");  
					palleteProjectsXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");
	    		}
	    		else {
					im0="iconWrite1.gif";
					im1="iconWrite1.gif";
					im2="iconWrite1.gif";
					palleteProjectsXMLBuf.append("<item");
	    			palleteProjectsXMLBuf.append(" text='").append(XmlEscaper.escape(text)).append("'");
	    			palleteProjectsXMLBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
	    			palleteProjectsXMLBuf.append(" im0='").append(im0).append("'");
					palleteProjectsXMLBuf.append(" im1='").append(im1).append("'");
					palleteProjectsXMLBuf.append(" im2='").append(im2).append("'");
					palleteProjectsXMLBuf.append(">");  
					palleteProjectsXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>"); 
	    		}

	    		// The file's item element stays open until its external instance items have been
	    		// appended inside it.
	    		appendExternalInstanceItems(pageContext, (NdPromItem)fileInfoObj.entry, palleteProjectsXMLBuf);
	    		palleteProjectsXMLBuf.append("</item>");
	    	}
	    } 
	    else {
			im0="folderClosed.gif";
			im1="folderOpen.gif";
			im2="folderClosed.gif";
			if (fileInfoObj.entry != null) {
				dispPath = getPromEntryDisplayPath(fileInfoObj.entry);
			} else {
				dispPath = fileInfoObj.path;
			}
			if (fileInfoObj.entry != null) {
				id = fileInfoObj.entry.getLocation().toString();
			} else {
				id = fileInfoObj.path;
			}
			text = serverUtility.encodeHtml(fileInfoObj.label);
            palleteProjectsXMLBuf.append("<item");
   			palleteProjectsXMLBuf.append(" text='").append(XmlEscaper.escape(text)).append("'");
   			palleteProjectsXMLBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
   			palleteProjectsXMLBuf.append(" im0='").append(im0).append("'");
			palleteProjectsXMLBuf.append(" im1='").append(im1).append("'");
			palleteProjectsXMLBuf.append(" im2='").append(im2).append("'");
			palleteProjectsXMLBuf.append(">");  
			palleteProjectsXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");

			// The directory's children are appended recursively inside its still-open item
			// element, in the same sorted order with directories first.
			Vector fileInfoVector = getSortedFileInfos(pageContext, fileInfoObj.path, parent);
	    
			int size = fileInfoVector.size();
			for(int i = 0; i < size; i++) {
				fileInfoObj = (NdFileInfo)fileInfoVector.elementAt(i);
			
				// This is the same rule as in appendFileTreeItems: only entries deleted both
				// globally and logically are skipped.
				if (!fileInfoObj.globallyDeleted || !fileInfoObj.logicallyDeleted) {
					if (fileInfoObj.isFile) {
						if (selectType.equals("EntityType")) {
							try {
								appendFileInfoItem(pageContext, fileInfoObj, selectType, parent, palleteProjectsXMLBuf);
							} catch (NdRMAException e) {
								throw new NdRMAException(e);
							}
						}
					} else {
						try {
							appendFileInfoItem(pageContext, fileInfoObj, selectType, parent, palleteProjectsXMLBuf);
						} catch (NdRMAException e) {
							throw new NdRMAException(e);
						}
					}
				}
	    	}
			palleteProjectsXMLBuf.append("</item>");
		}
	}

	public static String getProjectFilterInstancesXMLContents(NdPageContext pageContext) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		Vector vFilterInstances = getEditableFilterInstances(session);

		String filterTreeOpenTag = "<tree id='0'>";
		String noFilterIcon = "radio_off.gif";
		String noFilterOnIcon = "radio_off.gif";
        String filterIcon = "Filter.gif";
		String filterONIcon = "Filter.gif";
        String noFilterId = "noRMAFilter";
        String noFilterPath = NdStrings.getString("FilterNonePath");
        String noFilterDisplayName = NdStrings.getString("FilterNone");
		StringBuffer returnBuf = new StringBuffer();
		returnBuf.append(filterTreeOpenTag);
        // The "no filter" choice is always the first entry, ahead of the editable filter
        // instances.
        returnBuf.append(buildTreeItemXML(noFilterId, noFilterPath, noFilterDisplayName, noFilterIcon, noFilterOnIcon));
        
		int n = vFilterInstances.size();
        for(int i = 0; i < n; i++) {
            NdPromEntry filterItem = (NdPromEntry) vFilterInstances.elementAt(i);
            String filterItemId = filterItem.getLocation().toString();
            String displayName = getEntryDisplayName(session, filterItemId);
            String dispPath = getPromEntryDisplayPath(filterItem);
            returnBuf.append(buildTreeItemXML(filterItemId, dispPath, displayName, filterIcon, filterONIcon));
        }
		returnBuf.append("</tree>");
		return returnBuf.toString();
	}

	/**
	 * The id is reused as the tooltip, and im2 reuses im0, so the closed and leaf icons are the
	 * same.
	 */
	private static String buildTreeItemXML(String id, String dispPath, String textStr, String im0, String im1) {
		StringBuffer itemBuf = new StringBuffer();
		itemBuf.append("<item");

		itemBuf.append(" text='").append(XmlEscaper.escape(textStr)).append("'");
		itemBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
		itemBuf.append(" tooltip='").append(XmlEscaper.escape(id)).append("'");

		itemBuf.append(" im0='").append(im0).append("'");
		itemBuf.append(" im1='").append(im1).append("'");
		itemBuf.append(" im2='").append(im0).append("'");
		itemBuf.append(">");
		itemBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");

		itemBuf.append("</item>");

		return itemBuf.toString();
	}

	public static NdPromDiffQueryDifference findDiffQueryDifference(NdHttpSession session, String key) {
		// Keys are reduced to "prefix:nonce". With three or more tokens the rest is dropped, e.g.
		// "m:7:x" gives "m:7". Otherwise one trailing colon is removed, e.g. "m:7:" gives "m:7".
		StringTokenizer st = new StringTokenizer(key, ":");
        if(st.countTokens() >= 3) {
			String prefix = st.nextToken();
            String nonce = st.nextToken();
            key = new StringBuffer().append(prefix).append(":").append(nonce).toString();
        } else {
			if (key.endsWith(":")) {
				key = key.substring(0, key.length() - 1);
			}
		}
		return (NdPromDiffQueryDifference) session.getAttribute(key);
	}

	public static NdPromDiffQueryDifference findDiffQueryDifference(NdHttpSession session, String moderName, String nonce) {
        String key = new StringBuffer().append(moderName).append(":").append(nonce).toString();
        return findDiffQueryDifference(session, key);
    }

	public static NdRmaFilterManager getRmaFilterManager(NdHttpSession session) {
		// Requires the RMA prom context to be stored in the session.
		NdRMAPromContext promContext = (NdRMAPromContext)session.getAttribute("com.quarilix.session.rmaPromContext");
		NdRmaFilterManager filterMgr = promContext.getRmaFilterManager(session);
		return filterMgr;
	}

	private static void loadItemIntoSession(NdHttpSession session, NdPromItem item) throws NdRMAException {
		try {
			saveInstanceToProject(session, (NdPromInstance)item.getItemContent());
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
		// Recording the item as new or modified requires the filter manager to be an
		// RmaFilterManagerImpl.
		RmaFilterManagerImpl filterMgr = (RmaFilterManagerImpl)getRmaFilterManager(session);
		filterMgr.addNewOrModifiedItem(item.getLocation());
	}

	private static void openItemReadWrite(NdHttpSession session, NdPromItem item) throws NdRMAException {
		try {
			String oldStorageName = item.getStorageName();
			loadItemIntoSession(session, item);
			String modelRoot = item.getLocation().toString();
			// The view's root instance is reset to this item in read-write mode only when loading
			// changed the item's storage name.
			if (!item.getStorageName().equals(oldStorageName)) {
				String itemDisplayPath = NdPromProjectUtil.getDisplayPath(item);
				session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
				setRootInstance(session, modelRoot, itemDisplayPath, "", "viewA");
			}
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
	}

	public static String[] getFilteredNavigations(NdHttpSession session, String[] navigations) throws NdRMAException {
		
		if (navigations == null) return null;
		
		// The output keeps the input's length and positions; an excluded navigation becomes an
		// empty string rather than being removed.
		String[] out = new String[navigations.length];
		
		for (int i=0; i<navigations.length; i++) {
			String navRef = navigations[i];
			String label = null; 
			// The split is at the first dot: "a.b.c" gives reference "a" and label "b.c". Without
			// a dot the label stays null.
			int index = navRef.indexOf(".");
			if (index > -1) {
				label = navRef.substring(index+1);
				navRef = navRef.substring(0, index);
			}
			
			if (isHistoryEntryIncluded(session, navRef, label)) {
				out[i] = navigations[i];
			}
			else {
				out[i] = "";
			}
		}
		
		return out;
	}
	
	public static boolean isPreviewWindow(NdPageContext pageContext) {
		String previewMode = pageContext.getRequest().getParameter("previewMode");
		// Only the exact parameter value "1" counts as preview mode; a missing value does not.
		if ("1".equals(previewMode)) {
			return true;
		}
		return false;
	}
	
	public static String getPreviewSubInstanceDisplay(NdHttpSession session, 
			String modelRoot, String previewNI) throws NdRMAException{

		NdPromProject prj = getCurrentProject(session);
		prj.acquireLock();
		try {
			StringBuffer buf = new StringBuffer("");
			
			NdPromEntry ent = NdRMAUtil.lookupEntryByPath(prj, modelRoot);
			if(ent instanceof NdPromItem) {
				NdPromInstance root = (NdPromInstance)((NdPromItem)ent).getItemContent();
				NdInstantiationElement currentElement = root.safeLookup(previewNI);
				
				// Walks from the element up to, but not including, the root, prepending each
				// structured instance's name. Example: root > A > B gives "/A/B". The result is ""
				// when the path is not an item or the element is not found.
				while (currentElement != null && currentElement != root){
					if ((currentElement instanceof NdStructuredInstance)){
						String dispName = ((NdStructuredInstance)currentElement).getDisplayName();
						buf.insert(0, "/" + dispName);
					}
					currentElement = currentElement.getParent();
				}
			}

			return buf.toString();
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		} finally {
			// The project lock is released even when the lookup fails.
			prj.releaseLock();
		}
	}
	
}
