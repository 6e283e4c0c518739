/*
 * Records a management property found only in the second target, together with its value. The
 * element type is fixed at -300 and the difference type is 0.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryManagementPropertyAdded extends
		NdPromAbstractDiffQueryDifference {

	private String managementPropertyValue;

	public NdPromDiffQueryManagementPropertyAdded( Object targetElement2,
			String name, String value

	){
		super( null, targetElement2, name, -300,
				0 );
		this.managementPropertyValue = value;
	}

	public String getManagementPropertyName() {
		return getName();
	}

	public String getManagmentPropertyValue() {
		return this.managementPropertyValue;
	}

}
