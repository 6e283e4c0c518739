package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdHashMap;

import java.lang.reflect.Array;
import java.util.Vector;

public class NdInstantiationList
        extends NdInstantiationElement {

    private NdInstantiationElement[] elements;  //  the list contents.
    private String[] ids;  //  list of Ids parallel to "elements".  Can be null.

    public NdInstantiationList (NdReference pRef) {
        super (pRef);
    }

    public boolean isSelection() {
        return false;
    }

    /////  IDENTITY QUERIES  /////

    public boolean isList() {
        return true;
    }

    /**
     * Trivial means exactly one element is required and allowed.
     */
    public boolean isListTrivial() {
        return getMinimum() == 1  &&  !hasUnlimitedMaximum()  &&  getMaximum() == 1;
    }

    public boolean isInstantiation() {
        return false;
    }

    public boolean isValued() {
        return false;
    }

    /////////  ELEMENT TYPE AND MULTIPLICITY  //////////

    public void checkElementType()
            throws NdTemplateException, NdInstantiationException {
        // A list node must stand for a list parameter.
        if (!getParameter ().isList()) {
            throw new NdInstantiationException (NdStrings.getString ("InstanceNotSingle"), this);
        }
    }

    public String getNodeDescription() {
        return NdStrings.getString ("ListNode");
    }

    /////  REFERENCE QUERIES  /////

    public boolean referencesTemplate() {
        // A list points to a parameter, never to a template.
        return false;    //  just points to a parameter
    }

    ///////////////////////////  LIST MAINTENANCE  /////////////////////////

    public boolean isValueConstrainedByList() {
        //see if the value of this list is actually list-derived
        try {
            // Only valued templates can supply a list-derived value. Anything else counts as
            // unconstrained.
            NdTemplate pSourceTemplate = getTemplate ();
            if (pSourceTemplate == null  ||  !pSourceTemplate.isValued()) {
                return false;
            }
            NdValuedTemplate pValuedTemplate = (NdValuedTemplate)pSourceTemplate;
            NdProviderStaticArg[] pArgs = pValuedTemplate.generateArgs (this);
            NdProviderContext pContext = getProviderContext ();
            // The element and template are pushed so the provider sees this list as its context.
            // The finally block pops them in reverse order.
            pContext.pushCurrentElement (this);
            pContext.pushValuedTemplate (pValuedTemplate);
            NdTemplateValueProvider pTrueProvider = null;
            try {
                pTrueProvider = pValuedTemplate.getProvider (false);
                ProviderInvocations.safeSetArgs (pTrueProvider, pContext, pArgs);
                //  keep unwrapping providers until the list is seen...
                while (pTrueProvider instanceof NdDynamicConstrainedListProvider) {
                    pTrueProvider = ProviderInvocations.safeGetCurrentValueProvider(
                            (NdDynamicConstrainedListProvider)pTrueProvider, pContext);
                }
            }
            finally {
                pContext.popValuedTemplate();
                pContext.popCurrentElement();
                // The provider is released only when one was actually obtained.
                if (pTrueProvider != null) {
                    pValuedTemplate.releaseProvider();
                }
            }
            // true only when the innermost provider is an NdConstrainedListProvider.
            return pTrueProvider instanceof NdConstrainedListProvider;
        }
        catch (NdTemplateException pEx) {
            throw new NdInstantiationRuntimeException (pEx,this);
        }
        catch (ClassCastException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
    }

    /**
     * Adds an element at the end of the list.
     *
     * @param pElem the element to append to the list
     */
    public void addElement (NdInstantiationElement pElem) {
        String idStr = computeId (pElem);
        addElementWithId (pElem, idStr);
    }

    /**
     * Adds an element to this list with an explicitly specified ID.
     *
     * @param pElem the element to add.
     * @param id    the ID with which the element should be marked.
     */
    void addElementWithId (NdInstantiationElement pElem, String id) {
        beginValueInitialization();
        try {
            appendElementWithId (pElem, id);
        }
        catch (ClassCastException pEx) {
            // A ClassCastException from appending is reported with the paths of both the child and
            // this list.
            throw new NdInstantiationRuntimeException (pEx,
                    NdStrings.format2 ("CannotAddChildToInstantiationList",
                            pElem.getDisplayPath(),
                            getDisplayPath()),
                    this);
        }
        catch (NdInstantiationException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
        finally {
            endValueInitialization();
        }
    }

    void appendElementWithId (NdInstantiationElement pElem, String id)
            throws NdInstantiationException {
        // Ids for existing elements must be filled in before the new one is appended. Otherwise
        // the lazy computation would also cover the new element and the given id would land one
        // past it.
        ensureIdsInitialized();
        String[] pNewIds = new String[ids.length + 1];
        System.arraycopy (ids, 0, pNewIds, 0, ids.length);
        pNewIds[ids.length] = id;
        ids = pNewIds;
        // The id slot is added before the child, so ids.length equals the element count again once
        // appendChild has run.
        super.appendChild (pElem);
    }

    /**
     * Lazily builds ids parallel to elements. Afterwards ids is never null and has one entry per
     * element, or none when the list is empty.
     */
    void ensureIdsInitialized() {
        if (ids == null) {
            if (elements == null) {
                //  if ids is null and elements is, initialize ids to an empty array.
                ids = new String[0];
            }
            else {
                //  ids is null but elements aren't:  compute an ID for each element.
                ids = new String[elements.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = computeId (elements[i]);
                }
            }
        }
    }

    /**
     * Inserts the specified element at the given index. If the index is greater than
     * 1 plus the index of the last element, throws an
     * <code>ArrayIndexOutOfBoundsException</code>.
     *
     * @param pElem the element to insert into the list.
     * @param index the index at which to place the new element.
     */
    public void insertElementAt (NdInstantiationElement pElem, int index) {
        beginValueInitialization();
        try {
            makeRoomAt (index);
            elements[index] = pElem;
            // When ids has not been built yet it stays null, and the new id is computed later with
            // all the others.
            if (ids != null) {
                ids[index] = computeId (pElem);
            }
            // The element is attached and announced only after it is in both arrays.
            pElem.attachToParent (this);
            fireStructureChanged (pElem, null, index);
        }
        catch (ClassCastException pEx) {
            throw new NdInstantiationRuntimeException (
                    NdStrings.format2 ("CannotAddChildToInstantiationList",
                            pElem.getDisplayPath(),
                            getDisplayPath()),
                    this);
        }
        catch (NdInstantiationException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
        finally {
            endValueInitialization();
        }

    }

    /**
     * Creates a new element at the specified location within the list. Throws an
     * <code>ArrayIndexOutOfBoundsException</code> if the index of the new element is
     * too large.
     *
     * @param index the index at which to insert the new element.
     * @return the newly created element.
     */
    public NdInstantiationElement createElementAt (int index) {
        return createElementAt (index, null);
    }

    /**
     * Creates a new element at a specified location within the list,
     * including an uninstantiated template reference in that new element
     * if pSourceRef is not null.
     * Throws an <code>ArrayIndexOutOfBoundsException</code> if the index
     * of the new element is too large.
     *
     * @param index      the index at which to insert the new element.
     * @param pSourceRef the template reference to include, or null.
     * @return the newly created element.
     */
    public NdInstantiationElement createElementAt (int index, NdRepositoryItemReference pSourceRef) {
        beginValueInitialization();
        try {
            makeRoomAt (index);
            //  create the element.
            StringBuffer buf = new StringBuffer();
            // Builds a reference of the form "<list reference>[<index>]", or "<list
            // reference>[<index>:<source reference>]" when a source is given, and has the parent
            // create the element from it.
            buf.append (getTemplateElementReference());
            buf.append ('[');
            buf.append (index);
            if (pSourceRef != null) {
                buf.append (':');
                buf.append (pSourceRef);
            }
            buf.append (']');
            return getParent ().create (buf.toString ());
        }
        finally {
            endValueInitialization();
        }
    }

    //  NOTE:  element and id arrays may be initially null - if that is the case
    //  they are created with room for one element.
    private void makeRoomAt (int index) {
        // With no elements yet, only index 0 is valid, and both arrays are created so that ids
        // stays parallel to elements from the start.
        if (elements == null) {
            if (index != 0) {
                throw new ArrayIndexOutOfBoundsException (index);
            }
            elements = new NdInstantiationElement[1];
            ids = new String[1];
        }
        else {
            if (index > elements.length) {
                throw new ArrayIndexOutOfBoundsException (index);
            }
            NdInstantiationElement[] pNewElements =
                    new NdInstantiationElement[elements.length + 1];
            System.arraycopy (elements, 0, pNewElements, 0, index);
            System.arraycopy (elements, index, pNewElements, index + 1,
                    elements.length - index);
            elements = pNewElements;
            // A null ids array is left null; ensureIdsInitialized computes every id later, so it
            // must not be half-grown here.
            if (ids != null) {
                String[] pNewIds = new String[ids.length + 1];
                System.arraycopy (ids, 0, pNewIds, 0, index);
                System.arraycopy (ids, index, pNewIds, index + 1,
                        ids.length - index);
                ids = pNewIds;
            }
        }
    }

    /**
     * Removes all elements within this list.
     * Does nothing if this list is already empty.
     */
    public void removeAll() {
        NdInstantiation pInstance = getInstantiation ();
        if (elements != null) {
            // Loops over a copy, so any change to elements during the removal calls does not
            // disturb the loop.
            NdInstantiationElement[] pElements = new NdInstantiationElement[elements.length];
            System.arraycopy (elements, 0, pElements, 0, elements.length);
            beginValueInitialization();
            try {
                for (int i = 0; i < pElements.length; i++) {
                    NdInstantiationElement pElem = pElements[i];
                    //  this element's links are about to be destroyed because this
                    //  array is coming out.  So we need to do this explicitly.
                    pInstance.removeDynamicDependence (pElem, true);
                    pInstance.removeSourceNodes (pElem);
                }

                // elements and ids are cleared together, keeping them parallel.
                elements = null;
                ids = null;
                // Index -1 with no added or removed element reports a change to the whole list.
                fireStructureChanged (null, null, -1);
            }
            catch (NdInstantiationException pEx) {
                throw new NdInstantiationRuntimeException (pEx, this);
            }
            catch (NdInvalidInstantiationException pEx) {
                throw new NdInstantiationRuntimeException (pEx, this);
            }
            finally {
                endValueInitialization();
            }
        }
    }

    /**
     * Returns the index of the specified element within the list, or
     * <code>-1</code> if the element is not represented in this list.
     *
     * @param pElem the element to locate within the list.
     * @return the index of the element within the list, or <code>-1</code>
     * if the element is not in the list.
     */
    public int indexOf (NdInstantiationElement pElem) {
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                if (elements[i] == pElem) {
                    return i;
                }
            }
        }
        return -1;
    }

    //  sets the element at the given index, wrapping checked exceptions.
    void setElementAt (NdInstantiationElement pElem, int index) {
        beginValueInitialization();
        try {
            setChildAt (pElem, index);
        }
        catch (NdInstantiationException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
        finally {
            endValueInitialization();
        }
    }

    //  supports container in replacing list element
    void setChildAt (NdInstantiationElement pElem, int index)
            throws NdInstantiationException {
        ensureIdsInitialized();
        String[] pNewIds;
        // Grows ids when index lies past its end, leaving any skipped slots null. Example: ids of
        // length 2 and index 4 give a new array of length 5 with slots 2 and 3 null.
        if (index > ids.length - 1) {
            pNewIds = new String[index + 1];
            System.arraycopy (ids, 0, pNewIds, 0, ids.length);
        }
        else {
            pNewIds = ids;
        }
        pNewIds[index] = computeId (pElem);
        ids = pNewIds;
        // ids is updated first, so the id is already in place when the parent class replaces the
        // child.
        super.setChildAt (pElem, index);
    }

    /**
     * Removes a child from the list.
     *
     * @param pChild the <code>NdInstantiationElement</code> to be removed.
     * @return true if the item was found in the list and removed.
     */
    public boolean removeChild (NdInstantiationElement pChild) {
        beginValueInitialization();
        try {
            return detachChild (pChild);
        }
        catch (NdInstantiationException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
        finally {
            endValueInitialization();
        }
    }

    //  removes single child, parallel to appendChild...
    boolean detachChild (NdInstantiationElement pChild)
            throws NdInstantiationException {
        boolean bFound = false;
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                // Matches by identity, not equals, and only the first occurrence is removed.
                if (pChild == elements[i]) {
                    NdInstantiationElement[] pNewElements =
                            new NdInstantiationElement[elements.length - 1];
                    System.arraycopy (elements, 0, pNewElements, 0, i);
                    System.arraycopy (elements, i + 1, pNewElements, i,
                            elements.length - i - 1);
                    elements = pNewElements;
                    if (ids != null) {
                        String[] pNewIds = new String[ids.length - 1];
                        System.arraycopy (ids, 0, pNewIds, 0, i);
                        System.arraycopy (ids, i + 1, pNewIds, i, ids.length - i - 1);
                        ids = pNewIds;
                    }
                    // The removed child and its former index go to the event after both arrays
                    // have shrunk.
                    fireStructureChanged (null, pChild, i);
                    bFound = true;
                    break;
                }
            }
        }
        //  remove any source references in the parent NdInstantiation
        removeSourceArgument (pChild);
        return bFound;
    }

    /**
     * Moves the specified element within the list to the specified new index.
     * Nothing will happen if the requested index matches the given element's
     * current index.
     *
     * @param pChild the child element to move.
     * @param index  the new index for that element.
     */
    public void moveChild (NdInstantiationElement pChild, int index) {
        // A child not in the list gives index -1, which throws below unless index is also -1.
        moveChild (indexOf (pChild), index);
    }

    /**
     * Moves an element at a particular index to another new index.
     * Nothing will happen if the two indices match.
     *
     * @param curIndex where the element currently resides
     * @param newIndex where the element will be as a result of this operation
     */
    public void moveChild (int curIndex, int newIndex) {
        // Indices are positions in the list as it stands. This is also a no-op when both are -1,
        // for example when moveChild(pChild, index) is given a child that is not in the list.
        if (curIndex == newIndex) {
            return;
        }
        beginValueInitialization();
        try {
            //  do this by notifying removal, then insertion of the child.
            String id = null;
            // curIndex -1, from a child not found, throws ArrayIndexOutOfBoundsException here.
            NdInstantiationElement pOriginal = elements[curIndex];
            NdInstantiationElement[] pNewElements =
                    new NdInstantiationElement[elements.length - 1];
            System.arraycopy (elements, 0, pNewElements, 0, curIndex);
            System.arraycopy (elements, curIndex + 1, pNewElements, curIndex,
                    elements.length - curIndex - 1);
            elements = pNewElements;
            if (ids != null) {
                id = ids[curIndex];
                String[] pNewIds = new String[ids.length - 1];
                System.arraycopy (ids, 0, pNewIds, 0, curIndex);
                System.arraycopy (ids, curIndex + 1, pNewIds, curIndex,
                        ids.length - curIndex - 1);
                ids = pNewIds;
            }
            // Removal is announced before the reinsertion, so listeners see two separate changes.
            notifyStructureChanged (null, pOriginal, curIndex, true);

            // newIndex counts positions in the shortened array, so it must be 0 to size-1.
            // Example: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D].
            pNewElements = new NdInstantiationElement[elements.length + 1];
            System.arraycopy (elements, 0, pNewElements, 0, newIndex);
            pNewElements[newIndex] = pOriginal;
            System.arraycopy (elements, newIndex, pNewElements, newIndex + 1,
                    elements.length - newIndex);
            elements = pNewElements;
            if (ids != null) {
                String[] pNewIds = new String[ids.length + 1];
                System.arraycopy (ids, 0, pNewIds, 0, newIndex);
                // The element keeps its id instead of having a new one computed.
                pNewIds[newIndex] = id;
                System.arraycopy (ids, newIndex, pNewIds, newIndex + 1,
                        ids.length - newIndex);
                ids = pNewIds;
            }
            notifyStructureChanged (pOriginal, null, newIndex, true);
        }
        catch (NdInstantiationException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
        finally {
            endValueInitialization();
        }
    }

    /**
     * Replaces a particular element with another one.
     *
     * @param pOriginal the element to replace
     * @param pReplacer the element that will take its place
     */
    public void replaceElement (NdInstantiationElement pOriginal, NdInstantiationElement pReplacer) {
        beginValueInitialization();
        try {
            NdInstantiationElement.replaceElementInContainer (this, pOriginal, pReplacer);
        }
        catch (NdInstantiationException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
        finally {
            endValueInitialization();
        }
    }

    /**
     * Gets items that can be added to this list at its end.
     *
     * @return the allowed instantiation values that are not already used by
     *         the elements of this list.
     */
    public String[] getUnselectedInstantiationValues() {
        //  figure out what instance values the user cannot reuse.  We do
        //  this by first getting the values that are allowed at all as
        //  instantiation values.  We create a NdHashMap with these values in it,
        //  each mapped to TRUE (meaning "available to be chosen from").  Then
        //  we go through and look at the elements of this array, mapping
        //  each occurring value into FALSE (meaning used, don't use more).
        //  Then those values that still have the value TRUE in the map
        //  are the legally choosable values and are inserted into a vector.
        String[] pAllowed = getAllowedInstantiationValues();
        NdInstantiationElement[] pElements = elements;
        //  this is the NOT a value-based list case, so return all the elements
        //  as is.
        if (pElements == null || pElements.length == 0 || !isValueConstrainedByList()) {
            return pAllowed;
        }
        //  first see if the candidate values are known as Java or instantiation values.
        boolean bForJavaValues = ((NdInstantiationInstance)pElements[0]).isValued();
        NdHashMap pMap = new NdHashMap (pAllowed.length, 1.0f);
        for (int i = 0; i < pAllowed.length; i++) {
            pMap.put (pAllowed[i], Boolean.TRUE);
        }
        for (int i = 0; i < pElements.length; i++) {
            //  mark the value this element uses as taken.
            String sCurrent=null;
            NdInstantiationInstance pInstance = (NdInstantiationInstance)pElements[i];
            if (bForJavaValues) {
                sCurrent = ((NdValuedInstance)pInstance).getValue();
            }
            else {
                sCurrent = pInstance.getTemplateElementReference().toString();
            }
            if (sCurrent != null) {
                // Values in use that are not among the allowed ones are ignored, so the map never
                // gains new keys.
                if (pMap.get (sCurrent) != null) {
                    pMap.put (sCurrent, Boolean.FALSE);
                }
            }
        }
        Vector pAvailable = new Vector (pAllowed.length);
        for (int i = 0; i < pAllowed.length; i++) {
            // Comparing by identity works because the map only ever holds the Boolean.TRUE and
            // Boolean.FALSE constants. The result keeps the order of the allowed values.
            if (pMap.get (pAllowed[i]) == Boolean.TRUE) {
                pAvailable.addElement (pAllowed[i]);
            }
        }
        pAllowed = new String[pAvailable.size()];
        pAvailable.copyInto (pAllowed);
        return pAllowed;
    }

    /**
     * Gets items that can be added to this list at its end, using display values.
     *
     * @return the unselected values converted to display values. Returns an
     *         empty array if there are no appendable elements.
     */
    public Object[] getUnselectedDisplayValues() {
        String[] pIds = getUnselectedInstantiationValues();
        // Returns early so that no template is looked up when there is nothing to convert.
        if (pIds.length == 0) {
            return new Object[0];
        }
        try {
            NdValuedTemplate pTemplate = (NdValuedTemplate)getTemplate();
            Object[] vals;
            // Outside value mode 1, the array is created with the provider's display type so
            // callers can cast it to that type. That type must be a reference type, or the cast to
            // Object[] throws ClassCastException.
            if (pTemplate.getValueTypeFor (this) != 1) {
                vals = (Object[])Array.newInstance (
                        pTemplate.getProviderTypeInfo().getItemClass(),
                        pIds.length);
            }
            else { //  default to String
                vals = new String[pIds.length];
            }
            for (int i = 0; i < pIds.length; i++) {
                vals[i] = pTemplate.convertToDisplayValue (this, pIds[i]);
            }
            return vals;
        }
        catch (NdTemplateException pEx) {
            throw new NdInvalidValuesRuntimeException (pEx,
                    NdStrings.format1 ("ErrorGettingAllowedDisplayValues",
                            getDisplayPath()), this);
        }
    }

    /**
     * Gets items that can be added to this list at its end, using Java values.
     *
     * @return the unselected values converted to Java values. Returns an
     *         empty array if there are no appendable elements.
     */
    public Object[] getUnselectedJavaValues() {
        String[] pIds = getUnselectedInstantiationValues();
        if (pIds.length == 0) {
            return new Object[0];
        }
        try {
            NdValuedTemplate pTemplate = (NdValuedTemplate)getTemplate();
            Object[] vals;
            // Same typing rule as for display values, using the provider's Java type instead.
            if (pTemplate.getValueTypeFor (this) != 1) {
                vals = (Object[])Array.newInstance (
                        pTemplate.getProviderTypeInfo().getServiceClass(),
                        pIds.length);
            }
            else { //  default to String
                vals = new String[pIds.length];
            }
            for (int i = 0; i < pIds.length; i++) {
                vals[i] = pTemplate.convertStringToValue (this, pIds[i]);
            }
            return vals;
        }
        catch (NdTemplateException pEx) {
            throw new NdInvalidValuesRuntimeException (pEx,
                    NdStrings.format1 ("ErrorGettingAllowedJavaValues",
                            getDisplayPath()), this);
        }
    }

    /**
     * Returns a list of <code>NdInstantiationElement</code> objects in
     * the list.  Note that this is a copy of the object so modifying its
     * contents will not result in the contents of the list changing.
     *
     * @return the list of <code>NdInstantiationElement</code> objects in the list.
     */
    public NdInstantiationElement[] getElements() {
        return NdInstantiationElement.copyElementsInContainer (this);
    }

    NdInstantiationElement[] getChildArray() {
        return elements;
    }

    /**
     * ids is not touched here, so the caller must keep the two arrays parallel.
     */
    void setChildArray (NdInstantiationElement[] childArray) {
        elements = childArray;
    }

    //  initializes the elements and ids in order without firing events.

    void initializeElements (Vector pElems, Vector pIds,
                             NdInstantiation pSourceFile) {
        elements = new NdInstantiationElement[pElems.size()];
        pElems.copyInto (elements);
        if (pIds != null) {
            ids = new String[pIds.size()];
            pIds.copyInto (ids);
        }
        //  link each element to this list.
        for (int i = 0; i < elements.length; i++) {
            elements[i].linkToParent (this, pSourceFile);
        }
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    String[] getIds() {
        return ids;
    }

    void setIds (String[] ids) {
        this.ids = ids;
    }

    /**
     * Returns the <code>NdInstantiationElement</code> at the given index.  Call
     * <code>getId()</code> using the same index to get the corresponding id.
     *
     * @param index the index of the element.
     * @return the element at this index in the list.
     */
    public NdInstantiationElement getElement (int index) {
        return elements[index];
    }

    /**
     * Returns the id of the <code>NdInstantiationElement</code> via index.  Call
     * <code>getElement()</code> using the same index to get the corresponding
     * <code>NdInstantiationElement</code>.
     *
     * @param index the index of the element.
     * @return the id of this element in the list.
     */
    public String getId (int index) {
        // Returns null when ids has not been built or is shorter than the index. A negative index
        // still throws.
        return (ids == null || index >= ids.length) ? null : ids[index];
    }

    /**
     * Gives a new id to an existing list element, specified by the index.
     *
     * @param index the index at the element in question.
     * @param id    the new id to tag on that element.
     * @throws NdInstantiationException thrown if the index is invalid, or the given
     *                                  new ID does not have a nonconflicting value.
     */
    public void setId (int index, String id)
            throws NdInstantiationException {
        ensureIdsInitialized();
        // Duplicates are checked before the index, so a clash is reported even for an invalid
        // index. The same id already at this index is accepted. A null id throws
        // NullPointerException.
        for (int i = 0; i < ids.length; i++) {
            //  if we find the ID elsewhere in the list, that's forbidden.
            if (id.equals (ids[i]) && i != index) {
                throw new NdInstantiationException (NdStrings.format1 (
                        "DuplicateListId",
                        id), this);
            }
        }
        if (index < 0 || index >= ids.length) {
            throw new NdInstantiationException (NdStrings.format2 (
                    "InvalidListIndex",
                    String.valueOf (index),
                    String.valueOf (ids.length)), this);
        }
        ids[index] = id;
    }

    /**
     * Gets the element with a particular ID code, returning
     * null if no such element exists.
     *
     * @param id the id to search for
     * @return the matching element, or null if none matches.
     */
    public NdInstantiationElement getElement (String id) {
        // The first matching id wins. Elements are reached through the parallel index, so both
        // arrays must stay the same length.
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (id.equals (ids[i])) {
                    return elements[i];
                }
            }
        }
        return null;
    }

    /**
     * Computes the ID of a list element from the first six characters of its
     * Determinator Key.
     *
     * @param pElem the element whose ID is to be computed.
     * @return the ID computed from the element's determinator key.
     */
    static String computeId (NdInstantiationElement pElem) {
        // The id is the first six characters of the key string, so substring throws
        // StringIndexOutOfBoundsException if the key text is shorter. No duplicate check is made
        // here, unlike in setId.
        return new DeterminatorKey (pElem).toString().substring (0, 6);
    }

    /**
     * Gets the valued elements of this list whose value equals the given value.
     *
     * @param val the value to search for
     * @return an array of matches. If no matches,  returns a zero-length array,
     *         never null.
     */
    public NdValuedInstance[] getElementsContainingValue (String val) {
        // Never returns null. Elements that are not valued are skipped, and a null value on a
        // valued element throws NullPointerException.
        if (elements == null) {
            return new NdValuedInstance[0];
        }
        //  else, find the array members with the value.
        Vector pMatches = new Vector (elements.length);
        for (int i = 0; i < elements.length; i++) {
            NdInstantiationElement pElem = elements[i];
            if (pElem.isValued()) {
                if (((NdValuedInstance)pElem).getValue().equals (val)) {
                    pMatches.addElement (pElem);
                }
            }
        }
        NdValuedInstance[] matches = new NdValuedInstance[pMatches.size()];
        pMatches.copyInto (matches);
        return matches;
    }

    /**
     * A list that was never filled counts as empty.
     */
    public int getElementCount() {
        return elements != null ? elements.length : 0;
    }

    //  checks whether the element has been deleted from this list.
    boolean throwIllegalInvocation (NdInstantiationElement pCalledInstance) {
        return NdInstantiationElement.isElementDeletedFromContainer (this, pCalledInstance);
    }

    //  restrictions from parameter definition
    /**
     * Tells whether the values allowed for this list are template names, that is whether the
     * valued template of its parameter provides template references.
     */
    public boolean isAllowedValueTemplateName() {
        boolean templateName = false;
        try {
            NdAbstractParameter parameter = getParameter();
            NdTemplate template = parameter.getTemplate();
            if (template.isValued()) {
                templateName = template.getValueTypeForParameter(parameter) == 1;
            }
        } catch (NdTemplateException ex) {
            throw new NdInstantiationRuntimeException(ex,
                NdStrings.format1("ErrorQueryingTemplateName", getPath()), this);
        }
        return templateName;
    }

    public int getMinimum() {
        try {
            NdTemplateParameterList pTemplateList = (NdTemplateParameterList)dereference ();
            return pTemplateList.getMinimum ();
        }
        catch (ClassCastException pEx) {
            throw new NdInstantiationRuntimeException (this);
        }
    }

    public int getMaximum() {
        try {
            return ((NdTemplateParameterList)dereference()).getMaximum ();
        }
        catch (ClassCastException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
    }

    public boolean hasUnlimitedMaximum() {
        try {
            return ((NdTemplateParameterList)dereference()).hasUnlimitedMaximum ();
        }
        catch (ClassCastException pEx) {
            throw new NdInstantiationRuntimeException (pEx, this);
        }
    }

    /**
     * Inserts the element name at the start of the path.
     *
     * @param buf        the buffer.
     * @param useName    not used by lists.
     * @param byTemplate true to use the parameter's name for error messages.
     * @return the parent element
     */
    NdInstantiationElement appendPathSegment (StringBuffer buf, boolean useName,
                               boolean byTemplate) {
        String name = null;
        if (byTemplate) {
            NdTemplateParameter pTemm = tryGetParameter ();
            if (pTemm != null) {
                name = pTemm.getNameForErrorMessage ();
            }
        }
        if (name == null) {
            name = getTemplateElementReference ().toString ();
        }
        buf.insert (0, name);
        return getParent ();
    }

    //  replaces this list with a clone of the given list
    void applyLoadedElement (NdInstantiationElement pNew) throws NdTemplateException {
        if (!pNew.isList()) {
            throw new NdTemplateException (NdStrings.format3 ("CannotReplaceListWithNonList",
                    getDisplayPath(),
                    pNew.getNodeDescription(),
                    pNew.getDisplayPath()));
        }
        //  some combinations of types of list are not allowed to be replaced.
        NdTemplate pTemplate = getTemplate();
        NdTemplate pTemplateOther = pNew.getTemplate();
        // Rules for replacement: if both lists are valued, they must both be instantiation based
        // on the same template or both value lists. If neither is valued, they must have the same
        // template. A valued list never replaces a non-valued one, or the reverse.
        boolean bThisValued = pTemplate.isValued();
        boolean bOtherValued = pTemplateOther.isValued();
        boolean bThisInstantiated = pTemplate.referencesTemplateFor (this);
        boolean bOtherInstantiated = pTemplateOther.referencesTemplateFor (pNew);
        if (bThisValued && bOtherValued) {
            if (bThisInstantiated && bOtherInstantiated) {
                //  allow replacement as long as it is the same template list.
                if (pTemplate != pTemplateOther) {
                    throw new NdTemplateException (NdStrings.format2 ("IncompatibleTemplateLists",
                            getDisplayPath(),
                            pNew.getDisplayPath()));
                }
            }
            //  we have the case where one is an instantiation based list and the
            //  other is a value list.
            else if (bThisInstantiated) {
                throw new NdTemplateException (NdStrings.format2 (
                        "CannotReplaceTemplateListWithValueList",
                        getDisplayPath(),
                        pNew.getDisplayPath()));
            }
            else if (bOtherInstantiated) {
                throw new NdTemplateException (NdStrings.format2 (
                        "CannotReplaceValueListWithTemplateList",
                        getDisplayPath(),
                        pNew.getDisplayPath()));
            }
        }
        else if (bThisValued == bOtherValued && (pTemplate == pTemplateOther)) {
            //  both non-value lists...allow the replacement if same template list.
        }
        else {
            throw new NdTemplateException (NdStrings.format2 ("IncompatibleListTypes",
                    getDisplayPath(),
                    pNew.getDisplayPath()));
        }
        // Replaces a clone, so the loaded list stays unchanged. The clone is re-pointed at this
        // list's template element.
        NdInstantiationList pNewList = (NdInstantiationList)pNew.clone();
        pNewList.setTemplateElementReference (getTemplateElementReference());
        pNewList.setTemplateElement (getReferencedElement());
        // Children of a value list are re-pointed at the list parameter's template so they resolve
        // the same way as the list they join.
        if (bThisValued && !bThisInstantiated) {
            //  valued types must have their children made to reference the
            //  template parameter of the list.
            try {
                NdTemplateParameter pTemm = (NdTemplateParameter)dereference ();
                NdRepositoryItemReference pTemplateRef = pTemm.getTemplateReference();
                int cElements = pNewList.getElementCount();
                for (int i = 0; i < cElements; i++) {
                    NdInstantiationInstance pInst = (NdInstantiationInstance)pNewList.getElement (i);
                    pInst.setTemplateElementReference (pTemplateRef);
                    pInst.setTemplateElement (pTemplate);
                }
            }
            catch (ClassCastException pEx) {
                throw new NdTemplateException (NdStrings.format1 ("ListDoesNotReferenceParam",
                        getDisplayPath()));
            }
        }
        NdInstantiation pSourceItem = getInstantiation ();
        //  see if any dynamic dependence comes out of this.  If so, move it to
        //  the other list.
        NdProviderStaticArg[] pArgs = pSourceItem.getSourceArgsFor (this);
        // Source arguments are moved to the new list before the swap, so dynamic dependence
        // follows the replacement.
        if (pArgs != null) {
            pSourceItem.putSourceArgs (this, null);
            pSourceItem.putSourceArgs (pNewList, pArgs);
        }

        //  put the new list into the slot of this one.
        getParent ().replaceElement (this, pNewList);
    }

    //  copies the child arrays element by element so that the parents get set.
    public Object clone() {
        // Deep copy: each child is cloned and attached to the clone, so the two lists share no
        // elements.
        NdInstantiationList pClone = (NdInstantiationList)super.clone ();
        if (elements != null) {
            pClone.elements = new NdInstantiationElement[elements.length];
            for (int i = 0; i < elements.length; i++) {
                //  this will clone the inner elements
                pClone.elements[i] = (NdInstantiationElement)elements[i].clone ();
                //  link each child to its parent.
                pClone.elements[i].attachToParent (pClone);
            }
        }
        // ids gets its own array so later id changes in one list do not show in the other.
        if (ids != null) {
            pClone.ids = new String[ids.length];
            System.arraycopy (ids, 0, pClone.ids, 0, ids.length);
        }
        return pClone;
    }

    /**
     * Called by a visitor to make a pass over the NdInstantiationTree.
     */
    public void accept (NdInstantiationVisitor pVisitor) throws NdInstantiationException {
        pVisitor.visit (this);
    }

    //  generates a node iterator over the elements of this list.
    NdInstantiationNodeIterator createNodeIterator () {
        return new ListNodeIterator ();
    }

    /**
     * Walks the children by index. The iterated object is always the list itself, so two iterators
     * over the same list match the same loop.
     */
    private class ListNodeIterator
            implements NdInstantiationNodeIterator, Cloneable {
        private boolean pinned, active;
        private int index = 0;

        ListNodeIterator () {
            pinned = false;
            active = true;
        }

        public Object getIteratedObject () {
            return NdInstantiationList.this;
        }

        public NdInstantiationElement getInstantiationElement() {
            return NdInstantiationList.this;
        }

        public NdInstantiationElement getInstantiationElementForGeneration() {
            return getElement (index);
        }

        public String getPath () {
            return getElement (index).getPath ();
        }

        /**
         * A pinned iterator becomes inactive after one step, so it yields only the current child.
         */
        public void nextChild () {
            ++index;
            if (pinned) active = false;
        }

        public boolean hasMoreChildren () {
            // Checks against the live count, so elements added or removed during iteration are
            // taken into account.
            return active && index < getElementCount ();
        }

        public void pin () {
            pinned = true;
        }

        public Object clone () {
            try {
                // A shallow clone copies the index and flags, so the copy continues from the same
                // position.
                return super.clone ();
            }
            catch (CloneNotSupportedException pEx) {
                throw new NdTemplateRuntimeException (NdStrings.format1 ("CouldNotClone",
                        getClass ().getName ()));
            }
        }

        public NdInstantiationNodeIterator lookup (String path)
                throws NdTemplateException {
            return getElement (index).getIteratorForPath (path);
        }

        public NdTemplate getTemplate ()
                throws NdTemplateException {
            NdTemplateElement pElem = getElement (index).getReferencedElement();
            if (pElem == null) {
                // The exception names the list rather than the unlinked child.
                throw new NdUnlinkedInstantiationElementException (NdInstantiationList.this);
            }
            return pElem.getTemplate();
        }

        public boolean isList () {
            return true;
        }

        public boolean matchesLoop (NdInstantiationNodeIterator pOther) {
            return (getIteratedObject () == pOther.getIteratedObject ());
        }

        //  forwards the request for instantiation on to the actual instantiation
        //  element whose index this is.
        public NdContentElement[] generateContent (String navPath,
                                                   NdPlaceholder pCurrent, boolean bOursOnly)
                throws NdTemplateException {
            NdInstantiationElement pElem = getElement (index);
            // Content comes from the child's own template, with the child passed as the element to
            // instantiate.
            return pElem.getTemplate().instantiateSection (navPath, pElem, pCurrent, bOursOnly);
        }

    }
}
