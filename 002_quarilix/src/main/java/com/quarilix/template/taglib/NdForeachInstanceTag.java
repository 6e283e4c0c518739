package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.util.NdWrappedException;

import javax.servlet.jsp.JspException;

/**
 * Iterates over a set of multiple-occurrence values in a template using the
 * indexed template naming scheme. An index variable is defined to hold the
 * current (zero-based) repetition number. An optional template name variable is
 * defined to hold the full template name of the current element.
 */

public class NdForeachInstanceTag extends NdIndexedContainerTag {

    private NdInstantiationElement instantiationElement;
    private String templateName;

    /**
     * Get the template for the current element.
     */

    public NdTemplate getTemplate() throws JspException {
        // Reads the element at the current index. It is only meaningful after doStartTag has set
        // instantiationElement and index.
        try {
            NdInstantiationElement element =
                    instantiationElement.getElement(index);
            return element.getTemplate();
        }
        catch (NdTemplateException e) {
            throw new JspException(((NdWrappedException)e).getMessage());
        }

    }

    /**
     * Get the full template name of the current element.
     */

    public String getTemplateName() {
        // Set only as a side effect of composePath, so it is null until the path for the current
        // element has been composed.
        return templateName;
    }

    /**
     * Returns true if the instance list was configured as a "value holder with exactly one
     * value"(a configuration parameter for NdInstantiationList), else false.
     */

    public boolean isValueHolderExactlyOne() {
        // The cast holds because doStartTag throws unless the element is an NdInstantiationList. A
        // bounded maximum with minimum 1 and maximum 1 means exactly one value.
        NdInstantiationList list =
                (NdInstantiationList)instantiationElement;
        if (!list.hasUnlimitedMaximum() && list.getMinimum() == 1
                && list.getMaximum() == 1)
            return true;
        else
            return false;
    }

    /**
     * Composes the full path to the current instance.
     * Compose the path in the form "[n:TemplateName]" where n is the current
     * index and TemplateName is the Template name.
     */

    protected String composePath() throws JspException {
        try {
            NdInstantiationElement element =
                    instantiationElement.getElement(index);
            NdTemplate elementTemplate = element.getTemplate();
            NdTemplate rootTemplate = elementTemplate.getRootTemplate();
            NdTemplate parameterTemplate =
                    instantiationElement.getParameter().getTemplate();
            NdTemplate parameterRootTemplate =
                    parameterTemplate.getRootTemplate();
            // A root template, or one under a different root than the list parameter's template,
            // is named by its reference. A template nested under the same root uses its storage
            // name.
            if (elementTemplate == rootTemplate ||
                    rootTemplate != parameterRootTemplate)
                templateName =
                        elementTemplate.getReference().toString();
            else {
                templateName = elementTemplate.getStorageName();
                }
            // Example: index 2 with internal name Phone gives "[2:Phone]".
            StringBuffer buffer = new StringBuffer("[");
            buffer.append(index);
            buffer.append(":");
            buffer.append(templateName);
            buffer.append("]");
            return buffer.toString();
        }
        catch (NdTemplateException e) {
            throw new JspException(((NdWrappedException)e).getMessage());
        }
    }

    /**
     * Start the tag iteration. The path is that of the Instantiation List
     * element.
     */

    public int doStartTag() throws JspException {
        super.doStartTag();
        String path = getFullPath();
        instantiationElement = lookupElementFromRoot(path);
        // Anything other than a list is a page error that throws, whereas NdForeachListTag only
        // logs and skips.
        if (instantiationElement instanceof NdInstantiationList) {
            count = instantiationElement.getElementCount();
            // An empty list skips the body, and iteration always starts at index 0.
            if (count > 0) {
                index = 0;
                return EVAL_BODY_TAG;
            }
            else
                return SKIP_BODY;
        }
        else
            throw new JspException(NdStrings.formatTwo(
                "NotInstantiationList", // NOI18N
                    path, instantiationElement));
    }
}
