package com.quarilix.rma;

/**
 * Can produce a transient query instance with a given label. NdRmaPageListOfFiles filters
 * transient queries out of its listings.
 */
public interface NdRmaQueryTemplate extends NdRmaTemplate
{
  /**
   * Method generateTransientQueryInstance.
   * 
   * @param instanceLabel The <code>String</code> object with label of instance.
   * 
   * @return NdRmaInstance
   * 
   * @throws NdRMAException
   */
  public NdRmaInstance generateTransientQueryInstance(String instanceLabel) throws NdRMAException;
}
