/*
 * Wraps an instantiation element as a smart-forms ruleset, exposing its name, comment, execution
 * mode, document type, rules, variables and parameters as child slots keyed by the constants
 * below. Most list-valued parts follow one pattern: getters look the list up and return null when
 * it is absent, add and set methods create it on demand, set methods clear and refill it, and
 * remove methods match by lookup id or name and drop the first hit. Rule, variable and parameter
 * wrappers are built anew around list elements on every read. The class also serves as an entity
 * node whose parent, group and item come from the wrapped element.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;

import java.util.ArrayList;
import java.util.List;

public class SmartFormsRulesetImpl
    implements NdPromSmartFormsRuleset {
  private NdInstantiationElement element = null;

  /**
   * Keys of the child slots inside the wrapped element; each getter and setter below reaches its
   * data only through one of these.
   */
  public static final String rulesArrayKey = "RulesArrayVH";
  public static final String rulesetVariableKey = "RulesetVariableVH";
  public static final String rulesetParameterArrayKey = "RulesetParameterArrayVH";
  public static final String documentTypeKey = "DocumentTypeVH";
  public static final String nameKey = "NameVH";
  public static final String execModeKey = "ExecModeVH";
  public static final String commentsKey = "CommentsVH";

  public SmartFormsRulesetImpl(NdInstantiationElement ndinstantiationelement) {
    element = ndinstantiationelement;
  }

  public void setName(String name) {
      // Looks up before creating so an existing name slot is reused; setValue then overwrites its
      // text.
      NdValuedInstance instance = (NdValuedInstance)element.lookup(nameKey);
      if (instance == null) instance = (NdValuedInstance)element.create(nameKey);
      instance.setValue(name);
  }

  public String getName() {
      NdValuedInstance instance = (NdValuedInstance)element.lookup(nameKey);
      if (instance == null) return null;
      return instance.getValue();
  }

  public String getUniqueId() {
    // Requires the element's instantiation to be an NdPromInstance; any other type throws
    // ClassCastException.
    NdPromInstance promInst = (NdPromInstance) element.getInstantiation();
    return promInst.getRepositoryItemGUID().toString();
  }

  public String getComment() {
      String value = null;
      // Only this getter checks for a null element; the other accessors use it directly.
      if (element != null) {
          NdValuedInstance instance = (NdValuedInstance)element.lookup(commentsKey);
          if(instance != null)
              value = instance.getValue();
      }
      return value;
  }

  public void setComment(String comment) {
      NdValuedInstance instance = (NdValuedInstance)element.lookup(commentsKey);
      if(instance == null)
          instance = (NdValuedInstance)element.create(commentsKey);
      instance.setValue(comment);
  }

  public String getExecutionMode() {
      String mode = null;
      // Any exception while reading, such as a failed cast when the slot holds another kind of
      // instance, is reported on standard error, and null is returned.
      try {
          NdValuedInstance instance = (NdValuedInstance)element.lookup(execModeKey);
          if (instance == null) return null;
          mode = instance.getValue();
      } catch (Exception e) {
          System.err.println("Using old system templates for SF Rule. May give inconsistent results.");
      }
      return mode;
  }

  public void setExecutionMode(String mode) {
      // Failures are printed and swallowed, so the mode can stay unchanged without the caller
      // finding out.
      try {
          NdValuedInstance instance = (NdValuedInstance)element.lookup(execModeKey);
          if (instance == null) instance = (NdValuedInstance)element.create(execModeKey);
          instance.setValue(mode);
      } catch (Exception e) {
          System.err.println("Using old system templates for SF Rule. May give inconsistent results.");
      }
  }

  public NdPromSmartFormsRulesetDocumentType getDocumentType() {
    NdInstantiationElement instElement = element.lookup(documentTypeKey);
    // Each call wraps the slot in a new document type object; null means no slot exists.
    if (instElement == null) {
      return null;
    }
    else {
      return new SmartFormsRulesetDocumentType(instElement);
    }
  }

  public void setDocumentType(NdPromSmartFormsRulesetDocumentType type) {
    // Makes sure a slot exists, then replaces it with the given type's element, so the ruleset now
    // holds that element itself.
    NdInstantiationElement parent = element.lookup(documentTypeKey);
    if(parent == null)
      parent = element.create(documentTypeKey);
    element.replaceElement(parent, type.getInstance());
  }

  public void addRule(NdPromSmartFormsRule rule) {
    NdInstantiationList ruleList = (NdInstantiationList) element.lookup(rulesArrayKey);
    if (ruleList == null)
      ruleList = (NdInstantiationList) element.create(rulesArrayKey);
    ruleList.addElement(rule.getInstance());
  }

  /**
   * Does nothing when the rule list does not exist yet, unlike addRule, which creates it; position
   * goes straight to insertElementAt.
   */
  public void insertRuleAt(NdPromSmartFormsRule rule, int position){
      NdInstantiationList ruleList = (NdInstantiationList) element.lookup(rulesArrayKey);
      if (ruleList != null)
        ruleList.insertElementAt(rule.getInstance(), position);
  }


/**
 * Same as insertRuleAt but takes the raw element and returns a wrapper for it, or null when there
 * is no rule list to insert into.
 */
public NdPromSmartFormsRule insertRuleObjectAt( NdInstantiationElement rule, int position){
      NdInstantiationList ruleList = (NdInstantiationList) element.lookup(rulesArrayKey);
      if (ruleList != null) {
        ruleList.insertElementAt( rule, position);
        return new SmartFormsRuleImpl(rule);
      }
      return null;
  }

  public NdPromSmartFormsRule createNewRule() {
      // The new item is appended first and then initializeAllValues(true) is called on it, so the
      // returned rule is already part of the list.
      NdInstantiationList ruleList = (NdInstantiationList) element.create(rulesArrayKey);
      NdInstantiationElement list = ruleList.createItemOrSelectionForList();
      ruleList.addElement(list);
      list.initializeAllValues(true);
      return new SmartFormsRuleImpl(list);
  }


  /**
   * Linear scan that returns the first rule whose lookup id equals the argument, or null if none
   * matches or no list exists; a rule whose lookup id is null throws NullPointerException at the
   * equals call.
   */
  public NdPromSmartFormsRule getRule(String ruleLookUpId) {
    NdInstantiationList ruleList = (NdInstantiationList) element.lookup(rulesArrayKey);
    if (ruleList == null)
      return null;
    for (int i = 0; i < ruleList.getElementCount(); i++) {
      NdInstantiationElement ruleElement = ruleList.getElement(i);
      NdPromSmartFormsRule rule = new SmartFormsRuleImpl(ruleElement);
      if (rule.getRuleLookUpId().equals(ruleLookUpId))
        return rule;

    }
    return null;
  }
/**
 * Removes the specified rule from the ruleset
 * @param ruleLookUpId the internal lookup id representing the rule
 * @return true if the rule was removed, otherwise false.
 */
  public boolean removeRule(String ruleLookUpId) {
    NdInstantiationList ruleList = (NdInstantiationList) element.lookup(rulesArrayKey);
    if (ruleList == null)
      return false;
    for (int i = 0; i < ruleList.getElementCount(); i++) {
      NdInstantiationElement ruleElement = ruleList.getElement(i);
      NdPromSmartFormsRule rule = new SmartFormsRuleImpl(ruleElement);
      if (rule.getRuleLookUpId().equals(ruleLookUpId)) {
        // Returning right after the removal means only the first match goes and the loop never
        // runs on with shifted indices.
        ruleList.removeChild(ruleElement);
        return true;
      }
    }
    return false;
  }


  public NdPromSmartFormsRule[] getRules() {
    return getRules(true);
  }


  /**
   * With checkEmpty true, rules reporting empty content are left out of the result and also
   * deleted from the stored list. Example: stored [A, empty, B] returns [A, B] and the list
   * becomes [A, B]; with checkEmpty false all three are returned and nothing is deleted.
   */
  public NdPromSmartFormsRule[] getRules(boolean checkEmpty) {
    ArrayList list = null;
    NdInstantiationList ruleList = (NdInstantiationList) element.lookup(rulesArrayKey);
    if (ruleList == null)
      return null;

    ArrayList rules = new ArrayList(ruleList.getElementCount());

    for (int i = 0; i < ruleList.getElementCount(); i++) {
      NdInstantiationElement ruleElement = ruleList.getElement(i);
      NdPromSmartFormsRule rule = new SmartFormsRuleImpl(ruleElement);
      //check for empty rules, if empty rules ore not wanted, skip them and delete them from
      //the instance list.
      if (rule.hasEmptyContent() && checkEmpty) {
        //delete the empty rule
        if (list == null) {
          list = new ArrayList();
        }
        list.add(ruleElement);
        continue;
      }
      else {
        rules.add(rule);
      }
    }
    //delete empty rules
    for (int i = 0; list != null && i < list.size(); i++) {
      ruleList.removeChild( (NdInstantiationElement) list.get(i));
    }
    // Null comes back only when no rule list exists; an existing but empty list gives an empty
    // array.
    return (NdPromSmartFormsRule[]) rules.toArray(new NdPromSmartFormsRule[rules.size()]);
  }

  public void setRules(NdPromSmartFormsRule[] ruleArray) {
    NdInstantiationList ruleList = (NdInstantiationList) element.lookup(rulesArrayKey);
    if (ruleList == null)
      ruleList = (NdInstantiationList) element.create(rulesArrayKey);
    // Clearing first makes the stored rules exactly the given array, in order.
    ruleList.removeAll();

    for (int i = 0; i < ruleArray.length; i++) {
      ruleList.addElement(ruleArray[i].getInstance());
    }
  }


  public NdPromSmartFormsRulesetVariable[] getVariables() {
    NdInstantiationList variableList = (NdInstantiationList) element.lookup(rulesetVariableKey);
    if (variableList == null)
      return null;
    // The array is sized from the list count, and slot i wraps list element i.
    NdPromSmartFormsRulesetVariable[] vars = new NdPromSmartFormsRulesetVariable[variableList.
        getElementCount()];
    for (int i = 0; i < variableList.getElementCount(); i++) {
      NdInstantiationElement variableElement = variableList.getElement(i);
      vars[i] = new RulesetVariableWrapper(variableElement);
    }
    return vars;
  }

  public void setVariables(NdPromSmartFormsRulesetVariable[] rulesetVarArray) {
    NdInstantiationList variableList = (NdInstantiationList) element.lookup(rulesetVariableKey);
    if (variableList == null )
      variableList = (NdInstantiationList) element.create(rulesetVariableKey);
    // Clearing first makes the stored variables exactly the given array, in order.
    variableList.removeAll();

    for (int i = 0; i < rulesetVarArray.length; i++) {
      variableList.addElement(rulesetVarArray[i].getInstance());
    }
  }

  public void addVariable(NdPromSmartFormsRulesetVariable variable) {
    NdInstantiationList variableList = (NdInstantiationList) element.lookup(rulesetVariableKey);
    if (variableList == null)
      variableList = (NdInstantiationList) element.create(rulesetVariableKey);
    variableList.addElement(variable.getInstance());
  }

/**
 * Remove the specified variable from the ruleset
 * @param name the name of the variable that should be removed
 * @return true if the varible was removed, false otherwise
 */
  public boolean removeVariable(String name) {
    NdInstantiationList variableList = (NdInstantiationList) element.lookup(rulesetVariableKey);
    if (variableList == null)
      return false;

    for (int i = 0; i < variableList.getElementCount(); i++) {
      NdInstantiationElement variableElement = variableList.getElement(i);
      NdPromSmartFormsRulesetVariable currentVar = new RulesetVariableWrapper(variableElement);
      // Only the first variable whose name equals the argument is removed; a variable with a null
      // name throws NullPointerException here.
      if (currentVar.getName().equals(name)) {
        variableList.removeChild(variableElement);
        return true;
      }
    }
    return false;
  }

  public NdPromSmartFormsRulesetVariable createVariable() {
    // The new variable is appended to the list and then initialized, so it is already stored when
    // it is returned.
    NdInstantiationList variableList = (NdInstantiationList) element.create(rulesetVariableKey);
    NdInstantiationElement variableElement = variableList.createItemOrSelectionForList();
    variableList.addElement(variableElement);
    variableElement.initializeAllValues(true);
    RulesetVariableWrapper wrapper = new RulesetVariableWrapper(variableElement);
    return wrapper;
  }


  /**
   * Returns null when no parameter list exists; otherwise returns an array of new parameter
   * wrappers in list order.
   */
  public NdPromSmartFormsRulesetParameter[] getParameters() {
    List parameters = new ArrayList();
    NdInstantiationList parameterList = (NdInstantiationList) element.lookup(
        rulesetParameterArrayKey);
    if(parameterList == null)
        return null;
    for (int i = 0; parameterList != null && i < parameterList.getElementCount(); i++) {
      NdInstantiationElement parameterElement = parameterList.getElement(i);
      SmartFormsRulesetParameterImpl parameter = new SmartFormsRulesetParameterImpl(
          parameterElement);
      parameters.add(parameter);
    }
    return (NdPromSmartFormsRulesetParameter[]) parameters.toArray(new
        NdPromSmartFormsRulesetParameter[parameters.size()]);
  }

  public void setParameters(NdPromSmartFormsRulesetParameter[] params) {
    NdInstantiationList parameterList = (NdInstantiationList) element.lookup(rulesetParameterArrayKey);
    if(parameterList == null)
        parameterList = (NdInstantiationList)element.create(rulesetParameterArrayKey);
    // Clearing first makes the stored parameters exactly the given array, in order.
    parameterList.removeAll();

    for (int i = 0; i < params.length; i++) {
      parameterList.addElement(params[i].getInstance());
    }
  }

  public NdPromSmartFormsRulesetParameter createParameter() {
    NdInstantiationList parameterList = (NdInstantiationList) element.lookup(
        rulesetParameterArrayKey);
    NdInstantiationElement parameterElement = parameterList.createItemOrSelectionForList();
    // The item is appended before it is wrapped, so the returned parameter is already in the list.
    parameterList.addElement(parameterElement);
    SmartFormsRulesetParameterImpl parameter = new SmartFormsRulesetParameterImpl(
        parameterElement);
    return parameter;

  }

  public void addParameter(NdPromSmartFormsRulesetParameter parameter) {
    NdInstantiationList parameterList = (NdInstantiationList) element.lookup(
        rulesetParameterArrayKey);
    if (parameterList == null)
      parameterList = (NdInstantiationList) element.create(rulesetParameterArrayKey);
    parameterList.addElement(parameter.getInstance());

  }

  public boolean removeParameter(String name) {
    NdInstantiationList parameterList = (NdInstantiationList) element.lookup(
        rulesetParameterArrayKey);
    if (parameterList == null)
      return false;
    for (int i = 0; i < parameterList.getElementCount(); i++) {
      NdInstantiationElement parameterElement = parameterList.getElement(i);
      // Names are read through RulesetVariableWrapper, which the parameter class extends, so
      // parameters match by name the same way variables do.
      RulesetVariableWrapper currentParam = new RulesetVariableWrapper(parameterElement);
      if (currentParam.getName().equals(name)) {
        parameterList.removeChild(parameterElement);
        return true;
      }
    }
    return false;
  }

  public NdInstantiationElement getInstance() {
    return element;
  }

  public Object clone() {
    return new SmartFormsRulesetImpl( (NdInstantiationElement)
                                     getInstance().clone());
  }

  public int getSubType() {
    return 0;
  }

  /**
   * A constant type code, the same for every ruleset whatever its contents.
   */
  public int getType() {
    return 305;
  }

  public NdPromEntityNode[] getChildren() {
    // Rules, variables and parameters are not reported as child nodes; they are reached through
    // their own getters.
    return new NdPromEntityNode[0];
  }

  public NdPromEntityNode getParent() {
    // Casts the element's parent, so that parent must be an NdPromEntityNode.
    return (NdPromEntityNode)element.getParent();
  }

  public NdPromItem getItem() {
    // Treats the wrapped element itself as the repository item, so it must also implement
    // NdPromItem.
    return (NdPromItem) element;
  }

  public NdInstantiationElement getEntityManagementProperties() throws
      NdRomException {
    // Reads the entity properties from a fixed slot key; the result is whatever lookup returns for
    // it.
    return element.lookup("__ENTITY_PROPERTIES__VH__");
  }

  /**
   * Ignores its argument; the properties can only be read, through getEntityManagementProperties.
   */
  public void setEntityManagementProperties(NdInstantiation instance) throws
      NdRomException {
    //nada.
  }

  /**
   * Returns the parent group. If the parent is not the at the correct level, then
   * null is returned.
   * @return The parent group.
   */
  public NdPromGroup getParentGroup() {
    NdPromEntityNode parent = getParent();
    // The parent counts only when it is an NdPromGroupContent; it is then cast to NdPromGroup, so
    // such content must also be a group.
    if ( (parent instanceof NdPromGroupContent))
      return ( (NdPromGroup) parent);
    return null;
  }

  public NdPromSrlProjectItems getProjectItems() {
    // Casts the parent group, so a null result from getParentGroup passes through as null.
    return (NdPromSrlProjectItems)getParentGroup();
  }

  public Object getDocumentTypeString() {
      NdPromSmartFormsRulesetDocumentType type = getDocumentType();
      // Null when no document type is set; otherwise the type's advisor class name.
      return type == null ? null : type.getAdvisorClassName();
  }

  public Object getVariablesString() {
    NdPromSmartFormsRulesetVariable[] vars = getVariables();
    // Unlike getVariables, this never returns null: with no variables it gives an empty array,
    // otherwise one display name per variable.
    if (vars == null)
      return new String[0];
    String ret[] = new String[vars.length];
    for (int i = 0; i < vars.length; i++) {
      ret[i] = vars[i].getDisplayName();
    }
    return ret;
  }
}
