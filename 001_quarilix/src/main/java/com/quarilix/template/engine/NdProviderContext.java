/*
 * Holds the state that template value providers consult while a template is expanded. That state
 * is a stack of instantiation elements, a stack of valued templates, a table of provider
 * invocations in progress, validation flags, the class-loading context and the set-operation
 * engine info. Callers push an element or valued template before working on it and pop it
 * afterwards. Invoker keys snapshot both stack tops and the calling thread, so a
 * setInvoker/removeInvoker pair must run under the same tops. Properties, cached provider values
 * and template lookups go to the template manager, and cache access is wrapped in its lock. Stack
 * changes go through logStackOperation, which system properties can switch into tracing or thread
 * checks.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.RuleEngineSetOperationInfo;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.objects.base.ApplicationEnvironment;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.NativeClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Stack;

public class NdProviderContext {
    private NdTemplateManager templateManager;
    /**
     * Peeked by getCurrentElement and getValuedTemplate respectively; java.util.Stack.peek throws
     * EmptyStackException when empty, so readers need at least one push first.
     */
    private Stack elementStack;
    private Stack valuedTemplateStack;
    private boolean validate;
    private boolean validating;
    /**
     * Maps each active InvokerKey to itself; a key's presence is what isInvoked tests.
     */
    private NdHashMap invokers;
    /**
     * Released InvokerKey instances waiting to be reused by obtainInvokerKey instead of allocating
     * a new key per call.
     */
    private Stack keyPool;
    private NdClassLoadingContext classLoadingContext;
    private NdSetOperationEngineInfo setOperationEngineInfo;
    private boolean checkProviderReturnValues;

    NdProviderContext(NdTemplateManager templateManager) {
        this.templateManager = templateManager;
        elementStack = new Stack();
        valuedTemplateStack = new Stack();
        validate = true;
        invokers = new NdHashMap(101, 1.0F);
        keyPool = new Stack();
        // Default set-operation engine info, replaceable through setSetOperationEngineInfo.
        setOperationEngineInfo = new RuleEngineSetOperationInfo(
                new ApplicationEnvironment("nd.advisor.ruleagent"));
        // Initial value comes from system properties; the package-private setter can override it
        // per context.
        checkProviderReturnValues = NdSystemProperties.isCheckProviderReturnValuesEnabled();
    }

    /**
     * Delegates to the element on top of the element stack; a null entry there yields null.
     */
    public NdInstantiation getInstantiation() {
        NdInstantiationElement currentElement = getCurrentElement();
        return (currentElement != null) ? currentElement.getInstantiation() : null;
    }

    public NdTemplateManager getTemplateManager() {
        return templateManager;
    }

    /**
     * The key stored here is not returned to the pool until removeInvoker runs with the same
     * provider class, id, stack tops and thread, since all of these make up the key.
     */
    public void setInvoker(NdTemplateValueProvider provider, int invokerId) {
        logStackOperation(INVOKER_PUSH_MARKER);
        InvokerKey key = obtainInvokerKey(provider, invokerId);
        invokers.put(key, key);
    }

    public boolean isInvoked(NdTemplateValueProvider provider, int invokerId) {
        // The probe key goes back to the pool right after the lookup, so it is never left in the
        // table.
        InvokerKey key = obtainInvokerKey(provider, invokerId);
        boolean result = invokers.get(key) != null;
        key.release();
        return result;
    }

    public void removeInvoker(NdTemplateValueProvider provider, int invokerId) {
        InvokerKey key = obtainInvokerKey(provider, invokerId);
        // Two keys are released: the temporary probe built here and the equal key stored by
        // setInvoker.
        InvokerKey removedKey = (InvokerKey) invokers.remove(key);
        key.release();
        removedKey.release();
        logStackOperation(INVOKER_POP_MARKER);
    }

    /**
     * Only the provider's class is recorded, so two provider instances of one class with the same
     * id, stack tops and thread count as the same invoker. Both stacks must be non-empty because
     * reset peeks them.
     */
    private InvokerKey obtainInvokerKey(NdTemplateValueProvider provider, int invokerId) {
        Class providerClass = provider.getClass();
        InvokerKey key;
        if (keyPool.empty()) {
            key = new InvokerKey(providerClass, invokerId);
        } else {
            key = (InvokerKey) keyPool.pop();
            key.reset(providerClass, invokerId);
        }
        return key;
    }

    /**
     * Fixed en_US locale; contentLocale starts out equal to it.
     */
    private static Locale persistentLocale = new Locale("en", "US");

    /**
     * Static, so a change through setContentLocale affects every context and thread, unlike the
     * display locale, which is handled by NdThreadLocalLocale.
     */
    private static Locale contentLocale = persistentLocale;

    public static Locale getContentLocale() {
        return contentLocale;
    }

    public static void setContentLocale(Locale locale) {
        contentLocale = locale;
    }

    public static Locale getDisplayLocale() {
        return NdThreadLocalLocale.getLocale();
    }

    public static void setDisplayLocale(Locale locale) {
        NdThreadLocalLocale.setLocale(locale);
    }

    public static Locale getPersistentLocale() {
        return persistentLocale;
    }

    public Object getProperty(String name) {
        return templateManager.getProperty(name);
    }

    public void setProperty(String name, Object value) {
        // A null value removes the property instead of storing null.
        if (value != null)
            templateManager.setProperty(name, value);
        else
            templateManager.removeProperty(name);
    }

    /**
     * Stores a provider value in the template manager's cache, or removes the entry when the value is null.
     */
    public void cacheProviderValue(Class providerClass, NdProviderStaticArg[] params, Object value) {
        // The lock is taken before the try so the finally block only releases a lock that was
        // actually acquired.
        templateManager.acquireLock();
        try {
            NdProviderValuesCache cache = templateManager.getValuesCache(providerClass);
            NdProviderValuesCacheKey key = new NdProviderValuesCacheKey(providerClass, params);
            Object cachedValue = value;
            // A null value evicts the entry rather than caching null.
            if (cachedValue != null)
                cache.put(key, cachedValue);
            else
                cache.remove(key);
        } finally {
            templateManager.releaseLock();
        }
    }

    /**
     * Returns a cached provider value, holding the template manager lock during the lookup.
     */
    public Object getCachedProviderValue(Class providerClass, NdProviderStaticArg[] args) {
        templateManager.acquireLock();
        try {
            return templateManager.getValuesCache(providerClass).get(new NdProviderValuesCacheKey(providerClass, args));
        } finally {
            templateManager.releaseLock();
        }
    }

    /**
     * Clears the cached values for a provider, holding the template manager lock.
     */
    public void resetCachedProviderValues(Class providerClass) {
        templateManager.acquireLock();
        try {
            templateManager.invalidateProviderCache(providerClass);
        } finally {
            templateManager.releaseLock();
        }
    }

    /**
     * Defaults to true in the constructor, while validating starts false.
     */
    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean getValidate() {
        return validate;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }

    public boolean isValidating() {
        return validating;
    }

    public NdValuedTemplate getValuedTemplate() {
        // Throws EmptyStackException when no template has been pushed; logStackOperation checks
        // for emptiness before calling this.
        return (NdValuedTemplate) valuedTemplateStack.peek();
    }

    public void pushValuedTemplate(NdValuedTemplate valuedTemplate) {
        // Logged before the push, so the trace shows the old size: pushing the first template
        // prints tp(0).
        logStackOperation(TEMPLATE_PUSH_MARKER);
        valuedTemplateStack.push(valuedTemplate);
    }


    public void popValuedTemplate() {
        // Logged after the pop, so the trace shows the size that remains.
        valuedTemplateStack.pop();
        logStackOperation(TEMPLATE_POP_MARKER);
    }

    public NdInstantiationElement getCurrentElement() {
        return (NdInstantiationElement) elementStack.peek();
    }

    public void pushCurrentElement(NdInstantiationElement element) {
        logStackOperation(ELEMENT_PUSH_MARKER);
        elementStack.push(element);
    }

    public void popCurrentElement() {
        elementStack.pop();
        logStackOperation(ELEMENT_POP_MARKER);
    }

    /**
     * Returns the live stack itself; changes made through it bypass logStackOperation.
     */
    public Stack getElementStack() {
        return elementStack;
    }

    /**
     * Lock object associated with this provider context.
     */
    private Object lockObject;

    /**
     * The last thread that changed the provider stacks.
     */
    private Thread lastThread;

    /**
     * Synchronized on this context, like getLockObject, so the field is read and written under the
     * same monitor.
     */
    public synchronized void setLockObject(Object lockObject) {
        this.lockObject = lockObject;
    }

    public synchronized Object getLockObject() {
        return lockObject;
    }

    private synchronized boolean isLockedByCurrentThread() {
        // Compares the template manager's locking thread with the caller; logStackOperation uses
        // this for the unsynchronized-use check.
        return getTemplateManager().getLockingThread() == Thread.currentThread();
    }


    /**
     * Read once when the class loads; changing these properties later has no effect.
     */
    private static final boolean debugSync = NdSystemProperties.getBooleanSystemProperty("NdProviderContext.debugSync");
    private static final boolean traceSync = NdSystemProperties.getBooleanSystemProperty("NdProviderContext.traceSync");
    private static final boolean traceStack = NdSystemProperties.getBooleanSystemProperty("NdProviderContext.traceStack");

    /**
     * Trace markers: "|x>" is a push and "<x|" a pop, where i, t and e stand for invoker, valued
     * template and element.
     */
    private static final String INVOKER_PUSH_MARKER = "|i>";
    private static final String INVOKER_POP_MARKER = "<i|";
    private static final String TEMPLATE_PUSH_MARKER = "|t>";
    private static final String TEMPLATE_POP_MARKER = "<t|";
    private static final String ELEMENT_PUSH_MARKER = "|e>";
    private static final String ELEMENT_POP_MARKER = "<e|";

    private void logStackOperation(String opMarker) {
        if (traceStack) {
            String threadName = Thread.currentThread().getName();
            // The empty checks keep the peek calls in getValuedTemplate and getCurrentElement from
            // throwing while tracing.
            NdValuedTemplate valuedTemplate = valuedTemplateStack.empty() ? null : getValuedTemplate();
            String templateName = (valuedTemplate != null) ? valuedTemplate.getFullNameForErrorMessage() : null;
            NdInstantiationElement currentElement = elementStack.empty() ? null : getCurrentElement();
            String elementPath = (currentElement != null) ? currentElement.getPath() : null;
            // Sample line: "main |e> tp(1)=T elt(0)=null" for a first element pushed under one
            // template named T.
            System.out.println(threadName + " " + opMarker + " tp(" + valuedTemplateStack.size() + ")=" + templateName + " elt(" + elementStack.size() + ")=" + elementPath);
        }
        // lastThread is updated on every call whatever the flags, so a thread switch is seen even
        // when tracing is off. Under debugSync, a switch while either stack is non-empty is
        // reported as concurrent use.
        if (Thread.currentThread() != lastThread) {
            if (traceSync)
                System.out.println("Thread switch: " + lastThread + " -> " + Thread.currentThread());
            if (debugSync) {
                if (!valuedTemplateStack.empty() || !elementStack.empty())
                    (new Exception("Concurrent use of provider")).printStackTrace(System.out);
            }
            lastThread = Thread.currentThread();
        }
        // Under debugSync, each stack operation also checks that the calling thread holds the
        // template manager's lock.
        if (debugSync) {
            if (!isLockedByCurrentThread())
                (new Exception("Unsynchronized use of provider")).printStackTrace(System.out);
        }
    }

    /**
     * Look up a template from the repository.
     *
     * @param reference    The repository reference
     * @param returnTarget Hint used to find the template the lookup is relative to; may be null, in which case the
     *                     current element or valued template is used
     * @return Corresponding template if resolved
     * @throws com.quarilix.template.engine.NdTemplateException
     *
     * @throws NdInvalidTemplateException
     */
    public NdTemplate lookupTemplate(NdRepositoryItemReference reference, NdProviderStaticArg returnTarget) throws NdTemplateException, NdInvalidTemplateException {
        // The base template is chosen in this order: the containing template of returnTarget's
        // parameter, then returnTarget's template, then the current element's referenced element,
        // then the top valued template.
        NdAbstractParameter templateParameter = (returnTarget != null) ? returnTarget.getTemplateParameter() : null;
        NdTemplate target;
        if (templateParameter != null)
            target = templateParameter.getContainingTemplate();
        else {
            target = (returnTarget != null) ? returnTarget.getTemplate() : null;
            if (target == null) {
                NdInstantiationElement element = getCurrentElement();
                if (element != null) {
                    NdTemplateElement referencedElement = element.getReferencedElement();
                    // A parameter is not a template, so its containing template is used instead.
                    if (referencedElement.isParameter())
                        target = referencedElement.getContainingTemplate();
                    else {
                        // Any referenced element that is not a parameter is cast to NdTemplate; a
                        // different element type would throw ClassCastException.
                        target = (NdTemplate) referencedElement;
                    }
                } else
                    target = getValuedTemplate();
            }
        }
        return reference.lookupTemplate(target);
    }

    public NdTemplate lookupTemplate(String path, NdProviderStaticArg returnTarget) throws NdTemplateException, NdInvalidTemplateException {
        // Turns the path into a repository reference with the manager's reference factory, then
        // resolves it as above.
        return lookupTemplate(templateManager.getReferenceFactory().createRepositoryItemReference(path), returnTarget);
    }

    /**
     * Passes every call through to the delegate; only addClasspathEntries also invalidates the
     * project's BOM, so resetClasspathEntries leaves it as it is.
     */
    private final class InvalidatingClassLoadingContext implements NdExtensibleClassLoadingContext {
        private NdExtensibleClassLoadingContext delegate;

        InvalidatingClassLoadingContext(NdExtensibleClassLoadingContext delegate) {
            this.delegate = delegate;
        }

        public void addClasspathEntries(String[] entries) throws IOException {
            delegate.addClasspathEntries(entries);
            // getProject must return an NdPromRulesProject or null for this cast to succeed.
            NdPromRulesProject project = (NdPromRulesProject) templateManager.getProject();
            // An empty array adds nothing, so the BOM is kept.
            if (project != null && entries.length != 0)
                project.invalidateBom();
        }

        public String[] getClasspathEntries() {
            return delegate.getClasspathEntries();
        }

        public void resetClasspathEntries() {
            delegate.resetClasspathEntries();
        }

        public Class classForName(String classname) throws ClassNotFoundException {
            return delegate.classForName(classname);
        }

        public URL getResource(String classname) {
            return delegate.getResource(classname);
        }

        public InputStream getResourceAsStream(String name) {
            return delegate.getResourceAsStream(name);
        }

        public URL[] getURLs() {
            return delegate.getURLs();
        }

    }


    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        // The BOM is invalidated only when an existing context is replaced, not on the first
        // assignment.
        if (this.classLoadingContext != null) {
            // invalidate BOM when loading context changes
            NdPromRulesProject project = (NdPromRulesProject) templateManager.getProject();
            if (project != null)
                project.invalidateBom();
        }
        // With .NET support on, the context must be a NativeClassLoadingContext: it is kept if it
        // already is one and wrapped by NdDotNETLib otherwise. The checked
        // NdDotNETSupportException is rethrown unchecked. Without .NET support, only extensible
        // contexts get the BOM-invalidating wrapper.
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            if (classLoadingContext instanceof NativeClassLoadingContext)
                this.classLoadingContext = classLoadingContext;
            else {
                try {
                    this.classLoadingContext = NdDotNETLib.newNativeClassLoadingContext(classLoadingContext);
                } catch (NdDotNETSupportException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            }
        } else if (classLoadingContext instanceof NdExtensibleClassLoadingContext)
            this.classLoadingContext = new InvalidatingClassLoadingContext((NdExtensibleClassLoadingContext) classLoadingContext);
        else
            this.classLoadingContext = classLoadingContext;
    }

    public NdClassLoadingContext getClassLoadingContext() {
        // Goes through the setter so the default is wrapped like any other context; the field is
        // null here, so no BOM invalidation happens.
        if (classLoadingContext == null) {
            // if the context has been cleared and is needed, provide a default so that engines do not always have to
            // provide one
            setClassLoadingContext(new NdDefaultClassLoadingContext());
        }
        return classLoadingContext;
    }

    public void setSetOperationEngineInfo(NdSetOperationEngineInfo setOperationEngineInfo) {
        this.setOperationEngineInfo = setOperationEngineInfo;
    }

    public NdSetOperationEngineInfo getSetOperationEngineInfo() {
        return setOperationEngineInfo;
    }

    public boolean isCheckProviderReturnValuesEnabled() {
        return checkProviderReturnValues;
    }

    /**
     * Enables or disables provider return value checks.
     *
     * @param checkProviderReturnValues If true, enable checks
     */
    void setCheckProviderReturnValuesEnabled(boolean checkProviderReturnValues) {
        this.checkProviderReturnValues = checkProviderReturnValues;
    }

    /**
     * Key to the Invoker hash table; instances are pooled and reused.
     */
    private class InvokerKey {
        /**
         * Snapshot of the stack tops, provider class and thread taken by reset; the element and
         * template are compared by identity in equals.
         */
        private NdInstantiationElement element;
        private NdTemplate template;
        private Class providerClass;
        private int invokerId;
        private Thread thread;

        InvokerKey(Class providerClass, int invokerId) {
            reset(providerClass, invokerId);
        }

        void reset(Class providerClass, int invokerId) {
            // Peeks both stacks, so either being empty throws EmptyStackException.
            element = (NdInstantiationElement) elementStack.peek();
            template = (NdTemplate) valuedTemplateStack.peek();
            this.providerClass = providerClass;
            this.invokerId = invokerId;
            thread = Thread.currentThread();
        }

        /**
         * References are cleared so pooled keys do not keep elements, templates or threads
         * reachable; invokerId is left as is because reset overwrites it. A key must not be used
         * after release, and a stored key must stay unreleased until removed.
         */
        void release() {
            element = null;
            template = null;
            providerClass = null;
            thread = null;
            keyPool.push(this);
        }

        public int hashCode() {
            // The element and invokerId are left out of the hash but checked in equals, which
            // still holds because equal keys share every hashed field. The provider class and
            // thread are set by every reset, while the template is null only if null was pushed.
            int hash = providerClass.hashCode() ^ thread.hashCode();
            if (template != null)
                hash ^= template.hashCode();
            return hash;
        }

        public boolean equals(Object obj) {
            try {
                InvokerKey key = (InvokerKey) obj;
                // All reference fields are compared with ==, so a key matches only the exact same
                // element, template, class and thread objects.
                return thread == key.thread &&
                        element == key.element &&
                        template == key.template &&
                        providerClass == key.providerClass &&
                        invokerId == key.invokerId;
            } catch (ClassCastException e) {
                return false;
            }
        }
    }
}
