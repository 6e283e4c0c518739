/*
 * Holds a restriction code and message reported during patching, normalising both when
 * constructed. The static table lists the codes from NdPromPatchRestrictionConstants that are
 * accepted, and the constructor stores CODE_UNKNOWN for any code not found there. A null or blank
 * message is stored as the empty string. getRestrictionMajorCode derives the group part of the
 * stored code by cutting it at the first hyphen.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.test.NdAssert;

import java.util.Hashtable;

/**
 * This object represents a restriction encountered during the patch process.
 *
 */
public class NdPromPatchRestriction
{
	/**
	 * Keys are the accepted codes; the values just repeat the keys, and only containsKey is ever
	 * consulted.
	 */
	private static Hashtable validCodes = new Hashtable();
	
	/**
	 * Filled once when the class loads. A constant added to NdPromPatchRestrictionConstants but
	 * not put here is rejected by the constructor and stored as CODE_UNKNOWN.
	 */
	static
	{
		//initialize valid codes
		validCodes.put(NdPromPatchRestrictionConstants.CODE_UNKNOWN,NdPromPatchRestrictionConstants.CODE_UNKNOWN);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT,NdPromPatchRestrictionConstants.CODE_EDIT);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL,NdPromPatchRestrictionConstants.CODE_GENERAL);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_VIRTUALENTRY,NdPromPatchRestrictionConstants.CODE_EDIT_VIRTUALENTRY);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING,NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_LOCKED,NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_LOCKED);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_NOT_LOCKED,NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_NOT_LOCKED);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_NOT_LOCKED_BY_THIS_USER,NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_NOT_LOCKED_BY_THIS_USER);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_ITEM_IS_VERSION,NdPromPatchRestrictionConstants.CODE_EDIT_VERSIONING_ITEM_IS_VERSION);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_AUTHORIZATION,NdPromPatchRestrictionConstants.CODE_EDIT_AUTHORIZATION);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_NOT_AUTHORIZED,NdPromPatchRestrictionConstants.CODE_EDIT_NOT_AUTHORIZED);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_TARGET_NOT_IN_CURRENT_PROJECT,NdPromPatchRestrictionConstants.CODE_GENERAL_TARGET_NOT_IN_CURRENT_PROJECT);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_TARGET_IS_FIXED_ENTITY,NdPromPatchRestrictionConstants.CODE_GENERAL_TARGET_IS_FIXED_ENTITY);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_TYPE_DIFF,NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_TYPE_DIFF);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_XML_NODE_DIFF,NdPromPatchRestrictionConstants.CODE_GENERAL_XML_NODE_DIFF);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_EXTERNAL_PROPERTY,NdPromPatchRestrictionConstants.CODE_GENERAL_EXTERNAL_PROPERTY);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_EXTERNAL_METHOD,NdPromPatchRestrictionConstants.CODE_GENERAL_EXTERNAL_METHOD);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_CLASS_DIFF,NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_CLASS_DIFF);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_FLOW_PARAMETER_DIFF,NdPromPatchRestrictionConstants.CODE_GENERAL_FLOW_PARAMETER_DIFF);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_RULEFLOW_INSTANCE_SUBFLOW,NdPromPatchRestrictionConstants.CODE_GENERAL_RULEFLOW_INSTANCE_SUBFLOW);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_EDIT_FILTERED_PROXY,NdPromPatchRestrictionConstants.CODE_EDIT_FILTERED_PROXY);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_STRUCTURED_DIFF_NO_PATCHABLE_DIFFS,NdPromPatchRestrictionConstants.CODE_GENERAL_STRUCTURED_DIFF_NO_PATCHABLE_DIFFS);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_NO_EQUIVALENT_BASE_FOLDER,NdPromPatchRestrictionConstants.CODE_GENERAL_NO_EQUIVALENT_BASE_FOLDER);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_MISSING_PARENT_EXTERNAL_INSTANCE,NdPromPatchRestrictionConstants.CODE_GENERAL_MISSING_PARENT_EXTERNAL_INSTANCE);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_MANAGEMENT_PROPERTY_DIFF,NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_MANAGEMENT_PROPERTY_DIFF);
		validCodes.put(NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_FOR_METAPHOR,NdPromPatchRestrictionConstants.CODE_GENERAL_UNSUPPORTED_FOR_METAPHOR);
	}
	
	private String restrictionCode;
	private String restrictionMessage;
	
	/**
	 * Constructs an instance with the specified code and message.
	 * @param code the code.
	 * @param message the message.
	 */
	public NdPromPatchRestriction(String code, String message)
	{
		// For example, "X0002-9999" is not in the table, so the restriction stores "X0001" in its
		// place.
		if (!isValidCode(code))
			restrictionCode = NdPromPatchRestrictionConstants.CODE_UNKNOWN;
		else
			restrictionCode = code;
		// A message of only whitespace, such as "  ", becomes the empty string; any other message
		// is kept as given, untrimmed.
		if (message == null || message.trim().length() == 0)
			message = ""; //$NON-NLS-1$
		restrictionMessage = message;
	}
	
	/**
	 * Determines whether the specified code is a valid NdPromPatchRestrictionConstants value.
	 * @param code the code.
	 * @return true if it is a valid value.
	 */
	public boolean isValidCode(String code)
	{
		// An instance method, but it reads only the shared static table, so every instance gives
		// the same answer for a code.
		return validCodes.containsKey(code);
	}
	
	/**
	 * If the code contains the pattern [MAJOR-MINOR] (= MAJOR-CODE hyphen MINOR-CODE),
	 * this method returns MAJOR-CODE otherwise the code as-is.
	 * @return MAJOR-CODE section of the restriction code.
	 */
	public String getRestrictionMajorCode()
	{
		String retVal = null;
		if (restrictionCode != null)
		{
			int hyphenIndex = restrictionCode.indexOf("-"); //$NON-NLS-1$
			// For "X0003-0091" the hyphen is at index 5, giving "X0003"; "X0002" has no hyphen and
			// is returned whole.
			retVal = hyphenIndex != -1 ? restrictionCode.substring(0, hyphenIndex) : restrictionCode;
			// Each accepted code has a major part of five characters beginning with "X", so this
			// check holds for any code the constructor can store.
			NdAssert.assertTrue(retVal.length() == 5 && retVal.substring(0,1).equals("X")); //$NON-NLS-1$
		}
		else
			retVal = NdPromPatchRestrictionConstants.CODE_UNKNOWN;
		return retVal;
	}
	
	/**
	 * Retrieve the restriction code.
	 * @return the code.
	 */
	public String getRestrictionCode() { return restrictionCode; }
	
	/**
	 * Retrieve the restriction message.
	 * @return the message.
	 */
	public String getRestrictionMessage() { return restrictionMessage; }
}
