/*
 * Maps an input string to an output string through a table of key/value associations, with a
 * default when the input has no entry, and hands its conversions and type questions to the
 * provider of a separate valued template named by the "type" argument. reset must run before
 * setArgs, because reset creates the table that setArgs writes into; setArgs then fills the input,
 * the default, the associations and the type argument. The type argument becomes a repository
 * reference only when first needed and is cached until the next reset. Each delegated call marks
 * this provider as invoker on the context and pushes the target template and current element, then
 * undoes all of that in a finally block.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateContentValueProvider;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;

import java.util.Hashtable;

public class NdAssociatedValueProvider extends NdDefaultTemplateValueProvider
		implements NdTemplateContentValueProvider, NdTemplateLogicalValueProvider, NdProviderArgInfo, NdDesignProvider {
	public static final String ARG_TYPE = "type";
	public static final String ARG_INPUT = "input";
	public static final String ARG_DEFAULT_VALUE = "default-value";
	public static final String ARG_ASSOCIATION = "association";
	public static final String ARG_KEY = "key";
	public static final String ARG_VALUE = "value";

	// Work run against the provider of the template named by the "type" argument.
	private interface ValueCallback {
		/**
		 * Implementations are anonymous classes that capture the value to convert as a final
		 * parameter, so one shared routine can wrap every delegated operation.
		 */
		Object callWithProvider(NdProviderContext context,
				NdTemplateValueProvider provider)
				throws NdTemplateException;
	}

	/**
	 * Looks the name up in the static table and raises NdUnsupportedProviderArgException, naming
	 * the argument and this class, for any name not in it; "key" and "value" are accepted here
	 * too, although setArgs reads them only inside an association.
	 */
	public NdProviderArgDescriptor getDescriptor(String argName)
			throws NdTemplateException {
		NdProviderArgDescriptor argDesc = (NdProviderArgDescriptor)
				argumentDescriptors.get(argName);
		if (argDesc==null)
			throw new NdUnsupportedProviderArgException(
					NdStrings.formatTwo("InvalidArgumentName",
							argName, this.getClass().getName()));
		return argDesc;
	}

	public String getProviderType(NdProviderContext context) {
		return "Associated value provider";
	}

	/**
	 * A fresh table is required here: associations starts null, and setArgs would fail on put if
	 * reset had not run; clearing typeReference also forces the next resolution to rebuild it from
	 * the new type argument.
	 */
	public void reset(NdProviderContext context)
			throws NdTemplateException {
		inputValue = null;
		defaultValue = null;
		associations = new Hashtable();
		typeReference = null;
		typeArgument = null;
	}

	/**
	 * Later arguments of the same name overwrite earlier ones, and null or empty values are
	 * skipped, so they leave any earlier value in place; for "type" the whole argument object is
	 * kept because lookupTemplate receives it as well as the reference.
	 */
	public void setArgs(NdProviderContext context,
					NdProviderStaticArg[] args)
			throws NdTemplateException {
		for (int iArg=0; iArg < args.length; iArg++) {
			String argName = args[iArg].getName();
			if (argName.equals(ARG_ASSOCIATION)) {
				NdProviderStaticSingleArg[] multiValue = args[iArg].getMultiValue();
				String key = null;
				String value = null;
				for (int iMulti=0; iMulti < multiValue.length; iMulti++) {
					String multiName = multiValue[iMulti].getName();
					String multiVal = multiValue[iMulti].getValue();
					// Empty strings count as absent, so an association such as key "A" with value
					// "" adds nothing.
					if (multiVal!=null && multiVal.length() != 0) {
						if (multiName.equals(ARG_KEY))
							key = multiVal;
						else if (multiName.equals(ARG_VALUE))
							value = multiVal;
					}
				}
				// Both parts are needed; a repeated key replaces the earlier entry, so keys
				// "A"→"x" then "A"→"y" leave "A"→"y".
				if (key!=null && value!=null)
					associations.put(key, value);
			} else {
				String argValue = args[iArg].getValue();
				if (argValue!=null && argValue.length()!=0) {
					if (argName.equals(ARG_INPUT))
						inputValue = argValue;
					else if (argName.equals(ARG_DEFAULT_VALUE))
						defaultValue = argValue;
					else if (argName.equals(ARG_TYPE))
						typeArgument = args[iArg];
				}
			}
		}
	}

	/**
	 * Returns the cached reference, building it once from the type argument's value; with no type
	 * argument, or an empty value, it returns null and tries again on the next call.
	 */
	private NdRepositoryItemReference resolveTypeReference(NdProviderContext context)
		throws NdTemplateException {
		if (typeReference==null && typeArgument!=null) {
			String typeName = typeArgument.getValue();
			if (typeName!=null && typeName.length()!=0) {
				typeReference = createRepositoryItemReference(context, typeName);
			}
		}
		return typeReference;
	}

	/**
	 * Fails with a message describing the current template when there is no type, and also when
	 * the named template is not valued; the isValued check runs before the cast, and
	 * NdInvalidTemplateException from the lookup is rewrapped as NdTemplateException.
	 */
	private NdValuedTemplate resolveValuedTemplate(NdProviderContext context)
			throws NdTemplateException {
		NdRepositoryItemReference templateRef = resolveTypeReference(context);
		if (templateRef==null) {
			NdValuedTemplate curTemplate = context.getValuedTemplate();
			throw new NdTemplateException(
					NdStrings.formatOne("MissingTypeArgumentInAssociationProvider",
					TemplateLocationNames.describeTemplate(curTemplate)));
		}

		try {
			NdTemplate template = context.lookupTemplate(templateRef, typeArgument);
			if (!template.isValued()) {
				NdValuedTemplate curTemplate = context.getValuedTemplate();
				throw new NdTemplateException(
						NdStrings.formatOne("TypeArgumentDoesNotSpecifyValuedTemplate",
						TemplateLocationNames.describeTemplate(curTemplate)));
			}

			return (NdValuedTemplate) template;
		} catch (NdInvalidTemplateException e) {
			throw new NdTemplateException(e);
		}
	}

	/**
	 * Each delegated operation passes its own integer with this provider as the invoker key, so
	 * recursion is detected for that operation alone.
	 */
	public String convertToContentValue(NdProviderContext context, final String value)
			throws NdTemplateException {
		return (String) invokeWithProvider(context,
				16,
				new ValueCallback() {
					public Object callWithProvider(NdProviderContext context,
							NdTemplateValueProvider provider)
							throws NdTemplateException {
						return provider.convertToContentValue(context, value);
					}
				});
	}

	public Object convertToDisplayValue(NdProviderContext context, final String value)
			throws NdTemplateException {
		return invokeWithProvider(context,
				14,
				new ValueCallback() {
					public Object callWithProvider(NdProviderContext context,
							NdTemplateValueProvider provider)
							throws NdTemplateException {
						return provider.convertToDisplayValue(context, value);
					}
				});
	}

	public String convertFromDisplayValue(NdProviderContext context, final Object value)
			throws NdTemplateException {
		return (String) invokeWithProvider(context,
				15,
				new ValueCallback() {
					public Object callWithProvider(NdProviderContext context,
							NdTemplateValueProvider provider)
							throws NdTemplateException {
						return provider.convertFromDisplayValue(context, value);
					}
				});
	}

	/**
	 * Repeats the steps of invokeWithProvider inline under its own invoker code: if the associated
	 * template's provider leads back to this same provider for this operation, isInvoked is
	 * already set and an NdProviderRecursiveInvocationException stops the loop.
	 */
	public int getValueType(NdProviderContext context)
			throws NdTemplateException {
		if (context.isInvoked(this,
				10))
			throw new NdProviderRecursiveInvocationException(this, context);

		NdValuedTemplate template = null;
		NdTemplateValueProvider provider = null;
		try {
			context.setInvoker(this,
					10);
			template = resolveValuedTemplate(context);
			provider = template.getProvider(false);
			// The current element is pushed again unchanged, so the delegate sees the same element
			// while the associated template is on top of the template stack.
			context.pushValuedTemplate(template);
			context.pushCurrentElement(context.getCurrentElement());
			return provider.getValueType(context);
		} finally {
			// Pops happen only once a provider was obtained; if resolving the template or getting
			// its provider fails, nothing was pushed.
			if (provider!=null) {
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			// Removal runs on every path, so a failed resolution does not leave the marker set and
			// make the next call report recursion.
			context.removeInvoker(this,
					10);
			if (provider!=null)
				template.releaseProvider();
		}
	}

	// Runs the callback with the associated template's provider, guarding against recursion.
	private Object invokeWithProvider(NdProviderContext context,
			int invokerType, ValueCallback callback)
			throws NdTemplateException {
		// The invoker marker is checked before anything is pushed, so a recursive call fails
		// without touching the context stacks.
		if (context.isInvoked(this, invokerType))
			throw new NdProviderRecursiveInvocationException(this, context);

		NdValuedTemplate template = null;
		NdTemplateValueProvider provider = null;
		Object value = null;
		try {
			context.setInvoker(this, invokerType);
			template = resolveValuedTemplate(context);
			provider = template.getProvider(false);
			context.pushValuedTemplate(template);
			context.pushCurrentElement(context.getCurrentElement());
			// The callback's result is returned directly; the finally block still pops the stacks,
			// clears the marker and releases the provider.
			return callback.callWithProvider(context, provider);
		} finally {
			if (provider!=null) {
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker(this, invokerType);
			if (provider!=null)
				template.releaseProvider();
		}
	}

	public Object convertToJavaObject(NdProviderContext context, final String value)
			throws NdTemplateException {
		return invokeWithProvider(context,
				18,
				new ValueCallback() {
					public Object callWithProvider(NdProviderContext context,
							NdTemplateValueProvider provider)
							throws NdTemplateException {
						return provider.convertToJavaObject(context, value);
					}
				});
	}

	public String convertFromJavaObject(NdProviderContext context, final Object value)
			throws NdTemplateException {
		return (String) invokeWithProvider(context,
				19,
				new ValueCallback() {
					public Object callWithProvider(NdProviderContext context,
							NdTemplateValueProvider provider)
							throws NdTemplateException {
						return provider.convertFromJavaObject(context, value);
					}
				});
	}

	/**
	 * The delegate's result is cast to Class; a null result passes through the cast unchanged.
	 */
	public Class getValueClass(NdProviderContext context)
			throws NdTemplateException {
		return (Class) invokeWithProvider(context,
				20,
				new ValueCallback() {
					public Object callWithProvider(NdProviderContext context,
							NdTemplateValueProvider provider)
							throws NdTemplateException {
						return provider.getValueClass(context);
					}
				});
	}

	public String getDisplayName(NdProviderContext context)
			throws NdTemplateException {
		return NdStrings.getString("AssociatedValueProviderDisplayName");
	}

	public String getDescription(NdProviderContext context)
			throws NdTemplateException {
		return NdStrings.getString("AssociatedValueProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
			throws NdTemplateException {
		return "AssociationProvider";
	}

	/**
	 * Design-time view of the arguments: "type" is mandatory and may be a global, local or builtin
	 * template but not a list-valued one, while "key" and "value" appear only nested inside the
	 * repeatable "association" entry, so four entries are returned at top level.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
			throws NdTemplateException {
		NdDesignProviderValuedTemplateArg typeArg =
				new NdDesignProviderValuedTemplateArg(ARG_TYPE);
		typeArg.setDisplayName(NdStrings.getString("AssociationTypeArgDisplayName"));
		typeArg.setDescription(NdStrings.getString("AssociationTypeArgDescription"));
		typeArg.setGlobalTemplateAllowed(true);
		typeArg.setLocalTemplateAllowed(true);
		typeArg.setBuiltinTemplateAllowed(true);
		typeArg.setListValuedTemplateAllowed(false);
		typeArg.setItemTypeProvidersAllowed(true);
		typeArg.setMandatory(true);

		NdDesignProviderTypedArg inputArg = new NdDesignProviderTypedArg(ARG_INPUT);
		inputArg.setDisplayName(NdStrings.getString("InputArgDisplayName"));
		inputArg.setDescription(NdStrings.getString("InputArgDescription"));
		inputArg.setDefaultValue("");
		inputArg.setType(5);
		inputArg.setMandatory(false);

		NdDesignProviderTypedArg defaultArg = new NdDesignProviderTypedArg(ARG_DEFAULT_VALUE);
		defaultArg.setDisplayName(NdStrings.getString("AssociationDefaultValueArgDisplayName"));
		defaultArg.setDescription(NdStrings.getString("AssociationDefaultValueArgDescription"));
		defaultArg.setDefaultValue("");
		defaultArg.setType(5);
		defaultArg.setMandatory(false);

		NdDesignProviderTypedArg keyArg = new NdDesignProviderTypedArg(ARG_KEY);
		keyArg.setDisplayName(NdStrings.getString("AssociationKeyDisplayName"));
		keyArg.setDescription(NdStrings.getString("AssociationKeyArgDescription"));
		keyArg.setType(5);
		keyArg.setDefaultValue("");
		keyArg.setMandatory(true);

		NdDesignProviderTypedArg valueArg = new NdDesignProviderTypedArg(ARG_VALUE);
		valueArg.setDisplayName(NdStrings.getString("AssociationValueDisplayName"));
		valueArg.setDescription(NdStrings.getString("AssociationValueDescription"));
		valueArg.setType(5);
		valueArg.setDefaultValue("");
		valueArg.setMandatory(true);

		NdDesignProviderMultiArg associationArg =
				new NdDesignProviderMultiArg(ARG_ASSOCIATION);
		associationArg.setDisplayName(NdStrings.getString("AssociationArgDisplayName"));
		associationArg.setNewCmdName(NdStrings.getString("NewAssociationArgDisplayName"));
		associationArg.setDescription(NdStrings.getString("AssociationArgDescription"));
		associationArg.setArgumentDescriptors(
				new NdDesignProviderArg[] { keyArg, valueArg });
		associationArg.setGroup(NdStrings.getString("Associations"));
		associationArg.setMultiple(true);
		associationArg.setMandatory(false);

		return new NdDesignProviderArg[] {
			typeArg,
			inputArg,
			defaultArg,
			associationArg,
		};
	}

	/**
	 * Example: with associations {"red"→"#f00"} and default "none", input "red" gives "#f00",
	 * input "blue" gives "none", and with no default "blue" gives null; an input that was never
	 * set also falls through to the default.
	 */
	public String getInstantiationValue(NdProviderContext context)
			throws NdTemplateException {
		String value = null;
		if (associations!=null && inputValue!=null) {
			value = (String) associations.get(inputValue);
		}

		if (value==null && defaultValue!=null)
			value = defaultValue;

		return value;
	}

	/**
	 * The looked-up string, which may be null, is still converted by the associated template's
	 * provider, so a "type" argument is needed even to produce content.
	 */
	public String getContentValue(NdProviderContext context)
			throws NdTemplateException {
		return convertToContentValue(context, getInstantiationValue(context));
	}

	/**
	 * Resolves the same lookup result as getContentValue but converts it through the associated
	 * provider's display conversion.
	 */
	public Object getDisplayValue(NdProviderContext context)
			throws NdTemplateException {
		return convertToDisplayValue(context, getInstantiationValue(context));
	}


	/**
	 * Six entries in a table with capacity 11 and load factor 1.0; "association" is the only
	 * MULTI_VALUE entry and the only one created with true.
	 */
	private static Hashtable argumentDescriptors = new Hashtable(11, 1.0F);

	static {
		argumentDescriptors.put(ARG_TYPE, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
		argumentDescriptors.put(ARG_INPUT, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
		argumentDescriptors.put(ARG_DEFAULT_VALUE, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
		argumentDescriptors.put(ARG_ASSOCIATION, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.MULTI_VALUE, true));
		argumentDescriptors.put(ARG_KEY, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
		argumentDescriptors.put(ARG_VALUE, new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, false));
	}

	/**
	 * Per-instance state: setArgs fills these fields, reset clears them, and typeReference is
	 * filled only on first resolution.
	 */
	private String inputValue;
	private String defaultValue;
	private Hashtable associations;
	private NdRepositoryItemReference typeReference;
	private NdProviderStaticArg typeArgument;
}
