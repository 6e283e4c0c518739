/*
 * Maps template elements to the instance-node bean classes that represent them and builds those
 * beans by reflection. Beans for structured templates, valued templates and parameter lists are
 * registered into hashtables keyed by template key, value class name or element bean class name,
 * and each registered binding is also indexed by its bean class name for reverse lookup. Lookups
 * first try to generate a binding for built-in value nodes, list and selection nodes and generic
 * object value nodes, and use the registered tables only when generation yields nothing. Every
 * stored constructor takes an instance class plus a boolean, and instances are built through it.
 */
package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ValueProviderInfo;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class TemplateBeanRegistry {

    /**
     * Singleton instance.
     */
    private static TemplateBeanRegistry instance;
    /**
     * Class handles resolved once by name in the static initializer; the mapping helpers below
     * compare against them with equals, so they must all be set before any other member runs.
     */
    static Class rootInstanceNodeClass;
    static Class instantiationClass;
    static Class instantiationListClass;
    static Class instantiationElementClass;
    static Class structuredInstanceClass;
    static Class valuedInstanceClass;
    static Class objectClass;
    static Class voidClass;
    static Class booleanClass;
    static Class byteClass;
    static Class shortClass;
    static Class integerClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;
    static Class characterClass;
    static Class stringClass;
    static Class dateClass;
    static Class timeClass;
    static Class timestampClass;
    static Class durationClass;
    static Class moneyAmountClass;

    static {
        // Resolution is by fully qualified name, so each named class must be on the classpath when
        // this class initializes.
        try {
            rootInstanceNodeClass = Class
                    .forName("com.quarilix.template.deploy.NdRootInstanceNode");
            instantiationClass = Class
                    .forName("com.quarilix.template.engine.NdInstantiation");
            instantiationListClass = Class
                    .forName("com.quarilix.template.engine.NdInstantiationList");
            instantiationElementClass = Class
                    .forName("com.quarilix.template.engine.NdInstantiationElement");
            structuredInstanceClass = Class
                    .forName("com.quarilix.template.engine.NdStructuredInstance");
            valuedInstanceClass = Class
                    .forName("com.quarilix.template.engine.NdValuedInstance");
            dateClass = Class.forName("com.quarilix.objects.java.NdDate");
            timeClass = Class.forName("com.quarilix.objects.java.NdTime");
            timestampClass = Class.forName("com.quarilix.objects.java.NdTimestamp");
            durationClass = Class.forName("com.quarilix.objects.java.NdDuration");
            moneyAmountClass = Class.forName("com.quarilix.objects.java.NdMoneyAmount");
            objectClass = Class.forName("java.lang.Object");
            voidClass = Class.forName("java.lang.Void");
            booleanClass = Class.forName("java.lang.Boolean");
            byteClass = Class.forName("java.lang.Byte");
            shortClass = Class.forName("java.lang.Short");
            integerClass = Class.forName("java.lang.Integer");
            longClass = Class.forName("java.lang.Long");
            floatClass = Class.forName("java.lang.Float");
            doubleClass = Class.forName("java.lang.Double");
            characterClass = Class.forName("java.lang.Character");
            stringClass = Class.forName("java.lang.String");
        } catch (ClassNotFoundException e) {
            if (NdSystemProperties.isDebugModeEnabled()) {
                e.printStackTrace();
            }
            // A single missing class aborts class initialization here, so the instance assignment
            // below is never reached and the registry is unusable.
            throw new NdWrappedError(e);
        }
        // Created last, after every class handle is set, because the mapping methods rely on those
        // handles.
        instance = new TemplateBeanRegistry();
    }

    /**
     * Returns the instance created eagerly in the static initializer; there is no lazy creation,
     * so every caller shares one registry and its tables.
     */
    public static TemplateBeanRegistry getInstance() {
        return instance;
    }

    /**
     * Describes the node type for an instance element without constructing it, by resolving the
     * element's referenced template through buildNodeType.
     */
    public NdInstanceNodeType getInstanceNodeType(final NdInstantiationElement element)
            throws NdInstantiationException {
        // Only an NdInstantiation counts as root; this flag selects the root or non-root key when
        // a structured template is looked up.
        final boolean root = (element instanceof NdInstantiation);
        NdTemplateElement referencedElement = element.getReferencedElement();
        try {
            return buildNodeType(referencedElement, root);
        } catch (final NdTemplateException e) {
            // Any template failure is reported under the referenced element's template name, with
            // the instance element attached.
            throw new NdInstantiationException(NdStrings.formatWithOne(
                    "CannotFindBeanClassForTemplateElement", NdInnovatorModelUtil
                            .getTemplateName(referencedElement)), element);
        }
    }

    /**
     * Resolves the binding, then recurses on the binding's parent to build the owning type, so a
     * list node's type carries the type of its element node.
     */
    NdInstanceNodeType buildNodeType(final NdTemplateElement element, final boolean root)
            throws NdTemplateException {
        // May generate and record a binding as a side effect; see findOrCreateBinding.
        final BeanBinding beanBinding = findOrCreateBinding(element, root);
        if (beanBinding == null) {
            throw new NdTemplateException(NdStrings.formatWithOne(
                    "CannotFindBeanClassForTemplateElement", NdInnovatorModelUtil
                            .getTemplateName(element)));
        }
        // Parameter types come from the element kind alone, not from the binding's stored
        // constructor.
        final Class[] types = getConstructorParameterTypes(element);
        NdInstanceNodeType owningType = null;
        // Only list bindings have a parent; the recursion always passes root false, so the owning
        // element is looked up under a non-root key.
        if (beanBinding.parent != null) {
            owningType = buildNodeType(beanBinding.parent.element, false);
        }
        return new NdInstanceNodeType(beanBinding.beanClass, types, owningType,
                beanBinding.selection);
    }

    /**
     * <code>true</code> when set in root instance mode, <code>false</code> by default.
     */
    private boolean rootInstanceMode;

    /**
     * A plain field on the shared instance, so a change is seen by every later createInstanceNode
     * call; the field is not volatile and no lock guards it.
     */
    public void setRootInstanceMode(final boolean mode) {
        this.rootInstanceMode = mode;
    }

    public boolean isRootInstanceMode() {
        return rootInstanceMode;
    }

    /**
     * Delegates with the current root-instance mode as the root argument.
     */
    public NdInstanceNode createInstanceNode(final NdInstantiationElement element)
            throws NdInstantiationException {
        return instantiateNode(element, isRootInstanceMode());
    }

    public NdInstanceNode instantiateNode(final NdInstantiationElement element,
            final boolean root) throws NdInstantiationException {
        // Root status for lookup is taken from the element's own type, not from the root argument.
        final boolean instantiationRoot = (element instanceof NdInstantiation);
        final NdTemplateElement referencedElement = element.getReferencedElement();
        BeanBinding bean;
        try {
            // A template failure during lookup is rewrapped with the instance element attached.
            bean = findOrCreateBinding(referencedElement, instantiationRoot);
        } catch (final NdTemplateException e) {
            throw new NdInstantiationException(e, element);
        }
        if (bean != null) {
            try {
                // Every constructor in a binding was obtained with the signature (instance class,
                // boolean), so the element and FALSE match it; the cast relies on
                // validateBeanClass or the generated node classes being instance nodes.
                return (NdInstanceNode) bean.constructor.newInstance(element, Boolean.FALSE);
            } catch (InvocationTargetException e) {
                throw new NdInstantiationException(e, NdStrings.formatWithTwo(
                        "FailedToConstructBeanForInstance", bean.beanClass.getName(),
                        element.getPath()), element);
            } catch (InstantiationException e) {
                throw new NdInstantiationException(e, NdStrings.formatWithTwo(
                        "FailedToConstructBeanForInstance", bean.beanClass.getName(),
                        element.getPath()), element);
            } catch (IllegalAccessException e) {
                throw new NdInstantiationException(e, NdStrings.formatWithTwo(
                        "FailedToConstructBeanForInstance", bean.beanClass.getName(),
                        element.getPath()), element);
            } catch (IllegalArgumentException e) {
                throw new NdInstantiationException(e, NdStrings.formatWithTwo(
                        "FailedToConstructBeanForInstance", bean.beanClass.getName(),
                        element.getPath()), element);
            } catch (SecurityException e) {
                throw new NdInstantiationException(e, NdStrings.formatWithTwo(
                        "FailedToConstructBeanForInstance", bean.beanClass.getName(),
                        element.getPath()), element);
            }
        } else {
            // Reached when neither generation nor the registered tables produced a binding.
            throw new NdInstantiationException(NdStrings.formatWithOne(
                    "CannotFindBeanClassForInstance", element.getPath()), element);
        }
    }

    /**
     * Creates a new registry.
     */
    TemplateBeanRegistry() {
        // this class is a singleton
    }

    // bindings for structured templates, keyed on template key
    private Hashtable structuredBeans = new Hashtable();
    /**
     * Valued bean bindings keyed on the primitive-mapped service class name, e.g. "int" for a
     * template served by Integer.
     */
    private Hashtable valuedBeans = new Hashtable();
    /**
     * List bean bindings keyed on the bean class name of their element binding, so each element
     * bean class has at most one list bean.
     */
    private Hashtable listBeans = new Hashtable();
    /**
     * Selection bean bindings, keyed the same way as the list beans.
     */
    private Hashtable selectionBeans = new Hashtable();
    // all bindings, keyed on class
    private Hashtable beansByClass = new Hashtable();

    /**
     * Binds a template element to its bean class and constructor.
     */
    private static class BeanBinding {
        /**
         * The template element this binding stands for; findElementForClassName returns it.
         */
        public NdTemplateElement element;
        /**
         * The bean class reported by lookups; for generic bindings this differs from the class
         * whose constructor is stored.
         */
        public Class beanClass;
        /**
         * For list and selection bindings, the binding of the element type; null otherwise.
         * unregisterBean and buildNodeType read its bean class and element.
         */
        public BeanBinding parent;
        /**
         * Public constructor taking (instance class, boolean), as found by getBeanConstructor.
         */
        public Constructor constructor;
        /**
         * True only for bindings of selection parameter lists.
         */
        public boolean selection;
        /**
         * Set only by the structured-template constructor; null for every other binding, so
         * getPropertyMapForClass returns null for them.
         */
        public Hashtable propertyMap;

        BeanBinding(final NdTemplateElement element, final Class beanClass,
                final Constructor constructor) {
            this.element = element;
            this.beanClass = beanClass;
            this.constructor = constructor;
            this.parent = null;
            this.selection = false;
        }

        /**
         * Builds the property map from parallel key and value arrays; keys must have at least as
         * many entries as values, and keys past values.length are ignored.
         */
        BeanBinding(final NdStructuredTemplate element, final Class beanClass,
                final Constructor constructor, final String[] keys, final String[] values) {
            this(element, beanClass, constructor);
            int n = values.length;
            // Sized to the number of values, at least one.
            propertyMap = new Hashtable(Math.max(1, n));
            for (int i = 0; i < n; ++i) {
                // Hashtable rejects null keys and values with a NullPointerException, and a
                // shorter keys array throws ArrayIndexOutOfBoundsException; a repeated key keeps
                // its last value.
                propertyMap.put(keys[i], values[i]);
            }
        }

        /**
         * Used for list and selection bindings; the parent is the element binding whose class name
         * keys the list or selection table.
         */
        BeanBinding(final NdTemplateParameterList element, final Class beanClass,
                final BeanBinding parent, final Constructor constructor) {
            this.element = element;
            this.beanClass = beanClass;
            this.parent = parent;
            this.constructor = constructor;
            // The selection flag is copied from the list at construction and not refreshed later.
            this.selection = element.isSelection();
        }
    }

    /**
     * Hashtable key for structured bean bindings; the root flag lets a template hold one root bean
     * and one non-root bean at the same time.
     */
    static class TemplateKey {
        private NdLocation globalName;
        private String localName;
        private boolean root;

        /**
         * Identity is the root template's repository location plus this template's storage name, so
         * equally named templates under different root templates get different keys.
         */
        public TemplateKey(final NdTemplate template, final boolean root) {
            // Requires a template whose root template has a repository location; a null location
            // or storage name would fail in equals or hashCode.
            globalName = template.getRootTemplate().getRepositoryLocation();
            localName = template.getStorageName();
            this.root = root;
        }

        /**
         * Non-root key, used when resolving templates of parameters and lists.
         */
        public TemplateKey(final NdTemplate template) {
            this(template, false);
        }

        /**
         * Equal only when the root flags match and both the root template location and the storage
         * name are equal.
         */
        public boolean equals(final Object o) {
            boolean result = false;
            if (o instanceof TemplateKey) {
                final TemplateKey other = (TemplateKey) o;
                if (other.root == root) {
                    result = globalName.equals(other.globalName);
                    if (result) {
                        result = localName.equals(other.localName);
                    }
                }
            }
            return result;
        }

        /**
         * Leaves out the root flag, so root and non-root keys of one template share a bucket and
         * are told apart only by equals; this stays consistent with equals.
         */
        public int hashCode() {
            return globalName.hashCode() + localName.hashCode();
        }
    }

    /**
     * Finds a registered list or selection bean by first resolving the element's registered
     * binding, then using its bean class name as the key.
     */
    private BeanBinding findBeanForList(final NdTemplateParameterList list)
            throws NdTemplateException {
        BeanBinding bean = null;
        // Template lists are never registered here; they map to fixed node classes in
        // getListNodeClassName.
        if (!NdInnovatorModelUtil.isTemplateList(list)) {
            final BeanBinding elementBean = findBeanForElement(list, false);
            if (elementBean != null) {
                BeanBinding parent;
                if (list.isSelection()) {
                    parent = (BeanBinding) selectionBeans.get(elementBean.beanClass.getName());
                } else {
                    parent = (BeanBinding) listBeans.get(elementBean.beanClass.getName());
                }
                // The binding found by element class is the list binding itself; null when either
                // the element bean or its list or selection bean is missing.
                bean = (parent);
            }
        } else {
            throw new NdTemplateException(NdStrings.formatWithOne(
                    "TemplateRepresentsABuiltinType", NdInnovatorModelUtil
                            .getTemplateName(list)));
        }
        return bean;
    }

    /**
     * Looks up a registered binding by element kind and never generates one.
     */
    private BeanBinding findBeanForElement(final NdTemplateElement element, final boolean root)
            throws NdTemplateException {
        BeanBinding bean;
        if (element instanceof NdTemplateParameter) {
            final NdTemplateParameter param = (NdTemplateParameter) element;
            if (param.isValued()) {
                // Wrapper service classes are mapped to primitives first so the key matches
                // registerValuedBean, e.g. Boolean becomes boolean.
                final Class valueClass = toPrimitiveType(param.getResolvedTypeInfo().getServiceClass());
                // Built-in value classes are rejected because their bindings are generated; for
                // example, a Long service class maps to long, which has an integer value node, so
                // it fails here.
                if (getValueNodeClassName(valueClass) != null) {
                    throw new NdTemplateException(NdStrings.formatWithOne(
                            "TemplateRepresentsABuiltinType", NdInnovatorModelUtil
                                    .getTemplateName(param)));
                }
                // Example: an Integer service class maps to int, which has no built-in node, so
                // the lookup uses the key "int".
                bean = (BeanBinding) valuedBeans.get(valueClass.getName());
            } else {
                NdTemplate t = param.getTemplate();
                if (t instanceof NdStructuredTemplate) {
                    // Non-valued parameters resolve through their structured template under a
                    // non-root key.
                    bean = (BeanBinding) structuredBeans.get(new TemplateKey(t));
                } else {
                    throw new NdTemplateException(NdStrings.formatWithFour(
                            "UnsupportedTemplateParameterType", param.getReference(), param
                                    .getContainingTemplate().getStorageName(), t
                                    .getStorageName(), t.getTemplateTypeInfo()));
                }
            }
        } else if (element instanceof NdValuedTemplate) {
            NdValuedTemplate vt = (NdValuedTemplate) element;
            // Only value type 0 templates can have a registered valued bean; any other value type
            // is refused.
            if (vt.getValueType() != 0) {
                throw new NdTemplateException(NdStrings.formatWithOne(
                        "TemplateRepresentsABuiltinType", NdInnovatorModelUtil
                                .getTemplateName(element)));
            }
            final Class valueClass = toPrimitiveType(vt.getProviderTypeInfo().getServiceClass());
            if (getValueNodeClassName(valueClass) != null) {
                throw new NdTemplateException(NdStrings.formatWithOne(
                        "TemplateRepresentsABuiltinType", NdInnovatorModelUtil
                                .getTemplateName(element)));
            }
            bean = (BeanBinding) valuedBeans.get(valueClass.getName());
        } else if (element instanceof NdStructuredTemplate) {
            // Structured templates honor the root flag, so a root request misses a bean registered
            // as non-root, and the reverse.
            bean = (BeanBinding) structuredBeans.get(new TemplateKey(
                    (NdStructuredTemplate) element, root));
        } else {
            throw new NdTemplateException(NdStrings.formatWithOne("UnsupportedTemplateType",
                    NdInnovatorModelUtil.getTemplateName(element)));
        }
        return bean;
    }

    /**
     * Dispatches lists to the list tables and everything else to the element lookup; the list
     * check must come first.
     */
    private BeanBinding findBeanForAny(final NdTemplateElement element, final boolean root)
            throws NdTemplateException {
        BeanBinding result;
        if (element instanceof NdTemplateParameterList) {
            result = findBeanForList((NdTemplateParameterList) element);
        } else {
            result = findBeanForElement(element, root);
        }
        return result;
    }

    /**
     * Class.getConstructor finds only public constructors, so a bean class needs a public
     * (parameterClass, boolean) constructor; the exact parameter class is matched, not a subtype.
     */
    private static Constructor getBeanConstructor(final Class beanClass,
            final Class parameterClass, final NdTemplateElement element)
                    throws NdTemplateException {
        try {
            // Boolean.TYPE is the primitive boolean, so the constructor's second parameter must be
            // boolean and not Boolean.
            return beanClass.getConstructor(new Class[] { parameterClass, Boolean.TYPE });
        } catch (final NoSuchMethodException e) {
            throw new NdTemplateException(e, NdStrings.formatWithThree(
                    "CannotObtainConstructor", beanClass.getName(), parameterClass.getName(),
                    NdInnovatorModelUtil.getTemplateName(element)));
        } catch (final SecurityException e) {
            throw new NdTemplateException(e, NdStrings.formatWithThree(
                    "CannotObtainConstructor", beanClass.getName(), parameterClass.getName(),
                    NdInnovatorModelUtil.getTemplateName(element)));
        }
    }

    /**
     * Generates a list or selection node binding only when the list's element itself has a
     * generated binding; returns null otherwise, so the caller falls back to registered list
     * beans.
     */
    private static BeanBinding createListBinding(final NdTemplateParameterList list)
            throws NdTemplateException {
        BeanBinding result = null;
        // The list is passed as the element, so its valued and resolved-type data decide the
        // element node class.
        final BeanBinding elementBinding = createElementBinding(list);
        if (elementBinding != null) {
            // The list node class name is derived from the element node class name; see
            // getListNodeClassName.
            final String listNodeClassName = getListNodeClassName(list, elementBinding.beanClass
                    .getName());
            Class listNodeClass;
            try {
                listNodeClass = Class.forName(listNodeClassName);
            } catch (ClassNotFoundException e) {
                throw new NdTemplateException(e);
            }
            // construct the list binding
            final Constructor ctr = getBeanConstructor(listNodeClass, instantiationListClass,
                    list);
            // The element binding becomes the parent, which buildNodeType later uses to build the
            // owning type.
            result = new BeanBinding(list, listNodeClass, elementBinding, ctr);
        }
        return result;
    }

    /**
     * Generates bindings only for valued parameters and valued templates; structured templates,
     * non-valued parameters and anything else yield null and must be registered instead.
     */
    private static BeanBinding createElementBinding(final NdTemplateElement element)
            throws NdTemplateException {
        BeanBinding binding = null;
        if (element instanceof NdTemplateParameter) {
            final NdTemplateParameter param = (NdTemplateParameter) element;
            if (param.isValued()) {
                NdValuedTemplate valuedTemplate = (NdValuedTemplate) param.getTemplate();
                // Value type 1 goes straight to the generic binding below; any other value type is
                // resolved through the provider info first.
                if (valuedTemplate.getValueType() != 1) {
                    // resolve to the template that states a value type
                    final ValueProviderInfo providerInfo = param.getResolvedTypeInfo();
                    valuedTemplate = providerInfo.getTemplate();
                    // The resolved template's value type, not the parameter's own template,
                    // decides between the generic and built-in paths.
                    if (valuedTemplate.getValueType() != 0) {
                        // Only a resolved template of value type 0 can map to a built-in value
                        // node. Any other gets the generic instance node class, built as an
                        // object value node.
                        binding = new BeanBinding(valuedTemplate,
                                NdInstanceNode.instanceNodeClass, getBeanConstructor(
                                NdInstanceNode.objectValueNodeClass, valuedInstanceClass, element));
                    } else {
                        // Example: a resolved Double service class maps to double, which has a
                        // real value node, so that node class is loaded and bound.
                        Class resolvedValueClass = toPrimitiveType(providerInfo.getServiceClass());
                        final String className = getValueNodeClassName(resolvedValueClass);
                        // A null class name means no built-in node exists, and the binding stays
                        // null so findOrCreateBinding looks in the registered valued beans.
                        if (className != null) {
                            Class nodeClass;
                            try {
                                nodeClass = Class.forName(className);
                            } catch (ClassNotFoundException e) {
                                throw new NdTemplateException(e);
                            }
                            // construct the bean
                            final Constructor ctr = getBeanConstructor(nodeClass,
                                    valuedInstanceClass, element);
                            // The binding's element is the resolved template, not the parameter,
                            // so a reverse lookup by node class yields the resolved template.
                            binding = new BeanBinding(valuedTemplate, nodeClass, ctr);
                        }
                    }
                } else {
                    // Generic binding: the reported bean class is the instance node class while
                    // the stored constructor belongs to the object value node class.
                    binding = new BeanBinding(valuedTemplate, NdInstanceNode.instanceNodeClass,
                            getBeanConstructor(NdInstanceNode.objectValueNodeClass,
                                    valuedInstanceClass, element));
                }
            }
        } else if (element instanceof NdValuedTemplate) {
            final NdValuedTemplate valuedTemplate = (NdValuedTemplate) element;
            // Same split as for parameters, but without resolution: value type 0 may map to a
            // built-in node, and any other value type gets the generic binding.
            if (valuedTemplate.getValueType() == 0) {
                Class resolvedValueClass = toPrimitiveType(valuedTemplate.getProviderTypeInfo()
                        .getServiceClass());
                final String className = getValueNodeClassName(resolvedValueClass);
                if (className != null) {
                    Class valueNodeClass;
                    try {
                        valueNodeClass = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        throw new NdTemplateException(e);
                    }
                    // construct the bean
                    final Constructor ctr = getBeanConstructor(valueNodeClass,
                            valuedInstanceClass, element);
                    binding = new BeanBinding(element, valueNodeClass, ctr);
                }
            } else {
                // Same generic binding as the parameter path, with the template itself as the
                // element.
                binding = new BeanBinding(valuedTemplate, NdInstanceNode.instanceNodeClass,
                        getBeanConstructor(NdInstanceNode.objectValueNodeClass,
                                valuedInstanceClass, element));
            }
        }
        return binding;
    }

    /**
     * Picks the list path or the element path; the list check comes first, so a list that is also
     * another element kind takes the list branch.
     */
    private static BeanBinding createBinding(final NdTemplateElement element)
            throws NdTemplateException {
        BeanBinding result;
        if (element instanceof NdTemplateParameterList) {
            result = createListBinding((NdTemplateParameterList) element);
        } else {
            result = createElementBinding(element);
        }
        return result;
    }

    /**
     * Generation is attempted first and runs again on every call, with its reflective lookups; the
     * registered tables are consulted only when nothing can be generated.
     */
    private BeanBinding findOrCreateBinding(final NdTemplateElement element, final boolean root)
            throws NdTemplateException {
        BeanBinding bean = createBinding(element);
        if (bean == null) {
            bean = findBeanForAny(element, root);
        } else {
            // Generated bindings are recorded by bean class name so reverse lookups can find them;
            // a later generation for the same class replaces the entry, e.g. all generic bindings
            // share the instance node class name, so only the last is kept.
            beansByClass.put(bean.beanClass.getName(), bean);
        }
        return bean;
    }

    /**
     * Derives the node classes passed to NdInstanceNodeType from the element kind; the list check
     * precedes the parameter and template checks.
     */
    private static Class[] getConstructorParameterTypes(final NdTemplateElement e)
            throws NdTemplateException {
        Class[] types;
        if (e instanceof NdTemplateParameterList) {
            final NdTemplateParameterList list = (NdTemplateParameterList) e;
            if (!NdInnovatorModelUtil.isTemplateList(list)) {
                // A valued non-template list gets two classes, value and object, e.g. a selection
                // gives the value selection node then the object selection node.
                if (list.isValued()) {
                    if (list.isSelection()) {
                        types = new Class[] { NdInstanceNode.objectValueSelectionNodeClass,
                                NdInstanceNode.objectSelectionNodeClass };
                    } else {
                        types = new Class[] { NdInstanceNode.objectValueListNodeClass,
                                NdInstanceNode.objectModifiableListNodeClass };
                    }
                } else {
                    if (list.isSelection()) {
                        types = new Class[] { NdInstanceNode.objectSelectionNodeClass };
                    } else {
                        types = new Class[] { NdInstanceNode.objectModifiableListNodeClass };
                    }
                }
            } else {
                // Template lists get one class; a non-selection template list uses the plain list
                // node class rather than the modifiable one.
                if (list.isSelection()) {
                    types = new Class[] { NdInstanceNode.objectSelectionNodeClass };
                } else {
                    types = new Class[] { NdInstanceNode.objectListNodeClass };
                }
            }
        } else if (e instanceof NdTemplateParameter) {
            final NdTemplateParameter param = (NdTemplateParameter) e;
            // Valued parameters and templates get the object value node class; non-valued ones get
            // an empty array.
            if (param.isValued()) {
                types = new Class[] { NdInstanceNode.objectValueNodeClass };
            } else {
                types = new Class[] {};
            }
        } else if (e instanceof NdTemplate) {
            final NdTemplate template = (NdTemplate) e;
            if (template.isValued()) {
                types = new Class[] { NdInstanceNode.objectValueNodeClass };
            } else {
                types = new Class[] {};
            }
        } else {
            types = new Class[] {};
        }
        return types;
    }

    /**
     * Suffix that every element node class name is assumed to end with; getListNodeClassName
     * strips its length off the short name.
     */
    public static final String NODE_SUFFIX = "Node";
    public static final String ROOT_NODE_SUFFIX = "RootNode";

    /**
     * An empty package yields the class name alone; otherwise, for example, "a.b" and "C" give
     * "a.b.C".
     */
    public static String joinQualifiedName(final String packageName, final String className) {
        return packageName.length() > 0 ? new StringBuffer().append(packageName).append('.')
                .append(className).toString() : className;
    }

    /**
     * Template lists map to fixed node class names; other lists replace the element node's
     * trailing four characters with "List" or "Selection" plus "Node".
     */
    static String getListNodeClassName(final NdTemplateParameterList list, String elementClass)
            throws NdTemplateException {
        String listNodeClass = null;
        if (!NdInnovatorModelUtil.isTemplateList(list)) {
            final String shortElementClass = NdBeanInfo.getShortClassName(elementClass);
            final String packageName = NdBeanInfo.getPackageName(elementClass);
            // The last NODE_SUFFIX.length() characters are cut without checking that they read
            // "Node"; a short name below four characters throws StringIndexOutOfBoundsException.
            final String shortListNodeClass = new StringBuffer()
                    .append(shortElementClass.substring(0,
                            shortElementClass.length() - NODE_SUFFIX.length())).toString();
            String listNodeSuffix;
            if (list.isSelection()) {
                listNodeSuffix = "Selection";
            } else {
                listNodeSuffix = "List";
            }
            // Example: with package "pkg" and short name "OrderNode", the base becomes "Order",
            // and a non-selection list gives "pkg.OrderListNode".
            listNodeClass = joinQualifiedName(packageName, shortListNodeClass + listNodeSuffix
                    + NODE_SUFFIX);
        } else {
            // Both fixed names are loaded by Class.forName in createListBinding, so those classes
            // must exist.
            if (list.isSelection()) {
                listNodeClass = "com.quarilix.template.deploy.NdTemplateSelectionNode";
            } else {
                listNodeClass = "com.quarilix.template.deploy.NdTemplateListNode";
            }
        }
        return listNodeClass;
    }

    /**
     * Maps wrapper classes to their primitive classes, e.g. Integer to int and Void to void;
     * String and every other class come back unchanged.
     */
    static Class toPrimitiveType(final Class valueClass) {
        Class result;
        if (valueClass.equals(voidClass)) {
            result = void.class;
        } else if (valueClass.equals(booleanClass)) {
            result = boolean.class;
        } else if (valueClass.equals(byteClass)) {
            result = byte.class;
        } else if (valueClass.equals(shortClass)) {
            result = short.class;
        } else if (valueClass.equals(integerClass)) {
            result = int.class;
        } else if (valueClass.equals(longClass)) {
            result = long.class;
        } else if (valueClass.equals(floatClass)) {
            result = float.class;
        } else if (valueClass.equals(doubleClass)) {
            result = double.class;
        } else if (valueClass.equals(characterClass)) {
            result = char.class;
        } else if (valueClass.equals(stringClass)) {
            // String is mapped to itself so the value node table can match it directly.
            result = stringClass;
        } else {
            // Non-wrapper classes such as NdDate fall through unchanged.
            result = valueClass;
        }
        return result;
    }

    /**
     * Returns the built-in value node class name for a primitive-mapped value class, or null when
     * none exists.
     */
    static String getValueNodeClassName(final Class valueClass) throws NdTemplateException {
        Class nodeClass = null;
        if (valueClass.equals(boolean.class)) {
            nodeClass = NdInstanceNode.booleanValueNodeClass;
        } else if (valueClass.equals(long.class)) {
            // Only long and double have numeric nodes; int, short, byte, float and char return
            // null, so their values need registered beans.
            nodeClass = NdInstanceNode.integerValueNodeClass;
        } else if (valueClass.equals(double.class)) {
            nodeClass = NdInstanceNode.realValueNodeClass;
        } else if (valueClass.equals(stringClass)) {
            nodeClass = NdInstanceNode.stringValueNodeClass;
        } else if (valueClass.equals(dateClass)) {
            nodeClass = NdInstanceNode.dateValueNodeClass;
        } else if (valueClass.equals(timeClass)) {
            nodeClass = NdInstanceNode.timeValueNodeClass;
        } else if (valueClass.equals(timestampClass)) {
            nodeClass = NdInstanceNode.timestampValueNodeClass;
        } else if (valueClass.equals(durationClass)) {
            nodeClass = NdInstanceNode.durationValueNodeClass;
        } else if (valueClass.equals(moneyAmountClass)) {
            nodeClass = NdInstanceNode.moneyAmountValueNodeClass;
        } else if (valueClass.equals(objectClass)) {
            nodeClass = NdInstanceNode.objectValueNodeClass;
        }
        return nodeClass == null ? null : nodeClass.getName();
    }

    /**
     * Reports only a generated bean class; structured templates and elements with no generated
     * binding give null, and nothing is recorded in the tables.
     */
    static String getBeanClassName(final NdTemplateElement element) throws NdTemplateException {
        String className = null;
        BeanBinding beanBinding = createBinding(element);
        if (beanBinding != null) {
            className = beanBinding.beanClass.getName();
        }
        return className;
    }

    /**
     * Only a top-level structured template, one with no containing template, can be a root; its
     * bean constructor then takes the instantiation class.
     */
    static Class findBeanClassRoot(final NdTemplateElement element) throws NdTemplateException {
        Class result = null;
        if (element instanceof NdStructuredTemplate) {
            NdStructuredTemplate t = (NdStructuredTemplate) element;
            // A nested structured template leaves the result null and reaches the exception below.
            if (t.getContainingTemplate() == null) {
                result = instantiationClass;
            }
        }
        if (result == null) {
            throw new NdTemplateException(NdStrings.formatWithOne(
                    "TemplateCannotBeARootTemplate", NdInnovatorModelUtil
                            .getTemplateName(element)));
        }
        return result;
    }

    /**
     * Chooses the instance class a bean constructor must accept, from the element kind; parameters
     * recurse into their templates until a template kind is reached.
     */
    static Class getInstanceBaseClass(final NdTemplateElement element) throws NdTemplateException {
        Class instanceClass;
        if (element instanceof NdStructuredTemplate) {
            instanceClass = structuredInstanceClass;
        } else if (element instanceof NdValuedTemplate) {
            final NdValuedTemplate valuedTemplate = (NdValuedTemplate) element;
            // Value type 1 templates take the plain instantiation element class; all other value
            // types take the valued instance class.
            if (valuedTemplate.getValueType() == 1) {
                instanceClass = instantiationElementClass;
            } else {
                instanceClass = valuedInstanceClass;
            }
        } else if (element instanceof NdTemplateParameterList) {
            // Lists are checked before plain parameters, so a list takes the list instance class
            // rather than recursing through its template.
            instanceClass = instantiationListClass;
        } else if (element instanceof NdTemplateParameter) {
            final NdTemplateParameter param = (NdTemplateParameter) element;
            // resolve parameter
            instanceClass = getInstanceBaseClass(param.getTemplate());
        } else {
            instanceClass = instantiationElementClass;
        }
        return instanceClass;
    }

    /**
     * Registering again for the same template and root flag replaces the earlier binding in the
     * structured table.
     */
    public void registerStructuredBean(final Class beanClass, NdStructuredTemplate template,
            final String[] keys, final String[] values) throws NdTemplateException {
        validateBeanClass(beanClass, template);
        getInstanceBaseClass(template);
        Class parameterType;
        boolean root;
        // Beans assignable to the root instance node class are registered as root, which needs a
        // top-level template and an instantiation constructor parameter.
        if (NdBaseObject.isAssignableFrom(rootInstanceNodeClass, beanClass)) {
            // register as root bean
            parameterType = findBeanClassRoot(template);
            root = true;
        } else {
            // register as non-root bean
            parameterType = getInstanceBaseClass(template);
            root = false;
        }
        final Constructor constructor = getBeanConstructor(beanClass, parameterType, template);
        final BeanBinding binding = new BeanBinding(template, beanClass, constructor, keys, values);
        // The root flag in the key must match the one unregisterBean recomputes from the bean
        // class, or removal misses this entry.
        structuredBeans.put(new TemplateKey(template, root), binding);
        beansByClass.put(beanClass.getName(), binding);
    }

    /**
     * Rejects bean classes that fail NdBaseObject.isAssignableFrom against the instance node
     * class, before any constructor lookup.
     */
    private void validateBeanClass(final Class beanClass, final NdTemplateElement template)
            throws NdTemplateException {
        if (!NdBaseObject.isAssignableFrom(NdInstanceNode.instanceNodeClass, beanClass)) {
            throw new NdTemplateException(NdStrings.formatWithThree(
                    "BeanClassMustExtendInstanceNode", beanClass.getName(), NdInnovatorModelUtil
                            .getTemplateName(template),
                    NdInstanceNode.instanceNodeClass.getName()));
        }
    }

    /**
     * Registers a bean for every value type 0 template sharing a service class, since the key is
     * the class name and not the template.
     */
    public void registerValuedBean(final Class beanClass, final NdValuedTemplate template)
            throws NdTemplateException {
        validateBeanClass(beanClass, template);
        final NdValuedTemplate vt = template;
        // Any value type other than 0 is refused.
        if (vt.getValueType() == 0) {
            final Class instanceClass = getInstanceBaseClass(template);
            final Constructor ctr = getBeanConstructor(beanClass, instanceClass, template);
            final BeanBinding b = new BeanBinding(template, beanClass, ctr);
            final ValueProviderInfo info = vt.getProviderTypeInfo();
            // Keyed like findBeanForElement's lookup, e.g. a Short service class is stored under
            // "short".
            valuedBeans.put(toPrimitiveType(info.getServiceClass()).getName(), b);
            beansByClass.put(beanClass.getName(), b);
        } else {
            throw new NdTemplateException(NdStrings
                    .getString("IllegalToRegisterBeanForValueTemplateOfTypeTemplate"));
        }
    }

    /**
     * The element bean must already be registered, so the element's structured or valued bean has
     * to be registered before its list bean.
     */
    public void registerListBean(final Class beanClass, final NdTemplateParameterList list)
            throws NdTemplateException {
        validateBeanClass(beanClass, list);
        final Class instanceClass = getInstanceBaseClass(list);
        final Constructor ctr = getBeanConstructor(beanClass, instanceClass, list);
        BeanBinding b;
        final NdTemplateParameterList p = list;
        // The constructor is resolved before any of the checks below, so a missing constructor
        // fails first.
        if (p.isValued()) {
            // A direct value type 1 template is refused, and after resolution only value type 0 is
            // accepted.
            if (((NdValuedTemplate) p.getTemplate()).getValueType() == 1) {
                throw new NdTemplateException(NdStrings
                        .getString("IllegalToRegisterBeanForValueTemplateOfTypeTemplate"));
            }
            final ValueProviderInfo info = p.getResolvedTypeInfo();
            NdValuedTemplate vt = info.getTemplate();
            if (vt.getValueType() != 0) {
                throw new NdTemplateException(NdStrings
                        .getString("IllegalToRegisterBeanForValueTemplateOfTypeTemplate"));
            }
            // The element binding is looked up with the same primitive-mapped key used by
            // registerValuedBean.
            final BeanBinding e = (BeanBinding) valuedBeans.get(toPrimitiveType(
                    info.getServiceClass()).getName());
            if (e != null) {
                b = new BeanBinding(p, beanClass, e, ctr);
                if (p.isSelection()) {
                    // Valued list and selection beans are stored under the element bean's class
                    // name.
                    selectionBeans.put(e.beanClass.getName(), b);
                } else {
                    listBeans.put(e.beanClass.getName(), b);
                }
            } else {
                throw new NdTemplateException(NdStrings.formatWithOne(
                        "BeanForListElementTypeNotRegistered", NdInnovatorModelUtil
                                .getTemplateName(list)));
            }
        } else {
            NdTemplate t = p.getTemplate();
            final BeanBinding e;
            if (t instanceof NdStructuredTemplate) {
                // Non-valued lists resolve their element through a non-root key, so a
                // root-registered structured bean is not found here.
                e = (BeanBinding) structuredBeans.get(new TemplateKey(t));
            } else {
                throw new NdTemplateException(NdStrings.formatWithOne(
                        "UnsupportedRegisterBeanForTemplate", NdInnovatorModelUtil
                                .getTemplateName(list)));
            }
            if (e != null) {
                b = new BeanBinding(p, beanClass, e, ctr);
                if (p.isSelection()) {
                    selectionBeans.put(e.beanClass.getName(), b);
                } else {
                    listBeans.put(e.beanClass.getName(), b);
                }
            } else {
                throw new IllegalArgumentException(NdStrings.formatWithOne(
                        "BeanForListElementTypeNotRegistered", NdInnovatorModelUtil
                                .getTemplateName(list)));
            }
        }
        // Reached only after one of the two branches has assigned b; every other path throws.
        beansByClass.put(beanClass.getName(), b);
    }

    /**
     * An unknown bean class is ignored; otherwise the binding is removed from the class index and
     * then from its kind-specific table.
     */
    public void unregisterBean(final Class beanClass) {
        // get by class
        BeanBinding bb = (BeanBinding) beansByClass.remove(beanClass.getName());
        if (bb != null) {
            NdTemplateElement element = bb.element;
            if (element instanceof NdTemplateParameterList) {
                // remove from the list/selection beans by parent bean class name
                boolean isSelection = ((NdTemplateParameterList) element).isSelection();
                if (isSelection) {
                    // The list and selection tables are keyed by the element binding's class name,
                    // so the parent must be present; every list binding made by the list
                    // constructor has one.
                    selectionBeans.remove(bb.parent.beanClass.getName());
                } else {
                    listBeans.remove(bb.parent.beanClass.getName());
                }
            } else if (element instanceof NdStructuredTemplate) {
                // The root flag is recomputed from the bean class the same way
                // registerStructuredBean chose it, so the rebuilt key matches the stored one.
                boolean isRootTemplate = NdBaseObject
                        .isAssignableFrom(rootInstanceNodeClass, beanClass);
                structuredBeans.remove(new TemplateKey((NdStructuredTemplate) element,
                        isRootTemplate));
            } else if (element instanceof NdValuedTemplate) {
                // Valued bindings are removed by value through the values view, since their key is
                // a value class name not kept in the binding; Hashtable's values view removes one
                // matching entry.
                valuedBeans.values().remove(bb);
            } else {
                // Every other element kind reaches this assertion.
                NdBaseObject.assert_(false);
            }
        }
    }

    /**
     * Returns null when no binding exists; like findOrCreateBinding, it may record a generated
     * binding in the class index.
     */
    public Class findBeanClass(final NdTemplateElement element, final boolean root)
            throws NdTemplateException {
        Class result = null;
        BeanBinding bean = findOrCreateBinding(element, root);
        if (bean != null) {
            result = bean.beanClass;
        }
        return result;
    }

    /**
     * Throws IllegalArgumentException when the class has no binding in the class index.
     */
    public NdTemplateElement getElementForClass(final Class beanClass) {
        NdTemplateElement element = findElementForClass(beanClass);
        if (element == null) {
            throw new IllegalArgumentException(NdStrings.formatWithOne(
                    "ClassIsNotARegisteredTemplateBeanClass", beanClass.getName()));
        }
        return element;
    }

    public NdTemplateElement findElementForClass(final Class beanClass) {
        String name = beanClass.getName();
        return findElementForClassName(name);
    }

    /**
     * Searches only the class index, which holds registered bindings plus generated ones recorded
     * by earlier lookups; returns null otherwise.
     */
    public NdTemplateElement findElementForClassName(final String className) {
        NdTemplateElement element = null;
        BeanBinding binding = (BeanBinding) beansByClass.get(className);
        if (binding != null) {
            element = binding.element;
        }
        return element;
    }

    /**
     * Throws for an unknown class name, but returns null for any binding that was not made by
     * registerStructuredBean.
     */
    Hashtable getPropertyMapForClass(final String beanClassName) {
        final BeanBinding binding = (BeanBinding) beansByClass.get(beanClassName);
        if (binding != null) {
            return binding.propertyMap;
        } else {
            throw new IllegalArgumentException(NdStrings.formatWithOne(
                    "ClassIsNotARegisteredTemplateBeanClass", beanClassName));
        }
    }

}
