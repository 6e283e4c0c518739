package com.quarilix.template.engine;

/**
 * Indicates a recursive invocation of a logical value of an instance.
 * 
 */
public class NdRecursiveLogicalValueException extends NdTemplateException {
	NdRecursiveLogicalValueException(NdValuedInstance valuedInstance) {
		instance = valuedInstance;
		message = null;
		reported = false;
	}

	/**
	 * The instance where the recursion exception occurred.
	 */
	NdValuedInstance getInstance() {
		return instance;
	}

	public String getMessage() {
		// Until setMessage supplies text, the message is built from the instance path on each
		// call; setting null restores this default.
		if (message == null) {
			return NdStrings.formatOne("RecursiveLogicalValueInvocation", instance.getPath());
		} else {
			return message;
		}
	}

	void setMessage(String text) {
		message = text;
	}

	/**
	 * Starts false; once marked, nothing here clears it.
	 */
	void markReported() {
		reported = true;
	}

	boolean isReported() {
		return reported;
	}

	/***************************************************************
	 *
	 * Data members
	 *
	 ***************************************************************/

	private NdValuedInstance instance;

	private String message;

	private boolean reported;
}
