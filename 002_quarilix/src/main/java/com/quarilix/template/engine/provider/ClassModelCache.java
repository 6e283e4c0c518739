package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedEvent;
import com.quarilix.template.engine.TemplateUnloadedListener;

import java.util.Hashtable;

/**
 * This class maintains a class model for each template in the manager.
 */

class ClassModelCache implements TemplateUnloadedListener
{

    /**
     * Each class model cache is stored with an
     * {@code NdTemplateManager}; this key is used to store and retrieve
     * the particular instance for a specific template manager.
     */
    
    private static final Object managerKey = new Object();
    
    /**
     * Get the specific {@code ClassModelCache} instance for a
     * specific {@code NdTemplateManager}.
     *
     * @param manager the {@code NdTemplateManager}
     * @return the specific {@code ClassModelCache}
     */
    
    static ClassModelCache getInstance(NdTemplateManager manager)
    {
        synchronized (manager) {
            ClassModelCache x = (ClassModelCache) manager.getProperty(managerKey);
            if (x == null) {
                x = new ClassModelCache(manager);
                manager.setProperty(managerKey, x);
            }
            
            return x;
        }
    }

    
    private ClassModelCache(NdTemplateManager manager)
    {
        manager.addTemplateUnloadedListener(this);
    }

    private Hashtable models = new Hashtable(101, 1);

    /**
     * Models are built on first request and then kept until their template is unloaded. If load
     * throws, nothing is stored, so the next call tries again.
     */
    ClassModel getModel(NdTemplate template)
        throws NdTemplateException
    {
        ClassModel model = (ClassModel) models.get(template);
        if (model == null) {
            model = new ClassModel();
            model.load(template);
            models.put(template, model);
        }
        return model;
     }
     
    /**
     * Implements TemplateUnloadedListener.templateUnloaded(TemplateUnloadedEvent).
     */
    
    public void templateUnloaded(TemplateUnloadedEvent x)
    {
        NdTemplate template = x.getTemplate();
        // A null template means every template is affected, so all models are dropped.
        if (template == null) {
            this.models = new Hashtable(101, 1);
            return;
        }
        // The next getModel call for this template builds a new model.
        models.remove(template);
    }
    
}
