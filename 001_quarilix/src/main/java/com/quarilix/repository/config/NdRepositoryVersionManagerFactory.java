/*
 * Builds version manager objects through the inherited reflective newInstance, putting the
 * repository or workspace ahead of the factory's own configured arguments. Both methods build the
 * argument array the same way. Only the workspace variant turns a class-loading failure into a
 * repository exception whose message names the configured class.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspace;

/**
 * Factory for creating a Repository Version Manager.
 *
 *
 **/

public class NdRepositoryVersionManagerFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryVersionManagerFactory() {
        super();
    }

    public NdRepositoryVersionManagerFactory(String className) {
        super(className);
    }

    public NdRepositoryVersionManagerFactory(String className, Object[] objects) {
        super(className, objects);
    }

    public NdRepositoryVersionManagerFactory(NdRepositoryVersionManagerFactory factory) {
        super(factory);
    }

    public Object newRepositoryVersionManager(NdRepository repository) {
        Object[] objects = getJavaMethodArg();
        // The target goes first and the configured arguments follow in order, so configured {a, b}
        // gives {repository, a, b}. getJavaMethodArg must not return null, and an empty array
        // gives a one-element argument list.
        Object[] methodArgs = new Object[objects.length + 1];
        methodArgs[0] = repository;
        System.arraycopy(objects, 0, methodArgs, 1, objects.length);
        return newInstance(methodArgs);
    }

    public Object newWorkspaceVersionManager(NdWorkspace workspace) {
        Object[] objects = getJavaMethodArg();
        Object[] methodArgs = new Object[objects.length + 1];
        methodArgs[0] = workspace;
        System.arraycopy(objects, 0, methodArgs, 1, objects.length);
        try {
            Object mgr = newInstance(methodArgs);
            return mgr;
        }
        catch (NdDynObjRuntimeException code){
            // When the cause is a NoClassDefFoundError, the message is keyed on getJavaName(); any
            // other failure is rethrown unchanged.
            if (code.getSourceThrowable() instanceof NoClassDefFoundError) {
                throw new NdRepositoryRuntimeException(NdStrings.getStringWithOneArg("FailedConstructingVersionManagerDueToClasspathErrorsCheckClasspathOrPlugins",getJavaName()));
            }
            throw code;
        }
    }
}
