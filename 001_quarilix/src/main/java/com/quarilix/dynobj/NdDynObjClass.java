/*
 * Immutable description of a dynamic object class. Its properties are found by exact name,
 * searching the class itself and then its chain of super classes. Null arrays passed to the
 * constructor become empty arrays, so the loops here never meet null.
 */
package com.quarilix.dynobj;

/**
 * The class of a dynamic object: its name (in a configuration document, the element name) and
 * the properties its objects may hold.
 */
public class NdDynObjClass {
    private final NdDynObjModel model;
    private final NdDynObjClass superClass;
    private final String name;
    private final NdDynObjProperty[] properties;
    private final NdDynObjClass[] interfaces;
    private final NdDynObjMethod[] methods;

    public NdDynObjClass(NdDynObjModel model, NdDynObjClass superClass, String name,
                         NdDynObjProperty[] properties, NdDynObjClass[] interfaces,
                         NdDynObjMethod[] methods) {
        this.model = model;
        this.superClass = superClass;
        this.name = name;
        this.properties = properties != null ? properties : new NdDynObjProperty[0];
        this.interfaces = interfaces != null ? interfaces : new NdDynObjClass[0];
        this.methods = methods != null ? methods : new NdDynObjMethod[0];
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the properties declared by this class, in declaration order.
     */
    public NdDynObjProperty[] getDynObjProperties() {
        // Returns a clone, so callers cannot reorder or replace the entries this class holds.
        return properties.clone();
    }

    /**
     * Returns the property of the given name, looking in the super class too, or null.
     */
    public NdDynObjProperty lookupProperty(String propertyName) {
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].getName().equals(propertyName)) {
                return properties[i];
            }
        }
        // A property declared here hides one of the same name in a super class. The search ends
        // with null once the root class has no match.
        return superClass != null ? superClass.lookupProperty(propertyName) : null;
    }
}
