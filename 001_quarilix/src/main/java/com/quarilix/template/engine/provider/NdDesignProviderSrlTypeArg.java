package com.quarilix.template.engine.provider;

/**
 * The srl provider arg that has a type.
 */
public class NdDesignProviderSrlTypeArg extends NdDesignProviderSingleArg {

	/**
	 * Describes the kind of argument types the provider should return.
	 */
	public final static int DESIGN_ARG_TYPES_NONE = 0;

	/**
	 * Each kind has its own bit (1, 2, 4, 8, 16, 32), so kinds combine with | and are tested with
	 * &. A new kind needs the next unused power of two.
	 */
	public final static int DESIGN_ARG_TYPES_BASIC = 1;

	public final static int DESIGN_ARG_TYPES_CLASSES = 2;

	public final static int DESIGN_ARG_TYPES_VOID = 4;

	public final static int DESIGN_ARG_TYPES_COLLECTIONS = 8;
	
	public final static int DESIGN_ARG_TYPES_FIXED_ARRAY = 16;

	public final static int DESIGN_ARG_TYPES_FIXED_ARRAY_OF_N = 32;

	/**
	 * 1 | 2 | 8 = 11: basic, classes and collections, with no void or arrays.
	 */
	public final static int DESIGN_ARG_DEFAULT_TYPE_FLAGS = DESIGN_ARG_TYPES_BASIC
			| DESIGN_ARG_TYPES_CLASSES | DESIGN_ARG_TYPES_COLLECTIONS;

	public final static int DESIGN_ARG_VARIABLE_TYPE_FLAGS = DESIGN_ARG_TYPES_BASIC
			| DESIGN_ARG_TYPES_CLASSES | DESIGN_ARG_TYPES_COLLECTIONS
			| DESIGN_ARG_TYPES_FIXED_ARRAY;

	/**
	 * 2 | 8 | 16 = 26, the same value as the class flags, so basic types are left out.
	 */
	public final static int DESIGN_ARG_PATTERN_TYPE_FLAGS =
		DESIGN_ARG_TYPES_CLASSES | DESIGN_ARG_TYPES_COLLECTIONS
				| DESIGN_ARG_TYPES_FIXED_ARRAY;
	
	/**
	 * The type flags - combination of the flags above.
	 */
	public final static int DESIGN_ARG_CLASS_TYPE_FLAGS = DESIGN_ARG_TYPES_CLASSES
			| DESIGN_ARG_TYPES_COLLECTIONS
			| DESIGN_ARG_TYPES_FIXED_ARRAY;

	/**
	 * 2 | 8 | 32 = 42. This is the only set that uses FIXED_ARRAY_OF_N in place of FIXED_ARRAY.
	 */
	public final static int DESIGN_ARG_OBJECT_TYPE_FLAGS = DESIGN_ARG_TYPES_CLASSES
			| DESIGN_ARG_TYPES_COLLECTIONS
			| DESIGN_ARG_TYPES_FIXED_ARRAY_OF_N;

	/**
	 * 1 | 2 | 4 | 8 | 16 = 31. This is the only set that admits void.
	 */
	public final static int DESIGN_ARG_FUNCTIONAL_RETURN_TYPE_FLAGS = DESIGN_ARG_TYPES_BASIC
			| DESIGN_ARG_TYPES_CLASSES | DESIGN_ARG_TYPES_COLLECTIONS
			| DESIGN_ARG_TYPES_VOID | DESIGN_ARG_TYPES_FIXED_ARRAY;

	public final static int DESIGN_ARG_PROPERTY_TYPE_FLAGS = DESIGN_ARG_TYPES_BASIC
			| DESIGN_ARG_TYPES_CLASSES | DESIGN_ARG_TYPES_COLLECTIONS
			| DESIGN_ARG_TYPES_FIXED_ARRAY;
	
	public final static int DESIGN_ARG_PARAMETER_TYPE_FLAGS = DESIGN_ARG_TYPES_BASIC
			| DESIGN_ARG_TYPES_CLASSES | DESIGN_ARG_TYPES_COLLECTIONS
			| DESIGN_ARG_TYPES_FIXED_ARRAY;


	/**
	 * The type flags for the provider arg.
	 */
	private int typeFlags;
	
	/**
	 * Constructor 
	 */
	public NdDesignProviderSrlTypeArg(String argName) {
		super(argName);
	}

	/**
	 * Return the type flags for the provider arg.
	 * 
	 * @return the type flags for the provider arg.
	 */
	public int getTypeFlags() {
		return typeFlags;
	}

	/**
	 * Set the type flags for the provider arg.
	 * 
	 * @param typeFlags
	 *            the type flags to set
	 */
	public void setTypeFlags(int typeFlags) {
		// Any | of the bits above is accepted as given. Until this is called the value is 0, the
		// same as DESIGN_ARG_TYPES_NONE.
		this.typeFlags = typeFlags;
	}
}
