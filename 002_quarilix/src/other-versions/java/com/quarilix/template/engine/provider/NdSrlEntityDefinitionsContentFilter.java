/*
 * Filters an SRL content tree during resolution so that only what defines entities remains. That
 * means rulesets, their bodies and parameter lists, the named objects, patterns, variables and
 * parameters inside them, and the name, type, array and association elements below those.
 * filterElements decides for each container which children survive, filterByNames keeps tagged
 * children whose tag is on a list, and containsName does the exact, case-sensitive tag match.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentFilter;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdNamedContent;

import java.util.Vector;

class NdSrlEntityDefinitionsContentFilter implements NdContentFilter, NdInnovatorConstants
{
  private static final String[] topLevelTypes =
    { "named-object", "pattern",
      "variable" };
  /**
   * Tags inside an entity whose children are all kept, so names and type references stay whole.
   */
  private static final String[] referenceTags =
    { "name", "type", "array",
      "association", "assoc-from", "assoc-to" };
  private static final String[] rulesetChildTags =
    { "ruleset-body", "parameters" };
  private static final String[] parameterTags =
    { "parameter" };
  /**
   * One shared empty result for containers whose children are all dropped.
   */
  private static NdContentElement[] noElements = new NdContentElement[0];

  NdSrlEntityDefinitionsContentFilter()
  {
  }

  /**
   * Keeps only the content that makes up SRL entity definitions.
   */
  public NdContentElement[] filterElements(NdContentContainer parent)
  {
    // Containers without a tag pass every child through.
    if (!(parent instanceof NdNamedContent))
      return(parent.getElements());

    String parentTag = ((NdNamedContent)parent).getName();

    if (parentTag.equals("ruleset"))
      return(filterByNames(parent.getElements(), rulesetChildTags));
    else if (parentTag.equals("ruleset-body"))
      return(filterByNames(parent.getElements(), topLevelTypes));
    else if (parentTag.equals("parameters"))
      return(filterByNames(parent.getElements(), parameterTags));
    else if (containsName(parentTag, topLevelTypes) ||
             containsName(parentTag, parameterTags) ||
             containsName(parentTag, referenceTags))
      return(parent.getElements());
    else
      return(noElements);
  }

  private static NdContentElement[] filterByNames(NdContentElement[] children, String[] childNames)
  {
    Vector keptChildren = new Vector();

    for (int i=0; i<children.length; i++)
    {
      // Untagged children are dropped here, even though filterElements keeps them under untagged
      // containers.
      if ( (children[i] instanceof NdNamedContent) &&
           containsName(((NdNamedContent)children[i]).getName(), childNames) )
        keptChildren.addElement(children[i]);
    }       //    for (int i=0; i<children.length; i++)
    NdContentElement[] keptArray = new NdContentElement[keptChildren.size()];
    keptChildren.copyInto(keptArray);
    return(keptArray);
  }       //    private static NdContentElement[] filterByNames(...)

  private static boolean containsName(String name, String[] possibleNames)
  {
    for (int i=0; i<possibleNames.length; i++)
      if (name.equals(possibleNames[i]))
        return(true);
    return(false);
  }       //    private static boolean containsName(...)
}
