package com.quarilix.template.taglib;

import java.util.Hashtable;
import java.util.Stack;

import javax.servlet.jsp.JspException;

/*******************************************************************************
 * The <b>nd/initPage</b> tag is used to remove any paths on the path stack and
 * to reset the validation errors page attribute from that found in the session
 * by setting the page attribute <i>com.quarilix.page.errors</i> to the
 * hashtable residing in the session under attribute
 * <i>com.quarilix.session.errors</i> and calls removeAttribute on the session
 * for the same.
 * @attr sessionExpiredPage the page to redirect to if the session expires.
 * @attr usePagePath use the passed (POST) instantiation root - default "true".
 ******************************************************************************/
public class NdInitPageTag extends NdBaseTag {
  private String sessionExpiredPage;
  private boolean usePagePath;
  /**
   * Carries the redirect decision from doStartTag to doEndTag.
   */
  private boolean redirected = false;

  /***************************************************************************
   * Default CTOR
   ***************************************************************************/
  public NdInitPageTag () {
    usePagePath = true;
  }

  /***************************************************************************
   * Sets the redirect page for session expiration
   * @param sessionExpiredPage the page to redirect to
   ***************************************************************************/
  public void setSessionExpiredPage(String sessionExpiredPage) {
    this.sessionExpiredPage = sessionExpiredPage;
  }

  /***************************************************************************
   * Sets the indicator of whether to use the passed (POST) root or not
   * @param usePagePath the string representation of truth
   ***************************************************************************/
  public void setUsePagePath(String usePagePath) {
    // Anything other than "false", in any case, counts as true, including null. "FALSE" gives
    // false; "no" gives true.
    this.usePagePath = !"false".equalsIgnoreCase(usePagePath);
  }

  /***************************************************************************
   * Removes any elements held in the path stack and sets the page attribute
   * used to hold validation errors.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    super.doStartTag();
    redirected = false;
    // The expiry check runs only when a page is configured; an empty string disables it.
    if (sessionExpiredPage != null && sessionExpiredPage.length() > 0) {
      if (getTemplateManager() == null) {
        // without a template manager the session is taken as expired
        redirected = true;
        try {
          // Processing continues after the redirect: the path stack and errors are still set up
          // below. Page output is stopped by SKIP_PAGE in doEndTag.
          getResponse().sendRedirect(sessionExpiredPage);
        } catch (Exception pe) {
          throw new JspException();
        }
      }
    }
    // Cleared first so every address on this page starts from PAGEPATH or the root, not from paths
    // left on the stack.
    Stack pathStack = getPathStack();
    // An error later on this page is reported back to this page by nd/foreachException.
    setRequestAttribute(REQUEST_ERROR_SOURCE_PAGE, getRequest().getServletPath());
    //Reset the path stack
    pathStack.removeAllElements();
    if (usePagePath) {
      String initPath = getParameterValue("PAGEPATH");
      // With no PAGEPATH, addresses on this page resolve from the instantiation root.
      if (initPath != null && initPath.length() != 0) {
        //Set the starting point for this page
        //If it is empty/blank, then don't add it, since it would just be fluff
        pathStack.push(initPath);
      }
    }
    // Moving the errors from session to page shows them on one page only. The next page gets no
    // table unless new errors are recorded, and nd/ifIsErrorNode then skips its body.
    Hashtable sessionErrors = (Hashtable)getSessionAttribute("com.quarilix.session.errors");
    if (sessionErrors != null) {
      //Only if session errors have been recorded
      removeSessionAttribute("com.quarilix.session.errors");
      setPageAttribute("com.quarilix.page.errors", sessionErrors);
    }
    // This tag never evaluates a body.
    return SKIP_BODY;
  }

  /***************************************************************************
   * The end tag event handler.
   ***************************************************************************/
  public int doEndTag() throws JspException {
    if (redirected) {
      // Tell the JSP engine to print no more by requesting SKIP_PAGE end semantics
      return SKIP_PAGE;
    } else {
      // Don't get any fancy, just keep on going
      return EVAL_PAGE;
    }
  }

}
