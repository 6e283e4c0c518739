package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The DefaultValueResolver is a NdTemplateVisitor that is used to visit all elements in an instantiation
 * hierarchy and ensure that the default values of all parameters are set. Parameters with automatically
 * selected values trigger the relevant method to select the value. Parameterized values are set to the first
 * accepted value.
 *
 * As each instantiation element is created it is added to the tree by the DefaultValueResolver before
 * the element's children are visited.
 */

class DefaultValueResolver implements NdTemplateVisitor, NdInstantiationModelListener
{
	/**
	 * The stack of NdInstantiationElements that are being populated. The top element receives newly
	 * created children.
	 */
	private Stack				elementStack;

	/**
	 * Collection of errors that were raised while visiting parameters.
	 */
	private Vector				errors;

	/**
	 * Collection of NdTemplateParameters that these errors originate from.
	 */
	private Vector				errorParameters;

	/**
	 * Collection of missing argument and missing value errors raised during a single pass.
	 */
	private Vector				missingValueErrors;

	/**
	 * Flag used to control whether a TemplateParameterList with a minimum of 0 may stay empty. If set
	 * to false, then such a list receives at least one element. If set to true, then the list's own minimum
	 * is used.
	 */
	private boolean				allowZeroMinimum;

	/**
	 * Collection of templates that are currently being defaulted, keyed by the template and the values of
	 * its non-instantiable parameters. This is used to detect circular references.
	 */
	private Hashtable			templatesInProgress;

	/**
	 * Table of provider values that are cached during this defaulting operation. This avoids querying a
	 * provider again for the same provider class and arguments.
	 */
	private Hashtable			providerValueCache;

	/**
	 * Collection of elements that have been added to the instantiation during this resolution operation.
	 * The resolver listens to the instantiation so that every added element is recorded here.
	 */
	private Hashtable			addedElements;

	/**
	 * The NdReferenceFactory of the element's manager, used to create repository item references.
	 */
	private NdReferenceFactory	referenceFactory;

	/**
	 * The root element of the instantiation that is being defaulted.
	 */
	NdInstantiationElement		rootElement;

	/**
	 * Create an instance of a DefaultValueResolver. Nothing needs to be done at this time since the class
	 * is side-effect free during its construction.
	 */

	DefaultValueResolver ()
	{
		super();
	}

	/**
	 * Set the flag that controls whether lists with a minimum of 0 may stay empty. If this is set to false,
	 * then every list receives at least one element. If this is set to true, then the list's minimum is used.
	 * @param newValue true if lists with a minimum of 0 may stay empty
	 */

	void setAllowZeroMinimum (boolean newValue)
	{
		allowZeroMinimum = newValue;
	}

	/**
	 * Obtain the value for the flag that is used to control whether NdTemplateParameterLists that have a
	 * minimum cardinality of 0 may stay empty.
	 */

	boolean getAllowZeroMinimum ()
	{
		return allowZeroMinimum;
	}

	/**
	 * Initiate the defaulting process for this element. The element's template is visited repeatedly until
	 * no missing value errors remain.
	 * @param e the NdInstantiationElement to resolve the default values of
	 * @exception NdDefaultValueException a parameter was found that could not be defaulted.
	 */

	void resolveDefaultValues (NdInstantiationElement e) throws NdDefaultValueException
	{
		// All state below lives only for one call and is cleared in the finally block, so one
		// resolver instance can be reused but not used by two resolutions at once.
		NdTemplateElement te = e.dereference();
		try
		{
			errors = new Vector();
			errorParameters = new Vector();
			missingValueErrors = new Vector();
			elementStack = new Stack();
			providerValueCache = new Hashtable(101, 1F);
			addedElements = new Hashtable(101, 1F);
			referenceFactory = e.getManager().getReferenceFactory();
			rootElement = e.getRootElement();
			NdInstantiationElement xe = e;
			// An element that does not reference a template cannot receive children, so its parent
			// becomes the first target on the stack.
			if (!e.referencesTemplate())
			{
				xe = xe.getParent();
			}
			elementStack.push(xe);
			// The listener must be in place before the first visit so that every element created
			// during defaulting is recorded in addedElements; only those elements are checked for
			// circular references.
			e.getInstantiation().addListener(this);
			templatesInProgress = new Hashtable(101, 1F);
			// The passes repeat while missing value errors change in number. For example, counts
			// of 3, 1, 1 stop with an exception on the third pass, and counts of 3, 0 end
			// normally.
			int errorCount = -1; // -1 so that the first pass always runs
			while (errorCount != 0)
			{
				te.accept(this);
				if (errors.size() != 0)
				{
					NdTemplate t = te.getTemplate();
					throw new NdDefaultValueException(e, t, errorParameters, errors);
				}
				int newCount = missingValueErrors.size();
				// An unchanged nonzero count means the last pass made no progress, so further
				// passes would loop forever.
				if (newCount != 0 && newCount == errorCount)
				{
					throw new NdDefaultValueException(e, te.getTemplate(), missingValueErrors);
				}
				errorCount = newCount;
				// Missing value errors are counted per pass, so they are cleared before the next
				// pass.
				missingValueErrors.setSize(0);
			}
		}
		catch (NdTemplateException ex)
		{
		}
		finally
		{
			e.getInstantiation().removeListener(this);
			elementStack = null;
			errors = null;
			errorParameters = null;
			missingValueErrors = null;
			templatesInProgress = null;
			providerValueCache = null;
			addedElements = null;
			referenceFactory = null;
			rootElement = null;
		}
	}

	/**
	 * Handle the NdValueChangedEvent that indicates that the value of an NdValuedInstance has been
	 * changed. This information can be ignored during the defaulting operation.
	 * @param e the NdValueChangedEvent that describes the event that occurred
	 */

	public void valueChanged (NdValueChangedEvent e)
	{
	}

	/**
	 * Handle the NdStructureChangedEvent that indicates that the structure of an NdStructuredInstance
	 * has been changed. Any added element is recorded.
	 * @param e the NdStructureChangedEvent that describes the event that occurred
	 */

	public void structureChanged (NdStructureChangedEvent e)
	{
		// Every element added to the instantiation is recorded, including those added by other
		// code while this resolution runs.
		NdInstantiationElement elem = e.getAddedElement();
		if (elem != null)
		{
			addedElements.put(elem, elem);
		}
	}

	/**
	 * Add the provided NdInstantiationElement to the element on top of the stack and push it if it is
	 * structured.
	 * @param e the NdInstantiationElement to add
	 */

	private void addElementToParent (NdInstantiationElement e)
	{
		((NdInstantiationElement) elementStack.peek()).addElement(e);
		// The caller must pop a pushed structured element once its children are done; valued
		// elements are never pushed.
		pushIfStructured(e);
	}

	/**
	 * Push the provided NdInstantiationElement into the stack of place holders if it is a structured
	 * element.
	 * @param element the NdInstantiationElement to store if structured
	 */

	private void pushIfStructured (NdInstantiationElement element)
	{
		if (!element.isValued())
		{
			elementStack.push(element);
		}
	}

	/**
	 * Visit the provided NdValuedTemplate. No action is required because all work was done when the
	 * containing parameter instance was created and initialized.
	 * @param t the NdValuedTemplate to be visited
	 */

	public void visit (NdValuedTemplate t)
	{
	}

	/**
	 * Do nothing since the parent element has already created a value holder for this parameter and it
	 * is not instantiable.
	 * @param p the NdNonInstantiableParameter that is being visited
	 */

	public void visit (NdNonInstantiableParameter p)
	{
	}

	/**
	 * Populate the provided NdStructuredTemplate. This involves visiting all of the template's parameters
	 * so that children are created.
	 * @param t the NdStructuredTemplate to populate with default values
	 */

	public void visit (NdStructuredTemplate t)
	{
		NdInstantiationElement currentTarget = (NdInstantiationElement) elementStack.peek();
		// Only elements created during this resolution register their template, so elements that
		// already existed never count as recursion.
		boolean isExternal = addedElements.get(currentTarget) != null;
		TemplateArgsKey key = null;
		if (isExternal)
		{
			key = createTemplateKey(t, currentTarget);
			templatesInProgress.put(key, t);
		}
		NdTemplateParameter[] pa = t.getInstantiableParameters();
		for (int i = 0; i < pa.length; ++i)
		{
			try
			{
				// Each parameter's failure is caught separately so the remaining parameters of the
				// template are still visited in this pass.
				pa[i].accept(this);
			}
			catch (NdMissingArgumentException e)
			{
				// Missing arguments and values may be supplied by a later pass, so they are
				// collected for retry instead of failing the pass; these handlers stay ahead of
				// the general NdTemplateException handler.
				missingValueErrors.addElement(e);
			}
			catch (NdMissingValueException e)
			{
				missingValueErrors.addElement(e);
			}
			catch (NdTemplateException e)
			{
				// Any other failure ends resolution after this pass, and the parameter is recorded
				// with its error.
				errors.addElement(e);
				errorParameters.addElement(pa[i]);
			}
		}
		if (isExternal)
		{
			templatesInProgress.remove(key);
		}
	}

	// builds the key of a template and the values of its non-instantiable parameters for the given element
	private TemplateArgsKey createTemplateKey (NdStructuredTemplate t, NdInstantiationElement element)
	{
		NdNonInstantiableParameter[] pa = t.getNonInstantiableParameters();
		ParameterArgsKey[] paramKeys = new ParameterArgsKey[pa.length];
		for (int i = 0; i < pa.length; ++i)
		{
			try
			{
				paramKeys[i] = new ParameterArgsKey(pa[i], pa[i].createValues(element));
			}
			catch (NdTemplateException e)
			{
				// A parameter whose values cannot be created keeps a null slot, so the key can
				// still be built and compared.
				paramKeys[i] = null;
			}
		}
		return new TemplateArgsKey(t, paramKeys);
	}

	/**
	 * Visit the provided NdTemplateParameter with reasonable defaulting logic. This involves visiting
	 * the template associated with the parameter if it is structured. For valued Parameters, the
	 * instantiation's value is set to be the value of resolving the parameter.
	 * @param p the NdTemplateParameter that is being visited
	 * @exception NdTemplateException this parameter could not be provided with a default value.
	 */

	public void visit (NdTemplateParameter p) throws NdTemplateException
	{
		NdTemplate t = p.getTemplate();
		NdInstantiationElement currentTarget = (NdInstantiationElement) elementStack.peek();
		if (!t.isValued())
		{
			try
			{
				// A ClassCastException here means the existing element is of another kind; it is
				// wrapped below.
				NdStructuredInstance ie = (NdStructuredInstance) currentTarget.lookupParameter(p);
				if (ie == null)
				{
					ie = new NdStructuredInstance(p.getReference());
					ie.setTemplateElement(p);
					addElementToParent(ie);
				}
				else
				{
					pushIfStructured(ie);
				}
				// The recursion check runs only for elements created during this resolution; an
				// existing element is never rejected as circular.
				if (addedElements.get(ie) != null && !t.isValued())
				{
					NdStructuredTemplate st = (NdStructuredTemplate) t;
					if (templatesInProgress.get(createTemplateKey(st, ie)) != null)
					{
						throw new NdCircularReferenceException(t, p);
					}
				}
				boolean loadedFromRepository = false;
				try
				{
					loadedFromRepository = ie.loadFromSource();
				}
				catch (NdTemplateException ex)
				{
				}
				// A structured instance that was loaded from its source keeps that content, and
				// its template is not visited.
				if (!loadedFromRepository)
				{
					t.accept(this);
				}
			}
			catch (ClassCastException e)
			{
				throw new NdTemplateException(e);
			}
			finally
			{
				// Balances the push done by addElementToParent or pushIfStructured above, also when
				// the recursion check or the visit throws; a failed cast pushed nothing.
				if (elementStack.peek() != currentTarget)
				{
					elementStack.pop();
				}
			}
		}
		else
		{
			// A valued template that supplies template names is handled only for parameter lists;
			// a single parameter rejects it.
			if (t.getValueTypeForParameter(p) == 1)
			{
				throw new NdTemplateException(NdStrings.format2("NoTemplateNamesForParameters",
					TemplateLocationNames.describeTemplate(t), p.getNameForErrorMessage()));
			}
			try
			{
				NdValuedInstance vie = (NdValuedInstance) currentTarget.lookupParameter(p);
				// A valued instance is never pushed, so this branch has no matching pop.
				if (vie == null)
				{
					vie = new NdValuedInstance(p.getReference());
					vie.setTemplateElement(p);
					addElementToParent(vie);
				}
				// An existing value is kept; only an element without a value is defaulted.
				if (vie.evaluateValue() == null)
				{
					vie.setValue(p.resolveValue(vie, this));
				}
			}
			catch (ClassCastException e)
			{
				throw new NdTemplateException(e);
			}
		}
	}

	/**
	 * Get the list of names that can be used to select a template when instantiating a list of template
	 * names. For selection lists, at least the required number of names must be available.
	 * @param p the NdTemplateParameterList being instantiated
	 * @param listInst the NdInstantiationList that backs the provided parameter list
	 * @param t the valued NdTemplate of the list that supplies the names
	 * @param requiredValueCount the minimum number of names that must be present in the list
	 */

	private String[] getSelectionNames (NdTemplateParameterList p, NdInstantiationList listInst,
		NdValuedTemplate t, int requiredValueCount) throws NdTemplateException
	{
		String[] names = t.getAllowedValuesForParameter(p, listInst, listInst.findTemplateOwnerElement());
		// An empty list of names fails always. A selection also needs at least one distinct name
		// per required element, while a plain list may reuse one name. The exception is a missing
		// value error, so it is retried in the next pass.
		if (names.length == 0)
		{
			throw new InsufficientTemplateNamesException(listInst, p, t);
		}
		else if (p.isSelection() && names.length < requiredValueCount)
		{
			throw new InsufficientTemplateNamesException(listInst, p, t);
		}
		return names;
	}

	/**
	 * Visit the provided NdTemplateParameterList. This involves creating the minimum number of elements
	 * that is required by the list. When the list is a selection list, newly created elements must be
	 * unique.
	 * @param p the NdTemplateParameterList being visited
	 * @exception NdTemplateException a subelement of the list couldn't be populated.
	 */

	public void visit (NdTemplateParameterList p) throws NdTemplateException
	{
		NdTemplate owner = p.getContainingTemplate();
		NdTemplate t = p.getTemplate();
		NdInstantiationElement currentTarget = (NdInstantiationElement) elementStack.peek();
		NdInstantiationList l = null;
		try
		{
			l = (NdInstantiationList) currentTarget.lookupParameter(p);
			if (l == null)
			{
				l = !p.isSelection() ? new NdInstantiationList(p.getReference()) :
					new NdSelectableInstantiationList(p.getReference());
				l.setTemplateElement(p);
				addElementToParent(l);
			}
			else
			{
				pushIfStructured(l);
			}
		}
		catch (ClassCastException e)
		{
			throw new NdTemplateException(e);
		}

		// A negative minimum is an error, and zero is valid.
		int requiredTotalValues = p.getMinimum();
		if (requiredTotalValues < 0)
		{
			elementStack.pop();
			throw new NdTemplateException(NdStrings.format3("IllegalMinimumListValue",
				String.valueOf(requiredTotalValues), p.getNameForErrorMessage(),
				TemplateLocationNames.describeTemplate(owner)));
		}
		if (!allowZeroMinimum)
		{
			// allow defaulting behavior of returning lists with at least one element
			requiredTotalValues = Math.max(1, requiredTotalValues);
		}
		try
		{
			if (!t.isValued())
			{
				if (p.isSelection())
				{
					throw new NdTemplateException(NdStrings.format3("BadSelectionOnStructuredReference",
						p.getNameForErrorMessage(), TemplateLocationNames.describeTemplate(owner),
						TemplateLocationNames.describeTemplate(t)));
				}
				// Only the shortfall is created; existing elements are kept.
				for (int i = l.getElementCount(); i < requiredTotalValues; ++i)
				{
					NdStructuredInstance ne = new NdStructuredInstance(p.getTemplateReference());
					ne.setTemplateElement(t);
					l.addElement(ne);
				}
				// All elements are visited, existing ones included, so their children are
				// defaulted too.
				for (int i = 0, n = l.getElementCount(); i < n; i++)
				{
					NdInstantiationElement e = l.getElement(i);
					elementStack.push(e);
					try
					{
						if (addedElements.get(e) != null && !t.isValued())
						{
							NdStructuredTemplate st = (NdStructuredTemplate) t;
							if (templatesInProgress.get(createTemplateKey(st, e)) != null)
							{
								throw new NdCircularReferenceException(t, p);
							}
						}
						t.accept(this);
					}
					finally
					{
						elementStack.pop();
					}
				}
			}
			else if (t.getValueTypeForParameter(p) == 1)
			{
				if (p.isSelection())
				{
					//
					// Existing selections are honored. New selections must be unique and are skipped when
					// they would recurse into a template that is currently being defaulted.
					//
					int existingValueCount = l.getElementCount();
					// The capacity is rounded to an odd number. For example, a requiredTotalValues
					// of 4 gives 4 / 2 * 2 + 1 = 5.
					Hashtable existingTemplates = new Hashtable(requiredTotalValues / 2 * 2 + 1, 1F);
					for (int i = 0; i < existingValueCount; ++i)
					{
						// preload the table with the existing selections
						NdReference refToInsert = l.getElement(i).getTemplateElementReference();
						existingTemplates.put(refToInsert, refToInsert);
					}
					String[] names = getSelectionNames(p, l, (NdValuedTemplate) t, requiredTotalValues);
					// The index is shared by all new slots, so each name is tried at most once for
					// the whole list.
					int selectionIndex = 0;
					NdCircularReferenceException recursionException = null;
					// An existing count already at or above the minimum adds nothing.
					for (int i = existingValueCount; i < requiredTotalValues; ++i)
					{
						NdRepositoryItemReference allowedValueRef = null;
						while (selectionIndex < names.length)
						{
							//
							// Try the next value on the list of candidates and take the first one that
							// has not been selected yet.
							//
							NdRepositoryItemReference candidateRef = referenceFactory.createRepositoryItemReference(
								names[selectionIndex++]);
							if (existingTemplates.get(candidateRef) == null)
							{
								allowedValueRef = candidateRef;
								existingTemplates.put(allowedValueRef, allowedValueRef);
								break;
							}
						}
						// When the names run out, a recursion seen earlier is reported in
						// preference to the generic shortage.
						if (allowedValueRef == null)
						{
							if (recursionException != null)
							{
								throw recursionException;
							}
							throw new NdTemplateException(NdStrings.format3("InsufficientTemplateNames",
								TemplateLocationNames.describeTemplate(t), p.getNameForErrorMessage(),
								TemplateLocationNames.describeTemplate(owner)));
						}
						try
						{
							//
							// An internal reference to a template with a different root template is
							// replaced by the template's own reference.
							//
							NdTemplate element = p.lookupReferencedTemplate(allowedValueRef);
							// The internal reference is replaced by the template's own reference
							// when the template has a different root template.
							if (allowedValueRef.isInternal() && element.getRootTemplate() !=
								owner.getRootTemplate())
							{
								allowedValueRef = element.getReference();
							}
							// The instance is added before the recursion check because the key is
							// built from its arguments.
							NdStructuredInstance ne = new NdStructuredInstance(allowedValueRef);
							ne.setTemplateElement(element);
							l.addElement(ne);
							if (!element.isValued())
							{
								// don't instantiate the element if it would trigger a selection recursion
								NdStructuredTemplate st = (NdStructuredTemplate) element;
								if (templatesInProgress.get(createTemplateKey(st, ne)) != null)
								{
									// save this recursion situation in case no other candidate is left
									if (recursionException == null)
									{
										recursionException = new NdCircularReferenceException(element, p,
											(NdValuedTemplate) t);
									}
									// The slot is retried with the next name. The rejected name
									// stays in existingTemplates, so it is not tried again.
									--i;
									l.removeChild(ne);
									continue;
								}
							}
							// This also records the replaced reference from above, so the same
							// template is not selected again through either reference.
							existingTemplates.put(allowedValueRef, allowedValueRef);
						}
						catch (NdNullTemplateReferenceException e)
						{
							e.setParameter(p);
							throw e;
						}
						catch (NdInvalidTemplateException e)
						{
							throw new NdTemplateException(e);
						}
					}
				}
				else if (l.getElementCount() < requiredTotalValues)
				{
					String[] names = getSelectionNames(p, l, (NdValuedTemplate) t, requiredTotalValues);
					try
					{
						int selectionIndex = 0;
						NdRepositoryItemReference selectedTemplateRef = null;
						NdTemplate selectedTemplate = null;
						// Each candidate is added briefly so its key can be built, then removed.
						// The first structured template that does not recurse is used for every
						// new element. Valued candidates are skipped.
						while (selectedTemplateRef == null && selectionIndex < names.length)
						{
							//
							// Instantiate the template to ensure that it isn't a recursive reference. The
							// instance is removed again and the first structured template that does not recurse
							// is used as the template for all of the new elements in the list.
							//
							NdRepositoryItemReference candidateRef = referenceFactory.createRepositoryItemReference(
								names[selectionIndex++]);
							selectedTemplate = p.lookupReferencedTemplate(candidateRef);
							if (candidateRef.isInternal() && selectedTemplate.getRootTemplate() !=
								owner.getRootTemplate())
							{
								//
								// An internal reference to a template with a different root template is
								// replaced by the template's own reference.
								//
								candidateRef = selectedTemplate.getReference();
							}
							NdStructuredInstance ne = new NdStructuredInstance(candidateRef);
							ne.setTemplateElement(selectedTemplate);
							l.addElement(ne);
							if (!selectedTemplate.isValued() && templatesInProgress.get(createTemplateKey(
								(NdStructuredTemplate) selectedTemplate, ne)) == null)
							{
								selectedTemplateRef = candidateRef;
							}
							l.removeChild(ne);
						}
						// getSelectionNames rejects an empty list, so selectedTemplate here is the
						// last candidate tried.
						if (selectedTemplateRef == null)
						{
							// no candidate was a structured template without recursion
							throw new NdCircularReferenceException(selectedTemplate, p,(NdValuedTemplate) t);
						}
						for (int i = l.getElementCount(); i < requiredTotalValues; ++i)
						{
							NdStructuredInstance ne = new NdStructuredInstance(selectedTemplateRef);
							ne.setTemplateElement(selectedTemplate);
							l.addElement(ne);
						}
					}
					catch (NdNullTemplateReferenceException e)
					{
						e.setParameter(p);
						throw e;
					}
					catch (NdInvalidTemplateException e)
					{
						throw new NdTemplateException(e);
					}
				}

				// Every element is visited through its own dereferenced template, because elements
				// in one selection list can use different templates.
				for (int i = 0, n = l.getElementCount(); i < n; i++)
				{
					NdStructuredInstance e = (NdStructuredInstance) l.getElement(i);
					elementStack.push(e);
					try
					{
						e.dereference().accept(this);
					}
					finally
					{
						elementStack.pop();
					}
				}
			}
			else
			{

				//
				// this is a list of valued elements
				//
				try
				{
					int existingValueCount = l.getElementCount();
					String[] values = null;
					Hashtable existingValues = null;
					int valueIndex = 0;
					// Values are fetched only when at least one element is missing, and then only
					// once for the list.
					for (int i = existingValueCount; i < requiredTotalValues; ++i)
					{
						if (values == null)
						{
							values = p.resolveValues(l, requiredTotalValues, this);
							if (p.isSelection())
							{
								// In a selection, a value the user already chose is not generated
								// again.
								existingValues = new Hashtable(existingValueCount / 2 * 2 + 1, 1F);
								for (int j = 0; j < existingValueCount; ++j)
								{
									String existingValue = ((NdValuedInstance) l.getElement(j)).evaluateValue();
									if (existingValue != null)
									{
										existingValues.put(existingValue, existingValue);
									}
								}
							}
						}
						String nextValue = null;
						// The index is bounded by requiredTotalValues, not by values.length. A
						// shorter array raises the ArrayIndexOutOfBoundsException handled below.
						// For example, with required 3, an existing "a" and values [a, b, c], the
						// new elements get b and c; with values [a, b], the second new element
						// reads past the end.
						while (valueIndex < requiredTotalValues)
						{
							nextValue = values[valueIndex++];
							if (existingValues == null || existingValues.get(nextValue) == null)
							{
								//
								// honor the user's selection when the list is a selection and insure that a
								// generated value is unique
								//
								break;
							}
							nextValue = null;
						}
						if (nextValue == null)
						{
							throw new NdTemplateException(NdStrings.format3("InsufficientAllowedValues",
								TemplateLocationNames.describeTemplate(t), p.getNameForErrorMessage(),
								TemplateLocationNames.describeTemplate(owner)));
						}
						NdValuedInstance vie = new NdValuedInstance(p.getTemplateReference());
						vie.setTemplateElement(t);
						// The list is on top of the stack here, so the valued instance becomes a
						// list element and is not pushed.
						addElementToParent(vie);
						vie.setValue(nextValue);
					}
				}
				catch (NdMissingValueException e)
				{
					// Missing values and arguments are rethrown without padding so the next pass
					// can create the real values.
					throw e;
				}
				catch (NdMissingArgumentException e)
				{
					throw e;
				}
				catch (NdTemplateException e)
				{
					// Other failures pad the list to its minimum with empty valued instances
					// before rethrowing.
					fillMissingValues(l, requiredTotalValues, p, t);
					throw e;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					fillMissingValues(l, requiredTotalValues, p, t);
					throw new NdTemplateException(
						NdStrings.format3("InsufficientAllowedValues", TemplateLocationNames.describeTemplate(t),
						p.getNameForErrorMessage(), TemplateLocationNames.describeTemplate(owner)));
				}
			}
		}
		finally
		{
			// Pops the list pushed by addElementToParent or pushIfStructured at the start of this
			// method.
			elementStack.pop();
		}
	}

	// adds empty valued instances until the list holds the required number of elements
	private void fillMissingValues (NdInstantiationList l, int requiredTotalValues, NdTemplateParameterList p,
		NdTemplate t)
	{
		// The list must be on top of the stack, because addElementToParent adds to the top
		// element.
		for (int i = l.getElementCount(); i < requiredTotalValues; ++i)
		{
			NdValuedInstance vie = new NdValuedInstance(p.getTemplateReference());
			vie.setTemplateElement(t);
			addElementToParent(vie);
		}
	}

	/**
	 * Store a list of provider values produced in response to the provided arguments, so that repeated
	 * queries avoid duplicate work.
	 * @param tvp the NdTemplateValueProvider that is associated with the client
	 * @param args the arguments provided to acquire the values
	 * @param values the values returned by the provider
	 */

	void putCachedValues (NdTemplateValueProvider tvp, NdProviderStaticArg[] args, String[] values)
	{
		// A null result is not cached, so getCachedValues keeps returning null and the provider is
		// asked again.
		if (values != null)
		{
			//
			// keep the length of the cached values as short as possible by removing duplicates
			//
			Hashtable vTable = new Hashtable(values.length * 2 + 1);
			Vector vector = new Vector();
			for (int i = 0; i < values.length; ++i)
			{
				// The first occurrence wins and order is kept. For example, [a, b, a, c] is cached
				// as [a, b, c].
				if (vTable.get(values[i]) == null)
				{
					vector.addElement(values[i]);
					vTable.put(values[i], values[i]);
				}
			}
			int n = vector.size();
			// Without duplicates the array passed in is stored as it is, not a copy.
			if (n != values.length)
			{
				String[] vs = new String[n];
				vector.copyInto(vs);
				values = vs;
			}
			ProviderArgsKey paKey = new ProviderArgsKey(tvp, args);
			providerValueCache.put(paKey, values);
		}
	}

	/**
	 * Find a cached list of provider values produced in response to the provided arguments.
	 * @param tvp the NdTemplateValueProvider that is associated with the client
	 * @param args the arguments provided to acquire the values
	 * @return the values returned by the provider or null if no value is cached
	 */

	String[] getCachedValues (NdTemplateValueProvider tvp, NdProviderStaticArg[] args)
	{
		ProviderArgsKey paKey = new ProviderArgsKey(tvp, args);
		// Returns null when nothing is cached for this provider class and these arguments.
		return (String[]) providerValueCache.get(paKey);
	}

	/**
	 * The ProviderArgsKey is used as the key to the results cache so that the collection of argument values
	 * that were used as input to a provider's method is remembered.
	 */

	private static class ProviderArgsKey
	{
		/**
		 * The Java Class that implements the NdTemplateValueProvider. The hash code is generated from
		 * this class object.
		 */
		private Class					providerClass;

		/**
		 * The arguments that were passed to the provider as input to the service.
		 */
		private NdProviderStaticArg[]	providerArgs;

		/**
		 * Create an instance of a ProviderArgsKey. This preserves the information about the provider
		 * and argument values into a single key. This is used as the key for the cache map.
		 * @param tvp the NdTemplateValueProvider to cache the results against
		 * @param args the arguments that were passed to the provider to produce these values
		 */

		ProviderArgsKey (NdTemplateValueProvider tvp, NdProviderStaticArg[] args)
		{
			super();
			// Keys are per provider class, so two provider instances of the same class share
			// cached values.
			providerClass = tvp.getClass();
			// The arguments are copied so later changes to the caller's array do not alter a
			// stored key.
			providerArgs = new NdProviderStaticArg[args.length];
			System.arraycopy(args, 0, providerArgs, 0, args.length);
		}

		/**
		 * Compute the hash code to use when storing this key from the provider class.
		 */

		public int hashCode ()
		{
			// Keys for one provider class share a hash code, and equals tells their arguments
			// apart.
			return providerClass.hashCode();
		}

		/**
		 * Compare another ProviderArgsKey against this one to see if its the same given the available
		 * information.
		 * @param o the Object that is to be compared against
		 */

		public boolean equals (Object o)
		{
			boolean rc = false;
			try
			{
				ProviderArgsKey paKey = (ProviderArgsKey) o;
				if (paKey.providerClass == providerClass && paKey.providerArgs.length ==
					providerArgs.length)
				{
					rc = true;
					for (int i = 0; i < providerArgs.length; i++)
					{
						if (!providerArgs[i].equals(paKey.providerArgs[i]))
						{
							rc = false;
							break;
						}
					}
				}
			}
			catch (ClassCastException e)
			{
			}
			return rc;
		}
	}

	/**
	 * Key in templatesInProgress. The template is compared by identity and the parameter keys by
	 * NdBaseObject.areEqual.
	 */
	private static class TemplateArgsKey
	{
		private NdTemplate				template;
		private ParameterArgsKey[]		parameterArgs;

		/**
		 * Create an instance of a TemplateArgsKey. This collects information about the arguments
		 * used in the creation of a template so that it can be added to or recognized in a map.
		 * @param t the template that is being created
		 * @param args the arguments provided at creation time
		 */

		TemplateArgsKey (NdTemplate t, ParameterArgsKey[] args)
		{
			super();
			template = t;
			parameterArgs = args;
		}

		/**
		 * Compute a hash code for this object from its template.
		 */

		public int hashCode ()
		{
			// Keys for one template but different arguments share a hash code, so equals separates
			// them.
			return template.hashCode();
		}

		/**
		 * Compare this object against another to see if they correspond to the same template
		 * creation call. The arguments must match as well as the template.
		 */

		public boolean equals (Object o)
		{
			// The cast assumes the table holds only TemplateArgsKey objects.
			TemplateArgsKey otherKey = (TemplateArgsKey) o;
			return template == otherKey.template && NdBaseObject.areEqual(parameterArgs,
				otherKey.parameterArgs);
		}
	}

	/**
	 * Pairs one non-instantiable parameter, compared by identity, with a copy of its argument
	 * values.
	 */
	private static class ParameterArgsKey
	{
		private NdNonInstantiableParameter	parameter;
		private Object[]					argValues;

		/**
		 * Create an instance of a ParameterArgsKey. This hosts an NdNonInstantiableParameter together
		 * with the values of its arguments.
		 * @param p the NdNonInstantiableParameter that was instantiated
		 * @param values the values of the arguments that were used to fill the non-instantiable parameter
		 */

		ParameterArgsKey (NdNonInstantiableParameter p, Object[] values)
		{
			super();
			this.parameter = p;
			argValues = new Object[values.length];
			System.arraycopy(values, 0, argValues, 0, values.length);
		}

		/**
		 * Generate a hash code from the parameter only.
		 */

		public int hashCode ()
		{
			return parameter.hashCode();
		}

		/**
		 * Compare this key against another to determine whether or not the two are using the same
		 * parameter and argument values.
		 * @param o the key that this is being compared to
		 */

		public boolean equals (Object o)
		{
			ParameterArgsKey otherKey = (ParameterArgsKey) o;
			return parameter == otherKey.parameter && NdBaseObject.areEqual(argValues, otherKey.argValues);
		}
	}

	/**
	 * Being a missing value error, this shortage is retried in the next pass instead of ending
	 * resolution at once.
	 */
	private static class InsufficientTemplateNamesException extends NdMissingValueException
	{
		private NdTemplateParameterList	parameterList;
		private NdValuedTemplate		valuedTemplate;

		InsufficientTemplateNamesException (NdInstantiationList l, NdTemplateParameterList p, NdValuedTemplate t)
		{
			super(l, null);
			parameterList = p;
			valuedTemplate = t;
		}

		public String getMessage ()
		{
			// The message is built when requested, from the list parameter and the valued
			// template.
			return NdStrings.format3("InsufficientTemplateNames", TemplateLocationNames.describeTemplate(
				valuedTemplate), parameterList.getNameForErrorMessage(), TemplateLocationNames.describeTemplate(
				parameterList.getContainingTemplate()));
		}

		String getMessageKey ()
		{
			return null;
		}
	}
}
