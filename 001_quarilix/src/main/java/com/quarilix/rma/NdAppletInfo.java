/*
 * Gathers, in public fields, what a page needs to render the applet or .NET browser control for a
 * metaphor node: class, jar or assembly, width, id, OBJECT tag parameters and data servlet URL.
 * The convenience constructors all delegate to the five-argument one. It picks classes by metaphor
 * type, stores the node's instantiation element and a read-only flag in the session under keys
 * ending in the applet id, then reads plugin settings from application init parameters. Whether
 * .NET support is on is read once when the class loads and steers the jar, class and URL choices.
 */
package com.quarilix.rma;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETEnvironmentSupport;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.introspector.NdAppletNode;
import com.quarilix.template.introspector.NdMetaphorNode;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.web.NdHttpApplication;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;

/**
 * Collects the applet and OBJECT tag parameters needed to display a
 * metaphor node.
 *
 * This class also does expanded lookup processing to deterimine the servlet
 * name for NET or J2EE.
 */
public class NdAppletInfo {

	// ------------------------------------------------------------------------
	// applet information
	// ------------------------------------------------------------------------

	public String appletNodePath	= null;
	/**
	 * Holds the node's own width only when its autoWidth attribute is exactly "false"; any other
	 * value, including a missing one, gives "100%".
	 */
	public String appletWidth		= null;
	public String appletClass		= null;
	/**
	 * Under .NET this is the nd.appletAssembly property or a default DLL; otherwise it is a
	 * comma-separated jar list chosen by metaphor type.
	 */
	public String appletJar			= null;


    // ------------------------------------------------------------------------
    // object and parameter tage within an OBJECT node
    // ------------------------------------------------------------------------

    public String objectClassid 			= null;
    public String objectCodebase			= null;
    public String objectParamType 			= null;
    public String objectParamCharSet		= null;
    /**
     * Context-relative URL of the data servlet for the chosen type; under .NET it ends in .aspx
     * and may carry the session id in its path.
     */
    public String objectParamServletName  	= null;
    /**
     * Comma-separated names from the com.quarilix.rma.applet.propertyNames init parameter, left
     * unread for the page to walk.
     */
    public java.util.StringTokenizer tokens = null;

    // ------------------------------------------------------------------------
    // impersonation information for .NET
    // ------------------------------------------------------------------------

    public String impersonateu  = null;
    /**
     * Both impersonation fields are filled only when .NET support is enabled, from the
     * nd.applet_user and nd.applet_password system properties; otherwise they stay null.
     */
    public String impersonatep  = null;

    // ------------------------------------------------------------------------
    // misc.
    // ------------------------------------------------------------------------

    public String appletId = null;

    // ------------------------------------------------------------------------
    // Current metaphor names
    // ------------------------------------------------------------------------

    public String metaphorName = "";
    /**
     * Becomes true only after a rename taken from the metaphorName request parameter has been
     * saved, at which point metaphorName holds the new name.
     */
    public boolean isMetaphorNameChanged = false;

    // ------------------------------------------------------------------------
    // .NET support flag
    // ------------------------------------------------------------------------

    private static final boolean dotNetSupportEnabled = NdDotNETLib.isDotNETSupportEnabledForceInitialization();

    /**
     * Creates the info, using the .NET-only browser control when .NET support is enabled.
     */
    public NdAppletInfo(
		NdPageContext			pageContext,
		NdAppletNode			node,
		NdIInstantiation		instantiation,
		boolean					editable
	) {

    	// Passes useNetOnly as true, so under .NET the netonly browser control class replaces the
    	// applet class.
    	this(pageContext, node, instantiation, editable, true);
	}

    /**
     * Creates the info for a metaphor node, using the .NET-only browser control
     * when .NET support is enabled.
     **/
    public NdAppletInfo(
		NdPageContext			pageContext,
		NdMetaphorNode			node,
		boolean					editable
	) throws NdRMAException {

    	// Passes useNetOnly as true, with the same effect as the applet-node constructor.
    	this(pageContext, node, editable, true);
	}

    /**
     * Creates the info for a metaphor node from the node's instance.
     **/
    public NdAppletInfo(
		NdPageContext			pageContext,
		NdMetaphorNode			node,
		boolean					editable,
		boolean					useNetOnly
	) throws NdRMAException {

    	// The node's instance must be an RmaInstanceImpl, or the cast throws ClassCastException;
    	// its prom instance becomes the instantiation passed on.
    	this(pageContext, (NdAppletNode)node, ((RmaInstanceImpl)node.getInstance(	)).getPromInstance(), editable, useNetOnly);
	}

	/**
	 * constructor that actually fills up this object.
	 */
	public NdAppletInfo(
			NdPageContext			pageContext,
			NdAppletNode			node,
			NdIInstantiation		instantiation,
			boolean					editable,
			boolean					useNetOnly
		) {

		NdHttpSession				session			= pageContext.getSession(		);
		NdHttpRequest				request			= pageContext.getRequest(		);
		NdHttpApplication			application		= pageContext.getApplication(	);

		String						viewId 			= NdGenericRMASupport.getViewId(pageContext);
        String dataServletName		= null;
        String dataAttributeName	= null;
        String dataAttributeName1	= null;
        int type					= node.getMetaphorType(	);
        appletNodePath			= node.getPath();
        // Joining path and view id keeps one node open in two views apart in the session, e.g.
        // path /a/b with view v1 gives "/a/b:v1".
        appletId 				= appletNodePath + ":" + viewId;
        appletWidth				=
        	"false".equals(node.getAttribute("autoWidth")) ? node.getWidth(	) : "100%";

        String appletKey = NdSystemProperties.getSystemProperty("nd.appletAssembly");

        // The .NET assembly is set here first. The per-type branches below replace appletJar only
        // when .NET is off, so under .NET every type shares one assembly.
        if (dotNetSupportEnabled) {
			if (appletKey != null && appletKey.length() > 0) {
				appletJar = appletKey;
			}
			else {
				appletJar = "com.quarilix.AdvisorMetaphorApplets.dll";
			}
        }

		// ------------------------------------
		// Select applet class, jar and servlet per metaphor type.
		// ------------------------------------

        switch (type) {
	        // Each case sets the two session key prefixes, the data servlet name and the applet
	        // class. Under .NET with useNetOnly, the class becomes the netonly browser control.
	        case 1: {
	            dataAttributeName = "com.quarilix.application.decTableInstance:";
	            dataAttributeName1 = "com.quarilix.application.decTableInstance.readOnly:";
	            dataServletName = "DecTableServlet";
	            appletClass = "com.quarilix.devtools.dectable.NdDecTableApplet";

				if (!dotNetSupportEnabled) {
				    appletJar  = "builderDecTableApplet.jar";
				}
				else if (useNetOnly) {
					appletClass = "com.quarilix.devtools.dectable.netonly.NdDecTableBrowserControl";
				}
			}
			break;
	        case 2: {
				dataAttributeName = "com.quarilix.application.decTreeInstance:";
				dataAttributeName1 = "com.quarilix.application.decTreeInstance.readOnly:";
				appletClass = "com.quarilix.devtools.dectree.NdDecTreeApplet";

	        	if (!dotNetSupportEnabled) {
					appletJar = "innovatorDecTreeApplet.jar, builderDecTreeApplet.jar, PlanetTreeBrowser.jar";
				}
				else if (useNetOnly) {
					appletClass = "com.quarilix.devtools.dectree.netonly.NdDecTreeBrowserControl";
				}
				dataServletName = "DecTreeServlet";
	        }
			break;
	        case 3: {
				dataAttributeName = "com.quarilix.application.ScoreModelInstance:";
				dataAttributeName1 = "com.quarilix.application.ScoreModelInstance.readOnly:";
				appletClass = "com.quarilix.devtools.scoremodel.NdScoreModelApplet";

				if (!dotNetSupportEnabled) {
				    appletJar  = "innovatorScoreModelApplet.jar, builderScoreModelApplet.jar";
				}
				else if (useNetOnly) {
					appletClass = "com.quarilix.devtools.scoremodel.netonly.NdScoreModelBrowserControl";
				}

				dataServletName = "ScoreModelServlet";
	        }
			break;
	        case 4: {
				dataAttributeName = "com.quarilix.application.codeEditorInstance:";
				dataAttributeName1 = "com.quarilix.application.codeEditorInstance.readOnly:";
				appletClass = "com.quarilix.devtools.code.NdCodeEditorApplet";
				if (!dotNetSupportEnabled) {
				    appletJar  =  "commonCodeEditorApplet.jar, innovatorCodeEditorApplet.jar, builderCodeEditorApplet.jar";
				}
				else if (useNetOnly) {
					appletClass = "com.quarilix.devtools.code.netonly.NdCodeEditorBrowserControl";
				}
				dataServletName = "CodeEditorServlet";
	        }
			break;
	        case 5: {
				dataAttributeName = "com.quarilix.application.ruleflowInstance:";
				dataAttributeName1 = "com.quarilix.application.ruleflowInstance.readOnly:";
				appletClass = "com.quarilix.devtools.flow.NdRuleflowApplet";

				if (!dotNetSupportEnabled) {
				    appletJar  = "innovatorRuleflowApplet.jar, builderRuleflowApplet.jar, jkitgo.jar";
				}
				else if (useNetOnly) {
					appletClass = "com.quarilix.devtools.flow.netonly.NdRuleflowBrowserControl";
				}

				dataServletName = "RuleflowServlet";
	        }
			break;
	        case 6: {
				dataAttributeName = "com.quarilix.application.decGraphInstance:";
				dataAttributeName1 = "com.quarilix.application.decGraphInstance.readOnly:";
				appletClass = "com.quarilix.devtools.decgraph.NdDecGraphApplet";

				if (!dotNetSupportEnabled) {
				    appletJar  = "innovatorDecGraphApplet.jar, builderDecGraphApplet.jar, sdgraph.jar";
				}
				else if (useNetOnly) {
					appletClass = "com.quarilix.devtools.decgraph.netonly.NdDecGraphBrowserControl";
				}

				dataServletName = "DecGraphServlet";
	        }
			break;
			default: {
				// Any other type returns before the session is touched, so codebase, servlet name
				// and tokens stay null and metaphorName stays empty.
				return;
			}
        }

		// ------------------------------------
		// Persist instance in session.
		// ------------------------------------

        NdIInstantiationElement instantantiationElement = node.getInstantantiationElement();

		if (instantantiationElement != null) {
			if (instantantiationElement instanceof NdPromInstance) {
            	NdPromInstance ndPromInstance = (NdPromInstance)instantantiationElement;
            	metaphorName = ndPromInstance.getName(					);
				String	metaphorNameString =
					NdGenericRMASupport.getParameterValue(pageContext, "metaphorName"		);
				// A rename is attempted only when the request carries a significant metaphorName
				// that differs from the instance's current name.
				if (NdGenericRMASupport.isValueSignificant(metaphorNameString)) {
					if (!metaphorNameString.equals(metaphorName)) {
						// The new name is set on the item's stored content and saved, then copied
						// into two session display-name attributes. An NdRomException skips the
						// rest silently, keeping the old name and leaving the flag false.
						try {
							NdPromItem promItem = ndPromInstance.getItem(			);
							NdPromInstance promInstance =
								(NdPromInstance)promItem.getItemContent(			);
							promInstance.setName(metaphorNameString					);
							promItem.save(											);
							session.setAttribute(
								"com.quarilix.session.rootInstanceDisplayName"+viewId,
								metaphorNameString
							);
							session.setAttribute(
								"com.quarilix.session.rootInstanceToOpenDisplayName",
								metaphorNameString
							);
							metaphorName = metaphorNameString;
							isMetaphorNameChanged = true;
						} catch (NdRomException e) {
							// ignore
						}
					}
				}
			}
		}
		// Stored even when the element is null. Example key:
		// "com.quarilix.application.decTableInstance:/a/b:v1".
		session.setAttribute(dataAttributeName + appletId, instantantiationElement	);

		// Stores "true" when the view is not editable and "false" when it is, as a string under
		// the read-only key prefix.
		session.setAttribute(dataAttributeName1 + appletId, new Boolean(editable == false).toString(	));

		// ------------------------------------
		// Retrieve applet related parameters
		// ------------------------------------

        objectClassid = application.getInitParameter("com.quarilix.rma.applet.plugin.ieClassId");
		// The codebase comes from a browser-specific init parameter: the IE URL for IE, the
		// netscape URL for every other browser.
		if (NdGenericRMASupport.isIEBrowser(pageContext)) {
			objectCodebase = application.getInitParameter("com.quarilix.rma.applet.plugin.ieUrl");
		}
		else {
			objectCodebase = application.getInitParameter("com.quarilix.rma.applet.plugin.netscapeUrl");
		}
        objectParamType = application.getInitParameter("com.quarilix.rma.applet.plugin.type");
        objectParamCharSet = application.getInitParameter("com.quarilix.rma.applet.hmi.charset");

		// Without .NET, context /app and DecTableServlet give "/app/servlet/DecTableServlet". With
		// .NET and a cookieless session, the id goes into the path, e.g.
		// "/app/(S(abc))/DecTableServlet.aspx" when the environment needs it wrapped.
		if (!dotNetSupportEnabled) {
	        objectParamServletName = request.getContextPath() + "/servlet/" + dataServletName;
		}
		else {
			if (session.isCookieless()) {
				NdDotNETEnvironmentSupport environmentSupport = NdDotNETLib.getEnvironmentSupport(		);
				String sessionId = session.getId(									);
				// cookieless session id goes into the URL, wrapped as S(...) when the environment needs it
				if (environmentSupport.needsWrappedSessionId()) {
					sessionId = "S(" + sessionId + ")";
				}
				objectParamServletName = request.getContextPath() + "/(" + sessionId + ")/" + dataServletName + ".aspx";
			} else {
				objectParamServletName = request.getContextPath() + "/" + dataServletName + ".aspx";
			}
			impersonateu  = NdSystemProperties.getSystemProperty("nd.applet_user");
			impersonatep  = NdSystemProperties.getSystemProperty("nd.applet_password");
		}

        java.util.StringTokenizer propNames =
        	new java.util.StringTokenizer(
        		application.getInitParameter("com.quarilix.rma.applet.propertyNames"),
        		","
        	);

		tokens = propNames;
	}
}
