/*
 * Tag that writes a form field name: the enclosing form element's path, or else the tag's own full
 * path, prefixed with _Nl_ when that path resolves to a list and _Nd_ otherwise.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;

import javax.servlet.jsp.JspException;

/**
 * Build a name, suitable for use as the name="" value in an HTML tag.
 */
public class NdNameTag extends NdFormElementContentTag {
    public NdNameTag() {
    }

    public int doEndTag() throws JspException {
	NdFormElementTag fetag = getFormElementTag();
	String path;
	if (fetag != null)
	    path = fetag.getInitialFullPath();
	else
	    path = getFullPath();
	String prefix;
	NdInstantiation ainst = getRootElement();
	NdInstantiationElement ainstel = ainst.lookup(path);
	// A path that finds nothing gets _Nd_, since null fails the instanceof test.
	if (ainstel instanceof NdInstantiationList)
	    prefix = "_Nl_";
	else
	    prefix = "_Nd_";
	String name = prefix + path;
	outputString(name);
	super.doEndTag();
	return EVAL_PAGE;
    }
}
