package com.quarilix.template.engine.provider;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;

/**
 * A class that represent a common implementation of value providers
 * that use operators sets (Look-up for correct use of operators and 
 * conversion of operators between their names, content values and
 * display values).
 */
abstract public class NdOperatorsProvider extends NdDefaultConstrainedListProvider {
	
	/**
	 * Holds the three names of one operator. The content name is fetched from MessageTable once,
	 * when the operator is constructed.
	 */
	public static class Operator {
		public Operator(int symConst,String instantiationName,String displayName) {
			srlName = MessageTable.lookup(symConst);
			this.instantiationName = instantiationName;
			this.displayName = displayName;
		}
		
		/** The instantiation name of the operator. */
		private String instantiationName;
		/** The SRL name of the operator. Used as the content value */
		private String srlName;
		/** The display name of the operator. Used as the display value */
		private String displayName;
				
		public String getInstantiationName(){
			return instantiationName;
		}
		public String getSrlName(){
			return srlName;
		}
		public String getDisplayName(){
			return displayName;
		}
	}
	
	/** A list of operator names. */
	private String[] operatorNames = new String[0];
	/** A set of value candidates for display - a
	 * mapping between the operator's name and its display value. */
	private Hashtable displayValues;
	/** A set of value candidates for the content - a
	 * mapping between the operator's name and its content value. */
	private Hashtable contentValues = new Hashtable();
	/** A mapping between compatibility aliases and their new names */
	private Hashtable compatibilityAliases;
	
	public NdOperatorsProvider() {
		displayValues = new Hashtable();
		compatibilityAliases = new Hashtable(); 
	}
	
	/** @return the general type of the provider */
	public String getProviderType(NdProviderContext context) 
		throws NdTemplateException {
		// Fixed text, not localized.
		return "Value list provider"; //$NON-NLS-1$
	}
	
	/**
	 * Appends a new operator entry to the operator list 
	 * @param name - the name of the operator (Used as instantiation name)   
	 * @param srlName - the name of the operator (Used as content value)   
	 * @param displayName - the (localized) name of the operator (Used as 
	 * instantiation display value)    
	 */
	protected void addOperator (String name, String srlName, String displayName) {
		// The array grows by one per call and keeps insertion order, which is the order offered to
		// the user. Adding the same name twice lists it twice, while the maps keep only the later
		// values.
		String[] tempStringArray = new String[operatorNames.length + 1];
		System.arraycopy(operatorNames, 0, tempStringArray, 0, operatorNames.length);
		tempStringArray[operatorNames.length] = name;
		// Hashtable rejects nulls, so srlName and displayName must be non-null. A failing put
		// throws before operatorNames is replaced, so the list never names an operator missing
		// from the maps.
		contentValues.put(name, srlName);		
		displayValues.put(name, displayName);
		operatorNames = tempStringArray;		
	}

	/**
	 * Register an old operator name as a compatibility name of an operator by 
	 * its new name. That way, it would still work with existing instantiations 
	 * and templates. However, it is not listed among the allowed instantiation values. 
	 * 
	 * @param	compatibilityName - the operator's old name
	 * @param	newName - the operator's current name
	 */
	protected void addCompatibilityOperator (
		String compatibilityName, String newName) {
		// newName must already be registered through addOperator. Hashtable rejects null values,
		// so an unknown newName makes these puts throw NullPointerException.
		contentValues.put(compatibilityName,contentValues.get(newName));
		displayValues.put(compatibilityName,displayValues.get(newName));
		// The alias gets content and display values but is never added to operatorNames.
		// Validation and conversion accept it, yet getAllowedInstantiationValues never offers it.
		compatibilityAliases.put(compatibilityName, newName);
	}

	/**
	 * Creates an operator entry according to a symbolic message constant
	 * @param symConst - the symbolic message constant of an operator string
	 */
	protected void addOperator (int symConst) {
		// The message is looked up before the switch, even for constants the switch ignores.
		String srlName = MessageTable.lookup(symConst);
		switch (symConst) {
		case 1500:
			addOperator ("exactly-matches", srlName, NdStrings.getString("ExactlyMatches")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1501:
			addOperator ("ci-exactly-matches", srlName, NdStrings.getString("CiExactlyMatches")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1502:
			addOperator ("does-not-exactly-match", srlName, NdStrings.getString("DoesNotExactlyMatch")); //$NON-NLS-1$ //$NON-NLS-2$		
			break;
		case 1503:
			addOperator ("ci-does-not-exactly-match", srlName, NdStrings.getString("CiDoesNotExactlyMatch")); //$NON-NLS-1$ //$NON-NLS-2$	
			break;	
		case 1504:
			addOperator ("contains-match", srlName, NdStrings.getString("ContainsMatch")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1505:
			addOperator ("ci-contains-match", srlName, NdStrings.getString("CiContainsMatch")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1506:
			addOperator ("does-not-contain-match", srlName, NdStrings.getString("DoesNotContainMatch")); //$NON-NLS-1$ //$NON-NLS-2$	
			break;
		case 1507:
			addOperator ("ci-does-not-contain-match", srlName, NdStrings.getString("CiDoesNotContainMatch")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 343:
			addOperator ("greater-than", srlName, NdStrings.getString("GreaterThan")); //$NON-NLS-1$ //$NON-NLS-2$	
			break;
		case 1151:
			addOperator ("ci-greater-than", srlName, NdStrings.getString("CiGreaterThan")); //$NON-NLS-1$ //$NON-NLS-2$			
			break;
		case 383:
			addOperator ("greater-than-or-equal-to", srlName, NdStrings.getString("GreaterThanOrEqualTo")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1202:
			addOperator ("ci-greater-than-or-equal-to", srlName, NdStrings.getString("CiGreaterThanOrEqualTo")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 341:
			addOperator ("larger-than", srlName, NdStrings.getString("LargerThan")); //$NON-NLS-1$ //$NON-NLS-2$	
			break;
		case 1152:
			addOperator ("ci-larger-than", srlName, NdStrings.getString("CiLargerThan")); //$NON-NLS-1$ //$NON-NLS-2$			
			break;
		case 381:
			addOperator ("larger-than-or-equal-to", srlName, NdStrings.getString("LargerThanOrEqual")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1203:
			addOperator ("ci-larger-than-or-equal-to", srlName, NdStrings.getString("CiLargerThanOrEqualTo")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 311:
			addOperator ("different-from", srlName, NdStrings.getString("DifferentFrom"));			 //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1027:
			addOperator ("ci-different-from", srlName, NdStrings.getString("CiDifferentFrom"));			 //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 320:
			addOperator ("less-than", srlName, NdStrings.getString("LessThan")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1052:
			addOperator ("ci-less-than", srlName, NdStrings.getString("CiLessThan")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 360:
			addOperator ("less-than-or-equal-to", srlName, NdStrings.getString("LessThanOrEqualTo")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1103:
			addOperator ("ci-less-than-or-equal-to", srlName, NdStrings.getString("CiLessThanOrEqualTo")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 321:
			addOperator ("smaller-than", srlName, NdStrings.getString("SmallerThan")); //$NON-NLS-1$ //$NON-NLS-2$								
			break;	
		case 1058:
			addOperator ("ci-smaller-than", srlName, NdStrings.getString("CiSmallerThan")); //$NON-NLS-1$ //$NON-NLS-2$								
			break;	
		case 361:
			addOperator ("smaller-than-or-equal-to", srlName, NdStrings.getString("SmallerThanOrEqual")); //$NON-NLS-1$ //$NON-NLS-2$								
			break;
		case 1108:
			addOperator ("ci-smaller-than-or-equal-to", srlName, NdStrings.getString("CiSmallerThanOrEqualTo")); //$NON-NLS-1$ //$NON-NLS-2$								
			break;
		case 362:
			addOperator ("earlier-than-or-equal", srlName, NdStrings.getString("EarlierThanOrEqual")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 382:
			addOperator ("later-than-or-equal", srlName, NdStrings.getString("LaterThanOrEqual")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 322:
			addOperator ("earlier-than", srlName, NdStrings.getString("EarlierThan")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 342:
			addOperator ("later-than", srlName, NdStrings.getString("LaterThan")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
			
		case 26:
			addOperator ("starts-with",		srlName, NdStrings.getString("StartsWith")); //$NON-NLS-1$ //$NON-NLS-2$ 		
			break;
		case 260:
			addOperator ("does-not-start-with",	srlName, NdStrings.getString("DoesNotStartWith")); //$NON-NLS-1$ //$NON-NLS-2$
			break;				
		case 27:
			addOperator ("ends-with",		srlName, NdStrings.getString("EndsWith")); //$NON-NLS-1$ //$NON-NLS-2$ 		
			break;
		case 261:				
			addOperator ("does-not-end-with",	srlName, NdStrings.getString("DoesNotEndWith")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 28:
			addOperator ("contains",		srlName, NdStrings.getString("Contains")); //$NON-NLS-1$ //$NON-NLS-2$		
			break;
		case 301:
			addOperator ("equal-to",		srlName, NdStrings.getString("EqualTo")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 29:    	    	    	  
			addOperator ("contained-in",	srlName, NdStrings.getString("ContainedIn")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 700:
			addOperator ("ci-starts-with",		srlName, NdStrings.getString("CiStartsWith")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 713:
			addOperator ("ci-does-not-start-with",		srlName, NdStrings.getString("CiDoesNotStartWith")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 701:
			addOperator ("ci-ends-with",	srlName, NdStrings.getString("CiEndsWith")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 714:
			addOperator ("ci-does-not-end-with",	srlName, NdStrings.getString("CiDoesNotEndWith")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 702:
			addOperator ("ci-contains",		srlName, NdStrings.getString("CiContains")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 1001:
			addOperator ("ci-equal-to",		srlName, NdStrings.getString("CiEqualTo")); //$NON-NLS-1$ //$NON-NLS-2$			
			break;
		case 709:
			addOperator ("ci-contained-in", srlName, NdStrings.getString("CiContainedIn")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 263:
			addOperator ("not-contained-in", srlName, NdStrings.getString("NotContainedIn")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case 710:
			addOperator ("ci-not-contained-in", srlName, NdStrings.getString("CiNotContainedIn")); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		// Constants not listed above add nothing and raise no error.
		default:
			break;
		}
	}
	
	/**
	 * @return the unlocalized content value of the operator whose 
	 * instantiation value is passed on as an argument. */
	public String convertToContentValue(
		NdProviderContext context, 
		String instantiationValue) throws NdTemplateException
	{
		if (instantiationValue == null) {
			NdInstantiationElement currentElement = context.getCurrentElement();
			throw new NdTemplateException(
				NdStrings.formatOne("InvalidInstantiationValueForContent", 
					currentElement.getDisplayPath()));
		}

		// Unknown names, including the empty string, yield null rather than an error. An alias
		// yields the content value of its current name.
		return (String) contentValues.get(instantiationValue);
	}
		
	/**
	 * @return the displayable value associated with the operator
	 * this value is localized. 
	 */
	public Object convertToDisplayValue(
		NdProviderContext context, 
		String instantiationValue) throws NdTemplateException
	{
		// There is no null check here, and Hashtable.get throws NullPointerException for a null
		// key. Unknown names yield null.
		return displayValues.get(instantiationValue);		
	}
	
	/**
	 * @return the name of the operator whose 
	 * display value is passed on as an argument. */
	public String convertFromDisplayValue (
		NdProviderContext context, 
		Object displayValue) throws NdTemplateException
	{
		String ret = null;
		// Only listed names are searched, so an alias is never returned even though it shares a
		// display value. The first listed name with an equal display value wins, and no match
		// yields null.
		for (int i=0; i < operatorNames.length; i++) {
			// displayValue must be non-null, since equals is called on it.
			if (displayValue.equals(displayValues.get(operatorNames[i]))) {
				ret = operatorNames[i];
				break;
			}
		}
		return ret;
	}
	
	/** @return <b>false</b> if the instantiation value is <b>null</b>, 
	 * <b>true</b> if the context is set not to validate, and otherwise 
	 * whether the value (or the operator it is a compatibility name of) 
	 * is one of the listed operators. */
	public boolean validateInstantiationValue(
		NdProviderContext context, 
		String instantiationValue)
		throws NdTemplateException 
	{
		// the operator cannot be null 
		if (instantiationValue == null) { return false; }
		// return true for improved performance
		if (!context.getValidate())
			return true;
		boolean bRet = false;
		// when we present an empty list, it means that only the empty string
		// is a valid operator
		if (operatorNames.length == 0 && (instantiationValue == null || instantiationValue.length() == 0)) {
			bRet = true;
		} else {
			// Check if the instantiation value is a compatibility name.
			String compatibilityOperator = (String)compatibilityAliases.get(instantiationValue);
			// Aliases resolve one level only. An alias that maps to another alias is not followed
			// further.
			if (compatibilityOperator != null)
				instantiationValue = compatibilityOperator; 
			// Now check if the we can find a matching name
			for (int i=0; i < operatorNames.length; i++) {
				if ( operatorNames[i].equals(instantiationValue) ) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}
	
	/** @return all the operators available for the instantiation.  
	 * @throws NdTemplateException
	 */
	public String[] getAllowedInstantiationValues(NdProviderContext context) 
		throws NdTemplateException 
	{
		// The internal array itself is returned. addOperator replaces the array rather than
		// resizing it, so an array handed out earlier does not see later operators.
		return operatorNames;
	}
}
