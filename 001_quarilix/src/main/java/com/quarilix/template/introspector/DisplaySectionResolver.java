/*
 * Reads the "display" content section of an instantiation element and turns it into an ordered
 * list of placeholders. Each placeholder is then matched, through the parameter path it
 * references, to a child instantiation element. Every public method starts from
 * resolveDisplayElements, which turns named content into DisplayPlaceholder objects and rejects
 * any other named content. When the section is missing or empty, getDisplayElements and
 * countPlaceholders fall back to all child elements, while getPlaceholders returns null. The class
 * keeps no state, so its methods can be called in any order.
 */
package com.quarilix.template.introspector;

import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.rma.NdGenerationSupport;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Vector;

/**
 * <P>
 * A class that resolves display sections for a template.  The display section can
 * contain {@link DisplayPlaceholder} objects so  methods are provided to resolve
 * the order of the placeholders.
 * </P>
 * 
 */
public class DisplaySectionResolver {
    /**
     * Return the elements of the named section for this template.
     * 
     * @return the elements, empty if the section is missing
     * @throws NdTemplateException if the section cannot be resolved or holds an invalid element
     */
    private NdContentElement[] resolveDisplayElements(NdInstantiationElement elem, String sectionName) throws NdTemplateException {
        Vector displayElems = new Vector();
        NdContentSection displaySection = null;

        try {
            // A resolve failure is rewrapped as NdTemplateException, the only checked exception
            // callers see; a null section is treated below exactly like an empty one.
            displaySection = elem.resolveContentSection(sectionName, false, true, null);
        } catch (NdTemplateResolveException ex) {
            throw new NdTemplateException(ex);
        }
        if (displaySection != null) {
            NdContentElement[] ndce = displaySection.getContainedElements();
            int i;

            for (i = 0; i < ndce.length; i++) {
                NdContentElement elm = null;

                // Named content is turned into a live element, and anything it produces other than
                // a DisplayPlaceholder aborts the whole resolution, since the throw helper never
                // returns.
                if (ndce[i] instanceof NdNamedContent) {
                    elm = NdGenerationSupport.createElement((NdNamedContent) ndce[i]);
                    if (!(elm instanceof DisplayPlaceholder)) {
                        throwInvalidDisplayElement(elm, ((NdStructuredTemplate) getStructuredTemplate(elem)), sectionName);
                    }
                } else {
                    // Unnamed content, such as literal text, is kept as is; later callers skip it
                    // with instanceof checks, so it affects neither order nor counts.
                    elm = ndce[i];
                }
                displayElems.addElement(elm);
            }
        }

        // An empty result is a zero-length array, never null.
        NdContentElement[] ndc = new NdContentElement[displayElems.size()];

        if (ndc.length > 0) {
            displayElems.copyInto(ndc);
        }
        return ndc;
    }

    /**
    * Return the structured template value (Otherwise it will throw NdTemplateException)
    *
    * @throws NdTemplateException Thrown if the template value is not an NdStructuredTemplate
    */
    private NdTemplate getStructuredTemplate(NdInstantiationElement elem) throws NdTemplateException {
        NdTemplate localTmp = elem.getTemplate();

        // throwInvalidEditorFormat always throws, so the value returned is always an
        // NdStructuredTemplate even though the declared type is NdTemplate; callers cast it.
        if (!(localTmp instanceof NdStructuredTemplate)) {
            throwInvalidEditorFormat();
        }
        return localTmp;
    }

    /**
    * Lookup a parameter by sequential paths
    *
    * @throws NdTemplateException Thrown if the lookup fails
    */
    private NdAbstractParameter lookupParameterByPath(NdStructuredTemplate tmp, String path) throws NdTemplateException {
        // Resolves a dotted path one segment at a time: for "b.c" the parameter "b" is looked up
        // in tmp, then "c" is looked up in that parameter's template, which must be structured for
        // the cast. A path without a dot is a single lookup in tmp.
        NdReferenceFactory objRefFact = tmp.getManager().getReferenceFactory();
        int dot = path.indexOf(".");

        if (dot >= 0) {
            NdAbstractParameter cp = tmp.lookupParameter(objRefFact.createParameterReference(path.substring(0, dot)));
            String remainingPath = path.substring(dot + 1);

            return lookupParameterByPath((NdStructuredTemplate) cp.getTemplate(), remainingPath);
        } else {
            return tmp.lookupParameter(objRefFact.createParameterReference(path));
        }
    }

    private NdTemplateParameter getPlaceholderParameter(NdStructuredTemplate tmp, DisplayPlaceholder placeholder) throws NdTemplateException {
        String ref = placeholder.getReference();

        // A placeholder with a null reference cannot be matched to any parameter, so it fails with
        // a message naming the template.
        if (ref == null) {
            throw new NdTemplateException(NdStrings.formatOne("MissingReferenceInDisplayPlaceholder", TemplateLocationNames.describeTemplate(tmp)));
        }

        // The cast assumes the path ends at an NdTemplateParameter; a null from the final lookup
        // is reported as a missing local parameter.
        NdTemplateParameter param = (NdTemplateParameter) lookupParameterByPath(tmp, ref);
        if (param == null) {
            throw new NdTemplateException(NdStrings.formatTwo("CouldNotFindLocalParameter", ref, TemplateLocationNames.describeTemplate(tmp)));
        }

        return param;
    }

    private NdInstantiationElement findElementForPlaceholder(NdStructuredTemplate tmp, DisplayPlaceholder placeholder, NdInstantiationElement[] ndes)
            throws NdTemplateException {
        // Matching is by object identity against each child's parameter, so the first child bound
        // to that exact parameter wins; with no match the method returns null.
        for (int j = 0; j < ndes.length; j++) {
            NdTemplateParameter placeholderParam = getPlaceholderParameter(tmp, placeholder);
            if (ndes[j].getParameter() == placeholderParam) {
                return ndes[j];
            }
        }
        return null;
    }

    /**
    * Get the display elements
    *
    * @return the elements
    */
    public NdInstantiationElement[] getDisplayElements(NdInstantiationElement elem) throws NdTemplateException {
        NdContentElement[] displayElems = resolveDisplayElements(elem, "display");
        int size = displayElems.length;
        NdInstantiationElement[] allElems = elem.getElements();
        NdInstantiationElement[] returnElems = null;

        // No display section, or one with no content, means every child element is shown in its
        // own order.
        if (size == 0) {
            returnElems = allElems;
        } else {
            Vector placeholders = new Vector();
            for (int i = 0; i < size; i++) {
                NdContentElement ce = displayElems[i];

                if (ce instanceof DisplayPlaceholder) {
                    placeholders.addElement(ce);
                }
            }

            // Now put the element situated within the ordered placeholder
            Vector returnables = new Vector();

            // Order follows the display section, not the children: for placeholders "b" then "a",
            // b's element comes first. A placeholder whose parameter no child uses leaves a null
            // entry, so the array length always equals the placeholder count.
            for (int i = 0; i < placeholders.size(); i++) {
                DisplayPlaceholder p = (DisplayPlaceholder) placeholders.elementAt(i);
                NdStructuredTemplate tmp = (NdStructuredTemplate) getStructuredTemplate(elem);

                returnables.addElement(findElementForPlaceholder(tmp, p, allElems));
            }

            size = placeholders.size();
            returnElems = new NdInstantiationElement[size];
            if (size > 0) {
                returnables.copyInto(returnElems);
            }
        }
        return returnElems;
    }

    /**
    * Get the display sections placeholders, in order of appearance
    *
    * @return the elements
    */
    public DisplayPlaceholder[] getPlaceholders(NdInstantiationElement elem) throws NdTemplateException {
        // Unlike the other public methods, a missing or empty section yields null here; a section
        // holding only non-placeholder content yields a zero-length array.
        NdContentElement[] displayElems = resolveDisplayElements(elem, "display");
        int size = displayElems.length;
        DisplayPlaceholder[] placeholders = null;

        if (size > 0) {
            Vector foundPlaceholders = new Vector();

            for (int i = 0; i < size; i++) {
                NdContentElement ce = displayElems[i];

                if (ce instanceof DisplayPlaceholder) {
                    foundPlaceholders.addElement(displayElems[i]);
                }
            }

            placeholders = new DisplayPlaceholder[foundPlaceholders.size()];
            foundPlaceholders.copyInto(placeholders);
        }
        return placeholders;
    }

    /**
    *  Get the amount of display placeholders.
    *
    *  @return the count
    */
    public int countPlaceholders(NdInstantiationElement elem) throws NdTemplateException {
        NdContentElement[] displayElems = resolveDisplayElements(elem, "display");
        int size = displayElems.length;
        int count = 0;

        // The count equals the length of getDisplayElements for the same element: all children
        // without a display section, otherwise the number of placeholders, so text plus two
        // placeholders gives 2.
        if (size == 0) {
            count = elem.getElements().length; // No display section means display all elements
        } else {
            for (int i = 0; i < size; i++) {
                if (displayElems[i] instanceof DisplayPlaceholder) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Both helpers always throw, so code after a call to them runs only when the preceding check
     * passed.
     */
    private void throwInvalidDisplayElement(Object element, NdStructuredTemplate tmp, String sectionName) throws NdTemplateException {
        throw new NdTemplateException(NdStrings.formatThree("InvalidElementInDisplaySection", element, sectionName, tmp));
    }

    private void throwInvalidEditorFormat() throws NdTemplateException {
        throw new NdTemplateException(NdStrings.lookup("InvalidEditorFormatTemplate"));
    }
}
