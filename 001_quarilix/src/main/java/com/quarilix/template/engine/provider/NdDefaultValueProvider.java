package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.repository.objects.NdPromProvider;

/**
 * A value provider whose value is taken from its "provider" argument or, if
 * that is not set, from its "defaultProvider" argument. When the argument
 * names a template backed by a string provider, that template's default value
 * is used instead.
 */
public class NdDefaultValueProvider extends NdDefaultTemplateValueProvider
		implements NdDesignProvider, NdTemplateLogicalValueProvider {
	public static final String ARG_DEFAULT_PROVIDER = "defaultProvider";
	public static final String ARG_PROVIDER = "provider";
	/**
	 * Raw argument values as received. resolvedDefaultValue caches the outcome of
	 * resolveDefaultValue, and reset clears all three.
	 */
	private String defaultProviderValue;
	private String providerValue;
	private String resolvedDefaultValue;

	/**
	 * Gets description about the provider's arguments.
	 * 
	 * @param context
	 *            The provider's context.
	 * @return an array of <code>NdDesignProviderArg</code>.
	 * @throws NdTemplateException
	 *             if something goes wrong
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(
			NdProviderContext context) throws NdTemplateException {
		// Fresh descriptors are built on every call.
		NdDesignProviderArg providerArg = new NdDesignProviderDynamicArg(
				ARG_PROVIDER);
		providerArg.setDisplayKey("ProviderReferenceProvider");
		providerArg.setDisplayName(NdStrings
				.getString("DefaultValueProviderArgProvider"));
		providerArg.setNewCmdName(NdStrings
				.getString("DefaultValueProviderArgProvider"));
		providerArg.setDescription(NdStrings
				.getString("DefaultValueProviderArgProvider"));

		NdDesignProviderValuedTemplateArg defaultProviderArg = new NdDesignProviderValuedTemplateArg(
				ARG_DEFAULT_PROVIDER);
		defaultProviderArg.setDisplayKey("ProviderReferenceProvider");
		defaultProviderArg.setDisplayName(NdStrings
				.getString("DefaultValueProviderArgDefaultProvider"));
		defaultProviderArg.setNewCmdName(NdStrings
				.getString("DefaultValueProviderArgDefaultProvider"));
		defaultProviderArg.setDescription(NdStrings
				.getString("DefaultValueProviderArgDefaultProvider"));
		defaultProviderArg.setGlobalTemplateAllowed(true);
		defaultProviderArg.setLocalTemplateAllowed(true);
		// defaultProvider accepts several entries, and only list-valued templates whose provider
		// class is NdDefaultTemplateValueProvider.
		defaultProviderArg.setMultiple(true);
		defaultProviderArg.setListValuedTemplateAllowed(true);
		defaultProviderArg.setNonListValuedTemplateAllowed(false);
		defaultProviderArg
				.setAllowedProviderClassName(NdDefaultTemplateValueProvider.class.getName());

		return new NdDesignProviderArg[] { providerArg, defaultProviderArg };
	}

	/**
	 * Put the provider back in a pristine un-instantiated state.
	 */
	public void reset(NdProviderContext context) throws NdTemplateException {
		super.reset(context);
		defaultProviderValue = null;
		providerValue = null;
		resolvedDefaultValue = null;
	}

	/**
	 * Get the static parameter values from the name/value pairs which are the
	 * provider's instantiation.
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
			throws NdTemplateException {
		// A repeated name overwrites the earlier value. Values are not cleared between calls, only
		// by reset. Every arg still reaches the superclass.
		for (int i = 0; i < args.length; i++) {
			String name = args[i].getName();
			String value = args[i].getValue();
			if (ARG_DEFAULT_PROVIDER.equals(name)) {
				defaultProviderValue = value;
			} else if (ARG_PROVIDER.equals(name)) {
				providerValue = value;
			}
		}
		super.setArgs(context, args);
	}

	public String getDescription(NdProviderContext context)
			throws NdTemplateException {
		return NdStrings.getString("DefaultValueProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
			throws NdTemplateException {
		return "CustomProvider";
	}

	public String getDisplayName(NdProviderContext context)
			throws NdTemplateException {
		return NdStrings.getString("DefaultValueProviderDisplayName");
	}

	public Object getDisplayValue(NdProviderContext context)
			throws NdTemplateException {
		Object result = null;

		// Precedence is the value resolved from a string-backed template, then the raw provider
		// value, then the raw defaultProvider value. A provider value of "" still wins over
		// defaultProvider when nothing resolves.
		resolveDefaultValue(context);
		if (resolvedDefaultValue != null) {
			result = resolvedDefaultValue;
		} else if (providerValue != null) {
			result = providerValue;
		} else {
			result = defaultProviderValue;
		}
		return result;
	}

	public String getInstantiationValue(NdProviderContext context)
			throws NdTemplateException {
		String result = null;

		// Uses the same precedence as getDisplayValue, so keep the two methods in step.
		resolveDefaultValue(context);
		if (resolvedDefaultValue != null) {
			result = resolvedDefaultValue;
		} else if (providerValue != null) {
			result = providerValue;
		} else {
			result = defaultProviderValue;
		}
		return result;
	}

	private void resolveDefaultValue(NdProviderContext context)
			throws NdTemplateException {
		NdTemplate templateToUse = null;

		// Once a value is resolved it is cached until reset. While nothing resolves, the lookup is
		// repeated on every call.
		if ((defaultProviderValue != null || providerValue != null)
				&& resolvedDefaultValue == null) {
			String initString = null;

			// use provider value if set
			if (providerValue != null && providerValue.length() > 0) {
				initString = providerValue;
			// otherwise use default provider value if set
			} else if (defaultProviderValue != null
					&& defaultProviderValue.length() > 0) {
				initString = defaultProviderValue;
			}

			try {
				// try to interpret the provider value as a template
				templateToUse = context.lookupTemplate(initString, null);
				// Only a template whose provider is an NdStringProvider contributes its default
				// value. Any other template leaves resolvedDefaultValue null.
				if (templateToUse instanceof NdPromProvider) {
					// may have template referring to string provider
					NdPromProvider promProvider = (NdPromProvider) templateToUse;
					if (promProvider.getProvider(false) instanceof NdStringProvider) {
						resolvedDefaultValue = promProvider.getDefaultValue();
					}
				}
			} catch (Exception e) {
				// Any failure to look up the template falls back to the raw string itself, and
				// that string is cached as the resolved value.
				resolvedDefaultValue = initString;
			}
		}
	}
}
