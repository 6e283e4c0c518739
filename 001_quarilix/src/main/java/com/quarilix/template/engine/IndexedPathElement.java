/*
 * Represents one path step of the form name[index] or name[index:reference] that addresses an
 * element of a list parameter in a template instantiation. Builders pass a parameter name plus
 * either a numeric index or index text, and the text must be a non-negative integer; the
 * package-level constructor sets an index of -1, which marks an element with no position.
 * getTemplate and resolveTemplate work at the template level, finding the list parameter's element
 * template or the one named by the reference. findElement walks existing instances to the indexed
 * entry, while resolveElement creates a new instance in the list and appends it when there is no
 * index.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;

public class IndexedPathElement extends TemplatePath {
    /**
     * Zero-based position in the list, or -1 when the element has no index; findElement then
     * returns no match and resolveElement appends instead of placing.
     */
    private int index;
    /**
     * Optional template reference; null means the list's own element template, otherwise it
     * narrows lookup in getTemplate and resolveTemplate, matching in findElement and creation in
     * resolveElement.
     */
    private NdRepositoryItemReference reference;

    public IndexedPathElement(String paramName, int index, NdInstantiation inst) {
        super(paramName, inst);
        this.index = index;
    }

    /**
     * Builds from text: "3" gives index 3, while "-1" or "x" both raise NdIllegalSyntaxException
     * with the name, text and reference, so this path never yields a negative index.
     */
    public IndexedPathElement(String paramName, String index, NdRepositoryItemReference ref, NdInstantiation inst)
            throws NdIllegalSyntaxException {
        super(paramName, inst);
        this.reference = ref;
        try {
            this.index = Integer.valueOf(index);
            if (this.index < 0)
                throw new NdIllegalSyntaxException(paramName, index, ref);
        }
        catch (NumberFormatException e) {
            // Non-numeric text, or text outside the int range, is reported with the same syntax
            // exception as a negative value.
            throw new NdIllegalSyntaxException(paramName, index, ref);
        }
    }

    /**
     * Unindexed element: the -1 index makes toString print empty brackets and makes resolveElement
     * append to the list.
     */
    IndexedPathElement(String name, NdInstantiation inst) {
        super(name, inst);
        this.index = -1;
    }

    public int getIndex() {
        return index;
    }

    public NdRepositoryItemReference getReference() {
        return reference;
    }

    public void setReference(NdRepositoryItemReference ref) {
        reference = ref;
    }

    /**
     * Appends brackets to the base path text; the index is left out when negative and the colon
     * part when there is no reference, so index 2 with no reference gives [2] and an unindexed
     * step with reference r gives [:r].
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append('[');
        if (index >= 0)
            buf.append(index);
        if (reference != null) {
            buf.append(':');
            buf.append(reference);
        }
        buf.append(']');
        return buf.toString();
    }

    /**
     * Finds the template an element of the named list parameter would use. Without a reference it
     * is the parameter's own element template, refused when that template is valued and refers
     * back to the same parameter. With a reference it is whatever the element template's tryLookup
     * returns, and a null there is an invalid path.
     */
    public NdTemplate getTemplate(NdTemplate parent)
            throws NdTemplateException {
        NdParameterReference ref = getParameterReference();
        NdAbstractParameter param = parent.lookupParameter(ref);
        // A missing parameter and a non-list parameter are both reported as an invalid path
        // carrying this element's text.
        if (param == null || !param.isList())
            throw new NdTemplateInvalidPathException(toString());

        NdTemplate template;
        if (reference == null) {
            template = param.getTemplate();
            if (template.isValued() && template.referencesTemplateParameter(param)) {
                throw new NdTemplateException(
                        NdStrings.format2("CannotResolveIndexedPath", this, ref));
            }
        } else {
            template = param.getTemplate().tryLookup(reference);
            if (template == null)
                throw new NdTemplateInvalidPathException(toString());
        }

        return template;
    }

    /**
     * Finds the existing instance at this index: the base class locates the list by name, then the
     * indexed entry is taken if present. Returns null when there is no index, the list is missing
     * or not a list, the index is past the end (index 3 in a two-entry list), or the entry's
     * template differs from the reference.
     */
    NdInstantiationElement findElement(NdInstantiationElement element) {
        if (index < 0)
            return null;

        NdInstantiationElement parentElement = super.findElement(element);

        NdInstantiationElement subElement;
        if (parentElement != null && parentElement.isList()) {
            NdInstantiationElement[] subElements = parentElement.getElements();
            // Only the upper bound needs checking because a negative index already returned null
            // above.
            if (index < subElements.length)
                subElement = subElements[index];
            else
                subElement = null;
        } else {
            subElement = null;
        }

        //
        // Prune any sub-elements that do not match the reference, if specified.
        //
        if (subElement != null && reference != null
            && !element.isSameTemplate(reference,
                                                (NdRepositoryItemReference) subElement.getTemplateElementReference()))
            subElement = null;

        return subElement;
    }

    boolean isDirect() {
        return false;
    }

    /**
     * Resolves through the base class, then narrows by the reference when one is set. An
     * NdInvalidTemplateException maps to error code 5; any other NdTemplateException, or a null
     * result, maps to code 4.
     */
    NdTemplate resolveTemplate(NdTemplate parent)
            throws NdInvalidPathElementException {
        NdTemplate template = null;

        try {
            template = super.resolveTemplate(parent);
            if (reference != null)
                template = reference.lookupTemplate(template);
        }
        catch (NdInvalidTemplateException tie) {
            throw new NdInvalidPathElementException(this, reference, 5);
        }
        catch (NdTemplateException te) {
            template = null;
        }

        if (template == null)
            throw new NdInvalidPathElementException(this, reference, 4);
        return template;
    }

    private void failCreatePathRef(NdInstantiationElement source)
            throws NdTemplateException {
        throw new NdTemplateException(
                NdStrings.format3("CannotCreatePathRefNotSupported", this, source.getDisplayPath(),
                                  reference));
    }

    private void failNoTemplateNames(NdInstantiationElement source, NdTemplateParameter param)
            throws NdTemplateException {
        throw new NdTemplateException(
                NdStrings.format3("CannotCreatePathNoTemplateNames", this, source.getDisplayPath(), TemplateLocationNames.describeParameter(param)));
    }

    /**
     * Creates and stores the instance for this path step under the given parent. If the list
     * already exists, a new instance is built from the list's parameter and stored at the index,
     * or appended when unindexed; if not, the parent's definition builds it through
     * instantiateList with this path element.
     */
    NdInstantiationElement resolveElement(NdInstantiationElement parent)
            throws NdTemplateException {
        //
        // Try to find the list from which this element is drawn.
        //
        TemplatePath path = new TemplatePath(getParameterReference(), getInstantiation());
        NdInstantiationElement inst = path.findElement(parent);
        if (inst != null) {
            //
            // The list is present -- must be an instantiation list.
            //
            if (!inst.isList())
                failNotList(parent);
            NdInstantiationList list = (NdInstantiationList) inst;
            NdTemplateParameter param = (NdTemplateParameter) list.dereference();
            if (!param.isList())
                failNotParameterList(parent);

            //
            // Determine the template used to instantiate this element.
            //
            NdTemplate template = param.getTemplate();
            NdTemplate elemTemplate;
            // Three cases set the element template: no index appends a placeholder using the list
            // template; a valued list template has its reference checked against the allowed
            // templates; a structured one only needs the reference to match the parameter's
            // template.
            if (index < 0) {
                //
                // No index: the new element is appended to the list.
                //
                elemTemplate = template;
                inst = new UnsupportedInstantiation();
            } else if (template.isValued()) {
                NdValuedTemplate vt = (NdValuedTemplate) template;
                NdRepositoryItemReference elemTemplateRef;
                if (reference != null) {
                    //
                    // Try to find the template reference in one of the selectable templates.
                    //
                    boolean found = false;
                    // For value type 1 the reference must match one of the list's allowed
                    // instantiation names, and an empty name array fails before any search; for
                    // any other value type it must match the parameter's own template reference.
                    if (vt.getValueTypeForParameter(param) == 1) {
                        String[] value = list.tryGetAllowedInstantiationValues();
                        if (value.length == 0)
                            failNoTemplateNames(parent, param);

                        for (int valueNdx = 0; valueNdx < value.length; valueNdx++) {
                            if (parent.isSameTemplateNamed(value[valueNdx], reference)) {
                                found = true;
                                break;
                            }
                        }
                    } else if (parent.isSameTemplate(reference, param.getTemplateReference())) {
                        found = true;
                    }
                    if (!found) {
                        //
                        // The reference matches none of the allowed templates.
                        //
                        failCreatePathRef(parent);
                    }
                    // The element template is looked up relative to the template containing the
                    // parameter, and a lookup failure is rewrapped as a general template
                    // exception.
                    NdStructuredTemplate cnt = param.getContainingTemplate();
                    try {
                        elemTemplate = reference.lookupTemplate(cnt);
                    }
                    catch (NdInvalidTemplateException te) {
                        throw new NdTemplateException(te);
                    }
                    elemTemplateRef = reference;
                } else {
                    //
                    // If the parameter is a value selection, a reference is needed to
                    // identify the specific template with which to associate this instance.
                    //
                    if (vt.getValueTypeForParameter(param) == 1)
                        failNoValues(parent, param);
                    elemTemplate = vt;
                    elemTemplateRef = param.getTemplateReference();
                }

                //
                // Create the appropriate type of element.
                //
                if (elemTemplate.isValued())
                    inst = new NdValuedInstance(elemTemplateRef);
                else
                    inst = new NdStructuredInstance(elemTemplateRef);

            } else {
                elemTemplate = template;

                //
                // Make sure the specified reference refers to the structured template.
                //
                if (reference != null) {
                    if (!parent.isSameTemplate(reference, param.getTemplateReference())) {
                        //
                        // The reference does not match the parameter's template.
                        //
                        failCreatePathRef(parent);
                    }
                }

                //
                // If the template is not valued, the instance uses the
                // parameter's template reference.
                //
                inst = new NdStructuredInstance(param.getTemplateReference());
            }

            // The template is attached before storing; an unindexed element goes at
            // getElementCount(), one past the last entry, and an indexed one at position index.
            inst.setTemplateElement(elemTemplate);
            if (index < 0)
                list.setElementAt(inst, list.getElementCount());
            else
                list.setElementAt(inst, index);
        } else {
            //
            // No list found: let the parent's definition create the element.
            //
            inst = parent.dereference().instantiateList(this, parent);
        }

        return inst;
    }
}
