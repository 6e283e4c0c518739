/*
 * Caches strings per template under a two-part label, the entry and the property. There is one
 * cache per template manager, created under the manager's lock and registered for unload events.
 * lookup returns null until store has put a value for the same template, entry and property.
 * Unloading a template removes every key belonging to it, and an event without a template replaces
 * the whole table.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedListener;
import com.quarilix.template.engine.TemplateUnloadedEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class TemplateStringCache implements TemplateUnloadedListener {
    
    private Hashtable entries;
    private static final Object instanceKey = new Object();

    static TemplateStringCache getInstance(final NdTemplateManager tm) {
        tm.acquireLock();
        try {
            final TemplateStringCache result = (TemplateStringCache) tm.getProperty(instanceKey);
            if (result != null)
                return result;
            else {
                final TemplateStringCache tsc = new TemplateStringCache(tm);
                tm.setProperty(instanceKey, tsc);
                return tsc;
            }
        } finally {
            tm.releaseLock();
        }
    }
    
    private TemplateStringCache(final NdTemplateManager tm) {
        
        super();
        entries = new Hashtable(101, 1.0f);
        tm.addTemplateUnloadedListener(this);
        
    }

    String lookup(final NdTemplate nt, final String entry, final String property) {
        final CacheKey key = new CacheKey(nt, entry, property);
        return (String) entries.get(key);
    }

    void store(final NdTemplate nt, final String entry, final String property, final String data) {
        final CacheKey key = new CacheKey(nt, entry, property);
        // Hashtable rejects null values, so storing null data throws NullPointerException.
        entries.put(key, data);
    }

    public void templateUnloaded(final TemplateUnloadedEvent evt) {
        final NdTemplate nt = evt.getTemplate();
        if (nt == null)
            entries = new Hashtable(101, 1.0f);
        else {
            // Keys to drop are collected first and removed only after the key enumeration has
            // finished, matching the template by identity.
            final Vector targets = new Vector();
            final Enumeration enumeration = entries.keys();
            while (enumeration.hasMoreElements()) {
                final CacheKey key = (CacheKey) enumeration.nextElement();
                if (key.getTemplate() == nt)
                    targets.addElement(key);
            }
            if (targets.size() != 0) {
                final Enumeration targetEntries = targets.elements();
                while (targetEntries.hasMoreElements())
                    entries.remove(targetEntries.nextElement());
            }
        }
    }

    /**
     * The entry argument is kept in name and the property argument in variant. Equality needs the
     * same template instance and equal strings in both fields, while the hash uses only the
     * template, so one template's entries share a bucket chain.
     */
    private static class CacheKey {
        
        CacheKey(final NdTemplate template, final String propName, final String scriptType) {
            super();
            this.template = template;
            name = propName;
            variant = scriptType;
        }

        NdTemplate getTemplate() {
            return template;
        }

        public boolean equals(final Object other) {
            if (other instanceof CacheKey) {
                final CacheKey otherKey = (CacheKey) other;
                return template == otherKey.template && name.equals(otherKey.name) && variant.equals(otherKey.variant);
            } else
                return false;
        }

        public int hashCode() {
            return template.hashCode();
        }
        
        private NdTemplate template;
        private String name;
        private String variant;
        
    }
    
}
