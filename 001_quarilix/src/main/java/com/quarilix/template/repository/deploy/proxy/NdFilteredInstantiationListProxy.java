/*
 * Presents an instantiation list whose element accessors route the target list's elements through
 * the filtered content factory, while the other overridden queries are answered by the target
 * unchanged. getElements, getElement(int) and getElementCount filter the whole target array on
 * each call, so they agree with one another. getElement(String), lookup and safeLookup resolve
 * against the target first and then filter only the single result. The forwarded index methods
 * indexOf and getId keep the target's unfiltered numbering. NdRomException from the factory is
 * rethrown wrapped in NdRomRuntimeException, since none of these accessors declares
 * NdRomException.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElementSource;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;

/**
 * A proxy for an instantiation list. Takes an existing list and a filtered
 * content factory and returns the list's elements through that factory.
 * 
 */
public class NdFilteredInstantiationListProxy extends
    NdInstantiationList implements
    NdFilteredContentProxy {

  /**
   * the proxy target list
   */
  private NdInstantiationList targetList;

  /**
   * the content factory
   */
  private NdFilteredProjectContentProxyFactory
      filteredContentFactory;

  /**
   * Zero argument constructor. Leaves the target list and the factory unset.
   */
  public NdFilteredInstantiationListProxy() {
    // Both fields stay null on this path, and every method below dereferences the target list or
    // the factory.
    super(null);
  }

  /**
   * Constructs the filtered instantiation list proxy.
   * 
   * @param targetList
   *          the proxy target list
   * @param filteredContentFactory
   *          the filtered content factory.
   */
  public NdFilteredInstantiationListProxy(NdInstantiationList targetList,
      NdFilteredProjectContentProxyFactory filteredContentFactory) {
    // The superclass is built with null; list contents are not copied but read from the target on
    // each call.
    super(null);
    this.targetList = targetList;
    this.filteredContentFactory = filteredContentFactory;
    // Runs after targetList is assigned so the target's template element can be copied into the
    // inherited state; a null targetList fails here with NullPointerException.
    this.setTemplateElement(this.targetList.getTemplateElement());
  }

  /**
   * Gets the proxy target list.
   * 
   * @return the proxy target
   */
  public Object getProxyTarget() {
    return this.targetList;
  }

  /**
   * Gets the filtered content factory.
   * 
   * @return the filtered content factory.
   */
  public NdFilteredProjectContentProxyFactory
      getFilteredContentFactory() {
    return this.filteredContentFactory;
  }

  /**
   * Gets the instantiation elements, from the target instantiationlist, but
   * filtered by the filters.
   * 
   * @return the filtered instantiation elements
   */
  public NdInstantiationElement[] getElements() {
    try {
      // Filters the full target array on every call with no caching, so each call costs a factory
      // call over all of the target's elements.
      NdInstantiationElement[] elements =
          getFilteredContentFactory().getFilteredInstantiationElements(
              this.targetList.getElements());
      return elements;
    } catch (NdRomException e) {
      // The original exception is passed along with a message describing what was being fetched.
      throw new NdRomRuntimeException(
          NdStrings
              .getMessage("ErrorGettingFilteredInstantiationElementProxies"),
          e);
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quarilix.template.engine.NdInstantiationList#getElement(int)
   */
  public NdInstantiationElement getElement(int index) {
    try {
      // The index refers to the filtered array, so getElement(i) matches getElements()[i].
      NdInstantiationElement[] elements =
          getFilteredContentFactory().getFilteredInstantiationElements(
              this.targetList.getElements());
      // An index past the filtered length throws ArrayIndexOutOfBoundsException, which is not
      // caught here; for example, five target elements of which the factory keeps three allow
      // indexes 0 to 2 only.
      NdInstantiationElement element = elements[index];
      return element;
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(
          NdStrings
              .getMessage("ErrorGettingFilteredInstantiationElementProxy"),
          e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quarilix.template.engine.NdInstantiationList#getElement(java.lang.String)
   */
  public NdInstantiationElement getElement(String id) {
    try {
      // The id is resolved in the target's unfiltered list, and only that one element goes through
      // the factory, so what comes back for an id whose element the filters drop depends on the
      // factory.
      NdInstantiationElement element =
          getFilteredContentFactory().getFilteredInstantiationElement(
              this.targetList.getElement(id));
      return element;
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(
          NdStrings
              .getMessage("ErrorGettingFilteredInstantiationElementProxy"),
          e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quarilix.template.engine.NdInstantiationList#getElementCount()
   */
  public int getElementCount() {
    // Builds the whole filtered array just for its length, so the count matches getElement(int):
    // with five target elements and three kept, it returns 3.
    return getElements().length;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quarilix.template.engine.NdInstantiationList#safeLookup(java.lang.String)
   */
  public NdInstantiationElement safeLookup(String path)
      throws NdInvalidPathRuntimeException {
    try {
      // The path is resolved by the target's safeLookup over its unfiltered elements; only the
      // element it returns is handed to the factory.
      NdInstantiationElement element =
          getFilteredContentFactory().getFilteredInstantiationElement(
              this.targetList.safeLookup(path));
      return element;
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(
          NdStrings
              .getMessage("ErrorLookingUpFilteredInstantiationElementProxies"),
          e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.quarilix.template.engine.NdInstantiationList#lookup(java.lang.String)
   */
  public NdInstantiationElement lookup(String path) {
    try {
      // Same as safeLookup but using the target's lookup, and factory failures get the same
      // message key.
      NdInstantiationElement element =
          getFilteredContentFactory().getFilteredInstantiationElement(
              this.targetList.lookup(path));
      return element;
    } catch (NdRomException e) {
      throw new NdRomRuntimeException(
          NdStrings
              .getMessage("ErrorLookingUpFilteredInstantiationElementProxies"),
          e);
    }
  }

  public NdInstantiationElement getParent() {
    // Returns the target's parent as is, not a filtered proxy.
    return this.targetList.getParent();
  }

  public NdInstantiation getInstantiation() {
    // The instantiation and template returned are the target's own objects.
    return this.targetList.getInstantiation();
  }

  public NdTemplate getTemplate() throws NdTemplateException {
    return this.targetList.getTemplate();
  }

  public NdValuedInstance[]
      getElementsContainingValue(String value) {
    // Searches the target's unfiltered elements, and the instances returned are not passed through
    // the factory.
    return this.targetList.getElementsContainingValue(value);
  }

  public boolean isSelection() {
    return this.targetList.isSelection();
  }

  public boolean isList() {
    return this.targetList.isList();
  }

  public boolean isListTrivial() {
    return this.targetList.isListTrivial();
  }

  public boolean isInstantiation() {
    return this.targetList.isInstantiation();
  }

  public boolean isValued() {
    return this.targetList.isValued();
  }

  public String getNodeDescription() {
    return this.targetList.getNodeDescription();
  }

  public boolean isValueConstrainedByList() {
    return this.targetList.isValueConstrainedByList();
  }

  /**
   * The index is a position in the target's unfiltered list, not in getElements() or
   * getElement(int).
   */
  public int indexOf(NdInstantiationElement element) {
    return this.targetList.indexOf(element);
  }

  public String[] getUnselectedInstantiationValues() {
    // Computed by the target from its own selections; the factory's filtering plays no part.
    return this.targetList.getUnselectedInstantiationValues();
  }

  public Object[] getUnselectedDisplayValues() {
    return this.targetList.getUnselectedDisplayValues();
  }

  public Object[] getUnselectedJavaValues() {
    return this.targetList.getUnselectedJavaValues();
  }

  /**
   * The index is a position in the target's unfiltered list, not in getElement(int).
   */
  public String getId(int index) {
    return this.targetList.getId(index);
  }

  public int getMinimum() {
    // Minimum and maximum are the target's bounds and are not checked against the filtered element
    // count.
    return this.targetList.getMinimum();
  }

  public int getMaximum() {
    return this.targetList.getMaximum();
  }

  public boolean hasUnlimitedMaximum() {
    return this.targetList.hasUnlimitedMaximum();
  }

  public NdProviderStaticArg[] getResolvedArguments()
      throws NdTemplateException {
    // Argument resolution and the source arguments are the target's, unchanged by the proxy.
    return this.targetList.getResolvedArguments();
  }

  public NdReference getTemplateElementReference() {
    return this.targetList.getTemplateElementReference();
  }

  public boolean isPartOfInstantiation() {
    return this.targetList.isPartOfInstantiation();
  }

  public String getSRLEntityName() {
    return this.targetList.getSRLEntityName();
  }

  public String getDisplayName() {
    return this.targetList.getDisplayName();
  }

  public NdProviderStaticArg[] getSourceArguments() {
    return this.targetList.getSourceArguments();
  }

  public NdTemplateManager getManager() {
    // Manager and provider context are shared with the target, not created for the proxy.
    return this.targetList.getManager();
  }

  public NdProviderContext getProviderContext() {
    return this.targetList.getProviderContext();
  }

  public NdTemplateParameter tryGetParameter() {
    // Parameter lookups go to the target, so tryGetParameter and getParameter keep the target's
    // split between returning and throwing.
    return this.targetList.tryGetParameter();
  }

  public NdTemplateParameter getParameter() throws NdTemplateException {
    return this.targetList.getParameter();
  }

  public String getParameterIdeName() throws NdTemplateException {
    return this.targetList.getParameterIdeName();
  }

  public boolean isValid() {
    // Validity is judged by the target over its own contents.
    return this.targetList.isValid();
  }

  public String[] getAllowedInstantiationValues() {
    // Allowed and unselected value queries, with or without a name, all come from the target; the
    // try variants keep whatever failure behavior the target has.
    return this.targetList.getAllowedInstantiationValues();
  }

  public String[] tryGetAllowedInstantiationValues() {
    return this.targetList.tryGetAllowedInstantiationValues();
  }

  public boolean isAllowedValueTemplateReference() {
    return this.targetList.isAllowedValueTemplateReference();
  }

  public String[] getAllowedInstantiationValues(String name) {
    return this.targetList.getAllowedInstantiationValues(name);
  }

  public String[] tryGetAllowedInstantiationValues(String name) {
    return this.targetList.tryGetAllowedInstantiationValues(name);
  }

  public String[] getUnselectedInstantiationValues(String name) {
    return this.targetList.getUnselectedInstantiationValues(name);
  }

  public String[]
      tryGetUnselectedInstantiationValues(String name) {
    return this.targetList.tryGetUnselectedInstantiationValues(name);
  }

  public Object[] getAllowedDisplayValues() {
    return this.targetList.getAllowedDisplayValues();
  }

  public Object[] tryGetAllowedDisplayValues() {
    return this.targetList.tryGetAllowedDisplayValues();
  }

  public Object[] getAllowedDisplayValues(String name) {
    return this.targetList.getAllowedDisplayValues(name);
  }

  public Object[] tryGetAllowedDisplayValues(String name) {
    return this.targetList.tryGetAllowedDisplayValues(name);
  }

  public Object[]
      getUnselectedDisplayValues(String name) {
    return this.targetList.getUnselectedDisplayValues(name);
  }

  public Object[] tryGetUnselectedDisplayValues(String name) {
    return this.targetList.tryGetUnselectedDisplayValues(name);
  }

  public Object[] getAllowedJavaValues() {
    return this.targetList.getAllowedJavaValues();
  }

  public Object[] tryGetAllowedJavaValues() {
    return this.targetList.tryGetAllowedJavaValues();
  }

  public Object[] getAllowedJavaValues(String name) {
    return this.targetList.getAllowedJavaValues(name);
  }

  public Object[] tryGetAllowedJavaValues(String name) {
    return this.targetList.tryGetAllowedJavaValues(name);
  }

  public Object[] getUnselectedJavaValues(String name) {
    return this.targetList.getUnselectedJavaValues(name);
  }

  public Object[] tryGetUnselectedJavaValues(String name) {
    return this.targetList.tryGetUnselectedJavaValues(name);
  }

  public String[] getDynamicArgumentPaths()
      throws NdTemplateException {
    return this.targetList.getDynamicArgumentPaths();
  }

  public String getPath() {
    // Path methods return the target's paths, so the proxy and its target report the same
    // location.
    return this.targetList.getPath();
  }

  public String getUidPath() {
    return this.targetList.getUidPath();
  }

  public String getPath(boolean relative) {
    return this.targetList.getPath(relative);
  }

  public String getPathFrom(NdStructuredInstance instance) {
    return this.targetList.getPathFrom(instance);
  }

  public String getDisplayPath() {
    return this.targetList.getDisplayPath();
  }

  public NdInstantiationElementSource getSource()
      throws NdTemplateException {
    // Source and source info describe the target list.
    return this.targetList.getSource();
  }

  public NdSourceInfo getSourceInfo() throws NdTemplateException {
    return this.targetList.getSourceInfo();
  }

  public int getInstantiableParameterCount() {
    // Counted by the target, independent of the filtered elements.
    return this.targetList.getInstantiableParameterCount();
  }

}
