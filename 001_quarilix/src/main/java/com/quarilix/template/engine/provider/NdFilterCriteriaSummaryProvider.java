package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.XmlTemplateWriter;
import com.quarilix.web.NdBaseHttpServerUtility;

/**
 * Produces one string listing the display text of each filter criterion, joined by a configurable
 * separator. The same text serves both instantiation and display.
 */
public class NdFilterCriteriaSummaryProvider extends NdDefaultTemplateValueProvider implements NdTemplateDefItemTypes, NdTemplateLogicalValueProvider, NdProviderArgInfo, NdDesignProvider
{
	public static final String ARG_FILTER_CRITERIAS = "criterias-valueholder-path";
	public static final String ARG_CRITERIAS_SEPARATOR = "criterias-separator";
	private static final NdProviderArgDescriptor criteriasPathDescriptor = new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false);
	private static final NdProviderArgDescriptor criteriasSeparatorDescriptor = new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false);

	// Default separator, if the user don't change it.
	private String separator = "<br>";
	private String criteriasPath;

	public NdFilterCriteriaSummaryProvider()
	{
		super();
	}

	/**
	 * Arguments with a null name, or with a null or empty value, are skipped, so an empty
	 * separator leaves the current one in place. Unknown names are ignored, and a repeated name
	 * keeps its last value.
	 */
	public void setArgs( NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
	{
		for( int i = 0; i < args.length; i++ )
		{
			String name = args[i].getName();
			String value = args[i].getValue();

			if( !(name == null || value == null || value.length() <= 0) )
			{
				if( name.equals(ARG_CRITERIAS_SEPARATOR) )
					separator = value;
				else if( name.equals(ARG_FILTER_CRITERIAS) )
					criteriasPath = value;
			}
		}
	}

	/**
	 * Clears both arguments so a reused instance carries nothing over from an earlier setArgs.
	 * After this the separator is a newline until an argument sets it.
	 */
	public void reset( NdProviderContext context) throws NdTemplateException
	{
		separator = "\n";
		criteriasPath = null;
	}

	public String getInstantiationValue( NdProviderContext context) throws NdTemplateException
	{
		String tempResult = buildSummary(context);
		return tempResult;
	}

	public Object getDisplayValue( NdProviderContext context) throws NdTemplateException
	{
		return convertToDisplayValue(context, buildSummary(context));
	}

	/**
	 * Builds the summary
	 *
	 * @param context the context info
	 *
	 * @return the summary
	 */
	private String buildSummary( NdProviderContext context) throws NdTemplateException
	{
		// These null checks come before the trim() call on the path below.
		if( criteriasPath == null ) missingArgument(ARG_FILTER_CRITERIAS, context);
		if( separator == null ) missingArgument(ARG_CRITERIAS_SEPARATOR, context);
		// A whitespace-only path gives an empty summary without any lookup.
		if( criteriasPath.trim().length() <= 0 ) return "";

		StringBuffer summary = new StringBuffer();
		// The current element is the item of the list in which this provider is found;
		// the criteria list is looked up from its parent.
		NdInstantiationElement parentList = context.getCurrentElement().getParent().lookup(criteriasPath);
		NdInstantiationElement filterCriteriasList = parentList;

		// An element that is not a list, or a list with no elements, yields an empty string.
		if( filterCriteriasList != null && filterCriteriasList.isList() )
		{
			NdInstantiationElement[] criterias = filterCriteriasList.getElements();
			// Start removing the style info from the replacement texts of each element
			if( criterias != null )
			{
				ReferencedValueCollector collector = new ReferencedValueCollector();
				for( int i = 0; i < criterias.length; i++ )
				{
					String value = null;

					try
					{
						value = criterias[i].generateSection("display", collector);
						// Tags are stripped before encoding, because encoding first would turn the
						// markup into visible escaped text. The separator is appended unencoded,
						// so it may hold markup.
						value = stripTags(value);
						value = NdBaseHttpServerUtility.encodeHtmlString(value);
					} catch( Exception ex)
					{
						ex.printStackTrace();
						// A failure while rendering any one criterion aborts the whole summary.
						throw new NdTemplateException(ex);
					}

					summary.append(value);
					// The separator goes only between items. With criteria A, B, C and "<br>" the
					// result is "A<br>B<br>C".
					if( i < criterias.length - 1 ) summary.append(separator);
				}
			}
		}

		return summary.toString();
	}

	/**
	 * Custom-tailored content-writer-visitor, to help stripping out the style info
	 * from the filter critirias.
	 */
	private static class ReferencedValueCollector extends XmlTemplateWriter
	{
		public ReferencedValueCollector()
		{
			super();
		}

		/**
		 * Emits the display value of the element referenced by the named content
		 *
		 * @param namedContent pointer to the named content element
		 */
		public void visit( NdNamedContent namedContent) throws NdTemplateException
		{
			// Only named content directly inside a content section is resolved, and its "ref"
			// attribute is looked up from the section's associated element. Anything else emits
			// nothing.
			NdContentElement parent = namedContent.getParent();
			// Are we referencing a a value (of a filter criteria)...
			if( parent != null && parent instanceof NdContentSection )
			{
				String attrValue = namedContent.getAttributeValue("ref");
				NdInstantiationElement associatedElement = ((NdContentSection)parent).getAssociatedElement();

				if( attrValue != null && associatedElement != null )
				{
					NdInstantiationElement element = associatedElement.lookup(attrValue);
					if( element != null && element.isValued() )
					{
						NdValuedInstance valueElement = (NdValuedInstance)element;
						String value = null;
						try
						{
							// The display value is preferred. Any failure converting it falls back
							// to the raw stored value, and a null result emits nothing.
							String jsValue = valueElement.convertDisplayValueToString(valueElement.getDisplayValue());
							value = jsValue;
						} catch( Exception ex)
						{
							value = valueElement.getValue();
						}

						if( value != null ) emitText(value);
					}
				}

			}
		}
	}

	/**
	 * Removes all tags enclosed by '<', '>'
	 *
	 * @param html a string, possibly conatining HTML mark up
	 *
	 * @return the source parameter without HTML tags
	 */
	private String stripTags( String html)
	{
		// Null in, null out.
		if( html == null ) return null;

		char[] arrHtml = html.toCharArray();
		int len = arrHtml.length;

		StringBuffer ret = new StringBuffer(len);
		boolean inTag = false;

		// Start parsing
		for( int i = 0; i < len; i++ )
		{
			char ch = arrHtml[i];

			// If we are entering a tag, go into skip mode
			if( ch == '<' )
			{
				// A '<' inside a tag does not nest, so "a<b<c>d" gives "ad". An unclosed tag drops
				// the rest of the string, so "a<b" gives "a".
				if( !inTag ) inTag = true;
			} else if( ch == '>' )
			{
				// A '>' outside of a tag is kept as text
				if( inTag )
				{
					// The closing '>' is dropped too. For "<b>x</b> > y" the result is "x > y".
					inTag = false;
					continue;
				}
			}

			// If we are in skip mode, do not add the characters in the string buffer
			if( !inTag )
			{
				ret.append(ch);
			}
		} // End for (i)

		return (ret.toString());
	}

	// NdDesignProvider interface methods
	public String getProviderType( NdProviderContext context) throws NdTemplateException
	{
		return "Filter Criteria Summary provider";
	}

	// NdProviderArgInfo interface methods
	public NdProviderArgDescriptor getDescriptor( java.lang.String argName) throws com.quarilix.template.engine.NdTemplateException
	{
		// Any other argument name is rejected with an exception rather than a null descriptor.
		if( argName.equals(ARG_FILTER_CRITERIAS) )
			return criteriasPathDescriptor;

		else if( argName.equals(ARG_CRITERIAS_SEPARATOR) )
			return criteriasSeparatorDescriptor;

		else
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName()));
	}

	public java.lang.String getDisplayName( NdProviderContext context) throws com.quarilix.template.engine.NdTemplateException
	{
		return NdStrings.getString("FilterCriteriaSummaryProviderDisplayName");
	}

	public java.lang.String getDescription( NdProviderContext context) throws com.quarilix.template.engine.NdTemplateException
	{
		return NdStrings.getString("FilterCriteriaSummaryProviderDescription");
	}

	public java.lang.String getDisplayKey( NdProviderContext context) throws com.quarilix.template.engine.NdTemplateException
	{
		return "CustomProvider";
	}

	/**
	 * Create descriptors for supported provider args
	 */
	public NdDesignProviderArg[] getArgumentDescriptors( NdProviderContext context) throws NdTemplateException
	{
		// Both arguments are marked mandatory in the designer. The path defaults to the empty
		// string, which buildSummary turns into an empty summary.
		NdDesignProviderSingleArg a0 = new NdDesignProviderSingleArg(ARG_FILTER_CRITERIAS);
		a0.setDisplayName(NdStrings.getString("FilterCriteriaArg"));
		a0.setDescription(NdStrings.getString("FilterCriteriaArgDesc"));
		a0.setDefaultValue("");
		a0.setMandatory(true);

		NdDesignProviderTypedArg a1 = new NdDesignProviderTypedArg(ARG_CRITERIAS_SEPARATOR);
		a1.setDisplayName(NdStrings.getString("SeparatorArg"));
		a1.setDescription(NdStrings.getString("SeparatorArgDesc"));
		a1.setType(5);
		a1.setMandatory(true);

		return new NdDesignProviderArg[] {a0, a1};
	}
}
