package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * This class can be used to get the identity of a ruleset element.
 */
public class RulesetNameHelper
{
  public static final String RULESET_NAME = "rulesetName";

  /**
   * Finds the ruleset name instance under the passed element.
   * If no such instance exists under the passed element, null is returned.
   *
   * @param element instance element.
   * @return NdValuedInstance valued instance holding the ruleset name.
   */
  private static NdValuedInstance findRulesetInstance(NdInstantiationElement element)
  {
    // The child under this name is cast to a valued instance, so it must be one.
    NdValuedInstance valuedInstance = (NdValuedInstance) element.lookup(RULESET_NAME);

    if (valuedInstance != null)
      return (valuedInstance);

    return (null);
  }

  /**
   * Gets the name of the ruleset which is represented by the passed instance
   * element.
   *
   * @param element NdInstantiationElement
   * @return String
   */
  public static String getRulesetName(NdInstantiationElement element)
  {
    NdValuedInstance valued = findRulesetInstance(element);

    // If no ruleset name instance exists but the template declares the parameter, the instance is
    // created and seeded with the element's display name.
    if (valued == null)
    {
      try
      {
        NdStructuredTemplate template = (NdStructuredTemplate) element.getTemplate();

        // Now, check to see if we have a ruleset name parameter...
        if (template.lookupParameter(RULESET_NAME) != null)
        {
          element.create(RULESET_NAME);
          valued = findRulesetInstance(element);
          valued.setValue(element.getDisplayName());
        }
      }
      catch (Exception ignore)
      {
        ;
      }
    }

    if (valued == null)
      return (null);

    try
    {
      return (valued.getValue());
    }
    catch (Exception ignore)
    {
      return (null);
    }
  }

  /**
   * Sets the name of the ruleset.
   *
   * @param element NdInstantiationElement
   */
  public static boolean setRulesetName(NdInstantiationElement element, String name)
  {
    // Unlike getRulesetName, this never creates the instance. It returns false when none exists.
    NdValuedInstance valued = findRulesetInstance(element);

    if(valued == null)
      return(false);

    valued.setValue(name);

    return(true);
  }
}
