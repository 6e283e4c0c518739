package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/*******************************************************************************
 * The <b>nd/ifListLength</b> tag evaluates the body only if the size of the 
 * instance data list addressed by the tag's path is between the <i>min</i>
 * and <i>max</i> values specified by this tag.
 * @attr min
 * @attr max
 * @see NdForeachListTag            foreachList
 * @see NdForeachInstanceTag        foreachInstance
 ******************************************************************************/
public class NdIfListLengthTag extends NdAddressableTag {
  private int min;
  private int max;

  /***************************************************************************
   * The default constructor for the <b>NdIfListLengthTag</b> class.  
   ***************************************************************************/
  public NdIfListLengthTag() {
    super();
    // These extremes mean "no limit" when the attribute is absent. The list's own limits may still
    // narrow them in doStartTag.
    min = Integer.MIN_VALUE;
    max = Integer.MAX_VALUE;
  }

  /***************************************************************************
   * Sets the minimum length required for the list.
   ***************************************************************************/
  public void setMin(String minStr) {
    try {
      // On a malformed number the earlier bound is kept and a message is logged, so a bad
      // attribute does not restrict the range.
      min = Integer.parseInt(minStr);
    } catch ( NumberFormatException e ) {
      logMessage(NdStrings.formatTwo(
        "InvalidFormatInteger","min",minStr));
    }
  }

  /***************************************************************************
   * Sets the maximum length required for the list.
   ***************************************************************************/
  public void setMax(String maxStr) {
    try {
      max = Integer.parseInt(maxStr);
    } catch ( NumberFormatException e ) {
      logMessage(NdStrings.formatTwo(
        "InvalidFormatInteger","max",maxStr));
    }
  }

  /***************************************************************************
   * The start tag event handler. Retrieves the full path of the tag (without
   * the index element of an enclosing indexed container) and uses it to
   * locate the list value node using lookupElementFromRoot. If a 
   * NdInstantiationList object is found, its length is retrieved. The bounds
   * are narrowed by the list's own limits. If the length is between
   * <i>min</i> and <i>max</i>, then the tag will return the EVAL_BODY_AGAIN
   * status.
   ***************************************************************************/
  public int doStartTag() throws JspException {
    super.doStartTag();

    /* 
     * We have to determine whether we in a particular element in an
     * indexed container.
     */
    NdContainerTag parent =
      (NdContainerTag)TagSupport.findAncestorWithClass(this, NdContainerTag.class);
    // Inside an indexed container the top path element is the "[n]" of the current iteration. It
    // is popped so the lookup addresses the list itself rather than one of its elements.
    String pathToCheck = null;
    if (parent instanceof NdIndexedContainerTag) {
      pathToCheck = popPath();
    }
    String path = getFullPath();
    NdInstantiationElement element = lookupElementFromRoot(path);
    if (pathToCheck != null) {
      // Restored before the type check below can throw, so enclosing tags find the path stack as
      // they left it.
      pushPath(pathToCheck,"");
    }
    if (!(element instanceof NdInstantiationList)) {
      throw new JspException(NdStrings.formatTwo(
        "NotInstantiationList", path, element));
    }
    NdInstantiationList list = (NdInstantiationList)element;
    int elementCount = list.getElementCount();
    int listMinimum = list.getMinimum();
    // Bounds can only narrow. With min unset and a list minimum of 1, min becomes 1.
    min = ((min > listMinimum) ? min : listMinimum);
    if (list.isSelection() && list.isValueConstrainedByList()) {
      // A selection limited to its allowed values cannot hold more entries than there are choices.
      // With max unset and 3 allowed values, max becomes 3.
      int listLimit = list.getAllowedInstantiationValues().length;
      max = (max < listLimit) ? max : listLimit;
    }
    if (!list.hasUnlimitedMaximum()) {
      int listMaximum = list.getMaximum();
      max = (max < listMaximum) ? max : listMaximum;
    }
    // Both ends are inclusive.
    boolean notInBounds = shouldSkip(elementCount, min, max);
    // Set on both outcomes so a sibling nd/else sees this tag's result.
    setPageAttribute("com.quarilix.page.else", new Boolean(notInBounds));
    if (notInBounds) {
      //If the array length is out of bounds, skip the body
      return SKIP_BODY;
    } else {
      //If the array length is in bounds, include the body
      return EVAL_BODY_AGAIN;
    }
  }

  /***************************************************************************
   * The end tag event handler. Resets the <i>min</i> and <i>max</i> bounds.
   ***************************************************************************/
  public int doEndTag() throws JspException {
    // doStartTag overwrites the fields with the narrowed bounds. Resetting here keeps one list's
    // limits from carrying into the next use of this instance.
    min = Integer.MIN_VALUE;
    max = Integer.MAX_VALUE;
    return super.doEndTag();
  }

  /***************************************************************************
   * Determines whether the body should be skipped; the length must lie
   * within [min, max], both ends included.
   * @param length the length of the list being checked
   * @param min the lower limit of the accept range for length
   * @param max the upper limit of the accept range for length
   * @return true if the length is outside the acceptable range [min, max]
   * or false otherwise
   ***************************************************************************/
  protected boolean shouldSkip(int length, int min, int max) {
    // A length equal to min or max is in bounds. For example, with min 1, max 3: 0 skips, 1 and 3
    // evaluate, 4 skips.
    if ( (length > max) || (length < min) ) {
      return true;
    } else {
      return false;
    }
  }
}
