/*
 * Models one step of a template path that picks a member of a list parameter by element name,
 * either the first match (index -1) or the match at a zero-based index. The same step is used
 * several ways: resolveTemplate and dereferenceTemplate walk the template side, findElement
 * locates an existing instance by counting matching list members, and dereference builds a new
 * member and appends it to the instantiated list after checking that the list allows that element
 * name often enough. formatPath supplies the printed form shared by toString and the static
 * helpers.
 */
package com.quarilix.template.engine;

/**
 * ListPathElement represents a path element for a template list member.
 * Can be used for both keyed and indexed elements
 */
public class ListPathElement extends TemplatePath {
	//Fields
	private NdName elementName; //name of inner list element
	/**
	 * -1 marks keyed access, meaning the first matching member; the indexed constructor only
	 * stores values of 0 or more.
	 */
	private int index;			//for indexed access - index of element

	//Constructor
    public ListPathElement(String parameterName, NdName elementName, NdInstantiation ndInstantiation) {
        super(parameterName, ndInstantiation);
        if (elementName == null)
            throw new IllegalArgumentException(NdStrings.getString("TemplateReferenceIsNull"));
        this.elementName = elementName;
        index = -1;
    }

    //Constructor
    public ListPathElement(String parameterName, NdName elementName, String indexValue, NdInstantiation ndInstantiation) 
		throws NdIllegalSyntaxException
	{
        // Chains to the keyed constructor so the null check on elementName runs first; the -1 it
        // sets is then overwritten.
        this(parameterName, elementName, ndInstantiation);
		try {
			// Non-numeric, null or out-of-int-range text makes Integer.valueOf throw
			// NumberFormatException, which is reported as the same syntax error as a negative
			// index such as "-2".
			index = Integer.valueOf(indexValue);
			if (index < 0)
				throw new NdIllegalSyntaxException(parameterName, elementName, indexValue);
		} catch (NumberFormatException nfE) {
			throw new NdIllegalSyntaxException(parameterName, elementName, indexValue);
		}
    }

	/**
	 * The list instance's own path becomes the prefix, so the result is that path followed by the
	 * bracketed element name.
	 */
	public static String pathFor(NdInstantiationList listInst, String elementName) {
		return formatPath(listInst.getPath(), elementName, -1);
	}

	public static String indexedPathFor(NdInstantiationList listInst, String elementName, int index) {
		return formatPath(listInst.getPath(), elementName, index);
	}

    /**
     * Nests the index inside the element brackets: parameter "items", element "row" and i 2 give
     * "items[row[2]]", while any negative i gives "items[row]".
     */
    private static String formatPath(String parameterName, String elementName, int i) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(parameterName);
        strBuffer.append('[');
        strBuffer.append(elementName);
		if (i >= 0) {
			strBuffer.append('[');
			strBuffer.append(i);
			strBuffer.append(']');
		}
        strBuffer.append(']');
        return strBuffer.toString();
    }

	public NdName getElementName() {
        return elementName;
    }

	public int getIndex() {
		return index;
	}

    public String toString() {
        // String.valueOf turns a null into the text "null" instead of failing, so printing a path
        // does not throw on a missing name.
        return formatPath(String.valueOf(super.toString()), String.valueOf(elementName), index);
    }

    public NdTemplate resolveTemplate(NdTemplate template)
        throws NdTemplateException
    {
        // Only a parameter flagged as a list is accepted; a missing or non-list parameter is
        // reported with this path's printed form.
        NdAbstractParameter parameter = template.lookupParameter(getName());
        if (parameter == null || !parameter.isList()) {
            throw new NdTemplateInvalidPathException(toString());
        } else {
            NdTemplate referencedTemplate = parameter.getTemplate().tryLookup(elementName); //this will never throw an exception
            if (referencedTemplate == null)
                throw new NdTemplateInvalidPathException(toString());
            return referencedTemplate;
        }
    }

	/**
	 * Walks the list found by the plain parameter path and counts only members whose reference
	 * resolves to the same template as elementName: with index 1 the first match lowers remaining
	 * to 0 and the second to -1, which returns it. Keyed access starts the count at 0 and so
	 * returns the first match; null means no list or too few matches.
	 */
	NdInstantiationElement findElement(NdInstantiationElement ndInstantiationElement) {
		NdInstantiationElement listEl = super.findElement(ndInstantiationElement);
		if (listEl == null || !listEl.isList())
			return null;
		NdInstantiationList list = (NdInstantiationList)listEl;

		int remaining = (index != -1) ? index : 0;

		NdInstantiationElement[] elements = listEl.getElements();
		for (int i = 0; i < elements.length; i++) {
			if (elementName.resolvesToSameTemplate(elements[i].getReference(), ndInstantiationElement)
			    && --remaining < 0)
              return elements[i];
		}
		return null;
	}

	boolean isResolvable() {
		return false;
	}

	/**
	 * Dereferences the list parameter through the superclass, then looks up elementName in that
	 * template; an invalid template is reported with code 5 and a null result with code 4.
	 */
	NdTemplate dereferenceTemplate(NdTemplate ndTemplate)
        throws NdInvalidPathElementException
    {
		NdTemplate resultTemplate = null;
		try {
			resultTemplate = super.dereferenceTemplate(ndTemplate);
			resultTemplate = resultTemplate.lookup(elementName);
		} catch (NdInvalidTemplateException itE) {
			throw new NdInvalidPathElementException(this, elementName, 5);
		} catch (NdTemplateException teE) {
			//Intentionally ignored.  There is a relation to this template defined by the list parameter, but there is no
			//such childName element, so we leave resultTemplate as null when we return.
		}

		if (resultTemplate == null) //the parent isn't a list, or the childName element isn't a child of this particular instantiation
			throw new NdInvalidPathElementException(this, elementName, 4);

		return resultTemplate;
    }
	
    /**
     * Each of these helpers only throws, building a localized message from a key with this path,
     * the path of the element being worked on and a name or reference; callers rely on the throw
     * and do not check a return.
     */
    private void throwNotListNode(NdInstantiationElement ndInstantiationElement)
        throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.formatThree("CannotCreatePathNodeNotList", this, ndInstantiationElement.getPath(), getName()));
    }

    private void throwParamNotList(NdInstantiationElement ndInstantiationElement)
        throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.formatThree("CannotCreatePathParamNotList", this, ndInstantiationElement.getPath(), getName()));
    }

    private void throwTemplateNotValued(NdInstantiationElement ndInstantiationElement, NdTemplateParameter ndTemplateParameter)
        throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.formatThree("CannotCreatePathTemplateNotValued", this, ndInstantiationElement.getPath(), ndTemplateParameter.getReference()));
    }

    private void throwNoTemplateNamesProvided(NdInstantiationElement ndInstantiationElement, NdTemplateParameter ndTemplateParameter)
        throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.formatThree("CannotCreatePathNoTemplateNamesProvided", this, ndInstantiationElement.getPath(), ndTemplateParameter.getReference()));
    }

    private void throwNoTemplateNames(NdInstantiationElement ndInstantiationElement, NdTemplateParameter ndTemplateParameter)
        throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.formatThree("CannotCreatePathNoTemplateNames", this, ndInstantiationElement.getPath(), ndTemplateParameter.getReference()));
    }

    private void throwTemplateNotSupported(NdInstantiationElement ndInstantiationElement, NdTemplateParameter ndTemplateParameter)
        throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.formatFour("CannotCreatePathTemplateDoesNotSupportTemplate", this, ndInstantiationElement.getPath(), ndTemplateParameter.getReference(), elementName));
    }

    private void throwNotEnoughElements(NdInstantiationElement ndInstantiationElement, NdTemplateParameter ndTemplateParameter)
        throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.formatFour("CannotCreatePathNotEnoughElements", this, ndInstantiationElement.getPath(), String.valueOf(index), elementName));
    }

    /**
     * Chooses the instance kind from the looked-up template: a valued template yields
     * NdValuedInstance, any other NdStructuredInstance, and the new element is tied to that
     * template before it is returned. Invalid-template failures are rewrapped as
     * NdTemplateException.
     */
    private NdInstantiationElement createElementFor(NdValuedTemplate ndValuedTemplate)
        throws NdTemplateException
    {
        try {
            NdTemplate template = ndValuedTemplate.lookup(elementName);
            NdInstantiationElement ndInstantiationElement;
            if (template.isValued())
                ndInstantiationElement = new NdValuedInstance(elementName, true);
            else
                ndInstantiationElement = new NdStructuredInstance(elementName, true);
            ndInstantiationElement.setTemplateElement(template);
            return ndInstantiationElement;
        } catch (NdInvalidTemplateException itE) {
            throw new NdTemplateException(itE);
        }
    }

    /**
     * Builds a new list member for this path element. When the plain parameter path finds an
     * element under currentInstantiation, it must be a list whose parameter is a list with a
     * valued template, value type 1 and at least one allowed name, or the matching helper throws.
     * If no element is found, the work passes to the referenced element's resolveList.
     */
    NdInstantiationElement dereference(NdInstantiationElement currentInstantiation)
        throws NdTemplateException
    {
        NdInstantiationElement newInstantiationElement = null;
        // A TemplatePath carrying only the parameter name finds the list itself rather than one of
        // its members.
        TemplatePath listParameter = new TemplatePath(getName(), getInstantiation());
        NdInstantiationElement parentInstantiationElement = listParameter.findElement(currentInstantiation);
        if (parentInstantiationElement != null) {
            if (!parentInstantiationElement.isList())
                throwNotListNode(currentInstantiation);
            NdInstantiationList parentList = (NdInstantiationList) parentInstantiationElement;
            NdTemplateParameter parentParameter = (NdTemplateParameter) parentList.dereference();
            if (!parentParameter.isList())
                throwParamNotList(currentInstantiation);
            NdTemplate parentTemplate = parentParameter.getTemplate();
            if (!parentTemplate.isValued())
                throwTemplateNotValued(currentInstantiation, parentParameter);
            NdValuedTemplate parentValuedTemplate = (NdValuedTemplate) parentTemplate;
            if (parentValuedTemplate.getParameterValueType(parentParameter) != 1) //not provided
                throwNoTemplateNamesProvided(currentInstantiation, parentParameter);
            String parentAllowedTemplateNames[] = parentList.tryGetAllowedInstantiationValues();
            if (parentAllowedTemplateNames.length == 0)
                throwNoTemplateNames(currentInstantiation, parentParameter); //this is happening when there are no allowed templates for instantiation
            // Counts occurrences of elementName among the allowed names and creates the element at
            // the occurrence matching the index. Example: index 1 with allowed names row, col,
            // row: the first row takes remaining from 1 to 0, the second from 0 to -1 and creates
            // the element.
            int remaining = index >= 0 ? index : 0;
            int origRemaining = remaining;
            for (int templateNameIndex = 0; templateNameIndex < parentAllowedTemplateNames.length; templateNameIndex++) {
                NdName templateName = NdName.createName(parentAllowedTemplateNames[templateNameIndex], null);
                // The decrement runs only when the names match, because && short-circuits, so
                // non-matching names leave the count unchanged.
                if (elementName.equals(templateName) && remaining-- == 0)
                    newInstantiationElement = createElementFor(parentValuedTemplate);
            }

            // No match throws. A count that ends exactly at zero throws. A count
            // left above zero throws.
            if (remaining == origRemaining)
                throwTemplateNotSupported(currentInstantiation, parentParameter);
            else if (remaining == 0)
                throwNotEnoughElements(currentInstantiation, parentParameter);
            else if (remaining > 0)
                throwNotEnoughElements(currentInstantiation, parentParameter);
            // Reached only when remaining ended below zero, which happens only through the
            // creating branch, so a new element exists here and is appended to the parent list.
            parentList.addElement(newInstantiationElement);
        } else { //dereferencing a referenced list, e.g. foo[#bar]
            NdInstantiationElement reference = currentInstantiation.dereference();
            newInstantiationElement = reference.resolveList(this, currentInstantiation);
        }
        return newInstantiationElement;
    }

}
