package com.quarilix.template.engine.provider;

/**********************************************************************
* A special subclass which a design provider can use to declare an
* argument which deals with (dependent) SRL type names
*
**********************************************************************/

public class NdDesignProviderSrlTypeArg extends NdDesignProviderSingleArg
{
	/**
	 * Each flag is a separate bit, so flags are combined with | and tested with &. NONE is 0, so
	 * testing it against any mask gives 0.
	 */
	public static final int DESIGN_ARG_TYPES_NONE			= 0x00;
	public static final int DESIGN_ARG_TYPES_BASIC			= 0x01;
	public static final int DESIGN_ARG_TYPES_CLASSES		= 0x02;
	public static final int DESIGN_ARG_TYPES_VOID			= 0x04;
	public static final int DESIGN_ARG_TYPES_COLLECTIONS	= 0x08;
	public static final int DESIGN_ARG_TYPES_FIXED_ARRAY	= 0x10;
	public static final int DESIGN_ARG_TYPES_FIXED_ARRAY_OF_N	= 0x20;

	/**
	 * 0x01 | 0x02 | 0x08 = 0x0B. VOID and both array bits are left out.
	 */
	public static final int DESIGN_ARG_DEFAULT_TYPE_FLAGS =
		DESIGN_ARG_TYPES_BASIC |
		DESIGN_ARG_TYPES_CLASSES |
		DESIGN_ARG_TYPES_COLLECTIONS;
	/**
	 * COLLECTIONS is already part of the default set, so adding it again changes nothing. The
	 * result is 0x0B | 0x10 = 0x1B.
	 */
	public static final int DESIGN_ARG_VARIABLE_TYPE_FLAGS =
		DESIGN_ARG_DEFAULT_TYPE_FLAGS |
		DESIGN_ARG_TYPES_COLLECTIONS |
		DESIGN_ARG_TYPES_FIXED_ARRAY;
	/**
	 * 0x02 | 0x08 | 0x10 = 0x1A, the same value as DESIGN_ARG_CLASS_TYPE_FLAGS. It has no basic
	 * types and no void.
	 */
	public static final int DESIGN_ARG_PATTERN_TYPE_FLAGS =
		DESIGN_ARG_TYPES_CLASSES |
		DESIGN_ARG_TYPES_COLLECTIONS |
		DESIGN_ARG_TYPES_FIXED_ARRAY;
	public static final int DESIGN_ARG_CLASS_TYPE_FLAGS =
		DESIGN_ARG_TYPES_CLASSES |
		DESIGN_ARG_TYPES_COLLECTIONS |
		DESIGN_ARG_TYPES_FIXED_ARRAY;
	/**
	 * Uses FIXED_ARRAY_OF_N rather than FIXED_ARRAY: 0x02 | 0x08 | 0x20 = 0x2A.
	 */
	public static final int DESIGN_ARG_OBJECT_TYPE_FLAGS =
		DESIGN_ARG_TYPES_CLASSES |
		DESIGN_ARG_TYPES_COLLECTIONS |
		DESIGN_ARG_TYPES_FIXED_ARRAY_OF_N;
	/**
	 * The only combined set that includes VOID: 0x01 | 0x02 | 0x08 | 0x04 | 0x10 = 0x1F.
	 */
	public static final int DESIGN_ARG_FUNCTIONAL_RETURN_TYPE_FLAGS =
		DESIGN_ARG_TYPES_BASIC |
		DESIGN_ARG_TYPES_CLASSES |
		DESIGN_ARG_TYPES_COLLECTIONS |
		DESIGN_ARG_TYPES_VOID |
		DESIGN_ARG_TYPES_FIXED_ARRAY;
	/**
	 * Property and parameter arguments share the variable set, 0x1B.
	 */
	public static final int DESIGN_ARG_PROPERTY_TYPE_FLAGS =
		DESIGN_ARG_VARIABLE_TYPE_FLAGS;

	public static final int DESIGN_ARG_PARAMETER_TYPE_FLAGS =
		DESIGN_ARG_VARIABLE_TYPE_FLAGS;

	/**
	 * Starts at 0 (DESIGN_ARG_TYPES_NONE) until setTypeFlags is called. The constructor does not
	 * apply DESIGN_ARG_DEFAULT_TYPE_FLAGS.
	 */
	private int typeFlags;
	/**
	 * Null until set, meaning no argument depends on this one.
	 */
	private String dependentArgName;

/**********************************************************************
* Create a design provider argument descriptor which deals
*   with SRL type names.
*
* @param	pName	the argument name
**********************************************************************/
	public NdDesignProviderSrlTypeArg(String pName)
	{
		super(pName);
	}

/**********************************************************************
* Return the type flags.  The possible type flags are:
*	<blockquote><dl>
*	<dt>DESIGN_ARG_TYPES_NONE <dd>no types
*	<dt>DESIGN_ARG_TYPES_BASIC <dd>basic types only
*	<dt>DESIGN_ARG_TYPES_CLASSES <dd>class types only
*	<dt>DESIGN_ARG_TYPES_VOID <dd>void type only
*	<dt>DESIGN_ARG_TYPES_COLLECTIONS <dd>collection types only
*	<dt>DESIGN_ARG_TYPES_FIXED_ARRAY <dd>fixed size array types only
*	<dt>DESIGN_ARG_TYPES_FIXED_ARRAY_OF_N <dd>fixed size array of "N"
*	<dt>DESIGN_ARG_DEFAULT_TYPE_FLAGS <dd>basic, class and collection types
*	<dt>DESIGN_ARG_VARIABLE_TYPE_FLAGS <dd>basic, class, collection and
*		fixed size array types
*	</dl></blockquote>
*
*  The "none" and "void" types are omitted from the default and
*  variable type flags.
*
* @return	the type flags
**********************************************************************/
	public int getTypeFlags()
	{
		return typeFlags;
	}

/**********************************************************************
* Set the type flags.
*
* @param	pFlags	the type flags
**********************************************************************/
	public void setTypeFlags(int pFlags)
	{
		// Stored as given. Nothing checks that only the defined bits are set.
		typeFlags = pFlags;
	}

/**********************************************************************
* Return the name of the argument which depends on this attribute.
* If not null, the value of the dependent argument is restricted.
*
* @return	the dependent argument name, or null
**********************************************************************/
	public String getDependentArgName()
	{
		return dependentArgName;
	}

/**********************************************************************
* Set the name of the argument which depends on this attribute's
* value.
*
* @param	pName	the dependent argument name, or null
**********************************************************************/
	public void setDependentArgName(String pName)
	{
		dependentArgName = pName;
	}
}
