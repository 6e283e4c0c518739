package com.quarilix.template.taglib;

import javax.servlet.jsp.JspException;

/*******************************************************************************
 * The <b>NdIndexedContainerTag</b> class is an abstract base class for 
 * container tags that iterate over their elements. It provides the
 * iteration functionality through the methods {@link #doInitBody},
 * {@link #doAfterBody} and {@link #doEndTag}.
 * @attr indexVariable optional Integer scripting variable
 ******************************************************************************/
abstract public class NdIndexedContainerTag extends NdContainerTag {

  private String indexVariable;
  /**
   * Zero-based. Iteration continues while index is less than count.
   */
  protected int index;
  protected int count;

  /***************************************************************************
   * Default CTOR only.
   ***************************************************************************/
  protected NdIndexedContainerTag() {
  }

  /***************************************************************************
   * Returns the current index.
   * @return current current iteration index (0 based)
   ***************************************************************************/
  public int getIndex() {
    return index;
  }

  /***************************************************************************
   * Sets the scripting variable name.
   * @param indexName the name of the scripting variable containing the current index
   ***************************************************************************/
  public void setIndexVariable(String indexName) {
    this.indexVariable = indexName;
  }

  /***************************************************************************
   * Returns the path element for the current index, e.g. "[2]".
   * @return the index path element as a string
   * @throws JspException if error occurs
   ***************************************************************************/
  protected String composePath() throws JspException {
    // For index 2 this gives "[2]", appended to the enclosing path by pushPath.
    StringBuffer pathSB = new StringBuffer("[");
    pathSB.append(index);
    pathSB.append("]");
    return pathSB.toString();
  }

  /***************************************************************************
   * Resets the index and count and calls the parent's release method.
   ***************************************************************************/
  public void release() {
    // Reset so a reused instance starts its next iteration from zero.
    index = 0;
    count = 0;
    super.release();
  }

  /***************************************************************************
   * Starts the iteration: if there are elements, pushes the current
   * index-decorated path on the stack. Sets the index scripting variable
   * if one is named.
   ***************************************************************************/
  public void doInitBody() throws JspException {
    // With no elements, no path is pushed. doAfterBody skips its pop under the same test, so
    // pushes and pops stay balanced.
    if (count > 0) {
      logMessage(NdStrings.formatTwo(
        "StartingIterationBody",String.valueOf(index),String.valueOf(count)));
      pushPath(composePath(),"");
    }
    // Set even when count is 0, so the body still sees the starting index.
    if (indexVariable != null) {
      pageContext.setAttribute(indexVariable, new Integer(index));
    }
  }

  /***************************************************************************
   * Provides the core iteration functionality of this class, popping the
   * the logical style path off the stack, incrementing the iteration index
   * and pushing the current index-decorated on the stack if the iteration 
   * index is still less than the collection size.
   * @return EVAL_BODY_AGAIN if iteration index is less than the collection 
   * size or SKIP_BODY otherwise.
   ***************************************************************************/
  public int doAfterBody() throws JspException {
    if (count > 0) {
      // Removes the "[n]" pushed for the iteration just finished, so each active container holds
      // one entry on the stack.
      popPath();
      logMessage(NdStrings.formatTwo(
        "DoingIterationBody",String.valueOf(index),String.valueOf(count)));
      // With count 3 the body runs at index 0, 1 and 2. After the third pass index becomes 3,
      // nothing is pushed, and the stack is back to its state before the container. index is left
      // equal to count.
      if (++index < count) {
        pushPath(composePath(),"");
        if (indexVariable != null) {
          pageContext.setAttribute(indexVariable, new Integer(index));
        }
        return EVAL_BODY_AGAIN;
      }
    }
    return SKIP_BODY;
  }

  /***************************************************************************
   * Base container cleanup; also removes the index scripting variable.
   * @return EVAL_PAGE
   * @throws JspException if an error occurs 
   ***************************************************************************/
  public int doEndTag() throws JspException {
    super.doEndTag();
    if (indexVariable != null) {
      // Removed so the variable does not outlive the tag, matching the NESTED scope declared by
      // the TEI.
      pageContext.removeAttribute(indexVariable);
    }
    return EVAL_PAGE;
  }
}
