package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCachingRelationshipTester;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefModifiesQueryPrimitive;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This query can be used to fetch all the objects that the specified function
 * could potentially modify.
 *
 */
public class NdPromJavaXRefModifiesQuery extends NdPromJavaXRefQuery {

    /**
     * Constructor.
     */
    public NdPromJavaXRefModifiesQuery(NdRomQueryManager owner) {
        super(owner);
        setName("modifies");
        setShortDescription(NdStrings.getString("modifiesShortDescription"));
        setDescription(NdStrings.getString("modifiesDescription"));
        setQueryPrimitive(new NdPromXRefModifiesQueryPrimitive());

        //replace the default xref relationship tester with a caching version.
        ((NdPromXRefModifiesQueryPrimitive)getQueryPrimitive()).replaceRelationshipTester(new NdPromXRefCachingRelationshipTester());

        setIterator(new ModifiesIterator());
    }


    /**
     * Determines if the inputElement matches the positional type for this
     * query: classes that are not enumerations, named objects, local named
     * objects, variables, variable declarations, flow variables, properties,
     * generic types and query slots.
     */
    protected boolean isArgumentApplicable(Object inputElement) {
        // Classes are accepted only if they are not enumerations. The helper decides this, so a
        // plain NdPromClass check would let enumerations through.
        return (NdPromQueryUtil.instanceOfClassNotEnumeration(inputElement) || (inputElement instanceof NdPromSrlNamedObject)
                 || (inputElement instanceof NdPromSrlLocalNamedObject)
                 || (inputElement instanceof NdPromSrlVariable)
                 || (inputElement instanceof NdPromSrlVariableDeclaration)
                 || (inputElement instanceof NdPromFlowVariable)
                 || (inputElement instanceof NdPromGenericProperty)
                 || (inputElement instanceof NdPromSrlGenericType)
                 || (inputElement instanceof NdPromQuerySlot));
    }  // isArgumentApplicable()


    /**
     * This method determines if the specified target modifies the specified
     * element. If it does, it adds it to the result set.
     *
     * @param aTarget The target element of the query.
     * @param currentElement The element that is checked against the target.
     * @param matchesCollection The set of result elements that are modified.
     */
    protected void runQueryOnElements(Object aTarget, Object currentElement,
                                      Hashtable matchesCollection)
                                          throws NdRomQueryException {
        // A variable declaration runs again even when it is already present. A repeat match only
        // puts the same key and value back, so the collection does not grow.
        boolean runQuery = false;
        //variable declarations are always checked, even if they were already collected
        if (currentElement instanceof NdPromSrlVariableDeclaration) {
            runQuery = true;
        }
        else if (!matchesCollection.containsKey(currentElement)) {
            runQuery = true;
        }

        //just quickly make sure that elements are not considered to modify themselves
        if (runQuery && aTarget!=currentElement && getQueryPrimitive().isApplicable(aTarget) &&
            isArgumentApplicable(currentElement) && getQueryPrimitive().execute(aTarget, currentElement)) {
            matchesCollection.put(currentElement, currentElement);
        }
    }

    /**
     * An iterator specialization that also collects the type names of
     * properties whose type is a collection.
     * */
    private static class ModifiesIterator extends NdPromJavaXRefQueryDetailedIterator {

        public ModifiesIterator() {
            super(true);
        }

        /**
         * Each object is appended unchanged. A property whose type name is a collection also
         * appends that type name, and only once. For example, two properties of the same
         * collection type give three entries. A null array adds nothing.
         */
        protected void addToVector(Vector aVector, Object[] objects) {
            int nbObjects = (objects != null) ? objects.length : 0;
            for (int i = 0; i < nbObjects; i ++) {
                aVector.addElement(objects[i]);
                if (objects[i] instanceof NdPromGenericProperty) {
                    NdPromGenericProperty property = (NdPromGenericProperty)objects[i];
                    if (getLookup().isTypeCollection(property.getPropertyTypeName()) && !aVector.contains(property.getPropertyTypeName())) {
                       aVector.addElement(property.getPropertyTypeName());
                    }
                }
            }
        }

    }    // class ModifiesIterator

}
