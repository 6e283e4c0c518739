/*
 * Records one management property definition found in a template: the defining parameter, its
 * reference path, and the template that declares it. The parameter's own template is treated as
 * the management property template, whose "value" parameter holds the value. toString joins the
 * declaring template's location and the path with a dot.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.util.NdPromProjectUtil;

public class NdManagementPropertyDescriptor {
  private NdAbstractParameter parameter;
  private String path; 
  private NdStructuredTemplate appliesTo;
  
  public NdManagementPropertyDescriptor(NdAbstractParameter parameter, String path, NdStructuredTemplate appliesTo) {
    this.parameter = parameter;
    this.path = path;
    this.appliesTo = appliesTo;    
  }
  
  public NdAbstractParameter getParameter() {
    return parameter;
  }
        
  public NdStructuredTemplate getAppliesTo() {
    return appliesTo;
  }

  public String getPath() {
    return path;
  }
  
  /**
   * Property is declared by a Management Property template. This method gets that template.
   */
  public NdStructuredTemplate getManagementPropertyTemplate() throws NdTemplateException {
    // The cast throws ClassCastException if the parameter's template is not structured.
    return (NdStructuredTemplate) parameter.getTemplate();
  }

  /**
   * Gets the value parameter declared in the Management Properties template.
   */
  public NdAbstractParameter getManagementPropertyValueParameter() throws NdTemplateException {
    // The value parameter is looked up by the fixed name "value" on each call. The result is not
    // cached.
    return getManagementPropertyTemplate().lookupParameter("value");
  }

  public String toString() {
    String location = null;
    // see if project structure is available:
    if (appliesTo instanceof NdPromTemplate) {
      try {
        // For a project template the location is taken relative to its item. A repository error is
        // rethrown unchecked, because toString cannot declare checked exceptions.
        location = String.valueOf(NdPromProjectUtil.getRelativeLocation(((NdPromTemplate) appliesTo).getItem()));
      } catch (NdRomException e) {
        throw new NdRomRuntimeException(e);
      }
    } else {
      // Other templates fall back to their reference. For example, a reference printing as Lib and
      // a path Owner give "Lib.Owner".
      location = appliesTo.getReference().toString();
    }
    return location + "." + path;
  }
}
