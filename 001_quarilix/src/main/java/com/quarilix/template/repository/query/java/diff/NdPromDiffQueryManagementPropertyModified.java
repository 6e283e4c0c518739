/*
 * Records a management property whose value differs between the targets and keeps both values. The
 * element type is -300 and the difference type is 3, the same code used for multiline text
 * changes.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryManagementPropertyModified extends
		NdPromAbstractDiffQueryDifference {

	private String oldManagementPropertyValue;
	private String newManagementPropertyValue;

	public NdPromDiffQueryManagementPropertyModified( Object targetElement1,
			Object targetElement2, String name, String oldValue,
			String newValue ){
		super( targetElement1, targetElement2, name,
				-300,
				3 );
		this.oldManagementPropertyValue = oldValue;
		this.newManagementPropertyValue = newValue;
	}

	/**
	 * The property name is the difference name held by the parent.
	 */
	public String getManagementPropertyName() {
		return getName();
	}

	public String getOldManagmentPropertyValue() {
		return this.oldManagementPropertyValue;
	}

	public String getNewManagmentPropertyValue() {
		return this.newManagementPropertyValue;
	}

}
