/*
 * Models the root of an instantiation tree, holding its ordered top-level children, a name, a
 * comment, repository attributes and per-section content generators. addElement, setElementAt,
 * removeChild and replaceChild each report their change through fireStructureChanged as an added
 * and removed pair. The constructor installs a ChangedNodeMarker, which records each changed node
 * and its ancestors in changedNodes. Adding the first dynamic-arg listener also installs a
 * DynamicArgDispatcher, which keeps parameterElements in step with the tree and turns value and
 * structure changes into dynamic events. Those events carry the dependant elements found by
 * determineDependantNodes through the manager's argument bindings.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.util.NdDeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdInstantiation extends NdInstantiationElement implements CommentSetter
{
	/**
	 * InstantiationValidator unregisters the elements of a subtree and collects the failures
	 */
	private class InstantiationValidator implements NdInstantiationVisitor
	{

		/**
		 * Root of the subtree being unregistered.
		 */
		private NdInstantiationElement target;
		/**
		 * Instantiation whose parameterElements index is updated, taken from the target rather
		 * than the enclosing instance.
		 */
		private NdInstantiation owner;
		/**
		 * Parallel to failures by position; both stay null until the first child failure, so null
		 * means nothing failed.
		 */
		private Vector failedElements;
		private Vector failures;


		InstantiationValidator(NdInstantiationElement target)
		{
			this.target = target;
			this.owner = target.getInstantiation();
		}


		/**
		 * An exception from the target's own visit is swallowed, so only failures collected from
		 * its descendants make this throw, passing the failed elements and their exceptions in
		 * matching order.
		 */
		void validate() throws NdInvalidInstantiationException
		{
			try
			{
				target.accept(this);
			}
			catch (NdInstantiationException e)
			{
				// a failure of the target itself is ignored
			}

			if (failedElements != null)
			{
				throw new NdInvalidInstantiationException(target, failedElements, failures);
			}
		}


		/**
		 * The root itself is never unregistered; each child is visited, and a child's failure is
		 * recorded while the loop goes on to the remaining children.
		 */
		public void visit(NdInstantiation element)
		{
			NdInstantiationElement[] elements = element.getElements();
			for (int i = 0; i < elements.length; i++)
			{
				try
				{
					elements[i].accept(this);
				}
				catch (NdInstantiationException e)
				{
					if (failedElements == null)
					{
						failedElements = new Vector();
						failures = new Vector();
					}
					failedElements.addElement(elements[i]);
					failures.addElement(e);
				}
			}
		}

		/**
		 * Same walk as for the root: the structured instance is only descended into, and child
		 * failures are collected rather than stopping the loop.
		 */
		public void visit(NdStructuredInstance element)
		{
			NdInstantiationElement[] elements = element.getElements();
			for (int i = 0; i < elements.length; i++)
			{
				try
				{
					elements[i].accept(this);
				}
				catch (NdInstantiationException e)
				{
					if (failedElements == null)
					{
						failedElements = new Vector();
						failures = new Vector();
					}
					failedElements.addElement(elements[i]);
					failures.addElement(e);
				}
			}
		}

		/**
		 * A valued instance is dropped from the index only when its parent is not a list.
		 */
		public void visit(NdValuedInstance element)
		{
			if (!element.getParent().isList())
			{
				owner.unregisterElement(element, false);
			}
		}

		/**
		 * The list is unregistered before its children are looked at, so it leaves the index even
		 * if reading its template then fails; that template error becomes an
		 * NdInstantiationException, which the parent's loop records as a failure of this list.
		 */
		public void visit(NdInstantiationList element) throws NdInstantiationException
		{
			owner.unregisterElement(element, false);
			try
			{
				NdTemplate template = element.dereference().getTemplate();

				// Children are visited when the template is not valued, or is valued for this
				// element; a valued template that is not valued for this list leaves the children
				// untouched.
				if (!(template.isValued() && !template.isValuedFor(element)))
				{
					NdInstantiationElement[] elements = element.getElements();
					for (int i = 0; i < elements.length; i++)
					{
						try
						{
							elements[i].accept(this);
						}
						catch (NdInstantiationException e)
						{
							if (failedElements == null)
							{
								failedElements = new Vector();
								failures = new Vector();
							}
							failedElements.addElement(elements[i]);
							failures.addElement(e);
						}
					}
				}
			}
			catch (NdTemplateException e)
			{
				throw new NdInstantiationException(e, element);
			}
		}

	}	// end class InstantiationValidator


	/**
	 * StructureChangeDispatcher delivers dynamic arg structure change events
	 */
	private class StructureChangeDispatcher implements NdInstantiationVisitor
	{

		/**
		 * Subtree root at which the event walk starts.
		 */
		private NdInstantiationElement element;
		/**
		 * True for an addition, false for a removal or a full clear, copied into every event this
		 * dispatcher fires.
		 */
		private boolean added;


		StructureChangeDispatcher(NdInstantiationElement element, boolean added)
		{
			this.element = element;
			this.added = added;
		}


		void dispatch() throws NdInstantiationException
		{
			element.accept(this);
		}


		/**
		 * Unlike the validator, failures are not caught here, so the first child that throws stops
		 * the whole dispatch.
		 */
		public void visit(NdInstantiation element) throws NdInstantiationException
		{
			NdInstantiationElement[] elements = element.getElements();
			for (int i = 0; i < elements.length; i++)
			{
				elements[i].accept(this);
			}
		}

		public void visit(NdStructuredInstance element) throws NdInstantiationException
		{
			NdInstantiationElement[] elements = element.getElements();
			for (int i = 0; i < elements.length; i++)
			{
				elements[i].accept(this);
			}
		}

		/**
		 * A list whose template is valued and whose parameter value type differs from 1 gets one
		 * event for itself; any other list is descended into.
		 */
		public void visit(NdInstantiationList element) throws NdInstantiationException
		{
			try
			{
				NdAbstractParameter param = element.getTemplateParameter();
				NdTemplate template = param.getTemplate();

				if (template.isValued() && template.getParameterValueType(param) != 1)
				{
					// Null comes back only when the manager has no bindings, which fires nothing;
					// an empty array still fires an event with no dependants.
					NdInstantiationElement[] dependantNodes = determineDependantNodes(element);

					if (dependantNodes != null)
					{
						NdDynamicStructureChangedEvent evt = new NdDynamicStructureChangedEvent(element, dependantNodes, added);
						NdDynamicArgListener[] listeners = getDynamicArgListeners();
						for (int i = 0; i < listeners.length; i++)
						{
							listeners[i].dynamicStructureChanged(evt);
						}
					}
				}
				else
				{
					NdInstantiationElement[] elements = element.getElements();
					for (int i = 0; i < elements.length; i++)
					{
						elements[i].accept(this);
					}
				}
			}
			catch (NdTemplateException e)
			{
				throw new NdInstantiationException(e, element);
			}
		}

		/**
		 * A valued instance always gets its own event, with no descent.
		 */
		public void visit(NdValuedInstance element) throws NdInstantiationException
		{
			try
			{
				NdInstantiationElement[] dependantNodes = determineDependantNodes(element);

				if (dependantNodes != null)
				{
					NdDynamicStructureChangedEvent evt = new NdDynamicStructureChangedEvent(element, dependantNodes, added);
					NdDynamicArgListener[] listeners = getDynamicArgListeners();
					for (int i = 0; i < listeners.length; i++)
					{
						listeners[i].dynamicStructureChanged(evt);
					}
				}
			}
			catch (NdTemplateException e)
			{
				throw new NdInstantiationException(e, element);
			}
		}

	}	// end class StructureChangeDispatcher


	/**
	 * DynamicArgDispatcher delivers dynamic arg change events <br>
	 * The class has inner-class visibility to access NdInstantiation members.
	 */
	private class DynamicArgDispatcher implements NdInstantiationModelListener
	{

		/**
		 * Two nulls, or two equal strings, count as no change and fire nothing; a change between
		 * null and a value does fire.
		 */
		public void valueChanged(NdValueChangedEvent evt) throws NdInstantiationException
		{
			String oldValue = evt.getOldValue();
			String newValue = evt.getNewValue();

			if ((oldValue == null && newValue == null) || (oldValue != null && newValue != null && oldValue.equals(newValue)))
			{
				return;	// value didn't change, don't care
			}

			// The cast means value events are expected to come only from NdValuedInstance sources;
			// any other source throws ClassCastException.
			NdValuedInstance source = (NdValuedInstance) evt.getSource();
			try
			{
				NdInstantiationElement[] dependantNodes = determineDependantNodes(source);

				if (dependantNodes != null)
				{
					NdDynamicValueChangedEvent dynamicEvt = new NdDynamicValueChangedEvent(source, dependantNodes, oldValue, newValue);

					NdDynamicArgListener[] listeners = getDynamicArgListeners();
					for (int i = 0; i < listeners.length; i++)
					{
						listeners[i].dynamicValueChanged(dynamicEvt);
					}
				}
			}
			catch (NdTemplateException e)
			{
				throw new NdInstantiationException(e, source);
			}
		}

		/**
		 * The removal is handled before the addition, so a replacement with both set unregisters
		 * the old subtree, registers the new one and dispatches with added true.
		 */
		public void structureChanged(NdStructureChangedEvent evt) throws NdInstantiationException
		{
			NdInstantiationElement source = (NdInstantiationElement) evt.getSource();
			NdInstantiationElement addedElement = evt.getAddedElement();
			NdInstantiationElement removedElement = evt.getRemovedElement();

			boolean added = false;
			if (removedElement != null)
			{
				unregisterElement(removedElement, true);
				added = false;
			}

			if (addedElement != null)
			{
				registerElement(addedElement, true);
				added = true;
			}

			// Both sides null means the whole structure of the source is cleared: each of its
			// current children is unregistered with validation.
			if (removedElement == null && addedElement == null)
			{
				// deleting all the structure
				NdInstantiationElement[] elements = source.getElements();
				for (int i = 0; i < elements.length; i++)
				{
					unregisterElement(elements[i], true);
				}

				added = false;
			}

			// The dispatch walks from the event source, not from the added or removed element.
			StructureChangeDispatcher dispatcher = new StructureChangeDispatcher(source, added);
			dispatcher.dispatch();
		}

	}	// end class DynamicArgDispatcher


	/**
	 * Keeps changedNodes up to date from model events; it is the first listener the constructor
	 * and clone install.
	 */
	private class ChangedNodeMarker implements NdInstantiationModelListener
	{

		public void valueChanged(NdValueChangedEvent evt)
		{
			String oldValue = evt.getOldValue();
			String newValue = evt.getNewValue();

			// Changed is true when exactly one side is null or both are non-null and differ; for
			// example old "a" and new null gives true, and two nulls give false.
			boolean changed = ((oldValue != null) ? (oldValue.equals(newValue) ? false : true) : (newValue == null ? false : true));
			if (changed)
			{
				NdInstantiationElement element = (NdInstantiationElement) evt.getSource();
				markChanged(element);
			}
		}

		public void structureChanged(NdStructureChangedEvent evt)
		{
			NdInstantiationElement addedElement = (NdInstantiationElement) evt.getAddedElement();

			// On a pure removal the added element is null, and markChanged then does nothing
			// because its loop never starts.
			markChanged(addedElement);
		}

	}	// end class ChangedNodeMarker


	/**
	 * NdInstantiationNodeIterator implementation
	 */
	private class SelfNodeIterator implements NdInstantiationNodeIterator, Cloneable {

		/**
		 * The instantiation node has no children of its own to step through: hasMoreChildren is
		 * true until nextChild is called once.
		 */
		private boolean childrenDone = false;

		public Object getIteratedObject()
		{
			return NdInstantiation.this;
		}

		public NdInstantiationElement getInstantiationElement()
		{
			return NdInstantiation.this;
		}

		public String getPath()
		{
			return NdInstantiation.this.getPath();
		}

		public void nextChild()
		{
			childrenDone = true;
		}

		public boolean hasMoreChildren()
		{
			if (childrenDone)
				return false;

			return true;
		}

		public void pin()
		{
		}

		/**
		 * The copy keeps the current childrenDone flag and stays bound to the same instantiation.
		 */
		public Object clone()
		{
			try
			{
				return super.clone();
			}
			catch (CloneNotSupportedException e)
			{
				throw new NdTemplateRuntimeException(NdStrings.formatOne("CouldNotClone", this.getClass().getName()));
			}
		}

		/**
		 * The query is resolved through the instantiation's own getPathIterator, not relative to
		 * this iterator.
		 */
		public NdInstantiationNodeIterator lookup(String query) throws NdTemplateException
		{
			return getPathIterator(query);
		}

		public NdTemplate getTemplate() throws NdTemplateException
		{
			return NdInstantiation.this.dereference().getTemplate();
		}

		public boolean isList()
		{
			return false;
		}

		/**
		 * Content can never be generated from the root node, so this always throws, naming the
		 * template's internal name.
		 */
		public NdContentElement generateContent(String key, boolean required) throws NdTemplateException
		{
			throw new NdTemplateInstantiateSectionException(NdStrings.formatOne("CannotGenerateContentFromInstantiationNode", getTemplate().getInternalName()), NdInstantiation.this);
		}

		public boolean matchesLoop(NdInstantiationNodeIterator toMatch)
		{
			return false;
		}

		/**
		 * Matches only when the template is the very same object as the one this root dereferences
		 * to.
		 */
		public NdInstantiationNodeIterator findMatchingIterator(NdTemplate forTemplate) throws NdTemplateException
		{
			if (getTemplate() == forTemplate)
				return this;

			return null;
		}

    } // end class SelfNodeIterator


	/**
	 * Top-level children in order; setElementAt can leave null gaps when it grows the vector.
	 */
	private Vector	elements;

	private String	name;
	private String	comment;
	private NdGlobalName globalName;

	private NdTemplateManager manager;
	/**
	 * Maps a section name to its content generator; a later put for the same section replaces the
	 * earlier one.
	 */
	private Hashtable sectionContentGenerators;

	private Vector	modelListeners;
	private Vector	dynamicArgListeners;
	/**
	 * Present only while at least one dynamic-arg listener is registered, and then also held in
	 * modelListeners.
	 */
	private DynamicArgDispatcher	dynamicArgDispatcher;

	/**
	 * Maps a template parameter to a Vector of the elements bound to it; only parameters with
	 * dynamic absolute override arguments are entered.
	 */
	private Hashtable parameterElements;
	/**
	 * Used as a set: each key is stored as its own value.
	 */
	private Hashtable changedNodes;

	private String uniqueId;

	private NdRepositoryItemLoadingContext loadingContext;

	private NdRepositoryEntryAttribute[] repositoryEntryAttributes;


	public NdInstantiation(String name, NdName reference)
	{
		super(reference);

		this.name = name;

		elements = new Vector();

		modelListeners = new Vector();
		dynamicArgListeners = new Vector();

		// Initial capacity 101 with load factor 1.0, so no rehash happens until more than 101
		// parameters are stored.
		parameterElements = new Hashtable(101, 1.0F);

		sectionContentGenerators = new Hashtable();

		// The id is generated once here and getUniqueID returns it unchanged afterwards.
		NdDeterminatorKey key = new NdDeterminatorKey(this);
		uniqueId = key.generateKey(36);

		changedNodes = new Hashtable();

		ChangedNodeMarker marker = new ChangedNodeMarker();
		addListener(marker);
	}

	/**
	 * Returns a copy, so callers cannot alter the stored array; when no attributes were ever set
	 * the result is an empty array, not null.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes()
	{
		NdRepositoryEntryAttribute[] retVal;

		// we don't want to pass out our references
		if (repositoryEntryAttributes != null)
		{
			retVal = new NdRepositoryEntryAttribute[repositoryEntryAttributes.length];
			System.arraycopy(repositoryEntryAttributes, 0, retVal, 0, repositoryEntryAttributes.length);
		}
		else
		{
			retVal = new NdRepositoryEntryAttribute[0];
		}

		return retVal;
	}

	/**
	 * Hands out the stored array itself, without copying, and may be null.
	 */
	protected NdRepositoryEntryAttribute[] repositoryEntryAttributes()
	{
		return repositoryEntryAttributes;
	}

	/**
	 * The array is copied, so later changes by the caller do not reach this instance; a null
	 * argument throws NullPointerException at its length.
	 */
	public void setRepositoryEntryAttributes(NdRepositoryEntryAttribute[] repositoryEntryAttributes)
	{
		// we don't want to maintain external references
		this.repositoryEntryAttributes = new NdRepositoryEntryAttribute[repositoryEntryAttributes.length];
		System.arraycopy(repositoryEntryAttributes, 0, this.repositoryEntryAttributes, 0, repositoryEntryAttributes.length);
	}

	/**
	 * Stores the given array as is, with no copy.
	 */
	protected void storeRepositoryEntryAttributes(NdRepositoryEntryAttribute[] repositoryEntryAttributes)
	{
		this.repositoryEntryAttributes = repositoryEntryAttributes;
	}

	void setLoadingContext(NdRepositoryItemLoadingContext loadingContext)
	{
		this.loadingContext = loadingContext;
	}

	public NdRepositoryItemLoadingContext getLoadingContext()
	{
		return loadingContext;
	}

	public NdInstantiation getInstantiation()
	{
		return this;
	}

	/**
	 * The root has no element source, so this is always null.
	 */
	public NdInstantiationElementSource getSource() throws NdTemplateException
	{
		return null;
	}

	public String getUniqueID()
	{
		return uniqueId;
	}

	public void setSectionContentGenerator(String section, NdContentGenerator generator)
	{
		sectionContentGenerators.put(section, generator);
	}

	public NdContentGenerator getSectionContentGenerator(String section)
	{
		return (NdContentGenerator) sectionContentGenerators.get(section);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	void setGlobalName(NdGlobalName globalName)
	{
		this.globalName = globalName;
	}

	public NdGlobalName getGlobalName()
	{
		return globalName;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getComment()
	{
		return comment;
	}

	/**
	 * Returns null when there are no listeners, unlike getDynamicArgListeners, which returns an
	 * empty array; the snapshot lets listeners be added or removed during a dispatch.
	 */
	NdInstantiationModelListener[] getModelListeners()
	{
		int size = modelListeners.size();
		if (size == 0)
			return null;

		NdInstantiationModelListener[] listeners = new NdInstantiationModelListener[size];
		modelListeners.copyInto(listeners);

		return listeners;
	}

	NdDynamicArgListener[] getDynamicArgListeners()
	{
		NdDynamicArgListener[] listeners = new NdDynamicArgListener[dynamicArgListeners.size()];
		dynamicArgListeners.copyInto(listeners);

		return listeners;
	}

	public void addListener(NdInstantiationModelListener listener)
	{
		modelListeners.addElement(listener);
	}

	/**
	 * The first dynamic listener installs the dispatcher, so value and structure events are turned
	 * into dynamic events only while someone is listening.
	 */
	public void addDynamicArgListener(NdDynamicArgListener listener)
	{
		if (dynamicArgListeners.size() == 0)
		{
			dynamicArgDispatcher = new DynamicArgDispatcher();
			addListener(dynamicArgDispatcher);
		}

		dynamicArgListeners.addElement(listener);
	}

	public void removeListener(NdInstantiationModelListener listener)
	{
		modelListeners.removeElement(listener);
	}

	/**
	 * When the last dynamic listener is removed, the dispatcher is taken out of the model
	 * listeners and dropped.
	 */
	public void removeDynamicArgListener(NdDynamicArgListener listener)
	{
		dynamicArgListeners.removeElement(listener);

		if (dynamicArgListeners.size() == 0)
		{
			removeListener(dynamicArgDispatcher);
			dynamicArgDispatcher = null;
		}
	}

	public boolean referencesTemplate()
	{
		return true;
	}

	public boolean isValued()
	{
		return false;
	}

	public boolean isList()
	{
		return false;
	}

	public boolean isInstantiation()
	{
		return true;
	}

	public String getNodeDescription()
	{
		return NdStrings.getString("InstantiationNode");
	}

	public String[] getAllowedInstantiationValues()
	{
		return new String[0];
	}

	public boolean isAllowedValueTemplateName() {
		return false;
	}

	void setManager(NdTemplateManager manager)
	{
		this.manager = manager;
	}

	public NdTemplateManager getManager()
	{
		return manager;
	}

	void setTemplate(NdTemplate template)
	{
		setTemplateElement(template);
	}

	/**
	 * Each call builds a new ContentInstantiator over the current template, passing false as its
	 * flag.
	 */
	public NdContentSection resolveSection(String name) throws NdTemplateException, NdTemplateResolveException
	{
		return (new ContentInstantiator(getTemplate(), this, false)).instantiate(name);
	}

	/**
	 * The add is reported as added element with nothing removed; a listener failure is rethrown
	 * unchecked, after the element is already in the vector.
	 */
	public void addElement(NdInstantiationElement element)
	{
		try
		{
			elements.addElement(element);

			element.setParent(this);
			fireStructureChanged(element, null);
		}
		catch (NdInstantiationException e)
		{
			throw new NdInstantiationRuntimeException(e, element);
		}
	}

	/**
	 * An index past the end grows the vector with nulls: with two elements and index 4 the size
	 * becomes 5, slots 2 and 3 stay null, and the event reports a null removed element.
	 */
	void setElementAt(NdInstantiationElement element, int index)
	{
		if (index > (elements.size()-1))
			elements.setSize(index + 1);

		NdInstantiationElement currentElement = (NdInstantiationElement) elements.elementAt(index);
		try
		{
			elements.setElementAt(element, index);

			element.setParent(this);
			fireStructureChanged(element, currentElement);
		}
		catch (NdInstantiationException e)
		{
			throw new NdInstantiationRuntimeException(e, element);
		}
	}

	public NdInstantiationElement getElement(int index)
	{
		return (NdInstantiationElement) elements.elementAt(index);
	}

	/**
	 * The removal event is fired whatever removeElement returned; the return value tells whether
	 * the element was present.
	 */
	public boolean removeChild(NdInstantiationElement element)
	{
		try
		{
			boolean retVal = elements.removeElement(element);
			fireStructureChanged(null, element);

			return retVal;
		}
		catch (NdInstantiationException e)
		{
			throw new NdInstantiationRuntimeException(e, this);
		}
	}

	/**
	 * Matches by identity and replaces only the first occurrence, reporting it as a replacement;
	 * when nothing matches, no event is fired.
	 */
	void replaceChild(NdInstantiationElement element, NdInstantiationElement with)
	{
		int size = elements.size();
		for (int i = 0; i < size; i++)
		{
			try
			{
				if (element == (NdInstantiationElement) elements.elementAt(i))
				{
					elements.setElementAt(with, i);

					with.setParent(this);
					fireStructureChanged(with, element);
					break;
				}
			}
			catch (NdInstantiationException e)
			{
				throw new NdInstantiationRuntimeException(e, this);
			}
		}
	}

	/**
	 * Returns a snapshot array, so changes to the result do not touch the children.
	 */
	public NdInstantiationElement[] getElements()
	{
		NdInstantiationElement[] results = new NdInstantiationElement[elements.size()];
		elements.copyInto(results);

		return results;
	}

	public int getElementCount()
	{
		return elements.size();
	}

	/**
	 * The root can never have a parent, so this always throws.
	 */
	void setParent(NdInstantiationElement element)
	{
		throw new NdInstantiationRuntimeException(NdStrings.formatOne("CannotSetParentOnInstantiation", element.getPath()), this);
	}

	/**
	 * The root contributes no path segment; getPath builds its path from the name instead.
	 */
	NdInstantiationElement appendPathSegment(StringBuffer buf)
	{
		throw new NdInstantiationRuntimeException(NdStrings.getString("CannotGeneratePathElementName"), this);
	}

	NdTemplateParameter getTemplateParameter()
	{
		return null;
	}

	/**
	 * Being its own containing instance lets determineDependantNodes compare index entries against
	 * this root.
	 */
	NdInstantiationElement getContainingInstance()
	{
		return this;
	}

	/**
	 * Discards the whole index; entries come back only through later registration.
	 */
	void resetParameterElements()
	{
		parameterElements = new Hashtable(101, 1.0F);
	}

	/**
	 * With validate the whole subtree is registered by InstantiationRegistrar and a failure is
	 * rethrown unchecked; without it only this element is indexed, and only if it refers to a
	 * dynamic parameter.
	 */
	void registerElement(NdInstantiationElement element, boolean validate)
	{
		if (validate)
		{
			try
			{
				(new InstantiationRegistrar(element)).register();
			}
			catch (NdInvalidInstantiationException e)
			{
				throw new NdInstantiationRuntimeException(e, element);
			}
		}
		else
		{
			NdTemplateElement referent = element.getReferencedElement();

			if (referent != null && referent.isDynamicParameter())
			{
				addParameterElement(element, (NdTemplateParameter) referent);
			}
		}
	}

	/**
	 * Duplicates are not checked, so adding the same element twice stores it twice.
	 */
	void addParameterElement(NdInstantiationElement element, NdTemplateParameter param)
	{
		if (param.hasDynamicAbsoluteOverrideArguments())
		{
			Vector elements = (Vector) parameterElements.get(param);
			if (elements == null)
			{
				elements = new Vector();
				parameterElements.put(param, elements);
			}

			elements.addElement(element);
		}
	}

	/**
	 * Mirrors registerElement: with validate the subtree is walked by InstantiationValidator,
	 * otherwise only this element is taken out of the index.
	 */
	void unregisterElement(NdInstantiationElement element, boolean validate)
	{
		if (validate)
		{
			try
			{
				(new InstantiationValidator(element)).validate();
			}
			catch (NdInvalidInstantiationException e)
			{
				throw new NdInstantiationRuntimeException(e, element);
			}
		}
		else
		{
			NdTemplateElement referent = element.getReferencedElement();

			if (referent != null && referent.isDynamicParameter())
			{
				removeParameterElement(element, (NdTemplateParameter) referent);
			}
		}
	}

	/**
	 * Removes only the first occurrence; a Vector left empty stays in the table.
	 */
	void removeParameterElement(NdInstantiationElement element, NdTemplateParameter param)
	{
		if (param.hasDynamicAbsoluteOverrideArguments())
		{
			Vector elements = (Vector)parameterElements.get(param);

			if (elements != null)
			{
				elements.removeElement(element);
			}
		}
	}

	/**
	 * Finds the elements that depend on the source through each argument binding of its template
	 * parameter; returns null when the manager has no bindings, otherwise an array that may be
	 * empty.
	 */
	public NdInstantiationElement[] determineDependantNodes(NdInstantiationElement source) throws NdTemplateException
	{
		// A source that references a template is replaced by its parent as the starting point.
		NdInstantiationElement current = (source.referencesTemplate())
										 ? source.getParent() : source;

		NdInstantiationElement[] retVal = null;

		ArgumentBinding binding;
		ArgumentBinding[] bindings = getManager().getBindings(source.getTemplateParameter());

		if (bindings != null)
		{
            Vector tempVect = new Vector();

            for (int i = 0; i < bindings.length; i++)
            {
                binding = bindings[i];

				NdAbstractParameter[] dependantReferences = binding.getParameters();
                NdInstantiationElement parent = current;

                // The walk climbs one ancestor per remaining binding parameter and goes on only
                // while each ancestor refers to the matching parameter, from the last but one down
                // to the first. With three parameters, j goes 3 to 2, climb, check index 1; 2 to
                // 1, climb, check index 0; then 1 to 0, stop.
                int j = dependantReferences.length;
                do
                {
                    if (--j == 0)
                    {
                        // For a flag binding, the dependant is looked up by parameter on the
                        // grandparent of the node reached.
                        if (binding.isFlag())
                        {
                            NdInstantiationElement dependant = (NdInstantiationElement) parent.getParent().lookupParameter(binding.getParameter());

                            if (dependant != null)
                            {
                                tempVect.addElement(dependant);
                            }
                        }
                        else
                        {
							// For any other binding, one more step up is taken, and index entries
							// are collected only if that node's template has no containing
							// template, and only those whose containing instance is that very
							// node.
							parent = parent.getParent();

                            if (parent.dereference().getContainingTemplate() == null)
                            {
								// get the dependant parameter elements
								NdAbstractParameter rootParam = binding.getParameter();
								Vector targets = (Vector) parameterElements.get(rootParam);

								if (targets != null)
								{
									int sz = targets.size();
									for (int k = 0; k < sz; k++)
									{
										if (parent == ((NdInstantiationElement) targets.elementAt(k)).getContainingInstance())
										{
											tempVect.addElement(targets.elementAt(k));
										}
									}
								}
                            }
                        }

                        break;
                    }

                    parent = parent.getParent();

                    // A node that references a template is skipped, so the climb moves over it to
                    // its parent.
                    if (parent != null && parent.referencesTemplate())
                    {
                        parent = parent.getParent();
                    }
                }
                while (parent != null && parent.getReferencedElement() == dependantReferences[j-1]);
            }

            retVal = new NdInstantiationElement[tempVect.size()];
            tempVect.copyInto(retVal);
        }

		return retVal;
	}

	/**
	 * The path is built from the name alone.
	 */
	public String getPath()
	{
		return NdStrings.formatOne("InstantiationRoot", name);
	}

	/**
	 * The root cannot be loaded from a source, so this always throws.
	 */
	boolean instantiateFromSource() throws NdTemplateException
	{
		throw new NdTemplateException(NdStrings.formatOne("CannotLoadFromSource", name));
	}

	/**
	 * The root cannot be swapped for another element, so this always throws, naming the element
	 * and its path.
	 */
	void attachInstantiatedElement(NdInstantiationElement newElem) throws NdTemplateException
	{
		throw new NdTemplateException(NdStrings.formatTwo("CannotReplaceInstantiation", newElem.getNodeDescription(), newElem.getPath()));
	}

	/**
	 * After the copy from super.clone, globalName is cleared and every listener list, the index
	 * and the changed set are replaced with new, empty ones; dynamic listeners are not carried
	 * over, and a fresh marker is bound to the copy through newIns.new.
	 */
	public Object clone()
	{
		NdInstantiation newIns = (NdInstantiation) super.clone();
		NdInstantiationElement current, child;

		newIns.globalName = null;

		newIns.dynamicArgListeners = new Vector();
		newIns.dynamicArgDispatcher = null;
		newIns.parameterElements = new Hashtable(101, 1.0F);
		newIns.changedNodes = new Hashtable();
		newIns.modelListeners = new Vector();
		newIns.addListener(newIns.new ChangedNodeMarker());

		// Children are cloned one by one and added to the copy through addElement, then the
		// registrar walks the whole copy to rebuild its parameterElements index.
		int size = elements.size();

		newIns.elements = new Vector(size);
		for (int i = 0; i < size; i++)
		{
			child = (NdInstantiationElement) elements.elementAt(i);
			current = (NdInstantiationElement) child.clone();

			newIns.addElement(current);
		}

		try
		{
			InstantiationRegistrar registrar = new InstantiationRegistrar(newIns);
			registrar.register();

			return newIns;
		}
		catch (NdInvalidInstantiationException e)
		{
			throw new NdInstantiationRuntimeException(e, newIns);
		}
	}

	/**
	 * Builds a structured instance with the same reference and a true flag, holding clones of the
	 * children; nothing is registered and no listeners are installed.
	 */
	public NdStructuredInstance cloneAsInstance()
	{
		NdInstantiationElement child;
		NdStructuredInstance newIns = new NdStructuredInstance(getReference(), true);

		for (int i = 0; i < getElementCount(); i++)
		{
			child = (NdInstantiationElement) getElement(i);
			newIns.addElement((NdInstantiationElement) child.clone());
		}

		return newIns;
	}

	public void accept(NdInstantiationVisitor visitor) throws NdInstantiationException
	{
		visitor.visit(this);
	}

	/**
	 * A new iterator each call, so each starts with its children not yet done.
	 */
	NdInstantiationNodeIterator getNodeIterator()
	{
        return new SelfNodeIterator();
	}

	public boolean isNodeChanged(NdInstantiationElement element)
	{
		return changedNodes.containsKey(element);
	}

	/**
	 * A new table is used, so the marks are all dropped at once.
	 */
	public void clearChangedNodes()
	{
		changedNodes = new Hashtable();
	}

	/**
	 * Marks the element and climbs its parents, stopping at the first one already marked, since
	 * its ancestors were marked with it; marking a leaf whose parent is marked adds only the leaf.
	 */
	void markChanged(NdInstantiationElement element)
	{
		NdInstantiationElement current = element;

		while (current != null)
		{
			if (changedNodes.containsKey(current))
			{
				break;
			}

			changedNodes.put(current, current);

			current = current.getParent();
		}
	}

}
