/*
 * Returns the security manager for the enabled platform. The .NET check comes first and throws,
 * Java 5 support yields the shared Java implementation, and with neither enabled it throws.
 */
package com.quarilix.repository.security;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java5.NdJava5Lib;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdSecurityManagerFactory {

	private NdSecurityManagerFactory() {
	}

	public static NdSecurityManager createSecurityManager() {
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			throw new RuntimeException(NdStrings.format("NoImplementation",
					"NdSecurityManager"));
		} else if (NdJava5Lib.isJava5SupportEnabled()) {
		    return loadSecurityManager();
		} else {
			throw new RuntimeException(NdStrings.format("NoImplementation",
					"NdSecurityManager"));
		}
	}

	// Obtains the singleton through its static getSecurityManager() method.
	private static NdSecurityManager loadSecurityManager() {
	    String className = "com.quarilix.repository.security.java.NdJavaSecurityManager";

        try {
            // Passing null to invoke works because getSecurityManager is static; a missing class
            // gets a message naming it, while any other reflection failure is wrapped without a
            // message.
            return (NdSecurityManager) Class.forName(className)
                    .getMethod("getSecurityManager").invoke(null);
        } catch (ClassNotFoundException ex) {
            throw new NdWrappedRuntimeException(NdStrings.format(
                    "UnableToLoadClass", className), ex);
        } catch (Exception ex) {
            throw new NdWrappedRuntimeException(ex);
        }
    }
}
