/*
 * Holds string constants naming the SmartForms support library project and its folder, plus the
 * folders, names and full paths of the ruleset and resource templates.
 */
package com.quarilix.smartforms;

/**
 * Folder, name and path constants of the SmartForms support library templates.
 */
public interface NdSmartFormsTemplateConstants {
	
	public static final String SF_SUPPORT_PROJECT_FOLDER =
		"SmartForms Support Library Folder";
	
	public static final String SF_SUPPORT_PROJECT =
		"SmartForms Support Library";
	
	/**
	 * Both template folders start with SF_SUPPORT_PROJECT_FOLDER as literal text, so renaming that
	 * folder means editing four path strings.
	 */
	public static final String SF_RULESET_TEMPLATES_FOLDER =
		"SmartForms Support Library Folder/Ruleset Support/Ruleset Templates";
	
	public static final String SF_RULESET_TEMPLATE_NAME =
		"Ruleset Template";
	
	/**
	 * Equals SF_RULESET_TEMPLATES_FOLDER plus "/" plus SF_RULESET_TEMPLATE_NAME; keep all three in
	 * step.
	 */
	public static final String SF_RULESET_TEMPLATE_PATH =
		"SmartForms Support Library Folder/Ruleset Support/Ruleset Templates/Ruleset Template";
	
	public static final String SF_RESOURCE_TEMPLATES_FOLDER =
		"SmartForms Support Library Folder/Resource Support/Resource Templates";
	
	public static final String SF_RESOURCE_TEMPLATE_NAME =
		"Resource Templates";
	
	/**
	 * Same pattern of folder plus "/" plus name, where the name repeats the folder's last segment.
	 */
	public static final String SF_RESOURCE_TEMPLATE_PATH =
		"SmartForms Support Library Folder/Resource Support/Resource Templates/Resource Templates";
}
