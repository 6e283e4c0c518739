/*
 * An operators provider set up with six numeric operator codes and two compatibility pairings
 * between "-or-equal" and "-or-equal-to" operator names.
 */
package com.quarilix.template.engine.provider;

public class NdNumericOperatorsProvider extends NdOperatorsProvider {

	public NdNumericOperatorsProvider()
	{
		addOperator(301);
		addOperator(311);
		addOperator(341);
		addOperator(321);
		addOperator(381);
		addOperator(361);
		
		addCompatibilityOperator("larger-than-or-equal", "larger-than-or-equal-to");
		addCompatibilityOperator("smaller-than-or-equal", "smaller-than-or-equal-to");
	}
}
