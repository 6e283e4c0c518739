/*
 * Shows concatenated list values as category names, each item's text coming from
 * NdPromProviderUtil.getCategoryDisplayName, and uses that combined display value as the
 * instantiation value.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

public class NdEntityTypesForFilterSummaryProvider extends NdConcatenatedListValuesProvider {
  public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
    return (String)getDisplayValue(context);
  }

  protected String getListItemDisplayValue(String instValue) {
    return NdPromProviderUtil.getCategoryDisplayName(instValue);
  }
}
