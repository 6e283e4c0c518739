package com.quarilix.template.taglib;

import com.quarilix.util.NdMessageFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class NdSubmitFormTag extends NdBaseTag {

	public int doEndTag() throws JspException {
		// concatenate the function name, event name, path, index, value and type into URL format
		// JavaScript URLs must be quoted to avoid losing spaces and causing errors...
		Object[] myArguments = new Object[]{getFunctionName(), getEvent(), getPath(), getIndex(), getValue(), getType()};
		outputString(NdMessageFormat.format(SCRIPT_FORMAT, myArguments));
		super.doEndTag();
		// Force removal of current tag from stack
		return Tag.EVAL_PAGE;
	}

	public void release() {
		event = null;
		path = null;
		index = null;
		value = null;
		type = null;
		functionName = null;
		// pass thru to base class
		super.release();
	}

	// property getters and setters
	public String getEvent() {
		return event;
	}
	public void setEvent(String val) {
		event = val;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String val) {
		path = val;
	}

	public String getIndex() {
		if(index != null)
			return index;
		return "";
	}
	public void setIndex(String val) {
		index = val;
	}
	
	public String getValue() {
		if(value != null)
			return value;
		return "";
	}
	public void setValue(String val) {
		value = val;
	}

	public String getFunctionName() {
		// Falls back to "submitAndReload" when no function name is set.
		if(functionName == null)
			return "submitAndReload";
		return functionName;
	}
	public void setFunctionName(String val) {
		functionName = val;
	}

	public String getType() {
		return type;
	}
	public void setType(String val) {
		type = val;
	}

	// data members
	private String event;
	private String path;
	private String index;
	private String value;
	private String type;
	private String functionName;
	
	// private constants
	private static String SCRIPT_FORMAT = "\"javascript:{0}(''{1}'', ''{2}'', ''{3}'', ''{4}'', null, ''{5}'')\"";
}
