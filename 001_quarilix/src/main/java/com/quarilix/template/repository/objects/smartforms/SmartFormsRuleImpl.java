/*
 * Presents one rule over an instantiation element: name, comment, rule type, lookup id, context
 * node value, condition, error, effective dates, invalid flag and an ordered action list, each
 * under a keyed child. Actions sit two levels deep, in ActionArrayVH inside ActionsVH; addAction,
 * insertAction and createAction create both levels on demand. createAction returns a form from the
 * list without calling addElement, so the action is then passed to addAction or insertAction to be
 * placed. Effective dates live in element 0 of their list through EffectiveDateWrapper and are
 * parsed as MM-dd-yyyy strings by getEffectiveDateFrom and getEffectiveDateTo. getRuleLookUpId
 * writes a generated id the first time it finds none.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.util.DeterminatorKey;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartFormsRuleImpl implements NdPromSmartFormsRule
{
    /**
     * Child names in the rule element; each has to match a child that the rule template can look
     * up or create.
     */
    private static final String actionsKey = "ActionsVH"; // "ActionsVH"
    private static final String nameKey = "NameVH"; // "NameVH"
    private static final String eventKey = null; // No Event in SF Rule
    private static final String ruleLookupIdKey = "RuleLookupId"; // "RuleLookupId"
    private static final String ruleTypeKey = "RuleType"; // "RuleType"
    private static final String effectiveDateKey = "EffectiveDateVH"; //"EffectiveDateVH"
    private static final String conditionKey = "ConditionVH"; //"ConditionVH"
    private static final String errorKey = "ErrorVH"; //"ErrorVH"
    private static final String commentsKey = "CommentsVH"; // "CommentsVH"
    private static final String contextNodeKey = "ContextNodeVH"; //Context Node
    private static final String actionArrayKey = "ActionArrayVH"; //"ActionArrayVH"
    private static final String exceptionKey = "ExceptionVH"; //"ExceptionVH"
    private NdInstantiationElement element;
    public SmartFormsRuleImpl (NdInstantiationElement element)
    {
        this.element = element;
    }

    public void addAction (NdPromSmartFormsAction action)
    {
        // The outer ActionsVH container is ensured before the inner array, because the array is
        // looked up and created inside it.
        NdInstantiationElement actionsVH = element.lookup(actionsKey);
        if (actionsVH == null)
        {
            actionsVH = element.create(actionsKey);
        }

        NdInstantiationList ActionArrayVH = (NdInstantiationList) actionsVH.lookup(actionArrayKey);
        if (ActionArrayVH == null)
        {
            ActionArrayVH = (NdInstantiationList) actionsVH.create(actionArrayKey);
        }

        // The cast means only SmartFormsActionImpl actions can be appended; any other
        // NdPromSmartFormsAction throws ClassCastException here.
        ActionArrayVH.addElement(((SmartFormsActionImpl) action).getInstance());
    }

    /**
    * inserts a new action and in place of the element at the given index
    */
    public void insertAction (NdPromSmartFormsAction action, int index)
    {
        NdInstantiationElement actionsVH = element.lookup(actionsKey);
        if (actionsVH == null)
        {
            actionsVH = element.create(actionsKey);
        }

        NdInstantiationList ActionArrayVH = (NdInstantiationList) actionsVH.lookup(actionArrayKey);
        if (ActionArrayVH == null)
        {
            ActionArrayVH = (NdInstantiationList) actionsVH.create(actionArrayKey);
        }

        // Replaces only when 0 <= index < count; a negative or too-large index falls through to an
        // append. With 3 actions, index 1 replaces the second, while index 5 adds a fourth.
        for (int i = 0; i < ActionArrayVH.getElementCount(); i++)
        {
            if (i == index)
            {
                ActionArrayVH.replaceElement(ActionArrayVH.getElement(i), action.getInstance());
                return;
            }
        }

        ActionArrayVH.addElement(((SmartFormsActionImpl) action).getInstance());
    }

    public List getActions()
    {

        // Unlike the add methods, this creates neither container, so it expects ActionsVH and
        // ActionArrayVH to exist already. Each element is wrapped in list order.
        NdInstantiationElement actionsVH = element.lookup(actionsKey);
        NdInstantiationList ActionArrayVH = (NdInstantiationList) actionsVH.lookup(actionArrayKey);
        NdInstantiationElement actionVH = null;
        List returnValue = new ArrayList();

        for (int i = 0; i < ActionArrayVH.getElementCount(); i++)
        {
            actionVH = ActionArrayVH.getElement(i);
            returnValue.add(new SmartFormsActionImpl(actionVH));
        }
        return returnValue;
    }

    public void removeActions()
    {
        // Removing the outer container drops the action array with it; the next addAction,
        // insertAction or createAction rebuilds both levels.
        element.removeElement(actionsKey);
    }

    public NdPromSmartFormsAction createAction()
    {
        NdInstantiationElement actionsVH = element.lookup(actionsKey);
        if (actionsVH == null)
        {
            actionsVH = element.create(actionsKey);
        }

        NdInstantiationList ActionArrayVH = (NdInstantiationList) actionsVH.lookup(actionArrayKey);
        if (ActionArrayVH == null)
        {
            ActionArrayVH = (NdInstantiationList) actionsVH.create(actionArrayKey);
        }

        return new SmartFormsActionImpl(ActionArrayVH.createItemOrSelectionForList());
    }


    public NdPromSmartFormsCondition getCondtion()
    {
        NdInstantiationElement ConditionVH = element.lookup(conditionKey);
        if (ConditionVH == null)
        {
            return null;
        }
        return new SmartFormsConditionImpl(ConditionVH);

    }

    public void setCondtion(NdPromSmartFormsCondition condition)
    {
        // The condition's own element is added when none exists, or replaces the existing
        // ConditionVH child, so the caller's instance becomes part of this rule.
        NdInstantiationElement conditionInstance = condition.getInstance();

        NdInstantiationElement ConditionVH = element.lookup(conditionKey);
        if (ConditionVH == null)
        {
            element.addElement(conditionInstance);
        }
        else
        {
            element.replaceElement(ConditionVH, conditionInstance);
        }
    }


    public NdPromSmartFormsCondition createCondition()
    {
        // Any existing condition is removed first, so the returned condition is built on a newly
        // created child.
        if (element.lookup(conditionKey) != null)
        {
            element.removeElement(conditionKey);
        }

        NdInstantiationElement ConditionVH = element.create(conditionKey);

        return new SmartFormsConditionImpl(ConditionVH);

    }

    public String getEffectiveFromDate()
    {
        EffectiveDateWrapper EffectiveDateVH = null;
        // Only element 0 of the effective-date list is read; a missing or empty list yields null.
        // getEffectiveToDate reads the same element.
        NdInstantiationList EffectiveDateArrayVH = (NdInstantiationList) element.lookup(effectiveDateKey);

        if (EffectiveDateArrayVH != null)
        {
            if (EffectiveDateArrayVH.getElementCount() > 0)
            {
                NdInstantiationElement effectiveDateElement = EffectiveDateArrayVH.getElement(0);
                EffectiveDateVH = new EffectiveDateWrapper(effectiveDateElement);
            }
        }

        if (EffectiveDateVH != null)
        {
            return EffectiveDateVH.getFromDate();
        }
        else
        {
            return null;
        }

    }

    public String getEffectiveToDate()
    {
        EffectiveDateWrapper EffectiveDateVH = null;
        NdInstantiationList EffectiveDateArrayVH = (NdInstantiationList) element.lookup(effectiveDateKey);
        if (EffectiveDateArrayVH != null)
        {
            if (EffectiveDateArrayVH.getElementCount() > 0)
            {
                NdInstantiationElement effectiveDateElement_First = EffectiveDateArrayVH.getElement(0);
                EffectiveDateVH = new EffectiveDateWrapper(effectiveDateElement_First);
            }
        }
        if (EffectiveDateVH != null)
        {
            return EffectiveDateVH.getToDate();
        }
        else
        {
            return null;
        }

    }

    public NdPromSmartFormsError createError()
    {
        // Always goes through create and wraps the result in LocalizedErrorWrapper; it does not
        // remove an existing error first.
        NdInstantiationElement ErrorVH = element.create(errorKey);
        return new LocalizedErrorWrapper(ErrorVH);
    }

    public NdPromSmartFormsError getError()
    {
        NdInstantiationElement ErrorVH = element.lookup(errorKey);
        if (ErrorVH == null)
        {
            return null;
        }

        return new LocalizedErrorWrapper(ErrorVH);
    }

    public String getErrorMessage()
    {

        // Never returns null: an absent error or an error without a message both give "". Each
        // getError call builds a new wrapper over the same child.
        if (getError() != null)
        {
            if (getError().getErrorMessage() != null)
            {
                return getError().getErrorMessage();
            }
            else
                return "";
        }
        else
        {
            return "";
        }
    }

    public String getEvent()
    {
        NdValuedInstance EventVH = (NdValuedInstance) element.lookup(eventKey);
        if (EventVH == null)
        {
            return null;
        }

        return EventVH.getValue();
    }

    public String getName()
    {
        NdValuedInstance NameVH = (NdValuedInstance) element.lookup(nameKey);
        if (NameVH == null)
        {
            return null;
        }

        return NameVH.getValue();
    }

    public String getComment()
    {
        NdValuedInstance CommentVH = (NdValuedInstance) element.lookup(commentsKey);
        if (CommentVH == null)
        {
            return null;
        }

        return CommentVH.getValue();
    }

    public String getRuleLookUpId()
    {
        NdValuedInstance RuleLookupIdVH = (NdValuedInstance) element.lookup(ruleLookupIdKey);
        // A missing child, a null value or "" all trigger generation. The new id is stored through
        // setRuleLookUpId, so later calls return the same id; this getter can therefore modify the
        // rule.
        if (RuleLookupIdVH == null || RuleLookupIdVH.getValue() == null || RuleLookupIdVH.getValue().equals(""))
        {
            // generate a key and set it as the RuleLookupId of this rule instance
            String idString = generateRuleLookupId();
            setRuleLookUpId(idString);
            return idString;
        }
        else
        {
            return RuleLookupIdVH.getValue();
        }
    }

    private String generateRuleLookupId()
    {
        // The id comes from DeterminatorKey, built over this rule's element and asked for the rule
        // lookup id type.
        DeterminatorKey key = new DeterminatorKey(element);
        return key.createId(DeterminatorKey.ruleLookupIdType);
    }

    public String getRuleType()
    {
        NdValuedInstance RuleTypeVH = (NdValuedInstance) element.lookup(ruleTypeKey);
        if (RuleTypeVH == null)
        {
            return null;
        }

        return RuleTypeVH.getValue();
    }

    public String getMyValue()
    {
        NdValuedInstance contextNodeVH = (NdValuedInstance) element.lookup(contextNodeKey);
        if (contextNodeVH == null)
        {
            return null;
        }

        return contextNodeVH.getValue();
    }

    public boolean isInvalidRule()
    {
        try
        {
            // This uses create, so even checking the flag can add an empty exception list. The
            // rule counts as invalid when that list holds at least one element, and any exception
            // is printed and treated as not invalid.
            NdInstantiationList exceptionVH = (NdInstantiationList) element.create(exceptionKey);

            if (exceptionVH != null && exceptionVH.getElementCount() > 0)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            // using a default template which does not have the exceptionVH.
            System.err.println("Using old system templates for SF Rule. May give inconsistent results.");
        }
        return false;
    }

    public void setEffectiveFromDate(String date)
    {
        EffectiveDateWrapper EffectiveDateVH = null;
        NdInstantiationList EffectiveDateArrayVH = (NdInstantiationList) element.lookup(effectiveDateKey);
        // Ensures the list exists and holds element 0 before writing. The from and to dates
        // therefore share one form, and setting both fills two fields of element 0.
        if (EffectiveDateArrayVH == null)
        {
            EffectiveDateArrayVH = (NdInstantiationList) element.create(effectiveDateKey);
            EffectiveDateArrayVH.addElement(EffectiveDateArrayVH.createItemOrSelectionForList());
        }
        else
        {
            if (EffectiveDateArrayVH.getElementCount() == 0)
            {
                EffectiveDateArrayVH.addElement(EffectiveDateArrayVH.createItemOrSelectionForList());
            }
        }
        NdInstantiationElement effectivedateForm = EffectiveDateArrayVH.getElement(0);
        EffectiveDateVH = new EffectiveDateWrapper(effectivedateForm);
        EffectiveDateVH.setFromDate(date);
    }

    public void setEffectiveToDate(String date)
    {
        EffectiveDateWrapper EffectiveDateVH = null;
        NdInstantiationList EffectiveDateArrayVH = (NdInstantiationList) element.lookup(effectiveDateKey);
        if (EffectiveDateArrayVH == null)
        {
            EffectiveDateArrayVH = (NdInstantiationList) element.create(effectiveDateKey);
            EffectiveDateArrayVH.addElement(EffectiveDateArrayVH.createItemOrSelectionForList());
        }
        else
        {
            if (EffectiveDateArrayVH.getElementCount() == 0)
            {
                EffectiveDateArrayVH.addElement(EffectiveDateArrayVH.createItemOrSelectionForList());
            }
        }
        NdInstantiationElement effectivedateForm = EffectiveDateArrayVH.getElement(0);
        EffectiveDateVH = new EffectiveDateWrapper(effectivedateForm);
        EffectiveDateVH.setToDate(date);
    }

    public void setName(String name)
    {
        NdValuedInstance NameVH = (NdValuedInstance) element.create(nameKey);
        NameVH.setValue(name);
    }

    public void setComment(String comment)
    {
        NdValuedInstance CommentVH = (NdValuedInstance) element.create(commentsKey);
        CommentVH.setValue(comment);
    }

    public void setError(NdPromSmartFormsError error)
    {
        // A placeholder is created if no error exists so that replaceElement has a child to swap.
        // Afterwards the given error's own instance sits in the rule.
        NdInstantiationElement errorVH = element.lookup(errorKey);
        if (errorVH == null)
        {
            errorVH = element.create(errorKey);
        }
        element.replaceElement(errorVH, error.getInstance());

    }

    public void setEvent(String event)
    {
        NdValuedInstance eventVH = (NdValuedInstance) element.create(eventKey);
        eventVH.setValue(event);
    }

    public void setRuleLookUpId(String id)
    {
        NdValuedInstance ruleLookUpIdVH = (NdValuedInstance) element.create(ruleLookupIdKey);
        // With null, the child that create just ensured is removed from the element, so the next
        // getRuleLookUpId call generates a fresh id.
        if (id == null)
            element.removeElement(ruleLookupIdKey);
        ruleLookUpIdVH.setValue(id);
    }

    public void setRuleType(String type)
    {
        NdValuedInstance ruleTypeVH = (NdValuedInstance) element.create(ruleTypeKey);
        ruleTypeVH.setValue(type);
    }

    public void setMyValue(String valueNodeXPath)
    {
        NdValuedInstance contextNodeVH = (NdValuedInstance) element.create(contextNodeKey);
        contextNodeVH.setValue(valueNodeXPath);
    }

    public void setInvalidRule(boolean status)
    {

        try
        {
            NdInstantiationList exceptionVH = (NdInstantiationList) element.create(exceptionKey);
            // true adds one marker element only when the list is empty, so repeated true calls
            // keep a single marker; false clears the list. Failures are printed, not thrown.
            if (status == true)
            {
                if (exceptionVH.getElementCount() == 0)
                {
                    exceptionVH.addElement(exceptionVH.createItemOrSelectionForList());
                }

            }
            else
            {
                exceptionVH.removeAll();
            }
        }
        catch (Exception e)
        {
            // using a default template which does not have the exceptionVH.
            System.err.println("Using old system templates for SF Rule. May give inconsistent results.");
        }
    }

    public NdInstantiationElement getInstance()
    {
        return element;
    }

    public Object clone()
    {
        NdInstantiationElement forcedClone = 
            (NdInstantiationElement)getInstance().clone();
        return new SmartFormsRuleImpl(forcedClone);           
    }

    public int getSubType()
    {
        return 0;
    }

    public int getType()
    {
        // The same fixed type code is returned for every rule instance, with subtype 0, no
        // children and no item.
        return 303;
    }

    public NdPromEntityNode [] getChildren()
    {
        return new NdPromEntityNode[0];
    }

    public NdPromEntityNode getParent()
    {
        // The element's parent is cast, so a parent that is not an NdPromEntityNode throws
        // ClassCastException.
        return (NdPromEntityNode)element.getParent();
    }

    public NdPromItem getItem()
    {
        return null;
    }

  public NdInstantiationElement getEntityManagementProperties() throws 
  NdRomException
  {
    final String ENTITY_MANAGEMENT_PROPERTY_KEY = 
      "__ENTITY_PROPERTIES__VH__";
    
    // Returns the child under the fixed entity-properties key, or null when the rule has none; the
    // setter below ignores its argument.
    NdInstantiationElement entityManagementProperties = 
      element.lookup(ENTITY_MANAGEMENT_PROPERTY_KEY);
        
    return entityManagementProperties;    
  }
  
  public void setEntityManagementProperties(NdInstantiation props) throws 
  NdRomException
  {
    ;
  }
    
    public boolean getDatesSetFlag()
    {
        // Only the from date decides the flag: a non-null, non-empty from date gives true whatever
        // the to date holds.
        if (getEffectiveFromDate() != null && !"".equals(getEffectiveFromDate()))
        {
            return true;
        }
        return false;
    }
    public Date getEffectiveDateFrom()
    {
        // Parses a month-day-year string with dashes; a missing date (null) or unparsable text is
        // caught and null is returned.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        Date date = null;
        try
        {
            date = format.parse(this.getEffectiveFromDate());
        }
        catch (Exception e)
        {}
        return date;
    }

    public Date getEffectiveDateTo()
    {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        try
        {
            date = format.parse(this.getEffectiveToDate());
        }
        catch (Exception e)
        {}
        return date;
    }
    public boolean hasEmptyContent()
    {
        // The rule has content when its condition has at least one expression, or when IsDefaultVH
        // is present with a non-empty value. A missing condition counts as empty.
        NdPromSmartFormsCondition condition = getCondtion();
        if(condition==null)
            return true;
        
        List expressions = condition.getExpressions();
        if(expressions != null && expressions.size() > 0)
            return false;
        
        NdValuedInstance isDefaultVH = (NdValuedInstance) condition.getInstance().lookup("IsDefaultVH");        
        if(isDefaultVH != null && !"".equals(isDefaultVH.getValue()))
            return false;
        return true;
    }

}
