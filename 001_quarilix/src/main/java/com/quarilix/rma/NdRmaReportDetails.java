package com.quarilix.rma;

import com.quarilix.util.NdHashMap;

/**
 * Outcome of a static report: a content map plus any exceptions, warnings and status messages.
 */
public interface NdRmaReportDetails
{
  /**
   * Method hasExceptions.
   * 
   * @return boolean
   */
  public boolean hasExceptions();

  /**
   * Method getExceptions.
   * 
   * @return NdRMAException[]
   */
  public NdRMAException[] getExceptions();

  /**
   * Method getReportContent.
   * 
   * @return NdHashMap
   */
  public NdHashMap getReportContent();

  /**
   * Method getWarningMessages.
   *
   * @return String[]
   */
  public String[] getWarningMessages();

  /**
   * Method getStatusMessages.
   *
   * @return String[]
   */
  public String[] getStatusMessages();

}
