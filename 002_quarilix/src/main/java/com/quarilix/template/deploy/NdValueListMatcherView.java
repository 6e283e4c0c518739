package com.quarilix.template.deploy;

import com.quarilix.patterns.NdMatcher;

/**
 * Concrete list view implementation for matcher filtering.
 *
 **/
public class NdValueListMatcherView extends NdValueListMatcherViewBase
{
  /**
   * This widens the protected base setter to public.
   */
  public void setInputValueListNode(NdValueListNode listNode) {
    super.setInputValueListNode(listNode);
  }

  public void setMatcher(NdMatcher f) {
    super.setMatcher(f);
  }

  public NdMatcher getMatcher() {
    return super.getMatcher();
  }

  /**
   * String conversion flag. This view does not convert values to
   * strings and matches on the object itself.
   **/
  protected boolean getConvertValueToString() {
    // Returning false makes matching use the raw value, the display value, or the node itself
    // rather than strings.
    return false;
  }
}
