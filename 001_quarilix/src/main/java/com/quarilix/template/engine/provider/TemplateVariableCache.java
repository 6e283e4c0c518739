/*
 * Caches name and value arrays per pair of template and instantiation, with one cache per template
 * manager. getInstance creates the cache under the manager's lock and stores it as a manager
 * property under a private key, so later calls on that manager get the same object. Entries are
 * dropped when their template is unloaded, and a CacheKey stored by a put listens to its
 * instantiation and removes its names and values entries on the first change.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationModelListener;
import com.quarilix.template.engine.NdStructureChangedEvent;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValueChangedEvent;
import com.quarilix.template.engine.TemplateUnloadedEvent;
import com.quarilix.template.engine.TemplateUnloadedListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class TemplateVariableCache implements TemplateUnloadedListener {

	/**
	 * Compared by identity; a fresh Object held only by this class as the property key.
	 */
	private static final Object CACHE_KEY = new Object();
	private Hashtable namesCache;
	private Hashtable valuesCache;

	static TemplateVariableCache getInstance(NdTemplateManager templateMgr) {
		templateMgr.acquireLock();
		try {
			TemplateVariableCache c = (TemplateVariableCache) templateMgr.getProperty(CACHE_KEY);

			if (c == null) {
				c = new TemplateVariableCache(templateMgr);
				templateMgr.setProperty(CACHE_KEY, c);
			}
			return c;
		} finally {
			templateMgr.releaseLock();
		}
	}

	private TemplateVariableCache(NdTemplateManager templateMgr) {
		this.namesCache = new Hashtable(101, 1.0F);
		this.valuesCache = new Hashtable(101, 1.0F);

		templateMgr.addTemplateUnloadedListener(this);
	}

	/**
	 * Lookups build a temporary key that matches a stored one only when both the template and the
	 * instantiation are the same objects.
	 */
	String[] getNames(NdTemplate template, NdInstantiation instantiation) {
		return (String[]) this.namesCache.get(new CacheKey(template, instantiation));
	}

	void putNames(NdTemplate template, NdInstantiation instantiation, String[] names) {
		CacheKey key = new CacheKey(template, instantiation);
		// Hashtable.put keeps the existing key when an equal one is present, so only a newly added
		// key registers; registering on replacement would leave a listener whose key is not in the
		// table.
		if (this.namesCache.put(key, names) == null) {
			key.register();
		}
	}

	String[] getValues(NdTemplate template, NdInstantiation instantiation) {
		return (String[]) this.valuesCache.get(new CacheKey(template, instantiation));
	}

	void putValues(NdTemplate template, NdInstantiation instantiation, String[] names) {
		CacheKey key = new CacheKey(template, instantiation);
		if (this.valuesCache.put(key, names) == null) {
			key.register();
		}
	}

	public void templateUnloaded(TemplateUnloadedEvent evt) {
		NdTemplate template = evt.getTemplate();

		// A null template means all templates were unloaded
		if (template == null) {
			// Both tables are replaced rather than cleared.
			this.namesCache = new Hashtable(101, 1.0F);
			this.valuesCache = new Hashtable(101, 1.0F);
		} else {
			removeForTemplate(this.namesCache, template);
			removeForTemplate(this.valuesCache, template);
		}
	}

	/**
	 * Matching keys are gathered first and removed afterwards, so the table is not changed while
	 * its keys are being enumerated; matching is by template identity.
	 */
	private static void removeForTemplate(Hashtable cache, NdTemplate template) {
		Enumeration e = cache.keys();
		Vector removedKeys = new Vector();

		while (e.hasMoreElements()) {
			CacheKey key = (CacheKey) e.nextElement();
			if (template == key.getTemplate()) {
				removedKeys.addElement(key);
			}
		}
		e = removedKeys.elements();

		while (e.hasMoreElements()) {
			cache.remove(e.nextElement());
		}
	}

	private class CacheKey implements NdInstantiationModelListener {
		private NdTemplate template;
		private NdInstantiation instantiation;

		/**
		 * A key registers as a listener on its instantiation only when it is stored as a new
		 * entry; keys built only for a lookup do not register.
		 */
		CacheKey(NdTemplate template, NdInstantiation instantiation) {
			this.template = template;
			this.instantiation = instantiation;
		}

		private void register() {
			// A null instantiation is allowed; such a key never listens, so its entries go only
			// when the template is unloaded.
			if (this.instantiation != null) {
				this.instantiation.addListener(this);
			}
		}

		NdTemplate getTemplate() {
			return this.template;
		}

		/**
		 * Hashes on the template only, so keys differing only in instantiation share a hash, and
		 * equals separates them by identity of both fields.
		 */
		public int hashCode() {
			return this.template.hashCode();
		}

		public boolean equals(Object obj) {
			if (obj == this)
				return true;
			try {
				CacheKey key = (CacheKey) obj;
				return (this.template == key.template) && (this.instantiation == key.instantiation);
			} catch (ClassCastException ignore) {
			}
			return false;
		}

		/**
		 * A value or structure change to the instantiation drops this key's names and values
		 * entries and stops listening.
		 */
		public void valueChanged(NdValueChangedEvent evt) throws NdInstantiationException {
			this.instantiation.removeListener(this);
			TemplateVariableCache.this.namesCache.remove(this);
			TemplateVariableCache.this.valuesCache.remove(this);
		}

		/**
		 * Structure changes invalidate the entry the same way value changes do.
		 */
		public void structureChanged(NdStructureChangedEvent evt) throws NdInstantiationException {
			this.instantiation.removeListener(this);
			TemplateVariableCache.this.namesCache.remove(this);
			TemplateVariableCache.this.valuesCache.remove(this);
		}
	}
}
