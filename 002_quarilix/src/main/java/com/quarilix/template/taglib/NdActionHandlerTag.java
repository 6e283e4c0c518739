/*
 * Base for JSP tags that handle one named event of a submitted form. A handler registers its event
 * with an enclosing NdActionsBlockTag and runs its body only when the request's EVENT parameter
 * matches it or when it sits inside another handler. A top-level handler first copies _Nd_ and
 * _Nl_ request parameters into the instance tree, optionally validates it, and pushes PAGEPATH;
 * subclasses then act in processEvent. doAfterBody pops that path, and doEndTag resets the tag for
 * reuse.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdValuedInstance;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

public abstract class NdActionHandlerTag extends NdContainerTag
{

    protected NdActionHandlerTag()
    {
        pathPushed = false;
    }

    public int doStartTag()
    {
        String parameterEvent = getParameterValue("EVENT");
        javax.servlet.jsp.tagext.Tag actionsBlock = getParent();
        String localEvent = getEvent();
        // Registers the event even when the body is skipped, so the enclosing block learns every
        // handler's event regardless of which one fires.
        if(actionsBlock != null && (actionsBlock instanceof NdActionsBlockTag) && localEvent != null)
        {
            NdActionsBlockTag actionsBlockTag = (NdActionsBlockTag)actionsBlock;
            actionsBlockTag.addEvent(localEvent);
        }
        // Example: with EVENT=save, a handler for save evaluates its body and one for delete is
        // skipped; a handler nested in another handler always evaluates, and one with a null event
        // runs only when nested.
        if((parameterEvent == null || !parameterEvent.equals(localEvent)) && (actionsBlock == null || !(actionsBlock instanceof NdActionHandlerTag)))
            return Tag.SKIP_BODY;
        else
            return BodyTag.EVAL_BODY_TAG;
    }

    public void doInitBody()
    {
        logEnterTag();
        javax.servlet.jsp.tagext.Tag parentBlock = getParent();
        // A handler nested in another handler skips both the submission and PAGEPATH, so the
        // parameters are applied once, by the outer handler.
        if(parentBlock == null || (parentBlock instanceof NdActionsBlockTag))
        {
            processSubmit();
            String pagePath = getParameterValue("PAGEPATH");
            if(pagePath != null && pagePath.length() != 0)
            {
                // The page path is stored as a page attribute and pushed so that full paths built
                // inside the body start from it; pathPushed records the push for doAfterBody.
                setPageAttribute("com.quarilix.page.pagePath", pagePath);
                pushPath(pagePath, ".");
                pathPushed = true;
            }
        }
        // processEvent runs after the submission is applied, so subclasses see the updated values;
        // an NdMultipleException from processSubmit stops it from running.
        processEvent();
    }

    public int doAfterBody()
        throws JspException
    {
        if(pathPushed)
            popPath();
        logExitTag();
        return Tag.SKIP_BODY;
    }

    public int doEndTag()
        throws JspException
    {
        // Clearing the state at every end lets the container reuse the instance without a stale
        // event or pushed flag.
        release();
        return Tag.EVAL_PAGE;
    }

    public void release()
    {
        event = null;
        pathPushed = false;
        super.release();
    }

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String p)
    {
        event = p;
    }

    public void setValidate(String p)
    {
        validate = p;
    }

    public String getValidate()
    {
        // The validate attribute wins; the VALIDATE request parameter is used only when the
        // attribute was not set.
        String v = validate;
        if(v == null)
            v = getParameterValue("VALIDATE");
        return v;
    }

    public String getPath()
    {
        // Same precedence as getValidate: the inherited path attribute first, else the PATH
        // request parameter.
        String p = super.getPath();
        if(p == null)
            p = getParameterValue("PATH");
        return p;
    }

    /**
     * Captures the element's current display value before a submitted value overwrites it, and
     * only for valued instances; names and values grow together, so index i of each belongs to the
     * same path.
     */
    private void recordDisplayValue(String path, Vector names, Vector values)
    {
        NdInstantiationElement element = getRootElement().lookup(path);
        if(element != null && (element instanceof NdValuedInstance))
        {
            NdValuedInstance value = (NdValuedInstance)element;
            Object displayValue = value.getDisplayValue();
            names.addElement(path);
            values.addElement(displayValue);
        }
    }

    // Cuts each "[...:" segment back to its "[", keeping what follows the colon.
    private String stripPathSuffixes(String path)
    {
        String invalid = path;
        int colon = -1;
        // Example: "a[x:0].b" becomes "a[0].b", and a colon with no "[" before it drops everything
        // up to and including the colon, so "x:y" becomes "y"; lastPos restarts the search after
        // the kept prefix.
        for(int lastPos = 0; (colon = invalid.indexOf(':', lastPos)) >= 0;)
        {
            String elementPath = invalid.substring(0, colon);
            int i = elementPath.lastIndexOf('[');
            elementPath = elementPath.substring(0, i + 1);
            invalid = (new StringBuffer()).append(elementPath).append(invalid.substring(colon + 1, invalid.length())).toString();
            lastPos = elementPath.length();
        }

        return invalid;
    }

    private boolean containsPath(String path, NdInstantiationElement elements[])
    {
        for(int i = 0; i < elements.length; i++)
        {
            NdInstantiationElement element = elements[i];
            if(stripPathSuffixes(element.getPath()).equals(path))
                return true;
        }

        return false;
    }

    protected void processSubmit()
    {
        NdInstantiationElement rootElement = getRootElement();
        ServletRequest request = getRequest();
        Vector exceptions = new Vector();
        Vector invalidNames = new Vector();
        Vector invalidValues = new Vector();
        // Each parameter has its own try, so a failure is collected and the loop moves on to the
        // next parameter; all failures are thrown together at the end.
        for(Enumeration e = request.getParameterNames(); e.hasMoreElements();)
            try
            {
                String paramName = (String)e.nextElement();
                if(paramName.startsWith("_Nd_"))
                {
                    logMessage(NdStrings.formatOne("HandlingRequestParameter", paramName));
                    String namePart = paramName.substring("_Nd_".length());
                    if(namePart.length() == 0)
                        continue;
                    String path = convertValue(namePart);
                    logMessage(NdStrings.formatOne("OperatingInstancePath", path));
                    String values[] = request.getParameterValues(paramName);
                    if(values != null)
                    {
                        String version = values[0];
                        // An empty first value for an element constrained to a list is ignored,
                        // which leaves its current value in place instead of setting it to empty.
                        if(version.length() == 0)
                        {
                            NdInstantiationElement element = rootElement.lookup(path);
                            boolean isListElement = element.isValueConstrainedByList();
                            if(isListElement)
                                continue;
                        }
                        logMessage(NdStrings.formatOne("OperatingInstanceValue", version));
                        version = convertValue(version);
                        recordDisplayValue(path, invalidNames, invalidValues);
                        rootElement.setFromDisplayValue(path, version);
                    }
                    continue;
                }
                if(paramName.startsWith("_Nl_"))
                {
                    logMessage(NdStrings.formatOne("HandlingRequestParameter", paramName));
                    String namePart = paramName.substring("_Nl_".length());
                    if(namePart.length() == 0)
                        continue;
                    String path = namePart;
                    String suffix = null;
                    // The path is the longest part, the whole name or the part before a "_", that
                    // names a node, and the rest is a suffix applied to each item; when none does,
                    // the path ends at the first "_". Example: "_Nl_items_name" with two values sets
                    // "items[0].name" and "items[1].name", and "_Nl_USER_GROUPS" sets "USER_GROUPS[0]".
                    int i = namePart.length();
                    while(i > 0 && rootElement.lookup(convertValue(namePart.substring(0, i))) == null)
                        i = namePart.lastIndexOf("_", i - 1);
                    if(i <= 0)
                        i = namePart.indexOf("_");
                    // When no underscore splits the name, i is -1 or the full length, and the
                    // whole name becomes the path with no suffix.
                    if(i != -1 && i < namePart.length())
                    {
                        path = namePart.substring(0, i);
                        suffix = convertValue(namePart.substring(i + 1));
                    }
                    String values[] = request.getParameterValues(paramName);
                    if(values != null)
                    {
                        path = convertValue(path);
                        // The existing element at the path is removed before the list is rebuilt
                        // from index 0, in the order the values arrive.
                        rootElement.removeElement(path);
                        for(int ix = 0; ix < values.length; ix++)
                        {
                            String listPath = (new StringBuffer()).append(path).append("[").append(ix).append("]").toString();
                            if(suffix != null)
                                listPath = (new StringBuffer()).append(listPath).append(".").append(suffix).toString();
                            logMessage(NdStrings.formatOne("OperatingInstanceValue", values[ix]));
                            String value = convertValue(values[ix]);
                            recordDisplayValue(listPath, invalidNames, invalidValues);
                            rootElement.setFromDisplayValue(listPath, value);
                        }

                    }
                }
            }
            catch(Exception ex)
            {
                exceptions.addElement(ex);
            }

        Object names = null;
        Object values = null;
        boolean validate = false;
        // Validation runs only when getValidate yields "true" in any letter case; a null or any
        // other value skips it.
        if(getValidate() != null)
            validate = getValidate().equalsIgnoreCase("true");
        if(validate)
            try
            {
                rootElement.validate();
            }
            catch(NdInvalidInstantiationException ex)
            {
                // Each field that failed validation is reset to the display value it had before
                // this submission, using the pairs that recordDisplayValue collected.
                NdInstantiationElement invalidElements[] = ex.getProblemNodes();
                for(int i = 0; i < invalidNames.size(); i++)
                {
                    String name = (String)invalidNames.elementAt(i);
                    String value = (String)invalidValues.elementAt(i);
                    if(containsPath(name, invalidElements))
                        rootElement.setFromDisplayValue(name, value);
                }

                // The validation errors join the parameter failures, so they surface in one
                // NdMultipleException.
                Exception exceptionArray[] = ex.getExceptions();
                for(int i = 0; i < exceptionArray.length; i++)
                    exceptions.addElement(exceptionArray[i]);

            }
        if(exceptions.size() > 0)
            throw new NdMultipleException(exceptions);
        else
            return;
    }

    protected abstract void processEvent();

    void setPathPushed(boolean flag)
    {
        pathPushed = flag;
    }

    private String event;
    /**
     * Set when doInitBody pushes PAGEPATH or through setPathPushed; doAfterBody pops only when it
     * is true.
     */
    private boolean pathPushed;
    private String validate;
}
