package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdSelectableInstantiationList;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.DisplaySectionResolver;
import com.quarilix.template.introspector.DisplayPlaceholder;

import java.util.Properties;

/**
 * This class resolves bindings and their values. For dynamically bound
 * elements, it is also responsible for the initial selection of the binding.
 */
public abstract class MetaphorBindingAccessor extends AbstractBindingAccessor
		implements NdInnovatorConstants {

	/**
	 * The introspector used to get information about the currently selected
	 * binding.
	 */
	private DisplaySectionResolver introspector = new DisplaySectionResolver();

	/** Creates a new binding accessor with the given element helper. */
	protected MetaphorBindingAccessor(MetaphorElementHelper elementHelper) {
		// The element helper is handed to the superclass. This class reaches elements only through
		// getElement and getStore.
		super(elementHelper);
	}

	/**
	 * Finds the element at the given path relative to the selected element.
	 */
	protected NdInstantiationElement findElement(String relativePath)
			throws NdMetaphorModelException {
		NdInstantiationElement selectedElement = getElement();
		// Lookup may create the element at the relative path, so reads can add missing elements to
		// the model.
		NdInstantiationElement element = getStore()
				.getOrCreateElement(selectedElement, relativePath);
		return element;
	}

	/**
	 * Finds the indexed element at the given path relative to the selected
	 * element.
	 */
	protected NdInstantiationElement findElementAt(String relativePath,
			int index) throws NdMetaphorModelException {
		NdInstantiationElement relativeElement = findElement(relativePath);
		// A non-list element is returned as is and the index is ignored. This is why -1 works as
		// the index for non-list elements throughout this class.
		if (!relativeElement.isList()) {
			return relativeElement;
		}

		return getStore().getListItemElement(relativeElement, index);
	}

	/**
	 * Gets the number of elements at the given path relative to the element.
	 */
	protected int countElements(String relativePath)
			throws NdMetaphorModelException {
		NdInstantiationElement element = findElement(relativePath);
		return element.getElementCount();
	}

	/**
	 * For example, "condition cells" with index 2 gives "condition cells[2]".
	 */
	private String indexedPath(String relativePath, int index) {
		StringBuffer interimPath = new StringBuffer(relativePath);
		interimPath.append('[');
		interimPath.append(index);
		interimPath.append(']');
		return interimPath.toString();
	}

	/**
	 * Creates an element in the list at the given path with the given index.
	 */
	protected NdInstantiationElement createElement(String relativePath,
			int index) throws NdMetaphorModelException {
		int count = countElements(relativePath);
		// The path must resolve to a list, or this cast fails with a ClassCastException.
		NdInstantiationList list = (NdInstantiationList) findElement(relativePath);
		// An index equal to the count is accepted and appends. With 3 items, index 3 inserts a
		// fourth item and index 4 is rejected. addElement relies on this by passing the count.
		if (index > count) {
			getStore().throwInvalidListIndex(list, index);
		}

		NdInstantiationElement newElement = getStore().insertNewItem(list,
				index);
		// Binding is applied before the checked initialization below. refreshBinding already
		// initializes the new item once and ignores runtime failures, so only this second pass can
		// abort the insert.
		refreshBinding(relativePath, index);

		try {
			newElement.initializeAllValues(true);
			return newElement;
		} catch (Exception e) {
			// Removes the inserted item so a failed create leaves the list length unchanged. Only
			// the cause's message is carried into the new exception.
			list.removeChild(newElement);
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	/**
	 * Resets the binding for cells that are exhibiting the default behaviour.
	 */
	public void refreshBinding(String relativePath, int index) {
		// Static models keep whatever binding is stored, so refreshing does nothing for them.
		if (!getStore().isDynamicMetaphorEnabled()) {
			return;
		}

		// first initialize values for this new element
		NdInstantiationElement indexedElement = getIndexedElement(
				relativePath, index);
		initializeValues(indexedElement);

		// and apply a binding if there is none
		NdInstantiationElement bindingElement = getStore()
				.getOrCreateElement(indexedElement, "binding");
		// An existing binding is kept, so refreshing never replaces a selection. Only a missing or
		// empty binding list gets a binding applied.
		if (bindingElement == null || bindingElement.getElementCount() == 0) {
			applyBinding(relativePath, index);
		}
	}

	/**
	 * Tries to apply a binding to an element.
	 */
	protected void applyBinding(String relativePath, int index)
			throws NdMetaphorModelException {

		// Only the exact path "condition cells" looks up condition cell groups. Any other path,
		// including one that differs only in case, looks up action cell groups.
		boolean isConditionCell = relativePath.equals("condition cells");
		String cellGroupName = getCellGroupNameAt(relativePath, index);
		NdInstantiationElement indexedElement = getIndexedElement(
				relativePath, index);
		NdInstantiationElement bindingElement = getStore()
				.getOrCreateElement(indexedElement, "binding");

		// find the cell group
		NdDecisionMetaphorCellGroupDescriptor cellGroup;
		if (isConditionCell) {
			cellGroup = getStore().getMetaphorModel()
					.getConditionCellGroupByName(cellGroupName);
		} else {
			cellGroup = getStore().getMetaphorModel().getActionCellGroupByName(
					cellGroupName);
		}

		// check if we should use a specific format name
		String formatName = null;
		// Format filtering is applied only to groups that are not already format specific.
		// Otherwise formatName stays null and is passed as is.
		if (!isFormatBindable(cellGroupName)) {
			// find out the format of this element so we can filter the
			// bindings later
			formatName = getFormatName(relativePath, index);
		}

		// Both template exception types are reported the same way, as a missing binding for this
		// cell group.
		try {
			getStore().getMetaphorModel().doBinding(
					(NdSelectableInstantiationList) bindingElement, cellGroup,
					formatName);
		} catch (NdTemplateException e) {
			throwBindingNotFound(cellGroupName, e);
		} catch (NdInvalidTemplateException e) {
			throwBindingNotFound(cellGroupName, e);
		}
	}

	/**
	 * Checks if the given cell group is already format specific. Returns
	 * <code>false</code> by default; subclasses may override.
	 * 
	 * @param cellGroupName
	 *            the cell group name
	 * @return <code>true</code> for format specific cell groups
	 */
	protected boolean isFormatBindable(String cellGroupName) {
		return false;
	}

	/** Appends a new element to the end of a list. */
	protected void addElement(String relativePath)
			throws NdMetaphorModelException {
		createElement(relativePath, countElements(relativePath));
	}

	/**
	 * Removes an element from a list.
	 */
	protected void removeElement(String relativePath, int index)
			throws NdMetaphorModelException {
		// Only indices below the count can be removed. The count is read again here, so the check
		// reflects the current list.
		if (index >= countElements(relativePath)) {
			NdInstantiationElement element = findElement(relativePath);
			getStore().throwInvalidListIndex(element, index);
		}

		String path = indexedPath(relativePath, index);
		this.getElement().removeElement(path);
	}

	/** Moves an element within a list. */
	protected void moveElement(String relativePath, int fromIndex, int toIndex)
			throws NdMetaphorModelException {

		int count = countElements(relativePath);
		// Both indices must be below the count here, unlike createElement, which allows the count
		// itself.
		if (fromIndex >= count || toIndex >= count) {
			NdInstantiationElement element = findElement(relativePath);
			if (fromIndex > count) {
				getStore().throwInvalidListIndex(element, fromIndex);
			} else {
				getStore().throwInvalidListIndex(element, toIndex);
			}
		}

		NdInstantiationElement parent = getElement();
		String path = indexedPath(relativePath, fromIndex);
		NdInstantiationElement element2 = getStore()
				.findElement(parent, path);

		// Remove this element from its current list and insert it into the list
		// with the specified index.
		NdInstantiationList list = (NdInstantiationList) element2.getParent();
		parent.removeElement(path);
		// toIndex is applied to the list after the removal. For example, with 4 items, moving
		// index 0 to 3 leaves 3 items and then inserts at 3, which is the end.
		list.insertElementAt(element2, toIndex);
	}

	/**
	 * Gets the value of the cell group name element.
	 */
	private String readCellGroupName(NdInstantiationElement element)
			throws NdMetaphorModelException {
		// Defaults to an empty string when no group name is set.
		return getStore().getValueOrDefault(element, "CELL GROUP NAME", "");
	}

	/**
	 * Gets the name of the cell group selected for the given element at the
	 * given path relative to the element.
	 */
	protected String getCellGroupNameOf(String relativePath)
			throws NdMetaphorModelException {
		NdInstantiationElement child = findElement(relativePath);
		return readCellGroupName(child);
	}

	/**
	 * Gets the name of the cell group selected for the given element at the
	 * given path relative to the element.
	 */
	protected String getCellGroupNameAt(String relativePath, int index)
			throws NdMetaphorModelException {
		NdInstantiationElement element = findElementAt(relativePath, index);
		return readCellGroupName(element);
	}

	/**
	 * Sets the value of the cell group name element.
	 */
	private void writeCellGroupName(NdInstantiationElement element,
			String cellGroupName) throws NdMetaphorModelException {
		getStore().setInstanceValue(element, "CELL GROUP NAME", cellGroupName);
	}

	/** Gets the format of the element at the given path relative the element. */
	public String getFormatName(String relativePath, int index) {
		// Returns null when the element is not inside an enclosing cell. A null format is then
		// passed on to the binding queries.
		CasesCellInfo cellInfo = CasesCellUtils
				.getEnclosingCell(getIndexedElement(relativePath, index));

		if (cellInfo != null) {
			return cellInfo.getType();
		}

		return null;
	}

	/**
	 * Sets a cell group for the element at the given path relative to the
	 * element. A <code>null</code> cell group name leaves the selection
	 * unchanged.
	 */
	public void setCellGroupName(String relativePath, String cellGroupName)
			throws NdMetaphorModelException {
		// -1 marks a non-list element, for which findElementAt ignores the index.
		setCellGroup(relativePath, -1, cellGroupName);
	}

	/**
	 * Sets a cell group for the element at the given path relative to the
	 * element. A <code>null</code> cell group name leaves the selection
	 * unchanged.
	 */
	public void setCellGroupNameAt(String relativePath, int index,
			String cellGroupName) throws NdMetaphorModelException {
		setCellGroup(relativePath, index, cellGroupName);
	}

	/**
	 * Gets the display name used for an empty binding.
	 */
	protected abstract String getEmptyBindingName();

	/**
	 * Takes the binding name as stored in the file or template and returns a
	 * translated name. The translated name may be used for display purposes.
	 */
	protected String fromStoredBinding(String storedName) {
		// Maps the stored empty-binding marker to the subclass display name. toStoredBinding
		// reverses this, so the two must use the same marker. storedName must not be null.
		if (storedName.equals("__ND_EmptyBindingTemplate")) {
			return getEmptyBindingName();
		}
		return storedName;
	}

	/**
	 * Takes the display name and returns the binding name as stored.
	 */
	protected String toStoredBinding(String viewName) {
		// A display name equal to the empty-binding name always maps to the marker, even if a real
		// binding had the same display name.
		if (viewName.equals(getEmptyBindingName())) {
			return "__ND_EmptyBindingTemplate";
		}
		return viewName;
	}

	/**
	 * Translates an array of stored binding names to view names.
	 * 
	 * @see #fromStoredBinding
	 * @param storedNames
	 *            an array of stored binding names
	 * @return the array.
	 */
	private String[] fromStoredBindings(String[] storedNames) {
		// Translates in place and returns the same array that was passed in.
		for (int i = 0; i < storedNames.length; i++) {
			storedNames[i] = fromStoredBinding(storedNames[i]);
		}
		return storedNames;
	}

	/**
	 * Gets the binding list for a given element.
	 */
	private String[] getBindings(String relativePath, int index,
			boolean removeCurrentBinding) throws NdMetaphorModelException {

		String format = getFormatName(relativePath, index);
		return queryBindings(relativePath, format, index, removeCurrentBinding);
	}

	/**
	 * Gets the bindings for this element.
	 */
	private String[] queryBindings(String relativePath, String format,
			int index, boolean removeCurrentBinding)
			throws NdMetaphorModelException {

		NdInstantiationElement indexedElement = getIndexedElement(
				relativePath, index);
		// Unlike readCellGroupName, the default here is null, so an unset group reaches
		// getBindings as null.
		String cellGroupName = getStore().getValueOrDefault(indexedElement,
				"CELL GROUP NAME", null);
		String[] list = getStore().getMetaphorModel().getBindings(
				cellGroupName, format);

		if (removeCurrentBinding) {
			NdInstantiationElement binding = indexedElement
					.lookup("binding");
			// When a binding is selected, its first child is passed as the current binding.
			// Otherwise the binding list itself is passed.
			if (binding.getElementCount() > 0) {
				binding = binding.getElement(0);
			}

			list = NdMetaphorInstanceModel.removeCurrentBindingFromList(
					binding, list);
		}

		return list;
	}

	/** Initialize core elements with values. */
	protected void initializeValues(NdInstantiationElement indexedElement) {
		// Runtime instantiation failures are swallowed, so a refresh continues with whatever
		// values did initialize.
		try {
			indexedElement.initializeAllValues(true);
		} catch (NdInstantiationRuntimeException e) {
			// ignore
		}
	}

	/**
	 * Sets a cell group for the element at the given path relative to the
	 * element. A <code>null</code> cell group name leaves the selection
	 * unchanged.
	 */
	private void setCellGroup(String relativePath, int index,
			String cellGroupName) throws NdMetaphorModelException {
		NdInstantiationElement indexedElement = findElementAt(relativePath,
				index);

		// Check if the assigned value is the same as the current value
		String currentSelectionValue = getStore().getValueOrDefault(
				indexedElement, "CELL GROUP NAME", null);
		boolean updated = false;

		// A null name, or the name already selected, causes no write. Because updated stays false,
		// the existing binding is also not rebound.
		if (cellGroupName != null && !cellGroupName.equals(currentSelectionValue)) {
			// update the cell group
			writeCellGroupName(indexedElement, cellGroupName);
			updated = true;
		}

		// if cell group did change and dynamic model is enabled then rebind
		if (updated && getStore().isDynamicMetaphorEnabled()) {
			// Rebinding follows a real change only, and only in dynamic models. Static models keep
			// their old binding after a group change.
			applyBinding(relativePath, index);
		}
	}

	/**
	 * Gets the element at the given path relative to the element at the given
	 * index.
	 */
	private NdInstantiationElement getIndexedElement(String relativePath,
			int index) {
		return findElementAt(relativePath, index);
	}

	/**
	 * Gets a list of all bindingDisplayNames for a single element. Bindings
	 * appear as Display Names. Take the following into account:
	 * <ul>
	 * <li> the user does not know the Binding Path</li>
	 * <li> the DisplayPath changes when user renames the binding (the Binding
	 * Path not)</li>
	 * <li> it is possible that the Binding Final Name is not unique (it is
	 * possible to omit the diagram name in the binding attibute)</li>
	 * </ul>
	 * 
	 * @param index
	 *            a list index or <code>-1</code> for a non-list element.
	 * @param removeCurrentBinding
	 *            set to <code>true</code> to remove the current binding from
	 *            this list
	 * 
	 * @return an array of display names
	 */
	private String[] getBindingsDisplayNames(String relativePath, int index,
			boolean removeCurrentBinding) throws NdMetaphorModelException {

		String[] bindingDisplayNames;
		NdInstantiationElement indexedElement = null;

		// if dynamic model is enabled then run the query directly
		if (getStore().isDynamicMetaphorEnabled()) {

			String format = getFormatName(relativePath, index);
			String[] list = queryBindings(relativePath, format, index,
					removeCurrentBinding);
			bindingDisplayNames = getStore().getMetaphorModel()
					.getBindingsDisplayName(list, format);

		} else {
			// this not a dynamic model, run the query and get the display names
			// that way

			indexedElement = getIndexedElement(relativePath, index);
			bindingDisplayNames = getStore().getDisplayValueStrings(
					indexedElement, "binding", removeCurrentBinding);
		}

		// the results and translate to user version
		return fromStoredBindings(bindingDisplayNames);
	}

	/** Gets a list of other binding display names. */
	protected String[] getOtherBindingDisplayNames(String relativePath)
			throws NdMetaphorModelException {
		// Other bindings exclude the currently selected one, while the all variants keep it.
		return getBindingsDisplayNames(relativePath, -1, true);
	}

	/** Gets a list of all binding display names. */
	protected String[] getAllBindingDisplayNames(String relativePath)
			throws NdMetaphorModelException {
		return getBindingsDisplayNames(relativePath, -1, false);
	}

	/** Gets a list of other binding display names for an indexed element. */
	protected String[] getOtherBindingDisplayNamesAt(String relativePath,
			int index) throws NdMetaphorModelException {
		return getBindingsDisplayNames(relativePath, index, true);
	}

	/** Gets a list of all binding display names for an indexed element. */
	protected String[] getAllBindingDisplayNamesAt(String relativePath,
			int index) throws NdMetaphorModelException {
		return getBindingsDisplayNames(relativePath, index, false);
	}

	/**
	 * Gets the binding instance for an element, applying a binding first if
	 * none is present and the dynamic model is enabled.
	 */
	private NdInstantiationInstance getBindingInstance(String relativePath,
			int index) throws NdMetaphorModelException {
		NdInstantiationElement indexedElement = findElementAt(relativePath,
				index);
		NdInstantiationList bindings = getStore().getSelectionList(indexedElement,
				"binding");

		// Only dynamic models get a binding applied on demand. In static models an empty list goes
		// straight to the read below.
		if (bindings.getElementCount() == 0 && getStore().isDynamicMetaphorEnabled()) {
			// not found and this is a smart metaphor, apply binding and try
			// again
			applyBinding(relativePath, index);
		}

		NdInstantiationElement instElement = bindings.getElement(0);
		// Any non-instance first entry is reported as an invalid binding with its display path.
		if (!(instElement instanceof NdInstantiationInstance)) {
			throwInvalidBinding(instElement.getDisplayPath());
		}

		return (NdInstantiationInstance) instElement;
	}

	/** Gets the first binding. */
	protected NdInstantiationInstance getFirstBinding(String relativePath)
			throws NdMetaphorModelException {
		return getBindingInstance(relativePath, -1);
	}

	/** Gets the binding for an indexed element. */
	protected NdInstantiationInstance getBindingAt(String relativePath,
			int index) throws NdMetaphorModelException {
		return getBindingInstance(relativePath, index);
	}

	/** Gets the binding name for the selected element. */
	private String getBindingDisplayName(String relativePath, int index)
			throws NdMetaphorModelException {
		NdInstantiationInstance instance = getBindingInstance(relativePath,
				index);
		String displayName = null;

		try {
			// get the display name through the metaphor model for the format
			// of this element
			NdTemplate template = instance.getTemplate();
			String formatName = getFormatName(relativePath, index);

			// Wraps the single template in a one-element array to reuse the list-based
			// display-name lookup.
			NdTemplate[] bindingList = new NdTemplate[1];
			bindingList[0] = template;
			String[] bindingNames = getStore().getMetaphorModel()
					.getBindingsDisplayName(bindingList, formatName);

			// we should have a name now
			if (bindingNames != null && bindingNames.length > 0) {
				displayName = fromStoredBinding(bindingNames[0]);
			}
		} catch (NdTemplateException e) {
			throwInvalidBindingTemplate(findElementAt(relativePath, index)
					.getDisplayPath());
		}

		return displayName;
	}

	/** Gets the binding name for the selected element. */
	protected String getFirstBindingDisplayName(String relativePath)
			throws NdMetaphorModelException {
		return getBindingDisplayName(relativePath, -1);
	}

	/** Gets the binding name for the selected element. */
	protected String getBindingDisplayNameAt(String relativePath, int index)
			throws NdMetaphorModelException {
		return getBindingDisplayName(relativePath, index);
	}

	/**
	 * Sets the binding for the selected element. The binding to set must be one
	 * of those obtained from a call to {@link #getBindingsDisplayNames}.
	 * Bindings appear as Display Names. Take the following into account:
	 * <ul>
	 * <li>the user does not know the Binding Path</li>
	 * <li>the DisplayPath changes when user renames the binding (the Binding
	 * Path not)</li>
	 * <li>it is possible that the Binding Final Name is not unique (it is
	 * possible to omit the diagram name in the binding attibute)</li>
	 * </ul>
	 * 
	 * @param index
	 *            a list index or <code>-1</code> for a non-list element
	 */
	private void setBindingByName(String relativePath, int index,
			String bindingDisplayName) throws NdMetaphorModelException {
		// get query results
		NdInstantiationElement indexedElement = getIndexedElement(
				relativePath, index);
		// The display names are computed again here so that the requested name is checked against
		// the current choices.
		String[] bindingDisplayNames = getBindingsDisplayNames(relativePath,
				index, false);
		// The position found in the display names is reused to index the raw query result below.
		// Both lists are built with removeCurrentBinding false, so they must stay in the same
		// order and have the same length. If a display name appears twice, the first match wins.
		int bFound = indexOfString(bindingDisplayNames, bindingDisplayName);

		// the name must be one of the available bindings
		if (bFound == -1) {
			throwFormatNotAvailable(bindingDisplayName);
		}

		if (getStore().isDynamicMetaphorEnabled()) {

			// if dynamic model then run query again
			String[] list = getBindings(relativePath, index, false);
			// Guards the reuse of bFound: the second query may return fewer entries than the
			// display list had.
			if (list == null || list.length <= bFound) {
				throwFormatNotAvailable(bindingDisplayName);
			}

			// select the binding
			String bindingRef = list[bFound];

			// update the binding list
			NdSelectableInstantiationList selectionList = (NdSelectableInstantiationList) indexedElement
					.lookup("binding");
			try {
				getStore().getMetaphorModel().updateBindingRef(selectionList, bindingRef);
			} catch (NdTemplateException e) {
				throwFormatNotSelectable(bindingDisplayName, e);
			} catch (NdInvalidTemplateException e) {
				throwFormatNotSelectable(bindingDisplayName, e);
			}

		} else {
			// a non dynamic model so we assume that instance list is up to date
			String bindingInternalName = toStoredBinding(bindingDisplayName);
			getStore().selectValue(indexedElement, "binding",
					bindingInternalName);
		}
	}

	/**
	 * Selects a binding for the first element in the list. The binding to set
	 * must be one of those obtained from a call to
	 * {@link #getOtherBindingDisplayNames} or
	 * {@link #getAllBindingDisplayNames}. Bindings appear as Display Names.
	 * Take the following into account:
	 * <ul>
	 * <li>the user does not know the Binding Path</li>
	 * <li>the DisplayPath changes when user renames the binding (the Binding
	 * Path not)</li>
	 * <li>it is possible that the Binding Final Name is not unique (it is
	 * possible to omit the diagram name in the binding attibute)</li>
	 * </ul>
	 * 
	 * @param relativePath
	 *            the relative path of the list resolved with the current
	 *            element.
	 * @param bindingDisplayName
	 *            the new binding to select
	 */
	protected void setBinding(String relativePath, String bindingDisplayName)
			throws NdMetaphorModelException {
		setBindingByName(relativePath, -1, bindingDisplayName);
	}

	/**
	 * Selects a binding for element at the given index.
	 */
	protected void setBindingAt(String relativePath, int index,
			String bindingDisplayName) throws NdMetaphorModelException {
		setBindingByName(relativePath, index, bindingDisplayName);
	}

	/**
	 * Gets the element at the given path relative to the element. The element
	 * must be one which returns the display value.
	 */
	private NdValuedInstance getValuedInstance(String relativePath, int index,
			int placeholderIndex) throws NdMetaphorModelException {
		try {
			NdInstantiationInstance instance = getBindingInstance(
					relativePath, index);
			NdInstantiationElement[] elements = introspector
					.getDisplayElements(instance);
			// The value index must be below the number of display elements for the current
			// binding.
			if (placeholderIndex >= elements.length) {
				throwInvalidPlaceholderIndex(placeholderIndex);
			}

			NdInstantiationElement element = elements[placeholderIndex];
			// An empty display slot is reported with the path of the owning element rather than
			// the slot itself.
			if (element == null) {
				throwModelError(NdStrings.formatWithArg("MissingValueAtPath",
						findElementAt(relativePath, index).getDisplayPath()));
			}
			// Only valued elements can be cast below. Any other kind is reported as unsupported.
			if (!element.isValued()) {
				throwElementNotSupported(element);
			}

			return (NdValuedInstance) element;

		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	/**
	 * Gets the elements at the given path relative to the element. The elements
	 * must be valued and one which returns the display value.
	 */
	private NdValuedInstance[] getValuedInstances(String relativePath,
			int index, int placeholderIndex) throws NdMetaphorModelException {
		try {
			NdInstantiationInstance instance = getBindingInstance(
					relativePath, index);
			NdInstantiationElement[] elements = introspector
					.getDisplayElements(instance);
			if (placeholderIndex >= elements.length) {
				throwInvalidPlaceholderIndex(placeholderIndex);
			}

			NdInstantiationElement placeholder = elements[placeholderIndex];
			if (placeholder == null) {
				throwModelError(NdStrings.formatWithArg("MissingValueAtPath",
						findElementAt(relativePath, index).getDisplayPath()));
			}

			// Each child of the placeholder must be valued. A failure reports the placeholder's
			// path, not the child's.
			NdInstantiationElement[] valuedElts = placeholder.getElements();
			NdValuedInstance[] result = new NdValuedInstance[valuedElts.length];

			for (int i = 0; i < valuedElts.length; i++) {
				if (!valuedElts[i].isValued()) {
					throwElementNotSupported(placeholder);
				}
				result[i] = (NdValuedInstance) valuedElts[i];
			}

			return result;

		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	/**
	 * Gets the number of value elements for the element.
	 */
	private int countInstanceValues(String relativePath, int index)
			throws NdMetaphorModelException {
		try {
			NdInstantiationInstance instance = getBindingInstance(
					relativePath, index);
			return introspector.countPlaceholders(instance);
		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	/** Gets the range role for each display element */
	private String[] getRangeRoles(String relativePath, int index)
			throws NdMetaphorModelException {
		try {
			NdInstantiationInstance instance = getBindingInstance(
					relativePath, index);

			DisplayPlaceholder[] elements = introspector
					.getPlaceholders(instance);
			// A null placeholder array yields an empty result. Missing properties, or a missing
			// "rangeRole" key, both give "none".
			int count = elements != null ? elements.length : 0;
			String[] rangeRoles = new String[count];
			for (int i = 0; i < count; i++) {
				Properties props = elements[i].getProperties();
				if (props != null) {
					rangeRoles[i] = props.getProperty("rangeRole", "none");
				} else {
					rangeRoles[i] = "none";
				}
			}
			return rangeRoles;
		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	/** Gets the number of values for the selected element. */
	protected int countValues(String relativePath)
			throws NdMetaphorModelException {
		return countInstanceValues(relativePath, -1);
	}

	/** Gets the number of values for an indexed element. */
	protected int countValuesAt(String relativePath, int index)
			throws NdMetaphorModelException {
		return countInstanceValues(relativePath, index);
	}

	/**
	 * Gets the range role for each display element of an indexed element.
	 */
	protected String[] getRangeRolesAt(String relativePath, int index)
			throws NdMetaphorModelException {
		return getRangeRoles(relativePath, index);
	}

	/**
	 * Gets the elements used to hold the values for the selected element.
	 */
	private NdInstantiationElement[] getInstanceElements(String relativePath,
			int index) throws NdMetaphorModelException {
		try {
			NdInstantiationInstance instance = getBindingInstance(
					relativePath, index);
			return introspector.getDisplayElements(instance);
		} catch (NdTemplateException e) {
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	/** Gets the value elements for the first element. */
	protected NdInstantiationElement[] getValueElements(String relativePath)
			throws NdMetaphorModelException {
		return getInstanceElements(relativePath, -1);
	}

	/** Gets the value elements for an indexed element. */
	protected NdInstantiationElement[] getValueElementsAt(String relativePath,
			int index) throws NdMetaphorModelException {
		return getInstanceElements(relativePath, index);
	}

	/**
	 * Gets an array of allowed values for the selected element value.
	 */
	private String[] getAllowedDisplayValues(String relativePath, int index,
			int valueIndex) throws NdMetaphorModelException {
		NdValuedInstance valuedInstance = getValuedInstance(relativePath,
				index, valueIndex);
		Object[] values = valuedInstance.tryGetAllowedDisplayValues();

		// copy the values into a string array
		String[] vValues = new String[values.length];
		// arraycopy into a String array requires every allowed value to be a String, or it throws
		// ArrayStoreException.
		System.arraycopy(values, 0, vValues, 0, values.length);
		return vValues;
	}

	/** Gets the allowed values for the first element. */
	protected String[] getAllowedValues(String relativePath, int valueIndex)
			throws NdMetaphorModelException {
		return getAllowedDisplayValues(relativePath, -1, valueIndex);
	}

	/** Gets the allowed values for an indexed element. */
	protected String[] getAllowedValuesAt(String relativePath, int index,
			int valueIndex) throws NdMetaphorModelException {
		return getAllowedDisplayValues(relativePath, index, valueIndex);
	}

	/**
	 * Gets the string value for the given value element. The value element is
	 * resolved by traversing the path relative this element.
	 * 
	 * @param isDisplayValue
	 *            true indicates that the display value is to be retrieved.
	 *            false indicates that the value is to be retrieved
	 */
	private String getValueString(String relativePath, int index,
			int valueIndex, boolean isDisplayValue)
			throws NdMetaphorModelException {
		NdValuedInstance valuedInstance = getValuedInstance(relativePath,
				index, valueIndex);

		String value = null;
		try {
			// A null display value or model value becomes an empty string, so callers never get
			// null.
			if (isDisplayValue) {
				Object objectValue = valuedInstance.getDisplayValue();
				if (objectValue != null)
					value = objectValue.toString();
				else
					value = "";
			} else {
				value = valuedInstance.getValue();
				if (value == null)
					value = "";
			}
		} catch (NdInstantiationRuntimeException e) {
			getStore().throwAsMetaphorException(e);
		}

		return value;
	}

	/**
	 * Gets the display value of the value element of the first element. If the
	 * element does not have a display value an empty string will be returned
	 * rather than null.
	 */
	protected String getDisplayValue(String relativePath, int valueIndex)
			throws NdMetaphorModelException {
		return getValueString(relativePath, -1, valueIndex, true);
	}

	/**
	 * Gets the type of the value element of the first element. If the srlType
	 * of the element could not be determined, returns <code>null</code>.
	 */
	protected String getValueTypeName(String relativePath, int valueIndex)
			throws NdMetaphorModelException {
		try {
			// Always reads list item 0, whatever the element. Any model exception is swallowed and
			// null is returned.
			NdValuedInstance valuedInstance = getValuedInstance(relativePath,
					0, valueIndex);
			return valuedInstance.getSrlTypeName();
		} catch (NdMetaphorModelException e) {
		}

		return null;
	}

	/**
	 * Gets the display or model values from all value elements. Returns an
	 * empty string rather than null for missing values.
	 */
	private String[] getValueStrings(String relativePath, int index,
			boolean isDisplayValue) throws NdMetaphorModelException {
		int i = 0;
		// Each value is resolved separately, so the binding instance is looked up once per value.
		int len = countInstanceValues(relativePath, index);

		String[] valueElements = new String[len];
		for (i = 0; i < len; i++) {
			valueElements[i] = getValueString(relativePath, index, i,
					isDisplayValue);
		}

		return valueElements;
	}

	/**
	 * Gets the display or model values from all value elements. Returns an
	 * empty string rather than null for missing values.
	 */
	private String[] getValueStringsFromInstances(String relativePath,
			int index, boolean isDisplayValue) throws NdMetaphorModelException {
		int i = 0;
		int len = countInstanceValues(relativePath, index);

		String[] valueElements = null;
		// With no placeholders this reports index 0 as invalid instead of returning an empty
		// array.
		if (len > 0) {
			// Values come only from the children of placeholder 0. The result length is that child
			// count, not the placeholder count.
			NdValuedInstance[] instances = getValuedInstances(relativePath,
					index, 0);
			valueElements = new String[instances.length];
			try {
				if (isDisplayValue) {
					for (i = 0; i < valueElements.length; i++) {
						Object objectValue = instances[i].getDisplayValue();
						if (objectValue != null)
							valueElements[i] = objectValue.toString();
						else
							valueElements[i] = "";
					}
				} else {
					for (i = 0; i < valueElements.length; i++) {
						valueElements[i] = instances[i].getValue();
						if (valueElements[i] == null)
							valueElements[i] = "";
					}
				}
			} catch (NdInstantiationRuntimeException e) {
				getStore().throwAsMetaphorException(e);
			}
		} else {
			getStore().throwInvalidListIndex(findElementAt(relativePath, index), 0);
		}

		return valueElements;
	}

	/**
	 * Gets the display values from all value elements of the first element.
	 * Returns an empty string rather than null for missing values.
	 */
	protected String[] getDisplayValues(String relativePath)
			throws NdMetaphorModelException {
		return getValueStrings(relativePath, -1, true);
	}

	/**
	 * Gets the display values from all value elements of the first element.
	 * Returns an empty string rather than null for missing values.
	 */
	protected String[] getInstanceDisplayValues(String relativePath)
			throws NdMetaphorModelException {
		return getValueStringsFromInstances(relativePath, -1, true);
	}

	/**
	 * Gets the model values from all value elements of the first element.
	 * Returns an empty string rather than null for missing values.
	 */
	protected String[] getValues(String relativePath)
			throws NdMetaphorModelException {
		return getValueStrings(relativePath, -1, false);
	}

	/**
	 * Gets the model values from all value elements of the indexed element.
	 * Returns an empty string rather than null for missing values.
	 */
	protected String[] getValuesAt(String relativePath, int index)
			throws NdMetaphorModelException {
		return getValueStrings(relativePath, index, false);
	}

	/**
	 * Gets the display values of the children of one placeholder of the first element, the
	 * values that setValuesAt(relativePath, -1, valueIndex, ...) writes. Returns an empty string
	 * rather than null for missing values.
	 */
	protected String[] getDisplayValuesOf(String relativePath, int valueIndex)
			throws NdMetaphorModelException {
		NdValuedInstance[] instances = getValuedInstances(relativePath, -1, valueIndex);
		String[] values = new String[instances.length];
		try {
			for (int i = 0; i < values.length; i++) {
				Object objectValue = instances[i].getDisplayValue();
				values[i] = objectValue != null ? objectValue.toString() : "";
			}
		} catch (NdInstantiationRuntimeException e) {
			getStore().throwAsMetaphorException(e);
		}
		return values;
	}

	/**
	 * Gets the model values from all value elements of the first element.
	 * Returns an empty string rather than null for missing values.
	 */
	protected String[] getInstanceValues(String relativePath)
			throws NdMetaphorModelException {
		return getValueStringsFromInstances(relativePath, -1, false);
	}

	/** Gets the display values for an indexed element. */
	protected String[] getDisplayValuesAt(String relativePath, int index)
			throws NdMetaphorModelException {
		return getValueStrings(relativePath, index, true);
	}

	/** Gets the display value for a value element. */
	protected String getDisplayValueAt(String relativePath, int index,
			int valueIndex) throws NdMetaphorModelException {
		return getValueString(relativePath, index, valueIndex, true);
	}

	/**
	 * Sets a value for one of the value elements of the indexed element.
	 */
	private boolean applyValue(String relativePath, int index, int valueIndex,
			String displayValue) throws NdMetaphorModelException {
		NdValuedInstance valuedInstance = getValuedInstance(relativePath,
				index, valueIndex);
		NdInstantiationElement element = findElementAt(relativePath, index);

		// The owning element is passed along with the valued instance, and the store's boolean
		// result is returned unchanged.
		return getStore().setDisplayValueAndValidate(element, valuedInstance,
				displayValue);
	}

	/**
	 * Sets values for valued elements of the indexed element.
	 */
	private boolean applyValues(String relativePath, int index, int valueIndex,
			String[] displayValues) throws NdMetaphorModelException {
		NdValuedInstance[] valuedInstances = getValuedInstances(relativePath,
				index, valueIndex);
		NdInstantiationElement element = findElementAt(relativePath, index);

		// valueIndex selects the placeholder whose children receive the given display values.
		return getStore().updateListValues(element, valuedInstances, displayValues);
	}

	/**
	 * Sets a value for a value element of the first element.
	 */
	protected void setFirstValue(String relativePath, int valueIndex,
			String displayValue) throws NdMetaphorModelException {
		applyValue(relativePath, -1, valueIndex, displayValue);
	}

	/**
	 * Sets a value for a value element of an indexed element.
	 */
	protected boolean setValueAt(String relativePath, int index,
			int valueIndex, String displayValue)
			throws NdMetaphorModelException {
		return applyValue(relativePath, index, valueIndex, displayValue);
	}

	/**
	 * Sets values for valued elements of an indexed element.
	 */
	protected boolean setValuesAt(String relativePath, int index,
			int valueIndex, String[] displayValues)
			throws NdMetaphorModelException {
		return applyValues(relativePath, index, valueIndex, displayValues);
	}

	/**
	 * Reports a model error with the given message for the resolved element.
	 */
	protected void throwModelError(String msg) throws NdMetaphorModelException {
		NdInstantiationElement element = resolveElement();
		getStore().throwMetaphorException(element.getDisplayPath(), msg);
	}

	/**
	 * Called when a binding is not found based on the cell group and format
	 * specified.
	 */
	private void throwBindingNotFound(String cellGroupName, Exception cause) {
		String detail = cause.getMessage();
		String msg;
		// A null or empty cause message gives the short message. Otherwise the reason is appended
		// as the second argument.
		if (detail == null || detail.length() <= 0) {
			msg = NdStrings.formatWithArg("UnableToFindBinding",
					cellGroupName);
		} else {
			msg = NdStrings.formatWithArray("UnableToFindBindingWithReason",
					new String[] { cellGroupName, detail });
		}

		throw new NdMetaphorModelException(msg);
	}

	/**
	 * Called when a format is not selectable for the given reason.
	 */
	private void throwFormatNotSelectable(String formatName, Exception cause) {
		String detail = cause.getMessage();
		String msg;
		// Same rule as throwBindingNotFound: the reason is included only when the cause has a
		// non-empty message.
		if (detail == null || detail.length() <= 0) {
			msg = NdStrings.formatWithArg("UnableToSelectFormat",
					formatName);
		} else {
			msg = NdStrings.formatWithArray(
					"UnableToSelectFormatWithReason", new String[] {
							formatName, detail });
		}

		throw new NdMetaphorModelException(msg);
	}

	/**
	 * Reports a standard model error for an invalid binding template.
	 */
	private void throwInvalidBindingTemplate(String displayPath)
			throws NdMetaphorModelException {
		String msg = NdStrings.formatWithArg("InvalidBindingTemplate",
				displayPath);
		throwModelError(msg);
	}

	/**
	 * Reports a standard model error for an invalid binding.
	 */
	private void throwInvalidBinding(String displayPath)
			throws NdMetaphorModelException {
		String msg = NdStrings.formatWithArg("InvalidBinding",
				displayPath);
		throwModelError(msg);
	}

	/**
	 * Called when an attempt was made to select a format that is not currently
	 * available.
	 */
	private void throwFormatNotAvailable(String bindingDisplayName)
			throws NdMetaphorModelException {
		String msg = NdStrings.formatWithArg("FormatNotAvailable",
				bindingDisplayName);
		throwModelError(msg);
	}

	/**
	 * Reports a model error for an invalid value index.
	 */
	private void throwInvalidPlaceholderIndex(int index)
			throws NdMetaphorModelException {
		String msg = NdStrings.formatWithArg("InvalidPlaceholderIndex",
				new Integer(index));
		throwModelError(msg);
	}

	/**
	 * Reports a model error for an unsupported element.
	 */
	private void throwElementNotSupported(NdInstantiationElement element)
			throws NdMetaphorModelException {
		String msg = NdStrings.formatWithArg("ElementNotSupported",
				element.getDisplayPath());
		throwModelError(msg);
	}

	/**
	 * A simple <code>indexOf</code> implementation that compares strings using
	 * the <code>equals</code> method.
	 */
	private int indexOfString(String[] buffer, String str) {
		for (int i = 0; i < buffer.length; i++) {
			// Every entry must be non-null. For duplicate names the first index is returned.
			if (buffer[i].equals(str))
				return i;
		}
		return -1;
	}

}
