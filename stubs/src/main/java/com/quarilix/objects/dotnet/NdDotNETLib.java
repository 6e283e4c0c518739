// Stand-in for the .NET interop layer's NdDotNETLib: .NET support is off. Files, reflection and serialization go
// through plain Java; calls that need .NET throw NdDotNETSupportException.
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdClassLoadingContext;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NdDotNETLib
{
    private static final FileSupport FILE_SUPPORT = new FileSupport();
    private static final JavaReflectionSupport JAVA_REFLECTION_SUPPORT = new JavaReflectionSupport();

    private NdDotNETLib()
    {
    }

    public static boolean isDotNETSupportEnabled()
    {
        return false;
    }

    /**
     * Support is off whether or not the library is initialized first.
     */
    public static boolean isDotNETSupportEnabled(boolean forceInitialization)
    {
        return false;
    }

    public static boolean isDotNETSupportEnabledForceInitialization()
    {
        return isDotNETSupportEnabled(true);
    }

    public static FileSupport getFileSupport()
    {
        return FILE_SUPPORT;
    }

    public static JavaReflectionSupport getJavaReflectionSupport()
    {
        return JAVA_REFLECTION_SUPPORT;
    }

    public static NdAssemblySupport getAssemblySupport()
    {
        throw new NdDotNETSupportException("assembly support");
    }

    public static NdDotNETEnvironmentSupport getEnvironmentSupport()
    {
        throw new NdDotNETSupportException("environment support");
    }

    public static NdClassLoadingContext newNativeClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        throw new NdDotNETSupportException("native class loading contexts");
    }

    /**
     * Writes the object's own fields; called from its writeObject.
     */
    public static void defaultWriteObjectHelper(ObjectOutputStream out, Object object) throws IOException
    {
        out.defaultWriteObject();
    }

    /**
     * Reads the object's own fields; called from its readObject.
     */
    public static void defaultReadObjectHelper(ObjectInputStream in, Object object)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    public static void writeObjectHelper(ObjectOutputStream out, Object object) throws IOException
    {
        out.writeObject(object);
    }

    /**
     * Makes the files of the file system.
     */
    public static class FileSupport
    {
        public NdFile getFile(String path)
        {
            return new NdFile(path);
        }

        public NdFile getFile(File parent, String child)
        {
            return new NdFile(parent, child);
        }

        public NdFile getFile(String parentPath, String child)
        {
            return new NdFile(parentPath, child);
        }

        public NdFile getTempDirectory()
        {
            return new NdFile(System.getProperty("java.io.tmpdir"));
        }
    }

    /**
     * Calls methods through Java reflection.
     */
    public static class JavaReflectionSupport
    {
        public MethodReflector getMethodReflector(Method method)
        {
            return new MethodReflector(method);
        }
    }

    public static class MethodReflector
    {
        private Method method;

        MethodReflector(Method method)
        {
            this.method = method;
        }

        public Object invoke(Object target, Object[] arguments)
            throws IllegalAccessException, InvocationTargetException
        {
            return method.invoke(target, arguments);
        }
    }
}
