/*
 * Implements the creates cross-reference query with its own iterator. The constructor sets the
 * name, the localized descriptions, the creates primitive and that iterator. runQueryOnElements
 * keeps each examinee of one of five object types for which the primitive reports a match,
 * recording each element once. The iterator also appends the type names of collection-typed
 * properties to its vectors, and adds nothing for rules and event rules.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCreatesQueryPrimitive;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Basic creates query.
 *
 */
public class NdPromJavaXRefCreatesQuery extends NdPromJavaXRefQuery {

    /**
     * Creates query constructor.
     *
     * @param queryManager to use.
     */
    public NdPromJavaXRefCreatesQuery(NdRomQueryManager queryManager) {
        super(queryManager);
        setName("creates");
        setShortDescription(NdStrings.getString("createsShortDescription"));
        setDescription(NdStrings.getString("createsDescription"));

        setQueryPrimitive(new NdPromXRefCreatesQueryPrimitive());
        setIterator(new NdPromJavaXRefCreatesIterator());
    }

    protected void runQueryOnElements(Object target, Object examinee, Hashtable revisedIssueTable) throws NdRomQueryException {

        // The containment check comes first and is keyed by the examinee itself, so an element met
        // more than once is recorded only once.
        if (revisedIssueTable.containsKey(examinee)) return;
        if (!getQueryPrimitive().isApplicable(target)) return;
        if (!isArgumentApplicable(examinee)) return;
        if (getQueryPrimitive().execute(target, examinee)) {
            revisedIssueTable.put(examinee, examinee);
        }

    }

    /**
     * Only named objects, local named objects, arrays, associations and classes can be reported as
     * created. Null and every other type give false.
     */
    protected boolean isArgumentApplicable(Object argument) {
        return ((argument instanceof NdPromSrlNamedObject)
                || (argument instanceof NdPromSrlLocalNamedObject)
                || (argument instanceof NdPromSrlArray)
                || (argument instanceof NdPromSrlAssociation)
                || (argument instanceof NdPromClass));
    }

    /**
     * Specialized creates iterator.
     *
     */
    private static class NdPromJavaXRefCreatesIterator extends NdPromJavaXRefQueryDetailedIterator {

        public NdPromJavaXRefCreatesIterator() {
        }

        /*
         * Adds the objects and, for collection typed properties, their type name once.
         */
        protected void addToVector(Vector vector, Object[] objects) {
            // A null array is treated as empty. Each object is appended as it is, with no contains
            // check. For a generic property whose type name the lookup reports as a collection,
            // that name string is appended too, unless the vector already holds an equal string.
            // For example, two properties both typed with collection name X give the sequence
            // prop1, X, prop2.
            int len = ((objects != null) ? objects.length : 0);
            for (int i = 0; i < len; i++) {

                vector.addElement(objects[i]);
                if (objects[i] instanceof NdPromGenericProperty) {
                    NdPromGenericProperty prop = (NdPromGenericProperty) objects[i];
                    if (getLookup().isTypeCollection(prop.getPropertyTypeName())) {
                        if (!vector.contains(prop.getPropertyTypeName()))
                            vector.addElement(prop.getPropertyTypeName());
                    }
                }
            }
        }

        /**
         * This empty override means a rule pushes nothing onto the stack through this iterator.
         */
        protected void updateStackFromRule(NdPromSrlRule rule) {
            // Don't get others.
        }

        /**
         * Event rules are handled the same way, so an event rule adds nothing to the stack here
         * either.
         */
        protected void updateStackFromEventRule(NdPromSrlEventRule eventRule) {
            // Don't get others.
        }
    }
}
