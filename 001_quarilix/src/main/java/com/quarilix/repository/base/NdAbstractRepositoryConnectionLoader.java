/*
 * Base for XML configuration loaders of repository connections. It holds package prefixes and
 * class-name suffixes that subclasses can use when looking up connection classes, plus a shared
 * class-loading context. The constructors either chain to a next loader or take a given
 * class-loading context, and pass it straight to the parent loader.
 */
package com.quarilix.repository.base;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationLoader;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;

public class NdAbstractRepositoryConnectionLoader extends NdAbstractXmlConfigurationLoader {
    /**
     * Each entry is a package name followed by "Nd", the start shared by class names in this code;
     * one entry lies outside the com.quarilix packages.
     */
    protected static final String[] CONNECTION_CLASS_SEARCH_PREFIXES =
            new String[] {
                    "com.quarilix.scm.config.Nd",
                    "com.quarilix.repository.base.Nd",
                    "com.quarilix.repository.config.Nd",
                    "com.quarilix.repository.file.Nd",
                    "com.quarilix.repository.generic.version.Nd",
                    "com.quarilix.repository.jdbc.Nd",
                    "com.quarilix.repository.jndi.Nd",
                    "com.quarilix.repository.url.Nd",
                    "com.quarilix.repository.rmi.Nd",
                    "com.quarilix.repository.mongodb.Nd",
                    "com.quarilix.repository.memory.Nd",
                    "com.fairisaac.eclipse.workspace.Nd"
            };
    protected static final String[] CONNECTION_ROOT_SUFFIXES =
            new String[] {
                    "RepositoryConnection",
                    "ServerConnection",
                    "WorkspaceConnection",
            };
    
    /**
     * Built once, when the class loads, with both arguments null; it is passed as the parent to
     * each context that getSharedClassLoadingContext requests.
     */
    protected static final NdClassLoadingContext SHARED_PARENT_CLASS_LOADING_CONTEXT = 
        NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null);

    protected NdAbstractRepositoryConnectionLoader() {}
    
    protected NdAbstractRepositoryConnectionLoader(NdDynObjConfigLoader nextLoader) {
        super(nextLoader);
    }
    
    protected NdAbstractRepositoryConnectionLoader(NdClassLoadingContext classLoadingContext) {
        super(classLoadingContext);
    }

    /**
     * Each call requests a fresh extensible context with SHARED_PARENT_CLASS_LOADING_CONTEXT as
     * its parent, rather than returning the shared context itself.
     */
    protected static NdClassLoadingContext getSharedClassLoadingContext() {
        return NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(
                null,
                SHARED_PARENT_CLASS_LOADING_CONTEXT);
    }
}
