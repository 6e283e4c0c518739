package com.quarilix.template.taglib;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdMissingValueException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.taglib.util.NdHtmlEncoder;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class NdJspSupport implements NdTagConstants {
    /** Symbols for creating the HTML suitable for a dropdown menu. */
    private static final String optionStartTag = "<OPTION VALUE=";
    private static final String selectedAttribute = " SELECTED";// This attribute needs the leading blank.
    private static final String optionEndTag = "</OPTION>";

    /**
     * Re-reads a value as if it had been decoded as Latin-1. Each char up to U+00FF maps back to
     * one byte, so "Ã©" gives bytes C3 A9, which read as UTF-8 give "é". A null input is returned
     * as is.
     */
    public static String convertValue(PageContext pageContext, String in) {
	String out = in;
	if (out == null) // No further conversion
	    return out;
	ServletResponse response = pageContext.getResponse();
	// When the response already uses Latin-1, the value is returned unchanged. If the encoding
	// name is unsupported, the value is also returned unchanged.
	if (!response.getCharacterEncoding().equals("8859_1")) // not Latin-1
	    {
	    try {
		byte[] latin1Bytes = in.getBytes("8859_1");
		String outEncoding = response.getCharacterEncoding();
		out = new String(latin1Bytes, outEncoding);
	    }
	    catch (UnsupportedEncodingException e) {}
	}
	return out;
    }

    /**
     * Returns null when the request has no such parameter.
     */
    public static String getParameterValue(PageContext pageContext, String name) {
	ServletRequest request = pageContext.getRequest();
	String value = request.getParameter(name);
	return convertValue(pageContext, value);
    }

    /**
     * The stack lives in page scope, so each page starts with an empty one. It is created on first
     * use.
     */
    public static Stack getPathStack(PageContext pageContext) { 
	Stack pathStack = (Stack) pageContext.getAttribute("com.quarilix.page.pathStack");
	if (pathStack == null) {
	    pathStack = new Stack();
	    pageContext.setAttribute("com.quarilix.page.pathStack", pathStack);
	}
	return pathStack;
    }

    /**
     * Push a new element on the path stack.  A path offset string
     * is usually a period, and if the new path element does not
     * begin with a "[", and there are already existing elements on the
     * path stack, then the path element offset is added to the new
     * path element before it is pushed on the stack.
     * @param pathElement the path element to push
     * @param pathOffset a string to add to the new path element if necessary
     * @param pageContext JSP PageContext
     */
    public static void pushPath(String pathElement, String pathOffset, 
	    PageContext pageContext) {
	Stack pathStack = getPathStack(pageContext);
	// Only the first element, and any element starting with "[", is pushed without the offset.
	// That lets "[2]" attach directly to the previous segment.
	if (pathStack.size() > 0 && !pathElement.startsWith("["))
	    pathStack.push((pathOffset != null ? pathOffset : "") + pathElement);
	else
	    pathStack.push(pathElement);
    }

    /**
     * Returns null when the stack is empty instead of throwing.
     */
    public static String popPath(PageContext pageContext) {
	String path = null;
	Stack pathStack = getPathStack(pageContext);
	if (pathStack != null && pathStack.size() > 0)
	    path = (String) pathStack.pop();
	return path;
    }

    /**
     * Build a complete path (relative to the root).
     * @param pageContext JSP PageContext
     * @param fullPath an empty string or a complete path
     */
    public static String getFullPath(PageContext pageContext, 
	    String fullPath, boolean encode) {
	    String path = "";
	    Vector pathStack = getPathStack(pageContext);
	    // Elements are joined with no separator because pushPath already stored each offset. For
	    // example, ["order", ".items", "[2]"] gives "order.items[2]".
	    for (int i=0; i<pathStack.size(); ++i) {
		String pathElement = (String) pathStack.elementAt(i);
		path += pathElement;
	    }
	    // A non-empty fullPath is appended after a period. For example, "price" turns
	    // "order.items[2]" into "order.items[2].price".
	    if (fullPath != null && fullPath.length() > 0) {
		if (path.length() > 0)
		    path += "." + fullPath;
		else
		    path = fullPath;
	    }
	    // Normalizing happens before URL encoding, so ".-." is resolved on the plain path.
	    if (encode)
		return URLEncoder.encode(normalizedPath(path));
	    return normalizedPath(path);
    }

    public static String getFullPath(PageContext pageContext, String fullPath) {
	return getFullPath(pageContext, fullPath, false);
    }

    public static String getFullPath(PageContext pageContext, boolean encode) {
	return getFullPath(pageContext, null, encode);
    }

    public static String getFullPath(PageContext pageContext) {
	return getFullPath(pageContext, null, false);
    }

    /**
     * Each ".-." removes itself and the segment before it, and this repeats until none remain. For
     * example, "a.b.-.c" becomes "a.c". When nothing before it contains a period, everything up to
     * and including ".-." is dropped, so "b.-.x" becomes "x".
     */
    public static String normalizedPath(String path) {
	int i;
	while ((i = path.indexOf(".-.")) > -1) {
	    String upper = path.substring(0, i);
	    int j;
	    if ((j = upper.lastIndexOf(".")) > -1) // truly somethingOrOther.-.somethingElse
		path = upper.substring(0, j) + path.substring(i + 2);
	    else // only .-.somethingElse
		path = path.substring(i + 3);
	}
	return path;
    }

    /**
     * Build a complete path (relative to the root) and find the instance
     * referenced by the path.  The path is then converted to a form suitable 
     * for use as the name in an HTML tag and returned.  If a list other than 
     * just the indexed value, e.g *every* element in the list, is being 
     * referenced, the prefix _Nl_ is prepended.  Otherwise, _Nd_ is prepended.
     * @param pageContext JSP PageContext
     * @param fullPath an empty string or a complete path
     */
    public static String getName(PageContext pageContext, String fullPath) 
	    throws JspException {
	fullPath = getFullPath(pageContext, fullPath);
	HttpSession session = pageContext.getSession();
	// Expects the root instance in the session. A failed lookup becomes a JspException rather than
	// an empty name.
	NdInstantiation ainst =
	    (NdInstantiation) session.getAttribute(
		"com.quarilix.session.rootInstance");
	NdInstantiationElement ainstel = ainst.lookup(fullPath);
	if (ainstel == null)
	    throw new JspException(
		NdStrings.formatOne("NoInstance", fullPath));
	// Names of list elements get "_Nl_" and all others get "_Nd_".
	String prefix = "_Nd_";
	if (ainstel instanceof NdInstantiationList) {
	    prefix = "_Nl_";
	}
	return (prefix + fullPath);
    }

    public static String getName(PageContext pageContext) throws JspException {
	return getName(pageContext, null);
    }

    /**
     * Build a complete path (relative to the root) and find the instance
     * referenced by the path.  The path is then converted to a value and
     * returned.
     * @param pageContext JSP PageContext
     * @param fullPath an empty string or a complete path
     */
    public static String getValue(PageContext pageContext, 
	    String fullPath, boolean encode) throws JspException {
	fullPath = getFullPath(pageContext, fullPath);
	HttpSession session = pageContext.getSession();
	NdInstantiation ainst =
	    (NdInstantiation) session.getAttribute(
		"com.quarilix.session.rootInstance");
	NdInstantiationElement ainstel = ainst.lookup(fullPath);
	if (ainstel == null)
	    throw new JspException(
		NdStrings.formatOne("NoInstance", fullPath));
	try {  // get a string
	    NdValuedInstance avinst;
	    // This cast failure is reported separately from the String cast of the display value,
	    // which the outer catch handles.
	    try {
		avinst = (NdValuedInstance) ainstel;
	    }
	    catch (ClassCastException e1) {
		throw new JspException(
		    NdStrings.formatTwo("ExpectedAValuedInstance",
			fullPath, ainstel));
	    }
	    // An invalid value is overwritten with the default before display, so reading a value can
	    // change the instance.
	    if (!avinst.validateValue())
		avinst.setValue(avinst.getDefaultValue());
	    String dispVal = (String) avinst.getDisplayValue();
	    if (encode)
		return NdHtmlEncoder.encode(dispVal);
	    return dispVal;
	}
	catch (ClassCastException e) {
	    throw new JspException(NdStrings.formatOne("NoStringsFromPath", 
		fullPath));
	}
	catch (NdInstantiationRuntimeException e) {
	    reportException(e, fullPath, pageContext);
	    return "";
	}
    }

    public static String getValue(PageContext pageContext, String fullPath) 
	    throws JspException {
	return getValue(pageContext, fullPath, false);
    }

    public static String getValue(PageContext pageContext) throws JspException {
	return getValue(pageContext, null, false);
    }

    public static String getOptions(PageContext pageContext, String fullPath,
	    String getValue, String selectionPrompt, boolean checkUniqueness, 
	    boolean encode) throws JspException {
	return getOptions(pageContext, fullPath, getValue, selectionPrompt,
	    checkUniqueness, encode, false);
    }

    public static String getOptions(PageContext pageContext, String fullPath,
	    String getValue, String selectionPrompt, boolean checkUniqueness, 
	    boolean encode, boolean resetSelection) throws JspException {
	fullPath = getFullPath(pageContext, fullPath);
	HttpSession session = pageContext.getSession();
	try {
	    NdInstantiation ainst =
		(NdInstantiation) session.getAttribute(
		    "com.quarilix.session.rootInstance");
	    NdInstanceValuesSupport inst =
		new NdInstanceValuesSupport(ainst, fullPath, checkUniqueness);
	    String[] allowedInstValues = inst.getAllowedValues();
	    String[] allowedDispValues = inst.getAllowedDisplayValues();
	    Vector selectedDispValues = inst.getSelectedDisplayValues();
	    // When there are no allowed values, nothing is emitted, not even the prompt.
	    if (allowedInstValues == null)
		return "";
	    StringBuffer options = new StringBuffer();
	    // The prompt comes first and is marked selected. It uses the prompt text as both value and
	    // label.
	    if (selectionPrompt != null) {
		appendOption(options, selectionPrompt, selectionPrompt, true, 
		    encode);
	    }
	    // On a count mismatch, the error is recorded and any prompt already built is discarded.
	    if (allowedDispValues == null || 
		    allowedInstValues.length != allowedDispValues.length) {
		String message = 
		    NdStrings.getString("DisplayValueMismatch");
		addError(fullPath, message, pageContext);
		return "";
	    }
	    for (int i=0; i<allowedInstValues.length; i++) {
		boolean selected = false;
		// With a prompt or resetSelection, no real option is preselected. Otherwise a non-null
		// getValue matches by instance value, and if it is null the selected display values are
		// matched instead.
		if (selectionPrompt == null && !resetSelection) {
		    if (getValue != null) {// prompt by instance value
			selected = allowedInstValues[i].equals(getValue);
		    }
		    else { // prompt by label
			selected = selectedDispValues.contains(
			    allowedDispValues[i]);
		    }
		}
		appendOption(options, allowedInstValues[i], allowedDispValues[i], 
		    selected, encode);
	    }
	    return options.toString();
	}
	catch (NdInstantiationRuntimeException e) {
	    reportException(e, fullPath, pageContext);
	    return "";
	}
    }

    /**
     * The returned listener is meant to be bound in the session. When it is unbound, the template
     * manager is released.
     */
    public static HttpSessionBindingListener createHttpSessionBindingListener(
	    final NdTemplateManager templateManager) {
	return new HttpSessionBindingListener() {
	    public void valueBound(HttpSessionBindingEvent e) {
	    }
	    public void valueUnbound(HttpSessionBindingEvent e) {
		// Shutdown still runs when disconnecting from the repository fails.
		try {
		    templateManager.disconnectFromRepository();
		} 
		catch (NdRepositoryException ex) {
		}
		templateManager.shutdown();
	    }
	};
    }

    /**
     * Append an option (a line in a drop-down menu).  If the option is a 
     * selection, it is marked up so that it appears as "selected" when the
     * rendered option menu is presented to the user.
     * @param options the StringBuffer onto which the options is appended
     * @param optionValue string used for the option's value
     * @param optionText the text displayed in the option menu
     * @param optionSelected if true, append the "selected" attribute
     * @param encodeValues if true, the option text is used as the option's value
     */
    private static void appendOption(StringBuffer options, 
	    String optionValue, String optionText, boolean optionSelected,
	    boolean encodeValues) {
	options.append(optionStartTag);
	options.append("\"");
	// Both the value and the label are HTML-encoded. With encodeValues, the display text is used
	// as the value instead of the instance value.
	options.append(NdHtmlEncoder.encode(encodeValues ? optionText : optionValue));
	options.append("\"");
	if (optionSelected)
	    options.append("  SELECTED");
	options.append(">");
	options.append(NdHtmlEncoder.encode(optionText));
	options.append(optionEndTag);
    }

    /**
     * Report an NdInstantiationRuntimeException to the user.
     * @param e NdInstantiationRuntimeException
     * @param path the path being processed
     * @param pc the page context
     */
    private static void reportException(NdInstantiationRuntimeException e, 
	    String path, PageContext pc) {
	if (NdSystemProperties.isDebugModeEnabled()) {
	    ((NdWrappedRuntimeException) e).printStackTrace();
	}
	String message = e.getMessage();
	Throwable cause = e.getException();
	// Missing argument or value causes are replaced by the generic "NoValue" text. Other causes
	// keep the exception message.
	if (cause instanceof NdMissingArgumentException ||
	    cause instanceof NdMissingValueException) {
	    message = NdStrings.getString("NoValue");
	}
	addError(path, message, pc);
    }                                              

    /**
     * Add and display an error message to the user
     * @param path the path being processed
     * @param expl a textual explanation for the error
     * @param pc the page context
     */
    private static void addError(String path, String expl, PageContext pc) { 
	// Errors are stored in page scope, keyed by path. A second message for the same path is added
	// after a newline, so "A" then "B" gives "A\nB".
	Hashtable errors = (Hashtable) pc.getAttribute("com.quarilix.page.errors");
	if (errors == null) {
	    errors = new Hashtable(5);
	    pc.setAttribute("com.quarilix.page.errors", errors);
	}
	String currentExpl = (String) errors.get(path);
	if (currentExpl == null)
	    currentExpl = "";
	else
	    currentExpl += "\n";
	currentExpl += expl;
	errors.put(path, currentExpl);
    }
}
