package com.quarilix.template.engine;

/**
 * Specifies the interface for the provider of logical values for an entry
 * in the Decision Tables repository structure.
 *
 */
public interface NdTemplateLogicalValueProvider
  extends
    NdTemplateValueProvider
{
  /**
   * @param context the <code>NdProviderContext</code> associated with the value.
   * @return the instantiation value for this logical value
   */
  public String getInstantiationValue(NdProviderContext context) throws NdTemplateException;
  
  /**
   * Return the display value of this cell as an object.
   * <p>
   * @param context the <code>NdProviderContext</code> containing additional context information required to process
   * the request
   * @return the display value for this cell.
   * @throws NdTemplateException if need be
   */
  public Object getDisplayValue(NdProviderContext context) throws NdTemplateException;
}
