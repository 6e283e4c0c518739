/*
 * Finds the rules, event rules and rulesets whose expressions refer to something the query subject
 * modifies or needs, that is, elements the subject could trigger. For each candidate,
 * executeInternal first runs the Modifies and Needs query commands on the subject to build two
 * reference lists, then dispatches the candidate by type. A nested TriggerEvaluator walks
 * expressions and statements and records each identifier or member-property slot it meets in the
 * shared triggeredValues vector. After a rule or event rule is walked, those values are matched
 * against the reference lists, and on a match the element being walked, held in currentOwner, is
 * added to the found elements.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIndexed;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlObjectEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPropertyEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

public
class NdTemplateRepositoryXRefTriggersQueryFilterCommand
extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
  /**
   * Expression evaluator that does not compute values but collects the referenced identifiers and
   * properties into the owning command's triggeredValues.
   */
  static
  class TriggerEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator
  {
    /**
     * The command whose triggeredValues and addIfAbsent this evaluator uses; the constructor's
     * parent argument goes only to the superclass.
     */
    private NdTemplateRepositoryXRefTriggersQueryFilterCommand outer;

    public
    TriggerEvaluator (NdTemplateRepositoryXRefTriggersQueryFilterCommand across, NdAbstractTemplateRepositoryXRefQueryFilterCommand parent)
    {
      super(parent);
      this.outer = across;
      outer = across;
    }

    /**
     * Adds a debug trace, then keeps the default handling of indexed expressions.
     */
    public
    void evaluateIndexed (NdTemplateRepositorySrlIndexed srlIndexed ) throws NdTemplateRepositoryQueryException {
      dbgTrace("T evaluateIndexed(X): " + srlIndexed);
      super.evaluateIndexed(srlIndexed);
    }
  
    /**
     * A property name becomes a query slot; any other name is looked up as a repository element.
     * Either result is recorded, and a null result from both is skipped by addIfAbsent.
     */
    public
    void evaluateIdentifier (NdTemplateRepositorySrlIdentifier srlIdentifier) throws NdTemplateRepositoryQueryException
    {
      String identifier = srlIdentifier.getIdentifier();
      Object id = createSlotIfIsProperty(identifier);
      if (id==null) {
        id = lookupElement(identifier);
      }
      outer.addIfAbsent(outer.triggeredValues, id);
    }

    /**
     * Only the last slot of the member chain is recorded, so for a chain like a.b.c the slot for c
     * is compared later; an empty chain records nothing.
     */
    public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty srlMember) throws NdTemplateRepositoryQueryException {
      NdTemplateRepositoryQuerySlot[] slots = extractMemberProperty(srlMember);
      if (slots.length>0) {
        outer.addIfAbsent(outer.triggeredValues, slots[slots.length-1]);
      }
    }
  }

  public
  NdTemplateRepositoryXRefTriggersQueryFilterCommand (NdAbstractTemplateRepositoryXRefQueryFilterCommand parent)
  {
    super(parent);
  }

  /**
   * Built during field initialisation with this command as both the collecting outer command and
   * the evaluator's parent.
   */
  private TriggerEvaluator  triggerEvaluator = new TriggerEvaluator(this, this);
  /**
   * Elements the subject modifies, replaced by gatherRelations on every executeInternal call that
   * reaches it.
   */
  private Vector modifiesElements;
  /**
   * Elements the subject needs, filled the same way as modifiesElements.
   */
  private Vector needsElements;
  /**
   * Values referenced by the expression currently walked; cleared at the start of each rule and
   * event rule.
   */
  private Vector triggeredValues;
  /**
   * Element reported when a match is found; saved and restored around each nested evaluation so a
   * rule inside a ruleset does not leave the ruleset's owner changed.
   */
  private Object currentOwner;

  public
  NdTemplateRepositoryXRefTriggersQueryFilterCommand ()
  {
    this(null);
  }

  /**
   * Null values are dropped and duplicates are detected with equals, so each reference is checked
   * once per walk.
   */
  private
  void addIfAbsent (Vector vec, Object value)
  {
    if (value != null) {
      if (!vec.contains(value)) {
        vec.addElement(value);
      }
    }
  }

  /**
   * Keeps only plain rules, in ruleset order; event rules, variables and other items are left out.
   */
  private
  NdTemplateRepositorySrlRule[] getRulesFromRuleset (NdTemplateRepositorySrlRulesetEntity srlRuleSet)
  {
    NdTemplateRepositorySrlRulesetItem[] items = srlRuleSet.getSrlRulesetItems();
    Vector rules = new Vector();
    for (int i = 0; i < items.length; i++) {
      if (items[i] instanceof NdTemplateRepositorySrlRule) {
        rules.addElement(items[i]);
      }
    }
    NdTemplateRepositorySrlRule[] mRules = new NdTemplateRepositorySrlRule[rules.size()];
    rules.copyInto(mRules);
    return mRules;
  }

  /**
   * Runs on the query subject, not on the candidate, so the reference lists describe what the
   * subject does.
   */
  private
  boolean gatherRelations(Object subject, NdTemplateRepositoryElement collection) throws NdTemplateRepositoryQueryException
  {
    NdAbstractTemplateRepositoryXRefQueryFilterCommand modCmd = new NdTemplateRepositoryXRefModifiesQueryFilterCommand();
    modCmd.execute(subject, collection);
    modifiesElements = modCmd.getFoundElements();

    NdAbstractTemplateRepositoryXRefQueryFilterCommand needsCmd = new NdTemplateRepositoryXRefNeedsQueryFilterCommand();
    needsCmd.execute(subject, collection);
    needsElements = needsCmd.getFoundElements();

    // A ruleset subject reports its own rules directly, whether or not any later match occurs.
    if (subject instanceof NdTemplateRepositorySrlRulesetEntity) {
      NdTemplateRepositorySrlRule[] rules = 
          getRulesFromRuleset((NdTemplateRepositorySrlRulesetEntity)subject);
      int i = 0, len = rules.length;
      for(; i<len; i++) {
        getFoundElements().addElement(rules[i]);
      }
    }

    // For example 0 modified and 2 needed elements give 2 > 0, so the candidate is walked; with
    // both lists empty nothing can match and the walk is skipped.
    if (modifiesElements.size() + needsElements.size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Properties match when they are the same object or share a name, so two separate objects for
   * the same property name still compare equal.
   */
  private
  boolean isSameProperty (NdTemplateRepositoryQuerySlot slot1, NdTemplateRepositoryQuerySlot slot2)
  {
    NdTemplateRepositorySrlProperty p1 = slot1.getProperty();
    NdTemplateRepositorySrlProperty p2 = slot2.getProperty();
    if (p1 == p2) {
      return true;
    }
    return p1.getName().equals(p2.getName());
  }

  private
  boolean isUpwardAssignable (Object obj1, Object obj2)
    throws NdTemplateRepositoryQueryException
  {
    return NdTemplateRepositoryQueryFilterCommandUtilities.upwardAssignableTo(obj1, obj2);
  }

  /**
   * Slots match only when their properties agree and their items match recursively; a slot never
   * matches a non-slot.
   */
  private
  boolean matchesReference (Object obj1, Object obj2)
    throws NdTemplateRepositoryQueryException
  {
    if (obj1 instanceof NdTemplateRepositoryQuerySlot && obj2 instanceof NdTemplateRepositoryQuerySlot) {
      NdTemplateRepositoryQuerySlot slot1 = (NdTemplateRepositoryQuerySlot)obj1;
      NdTemplateRepositoryQuerySlot slot2 = (NdTemplateRepositoryQuerySlot)obj2;
      if (!isSameProperty(slot1, slot2)) {
        return false;
      }
      return matchesReference(slot1.getItem(),slot2.getItem());
    }
    if (obj1 instanceof NdTemplateRepositoryQuerySlot || obj2 instanceof NdTemplateRepositoryQuerySlot) {
      return false;
    }
    if (obj1.equals(obj2)) {
      return true;
    }
    // A named object is tested for upward assignability only in its own direction, with the named
    // object as the first argument.
    if (obj1 instanceof NdTemplateRepositorySrlNamedObject) {
      return isUpwardAssignable(obj1, obj2);
    }
    if (obj2 instanceof NdTemplateRepositorySrlNamedObject) {
      return isUpwardAssignable(obj2, obj1);
    }
    // For two other objects, assignability in either direction counts as a match.
    if (isUpwardAssignable(obj1, obj2) || isUpwardAssignable(obj2, obj1)) {
      return true;
    }
    return false;
  }

  /**
   * Reports currentOwner when obj matches any modified element, skipping a null owner and the
   * subject itself. The return ends the scan after the first addition; an owner already found is
   * not added again.
   */
  private
  void addOwnerIfModifies(Object obj)
    throws NdTemplateRepositoryQueryException
  {
    int i = 0;
    int elements = modifiesElements.size();
    for (; i<elements; i++) {
      Object mObj = modifiesElements.elementAt(i);
      if (matchesReference(mObj, obj)) {
        if (currentOwner != null && currentOwner!=getSubject()) {
          if (!getFoundElements().contains(currentOwner)) {
            getFoundElements().addElement(currentOwner);
            return;
          }
        }
      }
    }
  }

  /**
   * Applies addOwnerIfModifies to each collected value in order.
   */
  private
  void checkModifiedValues (Vector vec)
    throws NdTemplateRepositoryQueryException
  {
    int i = 0;
    int size = vec.size();
    for (; i<size; i++) {
      addOwnerIfModifies(vec.elementAt(i));
    }
  }

  /**
   * Same rule as addOwnerIfModifies, but matched against the elements the subject needs.
   */
  private
  void addOwnerIfNeeds (Object obj)
    throws NdTemplateRepositoryQueryException
  {
    int i = 0;
    int elements = needsElements.size();
    for (; i<elements; i++) {
      Object nObj = needsElements.elementAt(i);
      if (matchesReference(nObj, obj)) {
        if (currentOwner != null && currentOwner!=getSubject()) {
          if (!getFoundElements().contains(currentOwner)) {
            getFoundElements().addElement(currentOwner);
            return;
          }
        }
      }
    }
  }

  /**
   * Applies addOwnerIfNeeds to each collected value in order.
   */
  private
  void checkNeededValues (Vector vec)
  throws NdTemplateRepositoryQueryException
  {
    int i = 0;
    int size = vec.size();
    for (; i<size; i++) {
      addOwnerIfNeeds(vec.elementAt(i));
    }
  }

  /**
   * Clearing first means only this rule's condition values are compared, not leftovers from
   * earlier walks. Only the condition expression is walked, and only the modified list is checked.
   */
  private
  void evaluateRule (NdTemplateRepositorySrlRule srlRule) throws NdTemplateRepositoryQueryException {
    Object lastOwner = currentOwner;
    currentOwner = srlRule;
    triggeredValues.removeAllElements();
    triggerEvaluator.evaluateExpression(srlRule.getSrlRuleBody().getConditionSrlExpr());
    checkModifiedValues(triggeredValues);
    currentOwner = lastOwner;
  }

  /**
   * Walks a ruleset only when the subject is one of its own items. A null item array leaves
   * isFound false, so the later items.length is never reached with null.
   */
  public
  void _evaluateRuleset (NdTemplateRepositorySrlRulesetEntity srlRuleset) throws NdTemplateRepositoryQueryException
  {
    NdTemplateRepositorySrlRulesetItem[] items = srlRuleset.getSrlRulesetItems();
    int i = 0;
    int itemCount = 0;
    boolean isFound = false;
    if (items != null) {
      itemCount = items.length;
    }
    for (; i<itemCount; i++) {
      NdTemplateRepositorySrlRulesetItem rsItem = items[i];
      if (rsItem==getSubject()) {
        isFound = true;
        break;
      }
    }
    if (!isFound) {
      return;
    }
    // Variables, patterns and named objects walked here run under the ruleset as owner but only
    // add to triggeredValues; the next rule or event rule clears them before any check.
    Object lastOwner = currentOwner;
    currentOwner = srlRuleset;
    for (i = 0; i<items.length; i++) {
      NdTemplateRepositorySrlRulesetItem srlRSItem = items[i];
      if (srlRSItem instanceof NdTemplateRepositorySrlRule) {
        evaluateRule((NdTemplateRepositorySrlRule)srlRSItem);
      } else if (srlRSItem instanceof NdTemplateRepositorySrlEventRule) {
        evaluateEventRule((NdTemplateRepositorySrlEventRule)srlRSItem);
      } else if (srlRSItem instanceof NdTemplateRepositorySrlNamedObject) {
        evaluateNamedObject((NdTemplateRepositorySrlNamedObject)srlRSItem);
      } else if (srlRSItem instanceof NdTemplateRepositorySrlVariable) {
        evaluateVariable((NdTemplateRepositorySrlVariable)srlRSItem);
      } else if (srlRSItem instanceof NdTemplateRepositorySrlPattern) {
        evaluatePattern((NdTemplateRepositorySrlPattern)srlRSItem);
      }
    }
    currentOwner = lastOwner;
  }

  /**
   * Collects values from the initializer statements of the event's class, found by name; an
   * unknown class leaves the list empty, so nothing is reported.
   */
  private
  void evaluateEventRule (NdTemplateRepositorySrlEventRule srlEvent) throws NdTemplateRepositoryQueryException
  {
    Object lastOwner = currentOwner;
    currentOwner = srlEvent;
    triggeredValues.removeAllElements();
    NdTemplateRepositorySrlClassEntity classEntity = 
      (NdTemplateRepositorySrlClassEntity)lookupElement(srlEvent.getClassName());
    if (classEntity != null) {
      evaluateClassEntity(classEntity);
    }
    // Object event rules of types 1 to 3 and property event rules of type 1 are checked against
    // the modified list, property type 2 against the needed list; other types collect values but
    // report nothing.
    if (srlEvent instanceof NdTemplateRepositorySrlObjectEventRule) {
      switch (srlEvent.getEventType()) {
      case 1:
      case 2:
      case 3:
        checkModifiedValues(triggeredValues);
        break;
      default:
        break;
      }
    } else if (srlEvent instanceof NdTemplateRepositorySrlPropertyEventRule) {
      switch (srlEvent.getEventType()) {
      case 1:
        checkModifiedValues(triggeredValues);
        break;
      case 2:
        checkNeededValues(triggeredValues);
        break;
      default:
        break;
      }
    }
    currentOwner = lastOwner;
  }

  /**
   * The class is pushed as the current context while its initializers run and popped afterwards,
   * so the pushes and pops stay paired.
   */
  private
  void evaluateClassEntity(NdTemplateRepositorySrlClassEntity classEntity)  throws NdTemplateRepositoryQueryException {
    triggerEvaluator.pushCurrentIt(classEntity);
    triggerEvaluator.evaluateStatements(classEntity.getInitializerSrlStmts());
    triggerEvaluator.popCurrentIt();
  }

  private
  void evaluateVariable(NdTemplateRepositorySrlVariable srlVariable)  throws NdTemplateRepositoryQueryException {
    triggerEvaluator.evaluateExpression(srlVariable.getInitialValueSrlExpr());
  }

  private
  void evaluateNamedObject (NdTemplateRepositorySrlNamedObject namedObject)  throws NdTemplateRepositoryQueryException {
    triggerEvaluator.evaluateStatements(namedObject.getInitializerSrlStmts());
  }

  private
  void evaluatePattern (NdTemplateRepositorySrlPattern srlPattern)  throws NdTemplateRepositoryQueryException {
    triggerEvaluator.evaluateExpression(srlPattern.getConstraintSrlExpr());
  }

  /**
   * Class entities and named objects given directly are walked without any later check, so they
   * report nothing themselves.
   */
  private
  void evaluateTarget (Object obj) throws NdTemplateRepositoryQueryException
  {
    if (obj instanceof NdTemplateRepositorySrlClassEntity) {
      evaluateClassEntity((NdTemplateRepositorySrlClassEntity)obj);
    } else if (obj instanceof NdTemplateRepositorySrlNamedObject) {
      evaluateNamedObject((NdTemplateRepositorySrlNamedObject)obj);
    } else if (obj instanceof NdTemplateRepositorySrlRulesetEntity) {
      _evaluateRuleset((NdTemplateRepositorySrlRulesetEntity)obj);
    } else if (obj instanceof NdTemplateRepositorySrlRule) {
      evaluateRule((NdTemplateRepositorySrlRule)obj);
    } else if (obj instanceof NdTemplateRepositorySrlEventRule) {
      evaluateEventRule((NdTemplateRepositorySrlEventRule)obj);
    }
  }

  /**
   * Accepts exactly the five types evaluateTarget dispatches; any other object is neither valid
   * nor evaluated.
   */
  private
  boolean isEvaluable(Object obj)
  {
    boolean res = false;
    if (obj instanceof NdTemplateRepositorySrlClassEntity  || 
        obj instanceof NdTemplateRepositorySrlNamedObject   ||
        obj instanceof NdTemplateRepositorySrlRulesetEntity ||
        obj instanceof NdTemplateRepositorySrlRule          || 
        obj instanceof NdTemplateRepositorySrlEventRule)
    {
      res = true;
    }
    return res;
  }

  /**
   * triggeredValues is created only here, so the evaluation methods need initQuery to have run
   * first.
   */
  protected
  void initQuery ()
  {
    super.initQuery();
    triggeredValues = new Vector();
  }

  /**
   * The collection is not used; validity depends only on the candidate's type.
   */
  protected
  boolean isValid (Object obj, NdTemplateRepositoryElement collection)
    throws NdTemplateRepositoryQueryException
  {
    boolean res = false;
    if (isEvaluable(obj)) {
      res = true;
    }
    return res;
  }

  /**
   * The subject's relations are recomputed for every evaluable candidate before the candidate is
   * walked.
   */
  protected
  void executeInternal(Object obj, NdTemplateRepositoryElement collection)
    throws NdTemplateRepositoryQueryException
  {
    if (isEvaluable(obj)) {
      if (gatherRelations(getSubject(), collection)) {
        evaluateTarget(obj);
      }
    }
  }
}
