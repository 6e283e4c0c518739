/*
 * Adds two plural comparison operators to the standard type operators. "pl-equal-to" and
 * "pl-different-from" map to localized display strings and to the content texts "is one of" and
 * "is none of". Each conversion asks the superclass first and uses these tables only when the
 * superclass returns null. As a result, standard tokens keep their superclass meaning.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdTypeOperatorsProvider;

import java.util.Enumeration;
import java.util.Hashtable;

public class NdPromSrlManPropTestTypeOperatorsProvider extends NdTypeOperatorsProvider
{
	private static final String PL_EQUAL_TO = "pl-equal-to";
	private static final String PL_DIFFERENT_FROM = "pl-different-from";
	private static final String IS_ONE_OF = "is one of";
	private static final String IS_NONE_OF = "is none of";

	/**
	 * The tables map each operator key to its display string and to its content text. Both tables
	 * use the keys that the operators array lists.
	 */
	private Hashtable displayValues;
	private Hashtable contentValues;
	private String [] operators = new String [2];

	public NdPromSrlManPropTestTypeOperatorsProvider ()
	{
		operators [0] = PL_EQUAL_TO;
		operators [1] = PL_DIFFERENT_FROM;

		displayValues = new Hashtable ();
		displayValues.put (PL_EQUAL_TO, NdStrings.getString ("EqualToPlural"));
		displayValues.put (PL_DIFFERENT_FROM, NdStrings.getString ("DifferentFromPlural"));

		contentValues = new Hashtable ();
		contentValues.put (PL_EQUAL_TO, IS_ONE_OF);
		contentValues.put (PL_DIFFERENT_FROM, IS_NONE_OF);
	}

	/**
	 * Searches the display table in reverse, stopping at the first entry whose value equals the
	 * given display value. A null input, or no match, gives null.
	 */
	private String findKeyByDisplayValue (Object displayValue)
	{
		String foundKey = null;
		if (null != displayValue) {
			for (Enumeration keys = this.displayValues.keys ();
				keys.hasMoreElements () && null == foundKey; )
			{
				Object keyCandidate = keys.nextElement ();
				if (displayValue.equals (this.displayValues.get (keyCandidate)))
					foundKey = (String) keyCandidate;
			}
		}
		return foundKey;			
	}

	public String convertFromDisplayValue (NdProviderContext context, Object displayValue)
		throws NdTemplateException
	{
		String retVal = super.convertFromDisplayValue (context, displayValue);
		if (null == retVal)
			retVal = findKeyByDisplayValue (displayValue);
		return retVal;
	}

	public Object convertToDisplayValue (NdProviderContext context, String internalValue)
		throws NdTemplateException
	{
		Object retVal = super.convertToDisplayValue (context, internalValue);
		if (null == retVal)
			retVal = displayValues.get (internalValue);
		return retVal;
	}

	public String convertToContentValue (NdProviderContext context, String typeNameToken)
		throws NdTemplateException
	{
		String retVal = super.convertToContentValue (context, typeNameToken);
		if (null == retVal)
			retVal = (String) contentValues.get (typeNameToken);
		return retVal;
	}

	public String [] getAllowedInstantiationValues (NdProviderContext context)
		throws NdTemplateException
	{
		String [] standardValues = super.getAllowedInstantiationValues (context);

		// The two plural operators are appended after the standard values. For example, 4 standard
		// values give 6 entries. This relies on the superclass returning a non-null array.
		String[] retVal = new String [standardValues.length + operators.length];
		System.arraycopy (standardValues, 0, retVal, 0, standardValues.length);
		System.arraycopy (operators, 0, retVal, standardValues.length, operators.length);
		return retVal;
	}

	public boolean validateInstantiationValue (NdProviderContext context, String typeNameToken)
		throws NdTemplateException
	{
		boolean retVal = super.validateInstantiationValue (context, typeNameToken);
		if (!retVal) {
			// A token the superclass rejects is still valid when it exactly matches one of the two
			// operator keys, with letter case significant.
			for (int o = 0; o < operators.length; o++) {
				if (operators [o].equals (typeNameToken)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
}
