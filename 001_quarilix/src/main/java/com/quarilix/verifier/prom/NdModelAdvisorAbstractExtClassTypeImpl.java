/*
 * Models an external class type for the verifier and resolves its superclass, interfaces, methods
 * and properties through the shared verification context, caching each result on first use.
 * getProperties flattens custom, own, interface and superclass properties into one array and fills
 * a name map from it. findProperty and _findProperty read that map and fall back to static and
 * instance lookups on the external class. getDefaultProperty registers the value property under
 * "$value". getAllInheritedTypes walks superclasses and interfaces breadth-first and adds the
 * context's object type at the root of each chain.
 */
package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelMethodType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class NdModelAdvisorAbstractExtClassTypeImpl extends
        NdModelAdvisorAbstractTypeImpl implements NdModelExtClassType {

    protected NdModelAdvisorAbstractExtClassTypeImpl(NdVerificationAdvisorContextImpl context,
            int flags, NdPromClass externalClass) {
        // Bit 0x20 is added to the caller's flags here and in the adapter-source constructor, but
        // not in the descriptor-only one.
        super(flags | 0x20, externalClass);

        methods = null;
        _context = context;
        superClassType = null;
        superResolved = false;
        interfaceTypes = null;
        propertyMap = null;
    }

    protected NdModelAdvisorAbstractExtClassTypeImpl(NdVerificationAdvisorContextImpl context,
            int flags, NdExternalTypeDescriptor implClass) {
        // With only a descriptor, the base leaves externalClass null, so the superclass,
        // interface, default-property and static/instance lookups below that need it yield null or
        // empty.
        super(flags, implClass);

        methods = null;
        _context = context;
        superClassType = null;
        superResolved = false;
        interfaceTypes = null;
        propertyMap = null;
    }

    protected NdModelAdvisorAbstractExtClassTypeImpl(NdVerificationAdvisorContextImpl context,
            int flags, NdModelPromAdapterType source) {
        super(flags | 0x20, source);

        methods = null;
        _context = context;
        superClassType = null;
        superResolved = false;
        interfaceTypes = null;
        propertyMap = null;
    }

    public NdModelExtClassType getSuperClass()
            throws NdVerificationContextException {
        // superResolved makes even a null result stick, so the context is asked once and a missing
        // or non-class superclass stays null.
        NdModelExtClassType result = superClassType;

        if (!superResolved && result == null && this.externalClass != null) {
            NdPromClass superClass = (NdPromClass)externalClass
                .getSuperclass();

            if (superClass != null) {
                // The superclass is found by name in the context and accepted only if it resolves
                // to an external class type.
                NdModelType type = _context.getType(superClass.getName());

                if (type != null) {
                    if (type.isExternalClass()) {
                        result = (NdModelExtClassType)type;
                    }
                }
            }

            superClassType = result;
            superResolved = true;
        }

        return result;
    }

    public boolean isInterface() {
        return this.externalClass != null && this.externalClass.isInterface();
    }

    public NdModelExtClassType[] getInterfaces()
            throws NdVerificationContextException {
        // Built once. Every declared interface must resolve in the context to an external class
        // type, otherwise an error is thrown that names the interface, or the resolved type if it
        // exists. Without an external class or declared interfaces the shared empty array is used.
        if (this.interfaceTypes == null) {
            NdExternalClass[] interfaces = null;

            if (externalClass != null) {
                interfaces = externalClass.getDeclaredInterfaces();

                if (interfaces != null) {
                    interfaceTypes = new NdModelAdvisorAbstractExtClassTypeImpl[interfaces.length];

                    for (int i = 0; i < interfaces.length; i++) {
                        NdModelType type = _context
                            .getType(interfaces[i].getName());

                        if (type == null || !type.isExternalClass()) {
                                throw new NdVerificationContextException(NdModelSemanticErrorHelper
                                        .aggregatedTypeExpectedError(null, type == null ? interfaces[i].getName() : type.getTypeName()));
                        } else {
                            interfaceTypes[i] = (NdModelAdvisorAbstractExtClassTypeImpl)type;
                        }
                    }
                }
            }

            if (interfaces == null) {
                interfaceTypes = EMPTY_TYPES;
            }
        }

        return interfaceTypes;
    }

    public NdModelExtClassType[] getAllInheritedTypes()
            throws NdVerificationContextException {
        if (this.allInheritedTypes == null) {
            LinkedList openSet = new LinkedList();
            HashSet closedSet = new HashSet();
            openSet.add(this);
            NdModelType objectType = _context.getObjectType();

            while (!openSet.isEmpty()) {
                NdModelExtClassType item = (NdModelExtClassType)openSet.remove(0);
                NdModelExtClassType superType = item.getSuperClass();

                if (superType != null) {
                    openSet.add(superType);
                } else if (item != objectType) {
                    openSet.add(objectType);
                }

                NdModelExtClassType[] interfaces = item.getInterfaces();
                for (int i = 0; i < interfaces.length; i++) {
                    openSet.add(interfaces[i]);
                }

                // The starting type is walked but never counted among its own inherited types.
                if (item != this) {
                    closedSet.add(item);
                }
            }

            if (closedSet.size() > 0) {
                this.allInheritedTypes = new NdModelAdvisorAbstractExtClassTypeImpl[closedSet.size()];
                closedSet.toArray(this.allInheritedTypes);
            } else {
                this.allInheritedTypes = EMPTY_TYPES;
            }
        }

        return this.allInheritedTypes;
    }

    public NdModelMethodType[] getMethods()
            throws NdVerificationContextException {
        // Fetched once from the context and reused on later calls.
        if (methods == null) {
            methods = _context.getMethods(this);
        }

        return methods;
    }

    /**
     * Defaults to none; subclasses override it, and getProperties puts what it returns ahead of
     * everything else.
     */
    protected NdModelProperty[] getCustomProperties()
            throws NdVerificationContextException {
        return NO_PROPERTIES;
    }

    protected NdModelProperty findCustomProperty(String name)
            throws NdVerificationContextException {
        //null means no name found
        return null;
    }

    /**
     * Collects custom properties first. Then, from this class up the superclass chain, it adds
     * each class's own properties followed by those of its direct interfaces. The map is filled in
     * that order and keeps the first entry of a name, so a subclass's property hides the inherited
     * one of the same name.
     */
    public NdModelProperty[] getProperties()
            throws NdVerificationContextException {
        if (this.properties == null) {
            List propList = new ArrayList();
            NdModelExtClassType type = this;
            // The properties are gathered as arrays in lookup order and joined only afterwards.
            NdModelProperty[] customProps = getCustomProperties();

            if (customProps.length > 0) {
                propList.add(customProps);
            }

            // The loop climbs getSuperClass until it returns null; interfaces of interfaces are
            // not visited.
            while (type != null) {
                NdModelProperty[] typeProps = _context.getProperties(type);

                if (typeProps.length > 0) {
                    propList.add(typeProps);
                }

                NdModelExtClassType[] interfaces = type.getInterfaces();

                for (int i = 0; i < interfaces.length; i++) {
                    NdModelProperty[] interfaceProps = _context.getProperties(interfaces[i]);

                    if (interfaceProps.length > 0) {
                        propList.add(interfaceProps);
                    }
                }

                type = type.getSuperClass();
            }

            // The first pass sums the lengths so the array is allocated once: custom 2, own 3 and
            // one interface with 1 give 6 slots.
            int size = 0;
            for (int i = 0, len = propList.size(); i < len; i++) {
                NdModelProperty[] props = (NdModelProperty[])propList.get(i);
                size += props.length;
            }

            this.properties = new NdModelProperty[size];

            int ofs = 0;
            for (int i = 0, len = propList.size(); i < len; i++) {
                NdModelProperty[] props = (NdModelProperty[])propList.get(i);
                System.arraycopy(props, 0, this.properties, ofs, props.length);
                ofs += props.length;
            }

            if (propertyMap == null) {
                initPropertyMap();
            }

            // Names already in the map, such as "$object" or a "$value" set earlier, keep their
            // entry.
            for (int i = 0; i < properties.length; i++) {
                if (!propertyMap.containsKey(properties[i].getName())) {
                    propertyMap.put(properties[i].getName(), properties[i]);
                }
            }

            // Called for its effect of registering "$value" in the map.
            getDefaultProperty();
        }

        return this.properties;
    }

    public NdModelProperty getDefaultProperty()
            throws NdVerificationContextException {
        // The sentinel tells "not computed yet" apart from a computed null result. The field is
        // set to null first, so any path that finds nothing leaves null.
        if (this.defaultProperty == UNSET_DEFAULT_PROPERTY) {
            defaultProperty = NO_DEFAULT_PROPERTY;
            if (this.externalClass != null) {
                NdExternalValueProperty valueProp = this.externalClass
                    .getDeclaredValueProperty();

                if (valueProp != null) {
                    String aliasedName = valueProp.getAliasedPropertyName();
                    // An aliased name goes through findProperty, so it may be a dotted path, and
                    // it must resolve or an error is thrown.
                    if (aliasedName != null) {
                        defaultProperty = findProperty(aliasedName);
                        if (defaultProperty == null) {
                            throw NdModelSemanticErrorHelper
                                    .defaultPropertyExpectedError(aliasedName, getTypeName());
                        }
                    } else {
                        NdModelProperty valueProperty = _context
                            .createProperty(this, valueProp);

                        // A value property whose type is this class itself is not used as the
                        // default.
                        if (valueProperty.getType() != this) {
                            defaultProperty = valueProperty;
                        }
                    }

                    if (propertyMap == null) {
                        initPropertyMap();
                    }

                    // A plain put, so "$value" replaces any earlier entry, and it may map to null.
                    propertyMap.put("$value",
                        defaultProperty);
                } else if (getSuperClass() != null) {
                    // With no value property of its own, the class takes its superclass's default
                    // property.
                    defaultProperty = getSuperClass().getDefaultProperty();

                    if (propertyMap == null) {
                        initPropertyMap();
                    }

                    propertyMap.put("$value",
                        defaultProperty);
                }
            }
        }

        return defaultProperty;
    }

    public NdModelMethodType findMethod(String name, NdModelType[] signature)
            throws NdVerificationContextException {
        NdModelMethodType result = null;

        // The cache is created empty on the first call, so the first lookup always goes to the
        // external class.
        if (this.methodCache != null) {
            NdModelAdvisorFunctionalTypeImpl.Signature key =
                new NdModelAdvisorFunctionalTypeImpl.Signature(this._context, name, signature);
            result = (NdModelMethodType)methodCache.get(key);
        } else {
            this.methodCache = new HashMap();
        }

        if (result == null) {
            NdExternalClassMapper mapper = _context.externalClassMapper();
            // Each signature type must be an adapter type that has an implementation class;
            // getImplementationClass throws otherwise.
            NdExternalTypeDescriptor[] sigArray = new NdExternalTypeDescriptor[signature.length];

            for (int i = 0; i < sigArray.length; i++) {
                sigArray[i] = ((NdModelPromAdapterType)signature[i])
                    .getImplementationClass();
            }

            try {
                NdExternalMethod method = externalClass.lookupMethod(mapper,
                        name, sigArray);

                if (method != null) {
                    result = _context.createMethodType(this, method);
                }

                if (result != null) {
                    this.methodCache.put(name, result);
                }
            } catch (NdAmbiguousMethodException ex) {
                throw NdModelSemanticErrorHelper.methodSignatureAmbiguousError(name,
                        getTypeName());
            } catch (RuntimeException ex) {
                throw NdModelSemanticErrorHelper.methodAccessError(name,
                        getTypeName(), ex);
            } catch (NoSuchMethodException ex) {
            }
        }

        return result;
    }

    public NdModelProperty findProperty(String name)
            throws NdVerificationContextException {
        NdModelProperty result = null;
        // "a.b" resolves "a" on this class, then "b" on the class type of "a"; a segment that is
        // not found makes the whole result null.
        String[] names = splitPath(name);

        result = _findProperty(names[0]);
        if (result != null) {
            NdModelType type = result.getType();

            if (names.length > 1 && type.isExternalClass()) {
                for (int i = 1; i < names.length; i++) {
                    NdModelAdvisorAbstractExtClassTypeImpl typeSpec = (NdModelAdvisorAbstractExtClassTypeImpl)type;

                    result = typeSpec._findProperty(names[i]);
                    if (result == null) {
                        type = null;
                        break;
                    } else {
                        type = result.getType();
                    }
                }
            }
        }

        return result;
    }

    public NdModelProperty _findProperty(String name)
            throws NdVerificationContextException {
        NdModelProperty result = null;

        // The first lookup builds the property array and map through getProperties.
        if (propertyMap != null) {
            result = (NdModelProperty)propertyMap.get(name);
        } else {
            getProperties();
            result = (NdModelProperty)propertyMap.get(name);
        }

        // When the name is not in the map, a static property and then an instance property are
        // looked up, and each one found is cached. If both exist, the instance property replaces
        // the static one.
        if (result == null && externalClass != null) {
            NdExternalProperty staticProp = externalClass
                .lookupStaticProperty(name);

            if (staticProp != null) {
                result = _context.createProperty(this, staticProp);
                propertyMap.put(name, result);
            }

            NdExternalProperty instanceProp = externalClass
                .lookupProperty(name);

            if (instanceProp != null) {
                result = _context.createProperty(this, instanceProp);
                propertyMap.put(name, result);
            }
        }

        return result;
    }

    protected NdVerificationAdvisorContextImpl _context;
    protected NdModelMethodType[] methods;
    protected NdModelProperty[] properties;
    private boolean superResolved;
    private NdModelExtClassType superClassType;
    private NdModelAdvisorAbstractExtClassTypeImpl interfaceTypes[];
    private Map methodCache;
    private Map propertyMap;
    private NdModelProperty defaultProperty = UNSET_DEFAULT_PROPERTY;
    private NdModelAdvisorAbstractExtClassTypeImpl[] allInheritedTypes;

    private void initPropertyMap() {
        // The map always starts with "$object", a property whose type is this class.
        propertyMap = new HashMap();

        propertyMap.put("$object", new NamedTypeProperty("$object", this));
    }

    /**
     * Counts the tokens first, then cuts them: "a.bc" gives "a" and "bc". At the dot the token
     * length excludes the dot; at the last character it keeps that character. An empty path gives
     * an empty array.
     */
    private String[] splitPath(String path) {
        int pathLen = path.length();
        char[] pathBuf = path.toCharArray();
        int count = 0;
        int tokenStart = 0;
        int tokenLen = 0;

        for (int i = 0; i < pathLen; i++) {
            if (pathBuf[i] == '.' || i + 1 == pathLen) {
                count++;
            }
        }

        String[] result = new String[count];

        count = 0;
        for (int i = 0; i < pathLen; i++) {
            tokenLen++;

            if (pathBuf[i] == '.' || i + 1 == pathLen) {
                int len = i + 1 < pathLen ? tokenLen - 1 : tokenLen;
                result[count] = new String(pathBuf, tokenStart, len);
                tokenStart = i + 1;
                tokenLen = 0;
                count++;
            }
        }

        return result;
    }

    /**
     * A unique instance compared by identity and meaning "default property not computed yet".
     */
    private static final NdModelProperty UNSET_DEFAULT_PROPERTY = new NamedTypeProperty(null, null);

    /**
     * Null, meaning the lookup has been done and there is no default property.
     */
    private static final NdModelProperty NO_DEFAULT_PROPERTY = null;
    protected static final NdModelProperty[] NO_PROPERTIES = new NdModelProperty[0];

    private static final NdModelAdvisorAbstractExtClassTypeImpl[] EMPTY_TYPES =
        new NdModelAdvisorAbstractExtClassTypeImpl[0];

    /**
     * A minimal property whose type is the class it names; it backs the "$object" entry and the
     * unset sentinel.
     */
    private static class NamedTypeProperty implements NdModelProperty {

        NamedTypeProperty(String name, NdModelExtClassType instanceType)
        {
            this.instanceType = instanceType;
            this.name = name;
        }

        public NdModelExtClassType getInstanceType() {
            return instanceType;
        }

        public String getName() {
            return name;
        }

        public NdModelType getType() {
            return instanceType;
        }

        private final NdModelExtClassType instanceType;
        private final String name;
    }
}
