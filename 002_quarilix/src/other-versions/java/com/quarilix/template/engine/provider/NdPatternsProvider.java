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
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.provider.TypeNameReader;
import com.quarilix.util.DeterminatorKey;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Project lookup table provider. This provider allows to populate lookup tables with
 * project item patterns. The following arguments are supported.
 *
 * <dl>
 * <dt>{@link #ARG_TEMPLATE}</dt>
 * <dd>Structured template argument uniquely defining the template
 * whose patterns are to be included into the lookup table.
 * This argument is mandatory.</dd>
 *
 * <dt>{@link #ARG_TYPE_NAME}</dt>
 * <dd>Type of patterns to be included into the lookup table.
 *     If this argument is specified then only patterns respresenting
 *     properties matching the specified type name are included
 *     into the list.</dd>
 *
 * <dt>{@link #ARG_RULESET_NAME}</dt>
 * <dd>If this argument is specified then the patterns belonging to the
 * specified ruleset are also included into the lookup table.</dd>
 * </dl>
 */
public class NdPatternsProvider extends NdDefaultConstrainedListProvider
  implements NdTemplateDefItemTypes, NdDesignProvider, NdInnovatorConstants,
  DynamicObjectModelChecker, NdProviderArgInfo
{

  /**
   * Name of the template argument, i.e. "template".
   * Provides the internal name of the structured template
   * whose patterns are used in the list construction.
   */
  public static final String ARG_TEMPLATE       = "template";
  /**
   * Name of the type argument, i.e. "type".
   * Provides the name of the composite type used for selecting
   * a subset of patterns in the project to be added into the list.
   */
  public static final String ARG_TYPE_NAME      = "type";
  /**
   * Name of the ruleset argument, i.e. "ruleset".
   * Provides internal name of the ruleset within the specified
   * project item template whose patterns are added to the list.
   */
  public static final String ARG_RULESET_NAME   = "ruleset";

  /**
   * One shared key for every instance, so getDeterminatorType always returns this same object.
   */
  private static final DeterminatorKey determinator = new DeterminatorKey(null);

  /**
   * Shared by all instances and filled once in the static block below. getDescriptor accepts only
   * the names registered here.
   */
  private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
  private NdName         templateName;
  private NdProviderStaticArg templateArg;
  private NdStructuredTemplate structuredTemplate;
  private String         rulesetName;
  private SrlType        typeSpec;
  private boolean        templateResolved;
  private Hashtable      argCache;
  private boolean        typeNotAvailable;
  private boolean        rulesetNotAvailable;
  private ClassModelCache typeCache;

  static {
    // All three arguments are registered as single-valued.
    argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_RULESET_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdProviderArgInfo#getDescriptor(java.lang.String)
   */
  public NdProviderArgDescriptor getDescriptor(String argName)
    throws NdTemplateException
  {
    NdProviderArgDescriptor descriptor =
      (NdProviderArgDescriptor)argDescriptors.get(argName);

    // An unknown argument name is an error, never a null descriptor.
    if (descriptor == null)
      throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName",
        argName, getClass().getName()));

    return descriptor;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdTemplateValueProvider#getProviderType(com.quarilix.template.engine.NdProviderContext)
   */
  public String getProviderType(NdProviderContext context)
    throws NdTemplateException
  {
    return "Patterns provider";
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdTemplateValueProvider#reset(com.quarilix.template.engine.NdProviderContext)
   */
  public void reset(NdProviderContext context)
    throws NdTemplateException
  {
    // Clears every per-use field. setArgs only assigns values and never clears one when an
    // argument is empty, so reset must run before setArgs. Clearing templateResolved forces a
    // fresh template lookup.
    templateName = null;
    templateArg = null;
    structuredTemplate = null;
    typeSpec = null;
    typeNotAvailable = false;
    templateResolved = false;
    rulesetName = null;
    rulesetNotAvailable = false;

    // The type cache is taken from the current context's manager on every reset.
    typeCache = ClassModelCache.getInstance(context.getTemplateManager());
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdTemplateValueProvider#setArgs(com.quarilix.template.engine.NdProviderContext, com.quarilix.template.engine.NdProviderStaticArg[])
   */
  public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
    throws NdTemplateException
  {
    NdRepository repo = context.getTemplateManager().getRepository();

    for (int i = 0; i < args.length; i++) {
      String argName = args[i].getName();
      String argValue = args[i].getValue();

      if (argName.equals(ARG_TEMPLATE)) {
        templateArg = args[i];
        templateName = NdName.createName(args[i].getValue(), repo);
      }
      else if (argName.equals(ARG_TYPE_NAME)) {
        // The not-available flag is recorded even when the value is empty. The value stays null
        // unless it is non-empty.
        typeNotAvailable = args[i].isNotAvailable();
        if (argValue != null && argValue.length() != 0)
          try {
            typeSpec = SrlType.parse(argValue);
            // For the requested type, negation is set to match its unboundedness.
            typeSpec.setNegated(typeSpec.isUnbounded());
          }
          catch (NdTypeParsingException e) {
            // Text that cannot be parsed still filters, as a plain type name, instead of failing
            // setArgs.
            typeSpec = new SrlTypeName(argValue);
          }
      }
      else if (argName.equals(ARG_RULESET_NAME)) {
        rulesetNotAvailable = args[i].isNotAvailable();
        if (argValue != null && argValue.length() != 0)
          rulesetName = argValue;
      }
    }
  }

  private void resolveTemplate(NdProviderContext context)
    throws NdTemplateException
  {
    // Only the template name is checked here. The ruleset is reported missing only when it is
    // absent and also flagged not available.
    if (getTemplateName(context) == null)
      missingArgument(ARG_TEMPLATE, context);

    if (getRulesetName(context) == null && rulesetNotAvailable)
      missingDynamicArgument(ARG_RULESET_NAME, context);

    try {
      // The cast is inside the try, so a template of another kind surfaces as ClassCastException
      // and is reported as NotAStructuredTemplate.
      structuredTemplate = (NdStructuredTemplate)
        context.lookupTemplate(getTemplateName(context), templateArg);
      if (structuredTemplate == null)
        throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate",
          getTemplateName(context).getName()));
      // Set only after a non-null lookup, so a failed lookup is retried on the next call.
      templateResolved = true;
    }
    catch (NdInvalidTemplateException e) {
      throw new NdTemplateException(e);
    }
    catch (ClassCastException e) {
      throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate",
        getTemplateName(context).getName()));
    }
  }

  protected NdName getTemplateName(NdProviderContext context)
  {
    return templateName;
  }

  protected String getRulesetName(NdProviderContext context)
  {
    return rulesetName;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.NdConstrainedListProvider#getAllowedInstantiationValues(com.quarilix.template.engine.NdProviderContext)
   */
  public String[] getAllowedInstantiationValues(NdProviderContext context)
    throws NdTemplateException
  {
    // The template is resolved lazily, once per reset.
    if (!templateResolved)
      resolveTemplate(context);

    DynamicSection section = SectionCache.getInstance(structuredTemplate.getManager()).
      getSection(structuredTemplate, "srl", this);

    NdContentSection sectionWhereToSearch = section;
    // For a dynamic section, walk up from the current element to the nearest ancestor
    // instantiating this very template (identity compare), and search that element's resolved
    // "srl" section. If there is no such ancestor, or resolution throws, the template's own
    // section is kept.
    if (section.getDynamic()) {
      // Try to adjust the section we will search for dynamic elements.

      // Find the closest parent of the element which points to "this" structured template.
      NdInstantiationElement currentElement = context.getCurrentElement();
      while (currentElement != null) {
        if (currentElement.getTemplate() == structuredTemplate)
          break;
        else
          currentElement = currentElement.getParent();
      }
      if (currentElement != null)
        try {
          sectionWhereToSearch = currentElement.resolveContentSection("srl", false, true);
        }
        catch (NdRecursiveResolveException e) {
          // Keep searching the template's own section.
        }
        catch (NdTemplateResolveException e) {
          // Keep searching the template's own section.
        }
    }

    // Only the resolved section can be null here. That case yields an empty list.
    if (sectionWhereToSearch != null) {
      NdNamedContentVisitor visitor = new NdNamedContentVisitor();
      // Takes patterns outside any ruleset or function. Ruleset patterns are added only for the
      // named ruleset.
      NdNamedContent[] patterns = visitor.findAllExcluding(sectionWhereToSearch,
        "pattern", new String[] { "ruleset", "function" });

      String[] allowedValues = collectContents(context, visitor, patterns);

      if (rulesetName != null) {
        NdNamedContent[] rulesetPatterns = visitor.findAll(
          visitor.findFirst(sectionWhereToSearch, "ruleset", "name",
            rulesetName), "pattern");

        String[] rulesetAllowedValues = collectContents(context, visitor, rulesetPatterns);

        // General patterns come first, then ruleset patterns, and duplicates are kept. For
        // example, 3 general and 2 ruleset names give 5 entries.
        String[] newAllowedValues = new String[allowedValues.length + rulesetAllowedValues.length];
        System.arraycopy(allowedValues, 0, newAllowedValues, 0, allowedValues.length);
        System.arraycopy(rulesetAllowedValues, 0, newAllowedValues,
          allowedValues.length, rulesetAllowedValues.length);
        allowedValues = newAllowedValues;
      }

      return allowedValues;
    }
    else
      return new String[0];
  }

  /**
   * Returns the first non-empty rendered name of each pattern, in pattern order, filtered by the
   * requested type when one is set.
   */
  String[] collectContents(NdProviderContext context, NdNamedContentVisitor visitor,
    NdNamedContent[] patterns)
    throws NdTemplateException
  {
    // Package-visible and callable directly, so it resolves the template itself too.
    if (!templateResolved)
      resolveTemplate(context);

    Vector allowedValues = new Vector();
    ClassModel populateModelFrom = null;
    // The class model comes from the current element's template, or from the root template when
    // there is no current element. A dynamic cached model is replaced by one loaded from the
    // current instantiation.
    if (typeSpec != null) {
      NdInstantiationElement currentElement = context.getCurrentElement();
      NdTemplate baseTemplate;
      if (currentElement != null)
        baseTemplate = currentElement.getInstantiation().getTemplate();
      else
        baseTemplate = structuredTemplate.getRootTemplate();
      populateModelFrom = typeCache.getClassModel(baseTemplate);
      if (populateModelFrom.isDynamic() && currentElement != null) {
        populateModelFrom = new ClassModel();
        populateModelFrom.loadInstantiation(currentElement.getInstantiation());
      }
    }

    // With no type filter and the type flagged not available, the missing argument is reported
    // inside this loop. With zero patterns it is never reported.
    for (int i = 0; i < patterns.length; i++) {
      NdNamedContent[] names = visitor.findAll(patterns[i], "name");
      if (typeSpec != null) {
        // Any NdTemplateException here drops only this pattern, not the whole list.
        try {
          NdNamedContent[] typeInfo = null;

          // Container types match the plain "type" element, array types the "array" element and
          // association types the "association" element. Any other kind leaves typeInfo null, and
          // the pattern is skipped.
          if (typeSpec.isContainer()) {
            String[] except = new String[] { "array", "association" };
            typeInfo = visitor.findAllExcluding(patterns[i], "type", except);
          }
          else if (typeSpec.isArray())
            typeInfo = visitor.findAll(patterns[i], "array");
          else if (typeSpec.isAssociation())
            typeInfo = visitor.findAll(patterns[i], "association");
          if (typeInfo != null && typeInfo.length > 0) {
            // Only the first type element and the first name of a pattern are used.
            String compoundTypeName = TypeNameReader.readTypeName(typeInfo[0]);
            SrlType compoundType = SrlType.parse(compoundTypeName);
            // The pattern's own type is negated when bounded, the inverse of the rule applied to
            // the requested type in setArgs.
            compoundType.setNegated(! compoundType.isUnbounded());
            if (populateModelFrom.isSubtypeOf(compoundType, typeSpec)) {
              if (names.length > 0) {
                String propertyName = visitor.renderContent(names[0]);
                if (propertyName.length() > 0)
                  allowedValues.addElement(propertyName);
              }
            }
          }
        }
        catch (NdTemplateException e) {
          // Ignore the exception. Here we have an invalid pattern
          // which has no recognizable property type.
        }
      }
      else if (typeNotAvailable)
        missingDynamicArgument(ARG_TYPE_NAME, context);
      else if (names.length > 0) {
        String propertyName = visitor.renderContent(names[0]);
        if (propertyName.length() > 0)
          allowedValues.addElement(propertyName);
      }
    }

    // Copying keeps the insertion order of the Vector.
    String[] returnedValues = new String[allowedValues.size()];
    allowedValues.copyInto(returnedValues);
    return returnedValues;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.provider.DynamicObjectModelChecker#isObjectModelDynamic(com.quarilix.template.engine.NdPlaceholder)
   */
  /**
   * Checks if the object model is dynamic for the specified reference.
   */
  public boolean isObjectModelDynamic(NdPlaceholder reference)
  {
    // True only when the reference's nearest named ancestor is a "name" directly under a pattern
    // or ruleset, or a type, array or association element under a pattern.
    NdNamedContent nameElement = findNamedParent(reference);
    if (nameElement == null)
      return false;

    String contentName = nameElement.getName();
    if (contentName.equals("name")) {
      // If a dynamic reference resides inside the "name" element then we check
      // that this "name" element is a direct child of either property pattern
      // or ruleset.
      NdNamedContent containerElement = findNamedParent(nameElement);
      if (containerElement != null) {
        contentName = containerElement.getName();
        if (contentName.equals("pattern") ||
            contentName.equals("ruleset"))
          return true;
      }
    }
    else if (contentName.equals("type") ||
             contentName.equals("array") ||
             contentName.equals("association"))
    {
      // If a dynamic reference resides inside the "type" element then we check
      // that this "type" element is a direct child of a property pattern or
      // nested in it only through array and association elements.
      NdNamedContent allowedParent = findNamedParent(nameElement);
      while (allowedParent != null) {
        String allowedName = allowedParent.getName();
        if (!allowedName.equals("array") &&
            !allowedName.equals("association") &&
            !allowedName.equals("assoc-from") &&
            !allowedName.equals("assoc-to"))
          break;
        allowedParent = findNamedParent(allowedParent);
      }
      if (allowedParent != null && allowedParent.getName().equals("pattern"))
        return true;
    }
    return false;
  }

  /**
   * Skips unnamed intermediate elements. It never returns the argument itself, and returns null
   * when no named ancestor exists.
   */
  private NdNamedContent findNamedParent(NdContentElement reference)
  {
    NdContentElement parentElement = reference;
    while (true) {
      if (parentElement == null)
        return null;
      parentElement = parentElement.getParent();
      if (parentElement != null && parentElement.isNamedContent())
        return (NdNamedContent)parentElement;
    }
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.provider.DynamicObjectModelChecker#isObjectModelDynamic(com.quarilix.template.engine.NdContentContainer)
   */
  public boolean isObjectModelDynamic(NdContentContainer element)
  {
    // A single pattern anywhere under the element makes the object model dynamic.
    NdNamedContentVisitor visitor = new NdNamedContentVisitor();
    NdNamedContent[] patterns = visitor.findAll(element, "pattern");
    if (patterns.length != 0)
      return true;
    else
      return false;
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.provider.DynamicObjectModelChecker#getDeterminatorType()
   */
  public Object getDeterminatorType() {
    return determinator;
  }

  //
  // NdDesignProvider interface implementation.
  //

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.provider.NdDesignProvider#getDisplayName(com.quarilix.template.engine.NdProviderContext)
   */
  public String getDisplayName(NdProviderContext context)
    throws NdTemplateException
  {
    return NdStrings.getText("PatternsProviderDisplayName");
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.provider.NdDesignProvider#getDescription(com.quarilix.template.engine.NdProviderContext)
   */
  public String getDescription(NdProviderContext context)
    throws NdTemplateException
  {
    return NdStrings.getText("PatternsProviderDescription");
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.provider.NdDesignProvider#getDisplayKey(com.quarilix.template.engine.NdProviderContext)
   */
  public String getDisplayKey(NdProviderContext context)
    throws NdTemplateException
  {
    return "PatternsProvider";
  }

  /* (non-Javadoc)
   * @see com.quarilix.template.engine.provider.NdDesignProvider#getArgumentDescriptors(com.quarilix.template.engine.NdProviderContext)
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    throws NdTemplateException
  {
    // The local variable shadows the templateArg field.
    NdDesignProviderStructuredTemplateArg templateArg =
      new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
    templateArg.setDisplayName(NdStrings.getText("PatternsTemplateArgDisplayName"));
    templateArg.setDescription(NdStrings.getText("PatternsTemplateArgDescription"));
    templateArg.setGlobalTemplateAllowed(true);
    templateArg.setLocalTemplateAllowed(true);
    templateArg.setTemplateImported(true);
    templateArg.setMandatory(true);
    templateArg.setAllowedTemplateFamilies(new String[] { "Project Items Template" });

    NdDesignProviderSrlTypeArg typeArg = new NdDesignProviderSrlTypeArg(ARG_TYPE_NAME);
    typeArg.setDisplayName(NdStrings.getText("PatternsTypeNameArgDisplayName"));
    typeArg.setDescription(NdStrings.getText("PatternsTypeNameArgDescription"));
    typeArg.setTypeFlags(26);

    NdDesignProviderSrlEntityArg rulesetArg = new NdDesignProviderSrlEntityArg(ARG_RULESET_NAME);
    rulesetArg.setDisplayName(NdStrings.getText("PatternsRulesetArgDisplayName"));
    rulesetArg.setDescription(NdStrings.getText("PatternsRulesetArgDescription"));
    rulesetArg.setTypes(new String[] { "ruleset" });
    // Ruleset choices depend on the template argument, so it is declared as a dependent of
    // ARG_TEMPLATE.
    rulesetArg.setDependentArgNames(new String[] { ARG_TEMPLATE });
    rulesetArg.setMandatory(false);

    // The order returned here is template, ruleset, type, not the declaration order.
    return new NdDesignProviderArg[] { templateArg, rulesetArg, typeArg };
  }
}
