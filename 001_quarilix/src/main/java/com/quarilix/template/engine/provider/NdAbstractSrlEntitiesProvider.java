/*
 * Base for providers that list rule-language entities, holding a static argument table and
 * per-instance state for the ruleset and include-* arguments. getDescriptor checks argument names
 * against the static argDescriptors table, getArgumentDescriptors builds the design-time
 * descriptions of the same seven arguments, and reset puts the per-instance fields back to their
 * starting values. Each of these arguments has a value, a NotAvailable flag and a Reason
 * exception, reachable only through protected accessors, so subclasses fill them and produce the
 * list itself. Content values are returned as the internal values unchanged.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Hashtable;

public abstract class NdAbstractSrlEntitiesProvider
  extends NdDefaultConstrainedListProvider
  implements NdTemplateDefItemTypes, NdDesignProvider, NdProviderArgInfo {

  /**
   * Names of the accepted provider arguments; each is a key in argDescriptors and the name of one
   * design argument built by getArgumentDescriptors.
   */
  public static final String ARG_TYPE_NAME = "type";
  public static final String ARG_RULESET_NAME = "ruleset";
  public static final String ARG_INCLUDE_OBJECTS = "include-objects";
  public static final String ARG_INCLUDE_PARAMETERS = "include-parameters";
  public static final String ARG_INCLUDE_PATTERNS = "include-patterns";
  public static final String ARG_INCLUDE_VARIABLES = "include-variables";
  public static final String ARG_INCLUDE_REASON_CODE_LISTS = "include-reasoncode-list";

  /**
   * Static and shared by all subclasses. With capacity 11 and load factor 1.0, the seven entries
   * never trigger a rehash.
   */
  private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

  static {
    // All seven arguments are registered as single-valued with the same false second flag;
    // getDescriptor accepts only these names.
    argDescriptors.put(ARG_TYPE_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_RULESET_NAME, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_OBJECTS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_PATTERNS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_VARIABLES, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_PARAMETERS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_INCLUDE_REASON_CODE_LISTS, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
  }


  /**
   * Ruleset name; null after reset, and no default is supplied here.
   */
  private String ruleset;
  /**
   * Each argument carries three fields: its value, a flag set when the value could not be
   * obtained, and the exception describing why. reset clears the flags, while the Reason fields
   * change only through their setters.
   */
  private boolean rulesetNotAvailable;
  private NdTemplateException rulesetNotAvailableReason;

  /**
   * Inclusion flags for the entity kinds; reset sets parameters, objects, patterns and variables
   * back to true.
   */
  private boolean includeParameters;
  private boolean includeParametersNotAvailable;
  private NdTemplateException includeParametersNotAvailableReason;
  private boolean includeObjects;
  private boolean includeObjectsNotAvailable;
  private NdTemplateException includeObjectsNotAvailableReason;
  private boolean includePatterns;
  private boolean includePatternsNotAvailable;
  private NdTemplateException includePatternsNotAvailableReason;
  private boolean includeVariables;
  private boolean includeVariablesNotAvailable;
  private NdTemplateException includeVariablesNotAvailableReason;
  private boolean includeReasonCodeLists;
  private boolean includeReasonCodeListsNotAvailable;
  private NdTemplateException includeReasonCodeListsNotAvailableReason;

  /**
   * Looks the descriptor up by exact argument name: "rule-set" is rejected while "ruleset" is
   * found. An unknown name raises NdUnsupportedProviderArgException whose message carries the name
   * and the runtime class name, so the error identifies the concrete subclass. A null name fails
   * inside Hashtable.get with NullPointerException before the null check is reached.
   */
  public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors.get(argName);
    if (descriptor == null) {
      throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
    }

    return descriptor;
  }

  /**
   * Fixed label, the same for every subclass and context.
   */
  public String getProviderType(NdProviderContext context) throws NdTemplateException {
    return "SRL entities provider";
  }

  /**
   * Puts the instance back to its starting state so values from an earlier use do not carry into
   * the next: no ruleset, object, pattern, variable and parameter inclusion switched on, and all
   * six NotAvailable flags cleared.
   */
  public void reset(NdProviderContext context) {
    ruleset = null;

    setIncludeObjects(true);
    setIncludePatterns(true);
    setIncludeVariables(true);
    setIncludeParameters(true);

    rulesetNotAvailable = false;
    includeParametersNotAvailable = false;
    includeObjectsNotAvailable = false;
    includePatternsNotAvailable = false;
    includeVariablesNotAvailable = false;
    includeReasonCodeListsNotAvailable = false;
  }

  /**
   * Internal values already serve as content values, so they pass through unchanged, null
   * included.
   */
  public String convertToContentValue(NdProviderContext context, String intValue) throws NdTemplateException {
    return intValue;
  }


  /**
   * Protected accessors only; subclasses use them to record parsed argument values and the reason
   * a value could not be obtained.
   */
  protected String getRuleset() {
    return ruleset;
  }

  protected void setRuleset(String ruleset) {
    this.ruleset = ruleset;
  }

  protected boolean getRulesetNotAvailable() {
    return rulesetNotAvailable;
  }

  protected void setRulesetNotAvailable(boolean rulesetNotAvailable) {
    this.rulesetNotAvailable = rulesetNotAvailable;
  }

  protected NdTemplateException getRulesetNotAvailableReason() {
    return rulesetNotAvailableReason;
  }

  protected void setRulesetNotAvailableReason(NdTemplateException rulesetNotAvailableReason) {
    this.rulesetNotAvailableReason = rulesetNotAvailableReason;
  }

  protected boolean getIncludeParameters() {
    return includeParameters;
  }

  protected void setIncludeParameters(boolean includeParameters) {
    this.includeParameters = includeParameters;
  }

  protected boolean getIncludeParametersNotAvailable() {
    return includeParametersNotAvailable;
  }

  protected void setIncludeParametersNotAvailable(boolean includeParametersNotAvailable) {
    this.includeParametersNotAvailable = includeParametersNotAvailable;
  }

  protected NdTemplateException getIncludeParametersNotAvailableReason() {
    return includeParametersNotAvailableReason;
  }

  protected void setIncludeParametersNotAvailableReason(NdTemplateException includeParametersNotAvailableReason) {
    this.includeParametersNotAvailableReason = includeParametersNotAvailableReason;
  }

  protected boolean getIncludeObjects() {
    return includeObjects;
  }

  protected void setIncludeObjects(boolean includeObjects) {
    this.includeObjects = includeObjects;
  }

  protected boolean getIncludeObjectsNotAvailable() {
    return includeObjectsNotAvailable;
  }

  protected void setIncludeObjectsNotAvailable(boolean includeObjectsNotAvailable) {
    this.includeObjectsNotAvailable = includeObjectsNotAvailable;
  }

  protected NdTemplateException getIncludeObjectsNotAvailableReason() {
    return includeObjectsNotAvailableReason;
  }

  protected void setIncludeObjectsNotAvailableReason(NdTemplateException includeObjectsNotAvailableReason) {
    this.includeObjectsNotAvailableReason = includeObjectsNotAvailableReason;
  }

  protected boolean getIncludePatterns() {
    return includePatterns;
  }

  protected void setIncludePatterns(boolean includePatterns) {
    this.includePatterns = includePatterns;
  }

  protected boolean getIncludePatternsNotAvailable() {
    return includePatternsNotAvailable;
  }

  protected void setIncludePatternsNotAvailable(boolean includePatternsNotAvailable) {
    this.includePatternsNotAvailable = includePatternsNotAvailable;
  }

  protected NdTemplateException getIncludePatternsNotAvailableReason() {
    return includePatternsNotAvailableReason;
  }

  protected void setIncludePatternsNotAvailableReason(NdTemplateException includePatternsNotAvailableReason) {
    this.includePatternsNotAvailableReason = includePatternsNotAvailableReason;
  }

  protected boolean getIncludeVariables() {
    return includeVariables;
  }

  protected void setIncludeVariables(boolean includeVariables) {
    this.includeVariables = includeVariables;
  }

  protected boolean getIncludeVariablesNotAvailable() {
    return includeVariablesNotAvailable;
  }

  protected void setIncludeVariablesNotAvailable(boolean includeVariablesNotAvailable) {
    this.includeVariablesNotAvailable = includeVariablesNotAvailable;
  }

  protected NdTemplateException getIncludeVariablesNotAvailableReason() {
    return includeVariablesNotAvailableReason;
  }

  protected void setIncludeVariablesNotAvailableReason(NdTemplateException includeVariablesNotAvailableReason) {
    this.includeVariablesNotAvailableReason = includeVariablesNotAvailableReason;
  }

  protected boolean getIncludeReasonCodeLists() {
    return includeReasonCodeLists;
  }

  protected void setIncludeReasonCodeLists(boolean includeReasonCodeLists) {
    this.includeReasonCodeLists = includeReasonCodeLists;
  }

  protected boolean getIncludeReasonCodeListsNotAvailable() {
    return includeReasonCodeListsNotAvailable;
  }

  protected void setIncludeReasonCodeListsNotAvailable(boolean includeReasonCodeListsNotAvailable) {
    this.includeReasonCodeListsNotAvailable = includeReasonCodeListsNotAvailable;
  }

  protected NdTemplateException getIncludeReasonCodeListsNotAvailableReason() {
    return includeReasonCodeListsNotAvailableReason;
  }

  protected void setIncludeReasonCodeListsNotAvailableReason(NdTemplateException includeReasonCodeListsNotAvailableReason) {
    this.includeReasonCodeListsNotAvailableReason = includeReasonCodeListsNotAvailableReason;
  }

  /**
   * Display name and description are read from string resources by key; getDisplayKey returns the
   * bare key prefix shared by those resource keys.
   */
  public String getDisplayName(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString("SrlEntitiesProviderDisplayName");
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException {
    return NdStrings.getString("SrlEntitiesProviderDescription");
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
    return "SrlEntitiesProvider";
  }

  /**
   * Builds new descriptor objects on every call, so nothing is shared between calls. The array
   * order is ruleset, type, objects, patterns, variables, reason-code lists, parameters, which
   * differs from the order the names are declared in and from the order reset uses.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
    NdDesignProviderSrlTypeArg typeArg;
    NdDesignProviderSrlEntityArg rulesetArg;
    NdDesignProviderBooleanArg objectArg;
    NdDesignProviderBooleanArg paramArg;
    NdDesignProviderBooleanArg patternArg;
    NdDesignProviderBooleanArg variableArg;
    NdDesignProviderBooleanArg reasonCodeListArg;

    // Display name and description come from resource keys that follow the same SrlEntities prefix
    // as the provider's own keys.
    typeArg = new NdDesignProviderSrlTypeArg(ARG_TYPE_NAME);
    typeArg.setDisplayName(NdStrings.getString("SrlEntitiesTypeNameArgDisplayName"));
    typeArg.setDescription(NdStrings.getString("SrlEntitiesTypeNameArgDescription"));
    // bit mask of the accepted type kinds
    typeArg.setTypeFlags(59);

    // Restricted to entities of kind "ruleset" and explicitly marked optional.
    rulesetArg = new NdDesignProviderSrlEntityArg(ARG_RULESET_NAME);
    rulesetArg.setDisplayName(NdStrings.getString("SrlEntitiesRulesetArgDisplayName"));
    rulesetArg.setDescription(NdStrings.getString("SrlEntitiesRulesetArgDescription"));
    rulesetArg.setTypes(new String[] {"ruleset"});
    rulesetArg.setMandatory(false);

    // Each include argument is built with true as its second constructor argument and marked
    // mandatory.
    objectArg = new NdDesignProviderBooleanArg(ARG_INCLUDE_OBJECTS, true);
    objectArg.setDisplayName(NdStrings.getString("SrlEntitiesIncludeObjectsArgDisplayName"));
    objectArg.setDescription(NdStrings.getString("SrlEntitiesIncludeObjectsArgDescription"));
    objectArg.setMandatory(true);

    patternArg = new NdDesignProviderBooleanArg(ARG_INCLUDE_PATTERNS, true);
    patternArg.setDisplayName(NdStrings.getString("SrlEntitiesIncludePatternsArgDisplayName"));
    patternArg.setDescription(NdStrings.getString("SrlEntitiesIncludePatternsArgDescription"));
    patternArg.setMandatory(true);

    variableArg = new NdDesignProviderBooleanArg(ARG_INCLUDE_VARIABLES, true);
    variableArg.setDisplayName(NdStrings.getString("SrlEntitiesIncludeVariablesArgDisplayName"));
    variableArg.setDescription(NdStrings.getString("SrlEntitiesIncludeVariablesArgDescription"));
    variableArg.setMandatory(true);

    reasonCodeListArg = new NdDesignProviderBooleanArg(ARG_INCLUDE_REASON_CODE_LISTS, true);
    reasonCodeListArg.setDisplayName(NdStrings.getString("SrlEntitiesIncludeReasonCodeListArgDisplayName"));
    reasonCodeListArg.setDescription(NdStrings.getString("SrlEntitiesIncludeReasonCodeListArgDescription"));
    reasonCodeListArg.setMandatory(true);

    paramArg = new NdDesignProviderBooleanArg(ARG_INCLUDE_PARAMETERS, true);
    paramArg.setDisplayName(NdStrings.getString("SrlEntitiesIncludeParametersArgDisplayName"));
    paramArg.setDescription(NdStrings.getString("SrlEntitiesIncludeParametersArgDescription"));
    paramArg.setMandatory(true);

    // rulesetArg comes first in the array even though typeArg is built first.
    return new NdDesignProviderArg[] {rulesetArg, typeArg, objectArg, patternArg, variableArg, reasonCodeListArg, paramArg};
  }

}
