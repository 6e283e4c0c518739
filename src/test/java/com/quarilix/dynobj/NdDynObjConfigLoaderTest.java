/*
 * Checks how XML, dynamic objects and beans map onto each other. The XML factory turns elements
 * into dynamic objects whose attributes become properties, and repeated child elements become
 * indexed properties. The config loader builds beans from those objects, finding classes through
 * search prefixes and filling properties by name or by type. The config writer turns a bean back
 * into a dynamic object. The nested classes at the end are the beans the loader finds.
 */
package com.quarilix.dynobj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.beans.IntrospectionException;

import org.junit.Test;

public class NdDynObjConfigLoaderTest {

    /**
     * Part and Tag repeat, so they become indexed; Special appears once and ends up in the
     * holder's base property.
     */
    private static final String XML =
        "<Holder Name='h' Size='3' Enabled='true' AllowUnusedValues='false'>"
        + "<Part Label='first'/><Part Label='second'/>"
        + "<Tag>a</Tag><Tag>b</Tag>"
        + "<Special Weight='7'/>"
        + "</Holder>";

    @Test
    public void xmlMapsToDynamicObjectsAndBack() throws Exception {
        NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();
        // The element becomes the model's first dynamic object, and its class is named after the
        // element.
        NdDynObjObject holder = factory.newDynObjectModelFromXML(XML).getDynObjObjects()[0];
        assertEquals("Holder", holder.getDynObjClass().getName());
        assertEquals("h", holder.getPropertyValue("Name"));
        assertTrue(holder.getDynObjClass().lookupProperty("Part") instanceof NdDynObjIndexedProperty);
        assertEquals(2, holder.getPropertyCount("Part"));
        // Index 1 is the second Part element.
        assertEquals("second", ((NdDynObjObject) holder.getPropertyValue("Part", 1)).getPropertyValue("Label"));
        // A text-only element such as Tag becomes a dynamic object that keeps its text in the
        // $value property.
        assertEquals("b", ((NdDynObjObject) holder.getPropertyValue("Tag", 1)).getPropertyValueAsString("$value"));
        // Only repeated elements become indexed, so the single Special stays a plain property.
        assertTrue(!(holder.getDynObjClass().lookupProperty("Special") instanceof NdDynObjIndexedProperty));

        NdDynObjModel model = new NdDynObjModel();
        model.addDynObjObject(holder);
        // Writing, reading back and writing again must give the same text, which checks the round
        // trip without fixing the exact XML form.
        String written = factory.newXMLDocumentFromDynObjectModel(model, null);
        NdDynObjModel reread = factory.newDynObjectModelFromXML(new StringBuffer(written));
        assertEquals(written, factory.newXMLDocumentFromDynObjectModel(reread, null));
    }

    @Test
    public void loaderFillsBeansByNameAndByTypeAndWriterWritesThemBack() throws Exception {
        NdDynObjConfigLoader loader = new NdDynObjConfigLoader();
        // With this prefix, the element name Holder is tried as the nested class
        // NdDynObjConfigLoaderTest$Holder.
        loader.setClassSearchPrefixes(new String[] { NdDynObjConfigLoaderTest.class.getName() + "$" });
        NdDynObjObject dynObj = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(XML).getDynObjObjects()[0];
        Holder holder = (Holder) loader.create(dynObj);
        assertEquals("h", holder.getName());
        // The attribute text "3" is converted for the int property, and "true" for the boolean
        // one.
        assertEquals(3, holder.getSize());
        assertTrue(holder.isEnabled());
        assertEquals("second", holder.getPart()[1].getLabel());
        // The text-only Tag elements fill a String array in document order.
        assertArrayEquals(new String[] { "a", "b" }, holder.getTag());
        // No property is named Special, so the element is placed by type: Special extends Base,
        // and the holder's base property receives it.
        assertEquals(7, ((Special) holder.getBase()).getWeight());

        // The writer turns the bean back into a dynamic object, and loading that again must give
        // the same values.
        NdDynObjObject written = new NdDynObjConfigWriter().writeResource(holder);
        Holder again = (Holder) loader.create(written);
        assertEquals(holder.getName(), again.getName());
        assertArrayEquals(holder.getTag(), again.getTag());
        assertEquals(7, ((Special) again.getBase()).getWeight());
    }

    @Test
    public void unusedValueFailsOnlyWhenNotAllowed() throws Exception {
        NdDynObjConfigLoader loader = new NdDynObjConfigLoader();
        loader.setClassSearchPrefixes(new String[] { NdDynObjConfigLoaderTest.class.getName() + "$" });
        // Colour matches no property of Part.
        String xml = "<Part Label='x' Colour='red'/>";
        // With unused values allowed, Colour is ignored and Label is still set.
        loader.setAllowUnusedValues(true);
        assertEquals("x", ((Part) loader.create(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(xml).getDynObjObjects()[0])).getLabel());
        loader.setAllowUnusedValues(false);
        try {
            loader.create(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(xml).getDynObjObjects()[0]);
            fail();
        }
        catch (IntrospectionException e) {
            // The refusal is an IntrospectionException whose message names the unused attribute.
            assertTrue(e.getMessage(), e.getMessage().indexOf("Colour") >= 0);
        }
    }

    /**
     * Property names match the XML names apart from the case of the first letter, so Name fills
     * name and Part fills part.
     */
    public static class Holder {
        private String name;
        private int size;
        private boolean enabled;
        private Part[] part;
        private String[] tag;
        private Base base;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public Part[] getPart() { return part; }
        public void setPart(Part[] part) { this.part = part; }
        public String[] getTag() { return tag; }
        public void setTag(String[] tag) { this.tag = tag; }
        public Base getBase() { return base; }
        public void setBase(Base base) { this.base = base; }
    }

    public static class Part {
        private String label;
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }

    /**
     * Abstract; only its Special subclass is made, for the holder's base property.
     */
    public abstract static class Base {
    }

    public static class Special extends Base {
        private int weight;
        public int getWeight() { return weight; }
        public void setWeight(int weight) { this.weight = weight; }
    }
}
