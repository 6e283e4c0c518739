/*
 * Contract for a class of the rule object model, covering identity, hierarchy navigation, member
 * listing and lookup, display flags and the run-time binding. The superclass and the declared
 * interfaces let callers walk the hierarchy. The paired getDeclared and getAllDeclared methods
 * separate a class's own members from inherited ones, and only the inheriting variants declare
 * signature-conflict exceptions. Name lookups return a single member, while lookupMethod also
 * takes a class mapper and argument types to choose among overloads.
 */
package com.quarilix.objects.base;

/**
 * A class of the object model that rules are written against: a class imported from an external
 * system (a Java class, a database table, an XML type, ...) or defined in a project. It gives its
 * name, its implementation type, its place in the class hierarchy and its members.
 * <p>
 * The <code>getDeclared...</code> methods give the members this class declares itself; the
 * <code>getAllDeclared...</code> methods add those it inherits from its superclass and interfaces.
 */
public interface NdExternalClass
{
    String getName();

    /**
     * The type that implements this class at run time.
     */
    NdExternalTypeDescriptor getImplementationClass();

    /**
     * Null for a class without a superclass.
     */
    NdExternalClass getSuperclass();

    NdExternalClass[] getDeclaredInterfaces();

    boolean isInterface();

    boolean isAssignableFrom(NdExternalClass cls);

    NdExternalMethod[] getDeclaredMethods();

    /**
     * May throw because merging the levels can meet two methods of the same name and parameter
     * types that have different return types.
     */
    NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException;

    NdExternalProperty[] getDeclaredProperties();

    /**
     * Own-member variants cannot conflict; only merging inherited properties can find one name
     * with two types.
     */
    NdExternalProperty[] getAllDeclaredProperties() throws NdInconsistentPropertySignatureException;

    NdExternalProperty[] getDeclaredStaticProperties();

    NdExternalProperty[] getAllDeclaredStaticProperties() throws NdInconsistentPropertySignatureException;

    /**
     * The value property this class declares, or null.
     */
    NdExternalValueProperty getDeclaredValueProperty();

    /**
     * The value property of this class, declared or inherited, or null.
     */
    NdExternalValueProperty getAllDeclaredValueProperties() throws NdInconsistentPropertySignatureException;

    /**
     * Finds the method of the given name that the given parameter types fit best, here or in a
     * superclass.
     */
    NdExternalMethod lookupMethod(NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] parameterTypes)
        throws NdAmbiguousMethodException, NoSuchMethodException;

    /**
     * Finds a property by name, here, in the interfaces or in a superclass; null if there is none.
     */
    NdExternalProperty lookupProperty(String name);

    /**
     * Counterpart of lookupProperty for static properties.
     */
    NdExternalProperty lookupStaticProperty(String name);

    NdExternalValueProperty lookupValueProperty();

    String getShortDescription();

    String getWarningMessage();

    boolean isExpert();

    boolean isHidden();

    boolean isCustomizable();

    boolean isInstantiable();

    /**
     * The run-time class behind this class; throws when the class describes a model only.
     */
    NdBoundExternalClass getRuntimeBinding() throws NdObjectModelNotBoundException;
}
