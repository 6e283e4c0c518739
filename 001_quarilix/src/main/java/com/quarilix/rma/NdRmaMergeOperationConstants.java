/*
 * String constants for reading merge restriction details from XML and for classifying why a
 * difference cannot be merged. The set has one element name, four attribute names, three category
 * codes, and detailed codes grouped under the edit and general categories. Each detailed code is
 * its category code followed by a hyphen and a four-digit suffix.
 */
package com.quarilix.rma;

/**
 * Constants describing merge restrictions of
 * NdRmaComparisonQueryResultDiffItemData objects.
 */

public interface NdRmaMergeOperationConstants
{
  // XML elements and attributes used to query the restriction info:
  public static final String MERGE_RESTRICTION_ELEM = "MergeRestriction";
  public static final String MERGE_RESTRICTION_ISMERGEABLE_ATTR = "isMergeable";
  public static final String MERGE_RESTRICTION_TYPE_ATTR = "restrictionType";
  public static final String MERGE_RESTRICTION_CODE_ATTR = "restrictionCode";
  public static final String MERGE_RESTRICTION_MESSAGE_ATTR = "restrictionMessage";
  
  // RESTRICTION CATEGORIES
  public static final String RESTRICTION_TYPE_EDIT = "X0002";
  public static final String RESTRICTION_TYPE_GENERAL = "X0003";
  /**
   * This category has no detailed codes in this interface; the two other categories are the only
   * ones with sub-codes below.
   */
  public static final String RESTRICTION_TYPE_UNKNOWN = "X0001";

  // EDITABILITY RESTRICTIONS
  public static final String EDIT_RESTRICTION_VIRTUALENTRY = "X0002-0001";
  /**
   * Every editability code carries the X0002 prefix of RESTRICTION_TYPE_EDIT, so the category of a
   * code can be read from the text before the hyphen; for example, X0002-0031 falls under X0002.
   */
  public static final String EDIT_RESTRICTION_VERSIONING = "X0002-0011";
  public static final String EDIT_RESTRICTION_VERSIONING_LOCKED = "X0002-0012";
  public static final String EDIT_RESTRICTION_VERSIONING_NOT_LOCKED = "X0002-0013";
  public static final String EDIT_RESTRICTION_VERSIONING_NOT_LOCKED_BY_THIS_USER = "X0002-0014";
  public static final String EDIT_RESTRICTION_VERSIONING_ITEM_IS_VERSION = "X0002-0015";
  public static final String EDIT_RESTRICTION_AUTHORIZATION = "X0002-0031";
  public static final String EDIT_RESTRICTION_NOT_AUTHORIZED = "X0002-0032";
  public static final String EDIT_RESTRICTION_FILTERED_PROXY = "X0002-0051";
  
  // GENERAL RESTRICTIONS
  public static final String GENERAL_RESTRICTION_TARGET_NOT_IN_CURRENT_PROJECT = "X0003-0001";
  /**
   * Every general code carries the X0003 prefix of RESTRICTION_TYPE_GENERAL.
   */
  public static final String GENERAL_RESTRICTION_TARGET_IS_FIXED_ENTITY = "X0003-0011";
  public static final String GENERAL_RESTRICTION_UNSUPPORTED_TYPE_DIFF = "X0003-0021";
  public static final String GENERAL_RESTRICTION_XML_NODE_DIFF = "X0003-0031";
  public static final String GENERAL_RESTRICTION_EXTERNAL_PROPERTY = "X0003-0041";
  public static final String GENERAL_RESTRICTION_EXTERNAL_METHOD = "X0003-0051";
  public static final String GENERAL_RESTRICTION_UNSUPPORTED_CLASS_DIFF = "X0003-0061";
  public static final String GENERAL_RESTRICTION_FLOW_PARAMETER_DIFF = "X0003-0071";
  public static final String GENERAL_RESTRICTION_RULEFLOW_INSTANCE_SUBFLOW = "X0003-0081";
  public static final String GENERAL_RESTRICTION_STRUCTURED_DIFF_NO_MERGEABLE_DIFFS = "X0003-0091";
  
  /**
   * No two constants share a value, so a code names a single restriction; a new code should stay
   * unique under its category prefix.
   */
  public static final String GENERAL_RESTRICTION_NO_EQUIVALENT_BASE_FOLDER = "X0003-0101";
  public static final String GENERAL_RESTRICTION_MISSING_PARENT_EXTERNAL_INSTANCE = "X0003-0111";
  public static final String GENERAL_RESTRICTION_UNSUPPORTED_MANAGEMENT_PROPERTY_DIFF = "X0003-0121";
}
