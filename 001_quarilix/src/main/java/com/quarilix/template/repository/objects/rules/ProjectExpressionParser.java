/*
 * Expression parser bound to a rules project's settings. The public constructor resolves the
 * project attributes, then the project locale, then an optional localized DecimalFormat, and
 * passes its grouping size and symbols to the base parser. A calendar built from the project time
 * zone and calendar type is created on first use and stored. Tokens that span an embedded
 * sub-expression get a linked EmbeddedToken added ahead of them, and copy() clones through the
 * no-arg constructor followed by copyFrom.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.parser.ParseToken;
import com.quarilix.engines.rules.parser.ExpressionParser;
import com.quarilix.engines.rules.parser.EmbeddedToken;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.template.repository.NdPromRulesProject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ProjectExpressionParser 
	extends ExpressionParser
{
	/**
	 * Source of the time zone and calendar type; null after the no-arg constructor until copyFrom
	 * sets it.
	 */
	private NdProjectAttributes projectAttributes;
	private ProjectExpressionParser(NdProjectAttributes projectAttributes,
			String text, Locale locale, DecimalFormat decimalFormat)
	{
		// Without a localized DecimalFormat, the base parser receives grouping size 0 and null
		// symbols.
		super(text, locale, decimalFormat == null 
				? 0 : decimalFormat.getGroupingSize(),
					decimalFormat == null 
						? null : decimalFormat.getDecimalFormatSymbols());
		this.projectAttributes = projectAttributes;
	}
	private static DecimalFormat createDecimalFormat(
		NdProjectAttributes projectAttributes, Locale locale)
	{
		DecimalFormat decimalFormat = null;
		// A format is created only when the project uses localized numbers; a NumberFormat that is
		// not a DecimalFormat also leaves the result null.
		if(projectAttributes.getUsesLocalizedNumbers())
		{
			NumberFormat numberFormat = NumberFormat
				.getNumberInstance(locale);
			if(numberFormat instanceof DecimalFormat)
				decimalFormat = (DecimalFormat)numberFormat;
		}
		return decimalFormat;
	}
	private ProjectExpressionParser(NdProjectAttributes projectAttributes,
			String text, Locale locale)
	{
		this(projectAttributes, text, locale,
				createDecimalFormat(projectAttributes, locale));
	}
	private ProjectExpressionParser(NdProjectAttributes projectAttributes,
			String text)
	{
		this(projectAttributes, text, NdDefProjectResource
			.getLocale(projectAttributes));
	}

	/**
	 * Used only by copy(); all state is filled in afterwards by copyFrom.
	 */
	protected ProjectExpressionParser()
	{
	}
	public ProjectExpressionParser(NdPromRulesProject project, String text)
	{
		this(project.getProjectAttributes(), text);
	}

	protected NdCalendar getCalendar()
	{
		NdCalendar projectCal = super.getCalendar();
        // Built on first use from the project time zone and calendar type plus the parser locale,
        // then stored with setCalendar so later calls reuse it.
        if(projectCal == null)
        {
            projectCal = new NdCalendar(NdDefProjectResource.getTimeZone(projectAttributes),
                                        getLocale(),
                                        projectAttributes.getCalendarType());
            setCalendar(projectCal);
        }
        return projectCal;
	}
	
	/**
	 * Unknown tokens are ignored here, so no error is reported for them.
	 */
	protected void onUnknownToken(String aToken, int type)
	{
	}
	
	protected void onCharacterIndex(int index)
	{
	}
	/**
		Adds the token; an embedded sub-expression it spans is added first
		and linked to it.
	*/
	protected void addNode(ParseToken node)
	{
		node.prepare();
		// A negative start offset means the token spans no embedded sub-expression.
		if(node.getEmbeddedStart()>=0)
		{
			int startOffset=node.getEmbeddedStart();
			int endOffset=node.getEmbeddedEnd();
			String subText=getTextRange(startOffset, endOffset);
			EmbeddedToken embedded
				=new EmbeddedToken(this, startOffset, endOffset,
					subText);
			embedded.prepare();
			// The embedded token is added before its outer token, then the two are linked in both
			// directions.
			super.addNode(embedded);
			node.setEmbeddedToken(embedded);
			embedded.setOuterToken(node);
		}
		super.addNode(node);
	}
	
	protected BooleanInitRule getResource() {
		return(null);
	}

	public void copyFrom(ExpressionParser src) {
		super.copyFrom(src);
		this.projectAttributes
			=((ProjectExpressionParser) src).projectAttributes;
	}
	
	public ExpressionParser copy() {
		ProjectExpressionParser copy=new ProjectExpressionParser();
		copy.copyFrom(this);
		return(copy);
	}
}
