/*
 * Builds the proxy invocation handler reflectively in three steps: it loads the handler class,
 * finds its two-argument constructor, then calls that constructor with the concrete object and the
 * proxy factory. Only the Java handler class can be loaded, and only when .NET support is
 * disabled; otherwise no class is chosen and creation fails. Every reflective failure becomes an
 * NdRomException with a message taken from NdStrings.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NdFilteredProxyHandlerFactory
{
    /**
     * getConstructor matches only a public constructor whose parameter types are exactly Object
     * and NdFilteredProjectContentProxyFactory, in that order, which is the signature
     * NdJavaFilteredProxyHandler declares.
     */
    private static Constructor getHandlerConstructor(Class handlerClass) throws NdRomException {
        try {
            Constructor result = handlerClass.getConstructor(new Class[]{
                    Object.class, NdFilteredProjectContentProxyFactory.class
            });
            return result;
        }
        catch (SecurityException e) {
            throw new NdRomException(NdStrings.getString(
                    "SecurityViolationAccessingHandlerConstructor"), e);
        }
        catch (NoSuchMethodException e) {
            // The method argument classes don't match
            throw new NdRomException(NdStrings.getString(
                    "CannotFindTheHandlerConstructor"), e);
        }
    }

    private static Class loadHandlerClass() throws NdRomException {
        Class result = null;
        try {
            // When .NET support is enabled this branch is skipped and result stays null, so the
            // check below throws UnableToGenerateHandlerClass rather than returning nothing.
            if (!NdDotNETLib.isDotNETSupportEnabled()) {
                result = Class.forName(
                        "com.quarilix.template.repository.deploy.NdJavaFilteredProxyHandler");
            }
        }
        catch (ClassNotFoundException e) {
            throw new NdRomException(NdStrings.getString(
                    "UnableToFindHandlerClass"), e);
        }
        if (result == null) {
            throw new NdRomException(NdStrings.getString("UnableToGenerateHandlerClass"));
        }

        return result;
    }
    /**
     * Create a new FilteredProxyHandler. The handler generated depends on
     * whether .NET support is enabled.
     * @param concreteObject The concrete object.
     * @param filteredProxyFactory The filtered proxy factory.
     * @return The requested handler.
     * @throws NdRomException If the class cannot be loaded, an
     * appropriate constructor cannot be found, or if the handler cannot be
     * instantiated for some other reason.
     */
    public static NdFilteredProxyHandler newFilteredProxyHandler(Object concreteObject,
                                                                 NdFilteredProjectContentProxyFactory filteredProxyFactory)
            throws NdRomException {
        // Class loading and constructor lookup are repeated on every call, so each handler
        // creation can fail at either step before instantiation is attempted.
        Class handlerClass = loadHandlerClass();
        Object target = null;
        Constructor ctor = getHandlerConstructor(handlerClass);
        try {
            // The cast holds because the loaded class extends NdFilteredProxyHandler. An
            // InvocationTargetException below means the handler's own constructor threw.
            NdFilteredProxyHandler result = (NdFilteredProxyHandler)ctor.newInstance(new Object[]{
                    concreteObject, filteredProxyFactory});
            return result;
        }
        catch (InstantiationException e) {
            throw new NdRomException(NdStrings.formatOne("CannotCreateInstanceOfHandler",
                                                         handlerClass.getName()));
        }
        catch (IllegalAccessException e) {
            throw new NdRomException(NdStrings.formatOne("NoAccessToHandler",
                                                         handlerClass.getName()));
        }
        catch (InvocationTargetException e) {
            throw new NdRomException(NdStrings.formatOne("ExceptionWhileConstructingHandler",
                                                         handlerClass.getName()));
        }
    }
}
