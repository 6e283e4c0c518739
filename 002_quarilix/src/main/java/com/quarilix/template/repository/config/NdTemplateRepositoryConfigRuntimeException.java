package com.quarilix.template.repository.config;

import com.quarilix.template.repository.base.NdTemplateRepositoryRuntimeException;

/**
 * Unchecked counterpart of NdTemplateRepositoryConfigException, for code that cannot declare the
 * checked type. getException returns the wrapped source.
 */
public class NdTemplateRepositoryConfigRuntimeException extends NdTemplateRepositoryRuntimeException
{

	/**
	 * Creates a new exception that wraps the source throwable.
	 *
	 * @param source The source
	 */
	public NdTemplateRepositoryConfigRuntimeException(Throwable source) {
		super(source);
	}

	/**
	 * Creates a new exception with the given message.
	 *
	 * @param msg The message
	 */
	public NdTemplateRepositoryConfigRuntimeException(String msg) {
		super(msg);
	}

	/**
	 * Creates a new exception with the given message that wraps the source throwable.
	 *
	 * @param msg The message
	 * @param source The source
	 */
	public NdTemplateRepositoryConfigRuntimeException(String msg, Throwable source) {
		super(msg, source);
	}

}
