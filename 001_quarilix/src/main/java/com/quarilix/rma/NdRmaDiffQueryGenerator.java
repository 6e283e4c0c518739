/*
 * Renders a difference query result as HTML for a web page, building on NdDiffQueryGenerator with
 * session lookups, link building and a stricter visual-difference rule. generateResults holds the
 * current project's lock while the inherited generateDiffQueryResults runs, and wraps any
 * IOException in NdRMAException. For each item, createHyperLink reads session attributes, looks up
 * item info, and wraps the display text in bold, strike-through, a plain span, or an anchor to the
 * prompt page. That anchor's targetPage and cancelPage parameters carry nested, URL-encoded page
 * links. The four page setters should run before links are built, because the page fields default
 * to empty strings.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.util.NdURLEncoder;
import com.quarilix.web.NdHttpApplication;
import com.quarilix.web.NdHttpServerUtility;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;

import java.io.IOException;
import java.util.Vector;

public class NdRmaDiffQueryGenerator extends NdDiffQueryGenerator 
{ 
   ////////////////////////////////////////////////////////////
   // constructors          	    //
   //////////////////////////////////////////////////////////// 
    public NdRmaDiffQueryGenerator(NdPageContext pageContext, String viewId)
    {
    	// Every method except getWorkspaceUser dereferences pageContext, so it must be non-null.
    	// viewId is appended to the session key for the root instance name and is also sent as
    	// VIEW_ID.
    	this.pageContext = pageContext;
    	this.viewId = viewId;
    }

   /////////////////////////////////////////////////////////////////
   // public methods										 //	
   /////////////////////////////////////////////////////////////////    
//	 ************************************************************************
//	  Method    :	setQueryResultsPage()
//	  Purpose   :	Method to set the query result page
//	  Parameters:
//	    name		Type			Description
//	  ------		----			-----------
//	  Page		String	Query Result page
//	  Returns 	:		void
//    ************************************************************************ 
    public void setQueryResultsPage(String resultPage)
    {
    	// This page is the base of the instance-opening URL that createHyperLink builds; its five
    	// query parameters follow a "?".
    	this.queryResultsPage = resultPage;
    }      
    
//	 ************************************************************************
//	  Method    :	setBodyFramesPage()
//	  Purpose   :	Method to set the zoomed body frame page
//	  Parameters:
//	    name		Type			Description
//	  ------		----			-----------
//	  Page		String	Zoomed body frame  page
//	  Returns 	:		void
//    ************************************************************************ 
    public void setBodyFramesPage(String bodyFramePage)
    {
    	// This page becomes the base of the cancel link, which createHyperLink builds as this page
    	// plus "?targetPage=" and the instance frames page.
    	this.bodyFramesPage = bodyFramePage;
    }   	
    
//	 ************************************************************************
//	  Method    :	setInstanceFramesPage()
//	  Purpose   :	Method to set the instance Frame Page
//	  Parameters:
//	    name		Type			Description
//	  ------		----			-----------
//	  Page		String	Instance Frame Page
//	  Returns 	:		void
//    ************************************************************************ 
    public void setInstanceFramesPage(String newInstanceFramePage)
    {
    	// This value is appended unencoded after "targetPage=" in the cancel link.
    	this.instanceFramesPage = newInstanceFramePage;
    } 
    
//	 ************************************************************************
//	  Method    :	setPromptPage
//	  Purpose   :	Method to set the query generation parameter prompt page
//	  Parameters:
//	    name		Type			Description
//	  ------		----			-----------
//	  Page		String	Query generation parameter prompt page
//	  Returns 	:		void
//    ************************************************************************ 
    public void setPromptPage(String newPromptPage)
    {
    	// This page starts every anchor href, and its parameters are the root instance name, the
    	// view id, and the two encoded links.
    	this.promptPage = newPromptPage;
    }       
    
	/**
	 * Generates difference query result as a html page.
	 * 
	 * @param queryResultSet
	 *            current query result set
	 * @param targetConfigs
	 *            configurations of the compared targets
	 * @param queryConfig
	 *            difference query configuration
	 * @return The query result html page
	 *            
	 * @exception NdRMAException if an I/O error occurs
	 */  
    public String generateResults(NdRomQueryResultSet queryResultSet, NdPromDiffQueryTargetConfig[] targetConfigs, NdPromDiffQueryConfig queryConfig)  
       throws NdRMAException 
	{ 
    	try
    	{    		
    		// The project comes from the session attribute "com.quarilix.session.currentProject".
    		// If the session has none, acquireLock fails with NullPointerException before any
    		// output is produced.
    		NdPromProject project = getCurrentPromProject();
	    	
	    	project.acquireLock();
			
			// The inner finally releases the lock whether generation returns or throws. The outer
			// catch converts an IOException raised by either the lock calls or the generation
			// step.
			try
			{
				return generateDiffQueryResults(queryResultSet, targetConfigs, queryConfig, 2);
			}
			finally
			{
				project.releaseLock();
			}
    	}
		catch(IOException ioe)
		{
			throw new NdRMAException(ioe);
		}
	}
	
	// Visual differences are not supported for a target on another connection
	// whose version is set and is not the local version
	protected boolean isCurrentDiffItemSupportsVisualDifference(NdPromDiffQueryDifference promDiffQueryDifference)
	{		
		// The base class's verdict is the starting point; the checks below can only change true to
		// false, never false to true.
		boolean isCurrentDiffItemSupportsVisualDifference = super.isCurrentDiffItemSupportsVisualDifference(promDiffQueryDifference);
	
		if(isCurrentDiffItemSupportsVisualDifference)
		{
			// Connections are compared with equals against the session connection, and a target on
			// that same connection keeps support whatever its version.
			NdRepositoryConnection currentRepositoryConnection = getCurrentRepositoryRomConnectionContext().getRepositoryConnection();

			NdRepositoryConnection diffQueryTarget1RepositoryConnection = getDiffQueryTarget1Config().getConnection();
			NdRepositoryConnection diffQueryTarget2RepositoryConnection = getDiffQueryTarget2Config().getConnection();
			
			// Check that the target 1 can be retrieve remotely
			// if the connection and version used for the target is not local
			if( ! diffQueryTarget1RepositoryConnection.equals(currentRepositoryConnection) )
			{
				// For example, if target 1 is on another connection with version "V2", support is
				// lost. If its version is blank or exactly "LocalVersion", support remains.
				String version = getDiffQueryTarget1Config().getVersion();
				
				if (NdRMAUtil.isNotBlank(version))
				{
					if (! "LocalVersion".equals(version))
					{
						isCurrentDiffItemSupportsVisualDifference = false;
					}
				}
			}
			
			// Check that the target 2 can be retrieve remotely
			// if the connection and version used for the target is not local
			if( isCurrentDiffItemSupportsVisualDifference && !diffQueryTarget2RepositoryConnection.equals(currentRepositoryConnection) )
			{
				// This is reached only when target 1 left support in place, and it applies the
				// same blank-or-"LocalVersion" rule to target 2.
				String version = getDiffQueryTarget2Config().getVersion();
				
				if (NdRMAUtil.isNotBlank(version))
				{
					if (! "LocalVersion".equals(version))
					{
						isCurrentDiffItemSupportsVisualDifference = false;
					}
				}
			}			
		}

		return isCurrentDiffItemSupportsVisualDifference;
	}
	
	/**
	 * Creates a hyper link on a give display text.
	 * @param displayText   display text on which hyper link will be created.
	 * @param hyperLinkUrl  text whose part before ';' names the target (TARGET1 or TARGET2).
	 * @param object        the item to link to.
	 * @return String		hyper link text on the give display text.
	 */
	protected String createHyperLink(String displayText, String hyperLinkUrl, Object object)
	{
		StringBuffer queryResultsPageBuffer;
		
		StringBuffer queryResultInstancePathToOpenBuffer;
		StringBuffer queryResultSubInstancePathToOpenBuffer;
		StringBuffer queryResultInstanceDisplayNameBuffer;
		StringBuffer queryResultInstanceVersionIDBuffer;
		StringBuffer queryResultSubInstanceVersionIDBuffer;
		
		StringBuffer stringBuffer;
		StringBuffer promptPageBuffer;
		StringBuffer zoomBodyPageBuffer;
		
		// The list starts empty, so if the lookup below fails the method falls through to
		// returning plain text.
		Vector queryResultsItems = new Vector();
		String instanceVersionId = "";
		String subInstanceVersionId = "";
		String currentTargetVersion = "";
		
		boolean checkBusinessRulesRemotely = false;
		boolean getLogToApplyRemotely = false;
		
		NdHttpSession session = pageContext.getSession();
		NdHttpServerUtility serverUtility  =  pageContext.getApplication().getServerUtility();
		
		// This attribute must be in the session on every call, because it is read before the
		// NdPromItem check. Backslashes become forward slashes before the value is URL-encoded as
		// SESSION_ROOT_INSTANCE_NAME.
		String rootInstanceName = ((String)session.getAttribute("com.quarilix.session.rootInstanceName" + viewId)).replace('\\', '/');		
		stringBuffer = new StringBuffer();		
		
		if(!(object instanceof NdPromItem))
		{
			// Objects that are not NdPromItem are returned unchanged, with no markup added.
			return displayText;
		}
		
		NdPromItem currentPromItem = (NdPromItem)object;	
		
		NdRomQueryResultItem queryResultItem = new NdRomQueryResultItemImpl(currentPromItem);
		
		NdRomQueryResultItem[] queryResultItems = {queryResultItem};
		
		NdQueryItemInfo queryItemInfo = new NdQueryItemInfo();
		
		try
		{
			// If the lookup throws, the assignment is skipped and the empty Vector remains, which
			// leads to the plain-text return below.
			queryResultsItems = queryItemInfo.getQueryResultsItemsInfo(session, queryResultItems, checkBusinessRulesRemotely, getLogToApplyRemotely);
		}
		catch( NdRMAException rmae )
		{
			;
		}	
		
		if( RmaEntryUtil.isNotEmptyVector(queryResultsItems ))
		{	
			boolean isVersionControlledRepository;
			NdRomConnectionContext connectionContext = (NdRomConnectionContext)session.getAttribute("com.quarilix.session.connectionContext");
			
			try
			{
				// If the check throws, the repository is treated as not version-controlled, so
				// status and lock info stay null and no bold tags are written.
				isVersionControlledRepository = connectionContext.isVersionControlledRepository();
			}
			catch(NdRomException re)
			{
				isVersionControlledRepository = false;
			}

			// Only the first element is used, because exactly one item was passed to the lookup.
			NdQueryItemInfo currentQueryItemInfo = (NdQueryItemInfo)queryResultsItems.elementAt(0);

			// Initialize the version status and lock info with null.		
			NdRepositoryVersionResultSet versionStatus = null;
			NdRepositoryEntryLockInfo lockInfo = null;
			
			if(isVersionControlledRepository)
			{
				versionStatus = currentQueryItemInfo.status;
				lockInfo= currentQueryItemInfo.lockInfo;
			}
			
			// A link is built only if the item is editable, is a project instance, and belongs to
			// the same project object; the project test uses reference equality.
			if(currentQueryItemInfo.editable && currentQueryItemInfo.isPromInstance && (getCurrentPromProject() == currentPromItem.getProject()))
			{
				// Show items created or modified by this user in bold
				if(isVersionControlledRepository)
				{				
					// The same condition is evaluated again before the closing tag, so the opening
					// and closing bold tags are written as a pair.
					if( NdRepositorySupport.isLocallyCreatedByThisUser(versionStatus) || (NdRepositorySupport.isCheckedOutByThisUser(lockInfo) && NdRepositorySupport.isLocallyModifiedByThisUser(versionStatus)) )
					{
						stringBuffer.append("<b>");
					}
				}
				
				if(currentQueryItemInfo.locallyDeleted)
				{
					// draw line through the item if it's locally deleted
					stringBuffer.append("<strike><span style='cursor:default' title='");
					stringBuffer.append(serverUtility.encodeHtml(currentQueryItemInfo.folderDisplayPath));
					stringBuffer.append("'>");
					stringBuffer.append(serverUtility.encodeHtml(displayText));
					stringBuffer.append("</span></strike>");
				}
				else
				{	
					// For example, "TARGET2;x" gives logicalName "TARGET2". Without a ";", neither
					// branch runs and both version ids stay empty. hyperLinkUrl must be non-null.
					int delimiterIndex = hyperLinkUrl.indexOf(";");
					if(delimiterIndex != -1){
						String logicalName = hyperLinkUrl.substring(0, delimiterIndex);
						
						if(logicalName.equals("TARGET1"))
						{
							// A version that is not local goes to subInstanceVersionId for a
							// separately stored sub-instance, and to instanceVersionId otherwise.
							// A local version leaves both ids empty.
							currentTargetVersion = NdPromDiffQueryUtil.getActualVersionId(currentPromItem, getDiffQueryTarget1Config().getVersion());
							
							if(!isLocalVersion(currentTargetVersion))
							{
								if (currentQueryItemInfo.isSeparateStoredSubInstance)
								{
									subInstanceVersionId = currentTargetVersion;
								}
								else
								{
									instanceVersionId = currentTargetVersion;
								}							
							}						  
						}
						else if(logicalName.equals("TARGET2"))
						{
							currentTargetVersion = NdPromDiffQueryUtil.getActualVersionId(currentPromItem, getDiffQueryTarget2Config().getVersion());
							
							if(!isLocalVersion(currentTargetVersion))
							{
								if (currentQueryItemInfo.isSeparateStoredSubInstance)
								{
									subInstanceVersionId = currentTargetVersion;
								}
								else
								{
									instanceVersionId = currentTargetVersion;
								}							
							}					
						}
					}
					
					// A null version id becomes an empty string, so the URL parameter is sent with
					// an empty value.
					if (instanceVersionId == null) 
					   instanceVersionId = "";
					if (subInstanceVersionId == null) 
					   subInstanceVersionId = ""; 

					queryResultInstancePathToOpenBuffer = new StringBuffer();
					queryResultInstancePathToOpenBuffer.append("queryResultInstancePathToOpen");
					queryResultInstancePathToOpenBuffer.append("=");
					queryResultInstancePathToOpenBuffer.append(NdURLEncoder.encodeForUTF8(currentQueryItemInfo.instancePath));
					
					queryResultSubInstancePathToOpenBuffer = new StringBuffer();
					queryResultSubInstancePathToOpenBuffer.append("queryResultSubInstancePathToOpen");
					queryResultSubInstancePathToOpenBuffer.append("=");
					queryResultSubInstancePathToOpenBuffer.append(NdURLEncoder.encodeForUTF8(currentQueryItemInfo.subInstancePath));
					
					queryResultInstanceDisplayNameBuffer = 	new StringBuffer();
					queryResultInstanceDisplayNameBuffer.append("queryResultInstanceDisplayName");
					queryResultInstanceDisplayNameBuffer.append("=");
					queryResultInstanceDisplayNameBuffer.append(currentQueryItemInfo.entityLabel);
					
					queryResultInstanceVersionIDBuffer = new StringBuffer();
					queryResultInstanceVersionIDBuffer.append("queryResultInstanceVersionID");
					queryResultInstanceVersionIDBuffer.append("=");
					queryResultInstanceVersionIDBuffer.append(NdURLEncoder.encodeForUTF8(instanceVersionId));
					
					queryResultSubInstanceVersionIDBuffer = new StringBuffer();
					queryResultSubInstanceVersionIDBuffer.append("queryResultSubInstanceVersionID");
					queryResultSubInstanceVersionIDBuffer.append("=");
					queryResultSubInstanceVersionIDBuffer.append(NdURLEncoder.encodeForUTF8(subInstanceVersionId));
					
					// The result has the form
					// queryResultsPage?queryResultInstancePathToOpen=…&queryResultSubInstancePathToOpen=…&queryResultInstanceDisplayName=…&queryResultInstanceVersionID=…&queryResultSubInstanceVersionID=….
					queryResultsPageBuffer = new StringBuffer();
					queryResultsPageBuffer.append(queryResultsPage);
					queryResultsPageBuffer.append("?");
					queryResultsPageBuffer.append(queryResultInstancePathToOpenBuffer); 
					queryResultsPageBuffer.append("&");
					queryResultsPageBuffer.append(queryResultSubInstancePathToOpenBuffer.toString());
					queryResultsPageBuffer.append("&");
					queryResultsPageBuffer.append(queryResultInstanceDisplayNameBuffer.toString());
					queryResultsPageBuffer.append("&");
					queryResultsPageBuffer.append(queryResultInstanceVersionIDBuffer.toString());
					queryResultsPageBuffer.append("&");
					queryResultsPageBuffer.append(queryResultSubInstanceVersionIDBuffer.toString());
					
					zoomBodyPageBuffer = new StringBuffer();
					
					zoomBodyPageBuffer.append(bodyFramesPage);
					zoomBodyPageBuffer.append("?");
					zoomBodyPageBuffer.append("targetPage");
					zoomBodyPageBuffer.append("=");
					zoomBodyPageBuffer.append(instanceFramesPage);
					
					// The query-results and cancel URLs are each URL-encoded as a single parameter
					// value, so their own "?" and "&" do not split the prompt page's query string.
					promptPageBuffer = new StringBuffer();
					promptPageBuffer.append(promptPage);
					promptPageBuffer.append("?");
					promptPageBuffer.append("SESSION_ROOT_INSTANCE_NAME");
					promptPageBuffer.append("=");
					promptPageBuffer.append(NdURLEncoder.encodeForUTF8(rootInstanceName));
					promptPageBuffer.append("&");
					promptPageBuffer.append("VIEW_ID");
					promptPageBuffer.append("=");
					promptPageBuffer.append(viewId);
					promptPageBuffer.append("&");
					promptPageBuffer.append("targetPage");
					promptPageBuffer.append("=");
					promptPageBuffer.append(NdURLEncoder.encodeForUTF8(queryResultsPageBuffer.toString()));
					promptPageBuffer.append("&");
					promptPageBuffer.append("cancelPage");
					promptPageBuffer.append("=");
					promptPageBuffer.append(NdURLEncoder.encodeForUTF8(zoomBodyPageBuffer.toString()));
					
					// The anchor is named itemLinkAnchor, opens in the frame named body, and shows
					// the HTML-encoded instance path as its tooltip.
					stringBuffer.append("<span>");
					stringBuffer.append("<a"); 
					stringBuffer.append(" ");
					stringBuffer.append("name='");
					stringBuffer.append("itemLinkAnchor");
					stringBuffer.append("'");
					stringBuffer.append(" ");
					stringBuffer.append("href='");
					stringBuffer.append(promptPageBuffer.toString());
					stringBuffer.append("'");
					stringBuffer.append(" ");
					stringBuffer.append("target='");
					stringBuffer.append("body");
					stringBuffer.append("'");

					stringBuffer.append(" ");
					stringBuffer.append("title=");
					stringBuffer.append("'");
					stringBuffer.append(serverUtility.encodeHtml(currentQueryItemInfo.instancePath));
					stringBuffer.append("'");
					stringBuffer.append(">");
					stringBuffer.append(serverUtility.encodeHtml(displayText));
					stringBuffer.append("</a>");
					stringBuffer.append("</span>");
				}
				
				if(isVersionControlledRepository)
				{								
					if( NdRepositorySupport.isLocallyCreatedByThisUser(versionStatus) || (NdRepositorySupport.isCheckedOutByThisUser(lockInfo) && NdRepositorySupport.isLocallyModifiedByThisUser(versionStatus)) )
					{
						stringBuffer.append("</b>");
					}
				}
			}
			else
			{
				// Outside the link case, a locally deleted item gets the same strike-through
				// rendering, with the folder path as its tooltip.
				if(currentQueryItemInfo.locallyDeleted)
				{
					stringBuffer.append("<strike><span style='cursor:default' title='");
					stringBuffer.append(serverUtility.encodeHtml(currentQueryItemInfo.folderDisplayPath));
					stringBuffer.append("'>");
					stringBuffer.append(serverUtility.encodeHtml(displayText));
					stringBuffer.append("</span></strike>");
				}
				else
				{
					// don't make a link if the item is not editable, is not a project
					// instance or is from a different project
					stringBuffer.append("<span style='cursor:default' title='");
					stringBuffer.append(serverUtility.encodeHtml(currentQueryItemInfo.folderDisplayPath));
					stringBuffer.append("'>");
					stringBuffer.append(serverUtility.encodeHtml(displayText));
					stringBuffer.append("</span>");
				}
			}
		}	
		else
		{
			// display the item text without link
			return displayText;
		}	
					
		return stringBuffer.toString();	
	}	
		
	/**
	 * Find and return the current workspace user.
	 * @return  String The current workspace user.
	 */
	protected String getWorkspaceUser()
	{
		// Returns an empty string when there is no page context; otherwise it returns the
		// session's login-user attribute as stored.
		String workspaceUser = "";		
		
		if (pageContext != null)
		{
			workspaceUser = (String)pageContext.getSession().getAttribute("com.quarilix.session.loginUser");
		}
		
		return workspaceUser;
	}

	/**
	 * Get the current RomConnectionContext
	 * @return  NdRomConnectionContext  The current RomConnectionContext
	 */
	protected NdRomConnectionContext getCurrentRepositoryRomConnectionContext()
	{
		// Stays null when the page context has no session.
		NdRomConnectionContext romConnectionContext = null;		 
		NdHttpSession session = pageContext.getSession();

		if (session != null)
		{
			romConnectionContext = (NdRomConnectionContext)session.getAttribute("com.quarilix.session.connectionContext");				
		}	

		return romConnectionContext;
	}	
	
	/**
	 * Get the current PromProject
	 * @return  NdPromProject  The current PromProject
	 */
	protected NdPromProject getCurrentPromProject()
	{
		// Stays null when the page context has no session.
		NdPromProject promProject = null;
		NdHttpSession session = pageContext.getSession();

		if (session != null)
		{
			promProject = (NdPromProject)session.getAttribute("com.quarilix.session.currentProject");				
		}	

		return promProject;
	}	
	
	/**
	 * Check if version is a local version.
	 * @param version String containing version id.
	 * @return		   boolean value depending on whether version is a local version.
	 */
	private boolean isLocalVersion(String version)
	{
		// This is an exact, case-sensitive match against "LocalVersion", and a null version gives
		// false.
		return "LocalVersion".equals(version);
	}
    
	public String getServerRootPath()
	{
		String context = "";
		
		NdHttpApplication application = pageContext.getApplication();
		
    	// For example, a real path of C:\app\web becomes "file:/C:/app/web/". When the real path
    	// is null, the empty result makes getSpaceImageFilePath return the relative
    	// "images/space.gif".
    	if(application.getRealPath("") != null)
    	{
    		StringBuffer contextBuffer = new StringBuffer("file:/");
    		contextBuffer.append(application.getRealPath("").replace('\\', '/'));
    		contextBuffer.append('/');
    		context = contextBuffer.toString();    		
    	}
    	
		return context;
	}   	
	
	public String getSpaceImageFilePath()
	{
		return new StringBuffer(getServerRootPath()).append(imagesFolder + "space.gif").toString();
	} 
    
	/////////////////////////////////////////////////////////////////
	// private data members	        	 //
	/////////////////////////////////////////////////////////////////	   
	private NdPageContext pageContext;
	private String viewId;
	
	/**
	 * Each page field stays empty until its setter runs, so links built before then have an empty
	 * base.
	 */
	private String queryResultsPage = "";
	private String bodyFramesPage   = "";
	private String instanceFramesPage =  "";
	private String promptPage = "";	
	
	/**
	 * All the image paths set below share this relative prefix, and getSpaceImageFilePath puts the
	 * server root in front of it.
	 */
	private static final String imagesFolder = "images/";
	
	{
		// This instance initializer runs on every construction, before the constructor body, and
		// sets the inherited image path fields to paths relative to images/.
		collapseImagePath 		= imagesFolder + "recentRepositoryCollapse.gif";
		expandImagePath   			= imagesFolder + "recentRepositoryExpand.gif";
		collapseAllImagePath 	= imagesFolder + "collapseAllFolders.gif";		
		expandAllImagePath 		= imagesFolder + "expandAllFolders.gif";
		showStorageNameImagePath = imagesFolder + "showStorageName.gif";
		hideStorageNameImagePath = imagesFolder + "hideStorageName.gif";		
		saveReportImagePath 		= imagesFolder + "save.gif";
		printReportImagePath			= imagesFolder + "print.gif";		
		showImagePath 				= imagesFolder + "show.gif";
		folderImagePath 			= imagesFolder + "folder.gif";
		hideImagePath 				= imagesFolder + "hide.gif";
		emptyImagePath				= imagesFolder + "space.gif";
		
		generalDiffNodeImagePath = imagesFolder + "GeneralDiffNode.gif";		
		
		visualDiffImagePath = imagesFolder + "visualDiff.gif";		
	}	
}
