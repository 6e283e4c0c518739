/*
 * Defines the reads cross-reference query and its iterator, which adds objects the plain walk does
 * not reach: collection-typed values and a synthetic count property for some of them. When the
 * iterator meets a class, named object, variable, variable declaration or ruleflow variable, it
 * first lets the inherited walk push the usual children, then pushes collection entries alongside
 * them. Pairs from the walk go to runQueryOnElements. It stores each accepted element once in the
 * results table after the reads primitive, fitted with a caching relationship tester, confirms the
 * read.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQuerySrlPropertyImpl;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCachingRelationshipTester;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefReadsQueryPrimitive;

import java.util.Hashtable;

public class NdPromJavaXRefReadsQuery extends NdPromJavaXRefQuery {
  public NdPromJavaXRefReadsQuery(NdRomQueryManager manager) {
    super(manager);

    setName("reads");
    setShortDescription(NdStrings.get("readsShortDescription"));
    setDescription(NdStrings.get("readsDescription"));

    setQueryPrimitive(new NdPromXRefReadsQueryPrimitive());

    // The cast holds only because the primitive was set just above; the caching tester then takes
    // the place of the primitive's own one.
    NdPromXRefReadsQueryPrimitive primitive =
        (NdPromXRefReadsQueryPrimitive)getQueryPrimitive();
    primitive.replaceRelationshipTester(
        new NdPromXRefCachingRelationshipTester());

    setIterator(new ReadsIterator());
  }

  /**
   * Same filter as readBy: results is used as a set keyed by element, a seen element is never
   * tested again, and execute runs only after the source and the element pass their type checks.
   */
  protected void runQueryOnElements(Object querySource, Object element,
                                    Hashtable results) throws
      NdRomQueryException {
    if (!results.containsKey(element)) {
      if (getQueryPrimitive().isApplicable(querySource)) {
        if (isArgumentApplicable(element)) {
          if (getQueryPrimitive().execute(querySource, element)) {
            results.put(element, element);
          }
        }
      }
    }
  }

  /**
   * Besides named objects and variables, reads results can hold generic properties, enumerations
   * and their items, query slots, and the array and association types the iterator pushes for
   * collections.
   */
  protected boolean isArgumentApplicable(Object argument) {
    return (argument instanceof NdPromSrlNamedObject ||
            argument instanceof NdPromSrlLocalNamedObject ||
            argument instanceof NdPromSrlVariable ||
            argument instanceof NdPromSrlVariableDeclaration ||
            argument instanceof NdPromSrlParameter ||
            argument instanceof NdPromSrlPattern ||
            argument instanceof NdPromGenericProperty ||
            argument instanceof NdPromEnumeration ||
            argument instanceof NdPromEnumerationItem ||
            argument instanceof NdPromClass ||
            argument instanceof NdPromQuerySlot ||
            argument instanceof NdPromFlowVariable ||
            argument instanceof NdPromSrlArray ||
            argument instanceof NdPromSrlAssociation);
  }

  /**
   * For each hook it overrides, this iterator calls the inherited version first and then adds
   * collection entries; true makes it follow ruleset references.
   */
  private static class ReadsIterator
      extends NdPromJavaXRefQueryDetailedIterator {
    public ReadsIterator() {
      super(true);
    }

    private void updateStackFromGenericType(Object source,
                                            NdPromSrlGenericType baseGenericType) {
      // Only collection types are pushed, under source. Arrays and associations also get a new
      // count property twice, once under source and once under the type itself, so count is
      // reachable from the owner and from the collection. Other collection types get no count.
      if (getLookup().isTypeCollection(baseGenericType)) {
        updateStack(source, baseGenericType);
        if (baseGenericType instanceof NdPromSrlArray ||
            baseGenericType instanceof NdPromSrlAssociation) {
          updateStack(source,
                      new NdPromQuerySrlPropertyImpl("count"));
          updateStack(baseGenericType,
                      new NdPromQuerySrlPropertyImpl("count"));
        }
      }
    }

    private void updateStackFromProperties(Object source,
                                           Object[] properties) {
      // Handles each property by kind. An array or association is pushed under source, with a
      // count property under itself. A generic property whose type name is a collection type has
      // its class looked up in the query scope, pushed under source, with count under the class.
      // Any other property is ignored. Example: {array A, generic property p of collection type T,
      // plain property q} pushes A, count under A, class T and count under T, and nothing for q. A
      // null array counts as empty.
      int len = properties != null ? properties.length : 0;
      for (int i = 0; i < len; i++) {
        Object currentProperty = properties[i];
        if (!(currentProperty instanceof NdPromSrlArray)
            && !(currentProperty instanceof NdPromSrlAssociation)) {
          if (currentProperty instanceof NdPromGenericProperty) {
            String type = ( (NdPromGenericProperty)
                            currentProperty).getPropertyTypeName();
            if (getLookup().isTypeCollection(type)) {
              // The class is looked up by type name in the scope of the current query.
              NdPromClass clazz = getLookup().
                  getClassFromName(type, getQueryContext().getScope());
              updateStack(source, clazz);
              updateStack(clazz,
                          new NdPromQuerySrlPropertyImpl("count"));
            }
          }
        } else {
          updateStack(source, currentProperty);
          updateStack(currentProperty,
                      new NdPromQuerySrlPropertyImpl("count"));
        }
      }
    }

    protected void updateStackFromClass(NdPromClass targetClass) {
      // The parent is read before the inherited walk runs, and the collection properties found in
      // the class are attached to that parent, not to the class.
      Object parent = getCurrentParent();
      super.updateStackFromClass(targetClass);
      //Add arrays for the parent class into our list of stackmembers
      try {
        updateStackFromProperties(parent,
            getLookup().getPropertiesFromClass(targetClass));
        // Superclasses are walked by recursion while each one is an NdPromClass, so inherited
        // collection properties are reached as well; if the property lookup throws, the trace is
        // written and this level's superclass walk is skipped.
        NdExternalClass parentClass = targetClass.getSuperclass();
        if (parentClass instanceof NdPromClass) {
          updateStackFromClass( (NdPromClass) parentClass);
        }
      } catch (NdRomQueryException ex) {
        NdPromInternalQueryUtil.verboseDbgTrace(ex);
      }
    }

    protected void updateStackFromNamedObject(NdPromSrlNamedObject
                                              namedObject) {
      Object parent = getCurrentParent();
      super.updateStackFromNamedObject(namedObject);
      // The named object's own collection type goes under the named object, while collection
      // properties from getPropertiesFromNamedObject go under the parent read on entry.
      NdPromSrlGenericType baseGenericType = namedObject.getSrlGenericType();
      updateStackFromGenericType(namedObject, baseGenericType);
      try {
        updateStackFromProperties(parent,
            getPropertiesFromNamedObject(namedObject));
      } catch (NdRomQueryException ex) {
        NdPromInternalQueryUtil.verboseDbgTrace(ex);
      }
    }

    protected void updateStackFromVariable(NdPromSrlVariable srlVariable) {
      super.updateStackFromVariable(srlVariable);
      updateStackFromGenericType(srlVariable,
                                 srlVariable.getSrlGenericType());
    }

    protected void updateStackFromRuleflowVariable(
        NdPromFlowVariable ruleflowVariable) {
      super.updateStackFromRuleflowVariable(ruleflowVariable);
      // The generic type is reached through the flow type, so any count entries for an array or
      // association hang under the ruleflow variable.
      updateStackFromGenericType(ruleflowVariable,
                                 ruleflowVariable.getFlowType().
                                 getSrlGenericType());
    }

    protected void updateStackFromVariableDeclaration(
      NdPromSrlVariableDeclaration varDeclaration) {
      super.updateStackFromVariableDeclaration(varDeclaration);
      updateStackFromGenericType(varDeclaration,
                                 varDeclaration.getSrlGenericType());
    }

  }

}
