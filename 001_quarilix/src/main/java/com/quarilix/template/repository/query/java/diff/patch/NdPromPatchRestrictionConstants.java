/*
 * Defines the restriction codes as strings made of "X" and four digits for a group, optionally
 * followed by a hyphen and a four-digit minor number. As the names show, the X0002 group gathers
 * edit restrictions and X0003 general ones, while X0001 is the code NdPromPatchRestriction falls
 * back to. The major part of each concrete code equals one of the two group constants, which is
 * what getRestrictionMajorCode extracts.
 */
package com.quarilix.template.repository.query.java.diff.patch;

/**
 * Constants of various restrictions encountered during a Diff/Query
 * patch operation.
 *
 */
public class NdPromPatchRestrictionConstants
{
	/**
	 * Stored by NdPromPatchRestriction for any code missing from its table, and returned by
	 * getRestrictionMajorCode when no code is set.
	 */
	public static final String CODE_UNKNOWN = "X0001";  //$NON-NLS-1$
	
	/**
	 * Group codes. Each concrete code below starts with one of these two followed by a hyphen, so
	 * cutting at the hyphen gives back its group.
	 */
	public static final String CODE_EDIT = "X0002";  //$NON-NLS-1$
	public static final String CODE_GENERAL = "X0003";  //$NON-NLS-1$
	
	//***************
	// concrete values
	//***************
	//0001
	public static final String CODE_EDIT_VIRTUALENTRY = "X0002-0001";  //$NON-NLS-1$
	//0011
	public static final String CODE_EDIT_VERSIONING = "X0002-0011";  //$NON-NLS-1$
	//0012
	public static final String CODE_EDIT_VERSIONING_LOCKED = "X0002-0012";  //$NON-NLS-1$
	//0013
	public static final String CODE_EDIT_VERSIONING_NOT_LOCKED = "X0002-0013";  //$NON-NLS-1$
	//0014
	public static final String CODE_EDIT_VERSIONING_NOT_LOCKED_BY_THIS_USER = "X0002-0014";  //$NON-NLS-1$
	//0015
	public static final String CODE_EDIT_VERSIONING_ITEM_IS_VERSION = "X0002-0015";  //$NON-NLS-1$
	//0031
	public static final String CODE_EDIT_AUTHORIZATION = "X0002-0031"; //$NON-NLS-1$
	//0032
	public static final String CODE_EDIT_NOT_AUTHORIZED = "X0002-0032";  //$NON-NLS-1$
	//0051
	public static final String CODE_EDIT_FILTERED_PROXY = "X0002-0051";  //$NON-NLS-1$
	
	//0001
	public static final String CODE_GENERAL_TARGET_NOT_IN_CURRENT_PROJECT = "X0003-0001";  //$NON-NLS-1$
	//0011
	public static final String CODE_GENERAL_TARGET_IS_FIXED_ENTITY = "X0003-0011";  //$NON-NLS-1$
	//0021
	public static final String CODE_GENERAL_UNSUPPORTED_TYPE_DIFF = "X0003-0021";  //$NON-NLS-1$
	//0031
	public static final String CODE_GENERAL_XML_NODE_DIFF = "X0003-0031";  //$NON-NLS-1$
	//0041
	public static final String CODE_GENERAL_EXTERNAL_PROPERTY = "X0003-0041";  //$NON-NLS-1$
	//0051
	public static final String CODE_GENERAL_EXTERNAL_METHOD = "X0003-0051";  //$NON-NLS-1$
	//0061
	public static final String CODE_GENERAL_UNSUPPORTED_CLASS_DIFF = "X0003-0061";  //$NON-NLS-1$
	//0071
	public static final String CODE_GENERAL_FLOW_PARAMETER_DIFF = "X0003-0071";  //$NON-NLS-1$
	//0081
	public static final String CODE_GENERAL_RULEFLOW_INSTANCE_SUBFLOW = "X0003-0081";  //$NON-NLS-1$
	//0091
	public static final String CODE_GENERAL_STRUCTURED_DIFF_NO_PATCHABLE_DIFFS = "X0003-0091"; //$NON-NLS-1$
	//0101
	public static final String CODE_GENERAL_NO_EQUIVALENT_BASE_FOLDER = "X0003-0101"; //$NON-NLS-1$
	//0111
	public static final String CODE_GENERAL_MISSING_PARENT_EXTERNAL_INSTANCE = "X0003-0111"; //$NON-NLS-1$
	//0121
	public static final String CODE_GENERAL_UNSUPPORTED_MANAGEMENT_PROPERTY_DIFF = "X0003-0121"; //$NON-NLS-1$
	//0131
	public static final String CODE_GENERAL_UNSUPPORTED_FOR_METAPHOR = "X0003-0131"; //$NON-NLS-1$
}
