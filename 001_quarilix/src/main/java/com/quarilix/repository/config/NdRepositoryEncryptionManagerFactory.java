/*
 * Creates encryption managers by reflection from the class name and arguments held by the base
 * factory. The no-argument variant builds with the stored arguments as they are. The cipher
 * variant first requires a cipher name for the active runtime, then builds with the cipher factory
 * placed before those arguments.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

public class NdRepositoryEncryptionManagerFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryEncryptionManagerFactory() {
        super();
    }

    public NdRepositoryEncryptionManagerFactory(String encryptionManagerClassName) {
        super(encryptionManagerClassName);
    }

    public NdRepositoryEncryptionManagerFactory(String encryptionManagerClassName, Object[] encryptionManagerClassJavaArgs) {
        super(encryptionManagerClassName, encryptionManagerClassJavaArgs);
    }

    public NdRepositoryEncryptionManagerFactory(NdRepositoryEncryptionManagerFactory orig) {
        super(orig);
    }

    public NdEncryptionManager newRepositoryEncryptionManager() {
        return (NdEncryptionManager)newInstance();
    }

    public NdEncryptionManager newRepositoryEncryptionManager(NdEncryptionCipherFactory encCipherFactory) throws NdRepositoryException {
        String cipher;
        // The .NET cipher name is used when .NET support is enabled, the Java one otherwise; a
        // null or empty name fails with a checked exception before anything is built.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            cipher = encCipherFactory.getDotNETCipher();
        }
        else {
            cipher = encCipherFactory.getJavaCipher();
        }
        if (cipher == null  || cipher.length() == 0) {
            throw new NdRepositoryException(NdStrings.getString("AValidCipherNameMustBeProvidedForEncryptionManager"));
        }
        Object[] args = getJavaMethodArg();
        // For example, stored arguments {a, b} become {cipherFactory, a, b}, one element longer,
        // with the originals shifted by one.
        Object[] argsCopy = new Object[args.length + 1];
        argsCopy[0] = encCipherFactory;
        System.arraycopy(args, 0, argsCopy, 1, args.length);
        try {
            return (NdEncryptionManager)newInstance(argsCopy);
        }
        catch (NdDynObjRuntimeException ee) {
            Throwable ex = ee.getSourceThrowable();
            // Missing classes are reported as a classpath problem naming the configured class;
            // every other reflection failure is rethrown unchanged.
            if (ex instanceof NoClassDefFoundError || ex instanceof ClassNotFoundException) {
                throw new NdRepositoryRuntimeException(NdStrings.getFormattedString("FailedConstructingEncryptionManagerDueToClasspathErrorsCheckClasspathOrPlugins", getJavaName()));
            }
            throw ee;
        }
    }
}
