package com.quarilix.template.taglib;

import com.quarilix.system.NdLogger;

import javax.servlet.jsp.tagext.Tag;

public class NdSetLogTag extends NdBaseTag {

	// setters for Log Attributes
	public void setLogClass(String value) {
		logClass = value;
	}

	public void setArgString(String value) {
		logClassArg = value;
	}
	
	public void setUseLog(String value) {
		useLog = value;
	}

	/**
	 * Creates and opens a new logger on every start. useLog "true" in any case, or unset, makes it
	 * active; any other value starts it silent.
	 */
	public int doStartTag() {
		NdLogger log = new NdLogger();
		log.setLogClass(logClass);
		log.setLogClassArg(logClassArg);
		boolean isSilent = false;
		if(useLog != null)
			isSilent = !(useLog.equalsIgnoreCase("true"));
		log.setInitiallySilent(isSilent);
		log.open();
		// set the log
		setLog(log);
		// Called after setLog so the entry record goes to the new log.
		logEnterTag();
		// The body is skipped.
		return Tag.SKIP_BODY;
	}

	public void release() {
		logClass = null;
		logClassArg = null;
		useLog = null;
		// pass thru to base class
		super.release();
	}

	// data members
	private String logClass;			// the name of the logger class to instantiate
	private String logClassArg;			// the argument for the logger class creation
	private String useLog;				// any value other than "true" starts the log silent;
										// when not set the log is active
}
