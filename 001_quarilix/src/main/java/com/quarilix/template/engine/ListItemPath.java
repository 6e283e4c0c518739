/*
 * Represents one path step that picks an item of a list parameter by the template it is built
 * from, optionally with an ordinal among items of that template, written as param[ref] or
 * param[ref[n]]. Each lookup first goes through the base path to reach the list element or parent
 * template, then narrows by the reference. findElement picks an existing matching child,
 * getTemplate and resolveTemplate find the item's template, and resolveElement creates a new item
 * and appends it to the list. An index of -1 means no ordinal was given and acts as the first
 * match.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

public class ListItemPath extends TemplatePath
{
    private NdRepositoryItemReference reference;

    /**
     * Zero-based ordinal among list items whose template matches the reference, or -1 when the
     * path had no index; only the string-parsing constructor sets a non-negative value.
     */
    private int index;

    public ListItemPath(String parameterReference,
                        NdRepositoryItemReference reference,
                        NdInstantiation instantiation)
    {
        super(parameterReference, instantiation);
        if(reference == null)
            throw new IllegalArgumentException(
                    NdStrings.getString("TemplateReferenceIsNull"));
        this.reference = reference;
        index = -1;
    }

    /**
     * A negative value or text that is not a decimal integer, such as "-1" or "x", fails with a
     * syntax exception built from the path's parts.
     */
    public ListItemPath(String parameterReference,
                        NdRepositoryItemReference reference,
                        String indexString,
                        NdInstantiation instantiation) throws NdIllegalSyntaxException
    {
        this(parameterReference, reference, instantiation);
        try
        {
            index = Integer.valueOf(indexString);
            if(index < 0)
            {
                throw new NdIllegalSyntaxException(parameterReference, reference, indexString);
            }
        }
        catch(NumberFormatException e)
        {
            throw new NdIllegalSyntaxException(parameterReference, reference, indexString);
        }
    }

    /**
     * For parameter "items", reference "Row" and index 2 this yields items[Row[2]]; with index -1
     * it yields items[Row].
     */
    private static String buildPathString(String parameterReference,
                                          String reference,
                                          int index)
    {
        StringBuffer s = new StringBuffer();
        s.append(parameterReference);
        s.append('[');
        s.append(reference);
        if(index >= 0)
        {
            s.append('[');
            s.append(index);
            s.append(']');
        }
        s.append(']');
        return s.toString();
    }

    public static String buildListPath(NdInstantiationList parameter,
                                       String reference)
    {
        return buildPathString(parameter.getPath(), reference, -1);
    }

    public static String buildIndexedListPath(NdInstantiationList parameter,
                                              String reference,
                                              int index)
    {
        return buildPathString(parameter.getPath(), reference, index);
    }

    public NdRepositoryItemReference getReference()
    {
        return reference;
    }

    public void setReference(NdRepositoryItemReference reference)
    {
        this.reference = reference;
    }

    public int getIndex()
    {
        return index;
    }

    public String toString()
    {
        // String.valueOf writes "null" rather than failing when the base text or the reference is
        // null.
        return buildPathString(String.valueOf(super.toString()), String.valueOf(reference), index);
    }

    /**
     * A missing parameter, a non-list parameter and an unknown reference all raise the same
     * invalid-path exception carrying this path's text.
     */
    public NdTemplate getTemplate(NdTemplate parent) throws NdTemplateException
    {
        NdAbstractParameter parameter = parent.lookupParameter(getParameterReference());
        if(parameter == null || !parameter.isList())
            throw new NdTemplateInvalidPathException(toString());
        NdTemplate template = parameter.getTemplate().tryLookup(reference);
        if(template == null)
            throw new NdTemplateInvalidPathException(toString());
        return template;
    }

    /**
     * Scans the list's children in order, counting those whose template matches the reference.
     * With index 1 the first match takes the counter to 0 and the second to -1, so the second
     * match is returned. The result is null if the base element is missing, is not a list, or has
     * too few matches.
     */
    NdInstantiationElement findElement(NdInstantiationElement start)
    {
        NdInstantiationElement element = super.findElement(start);
        if(element != null && element.isList())
        {
            int index = this.index == -1 ? 0 : this.index;
            NdInstantiationElement[] elements = element.getElements();
            for(int i = 0; i < elements.length; i++)
            {
                if(start.isSameTemplate(reference, (NdRepositoryItemReference)elements[i].getTemplateElementReference()) && --index < 0)
                    return elements[i];
            }
        }
        return null;    
    }

    boolean isDirect()
    { return false; }

    /**
     * An invalid template is reported with code 5, while any other template failure, or a null
     * lookup result, is reported with code 4.
     */
    NdTemplate resolveTemplate(NdTemplate parent) throws NdInvalidPathElementException
    {
        NdTemplate template = null;
        try
        {
            template = super.resolveTemplate(parent);
            template = reference.lookupTemplate(template);
        }
        catch(NdInvalidTemplateException e)
        {
            throw new NdInvalidPathElementException(this, reference, 5);
        }
        catch(NdTemplateException tempEx)
        {
            template = null;
        }
        if(template == null)
        {
            throw new NdInvalidPathElementException(this, reference, 4);
        }
        return template;
    }

    /**
     * Ends by throwing, so the cast to NdInstantiationList in resolveElement only runs on a list
     * element.
     */
    void failNotList(NdInstantiationElement element) throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathNodeNotList",
                this, element.getDisplayPath(), getParameterReference()));
    }

    void failNotParameterList(NdInstantiationElement element) throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathParamNotList",
                this, element.getDisplayPath(), getParameterReference()));
    }

    private void throwTemplateNotValued(NdInstantiationElement element,
                                        NdTemplateParameter param) throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathTemplateNotValued",
                this,
                element.getDisplayPath(),
                TemplateLocationNames.describeParameter(param)));
    }

    private void throwNoTemplateNamesProvided(NdInstantiationElement element,
                                              NdTemplateParameter param) throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathNoTemplateNamesProvided",
                this,
                element.getDisplayPath(),
                TemplateLocationNames.describeParameter(param)));
    }

    private void throwNoTemplateNames(NdInstantiationElement element,
                                      NdTemplateParameter param) throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format3("CannotCreatePathNoTemplateNames",
                this,
                element.getDisplayPath(),
                TemplateLocationNames.describeParameter(param)));
    }

    private void throwTemplateDoesNotSupport(NdInstantiationElement element,
                                             NdTemplateParameter param) throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format4("CannotCreatePathTemplateDoesNotSupportTemplate",
                this,
                element.getDisplayPath(),
                TemplateLocationNames.describeParameter(param),
                reference));
    }

    private void throwNotEnoughElements(NdInstantiationElement element) throws NdTemplateException
    {
        throw new NdTemplateException(NdStrings.format4("CannotCreatePathNotEnoughElements",
                this,
                element.getDisplayPath(),
                String.valueOf(index),
                reference));
    }

    /**
     * The new element is built but not attached to anything here; resolveElement appends it.
     */
    private NdInstantiationElement createInstance(NdValuedTemplate parent) throws NdTemplateException
    {
        try
        {
            NdTemplate template = reference.lookupTemplate(parent);
            NdInstantiationElement element = null;
            if(template.isValued())
            {
                element = new NdValuedInstance(reference);
            }
            else
            {
                element = new NdStructuredInstance(reference);
            }
            element.setTemplateElement(template);
            return element;
        }
        catch(NdInvalidTemplateException e)
        {
            throw new NdTemplateException(e);
        }
    }

    /**
     * The list is located through a plain path over the parameter reference alone. Each check
     * (list element, list parameter, valued template, value type 1, non-empty allowed names)
     * throws on failure using the start element's display path. When no list element exists yet,
     * creation is handed to the dereferenced start element.
     */
    NdInstantiationElement resolveElement(NdInstantiationElement start) throws NdTemplateException
    {
        NdInstantiationElement created = null;
        TemplatePath listPath = new TemplatePath(getParameterReference(), getInstantiation());
        NdInstantiationElement listElement = listPath.findElement(start);
        if(listElement != null)
        {
            if(!listElement.isList())
                failNotList(start);
            NdInstantiationList list = (NdInstantiationList)listElement;
            NdTemplateParameter param = (NdTemplateParameter)list.dereference();
            if(!param.isList())
                failNotParameterList(start);
            NdTemplate base = param.getTemplate();
            if(!base.isValued())
                throwTemplateNotValued(start, param);
            NdValuedTemplate template = (NdValuedTemplate)base;
            if(template.getValueTypeForParameter(param) != 1)
                throwNoTemplateNamesProvided(start, param);
            String[] allowed = list.tryGetAllowedInstantiationValues();
            if(allowed.length == 0)
                throwNoTemplateNames(start, param);
            // counts down once per allowed value naming the referenced template
            int countDown = index >= 0 ? index : 0;
            // An unchanged counter after the loop means no allowed name matched the reference.
            int indexZero = countDown;
            for(int i = 0; i < allowed.length; i++)
            {
                if(start.isSameTemplateNamed(allowed[i], reference))
                {
                    // With index 0 and one match, the match creates the item and leaves the
                    // counter at -1, so none of the branches below replace it.
                    if(countDown-- == 0)
                        created = createInstance(template);
                }
            }

            // A counter of exactly 0 also creates an instance here (index 1 with one match goes
            // from 1 to 0). A positive counter, such as index 3 with one match leaving 2, means
            // too few matches.
            if(countDown == indexZero)
                throwTemplateDoesNotSupport(start, param);
            else if(countDown == 0)
                created = createInstance(template);
            else if(countDown > 0)
                throwNotEnoughElements(start);

            list.addElement(created);
        }
        else
        {
            created = start.dereference().instantiateListItem(this, start);
        }
        
        return created;
    }
}
