/*
 * Offers, as allowed instantiation values, the names of SRL entities (named objects, patterns,
 * variables and parameters) declared in the "srl" section of a structured template. setArgs must
 * follow reset: it records the template, ruleset and include flags, then configures one
 * sub-provider per included entity kind with the template, type and ruleset arguments.
 * getAllowedInstantiationValues loads the template on first use and takes its cached "srl"
 * section, or a newly resolved one when that section is dynamic. It groups the entities found
 * there and asks each sub-provider to turn its group into names. The remaining methods describe
 * the arguments to design tools and decide whether a placeholder or container touches the entity
 * object model.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdRecursiveResolveException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

public class NdSrlEntitiesProvider extends NdDefaultConstrainedListProvider
        implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants, DynamicObjectModelChecker, NdProviderArgInfo
{
  /**
   * Argument names accepted by setArgs and listed in argDescriptors; template, type and ruleset
   * are passed on to the sub-providers, while the three include flags are consumed here.
   */
  public static final String ARG_TEMPLATE = "template";
  public static final String ARG_TYPE_NAME = "type";
  public static final String ARG_RULESET_NAME = "ruleset";
  public static final String ARG_INCLUDE_OBJECTS = "include-objects";
  public static final String ARG_INCLUDE_PATTERNS = "include-patterns";
  public static final String ARG_INCLUDE_VARIABLES = "include-variables";

  /**
   * A single key shared by every instance, returned unchanged by getDeterminatorType.
   */
  private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
  {
    // Looks the name up in the static argDescriptors table, so any name other than the six ARG_
    // constants raises an exception rather than returning null.
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get(argName);
    if (desc == null)
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));

    return(desc);
  }

  /**
   * Each include flag says whether that entity kind is listed; its Dynamic twin records that the
   * argument's value was not available when setArgs ran.
   */
  private boolean includeObjects;
  private boolean includeObjectsDynamic;
  private boolean includePatterns;
  private boolean includePatternsDynamic;
  private boolean includeVariables;
  private boolean includeVariablesDynamic;
  private boolean rulesetDynamic;

  /**
   * Sub-providers are created lazily by setArgs and kept, so one instance is reset and
   * reconfigured for each new argument set.
   */
  private NdNamedObjectsProvider namedObjectsProvider;
  private NdPatternsProvider patternsProvider;
  private NdVariablesProvider variablesProvider;

  public String getProviderType(NdProviderContext context) throws NdTemplateException
  {
    return("SRL entities provider");
  }

  public void reset(NdProviderContext context)
  {
    // Restores the defaults: all three entity kinds included, no template loaded. setArgs relies
    // on these, because an absent include argument leaves its flag as set here.
    templateName = null;
    templateArg = null;
    structuredTemplate = null;
    rulesetName = null;
    rulesetDynamic = false;
    includeObjects = true;
    includeObjectsDynamic = false;
    includePatterns = true;
    includePatternsDynamic = false;
    includeVariables = true;
    includeVariablesDynamic = false;
    templateLoaded = false;
    entityTypes = null;
  }

  public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
  {
    String nextArgName;
    String nextArgValue;
    // Gathers the template, type and ruleset arguments, which are forwarded unchanged to every
    // sub-provider.
    Vector also = new Vector();

    NdRepository reposDef = context.getTemplateManager().getRepository();
    for (int i = 0; i < args.length; i ++)
    {
      nextArgName = args[i].getName();
      nextArgValue = args[i].getValue();

      if (nextArgName.equals(ARG_TEMPLATE))
      {
        templateArg = args[i];
        // The template name is resolved against the template manager's repository.
        templateName = NdName.createName(nextArgValue, reposDef);
        also.addElement(args[i]);
      }       //      ...or if it's the type name argument...
      else if (nextArgName.equals(ARG_TYPE_NAME))
        also.addElement(args[i]);
      else if (nextArgName.equals(ARG_RULESET_NAME))
      {
        also.addElement(args[i]);
        // A null or empty ruleset value leaves rulesetName untouched, while isNotAvailable still
        // marks the ruleset dynamic so loadTemplate can report it.
        rulesetDynamic = args[i].isNotAvailable();
        if (nextArgValue != null && nextArgValue.length() != 0)
          rulesetName = nextArgValue;
      }       //      ...or if it's the include objects argument...
      else if (nextArgName.equals(ARG_INCLUDE_OBJECTS))
      {
        includeObjectsDynamic = args[i].isNotAvailable();
        // Boolean.valueOf gives true only for "true" in any letter case, so a value such as "yes"
        // or "1" turns the kind off; a null value keeps the default from reset.
        if (nextArgValue != null)
          includeObjects = Boolean.valueOf(nextArgValue).booleanValue();
      }       //      ...or if it's the include patterns argument...
      else if (nextArgName.equals(ARG_INCLUDE_PATTERNS))
      {
        includePatternsDynamic = args[i].isNotAvailable();
        if (nextArgValue != null)
          includePatterns = Boolean.valueOf(nextArgValue).booleanValue();
      }       //      ...or if it's the include variables argument...
      else if (nextArgName.equals(ARG_INCLUDE_VARIABLES))
      {
        includeVariablesDynamic = args[i].isNotAvailable();
        if (nextArgValue != null)
          includeVariables = Boolean.valueOf(nextArgValue).booleanValue();
      }
    }

    NdProviderStaticArg[] providerArgs = new NdProviderStaticArg[also.size()];
    also.copyInto(providerArgs);
    // entityTypes lists the group names searched for later, in this order; for example
    // include-patterns=false gives {"named-object", "variable", "parameter"}. The variables
    // provider serves both variables and parameters.
    Vector entityTypeList = new Vector();
    if (includeObjects)
    {
      if (namedObjectsProvider == null)
        namedObjectsProvider = new NdNamedObjectsProvider();
      // Each sub-provider is reset before it receives the arguments, so nothing from an earlier
      // configuration survives.
      namedObjectsProvider.reset(context);
      namedObjectsProvider.setArgs(context, providerArgs);
      entityTypeList.addElement("named-object");
    }
    if (includePatterns)
    {
      if (patternsProvider == null)
        patternsProvider = new NdPatternsProvider();
      patternsProvider.reset(context);
      patternsProvider.setArgs(context, providerArgs);
      entityTypeList.addElement("pattern");
    }
    if (includeVariables)
    {
      if (variablesProvider == null)
        variablesProvider = new NdVariablesProvider();
      variablesProvider.reset(context);
      variablesProvider.setArgs(context, providerArgs);
      entityTypeList.addElement("variable");
      entityTypeList.addElement("parameter");
    }
    entityTypes = new String[entityTypeList.size()];
    entityTypeList.copyInto(entityTypes);
  }


  protected NdName getTemplateName(NdProviderContext context)
  {
    return templateName;
  }       //    protected ... getTemplateName(...)


  protected String getRulesetName(NdProviderContext context)
  {
    return rulesetName;
  }       //    protected ... getRulesetName(...)


  private void loadTemplate(NdProviderContext context) throws NdTemplateException
  {
    // A missing template is reported through missingArgument, and a ruleset marked dynamic but
    // still without a value through missingDynamicArgument.
    if (getTemplateName(context) == null)
      missingArgument(NdSrlEntitiesProvider.ARG_TEMPLATE, context);
    if (getRulesetName(context) == null && rulesetDynamic)
      missingDynamicArgument(NdSrlEntitiesProvider.ARG_RULESET_NAME, context);

    try
    {
      // The cast turns a template of another kind into a ClassCastException, which is reported
      // below as not being a structured template.
      structuredTemplate = (NdStructuredTemplate)context.lookupTemplate(getTemplateName(context), templateArg);

      if (structuredTemplate == null)
        throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate", getTemplateName(context).getName()));

      // Set only after a successful lookup, so a failed load is tried again on the next call.
      templateLoaded = true;
    }       //    try ...
    catch (NdInvalidTemplateException e)
    {
      throw new NdTemplateException(e);
    }       //    catch (NdInvalidTemplateException ...
    catch (ClassCastException e)
    {
      throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate", getTemplateName(context).getName()));
    }       //    catch (ClassCastException ...

  }       //    private void loadTemplate(...)


  public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException
  {
    // The template is looked up once per configuration; reset clears templateLoaded to force a new
    // lookup.
    if (!templateLoaded)
      loadTemplate(context);

    NdContentSection contentPlaceholder;
    // Starts from the template's cached "srl" section, fetched through the section cache of the
    // template's manager.
    DynamicSection dynamicSection = SectionCache.getInstance(structuredTemplate.getManager()).getSection(structuredTemplate, "srl", this);
    contentPlaceholder = dynamicSection;

    // For a dynamic section, the current instantiation chain is climbed to the element built from
    // this very template (compared by reference), and that element's section is resolved with a
    // filter that keeps only entity definitions.
    if (dynamicSection.getDynamic())
    {
      NdInstantiationElement instantiationElement = context.getCurrentElement();

      while ((instantiationElement != null) && (instantiationElement.getTemplate() != structuredTemplate))
      {
        instantiationElement = instantiationElement.getParent();
      }
      if (instantiationElement != null)
      {
        try
        {
          contentPlaceholder = instantiationElement.resolveContentSection("srl", false, true, new NdSrlEntityDefinitionsContentFilter());
        }
        catch (NdRecursiveResolveException e)
        {
          // keep the cached section
        }
        catch (NdTemplateResolveException ex) {}
      }
    }

    // A null section yields no values, before any dynamic include flag is checked.
    if (contentPlaceholder == null)
      return new String[0];

    // Include flags whose values are still unknown at this point are reported through
    // missingDynamicArgument.
    if (includeObjectsDynamic)
      missingDynamicArgument(ARG_INCLUDE_OBJECTS, context);
    if (includePatternsDynamic)
      missingDynamicArgument(ARG_INCLUDE_PATTERNS, context);
    if (includeVariablesDynamic)
      missingDynamicArgument(ARG_INCLUDE_VARIABLES, context);

    NdNamedContentVisitor visitor = new NdNamedContentVisitor();

    Hashtable determinatorRules;
    String[] determinatorRulesOwners = {"ruleset", "function"};

    // First pass: entities are grouped by kind, with ruleset and function passed to findGrouped as
    // owner names; parameters are left out of these names.
    determinatorRules = visitor.findGrouped(contentPlaceholder, entityTypes, determinatorRulesOwners);

    String[] rules = collectEntityNames(context, visitor, determinatorRules, false);
    String ruleset = rulesetName;

    // For a decision table template, the template's own internal name replaces the ruleset
    // argument.
    if ("Decision Table Template".equals(structuredTemplate.getFamily()))
      ruleset = structuredTemplate.getInternalName().getName();

    if (ruleset != null)
    {
      // Second pass: the first ruleset whose name attribute equals ruleset is grouped without
      // owner names and with parameters included, and its names are appended. For example, 3
      // first-pass names and 2 ruleset names give an array of 5 with the ruleset names at indices
      // 3 and 4.
      determinatorRules = visitor.findGrouped(visitor.findFirst(contentPlaceholder, "ruleset", "name", ruleset), entityTypes, null);
      String[] rulesetRules = collectEntityNames(context, visitor, determinatorRules, true);
      String[] allRules = new String[rules.length+rulesetRules.length];
      System.arraycopy(rules, 0, allRules, 0, rules.length);
      System.arraycopy(rulesetRules, 0, allRules, rules.length, rulesetRules.length);
      rules = allRules;
    }
    return rules;
  }       //    public String[] getAllowedInstantiationValues(...)

  /**
   * Concatenates the sub-providers' names in a fixed order: objects, patterns, parameters,
   * variables. An excluded kind, or parameters when includeParameters is false, contributes an
   * empty array. For example, 2 objects, 1 pattern, no parameters and 3 variables give 6 names,
   * with the variables at indices 3 to 5.
   */
  private String[] collectEntityNames(NdProviderContext context, NdNamedContentVisitor visitor, Hashtable entitiesHash, boolean includeParameters) throws NdTemplateException
  {
    if (entitiesHash == null)
      return new String[0];

    String[] objectEntities = includeObjects
        ? namedObjectsProvider.collectValues(context, visitor, (NdNamedContent[])entitiesHash.get("named-object"))
        : new String[0];
    String[] patternEntities = includePatterns
        ? patternsProvider.collectValues(context, visitor, (NdNamedContent[])entitiesHash.get("pattern"))
        : new String[0];
    String[] parameterEntities = includeVariables && includeParameters
        ? variablesProvider.collectValues(context, visitor, (NdNamedContent[])entitiesHash.get("parameter"))
        : new String[0];
    String[] variableEntities = includeVariables
        ? variablesProvider.collectValues(context, visitor, (NdNamedContent[])entitiesHash.get("variable"))
        : new String[0];

    int allRulesLength = objectEntities.length+patternEntities.length+parameterEntities.length+variableEntities.length;
    String[] allRules = new String[allRulesLength];
    int currentIndex = 0;
    System.arraycopy(objectEntities, 0, allRules, currentIndex, objectEntities.length);
    currentIndex += objectEntities.length;
    System.arraycopy(patternEntities, 0, allRules, currentIndex, patternEntities.length);
    currentIndex += patternEntities.length;
    System.arraycopy(parameterEntities, 0, allRules, currentIndex, parameterEntities.length);
    currentIndex += parameterEntities.length;
    System.arraycopy(variableEntities, 0, allRules, currentIndex, variableEntities.length);
    return allRules;
  }

  public boolean isObjectModelDynamic(NdPlaceholder placeholder)
  {
    // True for a placeholder that names an entity or ruleset, or that sits in a type, array or
    // association belonging to an entity.
    NdNamedContent parent = getNamedContentAncestor(placeholder);
    if (parent == null)
      return(false);

    String parentName = parent.getName();;

    // First case: the placeholder lies inside a name element whose named parent is an entity or a
    // ruleset.
    if (parentName.equals("name"))
    {
      NdNamedContent grandparent = getNamedContentAncestor(parent);

      if (grandparent != null)
      {
        String grandparentName = grandparent.getName();

        if ( grandparentName.equals("named-object")   ||
             grandparentName.equals("pattern")        ||
             grandparentName.equals("variable")       ||
             grandparentName.equals("parameter")      ||
             grandparentName.equals("ruleset"))
        {
          return(true);
        }
      }
    }
    else if (parentName.equals("type")        ||
             parentName.equals("array")        ||
             parentName.equals("association"))
    {
      // see if any ancestor is an object, pattern, variable or parameter
      NdNamedContent ancestor = getNamedContentAncestor(parent);
      // Climbs past nested array, association, assoc-from and assoc-to elements and stops at the
      // first other named element. For example, a type in an array in a variable climbs past the
      // array and stops at the variable, giving true. Unlike the first case, a ruleset is not
      // accepted here.
      while (ancestor != null)
      {
        parentName = ancestor.getName();
        if (!parentName.equals("array")       &&
            !parentName.equals("association") &&
            !parentName.equals("assoc-from")  &&
            !parentName.equals("assoc-to"))
        {
          break;
        }
        ancestor = getNamedContentAncestor(ancestor);
      }
      // parentName now holds the name of the element where the climb stopped.
      if (ancestor != null &&
         (parentName.equals("named-object")   ||
          parentName.equals("pattern")        ||
          parentName.equals("parameter")      ||
          parentName.equals("variable")))
        return(true);
    }

    return(false);
  }       //    public boolean isObjectModelDynamic(NdPlaceholder placeholder...)

  /**
   * Finds the closest named-content ancestor
   */
  private NdNamedContent getNamedContentAncestor(NdContentElement elem)
  {
    // Starts from the parent, so elem itself is never returned, and unnamed elements in between
    // are skipped.
    while (elem != null)
    {
      elem = elem.getParent();
      if (elem != null && elem.isNamedContent())
        return((NdNamedContent)elem);
    }
    return(null);
  }

  public boolean isObjectModelDynamic(NdContentContainer parent)
  {
    // see if any descendent is an object, pattern, parameter or variable
    NdNamedContentVisitor visitor = new NdNamedContentVisitor();
    // Searches all descendants for the four entity kinds, with no owner names, and reports true if
    // at least one is found; rulesets are not counted. Each group is cast and measured without a
    // null check, so findGrouped is expected to return an entry, possibly empty, for every
    // requested name.
    Hashtable namedContents = visitor.findGrouped(parent, new String[] { "named-object",
            "pattern", "variable", "parameter" }, null);
    int entitiesLength = ((NdNamedContent[])namedContents.get("named-object")).length +
                         ((NdNamedContent[])namedContents.get("pattern")).length +
                         ((NdNamedContent[])namedContents.get("variable")).length +
                         ((NdNamedContent[])namedContents.get("parameter")).length;
    if (entitiesLength == 0)
      return(false);
    else
      return(true);
  }

  public Object getDeterminatorType()
  {
    return(determinatorType);
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException
  {
    return(NdStrings.getText("SrlEntitiesProviderDisplayName"));
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException
  {
    return(NdStrings.getText("SrlEntitiesProviderDescription"));
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException
  {
    return("SrlEntitiesProvider");
  }

  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException
  {
    // Six descriptors are built in one order and stored in another: template, ruleset, type, then
    // the three include flags.
    NdDesignProviderArg[] descriptors = new NdDesignProviderArg[6];

    NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
    templateArg.setDisplayName(NdStrings.getText("SrlEntitiesTemplateArgDisplayName"));
    templateArg.setDescription(NdStrings.getText("SrlEntitiesTemplateArgDescription"));
    templateArg.setGlobalTemplateAllowed(true);
    templateArg.setLocalTemplateAllowed(true);
    templateArg.setTemplateImported(true);
    templateArg.setMandatory(true);
    // Only templates of the Project Items Template family may be chosen.
    templateArg.setAllowedTemplateFamilies(new String[] { "Project Items Template" });

    NdDesignProviderSrlTypeArg typeNameArg = new NdDesignProviderSrlTypeArg(ARG_TYPE_NAME);
    typeNameArg.setDisplayName(NdStrings.getText("SrlEntitiesTypeNameArgDisplayName"));
    typeNameArg.setDescription(NdStrings.getText("SrlEntitiesTypeNameArgDescription"));
    typeNameArg.setTypeFlags(59);

    NdDesignProviderSrlEntityArg rulesetArg = new NdDesignProviderSrlEntityArg(ARG_RULESET_NAME);
    rulesetArg.setDisplayName(NdStrings.getText("SrlEntitiesRulesetArgDisplayName"));
    rulesetArg.setDescription(NdStrings.getText("SrlEntitiesRulesetArgDescription"));
    rulesetArg.setTypes(new String[] { "ruleset" });
    // Offers only ruleset entities and is declared dependent on the template argument.
    rulesetArg.setDependentArgNames(new String[] { ARG_TEMPLATE });
    rulesetArg.setMandatory(false);

    NdDesignProviderSelectableArg includeObjectsArg = new NdDesignProviderSelectableArg(ARG_INCLUDE_OBJECTS);
    includeObjectsArg.setDisplayName(NdStrings.getText("SrlEntitiesIncludeObjectsArgDisplayName"));
    includeObjectsArg.setDescription(NdStrings.getText("SrlEntitiesIncludeObjectsArgDescription"));
    includeObjectsArg.setChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includeObjectsArg.setDisplayChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE });
    // Defaults to true, matching the defaults that reset gives the include flags.
    includeObjectsArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
    includeObjectsArg.setMandatory(true);

    NdDesignProviderSelectableArg includePatternsArg = new NdDesignProviderSelectableArg(ARG_INCLUDE_PATTERNS);
    includePatternsArg.setDisplayName(NdStrings.getText("SrlEntitiesIncludePatternsArgDisplayName"));
    includePatternsArg.setDescription(NdStrings.getText("SrlEntitiesIncludePatternsArgDescription"));
    includePatternsArg.setChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includePatternsArg.setDisplayChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includePatternsArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
    includePatternsArg.setMandatory(true);

    NdDesignProviderSelectableArg includeVariablesArg = new NdDesignProviderSelectableArg(ARG_INCLUDE_VARIABLES);
    includeVariablesArg.setDisplayName(NdStrings.getText("SrlEntitiesIncludeVariablesArgDisplayName"));
    includeVariablesArg.setDescription(NdStrings.getText("SrlEntitiesIncludeVariablesArgDescription"));
    includeVariablesArg.setChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includeVariablesArg.setDisplayChoices(new String[] { NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE });
    includeVariablesArg.setDefaultValue(NdBooleanProvider.DEFAULT_TRUE_VALUE);
    includeVariablesArg.setMandatory(true);

    // This order sets how the arguments are listed, independent of the order in which they were
    // built above.
    int curArg = 0;
    descriptors[curArg++] = templateArg;
    descriptors[curArg++] = rulesetArg;
    descriptors[curArg++] = typeNameArg;
    descriptors[curArg++] = includeObjectsArg;
    descriptors[curArg++] = includePatternsArg;
    descriptors[curArg++] = includeVariablesArg;

    return(descriptors);
  }       //    public NdDesignProviderArg[] getArgumentDescriptors(...)


  /**
   * State for one configuration, cleared by reset; structuredTemplate is meaningful only while
   * templateLoaded is true.
   */
  private String[] entityTypes;
  private NdName templateName;
  private NdProviderStaticArg templateArg;
  private NdStructuredTemplate structuredTemplate;
  private String rulesetName;
  private boolean templateLoaded;
  /**
   * Shared by all instances and filled once in the static block; an initial capacity of 11 with
   * load factor 1 holds the six single-valued entries without rehashing.
   */
  private static Hashtable argDescriptors = new Hashtable(11,1);
  static
  {
    argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_RULESET_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_OBJECTS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_PATTERNS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_VARIABLES, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }
}
