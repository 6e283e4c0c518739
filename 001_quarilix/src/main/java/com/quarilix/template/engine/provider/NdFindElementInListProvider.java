/*
 * Answers whether a search value occurs among a set of allowed values, returning the string "true"
 * or "false", or "invalid" when no search value is set. setArgs gathers the search value, literal
 * list entries and references to list templates. resolveValue then checks the literal entries
 * together with the allowed instantiation values that collectAllowedValues fetches from each
 * referenced template's NdConstrainedListProvider. Every value and conversion method ignores its
 * input and returns that same answer. Argument state lives in fields until reset clears it, so
 * setArgs must run before a value is asked for.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidAllowedValuesException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Vector;

public class NdFindElementInListProvider extends NdStringProvider implements NdTemplateLogicalValueProvider
{
	public static final String ARG_SOURCE_LIST_ELEMENT = "source-list-element";
	public static final String ARG_SOURCE_LIST = "source-list";
	public static final String ARG_SEARCH_ELEMENT = "search-element";

	private String searchElement;

	/**
	 * Parallel to sourceListArgs: entry i of that array is the static arg whose value produced
	 * reference i, and collectAllowedValues passes each pair to the lookup together.
	 */
	private NdRepositoryItemReference[] sourceListReferences;

	private NdProviderStaticArg[] sourceListArgs;

	/**
	 * Literal entries from source-list-element args, kept without duplicates; it grows across
	 * setArgs calls and is emptied only by reset.
	 */
	private Vector listElements = new Vector();

	public NdFindElementInListProvider()
	{
		super();
	}

	public void reset( NdProviderContext context) throws NdTemplateException
	{
		super.reset(context);
		searchElement = null;
		sourceListReferences = null;
		sourceListArgs = null;
		// Emptied in place because the field itself is never reassigned.
		listElements.removeAllElements();
	}

	/**
	 * Describes three design-time args: a multiple-valued template reference limited to
	 * constrained list providers, multiple literal list entries, and a single search value.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors( NdProviderContext context) throws NdTemplateException
	{
		NdDesignProviderValuedTemplateArg sourceList = new NdDesignProviderValuedTemplateArg(ARG_SOURCE_LIST);
		sourceList.setDisplayKey("ValueListReference");
		sourceList.setDisplayName(NdStrings.getString("FindElementInListArgFindInListArgDisplayName"));
		sourceList.setNewCmdName(NdStrings.getString("FindElementInListArgFindInListArgCmdName"));
		sourceList.setDescription(NdStrings.getString("FindElementInListArgFindInListArgDescription"));

		sourceList.setGlobalTemplateAllowed(true);
		sourceList.setLocalTemplateAllowed(true);
		sourceList.setGroup(NdStrings.getString("ListOfValues"));
		sourceList.setMultiple(true);
		sourceList.setListValuedTemplateAllowed(true);
		// The Class object is resolved once and cached in a static field shared by all instances.
		if( constrainedListProviderClass == null )
			constrainedListProviderClass = classForName("com.quarilix.template.engine.NdConstrainedListProvider");
		sourceList.setAllowedProviderClassName(constrainedListProviderClass.getName());

		NdDesignProviderTypedArg sourceListElement = new NdDesignProviderTypedArg(ARG_SOURCE_LIST_ELEMENT);
		sourceListElement.setDisplayKey("Value");
		sourceListElement.setDisplayName(NdStrings.getString("FindElementInListArgFindInListElementArgDisplayName"));
		sourceListElement.setNewCmdName(NdStrings.getString("FindElementInListArgFindInListElementArgCmdName"));
		sourceListElement.setDescription(NdStrings.getString("FindElementInListArgFindInListElementArgDescription"));
		sourceListElement.setType(5);
		sourceListElement.setDynamicOnly(false);
		sourceListElement.setMultiple(true);

		NdDesignProviderTypedArg searchElement = new NdDesignProviderTypedArg(ARG_SEARCH_ELEMENT);
		searchElement.setDisplayKey("Value");
		searchElement.setDisplayName(NdStrings.getString("FindElementInListArgSearchElementArgDisplayName"));
		searchElement.setNewCmdName(NdStrings.getString("FindElementInListArgSearchElementArgCmdName"));
		searchElement.setDescription(NdStrings.getString("FindElementInListArgSearchElementArgDescription"));
		searchElement.setType(5);
		searchElement.setDynamicOnly(false);
		searchElement.setMultiple(false);

		return new NdDesignProviderArg[] {sourceList, sourceListElement, searchElement};
	}

	public void setArgs( NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException
	{
		// An empty args array leaves all earlier state untouched.
		if( args.length > 0 )
		{
			Vector vRepositoryItemReferences = new Vector();
			Vector vValuedTemplateSourceList = new Vector();

			for( int i = 0; i < args.length; i++ )
			{
				String name = args[i].getName();

				// The search element
				if( ARG_SEARCH_ELEMENT.equals(name) )
				{
					String str = args[i].getValue();

					// only do something if the value has changed
					if( str != null && !str.equals(searchElement) )
					{
						searchElement = str;
					}
				}
				// The list to search in.....
				else if( ARG_SOURCE_LIST.equals(name) )
				{
					String sRepositoryItemPath = args[i].getValue();

					// Null or empty paths are skipped for both vectors, so they stay the same
					// length and index-aligned.
					if( sRepositoryItemPath != null && sRepositoryItemPath.length() > 0 )
					{
						vValuedTemplateSourceList.addElement(args[i]);
						vRepositoryItemReferences.addElement(createRepositoryItemReference(context, args[i].getValue()));
					}
				}
				// List elements
				else if( ARG_SOURCE_LIST_ELEMENT.equals(name) )
				{
					String str = args[i].getValue();
					// Duplicates are skipped, so values "a", "b", "a" leave ["a", "b"].
					if( str != null && str.length() > 0 && !listElements.contains(str) )
						listElements.addElement(str);
				}
			}

			// The arrays are replaced only when at least one non-empty source-list arg was seen;
			// otherwise references from an earlier call remain in use.
			if( vRepositoryItemReferences.size() > 0 )
			{
				sourceListArgs = new NdProviderStaticArg[vValuedTemplateSourceList.size()];
				vValuedTemplateSourceList.copyInto(sourceListArgs);
				sourceListReferences = new NdRepositoryItemReference[vRepositoryItemReferences.size()];
				vRepositoryItemReferences.copyInto(sourceListReferences);
			}
		}
	}

	public String getDisplayKey( NdProviderContext context) throws com.quarilix.template.engine.NdTemplateException
	{
		return "CustomProvider";
	}

	public String getDisplayName( NdProviderContext context) throws com.quarilix.template.engine.NdTemplateException
	{
		return NdStrings.getString("FindElementInListDisplayName");
	}

	public String getDescription( NdProviderContext context) throws com.quarilix.template.engine.NdTemplateException
	{
		return NdStrings.getString("FindElementInListDescription");
	}

	/**
	 * Returns the string "true", "false" or "invalid", not a Boolean object.
	 */
	public Object getDisplayValue( NdProviderContext context) throws NdTemplateException
	{
		return resolveValue(context);
	}

	public String getInstantiationValue( NdProviderContext context) throws NdTemplateException
	{
		return resolveValue(context);
	}

	public String provideDefaultValue( NdProviderContext context) throws NdTemplateException
	{
		return resolveValue(context);
	}

	/**
	 * The given value is ignored; the result depends only on the configured args and the
	 * referenced lists.
	 */
	public String convertFromDisplayValue( NdProviderContext context, Object obj) throws NdTemplateException
	{
		return resolveValue(context);
	}

	public String convertToContentValue( NdProviderContext context, String v) throws NdTemplateException
	{
		return resolveValue(context);
	}

	public Object convertToDisplayValue( NdProviderContext context, String v) throws NdTemplateException
	{
		return resolveValue(context);
	}

	public String convertFromJavaObject( NdProviderContext context, Object javaValue) throws NdTemplateException
	{
		return resolveValue(context);
	}

	public Object convertToJavaObject( NdProviderContext context, String v) throws NdTemplateException
	{
		return resolveValue(context);
	}

	/**
	 * With literals ["a", "b"] and search "b" this yields "true"; with search "c" and no
	 * referenced list holding it, "false"; a null or empty search gives "invalid" without any
	 * template lookup.
	 */
	private String resolveValue( NdProviderContext context) throws NdInvalidAllowedValuesException
	{
		if( searchElement != null && searchElement.length() != 0 )
		{
			if( searchElement != null )
			{
				// The search list (concrete, or string based referenes)
				Vector searchList = null;

				// Check both the string based items and the referenced lists
				searchList = collectAllowedValues(context);
				// collectAllowedValues runs before this test, so every referenced template is
				// looked up even when a literal entry already matches, and a lookup failure throws
				// instead of answering.
				if( listElements.contains(searchElement) || searchList.contains(searchElement) )
					return Boolean.TRUE.toString();
			}

			return Boolean.FALSE.toString();
		}

		return "invalid";
	}

	/**
	 * Concatenates, in reference order, the allowed instantiation values of each referenced
	 * template's provider; duplicates across lists are kept.
	 */
	private java.util.Vector collectAllowedValues( NdProviderContext context) throws NdInvalidAllowedValuesException
	{
		Vector v = new Vector();

		if( sourceListReferences != null && sourceListArgs != null )
		{
			for( int i = 0; i < sourceListReferences.length; i++ )
			{
				// Fresh for each reference, so a failure in reference i raises
				// NdInvalidAllowedValuesException right after its cleanup and later references are
				// not visited.
				Vector excVector = new Vector();

				NdValuedTemplate valuedTemplate = null;
				NdTemplateValueProvider t = null;
				// setInvoker inside this block is paired with removeInvoker in finally, so the
				// invoker entry is removed even when the lookup throws.
				try
				{

					// Before looking up the template add this to the invokers.
					context.setInvoker(this, 200);

					// Load the template
					valuedTemplate = (NdValuedTemplate)context.lookupTemplate(sourceListReferences[i], sourceListArgs[i]);
					// The pushes below happen only after a provider was obtained, which is why the
					// finally block pops and releases only when t is non-null.
					t = valuedTemplate.getProvider(false);
					// Put the valued template in the stack
					context.pushValuedTemplate(valuedTemplate);
					context.pushCurrentElement(context.getCurrentElement());

					NdConstrainedListProvider list = (NdConstrainedListProvider) t;
					String[] values = list.getAllowedInstantiationValues(context);
					// A null values array contributes nothing.
					for( int j = 0; values != null && j < values.length; j++ )
						v.addElement(values[j]);

				} catch( NdTemplateException ex)
				{
					excVector.addElement(ex);
				} catch( NdInvalidTemplateException ex)
				{
					excVector.addElement(ex);
				} finally
				{
					// The pops mirror the two pushes in reverse order.
					if( t != null )
					{
						// Also remove the pushed values
						context.popValuedTemplate();
						context.popCurrentElement();
					}
					// Remove this provider as invoker.
					context.removeInvoker(this, 200);
					if( t != null ) valuedTemplate.releaseProvider();
				}

				if( excVector.size() != 0 )
					throw new NdInvalidAllowedValuesException(null, excVector, context.getValuedTemplate());
			}
		}

		return v;
	}

	static Class constrainedListProviderClass;

	/**
	 * Converts ClassNotFoundException into an unchecked NoClassDefFoundError carrying the same
	 * message, so callers need no checked-exception handling.
	 */
	static Class classForName( String s)
	{
		try
		{
			return (Class .forName(s));
		} catch( ClassNotFoundException _ex)
		{
			throw new NoClassDefFoundError(_ex.getMessage());
		}
	}

}
