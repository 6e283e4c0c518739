/*
 * Works out the label shown for an instantiation node. getDisplayInfo first tries a non-blank
 * generated "entity-name" section. If that fails, it joins the text under a "name" element inside
 * a single named element of the resolved "srl" section, and it wraps the result in an
 * NdInstantiationNodeDisplayInfo. getDisplayName uses that entity name when it is flagged and
 * non-empty; otherwise it uses the parameter's display label, numbered within non-trivial lists,
 * and last of all the template reference text. While "srl" is resolved, validation on the shared
 * provider context is switched off and then restored in a finally block.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReference;

/**
 * Utility type for determining the display name and other display characteristics of an instantiation node.
 */
public class NdInstantiationNodeDisplaySupport implements NdTemplateDefItemTypes
{
    /**
     * Content filter passed to resolveContentSection. A container named "name" keeps all its
     * children, and any other named container keeps only its first direct child named "name", or
     * nothing. Containers that are not named pass all their children through.
     */
    static class NameContentFilter implements NdContentFilter
    {
        public NdContentElement[] filterElements(NdContentContainer container)
        {
            if (container instanceof NdNamedContent)
            {
                NdNamedContent namedContent = (NdNamedContent)container;
                if (namedContent.getName().equals(NAME_ELEMENT))
                    { return container.getElements(); }
                else
                {
                    NdContentElement[] elements = container.getElements();
                    for (int i = 0; i < elements.length; i++)
                    {
                        if (!(elements[i] instanceof NdNamedContent))
                        {
                            continue;
                        }
                        NdNamedContent content = (NdNamedContent)elements[i];
                        if (content.getName().equals(NAME_ELEMENT))
                            { return new NdContentElement[] { elements[i] }; }
                    }
                    // A named container with no direct "name" child yields an empty array, so its
                    // content is dropped rather than passed through.
                    return new NdContentElement[0];
                }
            }
            else
            {
                return container.getElements();
            }
        }

        public void finishedProcessing(NdContentContainer container)
        {
        }

        public Object getIdentifier()
        {
            // The class object serves as the identifier, so every instance of this filter reports
            // the same identifier.
            return getClass();
        }
    }

    private static final String NAME_ELEMENT = "name";

    public static NdInstantiationNodeDisplayInfo getDisplayInfo(NdInstantiationElement element)
    {
        // Starts as an empty string so that every fallback return carries "" rather than null.
        String name = "";
        NdReference ndreference = element.getTemplateElementReference();
        // Without a template reference there is nothing to query, so the node is returned as
        // neither an entity nor named.
        if (ndreference == null)
            { return new NdInstantiationNodeDisplayInfo(false, name); }
        try
        {
            NdTemplate entityNameContentTemplate = element.getTemplate();
            // List nodes skip this path. A blank generated name is not returned here but stays in
            // name, and it becomes the final result if the "srl" path below sets nothing. A
            // failure while generating leaves name as "".
            if (entityNameContentTemplate.lookupContentSection("entity-name") != null && !element.isList())
            {
                name = element.generateSection("entity-name");
                if (name.trim().length() != 0)
                    { return new NdInstantiationNodeDisplayInfo(true, name); }
            }
        }
        catch (Exception exception1) { }
        boolean setValidate = false;
        boolean isEntity = false;
        try
        {
            NdTemplate template = element.getTemplate();
            if (template instanceof NdStructuredTemplate)
            {
                if (!element.isList() && supportsSrlDisplay((NdStructuredTemplate)template))
                {
                    NdProviderContext context = element.getManager().getProviderContext();
                    // Validation is turned off only if it was on, and setValidate records that
                    // change. The finally block therefore re-enables only what this method
                    // disabled.
                    if (context.getValidate())
                    {
                        context.setValidate(false);
                        setValidate = true;
                    }
                    // Resolves the "srl" section through NameContentFilter. A null result is
                    // treated the same as an empty section.
                    NdContentSection srlContent = element.resolveContentSection("srl", false, false, new NameContentFilter());
                    NdContentElement elements[];
                    if (srlContent != null)
                        { elements = srlContent.getElements(); }
                    else
                        { elements = new NdContentElement[0]; }
                    // Only a section that resolves to exactly one named element counts as an
                    // entity. The NdText children of its "name" children are joined, so text nodes
                    // "Ord" and "er" give "Order". isEntity is set even when the result is empty.
                    if (elements.length == 1 && elements[0] instanceof NdNamedContent)
                    {
                        StringBuffer nameBuffer = new StringBuffer();
                        NdNamedContent namedContent = (NdNamedContent)elements[0];
                        NdContentElement namedContentChildren[] = namedContent.getElements();
                        for (int i = 0; i < namedContentChildren.length; i++)
                        {
                            if (namedContentChildren[i] instanceof NdNamedContent)
                            {
                                NdNamedContent nameContent = (NdNamedContent)namedContentChildren[i];
                                if (nameContent.getName().equals(NAME_ELEMENT))
                                {
                                    NdContentElement nameNodes[] = nameContent.getElements();
                                    for (int j = 0; j < nameNodes.length; j++)
                                    {
                                        if (nameNodes[j] instanceof NdText)
                                        {
                                            nameBuffer.append(nameNodes[j].toString());
                                        }
                                    }

                                }
                            }
                        }

                        name = nameBuffer.toString();
                        isEntity = true;
                    }
                }
            }
        }
        catch (NdTemplateException exception) { }
        catch (NdTemplateResolveException exception2) { }
        finally
        {
            // Template and resolve failures above are swallowed, and the method returns whatever
            // name and flag were set so far; this block restores validation on both the normal and
            // the failing path.
            if (setValidate)
                { element.getManager().getProviderContext().setValidate(true); }
        }
        return new NdInstantiationNodeDisplayInfo(isEntity, name);
    }

    /**
     * Decides whether a template family may use the "srl" display. The five listed families never
     * can. The two items families can only when their "srl" section holds exactly one named
     * element. Every other family can, including a null family, since each equals check then
     * fails.
     */
    private static boolean supportsSrlDisplay(NdStructuredTemplate template)
    {
        String family = template.getFamily();
        if ("Code Template".equals(family) || "Information template".equals(family) || "Name Template".equals(family) || "XML Template".equals(family) || "Filter Template".equals(family))
            { return false; }
        if ("Project Items Template".equals(family) || "Ruleset Items Template".equals(family))
        {
            NdContentSection sections[] = template.getContentSections();
            for (int i = 0; i < sections.length; i++)
            {
                NdContentSection section = sections[i];
                if (section.getSectionName().equals("srl"))
                    { return section.getElementCount() == 1 && section.getElementAt(0).isNamedContent(); }
            }

            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Computes the display info anew on each call; the two-argument overload lets a caller reuse
     * an info it already has.
     */
    public static String getDisplayName(NdInstantiationElement element)
    {
        return getDisplayName(element, getDisplayInfo(element));
    }

    public static String getDisplayName(NdInstantiationElement element, NdInstantiationNodeDisplayInfo nodeDisplayInfo)
    {
        String displayName;
        NdTemplateParameter parameter;
        // A flagged entity with an empty name does not return here; it falls through to the
        // parameter label.
        if (nodeDisplayInfo.isSRLEntityNode() && nodeDisplayInfo.getSRLEntityName().length() != 0)
        {
            return nodeDisplayInfo.getSRLEntityName();
        }
        try
        {
            parameter = element.getParameter();
            displayName = parameter.getDisplayLabel();
        }
        catch (NdTemplateException exception)
        {
            // If the parameter cannot be obtained, the label is "" and the reference fallback at
            // the end applies.
            parameter = null;
            displayName = "";
        }
        if (parameter != null && parameter.isList() && element.getParent() instanceof NdInstantiationList)
        {
            NdInstantiationList parentList = (NdInstantiationList)element.getParent();
            // A trivial list shows the bare label. Otherwise the 1-based position is appended, so
            // the element at index 2 of a list labelled "Field" shows "Field 3".
            if (parentList.isListTrivial())
                { return displayName; }
            String template = displayName;
            int index = parentList.indexOf(element);
            return (new StringBuffer()).append(template).append(" ").append(index + 1).toString();
        }
        if (parameter != null)
            { return displayName; }
        // Reached only when there is no parameter; returns the template reference text, or "" when
        // there is no reference.
        NdReference ndreference = element.getTemplateElementReference();
        return ndreference != null ? ndreference.toString() : "";
    }
}
