/*
 * Holds one cache per template manager, registered as that manager's unload listener. The cache
 * keeps three independent tables keyed by (template, name): property descriptors, element
 * descriptors and name lists. Each get returns null on a miss, and each put overwrites any earlier
 * entry for the same key. Unloading a template drops all of its entries, while an event with no
 * template replaces every table.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedEvent;
import com.quarilix.template.engine.TemplateUnloadedListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class caches property descriptors, element descriptors and name
 * lists for each template and name.
 */

class PropertyDescriptorCache implements TemplateUnloadedListener
{

    /**
     * Each property descriptor cache is stored with an
     * {@code NdTemplateManager}; this key is used to store and retrieve
     * the particular instance for a specific template manager.
     */

    private static final Object managerKey = new Object();
    
    /**
     * Get the specific {@code PropertyDescriptorCache} instance for a
     * specific {@code NdTemplateManager}.
     *
     * @param manager the {@code NdTemplateManager}
     * @return the specific {@code PropertyDescriptorCache}
     */
    
    static PropertyDescriptorCache getInstance(NdTemplateManager manager)
    {
        // Locks on the manager so that concurrent callers can't create two caches and register two
        // listeners.
        synchronized (manager) {
            PropertyDescriptorCache x = (PropertyDescriptorCache)
                                        manager.getProperty(managerKey);
            if (x == null) {
                x = new PropertyDescriptorCache(manager);
                manager.setProperty(managerKey, x);
            }
            
            return x;
        }
    }

    
    
    private PropertyDescriptorCache(NdTemplateManager manager)
    {
        manager.addTemplateUnloadedListener(this);
    }
    
    /**
     * Matches the template by identity and the name by equals. The hash uses only the template, so
     * all names of one template share a hash value. equals dereferences name when the templates
     * match.
     */
    private static class CacheKey
    {
        private NdTemplate template;
        private String     name;
        
        CacheKey(NdTemplate template, String name)
        {
            this.template = template;
            this.name     = name;
        }
        
        NdTemplate getTemplate()
        {
            return template;
        }
        
        public boolean equals(Object x)
        {
            if (! (x instanceof CacheKey))
                return false;
            
            CacheKey y = (CacheKey) x;
            
            if (template != y.template)
                return false;
            
            if (! name.equals(y.name))
                return false;
            
            return true;
        }
        
        public int hashCode()
        {
            return template.hashCode();
        }
    }
    
    /**
     * The three tables are separate, so the same (template, name) can hold a descriptor array, an
     * element descriptor array and a name list at once.
     */
    private Hashtable descriptorCache = new Hashtable(101, 1);
    private Hashtable elementDescriptorCache = new Hashtable(101, 1);
    private Hashtable nameListCache = new Hashtable(101, 1);
    
    NdPropertyDescriptor [] getDescriptors(NdTemplate template, String name)
    {
        CacheKey key = new CacheKey(template, name);
        return (NdPropertyDescriptor[]) descriptorCache.get(key);
    }
    
    void putDescriptors(NdTemplate template,
                        String name,
                        NdPropertyDescriptor [] d)
    {
        CacheKey key = new CacheKey(template, name);
        descriptorCache.put(key, d);
    }
    
    NdPropertyDescriptor [] getElementDescriptors(NdTemplate template,
                                                  String name)
    {
        CacheKey key = new CacheKey(template, name);
        return (NdPropertyDescriptor[]) elementDescriptorCache.get(key);
    }
    
    void putElementDescriptors(NdTemplate template,
                               String name,
                               NdPropertyDescriptor [] d)
    {
        CacheKey key = new CacheKey(template, name);
        elementDescriptorCache.put(key, d);
    }
    
    String[] getNames(NdTemplate template, String name)
    {
        CacheKey key = new CacheKey(template, name);
        return (String[]) nameListCache.get(key);
    }
    
    void putNames(NdTemplate template, String name, String[] names)
    {
        CacheKey key = new CacheKey(template, name);
        nameListCache.put(key, names);
    }

    /**
     * A null template in the event clears everything by installing new, empty tables.
     */
    public void templateUnloaded(TemplateUnloadedEvent x)
    {
        NdTemplate template = x.getTemplate();
        if (template == null) {
            this.descriptorCache = new Hashtable(101, 1);
            this.elementDescriptorCache = new Hashtable(101, 1);
            this.nameListCache = new Hashtable(101, 1);
            return;
        }
        
        clearTemplate(template, descriptorCache);
        clearTemplate(template, elementDescriptorCache);
        clearTemplate(template, nameListCache);
    }
    
    /**
     * Matching keys are gathered first and removed afterwards, so the table isn't changed while
     * its key enumeration is in progress. Templates are compared by identity, as in CacheKey.
     */
    private static void clearTemplate(NdTemplate template, Hashtable table)
    {
        Vector v = new Vector();
        Enumeration enm = table.keys();
        
        while (enm.hasMoreElements()) {
            CacheKey key = (CacheKey) enm.nextElement();
            
            if (key.getTemplate() == template) {
                v.addElement(key);
            }
        }
        
        if (v.size() == 0)
            return;
        
        enm = v.elements();
        while (enm.hasMoreElements()) {
            Object key = enm.nextElement();
            table.remove(key);
        }
    }

}
