package com.quarilix.template.engine;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;

import java.util.Calendar;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

/**
 * Manages the templates of a workspace, holding them through weak references,
 * and loads and caches template value providers and their classes.
 */
public class NdTemplateManager implements NdWorkspaceListener, Lockable {
	// Traces provider class loading to standard output
	private static final boolean debugEnabled;

	/**
	 * Weak references to global templates, keyed by TemplateKey.
	 */
	private NdHashMap templateMap;

	private NdWeakReferenceFactory weakReferenceFactory;

	private NdWorkspace workspace;

	/**
	 * Provider classes keyed by the class name as requested.
	 */
	private NdHashMap attributeMapV;

	/**
	 * Provider instances keyed by provider name.
	 */
	private NdHashMap attributeMapW;

	/**
	 * Classes loaded through Class.forName, keyed by name.
	 */
	private NdHashMap attributeMapX;

	private final NdProviderContext providerContext;

	/**
	 * Objects currently being processed, used as a stack.
	 */
	private Vector inProgress;

	private NdHashMap argumentValueCache;

	private NdHashMap argumentNameCache;

	/**
	 * Nesting count of enable calls; the caches exist only while it is above zero or inside a
	 * push.
	 */
	private int argumentCacheDepth;

	private Stack cacheStack;

	private Stack flagStack;

	/**
	 * Fails when the location has no entry, or when the entry is not an item.
	 */
	public Calendar getItemLastModified(NdLocation location) throws NdRepositoryException {
		NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(workspace, location);
		if (entry == null) {
			throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotFound", TemplateLocationNames.describeLocation(location, workspace)));
		}
		if (entry instanceof NdRepositoryItem) {
			Date lastModifiedDate = ((NdRepositoryItem) entry).getLastModified();
			Calendar calendar = NdCalendar.safeCalendarGetInstance();
			calendar.setTime(lastModifiedDate);
			return calendar;
		}
		throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotItem", TemplateLocationNames.describeLocation(location, workspace)));
	}

	/**
	 * Only templates with no containing template may be registered. Instantiations are relinked
	 * after the map entry is in place.
	 */
	private void registerGlobalTemplate(NdTemplate template, String name) throws NdTemplateException {
		if (template.getContainingTemplate() != null) throw new NdTemplateException(NdStrings.format1("TemplateNotGlobal", TemplateLocationNames.describeTemplate(template)));
		TemplateKey key = new TemplateKey(template.getRepositoryLocation(), name);
		templateMap.put(key, weakReferenceFactory.createReference(template));
		relinkInstantiations(template);
	}

	/**
	 * Returns null when no entry exists, when the template has been collected, or when the stored
	 * value is not a weak reference.
	 */
	public NdTemplate lookupTemplate(NdLocation location) {
		acquireLock();
		try {
			TemplateKey key = new TemplateKey(location);
			NdWeakReference reference = (NdWeakReference) templateMap.get(key);
			return reference != null ? (NdTemplate) reference.get() : null;
		} catch (ClassCastException e) {
			return null;
		} finally {
			releaseLock();
		}
	}

	/**
	 * One provider instance per provider name, created through the class's no-argument
	 * constructor. A failed creation is not cached.
	 */
	private NdTemplateValueProvider getProvider2(NdValuedTemplate template) throws NdTemplateException {
		String providerID = template.getProviderName();
		NdTemplateValueProvider tvp = (NdTemplateValueProvider) attributeMapW.get(providerID);
		if (tvp == null) {
			try {
				tvp = (NdTemplateValueProvider) loadProviderClass(providerID).newInstance();
			} catch (ClassNotFoundException e) {
				throw new NdTemplateException(e, NdStrings.format2("UnableToLoadProviderFromTemplate", providerID, TemplateLocationNames.describeTemplate(template)));
			} catch (InstantiationException e) {
				throw new NdTemplateException(e, NdStrings.format2("UnableToCreateProviderInstance", providerID, TemplateLocationNames.describeTemplate(template)));
			} catch (IllegalAccessException e) {
				throw new NdTemplateException(e, NdStrings.format2("UnableToCreateProviderInstance", providerID, TemplateLocationNames.describeTemplate(template)));
			}
			attributeMapW.put(providerID, tvp);
		}
		return tvp;
	}

	/**
	 * Uses Class.forName and a cache separate from the provider classes.
	 */
	Class loadClassCached(String name) throws ClassNotFoundException {
		Class c = (Class) attributeMapX.get(name);
		if (c == null) {
			c = Class.forName(name);
			attributeMapX.put(name, c);
		}
		return c;
	}

	/**
	 * Resolution order for a name without a dot: the name as given, then under
	 * com.quarilix.template.repository.provider, then under
	 * com.quarilix.template.engine.provider. For example, "Foo" tries "Foo", then
	 * "com.quarilix.template.repository.provider.Foo", then
	 * "com.quarilix.template.engine.provider.Foo". A name containing a dot is tried only as
	 * given. The result is cached under the name as requested, so later calls with "Foo" skip the
	 * search. A failed lookup is not cached and is retried on the next call.
	 */
	Class loadProviderClass(String className) throws ClassNotFoundException, NdTemplateException {
		if (className == null) {
			throw new NdTemplateException(NdStrings.getString("NullClassName"));
		}
		if (debugEnabled) {
			System.out.println("Requesting load of provider class: " + className);
		}
		Class result = (Class) attributeMapV.get(className);
		if (result == null) {
			NdClassLoadingContext classLoader = providerContext.getClassLoadingContext();
			try {
				result = classLoader.classForName(className);
			} catch (ClassNotFoundException exception) {
				// If the name is package-qualified, just rethrow the error
				if (className.indexOf('.') != -1) throw exception;
				try {
					// Next, try prepending com.quarilix.template.repository.provider
					String fullClassName = "com.quarilix.template.repository.provider" + "." + className;
					if (debugEnabled) {
						System.out.println("Requesting load of provider class: " + fullClassName);
					}
					result = classLoader.classForName(fullClassName);
				} catch (ClassNotFoundException exception2) {
					// Last, try prepending com.quarilix.template.engine.provider
					String fullClassName = "com.quarilix.template.engine.provider" + "." + className;
					if (debugEnabled) {
						System.out.println("Requesting load of provider class: " + fullClassName);
					}
					// If this last attempt fails, its ClassNotFoundException, naming the
					// engine-prefixed class, is what reaches the caller.
					result = classLoader.classForName(fullClassName);
				}
			}
			attributeMapV.put(className, result);
		}
		return result;
	}

	/**
	 * Walks an instantiation tree and binds each element to its template element. currentTemplate
	 * follows the walk down and is reset on the way back up. Errors are collected per element so
	 * one bad element does not stop its siblings.
	 */
	private static class TemplateLinker implements NdInstantiationVisitor {

		private NdInstantiation rootInstantiation;

		private NdTemplate currentTemplate;

		private Vector errorElements;

		private Vector errors;

		private NdHashMap linked;

		private boolean replaceTemplates;

		private boolean loadFromSource;

		TemplateLinker(NdInstantiation rootInstantiation, NdTemplate template, boolean replaceTemplates, boolean loadFromSource) {
			this.rootInstantiation = rootInstantiation;
			this.currentTemplate = template;
			this.replaceTemplates = replaceTemplates;
			this.loadFromSource = loadFromSource;
		}

		/**
		 * Elements already in the given map are skipped; a null map means nothing is skipped. The
		 * map is dropped afterwards. An NdInstantiationException from the root is swallowed; only
		 * collected errors lead to NdTemplateLinkException.
		 */
		void link(NdHashMap linked) throws NdTemplateLinkException {
			errorElements = new Vector();
			errors = new Vector();

			// Elements contained in this map are skipped while visiting
			if (linked != null) {
				this.linked = linked;
			} else {
				this.linked = new NdHashMap();
			}
			try {
				rootInstantiation.accept(this);
			} catch (NdInstantiationException e) {
				// Fall through
			} finally {
				this.linked = null;
			}
			if (errorElements.size() != 0) throw new NdTemplateLinkException(rootInstantiation, currentTemplate, errorElements, errors);
		}

		private void addError(NdInstantiationElement element, Exception e) {
			errorElements.addElement(element);
			errors.addElement(e);
		}

		/**
		 * The root gets the template before its children are visited.
		 */
		public void visit(NdInstantiation node) {
			if (linked.containsKey(node)) return;
			node.setTemplate(currentTemplate);
			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				try {
					elements[i].accept(this);
				} catch (Exception e) {
					addError(elements[i], e);
				}
			}
		}

		public void visit(NdStructuredInstance node) throws NdInstantiationException {
			if (linked.containsKey(node)) return;
			NdReference templateElementReference = node.getTemplateElementReference();
			NdTemplate template = currentTemplate;
			NdInstantiationElement linkParent = node.getParent();
			NdTemplateParameter parameter = null;

			try {
				if (linkParent.isList()) {
					// ----- Found instantiation within list
					NdTemplateParameterList parameterList;
					try {
						parameterList = (NdTemplateParameterList) linkParent.dereference();
					} catch (ClassCastException e) {
						throw new NdInstantiationException(NdStrings.format2("ParentNotLinkedToList", linkParent.getDisplayPath(),
								linkParent.tryGetParameter().getNameForErrorMessage()), linkParent);
					}
					NdTemplate parameterTemplate = parameterList.getTemplate();

					// Uses the template the node refers to when the list's template is itself a
					// reference, or when replacing is off and the node already carries a
					// reference. Otherwise the node is bound to the list's own template and its
					// reference is overwritten with the list's.
					if (parameterTemplate.valueIsTemplateReference() || (!replaceTemplates && (templateElementReference != null))) {
						// ----- A simple instantiation in a list, with a template reference
						NdStructuredTemplate containingTemplate = parameterList.getContainingTemplate();
						NdRepositoryItemReference linkReference = (NdRepositoryItemReference) templateElementReference;
						currentTemplate = linkReference.lookupTemplate(containingTemplate);
					} else {
						// ----- A direct link to the list's template
						currentTemplate = parameterTemplate;
						node.linkTemplateElement(currentTemplate, rootInstantiation);
						node.setTemplateElementReference(parameterList.getTemplateReference());
					}
					node.linkTemplateElement(currentTemplate, rootInstantiation);
				} else {
					{
						// Usual case -- instantiation not in a parameter list
						try {
							parameter = ((NdStructuredTemplate) template).lookupInstantiableParameter((NdParameterReference) templateElementReference);
						} catch (ClassCastException e) {
							throw new NdInstantiationException(NdStrings.format2("TemplateNotStructured", linkParent.getDisplayPath(),
									TemplateLocationNames.describeTemplate(template)), linkParent);
						}
						if (parameter == null) throw new NdInstantiationException(NdStrings.format2("UnableToLocateParam", templateElementReference,
								TemplateLocationNames.describeTemplate(template)), node);
						try {
							node.linkTemplateElement(parameter, rootInstantiation);
							currentTemplate = parameter.getTemplateReference().lookupTemplate(template);
						} catch (NdNullTemplateReferenceException e) {
							e.setParameter(parameter);
							throw e;
						}
					}
				}
			} catch (NdTemplateException e) {
				throw new NdInstantiationException(e, node);
			} catch (NdInvalidTemplateException e) {
				throw new NdInstantiationException(e, node);
			}

			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				try {
					elements[i].accept(this);
				} catch (Exception e) {
					addError(elements[i], e);
				}
			}

			// Only childless nodes load from source. A node with elements gets its content from
			// them.
			if (loadFromSource && (elements.length == 0)) {
				try {
					node.loadFromSource();
				} catch (Exception e) {
					addError(node, e);
				}
			}
			// Restores the parent's template so siblings are linked against it.
			currentTemplate = template;
		}

		public void visit(NdValuedInstance node) throws NdInstantiationException {
			if (linked.containsKey(node)) return;
			NdReference templateElementReference = node.getTemplateElementReference();
			NdInstantiationElement linkParent = node.getParent();
			NdTemplateParameter parameter = null;

			if (linkParent.isList()) {
				try {
					NdTemplateParameterList parameterList;
					try {
						parameterList = (NdTemplateParameterList) linkParent.dereference();
					} catch (ClassCastException e) {
						throw new NdInstantiationException(NdStrings.format2("ParentNotLinkedToList", linkParent.getDisplayPath(),
								linkParent.tryGetParameter().getNameForErrorMessage()), linkParent);
					}
					NdTemplate parameterTemplate = parameterList.getTemplate();

					if (parameterTemplate.valueIsTemplateReference() || (!replaceTemplates && (templateElementReference != null))) {
						// ----- A simple instantiation in a list, with a template reference
						NdStructuredTemplate containingTemplate = parameterList.getContainingTemplate();
						NdRepositoryItemReference linkReference = (NdRepositoryItemReference) templateElementReference;
						node.linkTemplateElement(linkReference.lookupTemplate(containingTemplate), rootInstantiation);
					} else {
						// ----- A direct link to the list's template
						node.linkTemplateElement(parameterList.getTemplate(), rootInstantiation);
						node.setTemplateElementReference(parameterList.getTemplateReference());
					}
				} catch (NdTemplateException e) {
					throw new NdInstantiationException(e, node);
				} catch (NdInvalidTemplateException e) {
					throw new NdInstantiationException(e, node);
				}
			} else {
				// Outside a list, a valued instance can only be a parameter of a structured
				// template.
				if (!(currentTemplate instanceof NdStructuredTemplate)) throw new NdInstantiationException(NdStrings.format1("StructuredInstanceRefersToNonStructuredTemplate",
						TemplateLocationNames.describeTemplate(currentTemplate)), linkParent);

				try {
					parameter = ((NdStructuredTemplate) currentTemplate).lookupInstantiableParameter((NdParameterReference) templateElementReference);
				} catch (ClassCastException e) {
					throw new NdInstantiationException(NdStrings.format2("TemplateNotStructured", linkParent.getDisplayPath(),
							TemplateLocationNames.describeTemplate(currentTemplate)), linkParent);
				}
				if (parameter == null) throw new NdInstantiationException(NdStrings.format2("UnableToLocateParam", templateElementReference,
						TemplateLocationNames.describeTemplate(currentTemplate)), node);
				node.setTemplateElement(parameter);
				rootInstantiation.registerDynamicOverride(node, parameter);
			}

			// Only NdTemplateException is recorded here. Other exceptions go to the parent's loop,
			// which records them against this node.
			if (loadFromSource) {
				try {
					node.loadFromSource();
				} catch (NdTemplateException e) {
					addError(node, e);
				}
			}
		}

		/**
		 * A list whose selection kind differs from its parameter is rebuilt as a list of the
		 * parameter's kind. The rebuilt list takes over the children and ids and is swapped into
		 * the parent. All later steps work on the replacement node.
		 */
		public void visit(NdInstantiationList node) throws NdInstantiationException {
			if (linked.containsKey(node)) return;
			if (currentTemplate.isValued()) throw new NdInstantiationException(NdStrings.format2("TemplateNotStructured", node.getDisplayPath(),
					TemplateLocationNames.describeTemplate(currentTemplate)), node);
			NdStructuredTemplate template = (NdStructuredTemplate) currentTemplate;
			NdParameterReference templateElementReference = (NdParameterReference) node.getTemplateElementReference();
			NdTemplateParameter parameter = template.lookupInstantiableParameter(templateElementReference);
			if (parameter == null) throw new NdInstantiationException(NdStrings.format2("UnableToLocateParam", templateElementReference,
					TemplateLocationNames.describeTemplate(template)), node);

			if (parameter.isSelection() && !node.isSelection()) {
				// ----- Parameter is selectable, but instance is not
				NdSelectableInstantiationList newList = new NdSelectableInstantiationList(node.getTemplateElementReference());
				NdInstantiationElement[] elements = node.getElements();
				NdInstantiation parent = node.getInstantiation();

				for (int i = 0; i < elements.length; i++) {
					// Each child's old parent link is cleared before it is attached to the new
					// list.
					elements[i].clearParent();
					elements[i].linkToParent(newList, parent);
				}
				newList.setChildArray(elements);
				newList.setIds(node.getIds());

				node.getParent().replaceElement(node, newList);
				node = newList;
			} else if (!parameter.isSelection() && node.isSelection()) {
				// ----- Parameter is not selectable, but instance is
				NdInstantiationList newList = new NdInstantiationList(node.getTemplateElementReference());
				NdInstantiationElement[] elements = node.getElements();
				NdInstantiation parent = node.getInstantiation();

				for (int i = 0; i < elements.length; i++) {
					elements[i].clearParent();
					elements[i].linkToParent(newList, parent);
				}
				newList.setChildArray(elements);
				newList.setIds(node.getIds());

				node.getParent().replaceElement(node, newList);
				node = newList;
			}
			node.linkTemplateElement(parameter, rootInstantiation);
			rootInstantiation.registerDynamicOverride(node, parameter);

			try {
				currentTemplate = parameter.getTemplateReference().lookupTemplate(template);
			} catch (NdInvalidTemplateException e) {
				throw new NdInstantiationException(e, node);
			} catch (NdNullTemplateReferenceException e) {
				e.setParameter(parameter);
				throw new NdInstantiationException(e, node);
			} catch (NdTemplateException e) {
				throw new NdInstantiationException(e, node);
			}

			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				try {
					elements[i].accept(this);
				} catch (Exception e) {
					addError(elements[i], e);
				}
			}
			if (loadFromSource && (elements.length == 0)) {
				try {
					node.loadFromSource();
				} catch (Exception e) {
					addError(node, e);
				}
			}
			currentTemplate = template;
		}
	}

	/**
	 * Saves each element back to its source and collects the failures. When saveToSource returns
	 * true, the element's children are not visited.
	 */
	private static class InstantiationValidator implements NdInstantiationVisitor {

		private Vector errorElements;

		private Vector errors;

		/**
		 * The error vectors exist only for the duration of one call.
		 */
		void validate(NdInstantiation node) throws NdInvalidInstantiationException {
			errorElements = new Vector();
			errors = new Vector();
			try {
				node.accept(this);
				if (errors.size() > 0) throw new NdInvalidInstantiationException(node, errorElements, errors);
			} catch (NdInstantiationException e) {
			} finally {
				errorElements = null;
				errors = null;
			}
		}

		private void recordError(NdInstantiationElement element, Exception e) {
			errorElements.addElement(element);
			errors.addElement(e);
		}

		public void visit(NdInstantiation node) throws NdInstantiationException {
			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				// Child visits are not guarded here, so an NdInstantiationException from a child
				// ends the walk.
				elements[i].accept(this);
			}
		}

		public void visit(NdStructuredInstance node) throws NdInstantiationException {
			boolean signaled = false;
			try {
				signaled = node.saveToSource();
			} catch (NdTemplateException e) {
				recordError(node, e);
			}
			if (!signaled) {
				NdInstantiationElement[] elements = node.getElements();
				for (int i = 0; i < elements.length; i++) {
					elements[i].accept(this);
				}
			}
		}

		public void visit(NdValuedInstance node) {
			try {
				node.saveToSource();
			} catch (NdTemplateException e) {
				recordError(node, e);
			}
		}

		public void visit(NdInstantiationList node) throws NdInstantiationException {
			boolean signaled = false;
			try {
				signaled = node.saveToSource();
			} catch (NdTemplateException e) {
				recordError(node, e);
			}
			if (!signaled) {
				NdInstantiationElement[] elements = node.getElements();
				for (int i = 0; i < elements.length; i++) {
					elements[i].accept(this);
				}
			}
		}
	}

	void pushInProgress(Object in) {
		inProgress.addElement(in);
	}

	/**
	 * Removes the most recent entry. Calling this with no entries throws
	 * ArrayIndexOutOfBoundsException.
	 */
	void popInProgress() {
		int size = inProgress.size() - 1;
		inProgress.removeElementAt(size);
	}

	/**
	 * Compares with equals and scans every entry.
	 */
	boolean isInProgress(Object in) {
		return inProgress.contains(in);
	}

	Vector getInProgress() {
		return inProgress;
	}

	/**
	 * Returns the previous top flag, so the stack must already hold one. Each push pairs with
	 * popFlag.
	 */
	boolean pushFlag(boolean flag) {
		Boolean newFlag = flag ? Boolean.TRUE : Boolean.FALSE;
		Boolean oldFlag = (Boolean) flagStack.peek();
		flagStack.push(newFlag);
		return oldFlag.booleanValue();
	}

	void popFlag() {
		flagStack.pop();
	}

	/**
	 * Calls nest: only the first enable creates the maps, and nested enables share them. For
	 * example, enable, enable, disable leaves depth 1 with the caches intact; a second disable
	 * clears them.
	 */
	public void enableArgumentValueCaching() {
		acquireLock();
		try {
			++argumentCacheDepth;
			if (argumentCacheDepth == 1) {
				argumentValueCache = new NdHashMap();
				argumentNameCache = new NdHashMap();
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Extra disables at depth 0 are ignored, so the depth never goes negative.
	 */
	public void disableArgumentValueCaching() {
		acquireLock();
		try {
			if (argumentCacheDepth > 0) {
				--argumentCacheDepth;
				if (argumentCacheDepth == 0) {
					argumentValueCache = null;
					argumentNameCache = null;
				}
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Saves the current depth and both maps, then starts an isolated scope with fresh empty maps
	 * at depth 0. These maps stay non-null even at depth 0. An enable inside this scope reaches
	 * depth 1 and replaces them with new maps. Every push must be matched by
	 * popArgumentValueCache.
	 */
	public void pushArgumentValueCache() {
		acquireLock();
		try {
			cacheStack.push(new ArgumentCacheState(argumentCacheDepth, argumentValueCache, argumentNameCache));

			argumentCacheDepth = 0;
			argumentValueCache = new NdHashMap();
			argumentNameCache = new NdHashMap();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Restores the state saved by the matching push. Popping with no saved state throws
	 * EmptyStackException from the stack.
	 */
	public void popArgumentValueCache() {
		acquireLock();
		try {
			ArgumentCacheState state = (ArgumentCacheState) cacheStack.pop();
			argumentCacheDepth = state.getDepth();
			argumentValueCache = state.getValueCache();
			argumentNameCache = state.getNameCache();
		} finally {
			releaseLock();
		}
	}

	private static class ArgumentCacheState {
		private int depth;

		private NdHashMap valueCache;

		private NdHashMap nameCache;

		ArgumentCacheState(int depth, NdHashMap valueCache, NdHashMap nameCache) {
			this.depth = depth;
			this.valueCache = valueCache;
			this.nameCache = nameCache;
		}

		int getDepth() {
			return depth;
		}

		NdHashMap getValueCache() {
			return valueCache;
		}

		NdHashMap getNameCache() {
			return nameCache;
		}
	}

	/**
	 * Null while caching is disabled and no push is active.
	 */
	NdHashMap getArgumentValueCache() {
		return argumentValueCache;
	}

	NdHashMap getArgumentNameCache() {
		return argumentNameCache;
	}

}
