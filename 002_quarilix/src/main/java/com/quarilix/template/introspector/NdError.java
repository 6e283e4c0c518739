package com.quarilix.template.introspector;

/**
 * Display item standing in for content that could not be resolved.
 */
public class NdError {

	/**
	 * Creates an error with the given message.
	 */
	NdError(String message) {
		super();
		this.message = message;
	}

	/**
	 * Creates an error carrying the message of the given exception.
	 */
	NdError(Exception e) {
		// Takes the exception's message, which may be null.
		this.message = e.getMessage();
	}

	private String message;

	/**
	 * Returns the message property value.
	 * 
	 * @return java.lang.String
	 */
	public String getMessage() {
		return this.message;
	}

}
