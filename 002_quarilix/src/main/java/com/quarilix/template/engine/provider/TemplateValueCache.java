/*
 * Caches String values per template manager under a key made of a template plus two strings. It
 * uses the same lazy per-manager instance, stored as a property under a private key, and registers
 * itself for unload events. getValue and putValue build a throwaway TemplateValueKey on each call;
 * lookups still hit because keys compare by template identity and by string contents. On unload,
 * the entries for the named template are removed, or all entries when the event carries no
 * template.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateUnloadedEvent;
import com.quarilix.template.engine.TemplateUnloadedListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class TemplateValueCache implements TemplateUnloadedListener
{

	private static final Object PROPERTY_KEY = new Object();

	static TemplateValueCache getInstance(NdTemplateManager rm)
	{

		synchronized (rm) {
			TemplateValueCache cache =
				(TemplateValueCache)rm.getProperty(PROPERTY_KEY);

			if (cache == null) {
				cache = new TemplateValueCache(rm);
				rm.setProperty(PROPERTY_KEY, cache);
			}

			return cache;
		}
	}

	private TemplateValueCache(NdTemplateManager rm)
	{

		rm.addTemplateUnloadedListener(this);
	}

	private Hashtable values = new Hashtable(101, 1.0F);

	String getValue(NdTemplate t, String key, String secondKey)
	{

		Object k = new TemplateValueKey(t, key, secondKey);
		return (String)values.get(k);
	}

	void putValue(NdTemplate t, String key, String secondKey, String value)
	{

		Object k = new TemplateValueKey(t, key, secondKey);
		values.put(k, value);
	}

	public void templateUnloaded(TemplateUnloadedEvent event)
	{

		NdTemplate t = event.getTemplate();

		if (t == null) {
			values = new Hashtable(101, 1.0F);
		} else {
			// Matching keys are gathered first and removed afterwards, so the table is not changed
			// while its key enumeration is still being walked.
			Vector v = new Vector();

			for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
				TemplateValueKey k = (TemplateValueKey)e.nextElement();

				if (k.getTemplate() == t) {
					v.addElement(k);
				}
			}

			if (v.size() == 0)
				return;

			for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
				values.remove(e.nextElement());
			}
		}
	}

	private static class TemplateValueKey
	{

		private NdTemplate template;
		private String firstKey;
		private String secondKey;

		TemplateValueKey(NdTemplate t, String key, String secondKey)
		{

			this.template = t;
			this.firstKey = key;
			this.secondKey = secondKey;
		}

		NdTemplate getTemplate()
		{

			return template;
		}

		public boolean equals(Object obj)
		{

			if (!(obj instanceof TemplateValueKey))
				return false;

			TemplateValueKey k = (TemplateValueKey)obj;
			return (template == k.template && firstKey.equals(k.firstKey) && secondKey
				.equals(k.secondKey));
		}

		/**
		 * Hashing only the template puts every key of one template in the same bucket chain, and
		 * equals then tells them apart by the two strings. This stays consistent because keys that
		 * are equal always share a template.
		 */
		public int hashCode()
		{

			return template.hashCode();
		}
	}
}
