package com.quarilix.template.taglib;

import java.net.URLEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class NdPathTag extends NdAddressableTag {

	// private data members
	private String encode;	// should we encode path before output
	
	public void release() {
		encode = null;
		// pass thru to base class
		super.release();
	}

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public int doEndTag() throws JspException {
		// "yes" or "true", in any case, URL-encodes the path; the one-argument URLEncoder.encode
		// uses the platform default encoding.
		if((encode != null) && (encode.toLowerCase().equals("yes") || encode.toLowerCase().equals("true")))
			outputString(URLEncoder.encode(getFullPath()));
		else
			outputString(getFullPath());
		super.doEndTag();
		// Force removal of current tag from stack
		return Tag.EVAL_PAGE;
	}

}
