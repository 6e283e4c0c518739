/*
 * Keeps per-class data derived from templates: primary property descriptors, secondary property
 * descriptors and name arrays, each in its own table keyed by template and class name. There is
 * one cache per template manager. getInstance creates it on first use under the manager's lock,
 * stores it as a manager property and registers it as an unload listener. Each get returns null
 * until a put of the same kind has stored a value for that template and class name. Unloading a
 * template drops its entries from all three tables, and an event without a template empties
 * everything.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedListener;
import com.quarilix.template.engine.TemplateUnloadedEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class TemplateDescriptorCache implements TemplateUnloadedListener {
    
    private Hashtable descriptors;
    private Hashtable secondaryDescriptors;
    private Hashtable names;
    
    private static final Object instanceKey = new Object();

    /**
     * The property lookup and the creation both happen while the manager's lock is held, so a
     * later caller for the same manager gets the stored instance rather than a second one.
     */
    static TemplateDescriptorCache getInstance(final NdTemplateManager tm) {
        tm.acquireLock();
        try {
            final TemplateDescriptorCache result = (TemplateDescriptorCache) tm.getProperty(instanceKey);
            if (result != null)
                return result;
            else {
                final TemplateDescriptorCache tdc = new TemplateDescriptorCache(tm);
                tm.setProperty(instanceKey, tdc);
                return tdc;
            }
        } finally {
            tm.releaseLock();
        }
    }
    
    private TemplateDescriptorCache(final NdTemplateManager tm) {
        
        super();
        // Initial capacity 101 with load factor 1.0, so the table does not grow until it holds
        // about 101 entries.
        descriptors = new Hashtable(101, 1.0f);
        secondaryDescriptors = new Hashtable(101, 1.0f);
        names = new Hashtable(101, 1.0f);
        tm.addTemplateUnloadedListener(this);
        
    }
    
    NdPropertyDescriptor[] getDescriptors(final NdTemplate template, final String className) {
        final TemplateKey key = new TemplateKey(template, className);
        return (NdPropertyDescriptor[]) descriptors.get(key);
    }

    void putDescriptors(final NdTemplate template, final String className, final NdPropertyDescriptor[] d) {
        final TemplateKey key = new TemplateKey(template, className);
        descriptors.put(key, d);
    }

    NdPropertyDescriptor[] getSecondaryDescriptors(final NdTemplate template, final String className) {
        final TemplateKey key = new TemplateKey(template, className);
        return (NdPropertyDescriptor[]) secondaryDescriptors.get(key);
    }

    void putSecondaryDescriptors(final NdTemplate template, final String className, final NdPropertyDescriptor[] d) {
        final TemplateKey key = new TemplateKey(template, className);
        secondaryDescriptors.put(key, d);
    }

    String[] getNames(final NdTemplate template, final String className) {
        final TemplateKey key = new TemplateKey(template, className);
        return (String[]) names.get(key);
    }

    void putNames(final NdTemplate template, final String className, final String[] nms) {
        final TemplateKey key = new TemplateKey(template, className);
        names.put(key, nms);
    }

    public void templateUnloaded(final TemplateUnloadedEvent evt) {
        final NdTemplate nt = evt.getTemplate();
        // A null template means every template was unloaded, so fresh tables replace the old ones
        // instead of being scanned.
        if (nt == null) {
            descriptors = new Hashtable(101, 1.0f);
            secondaryDescriptors = new Hashtable(101, 1.0f);
            names = new Hashtable(101, 1.0f);
        } else {
            removeTemplateEntries(nt, descriptors);
            removeTemplateEntries(nt, secondaryDescriptors);
            removeTemplateEntries(nt, names);
        }
    }

    /**
     * Matching keys are gathered first and removed afterwards, so the table is not modified while
     * its keys are being enumerated. The match is by template identity, as in TemplateKey.equals.
     */
    private static void removeTemplateEntries(final NdTemplate template, final Hashtable table) {
        final Vector candidates = new Vector();
        final Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            final TemplateKey key = (TemplateKey) keys.nextElement();
            if (key.getTemplate() == template)
                candidates.addElement(key);
        }
        if (candidates.size() != 0) {
            final Enumeration candidatesEnumeration = candidates.elements();
            while (candidatesEnumeration.hasMoreElements())
                table.remove(candidatesEnumeration.nextElement());
        }
    }

    /**
     * Keys compare the template by identity and the class name by value, while the hash uses only
     * the template. All class names of one template therefore fall into the same bucket chain.
     */
    private static class TemplateKey {
    
        TemplateKey(final NdTemplate nt, final String className) {
            super();
            template = nt;
            name = className;
        }

        NdTemplate getTemplate() {
            return template;
        }

        public boolean equals(final Object other) {
            if (other instanceof TemplateKey) {
                final TemplateKey oKey = (TemplateKey) other;
                return template == oKey.template && name.equals(oKey.name);
            } else
                return false;
        }

        public int hashCode() {
            return template.hashCode();
        }
        
        private NdTemplate template;
        private String name;
    
    }

}
