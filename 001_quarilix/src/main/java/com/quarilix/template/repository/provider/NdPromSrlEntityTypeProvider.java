/*
 * Works out the type of a named SRL entity, such as a ruleset parameter, a ruleset item or a
 * top-level named object, pattern or variable, and returns it as a type string for a template
 * provider. setArgs stores the ruleset, entity, customization and subproject arguments in provider
 * state, and getEntityType then tries several sources in turn: customizations, the shared provider
 * values cache, rulesets extracted from the project, top-level entities, local entities (only if a
 * subclass enables them), and finally the templates of project items the extractor could not
 * extract. SrlDefinitionSource finds candidate name/type content in those templates, and
 * SrlEntityInfoProvider turns each match into a type string tagged with a "1" or "0" prefix. The
 * cache key is built from the current argument state, so reset and setArgs must run before any
 * cache lookup or resolution.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdAbstractSrlEntityTypeProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

public class NdPromSrlEntityTypeProvider extends NdAbstractSrlEntityTypeProvider implements NdProviderValuesCacher {

  private static final String VOID_TYPE_NAME = "void";
  private static final String FIXED_PREFIX = "fixed ";
  private static final String ARRAY_PREFIX = "array of ";
  private static final String ASSOCIATION_FROM_PREFIX = "association from ";
  private static final String ASSOCIATION_TO_SEPARATOR = " to ";

  /**
   * Holds only the provider's own "subproject" descriptor; getDescriptor falls back to the
   * superclass for every other argument name.
   */
  private static NdHashMap ARG_DESCRIPTORS = new NdHashMap(11, 1.0f);
  static {
    ARG_DESCRIPTORS.put("subproject", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }

  /**
   * Name of the subproject to search instead of the context project; null or empty means the
   * context project itself.
   */
  private String subprojectName;
  /**
   * Set when the subproject argument arrived empty; getEntityType then reports it as a missing
   * dynamic argument, together with the stored reason.
   */
  private boolean subprojectNotAvailable;
  private NdTemplateException subprojectNotAvailableReason;


  /**
   * Looks up the local table first, so "subproject" is described here and all other names are
   * described by the superclass.
   */
  public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) ARG_DESCRIPTORS.get(name);
    if (descriptor == null) {
      descriptor = super.getDescriptor(name);
    }
    return descriptor;
  }

  /**
   * Clears the subproject state after the superclass reset, so that values from a previous
   * instantiation cannot leak into the next cache key or lookup.
   */
  public void reset(NdProviderContext context) {
    super.reset(context);
    subprojectName = null;
    subprojectNotAvailable = false;
    subprojectNotAvailableReason = null;
  }

  /**
   * Copies the static arguments into provider state, and an empty value never overwrites a stored
   * name. An empty ruleset or subproject records its not-available flag and reason instead, while
   * an empty entity is simply skipped, which leaves checkEntityArgument to report it later.
   */
  public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
      throws NdTemplateException {
    for (int i = 0; i < args.length; i++) {
      String argName = args[i].getName();
      boolean notAvailable = args[i].isNotAvailable();
      if (argName.equals("ruleset")) {
        String stringValue = args[i].getValue();
        if ((stringValue == null) || (stringValue.length() == 0)) {
          setRulesetNotAvailable(notAvailable);
          setRulesetNotAvailableReason(args[i].getNotAvailableReason());
        }
        else {
          setRulesetName(stringValue);
        }
      }
      else if (argName.equals("entity")) {
        String stringValue = args[i].getValue();
        if ((stringValue != null) && (stringValue.length() != 0)) {
          setEntityName(stringValue);
        }
      }
      else if (argName.equals("customization")) {
        // A customization is a multi-valued argument whose "entity" and "entity type" sub-values
        // are paired up.
        NdProviderStaticSingleArg[] customizationArgs = args[i].getMultiValue();
        String customizedEntityName = null;
        String customizedEntityType = null;
        for (int ci = 0; ci < customizationArgs.length; ci++) {
          String customizationArgName = customizationArgs[ci].getName();
          String stringValue = customizationArgs[ci].getValue();
          if ((stringValue != null) && (stringValue.length() != 0)) {
            if (customizationArgName.equals("entity")) {
              customizedEntityName = stringValue;
            }
            else if (customizationArgName.equals("entity type")) {
              customizedEntityType = stringValue;
            }
            // Runs after every non-empty sub-value, passing the name and type seen so far within
            // this customization; for example, "entity" followed by "entity type" makes two calls,
            // the first with a null type.
            updateCustomizedEntityType(customizedEntityName, customizedEntityType);
          }
        }
      }
      else if (argName.equals("subproject")) {
        String stringValue = args[i].getValue();
        if ((stringValue == null) || (stringValue.length() == 0)) {
          subprojectNotAvailable = notAvailable;
          subprojectNotAvailableReason = args[i].getNotAvailableReason();
        }
        else {
          subprojectName = stringValue;
        }
      }
    }
  }

  /**
   * Applies the arguments to this provider before building the key, so the key matches the state
   * that getEntityType will later use; this call changes provider state as a side effect.
   */
  public NdProviderValuesCacheKey getValuesCacheKey(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
    setArgs(context, args);
    return buildCacheKey();
  }

  /**
   * The key covers the ruleset, entity, subproject and the flattened customizations, so a result
   * cached for one combination is never returned for another.
   */
  private NdProviderValuesCacheKey buildCacheKey() {
    NdProviderStaticArg[] args = new NdProviderStaticArg[4];
    args[0] = new NdProviderStaticSingleArg("ruleset", getRulesetName());
    args[1] = new NdProviderStaticSingleArg("entity", getEntityName());
    args[2] = new NdProviderStaticSingleArg("subproject", subprojectName);
    // Each key and value is followed by a NUL character, so that pairs such as ("ab","c") and
    // ("a","bc") cannot give the same string; {b=x, a=y} becomes "a\0y\0b\0x\0".
    String[] custs = flattenCustomizations(getCustomizations());
    StringBuffer customizationsBuf = new StringBuffer();
    for (int ci = 0; ci < custs.length; ci++) {
      customizationsBuf.append(custs[ci]);
      customizationsBuf.append('\0');
    }
    args[3] = new NdProviderStaticSingleArg("customization", customizationsBuf.toString());

    return new NdProviderValuesCacheKey(getClass(), args, false);
  }

  /**
   * Returns the customizations as one alternating key/value array, with the keys sorted so that
   * the hash map's enumeration order does not change the cache key.
   */
  private String[] flattenCustomizations(NdHashMap customizations) {
    String[] keys = new String[customizations.size()];
    Enumeration names = customizations.keys();
    int index = 0;
    while (names.hasMoreElements()) {
      keys[index++] = (String) names.nextElement();
    }

    NdArray array = new NdArray(keys, false);
    array.sortQuick();
    Object[] sortedKeys = array.getArray();
    String[] result = new String[sortedKeys.length * 2];
    for (int i = 0; i < sortedKeys.length; i++) {
      result[2 * i] = (String) sortedKeys[i];
      result[2 * i + 1] = (String) customizations.get(sortedKeys[i]);
    }
    return result;
  }

  /**
   * Wraps repository errors in NdTemplateException, so callers only have to deal with template
   * errors.
   */
  public String getInstantiationValue(NdProviderContext context) throws NdTemplateException {
    String entityName = getEntityName();
    try {
      return getEntityType(context, entityName);
    }
    catch (NdRomException error) {
      throw new NdTemplateException(error);
    }
  }

  /**
   * Both cache methods rebuild the key from the current state, so they have to be called while
   * that state still holds the arguments the value belongs to.
   */
  protected String getValueFromCache(NdProviderContext context) {
    return (String) context.getTemplateManager().getProviderValuesCache().get(buildCacheKey());
  }

  protected void putValueInCache(NdProviderContext context, String entityTypeName) {
    context.getTemplateManager().getProviderValuesCache().put(buildCacheKey(), entityTypeName);
  }

  /**
   * Tries the sources from cheapest to most expensive and returns the first non-empty type. Every
   * type found from the project or from templates is cached; customized types are returned before
   * the cache is touched and are never stored in it.
   */
  protected String getEntityType(NdProviderContext context, String entityTypeName) throws NdRomException, NdTemplateException {
    String rulesetName = getRulesetName();
    checkEntityArgument(entityTypeName, context);
    checkRulesetArgument(context);

    // A customization overrides everything, and because it is checked before the subproject check,
    // a customized entity resolves even when the subproject is unavailable.
    String entityType = findMatchingCustomizedEntityType(entityTypeName);
    if (entityType != null) {
      return entityType;
    }

    if (subprojectNotAvailable) {
      missingDynamicArgument("subproject", context, subprojectNotAvailableReason);
    }

    entityType = getValueFromCache(context);
    if (entityType != null) {
      return entityType;
    }

    try {
      // Access the sub-project
      NdPromProject project = NdPromProviderUtil.getPromProject(context);
      // The subproject is looked up only when its name differs from the context project's location
      // string; a name equal to that location keeps the context project.
      if ((subprojectName != null) && (subprojectName.length() > 0)) {
        if (!project.getLocation().toString().equals(subprojectName)) {
          project = NdPromProjectUtil.lookupSubProject(project, subprojectName);
        }
      }

      // Collects every item that could not be extracted, from all passes, so the template-based
      // fallback below can search them.
      NdHashMap unextractedItems = new NdHashMap();
      NdRomSchemaManager manager = project.getRomConnectionContext().getSchemaManager();
      NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(manager);

      if (rulesetName != null) {
        NdPromEntity[] rulesets = new NdPromEntity[0];
        if (project != null) {
          NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(schemaSupport);
          // Restricts extraction to schema type 16; each extracted entity is cast to
          // NdPromSrlRuleset in the search loop below.
          extractor.setFilter(new NdPromSchemaTypeFilter(16,
              null));
          extractor.reportUnextractedItems();
          rulesets = extractor.extract(project);

          // Remember the items the extractor could not extract
          NdPromItem[] unfetchedItems = extractor.getUnextractedItems();
          for (int i = 0; i < unfetchedItems.length; i++) {
            unextractedItems.put(unfetchedItems[i], Boolean.TRUE);
          }
        }

        // The found flag is needed because ruleset still holds the last array element when no name
        // matches.
        NdPromSrlRuleset ruleset = null;
        boolean found = false;
        for (int i = 0; i < rulesets.length; i++) {
          ruleset = (NdPromSrlRuleset) rulesets[i];
          if (ruleset.getName().equals(rulesetName)) {
            found = true;
            break;
          }
        }
        if (found) {
          // Now look for the entity
          NdPromSrlParameter[] parameters = ruleset.getSrlParameters();
          for (int j = 0; j < parameters.length; j++) {
            if (entityTypeName.equals(parameters[j].getName())) {
              entityType = typeToString(parameters[j].getSrlGenericType());
              break;
            }
          }
          // An empty string, such as the one typeToString returns for a void type, counts as not
          // found and lets the search go on.
          if ((entityType == null) || (entityType.length() == 0)) {
            NdPromSrlRulesetItem[] rulesetItems = ruleset.getSrlRulesetItems();
            if (rulesetItems != null) {
              for (int i = 0; i < rulesetItems.length; i++) {
                if ((rulesetItems[i] instanceof NdPromSrlNamedObject) ||
                    (rulesetItems[i] instanceof NdPromSrlPattern) ||
                    (rulesetItems[i] instanceof NdPromSrlVariable)) {
                  if (entityTypeName.equals(((NdPromNamed) rulesetItems[i]).getName())) {
                    entityType = typeToString(((NdPromSrlTypedEntity) rulesetItems[i])
                        .getSrlGenericType());
                    break;
                  }
                }
              }
            }
          }
        }
      }

      // If the ruleset did not give a type, or no ruleset name was given, the search falls back to
      // entities of types 13, 14, 17 and 34 across the whole project.
      if ((entityType == null) || (entityType.length() == 0)) {
        NdPromEntity[] entities = new NdPromEntity[0];
        if (project != null) {
          NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(schemaSupport);
          extractor.setFilter(new NdPromEntityFilter() {
            public boolean isEntityIncluded(NdPromEntity entity) {
              int type = entity.getType();
              return (type == 13 ||
                  type == 14 ||
                  type == 17 ||
                  type == 34);
            }
          });
          extractor.reportUnextractedItems();
          entities = extractor.extract(project);

          // Remember the items the extractor could not extract
          NdPromItem[] unfetchedItems = extractor.getUnextractedItems();
          for (int i = 0; i < unfetchedItems.length; i++) {
            unextractedItems.put(unfetchedItems[i], Boolean.TRUE);
          }
        }
        for (int i = 0; i < entities.length; i++) {
          NdPromNamed entity = (NdPromNamed) entities[i];
          if ((entities[i] instanceof NdPromSrlNamedObject) ||
              (entities[i] instanceof NdPromSrlPattern) ||
              (entities[i] instanceof NdPromSrlVariable)) {
            // We're looking for non-containee types.
            if (((NdPromSrlRulesetItem) entities[i]).getContainingSrlRuleset() == null) {
              if (entityTypeName.equals(entity.getName())) {
                entityType = typeToString(((NdPromSrlTypedEntity) entities[i]).getSrlGenericType());
                break;
              }
            }
          }
          else if (entities[i] instanceof NdPromSrlReasonCodeList) {
            // A reason code list does not break the loop, so a later typed entity with the same
            // name can still replace this fixed label.
            if (entityTypeName.equals(entity.getName())) {
              entityType = "SRL Reason Code List";
            }
          }
        }
      }

      // The local lookup runs only when nothing has been found yet, including the empty-string
      // case; an exception here marks the instance's item as unextracted, so the template fallback
      // still gets to search it.
      if ((entityType == null) && supportLocalEntities()) {
        // Check if it's a local entity
        NdPromInstance instance = (NdPromInstance) context.getCurrentElement().getInstantiation();
        try {
          entityType = getLocalEntityType(context, instance.getResolvedEntity(), entityTypeName);
        }
        catch (NdRomException romError) {
          unextractedItems.put(instance.getItem(), Boolean.TRUE);
        }
      }

      // Resolves the templates of unextracted items. Each result string starts with "1" (found
      // inside the named ruleset) or "0" (found at top level), and substring(1) removes that tag;
      // for example "1int" gives "int".
      if ((entityType == null) && (unextractedItems.size() != 0)) {
        NdTemplateManager manager2 = context.getTemplateManager();
        ItemTemplateResolver templateResolver = new ItemTemplateResolver(manager2);
        boolean resolved = false;
        for (Enumeration e = unextractedItems.keys(); (!resolved) && e.hasMoreElements();) {
          NdPromItem item = (NdPromItem) e.nextElement();
          try {
            String[] typeStrings = templateResolver.resolveItems(item, schemaSupport,
                new SrlDefinitionSource(rulesetName, entityTypeName), new SrlEntityInfoProvider(
                    rulesetName, entityTypeName));
            for (int i = 0; i < typeStrings.length; i++) {
              // When a ruleset is named, a "1" result ends the search at once; a "0" result is
              // kept only as the first candidate, so a later "1" from any item can still replace
              // it.
              if ((rulesetName != null) && (typeStrings[i].charAt(0) == '1')) {
                // This is it.
                resolved = true;
                entityType = typeStrings[i].substring(1);
                break;
              }
              else if (rulesetName == null) {
                resolved = true;
                entityType = typeStrings[i].substring(1);
                break;
              }
              else if (entityType == null) {
                // This is a candidate, but not conclusive. Remember it,
                // and continue looking for a better candidate.
                entityType = typeStrings[i].substring(1);
              }
            }
          }
          catch (RuntimeException error) {
            // Runtime exceptions are rethrown, while checked failures for one item are dropped so
            // the next item can still be tried.
            throw error;
          }
          catch (Exception ex) {
            // do nothing.
          }
        }
      }

      // A missing or empty type is an error, and it is never cached, so a later call searches
      // again.
      if ((entityType == null) || (entityType.length() == 0)) {
        throw new NdTemplateException(NdStrings.formatWithOne(
            "UnableToDetermineSrlEntityType", entityTypeName));
      }
      else {
        putValueInCache(context, entityType);
      }

    }
    catch (NdRomException error) {
      throw new NdTemplateException(error);
    }
    return entityType;
  }

  /**
   * Finds the type inside the entity that holds the current instance: parameters of a functional
   * element first, then the items of a ruleset, or otherwise the variables of a ruleflow. Returns
   * null when there is no match, or when the entity is the named ruleset itself.
   */
  protected String getLocalEntityType(NdProviderContext context, NdPromEntity entity, String uniqueName) throws NdRomException, NdTemplateException {
    String entityType = null;
    if ((entity instanceof NdPromNamed) && (((NdPromNamed) entity).getName().equals(getRulesetName()))) {
      // The entity is the ruleset itself.
      return null;
    }
    if (entity instanceof NdPromGroup) {
      // A group is replaced by its source entity before the checks below, so its contents are
      // searched instead of the group itself.
      entity = NdPromProviderUtil.getSourceGroupEntity(context, (NdPromGroup) entity);
    }
    if (entity instanceof NdPromSrlFunctional) {
      // The entity is a functional element that can have parameters.
      NdPromSrlParameter[] parameters = ((NdPromSrlFunctional) entity).getSrlParameters();
      if (parameters != null) {
        for (int i = 0; i < parameters.length; i++) {
          if (uniqueName.equals(parameters[i].getName())) {
            entityType = NdPromSrlGenericTypeContentUtil.convertToString(parameters[i]
                .getSrlGenericType());
            break;
          }
        }
      }
    }
    // Ruleset items and ruleflow variables are checked only when no parameter matched; the first
    // item whose name matches is returned at once.
    if (entityType == null) {
      if (entity instanceof NdPromSrlRuleset) {
        NdPromSrlRulesetItem[] items = ((NdPromSrlRuleset) entity).getSrlRulesetItems();
        if (items != null) {
          for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof NdPromSrlNamedObject) {
              NdPromSrlNamedObject namedObject = (NdPromSrlNamedObject) items[i];
              if (uniqueName.equals(namedObject.getName())) {
                return NdPromSrlGenericTypeContentUtil.convertToString(namedObject
                    .getSrlGenericType());
              }
            }
            else if (items[i] instanceof NdPromSrlPattern) {
              NdPromSrlPattern pattern = (NdPromSrlPattern) items[i];
              if (uniqueName.equals(pattern.getName())) {
                return NdPromSrlGenericTypeContentUtil.convertToString(pattern.getSrlGenericType());
              }
            }
            else if (items[i] instanceof NdPromSrlVariable) {
              NdPromSrlVariable variable = (NdPromSrlVariable) items[i];
              if (uniqueName.equals(variable.getName())) {
                return NdPromSrlGenericTypeContentUtil.convertToString(variable.getSrlGenericType());
              }
            }
          }
        }
      }
      else {
        if (entity instanceof NdPromFlowRuleflow) {
          NdPromFlowVariable[] vars = NdPromProviderUtil.getProviderAccessibleRuleflowVariables(
              context, (NdPromFlowRuleflow) entity);
          if (vars != null) {
            for (int i = 0; i < vars.length; i++) {
              if (uniqueName.equals(vars[i].getName())) {
                return NdPromSrlGenericTypeContentUtil.convertToString(vars[i].getFlowType()
                    .getSrlGenericType());
              }
            }
          }
        }
      }
    }
    return entityType;
  }

  // By default, we'll not try to resolve type of local entities.
  protected boolean supportLocalEntities() {
    return false;
  }

  /**
   * missingArgument is called only for a null name; an empty entity argument never gets stored, so
   * it also ends up here.
   */
  private void checkEntityArgument(String entityName, NdProviderContext context) throws NdMissingArgumentException {
    if (entityName == null) {
      missingArgument("entity", context);
    }
  }

  /**
   * Tells the template resolver which content to search in the "srl" section for the given ruleset
   * and entity names; equals and hashCode let equal searches be recognised as the same.
   */
  private static class SrlDefinitionSource implements DefinitionSource {

    private String rulesetName;
    private String entityName;

    SrlDefinitionSource(String rulesetName, String entityName) {
      this.rulesetName = rulesetName;
      this.entityName = entityName;
    }

    public String getSectionName() {
      return "srl";
    }

    /**
     * Parameter matches are taken from the first "ruleset" element whose name matches; top-level
     * matches are searched in every case and put after them.
     */
    public ResolvedDefinition[] findDefinitions(NdContentContainer root) {
      // Matches inside the named ruleset come first, followed by the
      // 'named-object', 'pattern' and 'variable' elements outside of any
      // 'ruleset' or 'function' element.
      ResolvedDefinition[] rulesetParameterMatches = null;
      if (rulesetName != null) {
        NamedContentExtractor cntExt = new NamedContentExtractor();
        NdNamedContent[] rulesetNames = cntExt.findNamedContents(root, "ruleset");
        for (int i = 0; i < rulesetNames.length; i++) {
          rulesetParameterMatches = findParameterMatches(rulesetNames[i]);
          if (rulesetParameterMatches != null) {
            break;
          }
        }
      }

      // The omitted "ruleset" and "function" subtrees keep local declarations out of the top-level
      // matches, and passing null for the ruleset name gives two-element tuples tagged "0".
      ResolvedDefinition[] rulesetItemMatches = collectMatches(root, new String[] {
          "named-object",
          "pattern",
          "variable"
      }, new String[] {
          "ruleset",
          "function"
      }, null);

      ResolvedDefinition[] results;
      if (rulesetParameterMatches != null) {
        results = new ResolvedDefinition[rulesetParameterMatches.length +
            rulesetItemMatches.length];
        System.arraycopy(rulesetParameterMatches, 0, results, 0, rulesetParameterMatches.length);
        System.arraycopy(rulesetItemMatches, 0, results, rulesetParameterMatches.length,
            rulesetItemMatches.length);
      }
      else {
        results = rulesetItemMatches;
      }
      return results;
    }

    /**
     * Returns null, not an empty array, when this ruleset's name does not match, so the caller's
     * loop goes on to the next ruleset element.
     */
    private ResolvedDefinition[] findParameterMatches(NdNamedContent ruleset) {
      final String[] targetElements = {
          "named-object",
          "pattern",
          "parameter",
          "variable"
      };
      final String[] omit = {
          "parameters",
          "ruleset-body"
      };
      ResolvedDefinition[] results = null;

      // Find the ruleset name element; if it matches the sought ruleset,
      // collect the matching elements inside the ruleset.
      NamedContentExtractor cntExt = new NamedContentExtractor();
      // Searching outside "parameters" and "ruleset-body" finds the ruleset's own name element
      // rather than the name of one of its members.
      NdNamedContent[] rsNames = cntExt.findNamedContentsExcluding(ruleset, "name", omit);
      if (rsNames.length != 0) {
        TextCollector textMatcher = new TextCollector();
        try {
          rsNames[0].accept(textMatcher);
        }
        catch (NdTemplateException error) {
          // ignore
        }
        // A name that holds a placeholder counts as a match, since its text is only known at
        // resolution time; SrlEntityInfoProvider checks the resolved text later.
        if ((textMatcher.isPlaceholderFound()) ||
            (rulesetName.equals(textMatcher.getText()))) {
          results = collectMatches(ruleset, targetElements, null, rsNames[0]);
        }

      }
      return results;
    }

    /**
     * Builds one ResolvedDefinition for each target element whose first "name" child matches, or
     * holds a placeholder, and that has type content. The rulesetName parameter shadows the outer
     * field: when it is non-null the tuple is (ruleset name, name, type), otherwise (name, type),
     * and getEntityInfo tells the two apart by this element count.
     */
    private ResolvedDefinition[] collectMatches(NdContentElement root, String[] targetElements, String[] omit, NdNamedContent rulesetName) {
      NamedContentExtractor cntExt = new NamedContentExtractor();
      Enumeration targets = cntExt.findContentsByName(root, targetElements, omit).elements();
      Vector<ResolvedDefinition> elements = new Vector<ResolvedDefinition>();
      while (targets.hasMoreElements()) {
        NdNamedContent[] nameType = (NdNamedContent[]) targets.nextElement();
        for (int i = 0; i < nameType.length; i++) {
          NdNamedContent[] nameElements = cntExt.findNamedContents(nameType[i],
              "name");
          if (nameElements.length != 0) {
            TextCollector textMatcher = new TextCollector();
            try {
              nameElements[0].accept(textMatcher);
            }
            catch (NdTemplateException error) {
              // ignore
            }
            if ((textMatcher.isPlaceholderFound()) || entityName.equals(textMatcher.getText())) {
              NdNamedContent typeElement = findTypeContent(nameType[i]);
              if (typeElement != null) {
                NdNamedContent[] matchTuple;
                if (rulesetName != null) {
                  matchTuple = new NdNamedContent[] {
                      rulesetName,
                      nameElements[0],
                      typeElement
                  };
                }
                else {
                  matchTuple = new NdNamedContent[] {
                      nameElements[0],
                      typeElement
                  };
                }
                elements.addElement(new ResolvedDefinition(matchTuple));
              }
            }
          }
        }
      }
      ResolvedDefinition[] result = new ResolvedDefinition[elements.size()];
      elements.copyInto(result);
      return result;
    }

    /**
     * Prefers a direct "type" element found outside array and association subtrees, so that an
     * array's element type is not taken for the entity's own type; failing that, it returns the
     * first array element, then the first association element, or null.
     */
    private NdNamedContent findTypeContent(NdContentElement entity) {
      String[] omit = {
          "array",
          "association"
      };
      NamedContentExtractor cntExt = new NamedContentExtractor();
      NdNamedContent[] typeNames = cntExt.findNamedContentsExcluding(entity, "type", omit);
      if (typeNames.length != 0) {
        return typeNames[0];
      }

      // It's not a 'type', but it could be an 'array' or an 'association'
      NdNamedContent[] arrays = cntExt.findNamedContents(entity, "array");
      if (arrays.length != 0) {
        return arrays[0];
      }
      NdNamedContent[] assocType = cntExt.findNamedContents(entity, "association");
      if (assocType.length != 0) {
        return assocType[0];
      }

      return null;
    }

    /**
     * Uses entityName alone; this stays consistent with equals, which also requires equal entity
     * names.
     */
    public int hashCode() {
      return entityName.hashCode();
    }

    public boolean equals(Object obj) {
      if (obj == this)
        return true;
      if (obj instanceof SrlDefinitionSource) {
        SrlDefinitionSource other = (SrlDefinitionSource) obj;
        return (NdBaseObject.areEqual(rulesetName, other.rulesetName)) &&
            (NdBaseObject.areEqual(entityName, other.entityName));
      }
      else {
        return false;
      }
    }

  }

  /**
   * Checks each candidate again after placeholders are resolved, and returns a tagged type string
   * or null when the resolved names do not match.
   */
  private class SrlEntityInfoProvider implements EntityInfoProvider {

    private String rulesetName;
    private String entityName;

    SrlEntityInfoProvider(String rulesetName, String entityName) {
      this.rulesetName = rulesetName;
      this.entityName = entityName;
    }

    public String getEntityInfo(ResolvedDefinition def, PlaceholderResolver resolver) throws NdTemplateException {
      String entityInfo = null;
      int numObjs = def.getElementCount();

      // A three-element tuple is accepted only when a ruleset name was given and both the resolved
      // ruleset name and the resolved entity name match; it is tagged "1", which getEntityType
      // treats as conclusive.
      if ((rulesetName != null) && (numObjs == 3)) {
        NdContentContainer rulesetNode = (NdContentContainer) def.getElementAt(0);
        if (rulesetName.equals(resolver.extractText(rulesetNode))) {
          NdNamedContent nameNode = (NdNamedContent) def.getElementAt(1);
          if (entityName.equals(resolver.extractText(nameNode))) {
            NdNamedContent typeNode = (NdNamedContent) def.getElementAt(2);
            entityInfo = "1" + ContentTypeSpecs.formatSpecInternal(typeNode, true,
                true, resolver);
          }
        }
      }
      else if (numObjs == 2) {
        NdNamedContent nameNode = (NdNamedContent) def.getElementAt(0);
        if (entityName.equals(resolver.extractText(nameNode))) {
          NdNamedContent typeNode = (NdNamedContent) def.getElementAt(1);
          entityInfo = "0" + ContentTypeSpecs.formatSpecInternal(typeNode, true, true, resolver);
        }
      }
      return entityInfo;
    }

  }

  /**
   * Builds the type text recursively. A void or unnamed type gives "", a fixed two-dimensional
   * array of int gives "fixed array of 2 int", and an association gives "association from A to B";
   * any other generic type kind also gives "".
   */
  private String typeToString(NdPromSrlGenericType type) throws NdTemplateException {
    StringBuffer typeBuf = new StringBuffer();
    if (type instanceof NdPromSrlType) {
      // This could be a custom type, or a built-in type
      String typeName = ((NdPromSrlType) type).getName();
      if ((typeName != null) && !typeName.equals(VOID_TYPE_NAME)) {
        typeBuf.append(typeName);
      }
    }
    else if (type instanceof NdPromSrlArray) {
      NdPromSrlArray srlArray = (NdPromSrlArray) type;
      boolean fixed = srlArray.getFixed();
      if (fixed) {
        typeBuf.append(FIXED_PREFIX);
      }
      typeBuf.append(ARRAY_PREFIX);
      int dimension = srlArray.getDimension();
      // A dimension of zero or less is left out, which gives "array of int".
      if (dimension > 0) {
        typeBuf.append(Integer.toString(dimension));
        typeBuf.append(' ');
      }
      typeBuf.append(typeToString(srlArray.getSrlGenericType()));
    }
    else if (type instanceof NdPromSrlAssociation) {
      NdPromSrlAssociation srlAssoc = (NdPromSrlAssociation) type;
      typeBuf.append(ASSOCIATION_FROM_PREFIX);
      typeBuf.append(typeToString(srlAssoc.getSrlAssociationFrom().getSrlGenericType()));
      typeBuf.append(ASSOCIATION_TO_SEPARATOR);
      typeBuf.append(typeToString(srlAssoc.getSrlAssociationTo().getSrlGenericType()));
    }
    return typeBuf.toString();
  }

  /**
   * Puts the subproject selector first, with no fixed choices and an empty default, and then the
   * superclass arguments. The SRL entity argument at index 0 is made to depend on the subproject,
   * and the one at index 1 on the ruleset and the subproject, so the design tool refreshes those
   * choices when the arguments they depend on change.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
    NdDesignProviderArg[] designArgs = super.getArgumentDescriptors(context);
    Vector<NdDesignProviderArg> args = new Vector<NdDesignProviderArg>();
    NdDesignProviderSelectableArg rdfSubProjectArgDesc = new NdDesignProviderSelectableArg(
        "subproject");
    rdfSubProjectArgDesc.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
    rdfSubProjectArgDesc.setDescription(NdStrings.getString("SubProjectArgDescription"));
    rdfSubProjectArgDesc.setChoices(new String[] {});
    rdfSubProjectArgDesc.setDefaultValue("");
    args.addElement(rdfSubProjectArgDesc);
    if (designArgs != null) {
      for (int i = 0; i < designArgs.length; i++) {
        if (designArgs[i] instanceof NdDesignProviderSrlEntityArg) {
          NdDesignProviderSrlEntityArg desc = (NdDesignProviderSrlEntityArg) designArgs[i];
          if (i == 0) {
            desc.setDependentArgNames(new String[] {
                "subproject"
            });
          }
          else if (i == 1) {
            desc.setDependentArgNames(new String[] {
                "ruleset",
                "subproject"
            });
          }
        }
        args.addElement(designArgs[i]);
      }
    }
    NdDesignProviderArg[] argsf = new NdDesignProviderArg[args.size()];
    args.copyInto(argsf);
    return argsf;
  }

}
