package com.quarilix.rma;

/**
 * Carries a query error text. getErrorMessage returns the same text as getMessage.
 */
public class NdRmaQueryErrorMessageException extends NdRMAException
{

  /**
   * Constructor.
   * 
   * @param errorMessage String with error message details.
   */
  public NdRmaQueryErrorMessageException(String errorMessage)
  {
    super(errorMessage);
  }

  /**
   * Method getErrorMessage.
   * 
   * @return String with error message.
   */
  public String getErrorMessage()
  {
    return super.getMessage();
  }
}
