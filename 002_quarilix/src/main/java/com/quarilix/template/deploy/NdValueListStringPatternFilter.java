package com.quarilix.template.deploy;

/**
 * A pattern matching input to output list filter.
 * 
 **/
public class NdValueListStringPatternFilter {

  public NdValueListStringPatternFilter() {
    this.patternView = new NdValueListStringPatternView();
    this.outputList = new NdObjectListNode();
  }

  /**
   * Set the input list node
   **/
  public void setInputList(NdValueListNode listNode) {
    // The pattern view is given the input list first. The output list then wraps the same list,
    // and finally the pattern view becomes its view.
    this.patternView.setInputValueListNode(listNode);
    this.outputList.setBLAZE_DelegateNode(listNode);
    // The view is set after the delegate, so the output list ends up viewing through the pattern
    // view.
    this.outputList.setView(this.patternView);
  }

  /**
   * Get the output list whose view is filtered using the input list
   **/
  public NdObjectListNode getOutputList() {
    return this.outputList;
  }

  /**
   * Set the pattern string
   **/
  public void setPatternString(String pattern) {
    this.patternView.setPatternString(pattern);
  }

  /**
   * Get the pattern string
   **/
  public String getPatternString() {
    return this.patternView.getPatternString();
  }

  /**
   * Set a flag indicating whether to apply to the value (as opposed
   * to the display value).
   **/
  public void setApplyPatternToValue(boolean state) {
    // The underlying view refilters only when this flag actually changes.
    this.patternView.setApplyMatcherToValue(state);
  }

  /**
   * Get a flag indicating whether to apply to the value (as opposed
   * to the display value).
   **/
  public boolean getApplyPatternToValue() {
    return this.patternView.getApplyMatcherToValue();
  }

  /**
   * Update the output list and dependencies if necessary.
   **/
  public void update() {
    // This refreshes the pattern view, which the output list uses as its view.
    this.patternView.update();
  }

  private NdValueListStringPatternView patternView;
  private NdObjectListNode outputList;
}
