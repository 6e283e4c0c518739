package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDelegator;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Chooses one of several templates by matching the 'value' argument against the 'key' of each
 * 'association' argument, falling back to 'default-template'. Validation, allowed values and
 * defaults come from the chosen template's provider. Conversions, value type and value class
 * always come from the provider of the 'type' template.
 */
public class NdAssociationProvider
	extends NdDefaultConstrainedListProvider
	implements NdProvidesDefaultValue,
	NdTemplateDelegator,
	NdDesignProvider,
	NdProviderArgInfo
{
	// Arguments
    public final static String ARG_TYPE = "type";
    public final static String ARG_VALUE = "value";
    public final static String ARG_ASSOCIATION = "association";
    /**
     * 'key' and 'template' are read only as sub-arguments inside an 'association' argument.
     */
    public final static String ARG_KEY = "key";
    public final static String ARG_TEMPLATE = "template";
    public final static String ARG_DEFAULT_TEMPLATE = "default-template";
	
	// Argument descriptors
	private static Hashtable argDescriptors = new Hashtable<>(11, 1.0f );
	/**
	 * Only top-level argument names are registered, and getDescriptor rejects any other name.
	 * 'association' is the only multi-valued argument.
	 */
	static
	{
		argDescriptors.put(
			ARG_TYPE,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				false ) );
		argDescriptors.put(
			ARG_VALUE,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				false ) );
		argDescriptors.put(
			ARG_ASSOCIATION,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.MULTI_VALUE,
				true ) );
		argDescriptors.put(
			ARG_DEFAULT_TEMPLATE,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				false ) );
	}

	// Instance variables
	private String keyValue;					// The 'value' argument
	/**
	 * keys, templateNames, templateArgs and valuedTemplates are parallel arrays indexed by the
	 * position of the 'association' argument. setArgs always gives them the same length.
	 */
	private String [] keys;						// The 'key' arguments of associations
	private NdName defaultTemplateName;			// The name of the template provided via the 'default-template' argument
	private NdProviderStaticArg defaultTemplateArg;	// The argument for the template provided in the 'default-template' arg
	private NdName typeName;					// The name of the template provided via the 'type' argument
	private NdProviderStaticArg typeArg;		// The argument for the template provided in the 'type' arg
	private NdName [] templateNames;			// The names of the associated templates
	private NdProviderStaticArg [] templateArgs;// The arguments for the associated templates
	/**
	 * This is a lazy cache of looked-up association templates; entries start null.
	 */
	private NdValuedTemplate [] valuedTemplates;// The valued templates

	///////////////////////////////////////
	//
	// NdProviderArgInfo methods
	//
	///////////////////////////////////////

	/**
	 * Returns the descriptor for a specified argument. Each provider implementation
	 * defines a finite set of names for arguments and each of these
	 * arguments are strictly typed with respect to the number of values
	 * they can hold. An {@link #setArgs setArgs} implementation tries to
	 * fetch values from arguments using those names. Since the contents
	 * of templates are authored at design-time, this method can be invoked
	 * to ensure that a template specifies the correct set of arguments for
	 * a provider. Thrown exceptions indicate the name of the provider
	 * implementation class and the name of the invalid argument that was
	 * encountered.
	 * @param name The name of the argument.
	 * @return a descriptor defining the argument identified by the given name.
	 * @exception NdTemplateException  Thrown if no such argument is defined.
	 */
	public NdProviderArgDescriptor getDescriptor(
		String name )
		throws NdTemplateException
	{
		// Lookup is by exact, case-sensitive name. A null name makes Hashtable.get throw
		// NullPointerException.
		NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get( name );
		if( descriptor == null )
		{
			throw new NdTemplateException(
				NdStrings.formatWithTwo(
					"InvalidArgumentName",
					name,
					getClass().getName() ) );
		}
		return( descriptor );
	}
	
	///////////////////////////////////////
	//
	// NdTemplateValueProvider
	//
	///////////////////////////////////////

	/**
	 * Returns a short, fixed string indicating the provider maker and
	 * type. For example, "acme Date Provider".
	 * @param context The context.
	 * @return The short, fixed provider type. DO NOT LOCALIZE RETURNED
	 * VALUE!
	 */
	public String getProviderType(
		NdProviderContext context )
	{
		// This string is fixed and not localized, unlike getDisplayName.
		return( "Association provider" );
	}

    /**
     * Clears local state of things set on the provider, e.g. through setArgs,
     * and supported by getters. This should clear things like min/max, etc.,
     * of a list-style provider. This is useful in the case where a provider
     * is constructed from very low-level components. Note, this does NOT
     * reset anything related to the current value!
     * @param context The context.
     * @exception NdTemplateException Can be thrown as templates are
     * inspected and/or instantiated.
     */
    public void reset(
    	NdProviderContext context )
    	throws NdTemplateException
    {
    	// keys is cleared, but templateNames, templateArgs and valuedTemplates keep their contents
    	// until the next setArgs replaces them.
    	this.keyValue = null;
    	this.keys = null;
    	this.typeName = null;
    	this.typeArg = null;
    	this.defaultTemplateName = null;
    	this.defaultTemplateArg = null;
    }
    
	/**
	 * Invoked by a template before the provider is requested to validate
	 * any values. Template instantation will not complete without first
	 * ensuring all providers return <b>true</b> from validation. It is expected
	 * tht any arguments required by a provider are contained in the args
	 * parameter. Not doing so will either result in a failure to properly
	 * validate values or will result in more "work" than is necessary or convenient.
	 * The implementation is advised to inspect the array of arguments thoroughly
	 * and to extract only those that it has been defined to understand.
	 * It is expected that any unrecognized arguments will simply be ignored
	 * and not considered an error. This is necessitated by backward compatibilty
	 * requirements imposed by providers that evolve over time. This method
	 * can also throw exceptions if the engine or template state is such that
	 * wellformed values cannot be returned from validate. For example, if the
	 * template cannot be found, a TemplateException is thrown.
	 * @param context The provider context.
	 * @param args The arguments.
	 * @exception NdTemplateException Can be thrown in unexpected error situations.
	 * Specifically, it can be thrown if required arguments are missing or
	 * wellformed but invalid (e.g. contain invalid values).
	 */
	public void setArgs(
		NdProviderContext context,
		NdProviderStaticArg [] args )
		throws NdTemplateException
	{
		// The three vectors grow in step, one element per 'association' argument, so a given index
		// refers to the same association in each.
		Vector keyVector = new Vector();
		Vector templateVector = new Vector();
		Vector templateArgVector = new Vector();
		// The repository resolves every template name parsed below.
		NdRepository repository = context.getTemplateManager().getRepository();
		for( int i = 0;
			i < args.length;
			i++ )
		{
			String name = args[ i ].getName();
			// Names are matched exactly and case-sensitively; unrecognized names are ignored
			// without error. A later occurrence of a single-valued argument overwrites an earlier
			// one.
			if( name.equals( ARG_VALUE ) )
			{
				// Value
				String value = args[ i ].getValue();
				// A null or empty value leaves keyValue unchanged, so a value set earlier, or
				// null, survives.
				if(
					( value != null )
					&& ( value.length() != 0 ) )
				{
					this.keyValue = value;
				}
			}
			else if( name.equals( ARG_DEFAULT_TEMPLATE ) )
			{
				// Default template
				this.defaultTemplateArg = args[ i ];
				// The argument object is kept even when its value is empty. The name is set only
				// for a non-empty value, so an empty one leaves any earlier name in place.
				String templateName = args[ i ].getValue();
				if(
					( templateName != null )
					&& ( templateName.length() != 0 ) )
				{
					this.defaultTemplateName = NdName.createName( templateName, repository );
				}
			}
			else if( name.equals( ARG_TYPE ) )
			{
				// Type
				this.typeArg = args[ i ];
				// The same rule as for default-template applies: the argument is always kept, but
				// the name is set only for a non-empty value.
				String templateName = args[ i ].getValue();
				if(
					( templateName != null )
					&& ( templateName.length() != 0 ) )
				{
					this.typeName = NdName.createName( templateName, repository );
				}
			}
			else if( name.equals( ARG_ASSOCIATION ) )
			{
				// Association
				NdProviderStaticSingleArg [] subargs = args[ i ].getMultiValue();
				// Key and template start as null for each association, so a missing or empty
				// sub-argument is stored as null and the parallel arrays stay aligned. A repeated
				// sub-argument is overwritten by its last non-empty value.
				String key = null;
				NdName template = null;
				for( int j = 0;
					j < subargs.length;
					j++ )
				{
					String subName = subargs[ j ].getName();
					String value = subargs[ j ].getValue();
					if(
						( value != null )
						&& ( value.length() != 0 ) )
					{
						if( subName.equals( ARG_KEY ) )
						{
							// Key
							key = value;
						}
						else if( subName.equals( ARG_TEMPLATE ) )
						{
							// The template's name
							template = NdName.createName( value, repository );
						}
					}
				}
				// The entry is added even when key or template is null. A null key never matches
				// in indexOfKey, because equals(null) is false.
				keyVector.addElement( key );
				templateVector.addElement( template );
				templateArgVector.addElement( args[ i ] );
			}
		}
		// The arrays are rebuilt on every call, so any previously cached valued templates are
		// discarded. The cache gets the same length as keys.
		this.keys = new String[ keyVector.size() ];
		keyVector.copyInto( this.keys );
		this.templateNames = new NdName[ templateVector.size() ];
		templateVector.copyInto( this.templateNames );
		this.templateArgs = new NdProviderStaticArg[ templateArgVector.size() ];
		templateArgVector.copyInto( this.templateArgs );
		// All entries start null and are filled lazily by resolveTemplate and by the default-value
		// fallbacks.
		this.valuedTemplates = new NdValuedTemplate[ keyVector.size() ];
	}

	/**
	 * The 'type' template must be named and must be valued; the cast below relies on the isValued
	 * check. NdInvalidTemplateException is wrapped so callers only see NdTemplateException.
	 */
	private NdValuedTemplate getTypeTemplate(
		NdProviderContext context )
		throws NdTemplateException
	{
		if( this.typeName == null )
		{
			NdTemplate template = context.getValuedTemplate();
			throw new NdTemplateException(
				NdStrings.formatWithOne(
					"MissingTypeArgumentInAssociationProvider",
					template.getInternalName() ) );
		}
		try
		{
			NdTemplate typeTemplate = context.lookupTemplate(
				this.typeName,
				this.typeArg );
			if( !typeTemplate.isValued() )
			{
				throw new NdTemplateException(
					NdStrings.formatWithOne(
						"TypeArgumentDoesNotSpecifyValuedTemplate",
						context.getValuedTemplate().getInternalName() ) );
			}
			return( (NdValuedTemplate)typeTemplate );
		}
		catch( NdInvalidTemplateException e )
		{
			throw new NdTemplateException( e );
		}
	}

	/**
	 * Linear search where the first match wins, so with duplicate keys the earlier association is
	 * used. Returns -1 when keyValue is null or matches no key.
	 */
	private int indexOfKey(
		NdProviderContext context )
		throws NdTemplateException
	{
		if( this.keyValue != null )
		{
			for( int i = 0;
				i < this.keys.length;
				i++ )
			{
				if( this.keyValue.equals( this.keys[ i ] ) )
				{
					// Found it!
					return( i );
				}
			}
		}
		return( -1 );
	}
	
	/**
	 * Returns null, rather than throwing, when the lookup yields nothing or a template that is not
	 * valued.
	 */
	private NdValuedTemplate lookupAssociationTemplate(
		NdProviderContext context,
		int index )
		throws NdTemplateException, NdInvalidTemplateException
	{
		NdValuedTemplate template = null;
		context.getValuedTemplate();
		NdTemplate associationTemplate = context.lookupTemplate(
			this.templateNames[ index ],
			this.templateArgs[ index ] );
		if(
			( associationTemplate != null )
			&& ( associationTemplate instanceof NdValuedTemplate ) )
		{
			template = (NdValuedTemplate)associationTemplate;
		}
		return( template );
	}

	/**
	 * Resolution order: a key match gives that association's template, cached per index. With no
	 * match, the default template is used if one was named. Otherwise a NoKeyFoundForAssociation
	 * exception is thrown; its argument is keyValue, which may be null.
	 */
	private NdValuedTemplate resolveTemplate(
		NdProviderContext context )
		throws NdTemplateException
	{
		try
		{
			int index = indexOfKey( context );
			if( index == -1 )
			{
				if( this.defaultTemplateName != null )
				{
					NdTemplate defaultTemplate = context.lookupTemplate(
						this.defaultTemplateName,
						this.defaultTemplateArg );
					// The default template must be valued and fails loudly when it is not. An
					// association template that is not valued yields null from
					// lookupAssociationTemplate instead.
					if( !defaultTemplate.isValued() )
					{
						throw new NdTemplateException(
							NdStrings.formatWithOne(
								"DefaultTemplateDoesNotSpecifyValuedTemplate",
								context.getValuedTemplate().getInternalName() ) );
					}
					return( (NdValuedTemplate)defaultTemplate );
				}
				// We cannot resolve the template at this point
				throw new NdTemplateException(
					NdStrings.formatWithOne(
						"NoKeyFoundForAssociation",
						this.keyValue ) );
			}
			// A slot stays null until looked up, and a lookup that returns null leaves it null, so
			// that lookup is repeated on the next call. The cache lives until the next setArgs
			// rebuilds the arrays.
			if( this.valuedTemplates[ index ] == null )
			{
				// Lookup the valued template
				this.valuedTemplates[ index ] = lookupAssociationTemplate(
					context,
					index );
			}
			if( this.valuedTemplates[ index ] == null )
			{
				throw new NdTemplateException(
					NdStrings.formatWithOne(
						"NoKeyFoundForAssociation",
						this.keyValue ) );
			}
			return( this.valuedTemplates[ index ] );
		}
		catch( NdInvalidTemplateException e )
		{
			throw new NdTemplateException( e );
		}
	}

	/**
	 * Creates a 'sample' value for the entity provided by this provider.
	 * It is mandatory that the provider implement this method. Failure to
	 * do so will result in infinite recursion when the engine obtains a
	 * value from the leaf provider. This is because the engine recursively
	 * tells each provider in the chain to return a 'sample' value until
	 * reaching a simple-valued leaf provider. The engine then reverses the
 	 * return. So, if this method is not implemented, the engine will never
 	 * be able to terminate the recursion. The value must satisfy any requested
 	 * type and size constraints. Since this result of this method is presented
 	 * to a user, implementations of this method must avoid internally recursing.
 	 * See the docs for this interface for further information.
 	 * NdProvidesDefaultValue.provideDefaultValue must return values that are
 	 * internationalized and formatted with the current runtime context information.
	 * @return the default value
	 * @exception NdTemplateException can be thrown in error conditions.
	 */
	public String provideDefaultValue(
		NdProviderContext context )
		throws NdTemplateException
	{
		// Every delegating method marks this provider as invoker before calling into another
		// provider. If that provider calls back into this one, isInvoked is true here and the
		// recursion is reported instead of looping forever.
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		try
		{
			String defaultValue = null;
			// The recursion exception is rethrown so the caller sees it; any other template
			// failure is swallowed so the fallbacks below can be tried. Keep the recursion catch
			// ahead of the general one, or a recursion would silently fall through to the
			// fallbacks.
			try
			{
				// See if the provider for the resolved template can tell us
				// the first allowed value and make that the default. This should
				// help prevent invalid values.
				defaultValue = firstAllowedValue(
					context,
					resolveTemplate( context ) );
			}
			catch( NdProviderRecursiveInvocationException e )
			{
				// Allow this one through
				throw e;
			}
			catch( NdTemplateException te )
			{
				// ignore as we'll go down another path...
			}
			if( defaultValue != null )
			{
				return( defaultValue );
			}

			// If we get this far, something happened above, like we have no
			// resolved template or the resolved template has no values.
			// So, try the provider for the first association. At least we
			// might get something presentable back
			if(
				( this.valuedTemplates != null )
				&& ( this.valuedTemplates.length != 0 ) )
			{
				// The keyValue is null or does not match one of the valid
				// keys. So, return the one for the first one so there
				// is some value
				NdValuedTemplate associationTemplate = this.valuedTemplates[ 0 ];
				if( associationTemplate == null )
				{
					associationTemplate = lookupAssociationTemplate( context, 0 );
					this.valuedTemplates[ 0 ] = associationTemplate;
				}
				if( associationTemplate != null )
				{
					defaultValue = firstAllowedValue( context, associationTemplate );
				}
			}
			if( defaultValue != null )
			{
				return( defaultValue );
			}
			else if( this.typeName != null )
			{
				// This is the last fallback: the type template's provider is invoked under the
				// same invoker and stack pattern used by the conversion methods.
				NdTemplate typeTemplate = context.lookupTemplate(
					this.typeName,
					this.typeArg );
				if( typeTemplate.isValued() )
				{
					NdTemplateValueProvider provider = null;
					NdValuedTemplate valuedTemplate = (NdValuedTemplate)typeTemplate;
					try
					{
						context.setInvoker( this );
						provider = valuedTemplate.getProvider( false );
						context.pushValuedTemplate( valuedTemplate );
						context.pushCurrentElement( context.getCurrentElement() );
						if( provider instanceof NdProvidesDefaultValue )
						{
							NdProvidesDefaultValue pdv = (NdProvidesDefaultValue)provider;
							return( pdv.provideDefaultValue( context ) );
						}
					}
					finally
					{
						if( provider != null )
						{
							context.popValuedTemplate();
							context.popCurrentElement();
						}
						context.removeInvoker( this );
						if( provider != null )
						{
							valuedTemplate.releaseProvider();
						}
					}
				}
			}

			// Throw an exception since something is not right
			throw new NdTemplateException(
				NdStrings.formatWithOne(
					"NoDefault",
				   	getClass().getName() ) );
		}
		catch( NdInvalidTemplateException e )
		{
			throw new NdTemplateException( e );
		}
	}

    /**
     * Only a constrained list provider can supply a value; any other provider yields null, as does
     * an empty or null list. The values are read with the caller's context as is: no invoker is
     * set and nothing is pushed. The provider is released whenever it was obtained.
     */
    private String firstAllowedValue(
    	NdProviderContext context,
   		NdValuedTemplate valuedTemplate )
    	throws NdTemplateException
    {
    	String defaultValue = null;
    	NdTemplateValueProvider provider = null;
    	try
    	{
			provider = valuedTemplate.getProvider( false );
			if( provider instanceof NdConstrainedListProvider )
			{
				NdConstrainedListProvider clp = (NdConstrainedListProvider)provider;
				String [] values = clp.getAllowedInstantiationValues( context );
				if(
					( values != null )
					&& ( values.length != 0 ) )
				{
					// For allowed values {"red","green"} the default is "red".
					defaultValue = values[ 0 ];
				}
			}
    	}
		finally
		{
			if( provider != null )
			{
				valuedTemplate.releaseProvider();
			}
		}
    	return( defaultValue );
    }

    
	/**
	 * Returns default values taken from the allowed values of the resolved
	 * template, of the first association, or from the provider of the type
	 * template. The engine may ask for multiple defaults, but each of these
	 * defaults must have different content values.
	 * @param context The context.
	 * @param uniqueCount The number of unique values requested.
	 * @return the list of default values guaranteed to require different content values
	 * (but the same preferred-format value is allowed)
	 * @exception NdTemplateException can be thrown by the implementer.
	 */
	public String [] provideUniqueDefaultValues(
		NdProviderContext context,
		int uniqueCount )
		throws NdTemplateException
	{
		// Uses the same fallback order as provideDefaultValue: resolved template, then first
		// association, then the type template's provider.
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		try
		{
			String [] defaultValues = null;
			try
			{
				// See if the provider for the resolved template can tell us
				// the allowed values and make those the defaults. This should
				// help prevent invalid values.
				defaultValues = fetchAllowedValues(
					context,
					resolveTemplate( context ) );
			}
			catch( NdProviderRecursiveInvocationException e )
			{
				// Allow this one through
				throw e;
			}
			catch( NdTemplateException te )
			{
				// ignore as we'll go down another path...
			}

			// If we get this far, something happened above, like we have no
			// resolved template or the resolved template has no values.
			// So, try the provider for the first association. At least we
			// might get something presentable back
			if(
				( defaultValues == null )
				&& ( this.valuedTemplates != null )
				&& ( this.valuedTemplates.length != 0 ) )
			{
				// The keyValue is null or does not match one of the valid
				// keys. So, return the one for the first one so there
				// is some value
				NdValuedTemplate associationTemplate = this.valuedTemplates[ 0 ];
				if( associationTemplate == null )
				{
					associationTemplate = lookupAssociationTemplate( context, 0 );
					this.valuedTemplates[ 0 ] = associationTemplate;
				}
				if( associationTemplate != null )
				{
					defaultValues = fetchAllowedValues( context, associationTemplate );
				}
			}
			// Each fallback step runs only while defaultValues is still null. An empty but
			// non-null array from an earlier step therefore stops the fallbacks and yields an
			// empty result.
			if(
				( defaultValues == null )
				&& ( this.typeName != null ) )
			{
				// Pass the request on to the provider of the type template
				NdTemplate associationTemplate = context.lookupTemplate(
					this.typeName,
					this.typeArg );
				if( associationTemplate.isValued() )
				{
					NdTemplateValueProvider provider = null;
					NdValuedTemplate valuedTemplate = (NdValuedTemplate)associationTemplate;
					try
					{
						context.setInvoker( this );
						provider = valuedTemplate.getProvider( false );
						context.pushValuedTemplate( valuedTemplate );
						context.pushCurrentElement( context.getCurrentElement() );
						if( provider instanceof NdProvidesDefaultValue )
						{
							NdProvidesDefaultValue pdv = (NdProvidesDefaultValue)provider;
							defaultValues = pdv.provideUniqueDefaultValues( context, uniqueCount );
						}
					}
					finally
					{
						if( provider != null )
						{
							context.popValuedTemplate();
							context.popCurrentElement();
						}
						context.removeInvoker( this );
						if( provider != null )
						{
							valuedTemplate.releaseProvider();
						}
					}
				}
			}
			// An empty array, never null, is returned when no step produced values. With five
			// values found and uniqueCount 3, the result holds the first three; with fewer values
			// than requested, all of them are returned.
			String [] actualValues = new String[ ( defaultValues != null ) ? Math.min( defaultValues.length, uniqueCount ) : 0 ];
			if( defaultValues != null )
			{
				System.arraycopy( defaultValues, 0, actualValues, 0, actualValues.length );
			}
			return( actualValues );
		}
		catch( NdInvalidTemplateException e )
		{
			throw new NdTemplateException( e );
		}
	}

    /**
     * Like firstAllowedValue, but returns the whole list. The result is null when the provider is
     * not a constrained list provider or reports null.
     */
    private String [] fetchAllowedValues(
    	NdProviderContext context,
    	NdValuedTemplate valuedTemplate )
    	throws NdTemplateException
    {
    	String [] values = null;
    	NdTemplateValueProvider provider = null;
    	try
    	{
			provider = valuedTemplate.getProvider( false );
			if( provider instanceof NdConstrainedListProvider )
			{
				NdConstrainedListProvider clp = (NdConstrainedListProvider)provider;
				values = clp.getAllowedInstantiationValues( context );
			}
    	}
		finally
		{
			if( provider != null )
			{
				valuedTemplate.releaseProvider();
			}
		}
    	return( values );
    }

	/**
	 * Converts the given value to a content value using the provider of
	 * the type template.
	 * @param context The context.
	 * @param value The value to convert.
	 * @return the content value
	 * @exception NdTemplateException can be thrown by the implementer.
	 */
	public String convertToContentValue(
		NdProviderContext context,
		String value )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		NdValuedTemplate associationTemplate = null;
		NdTemplateValueProvider provider = null;
		try
		{
			// The invoker is set before anything else so the recursion guard trips if the type
			// template's provider calls back here. The template and the unchanged current element
			// are pushed together so both stacks stay paired. The finally block pops only when a
			// provider was obtained, because the pushes come after getProvider. It always removes
			// the invoker, since that was set first.
			context.setInvoker( this );
			// Temporarily, push the current type template on the stack
			associationTemplate = getTypeTemplate( context );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			return( provider.convertToContentValue( context, value ) );
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
	}

	/**
	 * Returns the content value for the given value. For example, if the
	 * provider handles currency, value would be the currency formatted with
	 * the current locale, perhaps "$100.50". This method is responsible for
	 * converting this value into the content-based value, perhaps "10050",
	 * and returning this to the caller.
	 * @param context The context.
	 * @param displayValue The display-format value.
     * @return the content value from the given display value
	 * @exception NdTemplateException can be thrown by the implementer.
	 */
	public String convertFromDisplayValue(
		NdProviderContext context,
		Object displayValue )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		NdValuedTemplate associationTemplate = null;
		NdTemplateValueProvider provider = null;
		try
		{
			// Follows the same invoker and stack pattern as convertToContentValue, against the
			// type template.
			context.setInvoker( this );
			// Temporarily, push the current type template on the stack
			associationTemplate = getTypeTemplate( context );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			return( provider.convertFromDisplayValue( context, displayValue ) );
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
	}
	
	/**
	 * Returns a displayable value for the given value. For example, if the
	 * provider handles currency, value would be "10050" indicating
	 * $100.50. This method is responsible for converting this value into a
	 * display-friendly format, perhaps "$100.50", returning this to the caller.
	 * @param context The context.
	 * @param contentValue The content value to convert
     * @return the display value from the given content value
	 * @exception NdTemplateException can be thrown by the implementer.
	 */
	public Object convertToDisplayValue(
		NdProviderContext context,
		String contentValue )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		NdValuedTemplate associationTemplate = null;
		NdTemplateValueProvider provider = null;
		try
		{
			// Follows the same invoker and stack pattern as convertToContentValue, against the
			// type template.
			context.setInvoker( this );
			// Temporarily, push the current type template on the stack
			associationTemplate = getTypeTemplate( context );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			return( provider.convertToDisplayValue( context, contentValue ) );
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
	}
	
	/**
	 * Returns the value-type of the provider (e.g. Date, Float, objects,
	 * etc.). These value type constants are defined as constants in
	 * this class. For example, {@link #VT_DATE}, {@link #VT_FLOAT}, etc.
	 * See the documentation for {@link #getValueClass getValueClass} for more information.
	 * for information about how to use these constants when creating
	 * providers.
	 * @param context The context.
	 * @return one of the value-type constants defined in NdTemplateValueProvider.
	 * @exception NdTemplateException can throw by the implementer.
	 */
	public int getValueType(
		NdProviderContext context )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		NdValuedTemplate associationTemplate = null;
		NdTemplateValueProvider provider = null;
		try
		{
			// The value type always comes from the type template, not from the template chosen by
			// key.
			context.setInvoker( this );
			// Temporarily, push the current type template on the stack
			associationTemplate = getTypeTemplate( context );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			return( provider.getValueType( context ) );
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
	}
	
	/**
	 * Invoked by a template before an instance is created for this provider. It
	 * is expected that any arguments required by a provider are contained in the
	 * args parameter. Not doing so will either result in a failure to properly
	 * validate values or will result in more "work" than is necessary or convenient.
	 * The implementation is advised to inspect the array of arguments thoroughly
	 * and to extract only those that it has been defined to understand.
	 * It is expected that any unrecognized arguments will simply be ignored
	 * and not considered an error. This is necessitated by backward compatibilty
	 * requirements imposed by providers that evolve over time. This method
	 * can also throw exceptions if the engine or template state is such that
	 * wellformed values cannot be returned from validate. For example, if the
	 * template cannot be found, a TemplateException is thrown.
	 * @param context The provider context.
	 * @param value The value to be validated.
	 * @return <b>true</b> if validated, <b>false</b> if not.
	 * @exception NdTemplateException Exceptions should only be thrown in cases
	 * in which the value's validity cannot be 100% determined, e.g.
	 * the entire tree is not yet connected and there is the possibility
	 * of a circular loop.
	 */
	public boolean validateInstantiationValue(
		NdProviderContext context,
		String value )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		// The template is chosen by key here, not taken from 'type'. The call sits outside the
		// try, so a failure to resolve leaves no invoker or stack entry to undo.
		NdValuedTemplate template = resolveTemplate( context );
		NdTemplateValueProvider provider = null;
		boolean validated;
		try
		{
			context.setInvoker( this );
			provider = template.getProvider( false );
			context.pushValuedTemplate( template );
			context.pushCurrentElement( context.getCurrentElement() );
			validated = provider.validateInstantiationValue( context, value );

			// If the returned value is allowed to be compared with the
			// constrained list of values, do so
			if(
				validated
				&& ( provider instanceof NdConstrainedListProvider ) )
			{
				// A value accepted by the delegate must also appear in the delegate's allowed list. An
				// empty list accepts only a null or empty value; a non-empty value against an empty
				// list fails because the loop never runs. The comparison is exact and case-sensitive:
				// with allowed values {"A","B"}, "b" is rejected.
				NdConstrainedListProvider clp = (NdConstrainedListProvider)provider;
				String [] values = clp.getAllowedInstantiationValues( context  );
				validated = false;
				if(
					( values.length == 0 )
					&& ( ( value == null ) || ( value.length() == 0 ) ) )
				{
					// If there are no values and none provided, it is implied
					// that value is correct
					validated = true;
				}
				else
				{
					// Compare the given value with the list to see if it is actually one of the
					// allowed values
					for( int j = 0;
						j < values.length;
						j++ )
					{
						if( value.equals( values[ j ] ) )
						{
							// The value is valid
							validated = true;
							break;
						}
					}
				}
			}
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				template.releaseProvider();
			}
		}
		return( validated );
	}

	/**
	 * Provider method invoked when the system requires a java object
	 * associated with the provider. By default, this routine would
	 * return a java object reflecting the provider's value. For example,
	 * if the provider returns a value and the value represents a date,
	 * a java.util.Date is returned. For certain providers, the java
	 * object may be different: it might be another object entirely. If
	 * the conversion to the Java object cannot be performed, and exception
	 * is thrown.
	 * @param context The context.
	 * @param value The value for which a java object is desired
	 * @return the Java object
	 * @exception NdTemplateException can be thrown by the implementer.
	 */
	public Object convertToJavaObject(
		NdProviderContext context,
		String value )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		NdValuedTemplate associationTemplate = null;
		NdTemplateValueProvider provider = null;
		try
		{
			// Follows the same invoker and stack pattern as convertToContentValue, against the
			// type template.
			context.setInvoker( this );
			// Temporarily, push the current type template on the stack
			associationTemplate = getTypeTemplate( context );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			Object value2 = provider.convertToJavaObject( context, value );
			return( value2 );
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
	}

	/**
	 * Provider method invoked when the system requires a string value
	 * from a java object. By default, this routine would return a string
	 * from the java object. For example, if the provider wishes to return
	 * a value, and the value object is a java.util.Date, a string
	 * representation is returned. For certain objects, the conversion to
	 * a string can be very non-trivial, implying that the provider can
	 * override this method to do what is necessary. If the conversion cannot
	 * be performed, an exception is thrown.
	 * @param context The context.
	 * @param value The value for which a string is desired. The passed
	 * value must be of the same type as returned by {@link #getValueClass getValueClass}.
	 * @return the string value
	 * @exception NdTemplateException can be thrown by the implementer.
	 */
	public String convertFromJavaObject(
		NdProviderContext context,
		Object value )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		NdValuedTemplate associationTemplate = null;
		NdTemplateValueProvider provider = null;
		try
		{
			// Follows the same invoker and stack pattern as convertToContentValue, against the
			// type template.
			context.setInvoker( this );
			// Temporarily, push the current type template on the stack
			associationTemplate = getTypeTemplate( context );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			String value2 = provider.convertFromJavaObject( context, value );
			return( value2 );
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
	}
	
	/**
	 * Provider method invoked when the system requires the class of
	 * java object that the provider can work with. By default, this routine
	 * must return the Java class reflecting the provider's value. For example,
	 * if the provider returns a value and the value represents a date, a
	 * java.util.Date java.lang.Class object is returned. For certain providers,
	 * a subclass of a standard java type, a standard java type, or something
	 * other java object may be appropriate, e.g. java.lang.Integer or
	 * java.lang.String. Normally, the system will capture conversion
	 * exceptions and log them; however, the provider
	 * can throw exceptions if necessary. Some java code that is responsible
	 * for performing the relevant casts from java.lang.Object must be present
	 * on the server.
	 * @param context The context.
	 * @return the Java class. If null, the provider may not have a meaningful
	 * java object representation. That is, other conversion methods to and from
	 * java objects will probably not succeed.
	 * @exception NdTemplateException can be thrown by the implementer.
	 */
	public Class getValueClass(
		NdProviderContext context )
		throws NdTemplateException
	{
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		NdValuedTemplate associationTemplate = null;
		NdTemplateValueProvider provider = null;
		try
		{
			// The value class always comes from the type template, not from the template chosen by
			// key.
			context.setInvoker( this );
			// Temporarily, push the current type template on the stack
			associationTemplate = getTypeTemplate( context );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			Class javaClass = provider.getValueClass( context );
			return( javaClass );
		}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
	}

	///////////////////////////////////////
	//
	// NdTemplateInstanceProvider
	//
	///////////////////////////////////////

	/**
	 * Indicates the template type of an instance for which this class is responsible.
	 * The returned value must not be null. If a provider does not provide an actual
	 * instance, e.g. it provides none at all or supplies a textual or integer value,
	 * an exception must be thrown. A template instance provides an actual instance
	 * (of a template) that satisfies this provider's behavior (as opposed to using the
	 * provider itself directly). Since templates are used to drive instance creation, it is only
	 * possible to instantiate one instance of a template at a time (recursive definitions
	 * are not allowed). Through a template provider, it is however possible for an instance
	 * to have multiple nested instances of the same template instantiated (as each one is created
	 * from a new instance of a provider).
	 * @param context The provider context.
	 * @return The template name for instances of this provider
	 * @exception NdTemplateException Can be thrown if the template name
	 * cannot be determined or if it is not not known.
	 */
	public NdName getTemplateNameOfInstance(
		NdProviderContext context )
		throws NdTemplateException
	{
		// Instances are always of the 'type' template, whichever association the key selects.
		if( this.typeName == null )
		{
			missingArgument( ARG_TYPE, context );
		}
		return( this.typeName );
	}
	
	///////////////////////////////////////
	//
	// NdConstrainedListProvider
	//
	///////////////////////////////////////

	/**
	 * Returns a list of all allowed values. For many providers, this
	 * is likely to be not very "interesting"; however, having the list
	 * of all valid values can be very cool. Such an example would be
	 * a font provider that is able to test the system (or the server, depending
	 * on the installation) and return the list of all of the installed fonts
	 * for display in a dropdown list-box. Warning: while unlikely, this can
	 * be a memory hog if the number of available values is extremely large
	 * and the developer must be doubly certain that the value set is finite.
	 * @param context The context.
	 * @return a list of all allowed values of the resolved template's provider,
	 * or null if that provider is not a constrained list provider
	 * @exception NdTemplateException Can be thrown as templates are inspected
	 * and/or instantiated.
	 */
	public String [] getAllowedInstantiationValues(
		NdProviderContext context )
		throws NdTemplateException
	{
		// Returns the allowed values of the key-selected template's provider, with the invoker set
		// and stacks pushed. The result is null when that provider is not a constrained list
		// provider.
		if( context.isInvoked( this ) )
		{
			throw new NdProviderRecursiveInvocationException( this, context );
		}

		String [] values = null;
		NdValuedTemplate associationTemplate = resolveTemplate( context );
		NdTemplateValueProvider provider = null;
		try
		{
	    	context.setInvoker( this );
			provider = associationTemplate.getProvider( false );
			context.pushValuedTemplate( associationTemplate );
			context.pushCurrentElement( context.getCurrentElement() );
			if( provider instanceof NdConstrainedListProvider )
			{
				NdConstrainedListProvider clp  = (NdConstrainedListProvider)provider;
				values = clp.getAllowedInstantiationValues( context );
    		}
    	}
		finally
		{
			if( provider != null )
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker( this );
			if( provider != null )
			{
				associationTemplate.releaseProvider();
			}
		}
    	return( values );
	}

	
	/**
	 * Returns the display name of the provider.
	 */
	public String getDisplayName(
		NdProviderContext context )
		throws NdTemplateException
	{
		return( NdStrings.getText( "AssociationProviderDisplayName" ) );
	}

	/**
	 * Return a description of the provider type.
	 */
	public String getDescription(
		NdProviderContext context )
		throws NdTemplateException
	{
		return( NdStrings.getText( "AssociationProviderDescription" ) );
	}

	/**
	 * Returns the value that uniquely identifies the design provider, e.g.
	 * "DateProvider".
	 */
	public String getDisplayKey(
		NdProviderContext context )
		throws NdTemplateException
	{
		return( "AssociationProvider" );
	}

	/**
	 * Returns the descriptors of the provider's design arguments.
	 */
	public NdDesignProviderArg [] getArgumentDescriptors(
		NdProviderContext context )
		throws NdTemplateException
	{
		// Type
		NdDesignProviderValuedTemplateArg typeArgDesc = new NdDesignProviderValuedTemplateArg( ARG_TYPE );
		typeArgDesc.setDisplayName( NdStrings.getText( "AssociationTypeArgDisplayName" ) );
		typeArgDesc.setDescription( NdStrings.getText( "AssociationTypeArgDescription" ) );
		typeArgDesc.setGlobalTemplateAllowed( true );
		typeArgDesc.setLocalTemplateAllowed( true );
		typeArgDesc.setBuiltinTemplateAllowed( true );
		// The 'type' argument must name a template that is not list-valued. 'default-template' and
		// association templates may be list-valued.
		typeArgDesc.setListValuedTemplateAllowed( false );
		typeArgDesc.setItemTypeProvidersAllowed( true );
		typeArgDesc.setMandatory( true );

		// Default template
		NdDesignProviderValuedTemplateArg defaultTemplateArgDesc = new NdDesignProviderValuedTemplateArg( ARG_DEFAULT_TEMPLATE );
		defaultTemplateArgDesc.setDisplayName( NdStrings.getText( "AssociationDefaultTemplateArgDisplayName" ) );
		defaultTemplateArgDesc.setDescription( NdStrings.getText( "AssociationDefaultTemplateArgDescription" ) );
		defaultTemplateArgDesc.setGlobalTemplateAllowed( true );
		defaultTemplateArgDesc.setLocalTemplateAllowed( true );
		defaultTemplateArgDesc.setBuiltinTemplateAllowed( true );
		defaultTemplateArgDesc.setListValuedTemplateAllowed( true );
		defaultTemplateArgDesc.setItemTypeProvidersAllowed( true );
		defaultTemplateArgDesc.setMandatory( false );

		// Value
		NdDesignProviderSingleArg valueArgDesc = new NdDesignProviderSingleArg( ARG_VALUE );
		valueArgDesc.setDisplayName( NdStrings.getText( "AssociationValueArgDisplayName" ) );
		valueArgDesc.setDescription( NdStrings.getText( "AssociationValueArgDescription" ) );
		valueArgDesc.setDefaultValue( "" );
		// This is mandatory at design time, while setArgs tolerates its absence; without a value
		// no key matches and the default template is used.
		valueArgDesc.setMandatory( true );

		// Key
		NdDesignProviderTypedArg keyArgDesc = new NdDesignProviderTypedArg( ARG_KEY );
		keyArgDesc.setDisplayName( NdStrings.getText( "AssociationKeyDisplayName" ) );
		keyArgDesc.setNewCmdName( NdStrings.getText( "NewAssociationKeyDisplayName" ) );
		keyArgDesc.setDescription( NdStrings.getText( "AssociationKeyArgDescription" ) );
		keyArgDesc.setType( 5 );
		keyArgDesc.setDefaultValue( "" );
		keyArgDesc.setMandatory( true );

		// Template
		NdDesignProviderValuedTemplateArg templateArgDesc = new NdDesignProviderValuedTemplateArg( ARG_TEMPLATE );
		templateArgDesc.setDisplayName( NdStrings.getText( "AssociationTemplateDisplayName" ) );
		templateArgDesc.setNewCmdName( NdStrings.getText( "NewAssociationTemplateDisplayName" ) );
		templateArgDesc.setDescription( NdStrings.getText( "AssociationTemplateArgDescription" ) );
		templateArgDesc.setGlobalTemplateAllowed( true );
		templateArgDesc.setLocalTemplateAllowed( true );
		templateArgDesc.setListValuedTemplateAllowed( true );
		templateArgDesc.setMandatory( true );

		// Association
		NdDesignProviderMultiArg associationArgDesc = new NdDesignProviderMultiArg( ARG_ASSOCIATION );
		associationArgDesc.setDisplayName( NdStrings.getText( "AssociationArgDisplayName" ) );
		associationArgDesc.setNewCmdName( NdStrings.getText( "NewAssociationArgDisplayName" ) );
		associationArgDesc.setDescription( NdStrings.getText( "AssociationArgDescription" ) );
		// 'key' and 'template' appear only as sub-arguments of 'association', matching how setArgs
		// reads them.
		associationArgDesc.setArgumentDescriptors(
			new NdDesignProviderArg [] { keyArgDesc, templateArgDesc } );
		associationArgDesc.setGroup( NdStrings.getText( "Associations" ) );
		associationArgDesc.setMultiple( true );
		// 'association' is optional and repeatable. With none present, resolution depends entirely
		// on 'default-template'.
		associationArgDesc.setMandatory( false );

		return(
			new NdDesignProviderArg [] {
				typeArgDesc,
				defaultTemplateArgDesc,
				valueArgDesc,
				associationArgDesc } );
	}
}
