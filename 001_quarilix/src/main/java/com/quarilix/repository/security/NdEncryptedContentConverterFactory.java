/*
 * Creates the converter that encrypts and decrypts node content. The base factory builds it from a
 * class name and optional init parameters, or from another factory's settings.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.config.NdRepositoryConfigFactoryBase;

public class NdEncryptedContentConverterFactory
extends NdRepositoryConfigFactoryBase {

	public NdEncryptedContentConverterFactory() {
		super();
	}

	public NdEncryptedContentConverterFactory(NdRepositoryConfigFactoryBase copy) {
		super(copy);
	}

	public NdEncryptedContentConverterFactory(String className) {
		super(className);
	}

	public NdEncryptedContentConverterFactory(String className, Object[] initParams) {
		super(className, initParams);
	}

	public NdEncryptedContentConverter createContentConverter() {
		return (NdEncryptedContentConverter) newInstance();
	}

}
