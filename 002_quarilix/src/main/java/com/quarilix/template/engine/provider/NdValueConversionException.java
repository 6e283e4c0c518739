/*
 * A template exception for failures when converting a value, built from a message or from a cause
 * and message.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplateException;

public class NdValueConversionException extends NdTemplateException {

  public NdValueConversionException(String msg) {
    super(msg);
  }
  public NdValueConversionException(Throwable cause, String msg) {
    super(cause, msg);
  }
}
