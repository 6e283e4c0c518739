package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;

/*
  Helper class used to create the appropriate comparator method for comparing two comparable elements 
*/
public class NdInnovatorDiffQueryComparatorFactory extends NdPromDiffQueryAbstractComparatorFactory {

    final static int unknownTargetType = -1;
    final static int templateTargetType = 0;
    final static int instantiationTargetType = 1;
    final static int metaphorTargetType = 2;

    NdInnovatorDiffQueryComparatorFactory(NdPromDiffQueryContext context) {
        super(context);
    }

    public NdInnovatorDiffQueryComparatorFactory() {
    }        

    /**
     * Items are unwrapped to their stored content so the type test sees templates and instances. A
     * type-specific comparator is returned only when both sides have the same known target type.
     */
    public NdPromQueryComparator getComparator(Object componentA, Object componentB) throws NdRomQueryException {
        Object component1 = componentA;
        Object component2 = componentB;

        try {
            if (component1 instanceof NdPromItem) {
                component1 = ((NdPromItem)component1).getItemStorageContent();
            }
            if (component2 instanceof NdPromItem) {
                component2 = ((NdPromItem)component2).getItemStorageContent();
            }
        } catch (NdRomException e) {
            throw new NdRomQueryException(NdStrings.getString("ErrorGettingContentFromPromItem"), e);
        }

        int targetComponentType1 = determineComparisonTargetType(component1);
        int targetComponentType2 = determineComparisonTargetType(component2);

        //both are templates
        if ((targetComponentType1 == templateTargetType) &&
            (targetComponentType2 == templateTargetType)) {
            return new NdPromQueryTemplateComparator(getContext());
        }
        //both are instantiations
        if ((targetComponentType1 == instantiationTargetType) &&
            (targetComponentType2 == instantiationTargetType)) {
            return new NdPromQueryInstantiationComparator(getContext());
        }
        //both are metaphors
        if ((targetComponentType1 == metaphorTargetType) &&
            (targetComponentType2 == metaphorTargetType)) {
            return new NdPromQueryMetaphorComparator(getContext());
        }

        // Reached when the two target types differ, or when either side is of unknown type, even
        // if both are.
        return new TypeChangedQueryComparator();
    }    

    /**
     * Templates are tested first. An instance counts as a metaphor only if its template is not
     * valued and its family is a metaphor family other than the ruleflow item one. Any other
     * instance is an instantiation, and anything else is unknown.
     */
    public static int determineComparisonTargetType(Object target) {

        //if the object is a template, it is definitely of the template target type
        if (target instanceof NdTemplate)
            return templateTargetType;

        //if the object is an instantiation, do some further inspection
        if ((target instanceof NdInstantiation) ||
            (target instanceof NdStructuredInstance)) {             
            boolean isMetaphor = false;

            //is the template valued?
            try {
                // Both NdInstantiation and NdStructuredInstance are assumed to be
                // NdInstantiationElements here.
                NdInstantiationElement element = (NdInstantiationElement)target;
                NdTemplate template = element.getTemplate();
                        
                if (!template.isValued()) {
                    String family = ((NdStructuredTemplate)template).getFamily();

                    //is it a metaphor family?
                    if (NdMetaphorSupport.isMetaphorFamily(family)) {
                        // Ruleflow item metaphor families are compared as plain instantiations,
                        // not as metaphors.
                        if (NdMetaphorSupport.isRuleflowItemMetaphorFamily(family)) { 
                            isMetaphor = false;
                        } else {
                            isMetaphor = true;
                        }
                    }
                }
            } catch (NdTemplateException e) {
            }

            // If reading the template throws NdTemplateException, isMetaphor stays false and the
            // element is classed as an instantiation.
            if (isMetaphor)
                return metaphorTargetType;
            else
                return instantiationTargetType;
        }

        return unknownTargetType;
    }

    /* 
       Comparator to handle the special case of when the types of the target elements is different
       (i.e This would happen if you had template and instantiation with the same name). Basically 
       We call this comparator in that case to generate a diff element expressing the invalid comparison
    */
    private static class TypeChangedQueryComparator implements NdPromQueryComparator {

        /**
         * Components may arrive as repository items, so they are unwrapped again before the types
         * are inspected.
         */
        public NdRomQueryResultItem compareTargetElements(Object component1, Object component2) throws NdRomQueryException {
            Object componentA = component1;
            Object componentB = component2;

            try {
                if (componentA instanceof NdPromItem) {
                    componentA = ((NdPromItem)componentA).getItemStorageContent();
                }
                if (componentB instanceof NdPromItem) {
                    componentB = ((NdPromItem)componentB).getItemStorageContent();
                }
            } catch (NdRomException e) {
                throw new NdRomQueryException(NdStrings.getString("ErrorGettingContentFromPromItem"), e);
            }

            // The location comes from the template side, and componentA is preferred when it is a
            // template. When neither side is a template, no location is given.
            NdTemplate template = null;
            if (componentA instanceof NdTemplate)
                template = (NdTemplate)componentA;
            else if (componentB instanceof NdTemplate)
                template = (NdTemplate)componentB;
            
            return new NdRomQueryResultItemImpl(new NdPromDiffQueryElementTypeChanged(componentA, componentB, 
                                                                                      template != null ? template.getFullLocation().toString() : null,
                                                                                      classifyElement(componentA),
                                                                                      classifyElement(componentB)));                                                                       
        }

        // element type codes: -10 structured, -11 valued, -100 anything else
        private static int classifyElement(Object element) {
            if (element instanceof NdStructuredTemplate) {
                return -10;            
            } else if (element instanceof NdValuedTemplate) {
                return -11;
            } else {
                return -100;
            }
        }

    }


}
