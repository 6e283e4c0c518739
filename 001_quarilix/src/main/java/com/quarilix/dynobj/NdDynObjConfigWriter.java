/*
 * Converts a bean into a dynamic object by introspecting its properties, the reverse of loading.
 * writeResource reads each getter and collects parallel lists of property declarations and values,
 * then builds a dynamic class from the declarations and sets the values on a new object. Nested
 * beans go through writeValue, which lets configuration items write themselves and renames a
 * result when the value's class is exactly the property's declared type. tagOf names each class,
 * and the loader's static helpers decide which properties and values count as simple or writable.
 */
package com.quarilix.dynobj;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Turns Java beans into dynamic objects, the reverse of NdDynObjConfigLoader.
 * <p>
 * The class name of the dynamic object is the tag of the bean's class: its simple name without
 * the leading "Nd" (the full class name for a class whose name has no such prefix). Each property
 * that can be read and written, that the bean uses in its configuration and that is not null
 * becomes a value whose name is the property name with a capital first letter: a string for a
 * primitive, wrapper or string; a dynamic object for a bean (written by the bean itself when it is
 * a configuration item); one value per element for an array, an element of primitive type being
 * a dynamic object that holds only its text. A bean value whose class is the declared type of its
 * property is named after the property, so that the loader finds the class from the property
 * whatever its package. Properties of other java.* types are not written.
 */
public class NdDynObjConfigWriter {
    public NdDynObjConfigWriter() {
    }

    /**
     * Returns a dynamic object holding the properties of the source bean.
     */
    public NdDynObjObject writeResource(Object source)
        throws InvocationTargetException, IllegalAccessException, InstantiationException,
               IntrospectionException, ClassNotFoundException {
        // Bean introspection also reports properties inherited from superclasses, so those are
        // written too.
        PropertyDescriptor[] descriptors = Introspector.getBeanInfo(source.getClass()).getPropertyDescriptors();
        // properties and values stay aligned by index. values[i] is a String, an NdDynObjObject or
        // a Vector of NdDynObjObjects for declaration properties[i], and the second loop below
        // relies on that.
        Vector properties = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            Method getter = descriptor.getReadMethod();
            // A property needs a getter, must pass the loader's isWritable check and must be
            // accepted by useInConfig; anything else is never written.
            if (getter == null || !NdDynObjConfigLoader.isWritable(descriptor) || !useInConfig(source, descriptor.getName())) {
                continue;
            }
            // Invoking a public getter declared in a non-public class from outside its package
            // fails with IllegalAccessException unless the method is made accessible.
            if (!Modifier.isPublic(getter.getDeclaringClass().getModifiers())) {
                getter.setAccessible(true);
            }
            Object value = getter.invoke(source, new Object[0]);
            // A null property is left out entirely, so loading the result leaves that property at
            // whatever the bean sets by default.
            if (value == null) {
                continue;
            }
            String name = capitalize(descriptor.getName());
            // The type from the loader's componentType is passed as the declared type of each
            // array element, so the renaming rule in writeValue applies per element.
            Class type = NdDynObjConfigLoader.componentType(descriptor);
            if (value.getClass().isArray()) {
                Vector elements = new Vector();
                // Null elements and elements that are not writable values are skipped, and the
                // rest are packed together. For {a, null, b}, a and b are written at indexes 0 and
                // 1.
                for (int j = 0; j < Array.getLength(value); j++) {
                    Object element = Array.get(value, j);
                    if (element != null && isWritableValue(element)) {
                        // The property is declared with OBJECT_TYPE, so even simple elements must
                        // be objects: each becomes an object named after the property that holds
                        // only its text.
                        elements.addElement(isSimpleValue(element) ? textObject(name, element) : writeValue(name, type, element));
                    }
                }
                // An empty array, or one whose elements were all skipped, declares no property at
                // all.
                if (!elements.isEmpty()) {
                    properties.addElement(new NdDynObjIndexedProperty(NdDynObjProperty.OBJECT_TYPE, name));
                    values.addElement(elements);
                }
            }
            else if (isSimpleValue(value)) {
                properties.addElement(new NdDynObjProperty(NdDynObjProperty.STRING_TYPE, name));
                values.addElement(String.valueOf(value));
            }
            else if (isWritableValue(value)) {
                properties.addElement(new NdDynObjProperty(NdDynObjProperty.OBJECT_TYPE, name));
                values.addElement(writeValue(name, descriptor.getPropertyType(), value));
            }
        }
        NdDynObjProperty[] declared = new NdDynObjProperty[properties.size()];
        properties.copyInto(declared);
        // The class is built only after every declaration is known. Its other arguments are null
        // and it has no methods.
        NdDynObjObject result = new NdDynObjObject(new NdDynObjClass(null, null, tagOf(source.getClass()), declared, null, new NdDynObjMethod[0]));
        // Values are set in a second pass, matching each declaration to its value through the
        // shared index i.
        for (int i = 0; i < declared.length; i++) {
            Object value = values.elementAt(i);
            if (value instanceof Vector) {
                Vector elements = (Vector) value;
                for (int j = 0; j < elements.size(); j++) {
                    // j always equals the number of values set so far, so each call appends.
                    result.setPropertyValue(declared[i].getName(), j, elements.elementAt(j));
                }
            }
            else {
                result.setPropertyValue(declared[i].getName(), value);
            }
        }
        return result;
    }

    /**
     * Writes a bean value, through the bean itself when it is a configuration item.
     */
    private NdDynObjObject writeValue(String propertyName, Class declaredType, Object value)
        throws InvocationTargetException, IllegalAccessException, InstantiationException,
               IntrospectionException, ClassNotFoundException {
        NdDynObjObject written;
        // A configuration item gets this writer, so it can write with this writer's settings.
        // NdDynObjFactory does so by calling writeResource directly rather than writeValue, so the
        // call does not come back here.
        if (value instanceof NdDynObjConfigurationItem) {
            written = ((NdDynObjConfigurationItem) value).writeResource(this);
        }
        else if (value instanceof NdDynObjConfigItem) {
            written = ((NdDynObjConfigItem) value).writeResource();
        }
        else {
            written = writeResource(value);
        }
        // Only an exact class match is renamed. A subclass value keeps its own tag, which names
        // its real class. For a property mainConfig declared as NdRepositoryConfig, the tag
        // RepositoryConfig becomes MainConfig, while a property repositoryConfig already matches
        // when case is ignored.
        if (value.getClass() == declaredType && !written.getDynObjClass().getName().equalsIgnoreCase(propertyName)) {
            written = renamed(written, propertyName);
        }
        return written;
    }

    /**
     * Builds a new object under the new name that shares the property declarations and every value
     * with the original, one value at a time for each index. No values are copied.
     */
    private static NdDynObjObject renamed(NdDynObjObject dynObj, String name) {
        NdDynObjProperty[] properties = dynObj.getDynObjClass().getDynObjProperties();
        NdDynObjObject result = new NdDynObjObject(new NdDynObjClass(null, null, name, properties, null, new NdDynObjMethod[0]));
        for (int i = 0; i < properties.length; i++) {
            String propertyName = properties[i].getName();
            for (int j = 0; j < dynObj.getPropertyCount(propertyName); j++) {
                result.setPropertyValue(propertyName, j, dynObj.getPropertyValue(propertyName, j));
            }
        }
        return result;
    }

    /**
     * Wraps a simple value as an object whose only property is the text property, which is how
     * getPropertyValueAsString reads text from an object.
     */
    private static NdDynObjObject textObject(String name, Object value) {
        NdDynObjObject result = new NdDynObjObject(new NdDynObjClass(null, null, name,
            new NdDynObjProperty[] { new NdDynObjProperty(NdDynObjProperty.STRING_TYPE, NdDynObjObject.TEXT_PROPERTY_NAME) },
            null, new NdDynObjMethod[0]));
        result.setPropertyValue(NdDynObjObject.TEXT_PROPERTY_NAME, String.valueOf(value));
        return result;
    }

    private static boolean useInConfig(Object source, String propertyName) {
        // The class property is always excluded, whatever the bean answers.
        if ("class".equals(propertyName)) {
            return false;
        }
        // The checks run in this order, so NdDynObjFactory, which is both a configuration item and
        // an NdFactoryBase, is asked through the interface and answers with the method it inherits
        // from NdFactoryBase.
        if (source instanceof NdDynObjConfigurationItem) {
            return ((NdDynObjConfigurationItem) source).useInConfig(propertyName);
        }
        if (source instanceof NdDynObjConfigItem) {
            return ((NdDynObjConfigItem) source).useInConfig(propertyName);
        }
        if (source instanceof NdFactoryBase) {
            return ((NdFactoryBase) source).useInConfig(propertyName);
        }
        return true;
    }

    private static boolean isSimpleValue(Object value) {
        // Goes by the runtime class of the value, not by the declared type of the property.
        return NdDynObjConfigLoader.isSimple(value.getClass());
    }

    private static boolean isWritableValue(Object value) {
        String className = value.getClass().getName();
        // Any class outside java.* and javax.* counts as a bean and is written, whether or not it
        // has writable properties.
        return isSimpleValue(value) || !(className.startsWith("java.") || className.startsWith("javax."));
    }

    /**
     * The tag of a class: "RepositoryConfig" for com.quarilix.repository.config.NdRepositoryConfig.
     */
    static String tagOf(Class beanClass) {
        // The name after the last dot. For a nested class this keeps Outer$Inner.
        String simpleName = beanClass.getName().substring(beanClass.getName().lastIndexOf('.') + 1);
        // "Nd" alone (length 2) and a nested name such as NdOuter$NdInner fall through to the full
        // class name, as does a class without the prefix, such as com.example.Helper.
        if (simpleName.startsWith("Nd") && simpleName.length() > 2 && simpleName.indexOf('$') < 0) {
            return simpleName.substring(2);
        }
        return beanClass.getName();
    }

    private static String capitalize(String name) {
        // Only the first character changes: repositoryConfig gives RepositoryConfig, and an empty
        // name comes back unchanged.
        return name.length() == 0 ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
