package com.quarilix.template.repository.config;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

/**
 * This is the root exception class for exceptions thrown by the nd object manager config.
 * 
 */
public class NdTemplateRepositoryConfigException extends NdTemplateRepositoryException
{
	/**
	 * Creates a new exception that wraps the source throwable.
	 *
	 * @param source The source
	 */
	public NdTemplateRepositoryConfigException(Throwable source) {
		// Unlike the parent, this class has no no-argument constructor, so every instance carries
		// a message, a source, or both. The config loader wraps its failures through this
		// constructor.
		super(source);
	}

	/**
	 * Creates a new exception with the given message.
	 *
	 * @param msg The message
	 */
	public NdTemplateRepositoryConfigException(String msg) {
		super(msg);
	}

	/**
	 * Creates a new exception with the given message that wraps the source throwable.
	 *
	 * @param msg The message
	 * @param source The source
	 */
	public NdTemplateRepositoryConfigException(String msg, Throwable source) {
		super(msg, source);
	}

}
