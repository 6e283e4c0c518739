/*
 * Fixed provider of five entity type values, paired by position with localized display strings.
 * Two static maps convert between the values and the display strings in each direction.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.impl.ModelTypeConstants;

import java.util.Hashtable;

/**
 * A provider that exposes the list of SmartForms Repository Entity types.
 */
public class NdSmartFormsEntityTypeProvider
	extends NdDefaultConstrainedListProvider
	implements NdDesignProvider, NdRomSchemaConstants, ModelTypeConstants {

	/**
	 * Position i here must match position i in displayValues, because the static block pairs the
	 * two arrays by index.
	 */
	private static String[] instantiationValues
		= new String[]{"SmartForms Form2", "SmartForms Page",
			"SmartForms Ruleset", "SmartForms Rule",
			"SmartForms Event Rule"};

	private static String[] displayValues = new String[]{
		NdStrings.getString("SFForm"),
			NdStrings.getString("SFPage"),
			NdStrings.getString("SFRuleset"),
			NdStrings.getString("SFRule"),
			NdStrings.getString("SFEventRule")};

	private static Hashtable valueToDisplayMap = new Hashtable();
	private static Hashtable displayToValueMap = new Hashtable();

	static {
		// The maps are filled only when both arrays have the same length. Otherwise every
		// conversion returns null.
		if (displayValues.length == instantiationValues.length) {
			for (int step = 0; step < instantiationValues.length; step = step + 1) {
				valueToDisplayMap.put(
					instantiationValues[step],
					displayValues[step]);
				displayToValueMap.put(
					displayValues[step],
					instantiationValues[step]);
			}
		}
	}

	public String[] getAllowedInstantiationValues(NdProviderContext context)
		throws NdTemplateException {

		// Returns the shared static array itself, not a copy.
		return instantiationValues;
	}

	public Object[] getAllowedDisplayValues(NdProviderContext context)
		throws NdTemplateException {

		// Returns the shared static array itself, in the same order as instantiationValues.
		return displayValues;
	}

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
		throws NdTemplateException {

		return new NdDesignProviderArg[0];
	}

	public String getDescription(NdProviderContext context)
		throws NdTemplateException {

		return NdStrings.getString("SFEntityTyprProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
		throws NdTemplateException {

		return "EntityTypesProvider";
	}

	public String getDisplayName(NdProviderContext context)
		throws NdTemplateException {

		return NdStrings.getString("SFEntityTypeProviderDisplayName");
	}

	public Object convertToDisplayValue(NdProviderContext context,
		String instantiationModel) throws NdTemplateException {

		// Unknown values give null. A null argument makes Hashtable.get throw
		// NullPointerException.
		return valueToDisplayMap.get(instantiationModel);
	}

	public String convertFromDisplayValue(NdProviderContext context,
		Object displayValue) throws NdTemplateException {

		// An unknown display value gives null rather than an exception.
		return (String)displayToValueMap.get(displayValue);
	}

	public String getProviderType(NdProviderContext context)
		throws NdTemplateException {

		return "Entity Types provider";
	}
}
