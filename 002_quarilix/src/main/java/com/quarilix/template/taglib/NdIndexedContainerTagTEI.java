package com.quarilix.template.taglib;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/*******************************************************************************
 * This TEI class represents the Iteration index scripting variable
 * associated with the tag NdIndexedContainerTag and its 
 * descendants. It has the following characteristics:
 * <ul>
 *   <li>Name = value of the 'indexVariable' attribute</li>
 *   <li>Class = java.lang.Integer</li>
 *   <li>Defined within the indexed container tag as NESTED</li>
 * </ul>
 *
 */
public class NdIndexedContainerTagTEI extends TagExtraInfo {

  public NdIndexedContainerTagTEI () {}

  /***************************************************************************
   * Returns an array of the VariableInfo-types, either one or zero.
   ***************************************************************************/
  public VariableInfo[] getVariableInfo (TagData tagData) {
    VariableInfo[] info = null;
    // Null when the attribute is absent.
    String indexVariable = tagData.getAttributeString ("indexVariable");
    if (indexVariable != null) {
      // Declares one Integer, matching what the tag stores under that name.
      info = new VariableInfo[1];
      info[0] = new VariableInfo(
      indexVariable, "java.lang.Integer", true, VariableInfo.NESTED);
    } else
      info = new VariableInfo[0];
    return info;
  }
}
