package com.quarilix.template.repository.deploy.proxy;

/**
 * A general purpose proxy that takes care of basic proxy functions including
 * the target object and the filtered project content factory.
 * 
 */
public class NdAbstractFilteredContentProxy implements
    NdFilteredContentProxy {

  /**
   * the proxy target
   */
  private Object proxyTarget;

  /**
   * the content factory
   */
  private NdFilteredProjectContentProxyFactory filteredContentFactory;

  /**
   * Constructs a new filtered content proxy with the target and the factory
   * specified.
   * 
   * @param proxyTarget
   *          the proxy target
   * @param filteredContentFactory
   *          the factory
   */
  public NdAbstractFilteredContentProxy(Object proxyTarget,
      NdFilteredProjectContentProxyFactory filteredContentFactory) {
    super();
    // Both values are stored as given, with no null check. This class has no setter, so they do
    // not change after construction.
    this.proxyTarget = proxyTarget;
    this.filteredContentFactory = filteredContentFactory;
  }

  /**
   * Gets the proxy target.
   * 
   * @return the proxy target
   */
  public Object getProxyTarget() {
    return this.proxyTarget;
  }

  /**
   * Gets the filtered content factory.
   * 
   * @return the filtered content factory
   */
  public NdFilteredProjectContentProxyFactory getFilteredContentFactory() {
    return this.filteredContentFactory;
  }

}
