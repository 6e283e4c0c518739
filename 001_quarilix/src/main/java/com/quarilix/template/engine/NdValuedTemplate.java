package com.quarilix.template.engine;

import com.quarilix.objects.dotnet.NdAssemblyReference;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.template.engine.provider.NdTemplateListProvider;
import com.quarilix.util.NdHashMap;

import java.lang.reflect.Array;
import java.util.Vector;

public class NdValuedTemplate extends NdTemplate
{
	private static final NdProviderStaticArg[] EMPTY_ARGS = new NdProviderStaticArg[0];
	private static final String[] EMPTY_NAMES = new String[0];
	private static final String EMPTY_VALUE = "";

	private String providerName;
	private NdProviderStaticArg[] arguments = new NdProviderStaticArg[0];
	private String defaultValue;
	private NdTemplateValueProvider provider; // the cached provider of this template.
	/**
	 * Number of counted acquisitions not yet released. Zero means the cached provider may be reset
	 * and reused.
	 */
	private int providerUseCount = 0;

	public NdValuedTemplate (String name)
	{
		super(name);
	}
	public NdValuedTemplate()
	{
	}

	/**
	 * Each call must match one acquireProvider(false). It only lowers the count and leaves the
	 * cached provider in place.
	 */
	public void releaseProvider()
	{
		--providerUseCount;
	}

	/**
	 * Saves the name of the provider for this Valued template.
	 */
	public void setProviderName(String providerName)
	{
		this.providerName = providerName;
	}

	/**
	 * Returns the name of the provider.
	 */
	public String getProviderName()
	{
		return providerName;
	}

	//
	// Assembly Info
	//

	public NdAssemblyReference getAssemblyInfo()
	{
		return getManager().getAssemblyReference(this);
	}

	public void setAssemblyInfo(NdAssemblyReference assemblyInfo)
	{
		// The assembly info is dropped without notice when .NET support is not enabled.
		if (NdDotNETLib.isDotNETSupportEnabled(true))
			getManager().updateAssemblyInfo(this, assemblyInfo);
	}

	public NdTemplateValueProvider getProvider()
		throws NdTemplateException
	{
		return getProvider(true);
	}

	/**
	 * With noReleaseRequired true the caller gets an uncounted copy. With false it gets the cached
	 * provider and must call releaseProvider. In both cases the template's own arguments are
	 * applied while this template is on the context stack with no current element.
	 */
	public NdTemplateValueProvider getProvider(boolean noReleaseRequired)
		throws NdTemplateException
	{
		NdTemplateValueProvider provider = null;
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(null);
		try	{
			provider = acquireProvider(noReleaseRequired);
			applyArguments(provider, context);
			return provider;
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
		}
	}

	/**
	 * Returns the counted cached provider without arguments, or null if it could not be loaded. A
	 * non-null result must be released by the caller.
	 */
	public NdTemplateValueProvider getUninitializedProvider()
	{
		try	{
			return acquireProvider(false);
		}
		catch (NdTemplateException e)	{
			return null;
		}
	}

	/**
	 * Returns the type information of the template's value provider.
	 *
	 * @return the provider type, or "Custom provider" if no provider could be obtained
	 */
	public String getTemplateTypeInfo()
		throws NdTemplateException
	{
		NdProviderContext context = getManager().getProviderContext();

		context.pushCurrentElement(null);
		context.pushValuedTemplate(this);

		NdTemplateValueProvider provider = null;
		try {
			provider = getUninitializedProvider();
			return (provider == null) ? "Custom provider" : ProviderInvocations.safeGetProviderType(provider, context);
		}
		finally	{
			context.popCurrentElement();
			context.popValuedTemplate();
			// Released only when a provider was returned, since a failed load never raised the
			// count.
			if (provider != null) releaseProvider();
		}
	}

	/**
	 * Returns information per value provider.
	 */
	public ValueProviderInfo getProviderTypeInfo()
		throws NdTemplateException
	{
		// Template-list providers report value type 1 (see getValueTypeFor), and no
		// provider type info is offered for them.
		if (getValueType() == 1)
			throw new NdTemplateException(NdStrings.format1("IllegalInvocationOfGetProviderTypeInfo", TemplateLocationNames.describeTemplate(this)));
		return new ValueProviderInfo(this);
	}

	/**
	 * Returns information per value provider and instantiation element.
	 */
	public ValueProviderInfo getProviderTypeInfo(NdInstantiationElement element)
		throws NdTemplateException
	{
		if (getValueType() == 1)
			throw new NdTemplateException(NdStrings.format1("IllegalInvocationOfGetProviderTypeInfo", TemplateLocationNames.describeTemplate(this)));
		return new ValueProviderInfo(this, element);
	}

	boolean hasConstrainedListProvider(NdValuedInstance instance)
		throws NdTemplateException
	{
		NdProviderContext context = instance.getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(instance);
		NdTemplateValueProvider provider = null;

		try {
			provider = acquireProvider(false);
			NdProviderStaticArg[] args = generateArgs(instance);
			ProviderInvocations.safeSetArgs(provider, context, args);

			// Dynamic constrained-list providers are unwrapped, possibly through several levels,
			// to the provider currently behind them. The answer then reflects that concrete
			// provider.
			while (provider instanceof NdDynamicConstrainedListProvider)	{
				NdDynamicConstrainedListProvider dcProvider = (NdDynamicConstrainedListProvider) provider;
				provider = ProviderInvocations.safeGetCurrentValueProvider(dcProvider, context);
			}
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}

		return provider instanceof NdConstrainedListProvider;
	}

	/**
	 * Resolves a template delegation chain, where this Valued template is the start.
	 *
	 * On exit, <tt>providerUseCount</tt> must be value that it was on entry.
	 */
	NdTemplate resolveDelegatedTemplate(NdTemplateParameter startingParam)
		throws NdTemplateException
	{
		boolean pushElement = false;
		NdTemplate result = null;
		NdValuedTemplate valuedTemplate = this;
		NdTemplateValueProvider provider = null;

		NdProviderContext context = getManager().getProviderContext();

		try {
			provider = acquireProvider(false);

			// When the first provider is not a delegator, this template is returned and the
			// context is never pushed. That is why the pops below depend on pushElement.
			if (provider instanceof NdTemplateDelegator) {
				NdTemplateDelegator delegator = (NdTemplateDelegator) provider;
				context.pushValuedTemplate(this); // valued template (this) is templateDelegator
				context.pushCurrentElement(null);
				pushElement = true;
				// Only the first hop uses arguments generated from startingParam. Each later hop
				// gets its own template's arguments through applyArguments.
				NdProviderStaticArg[] args = generateArgs(startingParam, null, null);
				ProviderInvocations.safeSetArgs(provider, context, args);

				result = delegator.getTemplateRefOfInstance(context).lookupTemplate(this);
				valuedTemplate = (NdValuedTemplate)result;

				provider = valuedTemplate.acquireProvider(true); // see comment in finally block
				while (provider instanceof NdTemplateDelegator)	{
					delegator = (NdTemplateDelegator) provider;
					valuedTemplate.applyArguments(provider, context);
					result = delegator.getTemplateRefOfInstance(context).lookupTemplate(valuedTemplate);
					valuedTemplate = (NdValuedTemplate)result;
					provider = valuedTemplate.acquireProvider(true); // see comment in finally block
				}
			}
		}
		catch (NdInvalidTemplateException e)	{
			throw new NdTemplateException(e);
		}
		catch (ClassCastException e)	{
			throw new NdTemplateException(NdStrings.format2("IllegalTemplateModelTemplateNotValued", TemplateLocationNames.describeTemplate(result), TemplateLocationNames.describeTemplate(this)));
		}
		finally	{
			// Only the first provider was taken from this template's counted cache;
			// the delegated ones are uncounted copies, so a single release suffices.

			if (provider != null)	{
				if (pushElement)	{
					context.popValuedTemplate();
					context.popCurrentElement();
				}
				releaseProvider();
			}
		}

		return valuedTemplate;
	}

	//
	// Default value methods
	//

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Returns the default value for this valued template.
	 * If a default value was set on the template, it is returned.  Otherwise this
	 * delegates to the provider.  If the provider does not support a default value
	 * (see NdProvidesDefaultValue) or a constrained list, null is returned.
	 *
	 * @param staticArgs the static arguments
	 * @param resolver the cached provider default values from the model context, can be null
	 * @param element the instantiation element for this request
	 * @return the default value or null if there is none
	 */
	String generateDefaultValue(NdProviderStaticArg[] staticArgs, DefaultValueResolver resolver, NdInstantiationElement element)
		throws NdTemplateException
	{
		// A default set on the template takes precedence and avoids loading the provider at all.
		if (defaultValue != null) return defaultValue;

		String result = null;

		NdProviderContext context = element.getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		NdTemplateValueProvider provider = null;

		try	{
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, staticArgs);
			result = provideDefaultValue(provider, context, staticArgs, resolver);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}

		return result;
	}

	/**
	 * Returns the default value for the given provider, using the given provider context.
	 *
	 * @param provider the provider from which to obtain a default value
	 * @param context the provider context to use to obtain the default value.
	 * @return the default value from the provider or null if it has none
	 */
	public static String generateDefaultValueForProvider(NdTemplateValueProvider provider, NdProviderContext context)
		throws NdTemplateException
	{
		return provideDefaultValue(provider, context, EMPTY_ARGS, null);
	}

	private static String provideDefaultValue(NdTemplateValueProvider provider, NdProviderContext context, NdProviderStaticArg[] staticArgs, DefaultValueResolver resolver)
		throws NdTemplateException
	{
		String result = null;
		// A provider's own default wins. A dynamic constrained-list provider is asked through its
		// current concrete provider, and falls back to the first allowed value of the outer
		// provider.
		if (provider instanceof NdProvidesDefaultValue)	{
			result = ((NdProvidesDefaultValue) provider).provideDefaultValue(context);
		}
		else if (provider instanceof NdDynamicConstrainedListProvider) {
			NdDynamicConstrainedListProvider dynamicProvider = (NdDynamicConstrainedListProvider) provider;
			NdTemplateValueProvider concreteProvider = ProviderInvocations.safeGetCurrentValueProvider(dynamicProvider, context);
			if (concreteProvider instanceof NdProvidesDefaultValue) {
				result = ((NdProvidesDefaultValue) concreteProvider).provideDefaultValue(context);
			}
			else	{
				result = provideFirstConstrainedValue(resolver, provider, staticArgs, context);
			}
		}
		else if (provider instanceof NdConstrainedListProvider)	{
			result = provideFirstConstrainedValue(resolver, provider, staticArgs, context);
		}
		return result;
	}

	private static String provideFirstConstrainedValue(DefaultValueResolver resolver, NdTemplateValueProvider provider, NdProviderStaticArg[] staticArgs, NdProviderContext context)
		throws NdTemplateException
	{
		String[] allowedValues = null;
		// The resolver caches the allowed list per provider and static arguments. A freshly
		// fetched list is stored even when it is null.
		if (resolver != null)	{
			allowedValues = resolver.getCachedValues(provider, staticArgs);
		}

		if (allowedValues == null)	{
			allowedValues = ProviderInvocations.safeGetAllowedInstantiationValues((NdConstrainedListProvider)provider, context);
			if (resolver != null) resolver.putCachedValues(provider, staticArgs, allowedValues);
		}

		// The first allowed value serves as the default. A null or empty list gives null.
		return (allowedValues != null && allowedValues.length > 0) ? allowedValues[0] : null;
	}

	/**
	 * Returns an array of up to 'maxCount' string values that can be considered unique
	 * default values for this referenced element.  If this valued template has
	 * a provider that provides or could provide default values, the method below
	 * will provide a set of suitable, unique default values (up to maxCount).
	 *
	 * Unlike the 'generateDefaultValue' method above, this method will use the
	 * 'provideUniqueDefaultValues' provider call (if the provider supports
	 * default values).
	 *
	 * @param staticArgs Static arguments to be passed to the provider
	 * @param length The suggested or requested number of unique values to generate
	 * @param resolver If provided, this resolver will cache provider values and avoid
	 *        heavy provider invocations.
	 * @param element the instantiation element for this request
	 * @return the array of unique values generated by the provider, or null if the
	 *         provider failed
	 */
	String[] generateUniqueValues(NdProviderStaticArg[] staticArgs, int length, DefaultValueResolver resolver, NdInstantiationList element)
		throws NdTemplateException
	{
		String[] result = null;
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		NdTemplateValueProvider provider = null;

		try	{
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, staticArgs);

			result = provideUniqueValues(provider, length, context, staticArgs, resolver);
		}
		catch (NdIllegalTypeException e)	{
			throw e;
		}
		catch (NdTemplateException e)	{
			// we will return null...
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
		return result;
	}

	/**
	 * Returns an array of up to the specified number of unique values for the given provider,
	 * using the given provider context.
	 *
	 * @param provider the provider from which to obtain default values
	 * @param length the number of unique values that are required
	 * @param context the provider context to use to obtain the default value.
	 * @return the unique defaults from the provider or an empty array if the provider does not
	 * provide defaults.
	 */
	public static String[] generateUniqueDefaultValuesForProvider(NdTemplateValueProvider provider, int length, NdProviderContext context)
		throws NdTemplateException
	{
		return provideUniqueValues(provider, length, context, EMPTY_ARGS, null);
	}

	private static String[] provideUniqueValues(NdTemplateValueProvider provider, int length, NdProviderContext context, NdProviderStaticArg[] staticArgs, DefaultValueResolver resolver)
		throws NdTemplateException
	{
		String[] result = null;
		if (provider instanceof NdProvidesDefaultValue) {
			result = ((NdProvidesDefaultValue) provider).provideUniqueDefaultValues(context, length);
		}
		else if (provider instanceof NdConstrainedListProvider)	{
			String[] allValues = null;
			if (resolver != null)	{
				allValues = resolver.getCachedValues(provider, staticArgs);
			}

			if (allValues == null)	{
				allValues = ProviderInvocations.safeGetAllowedInstantiationValues((NdConstrainedListProvider)provider, context);
				if (resolver != null) resolver.putCachedValues(provider, staticArgs, allValues);
			}

			if (allValues != null) {
				// At most length values are taken from the front of the allowed list. For example,
				// 10 allowed values and length 3 give the first 3. A negative length makes the
				// array allocation throw.
				result = new String[Math.min(allValues.length, length)];
				System.arraycopy(allValues, 0, result, 0, result.length);
			}
		}

		// Providers with neither defaults nor a constrained list, and null results, give an empty
		// array rather than null.
		return result == null ? new String[0] : result;
	}

	//
	// Arguments callbacks
	//

	/** Adds an argument to this template. */
	public void addArgument(NdProviderStaticArg arg)
	{
		// A dynamic argument is refused before the array changes.
		if (arg.isDynamic())
			throw new NdTemplateRuntimeException(NdStrings.format1("AttemptToSetDynamicArgOnTemplate", TemplateLocationNames.describeTemplate(this)));

		NdProviderStaticArg[] newArgs = new NdProviderStaticArg[arguments.length + 1];

		System.arraycopy(arguments, 0, newArgs, 0, arguments.length);

		arguments = newArgs;
		arguments[arguments.length - 1] = arg;
		arg.setTemplate(this);
		notifyTemplateModified(arg);
	}

	/** Inserts an argument at the specified index */
	public void insertArgumentAt(NdProviderStaticArg arg, int index)
	{
		// index must be from 0 to the current length. Anything else makes arraycopy throw before
		// the array is replaced.
		int oldLength = arguments.length;
		NdProviderStaticArg[] newArgs = new NdProviderStaticArg[oldLength + 1];

		System.arraycopy(arguments, 0, newArgs, 0, index);
		newArgs[index] = arg;
		System.arraycopy(arguments, index, newArgs, index + 1, oldLength - index);

		arguments = newArgs;
		arg.setTemplate(this);
		notifyTemplateModified(arg);
	}

	void setArgumentsFrom(Vector argVec)
	{
		// Replaces all arguments with the vector's elements, in order, and points each one at this
		// template. No modification is notified.
		arguments = new NdProviderStaticArg[argVec.size()];
		argVec.copyInto(arguments);

		// We need to set the template of the copied args

		for (int i = 0; i < arguments.length; ++i) {
			arguments[i].setTemplate(this);
		}
	}

	/** Returns a copy of the array of all of the arguments. */
	public NdProviderStaticArg[] getArguments()
	{
		// Only the array is copied. The argument objects are shared with the template.
		NdProviderStaticArg[] resultArray = new NdProviderStaticArg[arguments.length];
		System.arraycopy(arguments, 0, resultArray, 0, arguments.length);
		return resultArray;
	}

	/** Removes the specified argument.  Throws an exception if the argument is not found. */
	public void removeArgument(NdProviderStaticArg arg)
	{
		// The args are divided into three pieces, the argument and the two arrays on either side,
		// and the two sides are copied with arraycopy.

		int indx = -1;
		// Arguments are matched by identity, not by name or equals.
		for (int i = 0; i < arguments.length; ++i) {
			if (arguments[i] == arg) {
				indx = i;
				break;
			}
		}

		if (indx == -1) {
			throw new NdTemplateRuntimeException(NdStrings.format1("ArgDoesNotExist", arg.getName()));
		}

		// Now copy everything into a new array
		NdProviderStaticArg[] newArgs = new NdProviderStaticArg[arguments.length - 1];
		System.arraycopy(arguments, 0, newArgs, 0, indx);
		System.arraycopy(arguments, indx + 1, newArgs, indx, (arguments.length - indx - 1));
		arguments = newArgs;

		notifyTemplateModified(arg);
	}

	//
	// Other known methods of the value template
	//

	/* (non-javadoc)
	 * @see NdTemplate#getAllowedValuesForParameter
	 */
	String[] getAllowedValuesForParameter(NdAbstractParameter parameter, NdInstantiationElement element, NdInstantiationElement owner)
		throws NdTemplateException
	{
		String[] allowedValues = null;
		getManager().pushFlag(true);

		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			if (provider instanceof NdConstrainedListProvider)	{
				NdConstrainedListProvider clProvider = (NdConstrainedListProvider) provider;
				NdProviderContext context = getManager().getProviderContext();
				context.pushValuedTemplate(this);
				context.pushCurrentElement(element);
				try	{
					NdProviderStaticArg[] args = generateArgs(parameter, element, owner);
					ProviderInvocations.safeSetArgs(provider, context, args);
					allowedValues = ProviderInvocations.safeGetAllowedInstantiationValues(clProvider, context);
				}
				finally	{
					context.popValuedTemplate();
					context.popCurrentElement();
				}
			}
		} finally	{
			getManager().popFlag();
			if (provider != null) releaseProvider();
		}

		if (allowedValues == null) allowedValues = new String[0];

		return allowedValues;
	}

	/* (non-javadoc)
	 * Computes the static arguments that are used to instantiate parameter.
	 *
	 * @return generated static arguments.
	 */
	NdProviderStaticArg[] computeArgs(NdAbstractParameter parameter, NdInstantiationElement element, NdInstantiationElement contextElement)
		throws NdTemplateException
	{
		NdProviderStaticArg[] staticArgs = null;

		getManager().pushFlag(true);
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			NdProviderContext context = getManager().getProviderContext();
			context.pushValuedTemplate(this);
			context.pushCurrentElement(element);
			try	{
				// generateArgs uses the document element
				staticArgs = generateArgs(parameter, element, contextElement);
			}
			finally	{
				context.popValuedTemplate();
				context.popCurrentElement();
				getManager().popFlag();
			}
		}
		finally	{
			if (provider != null) releaseProvider();
		}

		return staticArgs;
	}

	public String[] getAllowedInstantiationValues()
		throws NdTemplateException
	{
		String[] allowedValues = null;
		NdProviderContext context = getManager().getProviderContext();

		context.pushCurrentElement(null);
		context.pushValuedTemplate(this);
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			applyArguments(provider, context);

			if (provider instanceof NdConstrainedListProvider)
				allowedValues = ProviderInvocations.safeGetAllowedInstantiationValues((NdConstrainedListProvider) provider, context);
			else
				allowedValues = new String[0];
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
		return allowedValues;
	}

	/* (non-javadoc)
	 * @see NdTemplate#getAllowedValuesForElement
	 */
	String[] getAllowedValuesForElement(NdInstantiationElement element, NdProviderStaticArg[] args)
		throws NdTemplateException
	{
		String[] allowedValues = null;
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			if (provider instanceof NdConstrainedListProvider)	{
				NdConstrainedListProvider clProvider = (NdConstrainedListProvider) provider;
				NdProviderContext context = getManager().getProviderContext();
				context.pushCurrentElement(element);
				context.pushValuedTemplate(this);
				try	{
					ProviderInvocations.safeSetArgs(provider, context, args);
					allowedValues = ProviderInvocations.safeGetAllowedInstantiationValues(clProvider, context);
				}
				finally	{
					context.popCurrentElement();
					context.popValuedTemplate();
				}

			}
		}
		finally	{
			if (provider != null) releaseProvider();
		}
		if (allowedValues == null) allowedValues = new String[0];
		return allowedValues;
	}


	/**
	 * Computes a cache key for the static provider arguments for the specified element.
	 */
	NdProviderValuesCacheKey computeValuesCacheKey(NdInstantiationElement element, NdProviderStaticArg[] staticArgs)
		throws NdTemplateException
	{
		NdProviderValuesCacheKey providerValuesCacheKey = null;
		NdTemplateValueProvider provider = null;
		try	{
			NdProviderContext context = getManager().getProviderContext();
			provider = acquireProvider(false);
			// A cacher supplies its own key. A plain constrained-list provider is keyed by its
			// class and the static arguments. Any other provider gives null.
			if (provider instanceof NdProviderValuesCacher)	{
				context.pushCurrentElement(element);
				context.pushValuedTemplate(this);
				try	{
					NdProviderValuesCacher clProvider = (NdProviderValuesCacher) provider;
					providerValuesCacheKey = ProviderInvocations.safeGetValuesCacheKey(clProvider, context, staticArgs);
				}
				finally	{
					context.popCurrentElement();
					context.popValuedTemplate();
				}

			}
			else if (provider instanceof NdConstrainedListProvider)	{
				providerValuesCacheKey = new NdProviderValuesCacheKey(provider.getClass(), staticArgs);
			}

		}
		finally	{if (provider != null) releaseProvider();}
		return providerValuesCacheKey;
	}

	/** Validates the current value of the instance. */
	boolean validateInstance(NdTemplateParameter parameter, NdValuedInstance instance, boolean calledFromAPI)
		throws NdTemplateException
	{
		return validateInstantiationValue(parameter, instance, instance.evaluateValue(), calledFromAPI);
	}

	/** Validates the provided value for an instance. */
	public boolean validateInstantiationValue(NdTemplateParameter parameter, NdValuedInstance instance, String value, boolean throwException)
		throws NdTemplateException
	{
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(instance);

		NdTemplateValueProvider provider = null;

		// The previous validating flag is restored in finally, so a nested validation does not
		// clear the flag of an outer one.
		boolean wasValidating = context.isValidating();
		try	{
			// A null value is validated as the empty string.
			if (value == null) value = EMPTY_VALUE;
			// Arguments are generated before acquiring, so a failure there leaves provider null
			// and nothing to release.
			NdProviderStaticArg[] args = generateArgs(parameter, instance, instance.findTemplateOwnerElement());
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, args);

			context.setValidating(true);
			boolean result = ProviderInvocations.safeValidateInstantiationValue(provider, context, value);
			// The provider's own message takes precedence. Next comes the allowed list of a
			// constrained-list provider, and otherwise the exception carries only the value.
			if (throwException && !result)	{

				// The instantiation value could be invalid but still
				// might not be to the constrained list.  That is,
				// there might be provider rules that are non-list
				// related.  Only if the instance fails a
				// a list based validation do we add the list to
				// the exception.

				if (provider instanceof NdInvalidValueMessageProvider)	{
					String msg = ((NdInvalidValueMessageProvider) provider).getInvalidValueMessage(context, value);
					throw new NdInstanceFailedValidationException(instance, value, msg);
				}
				else	if (provider instanceof NdConstrainedListProvider)	{
					String[] allowedValues = ProviderInvocations.safeGetAllowedInstantiationValues((NdConstrainedListProvider) provider, context);
					throw new NdInstanceFailedValidationException(instance, value, allowedValues);
				}
				else	{
					throw new NdInstanceFailedValidationException(instance, value);
				}
			}
			return result;
		}
		finally {
			context.setValidating(wasValidating);
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	/** Returns the value type reported by the value provider. */
	public int getValueType()
		throws NdTemplateException
	{
		return getValueTypeFor((NdInstantiationElement) null);
	}

	/* (non-javadoc)
	 * @see NdTemplate#getValueTypeFor
	 */
	int getValueTypeFor(NdInstantiationElement element)
		throws NdTemplateException
	{
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);

			// Template-list providers answer 1 without their arguments being applied or the
			// provider being asked.
			if (provider instanceof NdTemplateListProvider)	{
				return 1;
			}

			applyArguments(provider, context);
			return ProviderInvocations.safeGetValueType(provider, context);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	/* (non-javadoc)
	 * @see NdTemplate#getValueTypeForParameter
	 */
	int getValueTypeForParameter(NdAbstractParameter parameter)
		throws NdTemplateException
	{
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(null);
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			if (provider instanceof NdTemplateListProvider)	{
				return 1;
			}

			applyArguments(provider, context);
			return ProviderInvocations.safeGetValueType(provider, context);
		}
		catch (NdMissingArgumentException e)	{
			e.setParameter(parameter);
			throw e;
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	/** Returns true if this is a template reference. */
	public boolean valueIsTemplateReference()
		throws NdTemplateException
	{
		return (getValueType() == 1);
	}

	/* (non-javadoc)
	 * @see NdTemplate#referencesTemplateFor
	 */
	boolean referencesTemplateFor(NdInstantiationElement element)
		throws NdTemplateException
	{
		int valueType = getValueTypeFor(element);
		return (valueType == 1);
	}

	/* (non-javadoc)
	 * @see NdTemplate#referencesTemplate
	 */
	boolean referencesTemplateParameter(NdAbstractParameter parameter)
		throws NdTemplateException
	{
		return (getValueTypeForParameter(parameter) == 1);
	}

	/* (non-javadoc)
	 * @see NdTemplate#getObjectValues
	 */
	Object[] getObjectValues(NdTemplateParameter currentParameter, NdInstantiationElement element, NdInstantiationElement contextElement)
		throws NdTemplateException
	{
		Object[] objectValues = null;
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			if (provider instanceof NdConstrainedListProvider)	{
				NdConstrainedListProvider clProvider = (NdConstrainedListProvider) provider;
				NdProviderStaticArg[] args = generateArgs(currentParameter, element, contextElement);
				ProviderInvocations.safeSetArgs(provider, context, args);
				objectValues = ProviderInvocations.safeGetAllowedDisplayValues(clProvider, context);
				// The empty array is created with the provider's display value class, so its
				// runtime element type matches that class.
				if (objectValues == null)
					objectValues = (Object[]) Array.newInstance(ProviderInvocations.safeGetDisplayValueClass(provider, context), 0);
			}
			if (objectValues == null)
				objectValues = (Object[]) Array.newInstance(ProviderInvocations.safeGetDisplayValueClass(provider, context), 0);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}

		return objectValues;
	}

	/* (non-javadoc)
	 * @see NdTemplate#getObjectValueArray
	 */
	Object[] getObjectValueArray(NdTemplateParameter parameter, NdInstantiationElement element, NdInstantiationElement contextElement)
		throws NdTemplateException
	{
		Object[] objValues = null;
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			if (provider instanceof NdConstrainedListProvider)	{
				NdConstrainedListProvider clProvider = (NdConstrainedListProvider) provider;
				NdProviderStaticArg[] args = generateArgs(parameter, element, contextElement);
				ProviderInvocations.safeSetArgs(provider, context, args);
				objValues = ProviderInvocations.safeGetAllowedJavaValues(clProvider, context);
			}
			// The empty array is created with the provider's value class, so its runtime element
			// type matches that class.
			if (objValues == null)
				objValues = (Object[]) Array.newInstance(ProviderInvocations.safeGetValueClass(provider, context), 0);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
		return objValues;
	}

	NdContentElement[] instantiateSection (String sectionName, NdInstantiationElement instantiation, NdPlaceholder placeholder, boolean dynamicContent)
		throws NdTemplateInstantiateSectionException
	{
		NdProviderContext context = null;
		try {
			// An element that is not a valued instance fails this cast and is reported as
			// SectionNotValued. The context is fetched only after evaluateValue, so if that
			// throws, nothing is popped.
			NdValuedInstance valuedInstance = (NdValuedInstance) instantiation;
			String value = valuedInstance.evaluateValue();
			context = getManager().getProviderContext(); // must (always) pop when finished with called method.
			context.pushCurrentElement(instantiation);
			context.pushValuedTemplate(this);  // always pop before exiting this method
			NdProviderStaticArg[] staticArgs = generateArgs(valuedInstance);
			return instantiateSectionContent(context, value, staticArgs, placeholder, dynamicContent);
		}
		catch (NdTemplateException e)	{
			throw new NdTemplateInstantiateSectionException(e, instantiation);
		}
		catch (ClassCastException e)	{
			throw new NdTemplateInstantiateSectionException(NdStrings.format1("SectionNotValued", sectionName), instantiation);
		}
		finally	{
			if (context != null) {
				context.popCurrentElement();
				context.popValuedTemplate();
			}
		}
	}

	NdContentElement[] instantiateSectionContent(NdProviderContext providerContext, String value, NdProviderStaticArg[] args, NdPlaceholder placeholder, boolean dynamicContent)
		throws NdTemplateException
	{
		NdContentElement[] contentElements = null;
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);

			ProviderInvocations.safeSetArgs(provider, providerContext, args);
			String internalValue = ProviderInvocations.safeConvertToContentValue(provider, providerContext, value);

			NdText text;
			// Dynamic content keeps the placeholder and the current element in a DynamicText.
			// Otherwise the converted value is fixed in a MarkedText.
			if (dynamicContent)	{
				text = new DynamicText(internalValue, placeholder, providerContext.getCurrentElement());
			}
			else	{
				text = new MarkedText(internalValue);
			}

			contentElements = new NdContentElement[] { text };
		}
		finally {
			if (provider != null) releaseProvider();
		}

		return contentElements;
	}

	/** Returns true if the provider of this template provides logical values. */
	public boolean isLogicalValue()
		throws NdTemplateException
	{
		// A provider that is already cached is inspected without acquiring it, even while it is in
		// use. Otherwise one is loaded into the cache and released straight away. The answer
		// depends only on the provider's class, not on its arguments.
		boolean acquired = false;
		try	{
			// Load the cached provider if there is none yet.
			if (provider == null)	{
				acquireProvider(false);
				acquired = true;
			}
		}
		finally	{
			if (acquired) releaseProvider();
		}
		return provider instanceof NdTemplateLogicalValueProvider;
	}

	/** Valued templates always return true. */
	public boolean isValued()
	{
		return true;
	}

	NdInstantiationElement instantiatePath(TemplatePath p, NdInstantiationElement anchor)
		throws NdTemplateException
	{
		throwCannotCreateParentReference(p, anchor);
		return null;
	}

	NdInstantiationElement instantiateListItem(ListItemPath pathElement, NdInstantiationElement anchor)
		throws NdTemplateException
	{
		throwCannotCreateParentReference(pathElement, anchor);
		return null;
	}

	NdInstantiationElement instantiateList(IndexedPathElement pathElement, NdInstantiationElement anchor)
		throws NdTemplateException
	{
		throwCannotCreateParentReference(pathElement, anchor);
		return null;
	}

	NdInstantiationElement instantiateLink(IdPathElement pathElement, NdInstantiationElement anchor)
		throws NdTemplateException
	{
		throwCannotCreateParentReference(pathElement, anchor);
		return null;
	}

	/**
	 * Valued templates have no children, so every path instantiation through one ends here. The
	 * callers' return null is never reached.
	 */
	private void throwCannotCreateParentReference(TemplatePath templatePath, NdInstantiationElement instantiationElement)
		throws NdTemplateException
	{
		throw new NdTemplateException(NdStrings.format2("CannotCreatePathParentReferencedByValued", templatePath, instantiationElement.getDisplayPath()));
	}

	/* (non-javadoc)
	 * @see NdTemplate
	 */
	public NdAbstractParameter lookupParameter(NdParameterReference paramRef)
	{
		Object paramName = null;
		NdProviderContext providerContext = getManager().getProviderContext();
		NdTemplateValueProvider provider = null;

		providerContext.pushValuedTemplate(this);
		providerContext.pushCurrentElement(null);
		try	{
			provider = acquireProvider(false);
			if (provider instanceof NdProvidesTemplateReference)	{
				NdProvidesTemplateReference nptr = (NdProvidesTemplateReference) provider;
				applyArguments(provider, providerContext);
				// The lookupParameter call is a proxy to a provider method.
				return ProviderInvocations.safeLookupParameter(nptr, providerContext, paramRef);
			}

			throw new NdTemplateRuntimeException(NdStrings.format2("LookupParameterUnsupported", TemplateLocationNames.describeTemplate(this), paramRef));
		}
		catch (NdTemplateException e)	{
			return null;
		}
		finally	{
			providerContext.popValuedTemplate();
			providerContext.popCurrentElement();

			if (provider != null) releaseProvider();
		}
	}

	public NdAbstractParameter lookupParameter(String paramName)
	{
		return lookupParameter(getManager().getReferenceFactory().createParameterReference(paramName));
	}

	/**
	 * Valued templates hold no templates; always returns null.
	 */
	public NdTemplate lookupTemplateByInternalLocation(NdLocation internalLocation)
	{
		// Holds no nested templates, so nothing can be found by location.
		return null;
	}

	/**
	 * looks up parameter in template that is target of list provider.
	 */
	NdAbstractParameter lookupTargetParameter(NdProviderArg arg) throws
		NdTemplateException, NdInvalidTemplateException
	{
		// Targets exist only on templates whose value is a template reference. The target string
		// names the template in which the argument's parameter is looked up.
		if (!valueIsTemplateReference())	{
			throw new NdTemplateException(NdStrings.format2("IllegalTargetOnTemplate", arg.getName(), TemplateLocationNames.describeTemplate(this)));
		}
		String targetStr = arg.getTarget();
		if (targetStr != null)  {
			return getManager().getReferenceFactory().createRepositoryItemReference(targetStr).lookupTemplate(this)
				.lookupParameter(arg.getName());
		} else	{
			throw new NdTemplateException(NdStrings.format2("NoTargetForTemplateListArg", arg.getName(), TemplateLocationNames.describeTemplate(this)));
		}
	}

	/** Unsupported. */
	public NdTemplateParameter lookupInstantiableParameter(NdParameterReference paramRef)
	{
		throw new NdTemplateRuntimeException(NdStrings.format2("IllegalToLookupParamInValued",paramRef,TemplateLocationNames.describeTemplate(this)));
	}

	/** Unsupported. */
	public NdTemplateParameter lookupInstantiableParameter(String  paramName)
	{
		throw new NdTemplateRuntimeException(NdStrings.format2("IllegalToLookupParamInValued",paramName,TemplateLocationNames.describeTemplate(this)));
	}

	public NdNonInstantiableParameter lookupNonInstantiableParameter(NdParameterReference paramRef)
	{
		throw new NdTemplateRuntimeException(NdStrings.format2("IllegalToLookupParamInValued",paramRef,TemplateLocationNames.describeTemplate(this)));
	}

	public NdNonInstantiableParameter lookupNonInstantiableParameter(String  paramName)
	{
		throw new NdTemplateRuntimeException(NdStrings.format2("IllegalToLookupParamInValued",paramName,TemplateLocationNames.describeTemplate(this)));
	}
	/** Unsupported. */
	NdTemplate lookupTemplateByName(String templateName)
	{
		throw new NdTemplateRuntimeException(NdStrings.format2("IllegalToLookupTemplateInValued",templateName,TemplateLocationNames.describeTemplate(this)));
	}

	/* (non-javadoc)
	 * @see NdTemplate
	 */
	public NdProviderStaticArg[] generateArgs(NdInstantiationElement element)
		throws NdTemplateException
	{
		NdInstantiationElement contextElement =
			(element == null) ? null : element.findTemplateOwnerElement();

		NdTemplateParameter param = null;
		// For an element that references a template, the parameter is taken from its parent's
		// referenced element. A null element gives no parameter and no context element, so only
		// the template's own arguments are used.
		if (element != null)  {
			if (element.referencesTemplate()) {
				param = (NdTemplateParameter)element.getParent().getReferencedElement();
			} else {
				param = (NdTemplateParameter)element.getReferencedElement();
			}
		}

		return generateArgs(param, element, contextElement);
	}

	/* (non-javadoc)
	 * @see NdTemplate
	 */
	public NdProviderStaticArg[] generateArgs(NdAbstractParameter param, NdInstantiationElement element, NdInstantiationElement contextElement)
		throws NdTemplateException
	{
		String[] methodArgNames;
		// Only a parameter with override arguments contributes static arguments. Its override
		// names are passed on, so those template arguments are dropped even when the resolved
		// arguments lack them. With no such parameter the name list is empty, and every template
		// argument that has a value is kept.
		boolean hasMethodArgs = param != null && param.hasOverrideArguments();
		NdProviderStaticArg[] paramArgs = hasMethodArgs ? param.resolveStaticArguments(element, contextElement) : EMPTY_ARGS;

		if (hasMethodArgs)	{
			NdProviderArg[] methodArgs = param.getOverrideArgumentsDirect();
			methodArgNames = new String[methodArgs.length];
			for (int i = 0; i < methodArgs.length; ++i)	{
				methodArgNames[i] = methodArgs[i].getName();
			}
		}
		else	{
			methodArgNames = EMPTY_NAMES;
		}

		return mergeArgs(paramArgs, methodArgNames);
	}

	/**
	 * Merges the template's arguments that are not overridden with the supplied static arguments.
	 */
	NdProviderStaticArg[] mergeArgs(NdProviderStaticArg[] staticArgs, String[] paramArgsNames)
	{
		// With no arguments on either side, the shared empty array is returned.
		if (staticArgs.length == 0 && arguments.length == 0) return EMPTY_ARGS;

		// Capacity is the supplied argument count rounded down to an even number, plus one, with
		// load factor 1. For 5 or 4 supplied arguments that gives 5.
		NdHashMap map = new NdHashMap((staticArgs.length / 2 * 2 + 1), 1f);
		// When no override names are given, the names of the supplied arguments decide which
		// template arguments are overridden.
		if (paramArgsNames != null)	{
			for (int i = 0; i < paramArgsNames.length; ++i)	{
				map.put(paramArgsNames[i], Boolean.TRUE);
			}
		}
		else	{
			for (int i = 0; i < staticArgs.length; ++i)	{
				map.put(staticArgs[i].getName(), Boolean.TRUE);
			}
		}

		Vector newArgs = new Vector();

		// Put the template static args that aren't overridden in the newArgs vector first.

		int i;
		// Template arguments come first. They are cloned so that changes made to the merged
		// arguments, such as the null filling below, do not reach the template's own objects. One
		// is kept only if no override has its name and it is multi-valued or has a non-null value.
		// Example: template a=1, b=null, c=3 with supplied c=9 and names {c} gives [a=1, c=9].
		for (i = 0; i < this.arguments.length; ++i)	{
			if (map.get(this.arguments[i].getName()) == null && (this.arguments[i].isMultiValue() || this.arguments[i].getValue() != null))	{
				newArgs.addElement(this.arguments[i].clone());
			}
		}

		// Copy the supplied static args to the vector

		for (i = 0; i < staticArgs.length; ++i)	{
			newArgs.addElement(staticArgs[i]);
		}

		NdProviderStaticArg[] retArgs = new NdProviderStaticArg[newArgs.size()];
		newArgs.copyInto(retArgs);

		// fill null values inside static multi-args with empty strings so
		// that providers need not check for nulls.
		for (i = 0; i < retArgs.length; ++i)	{
			NdProviderStaticArg arg = retArgs[i];
			if (arg.isMultiValue()) fillNullValues((NdProviderStaticMultiArg) arg);
		}

		return retArgs;
	}

	/**
	 * Walks nested multi-args recursively and replaces every null single value with the empty
	 * string. A null value array is left as it is.
	 */
	private void fillNullValues(NdProviderStaticMultiArg multiArg)
	{
		NdProviderStaticArg[] args = multiArg.getMultiValueArray();
		if (args != null)	{
			for (int i = 0; i < args.length; ++i)	{
				if (args[i].isMultiValue())	{
					fillNullValues((NdProviderStaticMultiArg) args[i]);
				}
				else	{
					NdProviderStaticSingleArg arg = (NdProviderStaticSingleArg) args[i];
					if (arg.getValue() == null) arg.setValue(EMPTY_VALUE);
				}
			}
		}
	}

	//
	// Value provider methods.
	//

	/**
	 * Converts an internal value to the value presented to the user.
	 *
	 * @param contextElement The context element of the value
	 * @param internalValue the internal value
	 * @return the value presentable to the user, or the internal value itself if it is null or empty
	 */
	public Object convertToDisplayValue(NdInstantiationElement contextElement, String internalValue)
		throws NdTemplateException
	{
		// Null or empty values are returned as they are, without loading a provider.
		if (internalValue == null || internalValue.length() == 0) return internalValue;

		NdProviderStaticArg[] staticArgs = generateArgs(contextElement);

		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(contextElement);

		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, staticArgs);
			return ProviderInvocations.safeConvertToDisplayValue(provider, context, internalValue);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	public String convertToContentValue(NdInstantiationElement contextElement, String internalValue)
		throws NdTemplateException
	{
		// Null or empty values are returned as they are, without loading a provider.
		if (internalValue == null || internalValue.length() == 0) return internalValue;

		NdProviderStaticArg[] staticArgs = generateArgs(contextElement);

		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(contextElement);

		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, staticArgs);
			return ProviderInvocations.safeConvertToContentValue(provider, context, internalValue);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	/**
	 * Converts an object value to the internal format for this template.
	 *
	 * @param contextElement The context element
	 * @param displayValue the object value
	 * @return the value in a valid internal format or null if there is no such format
	 */
	public String convertFromDisplayValue(NdInstantiationElement contextElement, Object displayValue)
		throws NdTemplateException
	{
		// Unlike the conversions above, null or empty display values are passed on to the
		// provider.
		NdProviderStaticArg[] staticArgs = generateArgs(contextElement);

		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(contextElement);

		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, staticArgs);
			return ProviderInvocations.safeConvertFromDisplayValue(provider, context, displayValue);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	//
	// Utility wrappers to value providers
	//
	/* (non-javadoc)
	 * @see NdTemplate#convertStringToDisplayValue
	 */
	Object convertStringToDisplayValue(NdInstantiationElement element, String value)
		throws NdTemplateException
	{
		NdProviderStaticArg[] providerArguments = generateArgs(element);
		NdTemplateValueProvider provider = null;
		NdProviderContext context = null;
		NdTemplateValueConverter converter = null;

		try	{
			provider = acquireProvider(false);

			// Providers without their own converter are wrapped in the default converter.
			if (provider instanceof NdTemplateValueConverter)	{
				converter = (NdTemplateValueConverter) provider;
			}
			else	{
				converter = new NdDefaultTemplateValueConverter(provider);
			}

			// The context is pushed only after the provider is acquired, so the pops in finally
			// are guarded by the null check.
			context = getManager().getProviderContext();
			context.pushValuedTemplate(this);
			context.pushCurrentElement(element);

			ProviderInvocations.safeSetArgs(provider, context, providerArguments);

			return converter.convertStringToDisplayValue(context, value);
		}
		finally	{
			if (context != null)	{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			if (provider != null) releaseProvider();
		}
	}

	/* (non-javadoc)
	 * @see NdTemplate#convertObjectToString
	 */
	String convertDisplayValueToString(NdInstantiationElement element, Object displayValue)
		throws NdTemplateException
	{
		NdProviderStaticArg[] providerArguments = generateArgs(element);

		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		NdTemplateValueProvider provider  = null;
		NdTemplateValueConverter converter = null;

		try	{
			provider = acquireProvider(false);
			if (provider instanceof NdTemplateValueConverter)	{
				converter = (NdTemplateValueConverter) provider;
			}
			else	{
				converter = new NdDefaultTemplateValueConverter(provider);
			}
			ProviderInvocations.safeSetArgs(provider, context, providerArguments);
			String result = converter.convertDisplayValueToString(context, displayValue);
			return result;
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	/* (non-javadoc)
	 * @see NdTemplate#convertStringToValue
	 */
	Object convertStringToValue(NdInstantiationElement element, String value)
		throws NdTemplateException
	{
		NdProviderStaticArg[] providerArguments = generateArgs(element);
		NdTemplateValueProvider provider = null;
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		try	{
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, providerArguments);
			return ProviderInvocations.safeConvertToJavaObject(provider, context, value);
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	/* (non-javadoc)
	 * @see NdTemplate#convertValueToString
	 */
	String convertValueToString(NdInstantiationElement element, Object value)
		throws NdTemplateException
	{
		NdProviderStaticArg[] providerArguments = generateArgs(element);
		NdProviderContext context = getManager().getProviderContext();
		context.pushValuedTemplate(this);
		context.pushCurrentElement(element);
		NdTemplateValueProvider provider = null;
		try	{
			provider = acquireProvider(false);
			ProviderInvocations.safeSetArgs(provider, context, providerArguments);
			String result = ProviderInvocations.safeConvertFromJavaObject(provider, context, value);
			return result;
		}
		finally	{
			context.popValuedTemplate();
			context.popCurrentElement();
			if (provider != null) releaseProvider();
		}
	}

	//
	// private methods
	//

	/** Applies a copy of the template's arguments; does NOT invoke reset. */
	private void applyArguments(NdTemplateValueProvider provider, NdProviderContext context)
		throws NdTemplateException
	{
		// A copy of the array is passed so the provider cannot change this template's argument
		// array. The argument objects themselves are shared.
		NdProviderStaticArg[] args = new NdProviderStaticArg[arguments.length];
		System.arraycopy(arguments, 0, args, 0, arguments.length);
		ProviderInvocations.safeSetArgs(provider, context, args);
	}


	/**
	 * If useCopy is true, loads and returns a new provider that is neither cached nor counted.
	 * Otherwise, if the cached provider is not in use, it is reset (or loaded if there is none);
	 * if it is in use, a newly loaded provider replaces it.  The usage count is then
	 * increased and the cached provider is returned; callers must call releaseProvider.
	 */
	private NdTemplateValueProvider acquireProvider(boolean useCopy)
		throws NdTemplateException
	{
		NdProviderContext context = getManager().getProviderContext();
		// This method does NOT call applyArguments.
		if (useCopy)	{
			return loadProvider(context, providerName);
		}
		// A count of zero means no caller holds the cached provider, so it is reset and reused, or
		// loaded if there is none. Otherwise the holder keeps its instance, and a fresh one is
		// loaded and stored in the cache field. Either way the count rises by one, and each such
		// call must be matched by one releaseProvider. Example: two nested acquisitions leave the
		// count at 2 with the field pointing at the second instance. After both releases the count
		// is 0, and the second instance is the one reused.
		if (providerUseCount == 0)	{
			if (provider == null)	{
				provider = loadProvider(context, providerName);
			}
			else	{
				ProviderInvocations.safeReset(provider, context);
			}
		}
		else	{
			provider = loadProvider(context, providerName);
		}

		++providerUseCount;
		return provider;
	}

	/**
	 * Loads a new instance of the named provider and resets it; no arguments are applied.
	 */
	public static NdTemplateValueProvider loadProvider(NdProviderContext context, String providerName)
		throws NdTemplateException
	{
		try
		{
			NdTemplateValueProvider provider;
			// The provider class needs an accessible no-argument constructor. Any Error or
			// Exception while loading or resetting is wrapped with the provider name.
			Class providerClass = context.getTemplateManager().loadProviderClass(providerName);

			provider = (NdTemplateValueProvider) providerClass.newInstance();

			ProviderInvocations.safeReset(provider, context);

			return provider; // arguments not yet applied

		}
		catch (java.lang.Error e)	{
			throw new NdTemplateException(e, NdStrings.format1("UnableToLoadProvider", providerName));
		}
		catch (java.lang.Exception ie)	{
			throw new NdTemplateException(ie, NdStrings.format1("UnableToLoadProvider", providerName));
		}
	}

	/* (non-javadoc)
	 * Always null
	 * @see NdTemplate#getParameterDependencies
	 */
	ArgumentBinding[] getParameterDependencies(NdTemplateParameter param)
	{
		return null;
	}

	/* (non-javadoc)
	 * @see NdTemplate#setParameterDependencies
	 */
	void setParameterDependencies(NdHashMap dependencies)
	{
		throw new NdTemplateRuntimeException(NdStrings.format1("CannotSetParameterDependencies", getNameForErrorMessage()));
	}

	/* (non-javadoc)
	 * Always null
	 * @see NdTemplate#getStaticDependencies
	 */
	NdProviderDynamicArg[] getStaticDependencies(NdAbstractParameter param)
	{
		return null;
	}

	/* (non-javadoc)
	 * @see NdTemplate#setStaticDependency
	 */
	void setStaticDependency(NdAbstractParameter param, NdProviderDynamicArg arg)
	{
		throw new NdTemplateRuntimeException(NdStrings.format1("CannotSetStaDependencies", getNameForErrorMessage()));
	}

	public void accept(NdTemplateVisitor visitor)
		throws NdTemplateException
	{
		visitor.visit(this);
	}

	/** Returns a description of this Valued template. */
	public String getDescription()
	{
		return NdStrings.format1("ValuedTemplateDesc", getNameForErrorMessage());
	}

	/**
	 * Clone the static arguments explicitly, otherwise only the references will
	 * be copied.
	 */
	public Object clone()
	{
		NdValuedTemplate copy = (NdValuedTemplate) super.clone();
		// The copy must load its own provider. Sharing the cached instance would tie the
		// acquisitions of the two templates together, while each keeps its own use count.
		copy.provider = null; // force re-load of provider since shared
		copy.providerUseCount = 0; // reset use count to 0.
		if (arguments != null)	{
			copy.arguments = new NdProviderStaticArg[arguments.length];
			for (int i = 0; i < arguments.length; ++i)	{
				// Arguments are cloned one by one, so edits to the copy's arguments leave the
				// original's untouched.
				copy.arguments[i] = (NdProviderStaticArg) arguments[i].clone();
			}
		}
		return copy;
	}
}
