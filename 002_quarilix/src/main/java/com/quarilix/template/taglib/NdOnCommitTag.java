/*
 * Tag that, when it closes, saves the session's root instantiation through the template manager
 * under the root instance name stored in the session.
 */
package com.quarilix.template.taglib;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdTemplateManager;

import javax.servlet.jsp.JspException;

public class NdOnCommitTag extends NdBaseTag
{
   public int doEndTag() throws JspException 
   {
      NdTemplateManager tman;
      NdInstantiation ainst;
      String rootName;
      tman = getTemplateManager();
      ainst = getRootElement();
      rootName = (String) getSessionAttribute("com.quarilix.session.rootInstanceName");
      try 
      {
         tman.saveInstantiation(ainst, rootName);
      } 
      catch (NdRepositoryException e) {
         // Repository failures become a JspException carrying the original message, and
         // super.doEndTag is then not reached.
         throw new JspException(NdStrings.formatOne("ErrorWhileSavingInstantiation",e.toString()));
      }

      super.doEndTag();
      return EVAL_PAGE;
   }

}
