/*
 * Creates the identity holder for the enabled platform. The .NET check comes first and throws, so
 * .NET wins if both are enabled; Java 5 support loads the Java implementation by class name, and
 * with neither enabled it also throws.
 */
package com.quarilix.repository.security;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.NdJava5Lib;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdAuthenticatedIdentityHolderFactory {

	private final static String IDENTITY_HOLDER_CLASS =
		"com.quarilix.repository.security.java.NdJavaAuthenticatedIdentityHolder";

	private NdAuthenticatedIdentityHolderFactory() {
	}

	public static NdAuthenticatedIdentityHolder createIdentityHolder() {
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			throw new RuntimeException(
					NdStrings.format("NoImplementation", "NdAuthenticatedIdentityHolder"));
		} else if (NdJava5Lib.isJava5SupportEnabled()) {
			String className = IDENTITY_HOLDER_CLASS;

			try {
				// Reflective loading needs a public no-argument constructor; any failure,
				// including a class that does not implement the interface, is rethrown wrapped
				// with the class name.
				return (NdAuthenticatedIdentityHolder) Class
						.forName(className).newInstance();
			} catch (Exception ex) {
				throw new NdWrappedRuntimeException(
						NdStrings.format("UnableToLoadClass", className), ex);
			}
		} else {
			throw new RuntimeException(NdStrings.format("NoImplementation",
					"NdAuthenticatedIdentityHolder"));
		}

	}
}
