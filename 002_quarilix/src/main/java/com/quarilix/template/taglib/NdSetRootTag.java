package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

///////////////////////
// A tag for loading the root instance from a file into the session
public class NdSetRootTag extends NdBaseTag {

	public void setInstanceRoot(String value) {
		instanceRoot = value;
	}

	public void setFromCodeset(String value) {
		fromCodeset = value;
	}

	public void setToCodeset(String value) {
		toCodeset = value;
	}

	public void release() {
		instanceRoot = null;
		fromCodeset = null;
		toCodeset = null;
		super.release();
	}
	
	/**
	 * Loads the named instantiation through the session's template manager and stores it with its
	 * name and codesets in the session.
	 */
	public int doEndTag() throws JspException {
		// load the instantiation through the template manager
		NdTemplateManager tm = getTemplateManager();
		// Without a template manager nothing is loaded and the session is untouched.
		if(tm == null)
			throw new JspException(NdStrings.getString("NoTemplateManagerError"));
		// set the root instance
		String instanceFile = this.instanceRoot;
		// open the file
		NdInstantiation root = null;
		// Marks a failure from here on as an error in loading the page; see nd/foreachException.
		setRequestAttribute(REQUEST_LOADING_PAGE, this.instanceRoot);
		try {
			root = tm.loadInstantiation(instanceFile);
		} catch(NdInvalidInstantiationException e) {
			throw new JspException(NdStrings.formatTwo("ErrorWhileLoadingInstantiationFile", instanceFile, e.toString()));
		} catch(NdTemplateException e) {
			throw new JspException(NdStrings.formatTwo("ErrorWhileCompilingTemplateFile", instanceFile, e.toString()));
		} catch(Exception e) {
			throw new JspException(NdStrings.formatTwo("ErrorWhileLoadingInstantiationFile", instanceFile, e.toString()));
		}
		// Reached only after a successful load, so a failed load leaves the previous root in the
		// session.
		removeRequestAttribute(REQUEST_LOADING_PAGE);
		setSessionAttribute(NdSessionConstants.ROOT_INSTANCE, root);
		setSessionAttribute(NdSessionConstants.ROOT_INSTANCE_NAME, this.instanceRoot);
		// An unset codeset leaves any earlier session value in place.
		if(fromCodeset != null) {
			setSessionAttribute(NdSessionConstants.FROM_CODESET, this.fromCodeset);
		}
		if(toCodeset != null) {
			setSessionAttribute(NdSessionConstants.TO_CODESET, this.toCodeset);
		}
		logMessage(NdStrings.formatOne("SettingRootInstance", this.instanceRoot));
		super.doEndTag();
		// Force removal of current tag from stack
		return Tag.EVAL_PAGE;
	}

	// data members
	private String instanceRoot;		// the path to a template file (for data generation)
	private String fromCodeset;			// the codeset of the instance file to be read
	private String toCodeset;			// the codeset of the instance file to be written
}
