/*
 * Wraps an external class so that the methods, properties, interfaces and superclass it reports
 * come back as wrapper objects from a BomRegistry rather than as raw members. Each member kind has
 * a lazily filled map from raw member to wrapper, keyed by the raw object. It also has an array
 * covering all declared members, which reuses wrappers from the map so that one raw member maps to
 * one wrapper. Method caches are tied to a change stamp from NdAdvisorExternalJavaClass and are
 * rebuilt when that stamp reports a change or after releaseResources; property, static property,
 * interface and value property caches are built once per object. Descriptive queries such as name,
 * flags and binding pass straight to the wrapped class.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.java.NdAdvisorExternalJavaClass;
import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdBoundExternalClass;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalClassWrapper;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.objects.base.NdInconsistentMethodSignatureException;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitializer;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;

import java.util.Hashtable;

/**
 * Abstract, and instances come only through the package-private constructor, so only code in this
 * package builds one.
 */
public abstract
class BomClassWrapper
implements NdPromClass, NdExternalClassWrapper {
    /**
     * Registry that creates every wrapper and resolves classes for which wrapClass returns null.
     */
    private BomRegistry bomContext;
    private NdExternalClass wrappedClass;
    /**
     * Maps each accessible raw static property to its wrapper; null until ensureStaticProperties
     * first runs.
     */
    private Hashtable staticPropertyMap;
    private NdExternalProperty[] allStaticProperties;
    /**
     * Maps each accessible raw method to its wrapper; null until ensureMethods runs, and null
     * again after clearCaches.
     */
    private Hashtable methodMap;
    private NdExternalMethod[] allDeclaredMethods;
    private NdExternalClass[] declaredInterfaces;
    private Hashtable propertyMap;
    private NdExternalProperty[] allProperties;
    private NdExternalValueProperty declaredValueProperty;
    private NdExternalValueProperty allDeclaredValueProperty;
    /**
     * Stamp taken at construction and at each method cache rebuild; hasChanged compares against it
     * to decide whether the method caches are stale.
     */
    private Object changeStamp;
    
    BomClassWrapper(BomRegistry bomContext, NdExternalClass wrappedClass) {
        this.bomContext = bomContext;
        this.wrappedClass = wrappedClass;
        // Taking the stamp here means the first method access compares against the state at
        // construction.
        changeStamp = NdAdvisorExternalJavaClass.getChangeStamp(this);
    }

    public BomRegistry getBomContext() {
        return bomContext;
    }
    
    /* package */ 
    NdExternalClass getWrappedClassRaw() {
        return wrappedClass;
    }
    
    public NdExternalClass getWrappedClass() {
        return getWrappedClassRaw();
    }
    
    public String getName() {
        return wrappedClass.getName();
    }
    
    public NdExternalTypeDescriptor getImplementationClass() {
        return wrappedClass.getImplementationClass();
    }
    
    public NdExternalClass getSuperclass() {
        NdPromClass superClass = null;
        NdExternalClass virtualSuper = wrappedClass.getSuperclass();
        if (virtualSuper != null) {
            // The registry may return null for a superclass it does not wrap, and the fallback
            // then looks the class up by its implementation type; a class with no superclass gives
            // null.
            superClass = bomContext.wrapClass(wrappedClass.getSuperclass());
            if (superClass == null) {
                superClass = bomContext.findPromClass(virtualSuper.getImplementationClass());
            }
        }
        return superClass;
    }
    
    public NdExternalMethod[] getDeclaredMethods() {
        try {
            ensureMethods();
        } catch (NdInconsistentMethodSignatureException e) {
            throw new NdRomRuntimeException(e);
        }
        // Walks the raw declared methods rather than the map, so the order follows the wrapped
        // class; a declared method with no map entry yields a null slot.
        NdExternalMethod[] wrappedMethods = getWrappedClassRaw().getDeclaredMethods();
        NdExternalMethod[] bomMethods = new NdExternalMethod[wrappedMethods.length];
        for (int i = 0; i < wrappedMethods.length; i++) {
            bomMethods[i] = (NdExternalMethod)methodMap.get(wrappedMethods[i]);
        }
        return bomMethods;
    }

    /**
     * Only the two method caches are dropped; the property, static property, interface and value
     * property caches keep their contents.
     */
    private void clearCaches() {
            methodMap = null;
            allDeclaredMethods = null;
         }

    /**
     * Drops the cached wrappers, so the next access rebuilds them.
     */
    void releaseResources() {
        clearCaches();
    }

    private void ensureMethods() throws NdInconsistentMethodSignatureException {
        // Rebuilds when the map was never built or when the stamp says the class has changed since
        // the last build.
        if (methodMap == null || (NdAdvisorExternalJavaClass.hasChanged(this, changeStamp))) {
            if (methodMap != null || (NdAdvisorExternalJavaClass.hasChanged(this, changeStamp))) {
                clearCaches();
                // The stamp is refreshed before the rebuild, so the next hasChanged compares
                // against the state the new map reflects.
                changeStamp = NdAdvisorExternalJavaClass.getChangeStamp(this);
            }
            NdExternalMethod[] methods = 
            NdExternalClassBase.getAllAccessibleMethods(getWrappedClassRaw());
            // The capacity rounds the count down to even and adds one, with load factor 1.0: 7
            // methods give 3*2+1 = 7 slots and 8 give 4*2+1 = 9, so every entry fits below the
            // rehash threshold.
            methodMap = new Hashtable(methods.length / 2 * 2 + 1, 1.0f);
            BomRegistry context = getBomContext();
            for (int i = 0; i < methods.length; i++) {
                // Keys are the raw methods, so any lookup in this map must pass the raw object
                // that the wrapped class returned.
                methodMap.put(methods[i], context.wrapMethod(methods[i]));
            }
        }
    }

    public NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException {
        ensureAllDeclaredMethods();
        // Hands out a copy so callers cannot alter the cached array.
        NdExternalMethod[] res = new NdExternalMethod[allDeclaredMethods.length];
        System.arraycopy(allDeclaredMethods, 0, res, 0, allDeclaredMethods.length);
        return res;
    }

    private void ensureAllDeclaredMethods() throws NdInconsistentMethodSignatureException {
        if (allDeclaredMethods == null || (NdAdvisorExternalJavaClass.hasChanged(this, changeStamp))) {
            // Clearing here also nulls the method map, so the ensureMethods call below rebuilds it
            // against the same fresh stamp.
            if (allDeclaredMethods != null || (NdAdvisorExternalJavaClass.hasChanged(this, changeStamp))) {
                clearCaches();
                changeStamp = NdAdvisorExternalJavaClass.getChangeStamp(this);
            }
            ensureMethods();
            NdExternalMethod[] methods = 
            getWrappedClassRaw().getAllDeclaredMethods();
            // The array's runtime type is BomMethod[], so each stored wrapper has to be a
            // BomMethod or the store throws ArrayStoreException.
            allDeclaredMethods = new BomMethod[methods.length];
            BomRegistry context = getBomContext();
            for (int i = 0; i < methods.length; i++) {
                // Reusing the map's wrapper keeps one wrapper per raw method; a method outside the
                // accessible set gets a fresh wrapper, which is not added to the map.
                NdExternalMethod method = (NdExternalMethod)methodMap.get(methods[i]);
                if (method != null) {
                    allDeclaredMethods[i] = method;
                } else {
                    allDeclaredMethods[i] = context.wrapMethod(methods[i]);
                }
            }
        }
    }

    public NdExternalProperty[] getDeclaredStaticProperties() {
        try {
            ensureStaticProperties();
        } catch (NdInconsistentPropertySignatureException e) {
            throw new NdRomRuntimeException(e);
        }
        // Same approach as getDeclaredMethods: the order follows the wrapped class, and static
        // properties missing from the map come back as null slots.
        NdExternalProperty[] wrappedProperties = wrappedClass.getDeclaredStaticProperties();
        NdExternalProperty[] bomProperties = new NdExternalProperty[wrappedProperties.length];
        for (int i = 0; i < wrappedProperties.length; i++) {
            bomProperties[i] = (NdExternalProperty)staticPropertyMap.get(wrappedProperties[i]);
        }
        return bomProperties;
    }

    private void ensureStaticProperties()
    throws NdInconsistentPropertySignatureException {
        // Built once, with no change-stamp check, unlike the method cache.
        if (staticPropertyMap == null) {
            NdExternalProperty[] properties = 
            NdExternalClassBase.getAllAccessibleStaticProperties(wrappedClass);
            // Same capacity rule as the method map, so 5 properties give 2*2+1 = 5 slots.
            staticPropertyMap = new Hashtable(properties.length / 2 * 2 + 1, 1.0f);
            for (int i = 0; i < properties.length; i++) {
                staticPropertyMap.put(properties[i], wrapProperty(properties[i]));
            }
        }
    }

    public NdExternalProperty[] getAllDeclaredStaticProperties() throws NdInconsistentPropertySignatureException {
        ensureAllDeclaredStaticProperties();
        NdExternalProperty[] res = 
        new NdExternalProperty[allStaticProperties.length];
        // Returns a copy so the cached array stays unchanged.
        System.arraycopy(allStaticProperties, 0, res, 0, allStaticProperties.length);
        return res;
    }

    private void ensureAllDeclaredStaticProperties() throws NdInconsistentPropertySignatureException {
        if (allStaticProperties == null) {
            ensureStaticProperties();
            NdExternalProperty[] properties = wrappedClass.getAllDeclaredStaticProperties();
            allStaticProperties = new NdExternalProperty[properties.length];
            for (int i = 0; i < properties.length; i++) {
                // Reuses the accessible-set wrapper where one exists, and otherwise wraps the
                // property afresh without storing it in the map.
                NdExternalProperty property = (NdExternalProperty)staticPropertyMap.get(properties[i]);
                if (property != null) {
                    allStaticProperties[i] = property;
                } else {
                    allStaticProperties[i] = wrapProperty(properties[i]);
                }
            }
        }
    }
    
    public String getShortDescription() {
        return wrappedClass.getShortDescription();
    }
    
    public boolean isExpert() {
        return wrappedClass.isExpert();
    }
    
    public boolean isHidden() {
        return wrappedClass.isHidden();
    }
    
    public String getWarningMessage() {
        return wrappedClass.getWarningMessage();
    }
    
    public boolean isCustomizable() {
        return wrappedClass.isCustomizable();
    }
    
    public boolean isInstantiable() {
        return wrappedClass.isInstantiable();
    }
    
    public boolean isInterface() {
        return wrappedClass.isInterface();
    }
    
    public boolean isAssignableFrom(NdExternalClass member) {
        return wrappedClass.isAssignableFrom(member);
    }
    
    public NdBoundExternalClass getRuntimeBinding()
    throws NdObjectModelNotBoundException {
        return wrappedClass.getRuntimeBinding();
    }
    
    public NdExternalMethod lookupMethod(NdExternalClassMapper mapper,
    String name, NdExternalTypeDescriptor[] types)
    throws NdAmbiguousMethodException, NoSuchMethodException {
        try {
            ensureMethods();
        } catch (NdInconsistentMethodSignatureException e) {
            // A failure while building the method map is reported as NoSuchMethodException with a
            // message from the ErrorInitialisingMethods string, so callers handle it like a
            // missing method.
            throw new NoSuchMethodException(
                    NdStrings.formatOne("ErrorInitialisingMethods", e.getMessage()));
        }
        // Resolution, including the choice among overloads, is done by the wrapped class; the map
        // then swaps the raw result for its wrapper and gives null if that method is outside the
        // accessible set.
        return (NdExternalMethod)methodMap.get(wrappedClass.lookupMethod(mapper, name, types));
    }
    
    public NdExternalClass[] getDeclaredInterfaces() {
        ensureDeclaredInterfaces();
        return declaredInterfaces;
    }
    
    private void ensureDeclaredInterfaces() {
        if (declaredInterfaces == null) {
            NdExternalClass[] wrappedInterfaces = wrappedClass.getDeclaredInterfaces();
            // The array's runtime type is BomClass[], so each resolved interface has to be a
            // BomClass or the store throws ArrayStoreException.
            declaredInterfaces = new BomClass[wrappedInterfaces.length];
            for (int i = 0; i < wrappedInterfaces.length; i++) {
                declaredInterfaces[i] = bomContext.wrapClass(wrappedInterfaces[i]);
                if (declaredInterfaces[i] == null) {
                    // Same fallback as getSuperclass: an interface the registry does not wrap is
                    // found by its implementation type.
                    declaredInterfaces[i] = bomContext.findPromClass(wrappedInterfaces[i].getImplementationClass());
                }
            }
        }
    }
    
    public NdExternalProperty lookupStaticProperty(String name) {
        try {
            ensureStaticProperties();
        } catch (NdInconsistentPropertySignatureException e) {
            throw new NdRomRuntimeException(e);
        }
        NdExternalProperty property = wrappedClass.lookupStaticProperty(name);
        // The null check is needed because Hashtable.get throws NullPointerException on a null
        // key.
        return property != null ? (NdExternalProperty)staticPropertyMap.get(property) : null;
    }
    
    public NdPromGroup getContainingGroup() {
        // A wrapped class reports no group, so this method and the cast in
        // getContainingSrlProjectItems both give null.
        return null;
    }
    
    public NdPromSrlProjectItems getContainingSrlProjectItems() {
        return (NdPromSrlProjectItems)getContainingGroup();
    }
    
    public NdExternalProperty[] getDeclaredProperties() {
        try {
            ensureProperties();
        } catch (NdInconsistentPropertySignatureException e) {
            throw new NdRomRuntimeException(e);
        }
        // The order follows the wrapped class, and properties absent from the accessible map give
        // null slots.
        NdExternalProperty[] wrappedProperties = getWrappedClassRaw().getDeclaredProperties();
        NdExternalProperty[] bomProperties = new NdExternalProperty[wrappedProperties.length];
        for (int i = 0; i < wrappedProperties.length; i++) {
            bomProperties[i] = (NdExternalProperty)propertyMap.get(wrappedProperties[i]);
        }
        return bomProperties;
    }
    
    private void ensureProperties()
    throws NdInconsistentPropertySignatureException {
        // Built once per object; the changes that clear the method cache do not affect this map.
        if (propertyMap == null) {
            NdExternalProperty[] properties = 
            NdExternalClassBase.getAllAccessibleProperties(getWrappedClassRaw());
            propertyMap = new Hashtable(properties.length / 2 * 2 + 1, 1.0f);
            for (int i = 0; i < properties.length; i++) {
                propertyMap.put(properties[i], wrapProperty(properties[i]));
            }
        }
    }
    
    public NdExternalProperty[] getAllDeclaredProperties() throws NdInconsistentPropertySignatureException {
        ensureAllDeclaredProperties();
        NdExternalProperty[] res = new NdExternalProperty[allProperties.length];
        System.arraycopy(allProperties, 0, res, 0, allProperties.length);
        return res;
    }
    
    private void ensureAllDeclaredProperties() throws NdInconsistentPropertySignatureException {
        if (allProperties == null) {
            ensureProperties();
            NdExternalProperty[] properties = 
            getWrappedClassRaw().getAllDeclaredProperties();
            allProperties = new NdExternalProperty[properties.length];
            for (int i = 0; i < properties.length; i++) {
                // Reuses the accessible-set wrapper for each raw property and wraps the others on
                // the spot.
                NdExternalProperty property = (NdExternalProperty)propertyMap.get(properties[i]);
                if (property != null) {
                    allProperties[i] = property;
                } else {
                    allProperties[i] = wrapProperty(properties[i]);
                }
            }
        }
    }
    
    public NdPromSrlInitializer getSrlInitializer() {
        return null;
    }
     
    private NdPromValueProperty wrapValueProperty(BomRegistry context, NdExternalValueProperty member) {
        // Indexed members get an IndexedValueProperty and all others a BomValueProperty.
        return member instanceof NdExternalIndexedProperty ?
        (NdPromValueProperty)new IndexedValueProperty(context, member)
        : new BomValueProperty(context, member);
    }
    
    public NdExternalValueProperty getDeclaredValueProperty() {
        // A class without a value property leaves the field null, so the wrapped class is asked
        // again on each call.
        if (declaredValueProperty == null) {
            NdExternalValueProperty member =
            getWrappedClassRaw().getDeclaredValueProperty();
            if (member != null) {
                declaredValueProperty = wrapValueProperty(getBomContext(), member);
            }
        }
        return declaredValueProperty;
    }
    
    public NdExternalValueProperty getAllDeclaredValueProperties() throws NdInconsistentPropertySignatureException {
        if (allDeclaredValueProperty == null) {
            /*
             * must call getDeclaredValueProperty() to ensure the declaredValueProperty is initialised
             */
            getDeclaredValueProperty();
            NdExternalValueProperty member =
            getWrappedClassRaw().getAllDeclaredValueProperties();
            // The declared wrapper is reused when the returned object is that very instance;
            // otherwise a non-null result gets a new wrapper, and a null result leaves the cache
            // empty so the next call asks again.
            if (declaredValueProperty != null && member == declaredValueProperty) {
                allDeclaredValueProperty = declaredValueProperty;
            } else if (member != null) {
                allDeclaredValueProperty = wrapValueProperty(getBomContext(), member);
            }
        }
        return allDeclaredValueProperty;
    }
    
    public NdExternalProperty lookupProperty(String name) {
        try {
            ensureProperties();
        } catch (NdInconsistentPropertySignatureException e) {
            throw new NdRomRuntimeException(e);
        }
        NdExternalProperty property = getWrappedClassRaw().lookupProperty(name);
        return property != null ? (NdExternalProperty)propertyMap.get(property) : null;
    }
    
    public NdExternalValueProperty lookupValueProperty() {
        try {
            NdPromValueProperty myValueProp = (NdPromValueProperty)getAllDeclaredValueProperties();
            // Compares the cached wrapper's member with what the wrapped class resolves now, and
            // wraps the resolved one when they differ; the new wrapper is returned but not cached.
            NdExternalValueProperty wrapValueProp = getWrappedClassRaw().lookupValueProperty();
            if (myValueProp != null && wrapValueProp != null) {
                if( ((BomProperty)myValueProp).getMember() != wrapValueProp) {
                    myValueProp = wrapValueProperty(getBomContext(), wrapValueProp);
                }
            }
            // When either side is null, the cached all-declared wrapper is returned as it is,
            // which may be null.
            return myValueProp;
        } catch (NdInconsistentPropertySignatureException e) {
            throw new NdRomRuntimeException(e);
        }
    }    
    
    public NdPromSrlEntityContent getAssociatedContent() {
        return null;
    }
    
    /* package */
    BomPropertyBase wrapProperty(NdExternalProperty member) {
        // Indexed is tested first so that an indexed value property becomes an
        // IndexedValueProperty and not a BomValueProperty; the four outcomes are indexed and
        // value, indexed only, value only, and neither.
        if (member instanceof NdExternalIndexedProperty) {
            return (member instanceof NdExternalValueProperty) ?
            (BomPropertyBase)new IndexedValueProperty(getBomContext(), member)
            : new BomIndexedProperty(getBomContext(),
                (NdExternalIndexedProperty)member);
        } else if (member instanceof NdExternalValueProperty) {
            return new BomValueProperty(getBomContext(), (NdExternalValueProperty)member);
        } else {
            return new BomProperty(getBomContext(), member);
        }
    }
}
