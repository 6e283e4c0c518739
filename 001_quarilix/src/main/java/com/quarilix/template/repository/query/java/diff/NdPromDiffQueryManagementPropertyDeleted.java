/*
 * Records a management property found only in the first target, together with its value. The
 * element type is fixed at -300 and the difference type is 1.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryManagementPropertyDeleted extends
		NdPromAbstractDiffQueryDifference {

	private String managementPropertyValue;

	public NdPromDiffQueryManagementPropertyDeleted( Object targetElement1,
			String name, String value ){
		super( targetElement1, null, name, -300,
				1 );
		this.managementPropertyValue = value;
	}

	public String getManagementPropertyName() {
		return getName();
	}

	public String getManagementPropertyValue() {
		return this.managementPropertyValue;
	}

}
