/*
 * Builds HSQL text that reads a sequence's next value from a table named DUAL_ plus the sequence
 * name.
 */
package com.quarilix.data.java;

public class NdHSQLJavaCustomDialect
{
	public String getSequenceNextValString(String sequenceName) 
	{
		return "select next value for " + sequenceName + " from DUAL_" + sequenceName;
	}
}
