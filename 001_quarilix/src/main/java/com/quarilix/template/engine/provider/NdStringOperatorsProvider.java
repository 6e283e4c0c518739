package com.quarilix.template.engine.provider;

/**
 * Provides a set of operators that work with string arguments.
 *
 */
public class NdStringOperatorsProvider extends NdOperatorsProvider
{
	/**
	 * Each call registers one operator by its numeric code. The trailing comments give the null
	 * and empty-string results of the concat and trim variants.
	 */
	public NdStringOperatorsProvider()
	{
		addOperator(301);
		addOperator(311);
		addOperator(28);
		addOperator(29);
		addOperator(263);
		addOperator(26);
		addOperator(260);
		addOperator(27);
		addOperator(261);
		addOperator(343);
		addOperator(383);
		addOperator(320);
		addOperator(360);
		addOperator(341);
		addOperator(381);
		addOperator(321);
		addOperator(361);
		addOperator(1500);
		addOperator(1502);
		addOperator(1504);
		addOperator(1506);

		addOperator(1001);
		addOperator(1027);

		addOperator(702); // concat, $concat(not, null) = not
		addOperator(709); // concat, $concat(not, null, ...) = not
		addOperator(710); // $concat(null, s, where s is not null) = s
		addOperator(700); // $concat() = ""
		addOperator(713); // $concat("", null, ...) = ""
		addOperator(701); // $concat(null, ...) = null
		addOperator(714); // $concat(not, not, not, ...) = not

		addOperator(1151);//trim, $trim(null) = null
		addOperator(1202);//trim, $trim("") = ""

		addOperator(1052);//ltrim, $ltrim(null) = null
		addOperator(1103);//ltrim, $ltrim("") = ""

		addOperator(1152);//rtrim
		addOperator(1203);//rtrim

		addOperator(1058);//crlf
		addOperator(1108);//crlf

		addOperator(1501);
		addOperator(1503);
		addOperator(1505);
		addOperator(1507);
	}

}
