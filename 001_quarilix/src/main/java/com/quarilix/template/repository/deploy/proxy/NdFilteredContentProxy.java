package com.quarilix.template.repository.deploy.proxy;

/**
 * Filtered content proxy is a proxy that uses the filters to present a
 * filtered view of the original.
 * 
 */
public interface NdFilteredContentProxy {

  /**
   * Gets the proxy target object.
   * 
   * @return the proxy target object
   */
  public Object getProxyTarget();

  /**
   * Gets the filtered content factory.
   * 
   * @return the filtered content factory
   */
  public NdFilteredProjectContentProxyFactory getFilteredContentFactory();
}
