/*
 * Collects the objects whose type is a subject class or has it as an ancestor along the parent
 * chain of class entities found in the query context; a subject named object or Object matches
 * every object. executeInternal takes every named object entity and every class entity from the
 * context and asks isInstanceOfType about each object, using the subject's name as the target.
 * isInstanceOfType walks parents through findClassEntityByName and notes reached targets in
 * matchedTypeNames. Matches are added to the found elements once each.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Enumeration;
import java.util.Vector;

public class NdTemplateRepositoryXRefInstanceOfQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
    /**
     * Target type names already reached by a parent walk. An object whose own type name is listed
     * here is accepted without walking. This list is emptied at the start of each subject, so it
     * does not carry over between subjects.
     */
    private Vector matchedTypeNames = new Vector();

    /**
     * Either root name as a target accepts every object, and the lowercase form also ends the
     * parent walk.
     */
    private static final String OBJECT_TYPE_NAME = "object";
    private static final String OBJECT_CLASS_NAME = "Object";

    /**
     * Returns the first class entity in aElements whose name equals aName, or null when none does;
     * elements of other types are skipped by catching the failed cast, and aName must be non-null
     * because equals is called on it.
     */
    private NdTemplateRepositorySrlClassEntity findClassEntityByName(String aName,
                                                                     Vector aElements)
    {
        NdTemplateRepositorySrlClassEntity answer =
            null;
        {
            Enumeration range =
                        aElements.elements();
            while (range.hasMoreElements() == true) {
                try {
                    NdTemplateRepositorySrlClassEntity element =
                        (NdTemplateRepositorySrlClassEntity)range.nextElement();
                    if (aName.equals(element.getName()) == true) {
                        answer =
                            element;
                        break;
                    }
                }
                catch(ClassCastException e) {
                    /* proceed to the next element */
                }
            }
        }
        return answer;
    }

    /**
     * Checks run from cheapest to costliest: the two root names accept anything, then a direct
     * type match, then the names in matchedTypeNames, and only then the parent walk.
     */
    private boolean isInstanceOfType(NdTemplateRepositorySrlNamedObjectEntity aNamedObject,
                                     String aTypeName,
                                     Vector aClassEntities)
    {
        boolean answer =
            false;
        {
            String typeName =
                NdTemplateRepositoryQueryFilterCommandUtilities.getTypeName(aNamedObject.getSrlGenericType());
            if (aTypeName.equals(OBJECT_TYPE_NAME) == true) {
                answer =
                    true;
            }
            else if(aTypeName.equals(OBJECT_CLASS_NAME) == true) {
            answer =
                true;
            }
            else if (typeName.equals(aTypeName) == true) {
                answer =
                    true;
            }
            else if (matchedTypeNames.contains(
                        typeName) == true)
            {
                answer =
                    true;
            }
            else {
                // Each step finds the class named by the current type name and replaces that name
                // with the class's own generic type name, its parent. Example: an object of type
                // Truck, class Truck with generic type Vehicle, target Vehicle: one step turns
                // Truck into Vehicle, which matches. The walk stops on a match, on reaching
                // object, or when no class entity has the current name.
                while (answer == false
                       && typeName.equals(OBJECT_TYPE_NAME) == false)
                {
                    NdTemplateRepositorySrlClassEntity classEntity =
                        findClassEntityByName(typeName, aClassEntities);
                    if (classEntity == null) {
                        break;
                    }
                    typeName =
                        NdTemplateRepositoryQueryFilterCommandUtilities.getTypeName(classEntity.getSrlGenericType());
                    if (typeName.equals(aTypeName) == true) {
                        answer =
                            true;
                        matchedTypeNames.addElement(typeName);
                    }
                }
            }
        }
        return answer;
    }

    /**
     * Only class entity subjects are accepted, because executeInternal casts the subject and uses
     * its name as the target type.
     */
    protected boolean isValid(Object aSubject,
                              NdTemplateRepositoryElement aContext)
        throws NdTemplateRepositoryQueryException
    {
        boolean answer =
            false;
        {
            if (aSubject instanceof NdTemplateRepositorySrlClassEntity) {
                answer =
                    true;
            }
        }
        return answer;
    }

    protected void executeInternal(Object aSubject,
                                   NdTemplateRepositoryElement aContext)
        throws NdTemplateRepositoryQueryException
    {
        NdTemplateRepositorySrlClassEntity classEntity =
            (NdTemplateRepositorySrlClassEntity)aSubject;
        matchedTypeNames.removeAllElements();
        // Every named object entity in the context is a candidate, and every class entity is kept
        // for the parent walk.
        Vector instances =
            NdTemplateRepositoryQueryFilterCommandUtilities.getElements(aContext,
                                                                        NdTemplateRepositorySrlNamedObjectEntity.class);
        Vector classEntities =
            NdTemplateRepositoryQueryFilterCommandUtilities.getElements(aContext,
                                                                        NdTemplateRepositorySrlClassEntity.class);
        {
            String name =
                classEntity.getName();
            Enumeration elements =
                instances.elements();
            while (elements.hasMoreElements() == true) {
                NdTemplateRepositorySrlNamedObjectEntity entity =
                    (NdTemplateRepositorySrlNamedObjectEntity)elements.nextElement();
                // The contains check keeps the found elements free of duplicates when several
                // subjects match the same object.
                if (isInstanceOfType(entity, name, classEntities) == true
                    && getFoundElements().contains(entity) == false)
                {
                    getFoundElements().addElement(entity);
                }
            }
        }
    }
}
