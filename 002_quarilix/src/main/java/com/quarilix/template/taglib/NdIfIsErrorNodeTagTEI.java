package com.quarilix.template.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/*******************************************************************************
 * This TEI class represents the single scripting variable exposed by the
 * tag {@link NdIfIsErrorNodeTag}. It has the following characteristics:
 * <ul>
 *   <li>Name <i>errorMessage</i></li>
 *   <li>Class <i>java.lang.String</i></li>
 *   <li>Defined within the tag as NESTED</li>
 * </ul>
 ******************************************************************************/
public class NdIfIsErrorNodeTagTEI extends TagExtraInfo {

  /**
   * The scripting variable exposed to the client page.
   */
  public static final String VAR_ERROR_MESSAGE = "errorMessage";
  
  /***************************************************************************
   *  Constructor function for the <b>NdIfIsErrorNodeTagTEI</b> class. 
   ***************************************************************************/
  public NdIfIsErrorNodeTagTEI () {}
  
  /***************************************************************************
   * Returns the single VariableInfo object which defines the 
   * <i>errorMessage</i> scripting variable which is exposed by the
   * tag NdIfIsErrorNodeTag.
   ***************************************************************************/
  public VariableInfo[] getVariableInfo(TagData tagData) {
    // true declares a new variable. NESTED makes it visible only between the start and end tags.
    // The class name must match what the tag stores, since the page casts to it.
    VariableInfo info = new VariableInfo(
        VAR_ERROR_MESSAGE, "java.lang.String", true, VariableInfo.NESTED);
    // Always exactly one entry; the tag's attributes do not change what is declared.
    return new VariableInfo[] { info };
  }
}
