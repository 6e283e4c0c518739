package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdBaseObject;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A path element that selects a parameter by reference only. Subclasses add list selection by
 * index, id or item, and override the resolution methods.
 */
public class TemplatePath
{
	private NdParameterReference	parameterReference;

	/**
	 * The instantiation which is to be properly associated with the path</p>
	 */
	private NdInstantiation			instantiation;

	/**
	 * This is also a tokenizer delimiter, so a parameter name can never contain it.
	 */
	public static final String		SEPARATOR	= ".";

	/**
	 * Create a path with an optional instantiation association.
	 * <p>
	 * 
	 * @param parameterReference the parameter reference which is to be associated
	 *            with the path
	 * @param instantiation an optional instantiation for which the path is valid.
	 */
	public TemplatePath(String parameterReference, NdInstantiation instantiation)
	{
		// A string reference is wrapped locally and not resolved through any reference factory.
		this.parameterReference = new InternalParameterReference(parameterReference);
		this.instantiation = instantiation;
	}

	/**
	 * Create a path with an optional instantiation association.
	 * <p>
	 * 
	 * @param parameterReference the parameter reference which is to be associated
	 *            with the path
	 * @param instantiation an optional instantiation for which the path is valid.
	 */
	public TemplatePath(NdParameterReference parameterReference, NdInstantiation instantiation)
	{
		this.parameterReference = parameterReference;
		this.instantiation = instantiation;
	}

	/**
	 * Parse a string into an array of TemplatePath's. Multiple template paths are
	 * separated by a '.' character.
	 * <p>
	 * 
	 * @param pathString the string representing a sequence of paths separated (in
	 *            the simple case) by '.' characters.
	 * @return the array of template paths.
	 * @exception NdTemplateInvalidPathException unable to properly interpret the
	 *                path string.
	 */
	public static TemplatePath[] parse(String pathString)
			throws NdTemplateInvalidPathException
	{
		// With no instantiation, item references are built by a fresh TemplateReferenceFactory.
		return parse(pathString, null, new TemplateReferenceFactory());
	}

	/**
	 * Parse a string into an array of TemplatePath's. Multiple template paths are
	 * separated by a '.' character. The path will be bound (unambiguously) the
	 * instantiation via the repository that it derives from.
	 * <p>
	 * <b>Warning:</b> A template path bound to an instantiation should only be used
	 * with elements within the same instantiation tree (and derived from the same
	 * repository) as that specified the in binding.
	 * <p>
	 * 
	 * @param pathString the string representing a sequence of paths separated (in
	 *            the simple case) by '.' characters.
	 * @return the array of template paths.
	 * @exception NdTemplateInvalidPathException unable to properly interpret the
	 *                path string.
	 */
	public static TemplatePath[] parse(String pathString,
			NdInstantiation instantiation)
			throws NdTemplateInvalidPathException
	{
		// A bound path takes its reference factory from the instantiation's manager, so item
		// references resolve against that repository.
		if (instantiation != null)
		{
			NdBaseObject.advAssert(null != instantiation.getManager());
			return parse(pathString, instantiation,
					instantiation.getManager().getReferenceFactory());
		}
		return parse(pathString, instantiation, new TemplateReferenceFactory());
	}

	/**
	 * Parse a string into an array of TemplatePath's using a supplied reference
	 * factory. Multiple template paths are separated by a '.' character. The path
	 * will be bound (unambiguously) the instantiation via the repository that it
	 * derives from.
	 * <p>
	 * <b>Warning:</b> A template path bound to an instantiation should only be used
	 * with elements within the same instantiation tree (and derived from the same
	 * repository) as that specified the in binding.
	 * <p>
	 * 
	 * @param pathString the string representing a sequence of paths separated (in
	 *            the simple case) by '.' characters.
	 * @return the array of template paths.
	 * @exception NdTemplateInvalidPathException unable to properly interpret the
	 *                path string.
	 */
	public static TemplatePath[] parse(String pathString,
			NdInstantiation instantiation,
			NdReferenceFactory referenceFactory)
			throws NdTemplateInvalidPathException
	{
		// Parse failures are rethrown as NdTemplateInvalidPathException carrying the whole input
		// string.
		try
		{
			return parseTokens(pathString, instantiation, referenceFactory);
		}
		catch (NdIllegalSyntaxException ex)
		{
			throw new NdTemplateInvalidPathException(pathString,
					ex.getFormattedMessage());
		}
		catch (NdTemplateException ex)
		{
			throw new NdTemplateInvalidPathException(ex, pathString);
		}
	}

	/**
	 * Create a single string from an array of TemplatePath's starting with entry 0
	 * and ending with the path entry number <code>pathsToCopy</code>.
	 * 
	 * @param paths the array of paths to join.
	 * @param pathsToCopy the index of the last path to join into the string.
	 * @return the string formed by concatenating the string representations of the
	 *         paths.
	 */
	public static String join(TemplatePath[] paths, int pathsToCopy)
	{
		StringBuffer result = new StringBuffer();
		// pathsToCopy is an inclusive index. With three paths "a", "b[2]" and "c", 1 gives
		// "a.b[2]" and 2 gives all three. A negative value gives "".
		for (int i = 0; i <= pathsToCopy; ++i)
		{
			if (i != 0)
			{
				result = result.append(SEPARATOR);
			}
			result = result.append(paths[i].toString());
		}
		return result.toString();
	}

	/**
	 * 
	 * Signal the path resolution routps that the target is not a list, but should
	 * have been.
	 * <p>
	 * 
	 * @param element the element that is not a list.
	 * @exception NdTemplateException thrown in all cases.
	 */
	void failNotList(NdInstantiationElement element) throws NdTemplateException
	{
		// Always throws, so a caller's following code runs only when the element is a list.
		throw new NdTemplateException(NdStrings.format3(
				"CannotCreatePathNodeNotList", //$NON-NLS-1$
				this,
				element.getDisplayPath(),
				getParameterReference()));
	}

	/**
	 * Signal the path resolution routps that the target is not a list, but should
	 * have been.
	 * <p>
	 * 
	 * @param element the element that is not a list.
	 * @exception NdTemplateException thrown in all cases.
	 */
	void failNotParameterList(NdInstantiationElement element)
			throws NdTemplateException
	{
		throw new NdTemplateException(NdStrings.format3(
				"CannotCreatePathParamNotList", //$NON-NLS-1$
				this,
				element.getDisplayPath(),
				getParameterReference()));
	}

	/**
	 * Signal the path resolution routps that the list detected has no values.
	 * <p>
	 * 
	 * @param element the element that is not a list.
	 * @param parameter the parameter that is a list.
	 * @exception NdTemplateException thrown in all cases.
	 */
	void failNoValues(NdInstantiationElement element,
			NdTemplateParameter parameter)
			throws NdTemplateException
	{
		throw new NdTemplateException(NdStrings.format3(
				"CannotCreatePathNoValues", //$NON-NLS-1$
				this,
				element.getDisplayPath(),
				TemplateLocationNames.describeParameter(parameter)));
	}

	/**
	 * Delimiters are returned as tokens, and one token can be pushed back. A second pushBack
	 * before a read replaces the first.
	 */
	private static class PushbackTokenizer extends StringTokenizer
	{
		private String	pushedBack	= null;

		PushbackTokenizer(String str, String delimiters)
		{
			super(str, delimiters, true);
		}

		void pushBack(String tok)
		{
			pushedBack = tok;
		}

		public boolean hasMoreTokens()
		{
			return pushedBack != null || super.hasMoreTokens();
		}

		public String nextToken()
		{
			String result;
			if (pushedBack == null)
			{
				result = super.nextToken();
			}
			else
			{
				result = pushedBack;
				pushedBack = null;
			}
			return result;
		}
	}

	/* value of the ID portion of the ID token */
	private static final String ID_PREFIX = "@id="; //$NON-NLS-1$

	/* special characters used by the tokenizer */
	private static final String DELIMITERS = SEPARATOR + ":[]"; //$NON-NLS-1$

	private static TemplatePath[] parseTokens(String pathString,
			NdInstantiation instantiation,
			NdReferenceFactory referenceFactory)
			throws NdIllegalSyntaxException, NdTemplateException
	{
		// Handle empty case
		if (null == pathString)
		{
			pathString = ""; //$NON-NLS-1$
		}

		PushbackTokenizer tokens = new PushbackTokenizer(pathString, DELIMITERS);
		Vector pathElements = new Vector();
		// An Nd6x factory's references may contain '.', so tk1 and the name after ':' are read
		// across separators.
		boolean isNd6xFactory = referenceFactory instanceof Nd6xReferenceFactory;
		while (tokens.hasMoreTokens())
		{
			String parameterName = tokens.nextToken();
			if (!tokens.hasMoreTokens())
			{
				// No remaining tokens, this is the last element.
				pathElements.addElement(new TemplatePath(parameterName,
						instantiation));
				continue;
			}
			// Handle template path elements
			String next = tokens.nextToken();
			// After a name, only '[' or '.' may follow. Anything else is rejected below.
			if (next.equals("[")) //$NON-NLS-1$
			{
				boolean processed = false;
				String tk1;
				try
				{
					tk1 = readToken(tokens, isNd6xFactory);
					// "name[]" is only allowed as the final element.
					if (tk1.equals("]")) //$NON-NLS-1$
					{
						// Found foo[] - List selection
						if (tokens.hasMoreTokens())
						{
							throw new NdTemplateInvalidPathException(pathString);
						}
						pathElements.addElement(new IndexedPathElement(parameterName,
								instantiation));
						break;
					}
					String tk2 = readToken(tokens, false);
					// "name[ref[key]]" must close with exactly two ']' tokens.
					if (tk2.equals("[")) //$NON-NLS-1$
					{
						// found foo[do/doc[key]]
						String listItem = readToken(tokens, false);
						if (!readToken(tokens, false).equals("]") || //$NON-NLS-1$
								!readToken(tokens, false).equals("]")) //$NON-NLS-1$
						{
							throw new NdTemplateInvalidPathException(pathString);
						}
						NdRepositoryItemReference docRef = referenceFactory.createRepositoryItemReference(tk1);
						pathElements.addElement(new ListItemPath(parameterName,
								docRef,
								listItem,
								instantiation));
						processed = true;
					}
					else if (tk2.equals(":")) //$NON-NLS-1$
					{
						// found foo[ref/doc:name] - Element by name
						String name = readToken(tokens, isNd6xFactory);
						if (!readToken(tokens, false).equals("]")) //$NON-NLS-1$
						{
							throw new NdTemplateInvalidPathException(pathString);
						}
						NdRepositoryItemReference docRef = referenceFactory.createRepositoryItemReference(name);
						pathElements.addElement(new IndexedPathElement(parameterName,
								tk1,
								docRef,
								instantiation));
						processed = true;
					}
					else if (!tk2.equals("]")) //$NON-NLS-1$
					{
						// anything other than a closing bracket is invalid here
						throw new NdTemplateInvalidPathException(pathString);
					}
				}
				catch (NoSuchElementException ex)
				{
					throw new NdTemplateInvalidPathException(pathString);
				}
				// Check for the separator.
				if (tokens.hasMoreTokens() && !tokens.nextToken().equals(SEPARATOR))
				{
					throw new NdTemplateInvalidPathException(pathString);
				}
				if (processed)
				{
					continue;
				}
				// No '.', ':' or brackets can occur in the id, since those are delimiters and
				// readToken is not used for it.
				if (tk1.startsWith(ID_PREFIX))
				{
					pathElements.addElement(new IdPathElement(parameterName,
							tk1.substring(ID_PREFIX.length()),
							instantiation));
					continue;
				}
				try
				{
					// A token that is not an integer is treated as a repository item reference,
					// not an index.
					int index = Integer.valueOf(tk1).intValue();
					if (index < 0)
					{
						throw new NdTemplateInvalidPathException(pathString);
					}
					pathElements.addElement(new IndexedPathElement(parameterName,
							index,
							instantiation));
					continue;
				}
				catch (NumberFormatException ex)
				{
					// Parse as a document or template name
					NdRepositoryItemReference docRef = referenceFactory.createRepositoryItemReference(tk1);
					pathElements.addElement(new ListItemPath(parameterName,
							docRef,
							instantiation));
					continue;
				}
			}
			else if (next.equals(SEPARATOR))
			{
				pathElements.addElement(new TemplatePath(parameterName, instantiation));
				// Continue with next token.
				continue;
			}
			else
			{
				throw new NdTemplateInvalidPathException(pathString);
			}
		}

		TemplatePath[] result = new TemplatePath[pathElements.size()];
		pathElements.copyInto(result);
		return result;
	}

	/**
	 * Without readToDelimiter, a token that does not start with "/" is returned as is. Otherwise
	 * '.'-joined pieces are rebuilt: "/d/doc", ".", "xml" become "/d/doc.xml". The first other
	 * delimiter is pushed back.
	 */
	private static String readToken(PushbackTokenizer tokens,
			boolean readToDelimiter)
	{
		String nextToken = tokens.nextToken();
		if (!readToDelimiter && !nextToken.startsWith("/")) //$NON-NLS-1$
		{
			// Looks like an opaque token
			return nextToken;
		}
		StringBuffer buf = new StringBuffer(nextToken);
		while (tokens.hasMoreTokens())
		{
			nextToken = tokens.nextToken();
			if (nextToken.equals(SEPARATOR))
			{
				buf.append(nextToken);
				// Throws NoSuchElementException when '.' is the last token. parseTokens turns that
				// into an invalid-path error.
				buf.append(tokens.nextToken());
			}
			else
			{
				tokens.pushBack(nextToken);
				break;
			}
		}
		return buf.toString();
	}

	static String describe(TemplatePath[] pathStack,
			NdInvalidPathElementException ex)
	{
		StringBuffer result = new StringBuffer();
		// This joins the whole stack and gives the same text as join(pathStack, pathStack.length -
		// 1).
		for (int i = 0; i < pathStack.length; i++)
		{
			if (i != 0)
			{
				result.append('.');
			}
			result.append(pathStack[i]);
		}
		return formatError(result.toString(), ex);
	}

	static String formatError(String path, NdInvalidPathElementException ex)
	{
		String result = null;
		// The kind codes match those thrown by resolveTemplate. An unlisted kind returns null.
		switch (ex.getKind())
		{
			case 0:
				result = NdStrings.format2("PreviousElementPointsToValued", //$NON-NLS-1$
						path,
						ex.getPathElement());
				break;
			case 1:
				result = NdStrings.format2("CouldNotLocateParameter", path, //$NON-NLS-1$
						ex.getPathElement().getParameterReference());
				break;
			case 2:
				result = NdStrings.format2("IsNotParameterListOrParameter", //$NON-NLS-1$
						path,
						ex.getPathElement().getParameterReference());
				break;
			case 3:
				result = NdStrings.format2("IsParameterListOrParameterSelection", //$NON-NLS-1$
						path,
						ex.getPathElement().getParameterReference());
				break;
			case 4:
				result = NdStrings.format3("UnableToLocateTemplate", //$NON-NLS-1$
						path,
						ex.getReference(),
						ex.getPathElement());
				break;
			case 5:
				result = NdStrings.format3("UnableToLoadTemplate", //$NON-NLS-1$
						path,
						ex.getReference(),
						ex.getPathElement());
				break;
			case 6:
				result = NdStrings.format2("NullTemplateReferenceEncounteredAt",
						path,
						ex.getPathElement());
				break;
		}
		return result;
	}

	public NdParameterReference getParameterReference()
	{
		return parameterReference;
	}

	/**
	 * A plain path carries no repository item reference and cannot be given one.
	 */
	public NdRepositoryItemReference getReference()
	{
		return null;
	}

	public void setReference(NdRepositoryItemReference reference)
	{
		throw new NdTemplateRuntimeException(
				NdStrings.getString("OperationNotSupported"));
	}

	/**
	 * Get the instantiation associated with this path.
	 * <p>
	 * 
	 * @return the associated instantiation or null.
	 */
	NdInstantiation getInstantiation()
	{
		return instantiation;
	}

	public String toString()
	{
		return parameterReference.toString();
	}

	/**
	 * Get the template associated with this path element given the template of the
	 * "parent" element.
	 * <p>
	 * 
	 * @param template the template of the "parent" element.
	 */
	public NdTemplate getTemplate(NdTemplate template)
			throws NdTemplateException
	{
		// Unlike lookup, a missing parameter is an error here, not null.
		NdAbstractParameter parameter = template.lookupParameter(parameterReference);
		if (parameter == null)
		{
			throw new NdTemplateInvalidPathException(parameterReference.toString());
		}
		return parameter.getTemplate();
	}

	/**
	 * 
	 * Given the beginning element, locate the element referred to by this path.
	 * <p>
	 * 
	 * @param root the instantiation element from which to search for the path.
	 * @return the target element of the path of null if the element doesn't
	 *         currently exist.
	 */
	NdInstantiationElement findElement(NdInstantiationElement root)
	{
		// The first element whose internal location equals this reference wins. Elements without a
		// location are skipped.
		NdInstantiationElement[] elements = root.getElements();
		for (int i = 0; i < elements.length; ++i)
		{
			NdLocation loc = elements[i].getTemplateElementReference().getInternalLocation();
			if (null != loc)
			{
				if (parameterReference.equals(loc))
				{
					return elements[i];
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * Is this a direct reference? I.e. not a list selection of any kind.
	 * <p>
	 * 
	 * @return true if path specifies an element directly (not a selection, etc),
	 *         false otherwise.
	 */
	boolean isDirect()
	{
		return true;
	}

	/**
	 * 
	 * Lookup the parameter within the given tmeplate.
	 * <p>
	 * 
	 * @param template the template to search.
	 * @return the parameter references or null if the reference cannot be resolved.
	 */
	public NdAbstractParameter lookup(NdTemplate template)
	{
		return template.lookupParameter(parameterReference);
	}

	/**
	 * 
	 * Lookup the parameter associated with this element.
	 * <p>
	 * 
	 * @param element the instantiation element.
	 * @return the parameter references or null if the reference cannot be resolved.
	 */
	NdAbstractParameter lookup(NdInstantiationElement element)
			throws NdTemplateException
	{
		return lookup(element.getTemplate());
	}

	/**
	 * 
	 * Given the template at parent, locate the child template associated with this
	 * path element.
	 * <p>
	 * 
	 * @param parentTemplate the template of the parent element.
	 * @return the child template located.
	 * @exception NdInvalidPathElementException unable to resolve the path element.
	 */
	NdTemplate resolveTemplate(NdTemplate parentTemplate)
			throws NdInvalidPathElementException
	{
		// A valued parent can only be descended into when its provider supplies template
		// references. The provider is released in every case.
		if (parentTemplate.isValued())
		{
			// If this is a valued template, we can only proceed if it is a
			// template reference.
			NdValuedTemplate valued = (NdValuedTemplate) parentTemplate;
			Object provider = null;
			try
			{
				provider = valued.getProvider(false);
				if (!(provider instanceof NdProvidesTemplateReference))
				{
					throw new NdInvalidPathElementException(this, 0);
				}
			}
			catch (NdTemplateException ex)
			{
				throw new NdInvalidPathElementException(this,
						parentTemplate.getReference(),
						5);
			}
			finally
			{
				valued.releaseProvider();
			}
		}
		// Lookup our parameter within the template.
		NdAbstractParameter parameter = parentTemplate.lookupParameter(parameterReference);
		if (null == parameter)
		{
			throw new NdInvalidPathElementException(this, 1);
		}
		// Kind 6 covers both a parameter without a template reference and a null reference found
		// during lookup.
		NdRepositoryItemReference ref = parameter.getTemplateReference();
		if (null == ref)
		{
			throw new NdInvalidPathElementException(this, 6);
		}
		// Obtain its child.
		try
		{
			return ref.lookupTemplate(parentTemplate);
		}
		catch (NdInvalidTemplateException ex)
		{
			throw new NdInvalidPathElementException(this,
					parameter.getTemplateReference(),
					4);
		}
		catch (NdNullTemplateReferenceException ex)
		{
			throw new NdInvalidPathElementException(this, 6);
		}
		catch (NdTemplateException ex)
		{
			throw new NdInvalidPathElementException(this,
					parameter.getTemplateReference(),
					5);
		}
	}

	/**
	 * 
	 * Given the instantiation at parent, locate the element associated with this
	 * path element.
	 * <p>
	 * 
	 * @param element the buffer element from which to search for the path.
	 * @return the instantiation element located.
	 */
	NdInstantiationElement resolveElement(NdInstantiationElement element)
			throws NdTemplateException
	{
		// Requires a non-null instantiation. Link creation runs with no current element, and the
		// context is restored even when it throws.
		NdProviderContext ctx = instantiation.getProviderContext();
		ctx.pushCurrentElement(null);
		try
		{
			return element.dereference().instantiatePath(this, element);
		}
		finally
		{
			ctx.popCurrentElement();
		}
	}
}
