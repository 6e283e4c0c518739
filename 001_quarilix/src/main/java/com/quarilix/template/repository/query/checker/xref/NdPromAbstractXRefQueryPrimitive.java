/*
 * Base class for cross-reference query primitives. execute() first checks that the primitive
 * accepts the target and that the argument lies within the target's visible scope. It then stores
 * both values with resetCommand and passes control to a relationship tester, which reads them back
 * from the primitive. A child primitive with no query context or tester of its own uses its
 * parent's through getQueryContext and getRelationshipTester, so a tree of primitives shares one
 * query and one lookup.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowEntityNode;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdRomAbstractQueryPrimitive;

public abstract class NdPromAbstractXRefQueryPrimitive extends NdRomAbstractQueryPrimitive {
   /**
    * Used as a fallback when this primitive's own query context or relationship tester is null.
    */
   private NdPromAbstractXRefQueryPrimitive parentQueryPrimitive;
   private Object target;
   private Object argument;
   /**
    * Each constructor sets a direct tester bound to this primitive; setting it to null makes
    * getRelationshipTester use the parent's tester.
    */
   private NdPromXRefRelationshipTester relationshipTester;

   public NdPromAbstractXRefQueryPrimitive() {
      this.initRelationshipTester();
   }

   public NdPromAbstractXRefQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) {
      this.initRelationshipTester();
      this.setParentQueryPrimitive(parent);
   }

   private void initRelationshipTester() {
      this.setRelationshipTester(new NdPromXRefDirectRelationshipTester(this));
   }

   void setParentQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent) {
      this.parentQueryPrimitive = parent;
   }

   /**
    * Only properties and methods can be members; any other member kind returns false. The clasz
    * argument is cast to NdPromClass. The loop stops at the first equal entry: for a property that
    * is the second of three, it ends after index 1.
    */
   private boolean isMemberOfClass(Object member, Object clasz) throws NdRomQueryException {
      boolean isMember = false;
      NdExternalProperty[] props;
      int i;
      if(member instanceof NdExternalProperty) {
         props = this.getLookup().getPropertiesFromClass((NdPromClass)clasz);

         for(i = 0; i < props.length && !isMember; ++i) {
            isMember = member.equals(props[i]);
         }
      } else if(member instanceof NdExternalMethod) {
         NdExternalMethod[] methods = this.getLookup().getMethodsFromClass((NdPromClass)clasz);

         for(i = 0; i < methods.length && !isMember; ++i) {
            isMember = member.equals(methods[i]);
         }
      }

      return isMember;
   }

   /**
    * A node counts as its own ancestor. The recursion climbs getParent() until it finds a match or
    * reaches a node whose parent is null.
    */
   private boolean isAncestorNode(NdPromEntityNode possibleAnsector, NdPromEntityNode node) {
      boolean isAncestor = possibleAnsector.equals(node);
      if(!isAncestor) {
         NdPromEntityNode parent = node.getParent();
         if(parent != null) {
            isAncestor = this.isAncestorNode(possibleAnsector, parent);
         }
      }

      return isAncestor;
   }

   /**
    * Returns true when the slot is visible from the context. Kinds that are always visible are
    * accepted first, then wrapped or nested slots are resolved, and last the slot is tested
    * against the context itself.
    */
   protected boolean isWithinAvailableScope(Object slot, Object context) throws NdRomQueryException {
      boolean onlyAvailable = false;
      // Item contents, classes and BOMs are visible from any context.
      if(slot instanceof NdPromItemContent || slot instanceof NdPromClass || slot instanceof NdPromBom) {
         onlyAvailable = true;
      }

      // A group item is visible only while it belongs to a group.
      if(!onlyAvailable && slot instanceof NdPromGroupItem && ((NdPromGroupItem)slot).getContainingGroup() != null) {
         onlyAvailable = true;
      }

      // A query slot is judged by the item it wraps, against the same context.
      if(!onlyAvailable && slot instanceof NdPromQuerySlot) {
         onlyAvailable = this.isWithinAvailableScope(((NdPromQuerySlot)slot).getItem(), context);
      }

      // Arrays and associations are judged by their parent node.
      if(!onlyAvailable && (slot instanceof NdPromSrlArray || slot instanceof NdPromSrlAssociation)) {
         onlyAvailable = this.isWithinAvailableScope(((NdPromEntityNode)slot).getParent(), context);
      }

      if(!onlyAvailable) {
         if(context != null && context.equals(slot)) {
            onlyAvailable = true;
         }

         // The context is unwrapped in the same way, and a rule is replaced by its containing
         // ruleset when it has one, so the checks below see ruleset-level scope.
         if(context instanceof NdPromQuerySlot) {
            context = ((NdPromQuerySlot)context).getItem();
         }

         NdPromSrlRuleset rs;
         if(context instanceof NdPromSrlRule) {
            rs = ((NdPromSrlRule)context).getContainingSrlRuleset();
            if(rs != null) {
               context = rs;
            }
         }

         if(!onlyAvailable) {
            int f;
            NdExternalProperty[] staticProperties;
            // For an enumeration context, the slot must equal one of its declared static
            // properties.
            if(context instanceof NdPromEnumeration) {
               staticProperties = ((NdPromEnumeration)context).getDeclaredStaticProperties();

               for(f = 0; f < staticProperties.length && !onlyAvailable; ++f) {
                  onlyAvailable = slot.equals(staticProperties[f]);
               }
            } else if(context instanceof NdExternalClass) {
               onlyAvailable = this.isMemberOfClass(slot, context);
            } else if(context instanceof NdPromSrlNamedObject) {
               // A named object is resolved to its class type in the current scope; when no class
               // type is found, the result stays false.
               NdPromClass classType = this.getLookup().getClassType((NdPromSrlNamedObject)context, this.getScope());
               if(classType != null) {
                  onlyAvailable = this.isMemberOfClass(slot, classType);
               }
            }

            if(!onlyAvailable && context instanceof NdPromFlowEntityNode || slot instanceof NdPromFlowEntityNode) {
               onlyAvailable = true;
            }
         }

         // The final fallback: the context is the slot itself or one of its ancestors.
         if(!onlyAvailable && context instanceof NdPromEntityNode && slot instanceof NdPromEntityNode) {
            onlyAvailable = this.isAncestorNode((NdPromEntityNode)context, (NdPromEntityNode)slot);
         }
      }

      return onlyAvailable;
   }

   /**
    * Throws when no query context can be reached, either on this primitive or on any parent.
    */
   protected Object getScope() throws NdRomQueryException {
      Object scope = null;
      if(this.getQueryContext() != null) {
         scope = this.getQueryContext().getScope();
      } else {
         throw new NdRomQueryException(NdStrings.lookupString("CantFindScopeForQueryPrimitive"));
      }

      return scope;
   }

   protected Object lookupElement(String ownerId) throws NdRomQueryException {
      return this.getLookup().lookupElement(ownerId, this.getQueryContext().getScope());
   }

   protected Object lookupElement(NdPromSrlGenericType type) throws NdRomQueryException {
      return this.getLookup().lookupElement(type, this.getQueryContext().getScope());
   }

   /**
    * The query context must be an NdPromQueryContext, or this cast fails.
    */
   protected NdPromQueryElementLookup getLookup() {
      return ((NdPromQueryContext)this.getQueryContext()).getLookup();
   }

   protected NdPromAbstractXRefQueryPrimitive getParentQueryPrimitive() {
      return this.parentQueryPrimitive;
   }

   protected Object getTarget() {
      return this.target;
   }

   protected Object getArgument() {
      return this.argument;
   }

   /**
    * Stores the values that executeInternal and the relationship tester read back through
    * getTarget and getArgument.
    */
   protected void resetCommand(Object target, Object argument) {
      this.target = target;
      this.argument = argument;
   }

   protected abstract boolean executeInternal() throws NdRomQueryException;

   /**
    * Installs a new tester of the same kind bound to the given primitive, made by makeShallowCopy,
    * instead of the passed instance.
    */
   public void replaceRelationshipTester(NdPromXRefRelationshipTester relationshipTester, NdPromAbstractXRefQueryPrimitive queryPrimitive) {
      this.relationshipTester = relationshipTester.makeShallowCopy(queryPrimitive);
   }

   public void replaceRelationshipTester(NdPromXRefRelationshipTester relationshipTester) {
      this.replaceRelationshipTester(relationshipTester, this);
   }

   public void setRelationshipTester(NdPromXRefRelationshipTester relationshipTester) {
      this.relationshipTester = relationshipTester;
   }

   /**
    * Walks up the parent chain until it finds a non-null tester; returns null if no primitive in
    * the chain has one.
    */
   public NdPromXRefRelationshipTester getRelationshipTester() {
      NdPromXRefRelationshipTester relationshipTester = this.relationshipTester;
      if(relationshipTester == null && this.parentQueryPrimitive != null) {
         relationshipTester = this.parentQueryPrimitive.getRelationshipTester();
      }

      return relationshipTester;
   }

   public void resetForQuery(NdRomQueryContext queryContext) {
      this.setQueryContext(queryContext);
   }

   public NdRomQueryContext getQueryContext() {
      NdRomQueryContext queryContext = super.getQueryContext();
      if(queryContext == null && this.parentQueryPrimitive != null) {
         queryContext = this.parentQueryPrimitive.getQueryContext();
      }

      return queryContext;
   }

   public abstract boolean isApplicable(Object target);

   public abstract boolean checkMatch(Object target, Object argument) throws NdRomQueryException;

   /**
    * Consulted by the caching tester before it records a candidate; returning false keeps every
    * candidate out of its list.
    */
   public boolean canAddPotentialArgument() {
      return true;
   }

   /**
    * resetCommand must run before the tester, because the tester gets the target and argument from
    * this primitive rather than as parameters.
    */
   public boolean execute(Object target, Object argument) throws NdRomQueryException {
      boolean isMatch = false;
      if(this.isApplicable(target) && this.isWithinAvailableScope(argument, target)) {
         NdPromXRefRelationshipTester testerToUse = this.getRelationshipTester();
         this.resetCommand(target, argument);
         isMatch = testerToUse.executeQueryPrimitiveInternal(argument);
      }

      return isMatch;
   }
}
