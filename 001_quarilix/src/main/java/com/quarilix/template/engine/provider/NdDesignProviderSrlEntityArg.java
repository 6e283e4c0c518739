package com.quarilix.template.engine.provider;

/**
 * Provider arg that limits choices to srl entity kinds. The DESIGN_*_ENTITY strings are public
 * constants, so any change to their spelling, case or the space in "management property" reaches
 * every user of them.
 */
public class NdDesignProviderSrlEntityArg extends NdDesignProviderSingleArg {
	/**
	 * Describes the type of rules design template or folder entities in srl
	 */
	public final static String DESIGN_TEMPLATE_ENTITY = "template";

	public final static String DESIGN_FOLDER_ENTITY = "folder";

	public final static String DESIGN_SUB_PROJECT_ENTITY = "subproject";

	public final static String DESIGN_RULESET_ENTITY = "ruleset";

	public final static String DESIGN_EVENTRULE_ENTITY = "eventrule";

	public final static String DESIGN_FUNCTION_ENTITY = "function";

	public final static String DESIGN_CLASS_ENTITY = "class";

	public final static String DESIGN_ASSOCIATED_CLASS_ENTITY = "associated-class";

	public final static String DESIGN_FILTERED_CLASS_ENTITY = "filtered-class";

	public final static String DESIGN_ENUMERATION_ENTITY = "enumeration";

	public final static String DESIGN_OBJECT_ENTITY = "object";

	public final static String DESIGN_NAMED_OBJECT_ENTITY = "namedObject";

	public final static String DESIGN_REASON_CODE_LIST_ENTITY = "resonCodelist";

	public final static String DESIGN_REASON_CODE_ENTITY = "resonCode";

	public final static String DESIGN_VARIABLE_ENTITY = "variable";

	public final static String DESIGN_PATTERN_ENTITY = "pattern";

	public final static String DESIGN_PROPERTY_ENTITY = "property";

	public final static String DESIGN_METHOD_ENTITY = "method";

	public final static String DESIGN_MEMBER_ENTITY = "member";

	public final static String DESIGN_MANAGEMENT_PROPERTY_ENTITY = "management property";

	public final static String DESIGN_QUERY_ENTITY = "query";

	/**
	 * The declared entity types
	 */
	private String[] types;

	/**
	 * The arg names this provider depends on.
	 */
	private String[] dependentArgNames;

	/**
	 * Constructor
	 */
	public NdDesignProviderSrlEntityArg(String argName) {
		super(argName);
	}
	
	/**
	 * Return the declared Entity Types.
	 * 
	 * @return The declared Entity Types.
	 */
	public String[] getTypes() {
		// Returns the stored array itself, not a copy, or null if setTypes was never called.
		return types;
	}

	/**
	 * Set the declared Entity Types.
	 * 
	 * @param Types
	 *            The declared Entity Types.
	 */
	public void setTypes(String[] Types) {
		// The array is kept as passed, not copied, so later changes by the caller show through
		// here.
		this.types = Types;
	}

	/**
	 * Return them arg names this provider depends on.
	 * 
	 * @return the arg names this provider depends on.
	 */
	public String[] getDependentArgNames() {
		// Null until set. The same array is handed out, so callers should not modify it.
		return dependentArgNames;
	}

	/**
	 * Set them arg names this provider depends on.
	 * 
	 * @param dependentArgNames
	 *            The arg names this provider depends on.
	 */
	public void setDependentArgNames(String[] dependentArgNames) {
		this.dependentArgNames = dependentArgNames;
	}
}
