package com.quarilix.template.engine.provider;

/**
 * A dynamic argument to be used with provider.
 */
public class NdDesignProviderDynamicArg extends NdDesignProviderSingleArg {
	
	private boolean list;
	
	public NdDesignProviderDynamicArg(String name) {
		super(name);
	}

	/**
	 * Dynamic arguments always report they are override only. 
	 */
	public boolean isOverrideOnly() {
		// Fixed to true, so setOverrideOnly and setDynamicOnly have no effect on this type.
		return true;
	}
	
	/**
	 * Dynamic arguments always report they are dynamic only.
	 */
	public boolean isDynamicOnly() {
		return true;
	}	
	
	/**
	 * A stored flag only. Nothing here acts on it.
	 */
	public void setList(boolean isList) {
		list = isList;
	}
	
	public boolean isList() {
		return list;
	}
}
