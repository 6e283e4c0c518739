package com.quarilix.template.repository.query.java.xref;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQuerySrlPropertyImpl;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCachingRelationshipTester;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefNeedsQueryPrimitive;

import java.util.Hashtable;

/**
 * This query can be used to fetch all the objects that could be used by the specified function.
 *
 */
public class NdPromJavaXRefNeedsQuery extends NdPromJavaXRefQuery {

    public NdPromJavaXRefNeedsQuery(NdRomQueryManager owner) {
        super(owner);
        setName("needs");
        setShortDescription(NdStrings.getString("needsShortDescription"));
        setDescription(NdStrings.getString("needsDescription"));
        setQueryPrimitive(new NdPromXRefNeedsQueryPrimitive());

        //replace the default xref relationship tester with a caching version.
        ((NdPromXRefNeedsQueryPrimitive)getQueryPrimitive()).replaceRelationshipTester(new NdPromXRefCachingRelationshipTester());

        setIterator(new NeedsIterator());
    }


    /**
     * Determines if the inputElement matches the positional type for this
     * query: classes, named objects, local named objects, variables,
     * variable declarations, properties, patterns and query slots.
     */
    protected boolean isArgumentApplicable(Object inputElement) {
        return ((inputElement instanceof NdPromClass) ||
                 (inputElement instanceof NdPromSrlNamedObject)
                || (inputElement instanceof NdPromSrlLocalNamedObject)
                || (inputElement instanceof NdPromSrlVariable)
                || (inputElement instanceof NdPromSrlVariableDeclaration)
                || (inputElement instanceof NdPromGenericProperty)
                || (inputElement instanceof NdPromSrlPattern)
                || (inputElement instanceof NdPromQuerySlot));
    }  // isArgumentApplicable()


    /**
     * This method determines if the specified target needs the specified
     * element. If it does, it adds it to the result set.
     *
     * @param aTarget The target element of the query.
     * @param currentElement The element that is checked against the target.
     * @param matchesCollection The set of result elements that are needed.
     */
    protected void runQueryOnElements(Object aTarget, Object currentElement,
                                      Hashtable matchesCollection) throws NdRomQueryException {

        // Behaves exactly like the base implementation.
        super.runQueryOnElements(aTarget, currentElement, matchesCollection);
    }

    /**
     * An iterator specialization that also collects collection types of
     * named objects, variables and properties together with their ".count"
     * property.
     * */
    static class NeedsIterator extends NdPromJavaXRefQueryDetailedIterator {

        public NeedsIterator() {
            super(true);
        }

        /**
         * Left empty, so the base handling of event rules is skipped for this query.
         */
        protected void updateStackFromEventRule(NdPromSrlEventRule srlEventRule) {
            //do nothing for this query.
        }    // updateStackFromEventRule()

        /**
         * Left empty, so the base handling of rules is skipped for this query.
         */
        protected void updateStackFromRule(NdPromSrlRule srlRule) {
            //do nothing for this query
        }    // updateStackFromRule()

        /**
         * A type that is not a collection pushes nothing. For an array or association, "count" is
         * pushed twice, once under the parent and once under the type itself. Each push creates a
         * new property object.
         */
        private void updateStackForCollectionType(Object parent, NdPromSrlGenericType collectionType) {
            if (getLookup().isTypeCollection(collectionType)) {
                updateStack(parent, collectionType);

                //if the type is an array or association then also push the ".count" attribute.
                if ((collectionType instanceof NdPromSrlArray) || (collectionType instanceof NdPromSrlAssociation)) {
                    updateStack(parent, new NdPromQuerySrlPropertyImpl("count"));
                    updateStack(collectionType, new NdPromQuerySrlPropertyImpl("count"));
                }
            }
        }

        /**
         * Arrays and associations are pushed together with their "count". A generic property
         * pushes the class named by its type, and its "count", only when that type is a
         * collection. Other properties push nothing here. A null array counts as empty.
         */
        private void updateStackFromProperties(Object parent, Object[] properties) {
            int nbProperties = (properties != null) ? properties.length : 0;
            for (int i = 0; i < nbProperties; i ++) {
                Object current = properties[i];

                //if the property is an array or association then push it and its ".count" attribute.
                if ((current instanceof NdPromSrlArray) || (current instanceof NdPromSrlAssociation)) {
                    updateStack(parent, current);
                    updateStack(current, new NdPromQuerySrlPropertyImpl("count"));
                }
                else if (current instanceof NdPromGenericProperty) {
                    //determine if the given property's property type refers to a collection
                    String propertyTypeName = ((NdPromGenericProperty)current).getPropertyTypeName();
                    if (getLookup().isTypeCollection(propertyTypeName)) {
                        // The class is resolved within the scope of the query context.
                        NdPromClass collectionClass = getLookup().getClassFromName(propertyTypeName, getQueryContext().getScope());
                        //push both the collection and the ".count" onto the stack
                        updateStack(parent, collectionClass);
                        updateStack(collectionClass, new NdPromQuerySrlPropertyImpl("count"));
                    }

                }
            }    // iterate over the properties

        }

        /**
         * The current parent is read before the super call. That way the properties attach to the
         * parent that was current on entry, whatever the super call does to it.
         */
        protected void updateStackFromClass(NdPromClass c) {
            Object currentParent = getCurrentParent();
            super.updateStackFromClass(c);
            //update the stack with the properties
            try {
                Object[] properties = getLookup().getPropertiesFromClass(c);
                updateStackFromProperties(currentParent, properties);

                //process the superclass if one could be found
                NdExternalClass extends_ = c.getSuperclass();
                // Recursing into the superclass also pushes the inherited properties. The chain
                // stops at a superclass that is not an NdPromClass.
                if (extends_ instanceof NdPromClass) updateStackFromClass((NdPromClass)extends_);
            }
            catch (NdRomQueryException e) {
                // A lookup failure is only traced. Entries already pushed by the super call stay,
                // and the superclass is not visited.
                NdPromInternalQueryUtil.verboseDbgTrace(e);
            }
        }    // updateStackFromClass()

        protected void updateStackFromNamedObject(NdPromSrlNamedObject namedObject) {
            // Read before the super call for the same reason as in updateStackFromClass. The
            // collection type goes under the named object itself, while the properties go under
            // the captured parent.
            Object currentParent = getCurrentParent();
            super.updateStackFromNamedObject(namedObject);
            updateStackForCollectionType(namedObject, namedObject.getSrlGenericType());


            //get and  process properties of the named object.
            try {
                Object[] properties = getPropertiesFromNamedObject(namedObject);
                updateStackFromProperties(currentParent, properties);
            }
            catch (NdRomQueryException e) {
                // A failure is only traced. The collection-type entries pushed above remain.
                NdPromInternalQueryUtil.verboseDbgTrace(e);
            }
        }

        protected void updateStackFromVariable(NdPromSrlVariable variable) {
            super.updateStackFromVariable(variable);

            //process the collection type of the variable.
            updateStackForCollectionType(variable, variable.getSrlGenericType());
        }

        protected void updateStackFromVariableDeclaration(NdPromSrlVariableDeclaration variableDeclaration) {
            super.updateStackFromVariableDeclaration(variableDeclaration);

            //process the collection type of the variableDeclaration.
            updateStackForCollectionType(variableDeclaration, variableDeclaration.getSrlGenericType());
        }

    }    // class NeedsIterator

}
