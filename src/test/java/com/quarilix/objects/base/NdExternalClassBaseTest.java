package com.quarilix.objects.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class NdExternalClassBaseTest {

    /** A type named by its string; equal by name. */
    private static NdExternalTypeDescriptor type(final String name) {
        return (NdExternalTypeDescriptor) Proxy.newProxyInstance(NdExternalTypeDescriptor.class.getClassLoader(),
            new Class[] { NdExternalTypeDescriptor.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("equals")) {
                        return Boolean.valueOf(args[0] instanceof NdExternalTypeDescriptor
                            && name.equals(((NdExternalTypeDescriptor) args[0]).getTypeName()));
                    }
                    return method.getName().equals("hashCode") ? (Object) Integer.valueOf(name.hashCode()) : name;
                }
            });
    }

    private static NdExternalProperty property(final String name, final String typeName, Class kind) {
        return (NdExternalProperty) Proxy.newProxyInstance(NdExternalProperty.class.getClassLoader(),
            new Class[] { kind }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String m = method.getName();
                    if (m.equals("getName") || m.equals("toString")) {
                        return name;
                    }
                    if (m.equals("getPropertyType")) {
                        return type(typeName);
                    }
                    if (m.equals("equals")) {
                        return Boolean.valueOf(proxy == args[0]);
                    }
                    return m.equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy)) : null;
                }
            });
    }

    /** A class described by its declared properties, superclass and interfaces. */
    private static class TestClass extends NdExternalClassBase {
        private final String name;
        private final NdExternalClass superclass;
        private final NdExternalClass[] interfaces;
        private final NdExternalProperty[] properties;

        TestClass(String name, NdExternalClass superclass, NdExternalClass[] interfaces, NdExternalProperty[] properties) {
            this.name = name;
            this.superclass = superclass;
            this.interfaces = interfaces;
            this.properties = properties;
        }

        public String getName() { return name; }
        public NdExternalTypeDescriptor getImplementationClass() { return type(name); }
        public NdExternalClass getSuperclass() { return superclass; }
        public NdExternalClass[] getDeclaredInterfaces() { return interfaces; }
        public NdExternalProperty[] getDeclaredProperties() { return properties; }
        public NdExternalProperty[] getDeclaredStaticProperties() { return new NdExternalProperty[0]; }
        public NdExternalMethod[] getDeclaredMethods() { return new NdExternalMethod[0]; }
        public NdExternalMethod lookupMethod(NdExternalClassMapper m, String n, NdExternalTypeDescriptor[] p) { return null; }
        public NdExternalProperty lookupProperty(String n) { return null; }
        public NdExternalProperty lookupStaticProperty(String n) { return null; }
        public boolean isExpert() { return false; }
        public boolean isHidden() { return false; }
        public boolean isCustomizable() { return false; }
        public boolean isInstantiable() { return true; }
        public NdBoundExternalClass getRuntimeBinding() throws NdObjectModelNotBoundException {
            throw new NdObjectModelNotBoundException();
        }
    }

    @Test
    public void inheritedPropertiesAreHiddenByNameAndInterfacesAdded() throws Exception {
        NdExternalProperty named = property("name", "string", NdExternalProperty.class);
        NdExternalProperty value = property("value", "integer", NdExternalValueProperty.class);
        NdExternalClass identified = new TestClass("Identified", null, new NdExternalClass[0],
            new NdExternalProperty[] { property("id", "integer", NdExternalProperty.class) });
        NdExternalClass party = new TestClass("Party", null, new NdExternalClass[] { identified },
            new NdExternalProperty[] { named, value });
        NdExternalProperty ownName = property("name", "string", NdExternalProperty.class);
        NdExternalClass customer = new TestClass("Customer", party, new NdExternalClass[0],
            new NdExternalProperty[] { ownName, property("rank", "integer", NdExternalProperty.class) });

        NdExternalProperty[] all = customer.getAllDeclaredProperties();
        assertEquals(3, all.length);
        assertSame(ownName, all[0]);
        assertEquals(4, NdExternalClassBase.getAllAccessibleProperties(customer).length);
        assertSame(value, customer.getAllDeclaredValueProperties());
        assertSame(value, customer.lookupValueProperty());
        assertTrue(identified.isAssignableFrom(customer));
        assertTrue(party.isAssignableFrom(customer));
        assertFalse(customer.isAssignableFrom(party));
    }

    @Test
    public void propertyInheritedWithAnotherTypeIsInconsistent() {
        NdExternalClass base = new TestClass("Base", null, new NdExternalClass[0],
            new NdExternalProperty[] { property("amount", "integer", NdExternalProperty.class) });
        NdExternalClass derived = new TestClass("Derived", base, new NdExternalClass[0],
            new NdExternalProperty[] { property("amount", "string", NdExternalProperty.class) });
        try {
            derived.getAllDeclaredProperties();
            fail("inconsistent property types accepted");
        } catch (NdInconsistentPropertySignatureException expected) {
            assertTrue(expected.getMessage().indexOf("amount") >= 0);
        }
    }
}
