/*
 * Serves as the invocation handler behind dynamic proxies of project content, giving callers a
 * filtered view of the wrapped object. invoke picks a branch by the concrete object's type and the
 * called method's name. Child collections go through the proxy factory so that filtering applies
 * at each level below, accept hands visitors the proxy rather than the concrete object, and
 * getRemoteObject exposes the unwrapped object. Any call not handled this way is forwarded
 * reflectively to the concrete object, and exceptions it throws come back wrapped in
 * NdRomException.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredProjectContentProxyFactory;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NdJavaFilteredProxyHandler extends NdFilteredProxyHandler implements InvocationHandler
{
    public NdJavaFilteredProxyHandler(Object concreteObject, NdFilteredProjectContentProxyFactory filteredProxyFactory) {
        super(concreteObject, filteredProxyFactory);
    }

    /**
     * The invoked flag, not result, records whether a branch handled the call, because handled
     * calls such as accept return null. The type checks run in order, so an object matching
     * several types takes only the first matching branch.
     */
    public Object invoke(Object proxy, Method theMethod, Object[] args) throws Throwable {
        boolean invoked = false;
        Object result = null;
        String methodName = theMethod.getName();
        Object concreteObject = getConcreteObject();
        NdFilteredProjectContentProxyFactory factory = getFilteredProxyFactory();

        // NdPromProject
        if (concreteObject instanceof NdPromProject) {
            // Child directories of the project
            if (methodName.equals("getDirectories")) {
                invoked = true;
                result = factory.getDirectoryProxies(((NdPromProject)concreteObject).getDirectories());
            }
            // Project visitor - always pass the proxy as the proxy
            else if (methodName.equals("accept")) {
                invoked = true;
                // accept is taken to have the visitor as its single argument. Passing the proxy
                // keeps the visitor on the filtered view as it walks further into the tree.
                NdPromProjectVisitor visitor = (NdPromProjectVisitor)args[0];
                visitor.visit((NdPromProject)proxy);
            }
        }
        // NdPromDirectory
        else if (concreteObject instanceof NdPromDirectory) {
            // Child entries of the directory
            if (methodName.equals("getEntries")) {
                invoked = true;
                result = factory.getFilteredEntryProxies(((NdPromDirectory)concreteObject).getEntries());
            }
            // Directory visitor - always pass the proxy as the proxy
            else if (methodName.equals("accept")) {
                invoked = true;
                NdPromProjectVisitor visitor = (NdPromProjectVisitor)args[0];
                visitor.visit((NdPromDirectory)proxy);
            }
        }
        else if (concreteObject instanceof NdPromItem) {
            // PromItem content
            if (methodName.equals("getItemContent")) {
                invoked = true;
                result = factory.getItemContentProxy(((NdPromItem)concreteObject).getItemContent());
            }
            // PromItem visitor - always pass the proxy as the proxy
            if (methodName.equals("accept")) {
                invoked = true;
                NdPromProjectVisitor visitor = (NdPromProjectVisitor)args[0];
                visitor.visit((NdPromItem)proxy);
            }
            // Getting content from an NdPromItem is a special case
            // for a proxied NdPromItem.
            if (methodName.equals("getContent")) {
                invoked = true;
                result = ((NdPromItem)concreteObject).getContent();
            }
        }
        else if (concreteObject instanceof NdPromSrlRuleset) {
            if (methodName.equals("getSrlRulesetItems")) {
                invoked = true;
                result = factory.getFilteredRulesetItems(((NdPromSrlRuleset)concreteObject).getSrlRulesetItems());
            }
        }
        else if (concreteObject instanceof NdPromGroup) {
            // Group items
            if (methodName.equals("getGroupItems")) {
                invoked = true;
                result = factory.getFilteredGroupItemProxies(((NdPromGroup)concreteObject).getGroupItems());
            }
        }
        // getRemoteObject is not among the names handled above, so result is still null here and
        // the call returns the concrete object instead of being forwarded.
        if (result == null && methodName.equals("getRemoteObject")) {
            invoked = true;
            result = concreteObject;
        }
        // If the call was not handled above, pass it on to the
        // concrete object.
        try {
            if (!invoked) {
                result = theMethod.invoke(concreteObject, args);
            }
            return result;
        }
        catch (InvocationTargetException e) {
            // Wrap the exception thrown by the concrete object.
            throw new NdRomException(e.getTargetException());
        }
    }
}
