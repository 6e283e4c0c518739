/*
 * Applies one form submission to the instantiation tree under the root element, then optionally
 * validates it. doStartTag fills unset attributes from request parameters and runs only when the
 * page has no errors and EVENT matches. It then copies every _Nd_ and _Nl_ parameter into the tree
 * and performs the action named by TYPE. Exceptions from every step are gathered in errors and
 * thrown together as one NdMultipleException. The attributes are saved first and restored in
 * finally, so request defaults never carry over to the next use of the tag.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

/** This class implements event processing.
  *
  */
public class NdOnEventTag extends NdBaseTag {

  /**
   * Exceptions collected during one request; handleRequestParameters creates it anew, so it holds
   * only the current request's problems.
   */
  private Vector errors;

  /**
   * Display values keyed by path, captured before a parameter overwrites them so validation can
   * restore the problem nodes.
   */
  private Hashtable savedDisplayValues;

  private NdInstantiationElement rootElement;

  private String type;
  private String event;
  private String validate;
  private String path;
  private String value;
  private int index = -1;
  private String option;

  /**
   * Snapshot of the six attributes as the page set them; indexAttribute uses -1 for "not set",
   * like index.
   */
  private String typeAttribute;
  private String validateAttribute;
  private String pathAttribute;
  private String valueAttribute;
  private int indexAttribute = -1;
  private String optionAttribute;

  public void setType(String type) {
    this.type = type;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setValidate(String validate) {
    this.validate = validate;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * The attribute must be a decimal integer; anything else fails the tag with a JspException
   * instead of leaving index at -1.
   */
  public void setIndex(String index) throws JspException {
    try {
      this.index = Integer.parseInt(index);
    } catch (NumberFormatException e) {
      throw new JspException(
          NdStrings.formatTwo("InvalidFormatInteger", "index", index));
    }
  }

  public void setOption(String option) {
    this.option = option;
  }

  public int doStartTag() throws JspException {

    rootElement = getRootElement();

    logRequestParameters();

    saveAttributes();
    try {
      applyParameterDefaults();

      if (shouldHandleEvent() == false) {
        return SKIP_PAGE;
      }
      handleRequestParameters();
      performAction();

      // Validation runs after both the parameters and the action are applied, so it checks their
      // combined result.
      if ("true".equalsIgnoreCase(validate)) {
        validateInstance();
      }

      // All problems from parameters, the action and validation are reported at once rather than
      // stopping at the first.
      if (errors.size() > 0) {
        throw new NdMultipleException(errors);
      }

      return SKIP_PAGE;
    } finally {
      restoreAttributes();
    }
  }

  private void saveAttributes() {
    typeAttribute = type;
    validateAttribute = validate;
    pathAttribute = path;
    valueAttribute = value;
    indexAttribute = index;
    optionAttribute = option;
  }

  private void restoreAttributes() {
    type = typeAttribute;
    validate = validateAttribute;
    path = pathAttribute;
    value = valueAttribute;
    index = indexAttribute;
    option = optionAttribute;
  }

  /**
   * Logs each request parameter as name=value, one per line, showing only the first value of each.
   */
  private void logRequestParameters() {
    logMessage(NdStrings.getString("RequestParameters") + " [");
    ServletRequest request = getRequest();
    Enumeration names = request.getParameterNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      logMessage("\t" + name + "=" + request.getParameter(name));
    }

    logMessage("]");
  }

  /**
   * Request parameters fill only the attributes the page left unset. path falls back to the empty
   * string and never stays null, and an empty value counts as no value. index stays -1 when INDEX
   * is missing or not a number, since parseInt throws NumberFormatException for null too.
   */
  private void applyParameterDefaults() throws JspException {
    if (type == null) {
      type = getParameterValue("TYPE");
    }
    if (validate == null) {
      validate = getParameterValue("VALIDATE");
    }
    if (path == null) {
      path = getParameterValue("PATH");
      if (path == null) {
        path = "";
      }
    }
    if (value == null) {
      value = getParameterValue("VALUE");
    }
    if ("".equals(value)) {
      value = null;
    }
    if (index == -1) {
      try {
        index = Integer.parseInt(getParameterValue("INDEX"));
      } catch (NumberFormatException e) {
        // no index, ignore
      }
    }
    if (option == null) {
      option = getParameterValue("OPTION");
    }
  }

  /**
   * Returns false when an earlier tag stored page errors. Otherwise the event runs when neither
   * EVENT nor the event attribute is given, or both are equal; EVENT=Save with no attribute does
   * not run.
   */
  private boolean shouldHandleEvent() {
    // check for errors
    if (getPageAttribute("com.quarilix.page.errors") != null) {
      return false;
    }

    String eventParam = getParameterValue("EVENT");
    if ((eventParam == null && event == null)
        || (eventParam != null && eventParam.equals(event))) {
      return true;
    }
    return false;
  }

  /**
   * Writes each form parameter into the tree. A failure on one parameter is added to errors and
   * the loop moves on, so one bad field does not stop the rest.
   */
  private void handleRequestParameters() {

    // first set this request's values
    ServletRequest request = getRequest();

    errors = new Vector();
    savedDisplayValues = new Hashtable();

    Enumeration names = request.getParameterNames();
    while (names.hasMoreElements()) {
      try {
        String name = (String) names.nextElement();

        if (name.startsWith("_Nd_")) {
          logMessage(NdStrings.formatOne("HandlingRequestParameter", name));
          // _Nd_<path to node>=<new node value>
          // e.g.  _Nd_SCHEDULES=6.2
          String path = name.substring("_Nd_".length());
          if (path.length() == 0) {
            continue;
          }
          path = convertValue(path);

          if ("SetValue".equals(type) && path.equals(this.path)) {
            // let performAction() handle the SetValue(path,value)
            continue;
          }
          logMessage(NdStrings.formatOne("OperatingInstancePath", path));
          String[] newValString = request.getParameterValues(name);
          if (newValString == null) {
            continue;
          }
          // Only the first value of a repeated _Nd_ parameter is used.
          String newVal = newValString[0];

          // An empty choice for a list-constrained node leaves the node's current value unchanged.
          if (newVal.length() == 0
              && rootElement.lookup(path).isValueConstrainedByList()) {
            continue;
          }

          logMessage(NdStrings.formatOne("OperatingInstanceValue", newVal));
          newVal = convertValue(newVal);

          // The old display value is saved before overwriting so validateInstance can put it back.
          saveDisplayValue(path);

          rootElement.setFromDisplayValue(path, newVal);

        } else if (name.startsWith("_Nl_")) {
          logMessage(NdStrings.formatOne("HandlingRequestParameter", name));
          // _Nl_<path to node>[_<entity field name>]=multiple values
          // e.g.  _Nl_SCHEDULES=6.2&_Nl_SCHEDULES=6.3
          // e.g.  _Nl_USER_GROUPS[_GroupId]=VIN_TESTERS&_Nl_USER_GROUPS[1]=RECRUITER
          String pathInfo = name.substring("_Nl_".length());
          if (pathInfo.length() == 0) {
            continue;
          }

          // separate the path from the entity field name

          String path;
          String efn;

          // The path is the longest part, the whole name or the part before an underscore, that
          // names a node, and the rest is the entity field name; when none does, the path ends at
          // the first underscore. For example, SCHEDULES_Id gives path SCHEDULES and field Id,
          // USER_GROUPS gives path USER_GROUPS and no field.
          int underscoreIndex = pathInfo.length();
          // The loop walks underscores from right to left: for A_B_C it tries A_B_C, then A_B,
          // then A, and stops when lastIndexOf returns -1.
          while (underscoreIndex > 0
              && rootElement.lookup(convertValue(pathInfo.substring(0, underscoreIndex))) == null) {
            underscoreIndex = pathInfo.lastIndexOf("_", underscoreIndex - 1);
          }
          // When no prefix matched, the split falls back to the first underscore, or to -1 when
          // there is none.
          if (underscoreIndex <= 0) {
            underscoreIndex = pathInfo.indexOf("_");
          }
          // A whole-name match leaves underscoreIndex equal to the length, which, like -1, takes
          // the branch below with no field name.
          if (underscoreIndex != -1 && underscoreIndex < pathInfo.length()) {
            path = pathInfo.substring(0, underscoreIndex);
            efn = convertValue(pathInfo.substring(underscoreIndex + 1));
          } else {
            // Support for old style params (non-entity)
            path = pathInfo;
            efn = null;
          }

          String[] elements = request.getParameterValues(name);
          if (elements == null) {
            continue;
          }

          path = convertValue(path);
          // The list is cleared before refilling, so submitted values replace old elements; two
          // values for SCHEDULES with field Id become SCHEDULES[0].Id and SCHEDULES[1].Id.
          rootElement.removeElement(path);
          for (int i = 0; i < elements.length; i++) {
            String elPath = path + "[" + i + "]";
            if (efn != null) {
              elPath += "." + efn;
            }
            logMessage(NdStrings.formatOne(
                "OperatingInstanceValue", elements[i]));
            String newVal = elements[i];
            newVal = convertValue(newVal);
            saveDisplayValue(elPath);
            rootElement.setFromDisplayValue(elPath, newVal);
          }
        }

      } catch (Exception e) {
        errors.addElement(e);
      }
    }

  }

  /**
   * On validation failure, only saved paths matching a problem node get their old display value
   * back, and the validation exceptions are added to errors rather than thrown.
   */
  private void validateInstance() {
    try {
      rootElement.validate();
    } catch (NdInvalidInstantiationException e) {

      // restore the saved display values to avoid changing the
      // client data
      NdInstantiationElement[] problemNodes = e.getProblemNodes();
      for (Enumeration keys = savedDisplayValues.keys();
            keys.hasMoreElements(); ) {
        String path = (String) keys.nextElement();
        if (isProblemPath(path, problemNodes)) {
          String savedValue = (String) savedDisplayValues.get(path);
          rootElement.setFromDisplayValue(path, savedValue);
        }
      }

      Exception[] exceptions = e.getExceptions();
      for (int i = 0; i < exceptions.length; i++) {
        errors.addElement(exceptions[i]);
      }
    }
    return;
  }

  /**
   * Applies the TYPE action to path and publishes the affected path as the changedNode page
   * attribute. Any exception is collected into errors, and changedNode is still published if it
   * was set before the failure.
   */
  private void performAction() throws JspException {
    String changedNode = null;

    try {
      if ("AddValue".equals(type)) {
        // New elements go at the current count; a list with 3 elements gets path[3].
        changedNode = path + "[" + getCurrentElementCount() + "]";
        if (value != null) {
          rootElement.setFromDisplayValue(changedNode, value);
        } else {
          String[] allowedValues;
          try {
            // option "false", in any case, limits choices to values not yet selected; any other
            // value, including null, offers all allowed values.
            if (!"false".equalsIgnoreCase(option)) {
              allowedValues =
                rootElement.getAllowedInstantiationValues(this.path);
            } else {
              allowedValues =
                rootElement.getUnselectedInstantiationValues(this.path);
            }
            // An index at or past the end of the allowed values stores an empty display value
            // instead.
            if (index < allowedValues.length) {
              rootElement.setValue(changedNode, allowedValues[index]);
            } else {
              rootElement.setFromDisplayValue(changedNode, "");
            }

          } catch (ArrayIndexOutOfBoundsException e) {
            throw new JspException(NdStrings.formatThree(
              "InvalidIndexForEvent", new Integer(index).toString(), type,
             path));
          }
        }

      } else if ("AddInstance".equals(type)) {
        if (value != null) {
          // A given value goes after a colon inside the brackets, e.g. ITEMS[2:x] for a list that
          // holds two elements.
          changedNode = path + "[" + getCurrentElementCount() + ":" + value
            + "]";
        } else {
          changedNode = path + "[" + getCurrentElementCount() + "]";
        }
        rootElement.create(changedNode);
        NdInstantiationElement newElement = rootElement.lookup(changedNode);
        try {
          newElement.initializeAllValues(true);
        } catch (NdInstantiationRuntimeException e) {
          // Only a failure caused by a default value removes the half-created element; the
          // exception is then rethrown and collected by the outer catch.
          if (isDefaultValueException(e)) {
            rootElement.removeElement(changedNode);
          }
          throw e;
        }

      } else if ("SetValue".equals(type)) {
        changedNode = path;
        String newValue;
        if (value != null) {
          newValue = value;

        } else {
          try {
            String[] allowedValues =
              rootElement.getAllowedInstantiationValues(this.path);
            if (index < allowedValues.length) {
              newValue = allowedValues[index];
            } else {
              newValue = "";
            }

          } catch (ArrayIndexOutOfBoundsException e) {
            throw new JspException(NdStrings.formatThree(
              "InvalidIndexForEvent", new Integer(index).toString(), type,
              path));
          }
        }
        rootElement.setFromDisplayValue(changedNode, newValue);

      } else if ("SetInstance".equals(type)) {
        // SetInstance replaces all elements at path with a single new one, named by value inside
        // the brackets.
        changedNode = path + "[" + value + "]";
        rootElement.removeElement(path);
        rootElement.create(changedNode);

        NdInstantiationElement newElement = rootElement.lookup(changedNode);
        newElement.initializeAllValues(true);

      } else if ("Delete".equals(type)) {
        changedNode = path;
        rootElement.removeElement(changedNode);

      } else {
        // Any other or missing TYPE reinitializes all values of the element named by the PAGEPATH
        // parameter.
        String pagePath = getParameterValue("PAGEPATH");
        NdInstantiationElement newElement = rootElement.lookup(pagePath);
        newElement.initializeAllValues(true);
      }

    } catch (Exception e) {
      errors.addElement(e);
    }

    if (changedNode != null) {

      pageContext.setAttribute(
          "com.quarilix.page.changedNode", changedNode);

    }
  }

  /**
   * Removes from each bracket the text between '[' and ':', both exclusive of '[': A[0:x].B[1:y]
   * becomes A[x].B[y]. fromIndex resumes the search after the kept prefix.
   */
  private String normalizePath(String path) {
    String normalized = path;
    int fromIndex = 0;
    int index;
    while ((index = normalized.indexOf(':', fromIndex)) >= 0) {
      String pathSegment = normalized.substring(0, index);
      int bracketIndex = pathSegment.lastIndexOf('[');
      String bracketPart = pathSegment.substring(0, bracketIndex + 1);
      String remaining = normalized.substring(index + 1, normalized.length());
      normalized = bracketPart + remaining;
      fromIndex = bracketPart.length();
    }
    return normalized;
  }

  private boolean isProblemPath(String path,
      NdInstantiationElement[] problemNodes) {
    for (int i = 0; i < problemNodes.length; i++) {
      String problemPath = normalizePath(problemNodes[i].getPath());
      if (problemPath.equals(path)) {
        return true;
      }
    }
    return false;
  }

  private void saveDisplayValue(String path) {
    // save the value in the savedDisplayValues so that we could restore it

    NdInstantiationElement saveElement = rootElement.lookup(path);
    // Missing nodes and nodes that are not NdValuedInstance have nothing to save.
    if (saveElement == null
        || !(saveElement instanceof NdValuedInstance)) {
      return;
    }
    try {
      Object displayValue =
          ((NdValuedInstance) saveElement).getDisplayValue();
      // Hashtable.put throws on a null value, so null display values must be left out.
      if (displayValue == null) {
        //if displayValue is null then ignore
        return;
      }
      savedDisplayValues.put(path, displayValue);
    } catch (Exception e) {
      //if display value is being written, the get will fail
      //we don't care about that, we just want to avoid failure
    }

  }

  /**
   * The element count under this.path, used as the next free index; an unresolved path fails the
   * action with an InvalidPath JspException.
   */
  private int getCurrentElementCount() throws JspException {
    NdInstantiationElement element = rootElement.lookup(this.path);
    if (element == null) {
      throw new JspException(NdStrings.formatOne("InvalidPath", this.path));
    }
    return element.getElementCount();
  }

  private boolean isDefaultValueException(NdInstantiationRuntimeException e) {
		Throwable sourceException = ((NdWrappedRuntimeException) e).getSourceThrowable();
		return sourceException instanceof NdDefaultValueException;
	}

}
