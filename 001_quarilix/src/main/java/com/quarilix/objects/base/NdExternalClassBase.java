/*
 * Works out a class's inherited and accessible members from the few things a subclass supplies:
 * its declared members, its superclass and its declared interfaces. The getAllDeclared methods
 * recurse up the superclass chain and put this class's members first, so that they hide same-named
 * members higher up. The static getAllAccessible helpers also add, for the class and each
 * superclass, the accessible members of every declared interface, recursing through the interface
 * hierarchies. addProperties and addMethods do the merging: each keeps the first member of a name
 * or signature and throws when a later one disagrees in type. The value-property search and
 * assignability walk the same graph.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.java.NdExternalJavaType;

import java.util.Vector;

/**
 * Base of external classes that are described by their declared members: it works out the
 * inherited members, the value property and assignability from the declared ones, the superclass
 * and the declared interfaces.
 * <p>
 * A member declared lower in the hierarchy hides a member of the same name (a method: of the same
 * name and parameter types) higher up. Two such members whose types disagree make the hierarchy
 * inconsistent.
 */
public abstract class NdExternalClassBase implements NdExternalClass
{
    /**
     * Shared empty array returned by the default getDeclaredInterfaces, so the hierarchy loops run
     * zero times rather than needing a null check.
     */
    private static final NdExternalClass[] NO_CLASSES = new NdExternalClass[0];

    protected NdExternalClassBase()
    {
    }

    /**
     * The properties that can be read on an instance of the class: its own and inherited ones,
     * and those of every interface it or a superclass implements.
     */
    public static NdExternalProperty[] getAllAccessibleProperties(NdExternalClass cls)
        throws NdInconsistentPropertySignatureException
    {
        Vector result = new Vector();
        // The class's own and superclass properties go in first, so they hide interface properties
        // of the same name.
        addProperties(result, cls.getAllDeclaredProperties());
        // Every superclass is visited because getAllDeclaredProperties covers superclass
        // properties but not the interfaces those superclasses declare; for C extends B implements
        // I, with B implements J, the order is C's and B's properties, then I's, then J's.
        for (NdExternalClass c = cls; c != null; c = c.getSuperclass())
        {
            addInterfaceProperties(result, c.getDeclaredInterfaces(), false);
        }
        return toPropertyArray(result);
    }

    /**
     * The static properties that can be read through the class, its superclasses and interfaces.
     */
    public static NdExternalProperty[] getAllAccessibleStaticProperties(NdExternalClass cls)
        throws NdInconsistentPropertySignatureException
    {
        Vector result = new Vector();
        addProperties(result, cls.getAllDeclaredStaticProperties());
        for (NdExternalClass c = cls; c != null; c = c.getSuperclass())
        {
            // Passing true makes each interface contribute its static properties, recursively
            // through that interface's own interfaces and superclasses.
            addInterfaceProperties(result, c.getDeclaredInterfaces(), true);
        }
        return toPropertyArray(result);
    }

    /**
     * The methods that can be called on an instance of the class: its own and inherited ones,
     * and those of every interface it or a superclass implements.
     */
    public static NdExternalMethod[] getAllAccessibleMethods(NdExternalClass cls)
        throws NdInconsistentMethodSignatureException
    {
        Vector result = new Vector();
        addMethods(result, cls.getAllDeclaredMethods());
        // Same walk as for properties; an interface method whose name and parameter list are
        // already present is dropped, or throws if its return type differs.
        for (NdExternalClass c = cls; c != null; c = c.getSuperclass())
        {
            addInterfaceMethods(result, c.getDeclaredInterfaces());
        }
        // The array keeps the merge order: own methods, then inherited ones, then interface
        // methods.
        NdExternalMethod[] methods = new NdExternalMethod[result.size()];
        result.copyInto(methods);
        return methods;
    }

    /**
     * Whether a variable of the class can hold no value: every class but one implemented by a
     * primitive Java type.
     */
    public static boolean isNullable(NdExternalClass cls)
    {
        // A null implementation type is not an NdExternalJavaType, so the method returns true for
        // it.
        NdExternalTypeDescriptor implementation = cls.getImplementationClass();
        // Only a Java-type implementation whose class reports isPrimitive makes the class
        // non-nullable; every other kind of descriptor yields true.
        return !(implementation instanceof NdExternalJavaType
            && ((NdExternalJavaType) implementation).getJavaClass().isPrimitive());
    }

    /**
     * Recursive: the superclass's getAllDeclaredMethods has already merged its own ancestors, so
     * the result runs from this class up to the root, and a method here hides one with the same
     * name and parameter types above.
     */
    public NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException
    {
        Vector result = new Vector();
        addMethods(result, getDeclaredMethods());
        NdExternalClass superclass = getSuperclass();
        if (superclass != null)
        {
            // Throws if a superclass method matches a method here in name and parameter types but
            // has a different return type.
            addMethods(result, superclass.getAllDeclaredMethods());
        }
        NdExternalMethod[] methods = new NdExternalMethod[result.size()];
        result.copyInto(methods);
        return methods;
    }

    /**
     * Same scheme as getAllDeclaredMethods, except that properties match by name alone; a
     * superclass property of the same name with another type throws.
     */
    public NdExternalProperty[] getAllDeclaredProperties() throws NdInconsistentPropertySignatureException
    {
        Vector result = new Vector();
        addProperties(result, getDeclaredProperties());
        NdExternalClass superclass = getSuperclass();
        if (superclass != null)
        {
            addProperties(result, superclass.getAllDeclaredProperties());
        }
        return toPropertyArray(result);
    }

    /**
     * Static counterpart of getAllDeclaredProperties, merged in the same way.
     */
    public NdExternalProperty[] getAllDeclaredStaticProperties() throws NdInconsistentPropertySignatureException
    {
        Vector result = new Vector();
        addProperties(result, getDeclaredStaticProperties());
        NdExternalClass superclass = getSuperclass();
        if (superclass != null)
        {
            addProperties(result, superclass.getAllDeclaredStaticProperties());
        }
        return toPropertyArray(result);
    }

    /**
     * The first declared property that is a value property, or null.
     */
    public NdExternalValueProperty getDeclaredValueProperty()
    {
        // The order of getDeclaredProperties decides which one wins when several are value
        // properties.
        NdExternalProperty[] properties = getDeclaredProperties();
        for (int i = 0; i < properties.length; i++)
        {
            if (properties[i] instanceof NdExternalValueProperty)
            {
                return (NdExternalValueProperty) properties[i];
            }
        }
        return null;
    }

    /**
     * The declared value property, else the one the superclass chain gives, else null.
     */
    public NdExternalValueProperty getAllDeclaredValueProperties() throws NdInconsistentPropertySignatureException
    {
        NdExternalValueProperty property = getDeclaredValueProperty();
        NdExternalClass superclass = getSuperclass();
        // The superclass is asked only when this class declares none, so the nearest value
        // property in the chain hides any farther one.
        if (property == null && superclass != null)
        {
            property = superclass.getAllDeclaredValueProperties();
        }
        return property;
    }

    /**
     * Searches the declared value property, then the interfaces in order, then the superclass
     * chain.
     */
    public NdExternalValueProperty lookupValueProperty()
    {
        // Unlike getAllDeclaredValueProperties, this also searches interfaces, and does so before
        // the superclass; each interface's search recurses through its own interfaces and
        // superclasses.
        NdExternalValueProperty property = getDeclaredValueProperty();
        NdExternalClass[] interfaces = getDeclaredInterfaces();
        // The loop condition stops at the first interface that yields a value property.
        for (int i = 0; property == null && i < interfaces.length; i++)
        {
            property = interfaces[i].lookupValueProperty();
        }
        NdExternalClass superclass = getSuperclass();
        if (property == null && superclass != null)
        {
            property = superclass.lookupValueProperty();
        }
        return property;
    }

    /**
     * None here.
     */
    public NdExternalClass[] getDeclaredInterfaces()
    {
        // Overriding this is how a subclass adds interfaces to the accessible-member,
        // value-property and assignability walks.
        return NO_CLASSES;
    }

    public boolean isInterface()
    {
        return false;
    }

    /**
     * Null: a class described by its members alone has no description of its own.
     */
    public String getShortDescription()
    {
        return null;
    }

    /**
     * Null: a class described by its members has no warning.
     */
    public String getWarningMessage()
    {
        return null;
    }

    /**
     * True when the given class is this class, or one of its superclasses or interfaces is; two
     * classes are the same when they have the same implementation type.
     */
    public boolean isAssignableFrom(NdExternalClass cls)
    {
        // Recursion base: stepping past the root's null superclass ends the search with false.
        if (cls == null)
        {
            return false;
        }
        // Identity, or equal implementation types, counts as the same class.
        if (isSameClass(cls))
        {
            return true;
        }
        // Searches the candidate's interfaces depth-first, each together with its own interfaces
        // and superclasses, before moving on to the candidate's superclass chain.
        NdExternalClass[] interfaces = cls.getDeclaredInterfaces();
        for (int i = 0; i < interfaces.length; i++)
        {
            if (isAssignableFrom(interfaces[i]))
            {
                return true;
            }
        }
        // For example, if cls extends B and B's implementation type equals this class's, this call
        // returns true.
        return isAssignableFrom(cls.getSuperclass());
    }

    private boolean isSameClass(NdExternalClass cls)
    {
        NdExternalTypeDescriptor implementation = getImplementationClass();
        // When this class has a null implementation type only identity matches, so two distinct
        // classes without implementation types never count as the same.
        return cls == this || (implementation != null && implementation.equals(cls.getImplementationClass()));
    }

    private static void addInterfaceProperties(Vector result, NdExternalClass[] interfaces, boolean statics)
        throws NdInconsistentPropertySignatureException
    {
        for (int i = 0; i < interfaces.length; i++)
        {
            // The flag selects static or instance members for the whole interface subtree.
            addProperties(result, statics ? getAllAccessibleStaticProperties(interfaces[i])
                : getAllAccessibleProperties(interfaces[i]));
        }
    }

    private static void addInterfaceMethods(Vector result, NdExternalClass[] interfaces)
        throws NdInconsistentMethodSignatureException
    {
        for (int i = 0; i < interfaces.length; i++)
        {
            // Each interface's accessible methods include those of the interfaces it extends, so
            // deep interface hierarchies are flattened here.
            addMethods(result, getAllAccessibleMethods(interfaces[i]));
        }
    }

    /**
     * Adds each property whose name is not in the list yet; one of the same name must have the
     * same type.
     */
    private static void addProperties(Vector result, NdExternalProperty[] properties)
        throws NdInconsistentPropertySignatureException
    {
        // Only entries already present before this call are checked, so two properties named x in
        // the same array are both added.
        int known = result.size();
        for (int i = 0; i < properties.length; i++)
        {
            NdExternalProperty property = properties[i];
            NdExternalProperty hiding = null;
            // Linear search; the first earlier property with the same name is the one that hides.
            for (int j = 0; j < known && hiding == null; j++)
            {
                NdExternalProperty other = (NdExternalProperty) result.elementAt(j);
                if (other.getName().equals(property.getName()))
                {
                    hiding = other;
                }
            }
            // The same object reached twice through different paths, or a same-named property of
            // an equal type, is dropped without error; only a type mismatch throws.
            if (hiding == null)
            {
                result.addElement(property);
            }
            else if (hiding != property && !sameType(hiding.getPropertyType(), property.getPropertyType()))
            {
                // The message is filled from the bundle key with the property name, the type name
                // that was kept and the type name that was rejected.
                throw new NdInconsistentPropertySignatureException(NdStrings.formatThree(
                    "InconsistentPropertySignature", property.getName(),
                    PropertyTypeNames.getTypeName(hiding.getPropertyType()),
                    PropertyTypeNames.getTypeName(property.getPropertyType())));
            }
        }
    }

    /**
     * Adds each method whose name and parameter types are not in the list yet; one with the same
     * name and parameter types must have the same return type.
     */
    private static void addMethods(Vector result, NdExternalMethod[] methods)
        throws NdInconsistentMethodSignatureException
    {
        // As in addProperties, only entries present before the call are compared, so matching
        // methods inside one array are all added.
        int known = result.size();
        for (int i = 0; i < methods.length; i++)
        {
            NdExternalMethod method = methods[i];
            NdExternalMethod hiding = null;
            for (int j = 0; j < known && hiding == null; j++)
            {
                NdExternalMethod other = (NdExternalMethod) result.elementAt(j);
                // Methods match only when the name and all parameter types agree; overloads with
                // different parameter lists are all kept.
                if (other.getName().equals(method.getName()) && sameParameters(other, method))
                {
                    hiding = other;
                }
            }
            if (hiding == null)
            {
                result.addElement(method);
            }
            else if (hiding != method && !sameType(hiding.getReturnType(), method.getReturnType()))
            {
                // Only a differing return type throws; the message gives the method name, the kept
                // return type and the rejected one.
                throw new NdInconsistentMethodSignatureException(NdStrings.formatThree(
                    "InconsistentMethodSignature", method.getName(),
                    PropertyTypeNames.getTypeName(hiding.getReturnType()),
                    PropertyTypeNames.getTypeName(method.getReturnType())));
            }
        }
    }

    private static boolean sameParameters(NdExternalMethod m1, NdExternalMethod m2)
    {
        NdExternalParameter[] p1 = m1.getParameters();
        NdExternalParameter[] p2 = m2.getParameters();
        // Parameter names are ignored; only the count and the pairwise types count, so m(int) and
        // m(long) are different signatures.
        if (p1.length != p2.length)
        {
            return false;
        }
        for (int i = 0; i < p1.length; i++)
        {
            if (!sameType(p1[i].getType(), p2[i].getType()))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean sameType(NdExternalTypeDescriptor t1, NdExternalTypeDescriptor t2)
    {
        // Null-safe equality: two null types are equal, a null and a non-null type are not.
        return t1 == null ? t2 == null : t1.equals(t2);
    }

    private static NdExternalProperty[] toPropertyArray(Vector properties)
    {
        NdExternalProperty[] result = new NdExternalProperty[properties.size()];
        properties.copyInto(result);
        return result;
    }
}
