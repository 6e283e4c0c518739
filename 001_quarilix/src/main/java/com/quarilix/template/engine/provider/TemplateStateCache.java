/*
 * Keeps one lazily built ObjectModelResolver per template, held in a single cache per template
 * manager. That cache is created under the manager's lock and registered for unload events.
 * getState builds and loads a resolver on the first request and reuses it afterwards. Unloading a
 * template drops its resolver, and an event without a template drops them all.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedListener;
import com.quarilix.template.engine.TemplateUnloadedEvent;

import java.util.Hashtable;

class TemplateStateCache implements TemplateUnloadedListener {
    
    private Hashtable states;
    private static final Object instanceKey = new Object();

    static TemplateStateCache getInstance(final NdTemplateManager tm) {
        tm.acquireLock();
        try {
            final TemplateStateCache result = (TemplateStateCache) tm.getProperty(instanceKey);
            if (result != null)
                return result;
            else {
                final TemplateStateCache tsc = new TemplateStateCache(tm);
                tm.setProperty(instanceKey, tsc);
                return tsc;
            }
        } finally {
            tm.releaseLock();
        }
    }
    
    private TemplateStateCache(final NdTemplateManager tm) {
        
        super();
        states = new Hashtable(101, 1.0f);
        tm.addTemplateUnloadedListener(this);
        
    }

    ObjectModelResolver getState(final NdTemplate nt) throws NdTemplateException {
        ObjectModelResolver state = (ObjectModelResolver) states.get(nt);
        if (state == null) {
            state = new ObjectModelResolver();
            // The resolver is stored only after loadTemplate returns, so if loading throws,
            // nothing is cached and the next call tries again.
            state.loadTemplate(nt);
            states.put(nt, state);
        }
        return state;
    }

    public void templateUnloaded(final TemplateUnloadedEvent evt) {
        final NdTemplate nt = evt.getTemplate();
        if (nt == null)
            states = new Hashtable(101, 1.0f);
        else
            states.remove(nt);
    }

}
