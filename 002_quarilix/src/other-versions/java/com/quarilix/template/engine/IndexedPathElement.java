package com.quarilix.template.engine;

// represents "parameter[x]", "parameter[x:reference]" or "parameter[]"
public class IndexedPathElement extends TemplatePath
{
	/**
	 * -1 stands for "[]" (no index); constructors given an index text never store a negative
	 * value.
	 */
	private int index;
	private NdName subName;

	// construct with the index and no required sub-type.
	public IndexedPathElement( NdName name, int index, NdInstantiation instantiation )
	{
		super( name, instantiation );
		this.index = index;
	}

	// construct with the index and no required sub-type.
	public IndexedPathElement( String name, int index, NdInstantiation instantiation )
	{
		super( name, instantiation );
		this.index = index;
	}

	// construct with an index and a required sub-type. the index must be a
	// non-negative number.
	public IndexedPathElement( String name, String indexText, NdName subName,
		NdInstantiation instantiation )
		throws NdIllegalSyntaxException
	{
		super( name, instantiation );

		this.subName = subName;

		try
		{
			// Unboxed to int; for example "03" gives 3, while "-1" or "x" throws
			// NdIllegalSyntaxException.
			index = Integer.valueOf( indexText );
			if ( index < 0 )
			{
				throw new NdIllegalSyntaxException( name, indexText, subName );
			}
		}
		catch ( NumberFormatException e )
		{
			throw new NdIllegalSyntaxException( name, indexText, subName );
		}
	}

	// construct with no index and no required sub-type.
	IndexedPathElement( String name, NdInstantiation instantiation )
	{
		super( name, instantiation );
		index = -1;
	}

	// get the array reference index
	public int getIndex()
	{
		return index;
	}

	// get the optional sub-type reference
	public NdName getSubName()
	{
		return subName;
	}

	// to string
	public String toString()
	{
		// Index 2 with sub-name t appends "[2:t]"; index -1 without a sub-name appends "[]".
		StringBuffer buffer = new StringBuffer();
		buffer.append( super.toString() );
		buffer.append( '[' );
		if ( index >= 0 )
		{
			buffer.append( index );
		}
		if ( subName != null )
		{
			buffer.append( ':' );
			buffer.append( subName );
		}
		buffer.append( ']' );

		return buffer.toString();
	}

	// resolve the path element to a child template.
	public NdTemplate resolveTemplate( NdTemplate template )
		throws NdTemplateException
	{
		NdTemplate resolved;
		NdName name = getName();
		NdAbstractParameter parameter = template.lookupParameter( name );

		// Only list parameters can be indexed.
		if ( parameter == null || !parameter.isList() )
		{
			throw new NdTemplateInvalidPathException( toString() );
		}

		// a subname was specified, so get a sub-template corresponding to that reference
		if ( subName != null )
		{
			// return immediate matching sub-template, or fail if none
			resolved = parameter.getTemplate().tryLookup( subName );
			if ( resolved == null )
			{
				throw new NdTemplateInvalidPathException( toString() );
			}
		}

		// return parameter's template
		else
		{
			resolved = parameter.getTemplate();

			// value types are not supported as indexed paths
			if ( resolved.isValued() && resolved.isParameterValued( parameter ) )
			{
				throw new NdTemplateException( NdStrings.formatTwo(
					"CannotResolveIndexedPath", this, name ) );
			}
		}

		return resolved;
	}

	NdInstantiationElement findElement( NdInstantiationElement parent )
	{
		NdInstantiationElement result;

		// if the index is negative (ie []), then there is no matching element
		if ( index < 0 )
		{
			return null;
		}

		result = super.findElement( parent );

		if ( result == null || !result.isList() )
		{
			result = null;
		}

		// find the element
		else
		{
			NdInstantiationElement[] children = result.getElements();
			// An index past the end gives null rather than failing; with 3 children, index 3 gives
			// null.
			result = ( index < children.length ) ? children[index] : null;
		}

		// if a type is specified, make sure it matches the subtype of this element
		if ( result != null && subName != null )
		{
			// With a sub-name, the found item must resolve to the same template in the parent's
			// context.
			if ( !subName.resolvesToSameTemplate( result.getReference(), parent ) )
			{
				result = null;
			}
		}

		return result;
	}

	// return true if this is a path that can be dynamically resolved to fetch the
	// referenced template when a provider is evaluated.
	boolean isResolvable()
	{
		// Always false: indexed paths are never resolved dynamically.
		return false;
	}

	// dereference a template path. returns the child element in the template.
	NdTemplate dereferenceTemplate( NdTemplate template )
		throws NdInvalidPathElementException
	{
		NdTemplate abstractChild = null;

		try
		{
			// An invalid-template failure maps to one error code; any other failure leaves the
			// child null and is reported with the other code.
			abstractChild = super.dereferenceTemplate( template );
			if ( subName != null )
			{
				// throws NdInvalidTemplateException
				abstractChild = abstractChild.lookup( subName );
			}
		}
		catch ( NdInvalidTemplateException e )
		{
			throw new NdInvalidPathElementException( this, subName, 5 );
		}
		catch ( NdTemplateException e )
		{
			// ignored; an unresolved child is reported below
		}

		if ( abstractChild == null )
		{
			// no child template could be resolved
			throw new NdInvalidPathElementException( this, subName, 4 );
		}

		return abstractChild;
	}

	// fail on NodeNotList
	private void failNodeNotList( NdInstantiationElement path )
		throws NdTemplateException
	{
		throw new NdTemplateException( NdStrings.formatThree(
			"CannotCreatePathNodeNotList", this, path.getPath(), getName() ) );
	}

	// fail on ParamNotList
	private void failParamNotList( NdInstantiationElement path )
		throws NdTemplateException
	{
		throw new NdTemplateException( NdStrings.formatThree(
			"CannotCreatePathParamNotList", this, path.getPath(), getName() ) );
	}

	// fail on RefNotSupported
	private void failRefNotSupported( NdInstantiationElement path,
		NdTemplateParameter parameter )
		throws NdTemplateException
	{
		throw new NdTemplateException( NdStrings.formatThree(
			"CannotCreatePathRefNotSupported", this, path.getPath(), subName ) );
	}

	// fail on NoTemplateNames
	private void failNoTemplateNames( NdInstantiationElement path,
		NdTemplateParameter parameter )
		throws NdTemplateException
	{
		throw new NdTemplateException( NdStrings.formatThree(
			"CannotCreatePathNoTemplateNames", this, path.getPath(), parameter
				.getReference() ) );
	}

	// fail on NoValues
	private void failNoValues( NdInstantiationElement path,
		NdTemplateParameter parameter )
		throws NdTemplateException
	{
		throw new NdTemplateException( NdStrings.formatThree( "CannotCreatePathNoValues",
			this, path.getPath(), parameter.getReference() ) );
	}

	// create instantiation objects corresponding to this template path. creates elements
	// as necessary, and returns the element given at the end of the path.
	NdInstantiationElement dereference( NdInstantiationElement root )
		throws NdTemplateException
	{
		// dereference the original template path, with sub-names and indexes
		NdInstantiationElement element = null;
		NdTemplateParameterList parameterList;
		NdInstantiationList list;
		NdTemplate parameterTemplate;
		NdTemplate itemTemplate;
		NdName itemReference = null;

		// first see if the element exists, to make sure we return non-null to the caller
		TemplatePath key = new TemplatePath( getName(), getInstantiation() );
		// Looks up the list element itself by the unindexed name.
		element = key.findElement( root );

		if ( element != null )
		{
			// if it exists, make sure that it references a parameter, and a list parameter
			if ( !element.isList() )
			{
				// The fail methods always throw, so the cast below is reached only for a list.
				failNodeNotList( root );
			}
			list = (NdInstantiationList) element;
			parameterList = (NdTemplateParameterList) list.dereference();
			if ( !parameterList.isList() )
			{
				failParamNotList( root );
			}

			parameterTemplate = parameterList.getTemplate();

			// A "[]" placeholder is appended after the list's last element.
			if ( index < 0 )
			{
				// [] means a no-op 'placeholder'- don't use this template, just make sure
				// its list exists for visibility, and return as valid parent
				itemTemplate = parameterTemplate;
				element = new UnsupportedInstantiationInstance();
			}
			else if ( parameterTemplate.isValued() )
			{
				NdValuedTemplate valuedParameterTemplate = (NdValuedTemplate) parameterTemplate;

				if ( subName != null )
				{
					// PASS 1 - validate our way to an item

					// the sub-name must match one of the allowed instantiation values
					// or the parameter's own reference
					boolean match = false;
					// For value type 1 the sub-name must be one of the list's allowed values, and
					// an empty allowed set fails.
					if ( valuedParameterTemplate.getParameterValueType( parameterList ) == 1 )
					{
						String[] allowed = list.tryGetAllowedInstantiationValues();
						if ( allowed.length == 0 )
						{
							failNoTemplateNames( root, parameterList );
						}

						for ( int i = 0; i < allowed.length; i++ )
						{
							// Creation errors propagate as NdTemplateException.
							NdName other = NdName.createName( allowed[i], null ); // throws
							if ( subName.equals( other ) )
							{
								match = true;
								break;
							}
						}
					}

					// else, this path tries to choose a child type for a child
					// item collection. just check it out
					else if ( subName.equals( parameterList.getReference() ) ) // the
					// instantiation
					// reference
					{
						match = true;
					}

					if ( !match )
					{
						failRefNotSupported( root, parameterList );
					}

					try
					{
						itemReference = subName; // throws NdInvalidTemplateException
						itemTemplate = valuedParameterTemplate.lookup( itemReference );
					}
					catch ( NdInvalidTemplateException e )
					{
						// rethrow as a template exception
						throw new NdTemplateException( e );
					}
				}
				else
				{
					// PASS 1 - validate our way to an item

					if ( valuedParameterTemplate.getParameterValueType( parameterList ) == 1 )
					{
						failNoValues( root, parameterList );
					}

					// use the parameter template
					itemReference = parameterList.getReference();
					itemTemplate = valuedParameterTemplate;
				}

				// PASS 1 - create the result instance valid against pass-1 item
				if ( itemTemplate.isValued() )
				{
					element = new NdValuedInstance( itemReference, true );
				}
				else
				{
					element = new NdStructuredInstance( itemReference, true );
				}
			}
			else
			{
				if ( subName != null
					&& !subName.equals( parameterList.getReference() ) )
				{
					// PASS 1 - can't validate, fail
					failRefNotSupported( root, parameterList );
				}

				itemReference = parameterList.getReference();
				itemTemplate = parameterTemplate;
				element = new NdStructuredInstance( itemReference, true );
			}

			element.setTemplateElement( itemTemplate );
			if ( index < 0 )
			{
				list.setElementAt( element, list.getElementCount() );
			}
			else
			{
				// Places the new item at the given index.
				list.setElementAt( element, index );
			}
		}

		// it doesn't exist yet, so let the root's template element create it
		else
		{
			// Creation is left to the root's template element when the list does not exist yet.
			element = root.dereference().resolveItem( this, root );
		}

		return element;
	}
}
