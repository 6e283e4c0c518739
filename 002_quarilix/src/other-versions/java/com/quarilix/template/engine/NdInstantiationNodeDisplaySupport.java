/*
 * Builds a display label for an instantiation node from its template. Only structured templates in
 * four item families are examined. Their first non-empty "srl" section must hold exactly one named
 * child whose tag is one of a fixed set of entity kinds. That child's "name" element is rebuilt by
 * joining its literal text with the display values of placeholders looked up from the node. The
 * result is packed into NdInstantiationNodeDisplayInfo. A node that fails any test gets a false
 * flag and an empty name.
 */
package com.quarilix.template.engine;

/**
 * Contains support methods for creating the description of an instance (a
 * node in the instantiation tree).
 */
public class NdInstantiationNodeDisplaySupport {

    public static NdInstantiationNodeDisplayInfo getDisplayInfo(
        NdInstantiationElement element)
    {
        // These defaults are returned whenever a check fails or a template lookup throws before
        // anything is set.
        int numSrlElements = 0;
        NdNamedContent srlElement = null;
        boolean isSrlNode = false;
        String srlEntityName = "";
        try {
            NdTemplate t = element.getTemplate();
            if (t instanceof NdStructuredTemplate) {
                NdStructuredTemplate st = (NdStructuredTemplate)t;
                String family = st.getFamily();
                if ("Project Items Template".equals(family)
                    || "Ruleset Items Template".equals(family)
                    || "Enumeration Items Template".equals(family)
                    || "Properties Template".equals(family))
                {
                    // findSrlSection skips srl sections with no elements, so null here means there
                    // is no usable section.
                    NdContentSection srlSection = findSrlSection(st);
                    if (null != srlSection) {
                        NdContentElement[] children =
                            srlSection.getElements();
                        // Counting goes on past the first named child so that a section with two
                        // or more can be rejected below; content that is not named is not counted.
                        for (int i = 0; i < children.length; ++i) {
                            if (children[i] instanceof NdNamedContent) {

                                // Found another named node; counts towards
                                // the number of elements in the <srl> section.
                                //
                                ++numSrlElements;

                                // If it is the first one, we may use it for
                                // creating a descriptive name for the element.
                                //
                                if (1 == numSrlElements) {
                                    srlElement = (NdNamedContent)children[i];
                                }
                            }
                        }
                        // Only a section with exactly one named child yields a label; for example
                        // a class and a rule side by side give a count of 2 and leave the
                        // defaults.
                        if (1 == numSrlElements && null != srlElement) {
                            String name = srlElement.getName();
                            if (name.equals("class")
                                || name.equals("enumeration")
                                || name.equals("named-object")
                                || name.equals("pattern")
                                || name.equals("variable")
                                || name.equals("function")
                                || name.equals("ruleset")
                                || name.equals("rule")
                                || name.equals("property-event-rule")
                                || name.equals("object-event-rule"))
                            {
                                // The loop now walks the entity's own children and reuses the
                                // array variable; each child tagged name overwrites the result, so
                                // the last one wins.
                                children = srlElement.getElements();
                                for (int i = 0; i < children.length; ++i) {
                                    if (children[i] instanceof NdNamedContent)
                                    {
                                        NdNamedContent namedContent =
                                            (NdNamedContent)children[i];
                                        if (namedContent.getName().equals("name"))
                                        {
                                            StringBuffer nameContent =
                                                new StringBuffer();
                                            NdContentElement[] nameElements =
                                                namedContent.getElements();
                                            for (int j=0; j < nameElements.length; j++) {
                                                if (nameElements[j] instanceof NdText) {
                                                    nameContent.append(nameElements[j].toString());
                                                }
                                                if (nameElements[j] instanceof NdPlaceholder) {
                                                    NdPlaceholder placeholder = (NdPlaceholder) nameElements[j];
                                                    // References resolve relative to the node being
                                                    // described. A lookup that finds something other
                                                    // than a valued instance, or a null display value,
                                                    // adds nothing. For example, text "Order" followed
                                                    // by a placeholder whose value is 42 gives
                                                    // "Order42".
                                                    NdInstantiationElement instantiationElement = element.lookup(placeholder.getReference());
                                                    if (instantiationElement instanceof NdValuedInstance) {
                                                        Object value = ((NdValuedInstance) instantiationElement).getDisplayValue();
                                                        if (value != null) {
                                                            nameContent.append(value);
                                                        }
                                                    }
                                                }
                                            }
                                            // The node counts as an entity node once a name
                                            // element is found, even if that element renders to an
                                            // empty string.
                                            isSrlNode = true;
                                            srlEntityName = nameContent.toString();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (NdTemplateException e) {
            // Ignore
        }
        // The catch sits outside the loops, so an exception thrown after a name element was
        // handled still returns the values gathered so far.
        return new NdInstantiationNodeDisplayInfo(isSrlNode, srlEntityName);
    }

    /**
     * Returns the first section named srl that has at least one element, or null; empty srl
     * sections earlier in the array are passed over.
     */
    private static NdContentSection findSrlSection(NdStructuredTemplate t)
    {
        NdContentSection[] srlSections = t.getContentSections();
        for (int i = 0; i < srlSections.length; ++i) {
            if (srlSections[i].getSectionName().equals("srl")
                && srlSections[i].getElementCount() > 0)
            {
                return srlSections[i];
            }
        }
        return null;
    }

    /**
     * Information about an instantiation element that can be used to describe
     * it.
     */
    public static class NdInstantiationNodeDisplayInfo {
        /**
         * Both fields have setters, so a caller may change the flag and name after creation.
         */
        private boolean srlEntityNode;
        private String srlEntityName;

        public NdInstantiationNodeDisplayInfo(boolean srlEntityNode, String srlEntityName) {
            this.srlEntityNode = srlEntityNode;
            this.srlEntityName = srlEntityName;
        }

        public boolean isSRLEntityNode() {
            return srlEntityNode;
        }

        public void setSRLEntityNode(boolean srlEntityNode) {
            this.srlEntityNode = srlEntityNode;
        }

        public String getSRLEntityName() {
            return srlEntityName;
        }

        public void setSRLEntityName(String srlEntityName) {
            this.srlEntityName = srlEntityName;
        }
    }

}
