/*
 * Defines a provider argument whose value is a group of named sub-values and stores each supplied
 * group as a map from sub-argument name to value. setArg converts the incoming multi-value into
 * that map. The keyed getters read it back, either for the single stored group or by index when
 * the definition is multiple, and the plain getArgValue is refused. Sub-argument definitions added
 * through addSubArgDefinition become, in insertion order, the inner descriptors of the
 * NdDesignProviderMultiArg that createDesignProviderArg produces.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ArgDefinition to handle complex Multi arguments.
 * 
 */
public class NdComplexProviderArgDefinition extends NdDefaultProviderArgDefinition {
	/**
	 * Insertion order here becomes the order of the inner design descriptors.
	 */
	private List subArgDefinitions;
	
	public NdComplexProviderArgDefinition(String argName, String argDisplayName, String description) {
		super(argName, argDisplayName, description);
		
		subArgDefinitions = new ArrayList();
	}
	
	public void addSubArgDefinition(NdProviderArgDefinition definition) {
		if (subArgDefinitions == null) subArgDefinitions = new ArrayList();
		subArgDefinitions.add(definition);
	}

	/**
	 * Set map of 'the arg'. In the complex we know that the single vals are actually
	 * a map of the values.
	 */
	public void setArg(NdProviderContext context, NdProviderStaticArg arg) {
		// A repeated sub-argument name keeps its last value, and empty values are stored as given;
		// a null multi-value marks the argument unavailable instead of storing an empty map.
		NdProviderStaticSingleArg[] singleArgs = arg.getMultiValue();
		
		if (singleArgs != null) {
			Map argValue = new HashMap();
			
			for (int i = 0; i < singleArgs.length; i++) {
				argValue.put(singleArgs[i].getName(), singleArgs[i].getValue());
			}
			
			setArgValue(argValue);
		} else {
			setArgUnavailable(arg);
		}
	}

	/**
	 * Get a value from the map structure that we're storing.
	 * 
	 * @param key
	 * @return null if not found
	 */
	public String getArgValue(String key) {
		// Single and multiple definitions use different getters, and calling the wrong one throws
		// IllegalStateException rather than guessing an index.
		if (isMultiple())
			throw new IllegalStateException("Calling getArgValue(String) is illegal on an arg definition that isMultiple. Use getArgValues() instead");
		
		Map argHash = (Map) getArgValueObject();
		return (String) argHash.get(key);
	}
	
	public String getArgValue(int i, String key) {
		if (!isMultiple())
			throw new IllegalStateException("Calling getArgValue(index, String) is illegal on an arg definition that is not Multiple. Use getArgValue(String) instead");
		
		Map argHash = (Map) getArgValueObject(i);
		return (String) argHash.get(key);
	}


	public boolean isBooleanArgTrue(int i, String customKey) {
		String boolStr = getArgValue(i, customKey);
		
		// Boolean.valueOf treats only "true", ignoring case, as true, so a missing key or a null
		// value gives false.
		return Boolean.valueOf(boolStr).booleanValue();
	}
	

	public Map[] getComplexArgValues() {
		if (!isMultiple())
			throw new IllegalStateException("Calling getComplexArgValues() is illegal on an arg definition that is not Multiple.");

		return (Map[]) getArgValueObjects();
	}
	

	public String getArgValue() {
		throw new IllegalStateException("Calling getArgValue() is illegal on a complex arg definition. Use getComplexArgValue() instead");
	}

	public NdProviderArgDescriptor createArgInfo() {
		return new NdProviderArgDescriptor(
			NdProviderArgDescriptor.MULTI_VALUE,
			isMultiple());
	}

	protected void initDesignProviderArg(NdProviderContext ctx, NdDesignProviderArg arg) {
		super.initDesignProviderArg(ctx, arg);
		
		// The cast below expects the NdDesignProviderMultiArg that createDesignProviderArg builds.
		int size = subArgDefinitions.size();
		NdDesignProviderArg[] values = new NdDesignProviderArg[size];
		for (int i=0; i < size; i++) {
			NdProviderArgDefinition def = (NdProviderArgDefinition) subArgDefinitions.get(i);
			values[i] = def.getDesignProviderArg(ctx);
		}
		((NdDesignProviderMultiArg) arg).setArgumentDescriptors(values);
	}

	
	protected NdDesignProviderArg createDesignProviderArg(NdProviderContext context) {
		return new NdDesignProviderMultiArg(getArgName());
	}

}
