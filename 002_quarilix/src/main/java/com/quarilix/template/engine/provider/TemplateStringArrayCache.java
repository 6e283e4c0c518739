/*
 * Keeps one table per template manager that maps each NdTemplate to a String array. The table is
 * created on first request and stored as a manager property under a private key. getInstance locks
 * on the manager so that concurrent first calls create only one cache, and the constructor
 * registers the cache for unload events so that an unloaded template's entry is dropped.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedEvent;
import com.quarilix.template.engine.TemplateUnloadedListener;

import java.util.Hashtable;

class TemplateStringArrayCache implements TemplateUnloadedListener
{

	private static final Object PROPERTY_KEY = new Object();

	static TemplateStringArrayCache getInstance(NdTemplateManager rm)
	{

		synchronized (rm) {
			TemplateStringArrayCache cache =
				(TemplateStringArrayCache)rm.getProperty(PROPERTY_KEY);

			if (cache == null) {
				cache = new TemplateStringArrayCache(rm);
				rm.setProperty(PROPERTY_KEY, cache);
			}

			return cache;
		}
	}

	private TemplateStringArrayCache(NdTemplateManager rm)
	{

		rm.addTemplateUnloadedListener(this);
	}

	private Hashtable stringsByTemplate = new Hashtable(101, 1.0F);

	String[] getStrings(NdTemplate t)
	{

		return (String[])stringsByTemplate.get(t);
	}

	void putStrings(NdTemplate t, String[] strings)
	{

		stringsByTemplate.put(t, strings);
	}

	public void templateUnloaded(TemplateUnloadedEvent event)
	{

		NdTemplate t = event.getTemplate();

		// A null template in the event clears every entry by swapping in a fresh table.
		if (t == null) {
			stringsByTemplate = new Hashtable(101, 1.0F);
		} else {
			stringsByTemplate.remove(t);
		}
	}
}
