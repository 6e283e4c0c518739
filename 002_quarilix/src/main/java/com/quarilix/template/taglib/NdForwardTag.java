package com.quarilix.template.taglib;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;

/**
 * Redirects the client to the specified target page.
 */

public class NdForwardTag extends NdBaseTag {

    private String page;

    /**
     * Sends a redirect to the page, if one is set.
     */

    public int doEndTag() throws JspException {
        // Without a page the tag does nothing. Even after a redirect the rest of the page is still
        // evaluated, because EVAL_PAGE is returned.
        if (page != null) {
            HttpServletResponse response = getResponse();
            try {
                response.sendRedirect(page);
            }
            catch (IOException e) {
                // The same message is logged and then thrown. The IOException itself is not
                // attached.
                logMessage(NdStrings.getString("ForwardError")); // NOI18N
                throw new JspException(NdStrings.getString("ForwardError")); // NOI18N
            }
        }
        super.doEndTag();
        return EVAL_PAGE;
    }

    
    /**
     * Set the page to be forwarded to.
     */

    public void setPage(String aPage) {
        page = aPage;
    }

    /**
     * Clears all variables.
     */

    public void release() {
        page = null;
        super.release();
    }
}
