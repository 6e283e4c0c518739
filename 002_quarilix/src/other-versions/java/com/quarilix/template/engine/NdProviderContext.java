package com.quarilix.template.engine;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;

/**
 * The context for template value providers. It contains the current state of
 * the merging process: the stacks of current elements and valued templates,
 * the invokers registered on them, and the validation flag.
 */
public class NdProviderContext {

    /**
     * A key used in the invokers table. It stores the current element and
     * valued template from the tops of the stacks along with the class of
     * the invoker.
     */
    private class InvokerKey {

        /**
         * Stored as the tops of the element and template stacks when the key was reset; keys are
         * only equal for the same position and class.
         */
        private Object element;
        private Object template;
        private Class  providerClass;

        /**
         * Creates an invoker key for the specified provider class at the
         * current stack position.
         *
         * @param providerClass   The class of the invoker.
         */
        InvokerKey (Class providerClass) {

            reset(providerClass);

        }

        /**
         * Reads the current stack tops, so both stacks must be non-empty or Stack.peek throws
         * EmptyStackException.
         */
        void reset (Class providerClass) {

            this.element = NdProviderContext.this.elementStack.peek();
            this.template = NdProviderContext.this.templateStack.peek();
            this.providerClass = providerClass;

        }

        /**
         * Clears the key and returns it to the pool for reuse.
         */
        void release () {

            // Fields are cleared before pooling so a pooled key holds no references to elements or
            // templates.
            this.element = null;
            this.template = null;
            this.providerClass = null;
            NdProviderContext.this.keyPool.push(this);

        }

        /**
         * Generates a hash code based on the template and provider class.
         *
         * @return   The hash code for this key.
         */
        public int hashCode () {

            // The element is left out of the hash, but equals still compares it, so equal keys
            // always hash alike.
            return this.template.hashCode() ^ this.providerClass.hashCode();

        }

        /**
         * Compares this invoker key with the specified object.
         *
         * @return   true on match where the object is the same
         */
        public boolean equals (Object other) {

            // Any object that is not an InvokerKey compares unequal through the caught cast
            // failure.
            try {
                InvokerKey invokerKey = (InvokerKey)other;
                // Identity comparison on all three parts: the same template in a different element
                // is a different invoker.
                return this.element == invokerKey.element && this.template == invokerKey.template && this.providerClass == invokerKey.providerClass;
            }
            catch (ClassCastException e) {
                return false;
            }

        }

    }

    private NdTemplateManager     templateManager;
    private Stack                 elementStack;
    private Stack                 templateStack;
	/**
	 * Starts true for every new context.
	 */
	private boolean                 validate;
    /**
     * Maps each registered key to itself, so removal can hand back the stored key for pooling.
     */
    private Hashtable             invokers;
    private Stack                 keyPool;
    /**
     * Static, so objects stored here are shared by every context and every template manager.
     */
    private static Hashtable      objects          = new Hashtable(101, 1.0F);
    /**
     * Fixed to en_US; content formatting defaults to it, while display follows the JVM default
     * locale.
     */
    private static Locale         persistentLocale = new Locale("en", "US");
    private static Locale         contentLocale    = persistentLocale;
    private static Locale         displayLocale    = Locale.getDefault();

    /**
     * Creates the contet to be associated with the template manager.
     *
     * @param templateManager   The associated template manager.
     */
    NdProviderContext (NdTemplateManager templateManager) {


        this.templateManager = templateManager;
        this.elementStack = new Stack();
        this.templateStack = new Stack();
		this.validate = true;
        // Load factor 1.0 delays rehashing until the entry count passes the capacity.
        this.invokers = new Hashtable(101, 1.0F);
        this.keyPool = new Stack();

    }

    /**
     * Returns the instantiation of the current element, or null if the
     * current element is null.
     *
     * @return Instantiation of the current element or null.
     */
    public NdInstantiation getInstantiation() {
        NdInstantiationElement postInstance = this.getCurrentElement();
        if (postInstance != null)
            return postInstance.getInstantiation();
        else
            return null;
    }

    /**
     * Returns the template manager associated with the context.
     *
     * @return The template manager.
     */
    public NdTemplateManager getTemplateManager() {
        return this.templateManager;
    }

    /**
     * Registers the provider as invoking the current element and valued
     * template.
     */
    public void setInvoker (NdTemplateValueProvider provider) {

        // The key stays in the table and is not pooled until removeInvoker runs at the same
        // position.
        InvokerKey invokerKey = this.obtainKey(provider);
        this.invokers.put(invokerKey, invokerKey);

    }

    /**
     * Determines whether this provider is registered as invoker for the
     * current element and valued template.
     *
     * @return   true this provider is already invoked at the current position.
     */
    public boolean isInvoked (NdTemplateValueProvider provider) {

        InvokerKey invokerKey = this.obtainKey(provider);
        boolean invoked = this.invokers.get(invokerKey) != null;
        // The probe key goes straight back to the pool, so repeated checks create no new keys.
        invokerKey.release();
        return  invoked;

    }

    /**
     * Removes an invoker from the current element in the instantiation path.
     */
    public void removeInvoker (NdTemplateValueProvider provider) {

        InvokerKey invokerKey = this.obtainKey(provider);
        // Looking up with a fresh probe returns the stored key, so both instances can be returned
        // to the pool.
        InvokerKey htKey = (InvokerKey)this.invokers.remove(invokerKey);
        invokerKey.release();
        htKey.release();

    }

    /**
        Returns an invoker key for the given provider, reusing a pooled key
        when one is available.
    */
    private InvokerKey obtainKey(NdTemplateValueProvider provider) {

        InvokerKey invokerKey = null;
        Class providerClass = provider.getClass();

        // Reuses a pooled key when one exists; either way the key is reset to the current stack
        // tops.
        if (this.keyPool.empty()) {
            invokerKey = new InvokerKey(providerClass);
        }
        else {
            invokerKey = (InvokerKey)this.keyPool.pop();
            invokerKey.reset(providerClass);
        }

        return invokerKey;

    }

    /**
     * Gets a value from the map of objects. The map is static and shared by
     * all contexts.
     *
     * @param key   The key to the corresponding value.
     * @return   The requested object. Returns null if there is no object
     *      associated with key.
     */
    public Object getObject (String key) {

        Object value = null;
        if (this.objects != null)
            value = this.objects.get(key);

        return  value;

    }

    /**
     * Stores an object into the map of objects associated with key. A null
     * object removes the key. The map is static and shared by all contexts.
     *
     * @param key      The key to associate with the object.
     * @param object   The object to be associated with key.
     */
    public void setObject (String key, Object object) {

        if (this.objects == null) {
            // The table used here is static; a new one replaces it for all contexts.
            this.objects = new Hashtable(11, (float)1.0);
        }

        // A null object removes the key instead of storing null, which Hashtable would reject.
        if (object != null) {
            this.objects.put(key, object);
        }
        else {
            this.objects.remove(key);
        }

    }

    /**
     * Sets the content locale for the content that is generated.
     *
     * @param locale   The locale for content generated from this point.
     */
    public static void setContentLocale (Locale locale) {

        // Static, so the change applies to all contexts from this point on.
        NdProviderContext.contentLocale = locale;

    }

    /**
     * Gets the content locale used by templates for formatting of content.
     *
     * @return   The locale for formatting of the content.
     */
    public static Locale getContentLocale () {

        return  contentLocale;

    }

    /**
     * Sets the global locale for display of values.
     *
     * @param locale   The new display locale.
     */
    public static void setDisplayLocale (Locale locale) {

        // Static, so the change applies to all contexts.
        NdProviderContext.displayLocale = locale;

    }

    /**
     * Gets the locale for display of values.
     *
     * @return   The display locale.
     */
    public static Locale getDisplayLocale () {

        return  displayLocale;

    }

    /**
     * Gets the persistent locale.
     *
     * @return   The persistent locale.
     */
    public static Locale getPersistentLocale () {

        return  persistentLocale;

    }

    /**
     * Sets the validate flag in this context.
     *
     * @param value   The new state of the validation flag.
     */
    public void setValidate (boolean value) {

		validate = value;

    }

    /**
     * Gets the current state of the validate flag.
     *
     * @return   State of the validate flag.
     */
	public boolean getValidate() {
		return validate;
	}

    /**
     * Returns the valued template that is being instantiated from the stack of
     * valued templates the context stores. It will throw an exception if there
     * is no valued template on the stack.
     *
     * @return   The valued template that is being instantiated.
     */
    public NdValuedTemplate getValuedTemplate () {

        // Stack.peek throws EmptyStackException when no valued template has been pushed.
        return  (NdValuedTemplate)this.templateStack.peek();

    }

    /**
     * Pushes a valued template on the stack of valued templates that is being
     * instantiated within the context.
     */
    public void pushValuedTemplate (NdValuedTemplate template) {

        this.templateStack.push(template);

    }

    /**
     * Pops a valued template off the stack of valued templates being
     * instantiated on the context.
     */
    public void popValuedTemplate () {

        // Pushes and pops must pair up, because invoker keys capture whatever is on top.
        this.templateStack.pop();

    }

    /**
     * Reurns the current instance element being instantiated. It will throw
     * an exception if the current stack is empty.
     *
     * @return   The current instance element that should be instantiated.
     */
    public NdInstantiationElement getCurrentElement () {

        // Stack.peek throws EmptyStackException when the stack is empty, so getInstantiation
        // throws too in that case.
        return  (NdInstantiationElement)this.elementStack.peek();

    }

    /**
     * Pushes an instantiated instance (element) on the context to signal the
     * next item that should be instantiated.
     */
    public void pushCurrentElement (NdInstantiationElement element) {

        this.elementStack.push(element);

    }

    /**
     * Pops an instantiated instance (element) on the context so that the
     * context can be reset to a previous position.
     */
    public void popCurrentElement () {

        this.elementStack.pop();

    }

    /**
     * Looks up the template given the template name and the referring argument.
     *
     * @param templateName     	The name of the template to search for
     * @param referenceArg      The argument whose template parameter or containing template is used for the lookup
     * @return  The found template or an exception is thrown
     */
    public NdTemplate lookupTemplate(NdName templateName, NdProviderStaticArg referenceArg)
            throws NdTemplateException, NdInvalidTemplateException {
        // Resolution order: the template containing the argument's parameter, then the argument's
        // own containing template, then the valued template on top of the stack.
        NdTemplateElement templateParameter = referenceArg != null ? referenceArg.getTemplateParameter() : null;
        NdTemplate referringTemplate = null;
        if (templateParameter != null) {
            referringTemplate = templateParameter.getContainingTemplate();
        }
        else {
            referringTemplate = referenceArg != null ? referenceArg.getContainingTemplate() : null;
            if (referringTemplate == null) {
                // Last fallback; throws if no valued template is on the stack.
                referringTemplate = this.getValuedTemplate();
            }
        }
        return referringTemplate.lookup(templateName);
    }

    public NdTemplate lookupTemplate(String path, NdProviderStaticArg referenceArg)
            throws NdTemplateException, NdInvalidTemplateException {
        // The path is parsed against the manager's repository before the lookup.
        return this.lookupTemplate(NdName.createName(path, this.templateManager.getRepository()), referenceArg);
    }

}
