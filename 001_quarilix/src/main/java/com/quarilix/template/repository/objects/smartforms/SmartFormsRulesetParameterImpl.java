package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;

/**
 * The ruleset parameter is similar to the ruleset variable. So, this class pretty much delegates calls to the
 * RulesetVariableWrapper.
 */
public class SmartFormsRulesetParameterImpl
    extends RulesetVariableWrapper
    implements NdPromSmartFormsRulesetParameter {

  public SmartFormsRulesetParameterImpl(NdInstantiationElement instance) {
    super(instance);
  }

  /**
   * Returns the parameter type, so a cloned parameter is still treated as a parameter rather than
   * a plain variable.
   */
  public Object clone() {
    return new SmartFormsRulesetParameterImpl( (NdInstantiationElement)
                                              getInstance().clone());
  }

}
