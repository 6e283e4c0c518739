/*
 * Parses the "decgraph" section of a structured template into an NdDecGraphDescriptor. As each
 * cell group completes, it fills in the group's value constraints from the templates its bindings
 * reference. loadDescriptor stores the template's manager in a field before delegating to the
 * superclass parse, and every lookup helper reads that field, so they depend on it being set
 * first. Depth-0 groups get range bounds or allowed-value lists chosen by their title, and depth-1
 * groups get a two-column grid of values and help texts. Each lookup resolves a binding's template
 * ID, finds its "value" parameter, and queries that parameter's provider after applying its static
 * override arguments.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.engines.rules.RuleTypeConstants;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.template.engine.provider.NdAlphanumericProvider;
import com.quarilix.template.engine.provider.NdMappedValuesListProvider;
import com.quarilix.template.engine.provider.NdRangeProvider;
import com.quarilix.template.metaphor.NdDecisionMetaphorBindingDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupBindingsDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.metaphor.MetaphorDescriptorParser;
import com.quarilix.template.repository.objects.rules.TypeSignatureUtil;

public class NdDecGraphSectionFactory extends MetaphorDescriptorParser
{
	// cached after parsing

	private NdDecGraphDescriptor decGraphDescriptor;
	/**
	 * Set by loadDescriptor; the lookup helpers resolve template references and obtain the
	 * provider context through it.
	 */
	private NdTemplateManager templateManager;


	protected NdDecisionMetaphorDescriptor createDescriptor()
	{
		return new NdDecGraphDescriptor();
	}

	protected String getSectionName()
	{
		return "decgraph";
	}

	public NdDecGraphDescriptor loadDescriptor(NdTemplate template) throws NdTemplateException
	{
		// Any other template kind yields null and leaves both cached fields as they were.
		if (!(template instanceof NdStructuredTemplate))
			return null;

		templateManager = template.getManager();

		// The cast holds because the superclass builds through createDescriptor, which here
		// returns an NdDecGraphDescriptor.
		decGraphDescriptor = (NdDecGraphDescriptor) super.buildDescriptor(template);

		return decGraphDescriptor;
	}

	protected void readCellGroupAttributes(NdDecisionMetaphorCellGroupDescriptor cellGroupDescriptor,
																				 NdNamedContent samplingModelContent)
	{
		// The base attributes are read first, then the sampling model's attributes are stored in
		// the generic cell group slots, so later code reads them back under these slot names.
		super.readCellGroupAttributes(cellGroupDescriptor, samplingModelContent);

		// Slots used: "type" goes to title, "variableID" to input type, "maxBoundary" to default
		// value, "minBoundary" to hint and "increment" to format.
		cellGroupDescriptor.setTitle(samplingModelContent.getAttributeValue("type"));
		cellGroupDescriptor.setInputType(samplingModelContent.getAttributeValue("variableID"));
		cellGroupDescriptor.setDefaultValue(samplingModelContent.getAttributeValue("maxBoundary"));
		cellGroupDescriptor.setHint(samplingModelContent.getAttributeValue("minBoundary"));
		// Boolean.valueOf gives false for a missing attribute or any text other than "true" (case
		// ignored).
		cellGroupDescriptor.setReadOnly(Boolean.valueOf(samplingModelContent.getAttributeValue("maxBoundaryInclusive")));
		cellGroupDescriptor.setHidden(Boolean.valueOf(samplingModelContent.getAttributeValue("minBoundaryInclusive")));
		cellGroupDescriptor.setFormat(samplingModelContent.getAttributeValue("increment"));
	}

	protected void onCellGroupComplete(NdDecisionMetaphorCellGroupDescriptor cellGroup) throws NdTemplateException
	{
		super.onCellGroupComplete(cellGroup);
		NdDecisionMetaphorCellGroupBindingsDescriptor bindings = cellGroup.getBindings();

		if (bindings != null)
		{
			NdDecisionMetaphorBindingDescriptor bindingDescriptors[] = bindings.getBindings();
			if (bindingDescriptors != null && bindingDescriptors.length > 0)
			{
				try
				{
					// Top-level groups are configured by the value type held in the title slot;
					// nested groups at depth 1 get a grid instead.
					if (0 == cellGroup.getDepth())
					{
						String title = cellGroup.getTitle();
						if (title != null)
						{
							if (title.equals("integer") || title.equals("real"))
							{
								// Only the first binding is consulted for a range; a null result
								// leaves the group unchanged.
								RangeBounds range = lookupRangeBounds(bindingDescriptors[0]);
								if (range != null)
								{
									// Both bounds are needed; they go into the same hint/default
									// slots that "minBoundary"/"maxBoundary" filled earlier, and
									// the group is then hidden and read-only.
									if (range.lowerBound != null && range.upperBound != null)
									{
										cellGroup.setHint(range.lowerBound);
										cellGroup.setDefaultValue(range.upperBound);
										cellGroup.setHidden(true);
										cellGroup.setReadOnly(true);
									}
								}
							}
							else
							if (title.equals("string"))
							{
								RangeBounds range = lookupRangeBounds(bindingDescriptors[0]);
								// A string group becomes range-bounded only if its provider is
								// alphanumeric; otherwise, including when no range provider
								// exists, it falls back to a list of allowed values.
								if (range != null && range.alphanumeric == true)
								{
									cellGroup.setAlphanumeric(true);
									if (range.lowerBound != null && range.upperBound != null)
									{
										cellGroup.setHint(range.lowerBound);
										cellGroup.setDefaultValue(range.upperBound);
										cellGroup.setHidden(true);
										cellGroup.setReadOnly(true);
									}
								}
								else
								{
									String listValues[] = lookupListValues(bindingDescriptors);
									cellGroup.setAllowedValues(listValues);
								}
							}
							else
							if (isCustomValueType(title))
							{
								String listValues[] = lookupListValues(bindingDescriptors);
								cellGroup.setAllowedValues(listValues);
							}
						}
					}
					else
					if (1 == cellGroup.getDepth())
					{
						// Each grid row holds a value in column 0 and its help text or null in
						// column 1.
						String listValues[][] = lookupMappedValues(bindingDescriptors);
						cellGroup.setGrid(listValues);
					}
				}
				catch (Exception e)
				{
					// catch a wide berth for any errors and include them in the exception
					String msg = NdStrings.formatWithArg("ErrorInitializingDecGraphActionAndConditionValues", e.toString());
					// Runtime failures are caught too and wrapped with a localized message that
					// contains the original exception's text.
					throw new NdTemplateException(e, msg);
				}
			}
		}
	}


	// true for value types that are neither known types nor the reserved type name
	private boolean isCustomValueType(String titleSignature)
	{
		boolean isCustomType = false;
		// For example, a known type signature gives false and any unrecognised title gives true.
		if (TypeSignatureUtil.isKnownType(titleSignature) || RuleTypeConstants.RESERVED_TYPE_NAME.equals(titleSignature))
			isCustomType = false;
		else
			isCustomType = true;
		return isCustomType;
	}

	/**
	 * Returns null when no binding has a "value" parameter, or when the first one that does lacks
	 * a valued template with a constrained list provider.
	 */
	private String[] lookupListValues(NdDecisionMetaphorBindingDescriptor bindingDescriptors[]) throws NdTemplateException, NdInvalidTemplateException
	{
		String values[] = null;
		boolean inRuntimeContext = false;

		NdProviderContext providerContext = templateManager.getProviderContext();
		for (int i = 0; i < bindingDescriptors.length; ++i)
		{
			NdDecisionMetaphorBindingDescriptor binding = bindingDescriptors[i];
			try
			{
				String templateID = binding.getValue();
				NdTemplate templateRoot = templateManager.getReferenceFactory().createRepositoryItemReference(templateID).lookupTemplate(templateManager);
				NdAbstractParameter param = templateRoot.lookupParameter("value");
				if (param == null)
					continue;	// try the next binding

				NdTemplate providerTemplate = param.getTemplateReference().lookupTemplate(templateManager);
				if (providerTemplate.isValued())
				{
					NdTemplateValueProvider templateProvider = ((NdValuedTemplate) providerTemplate).getProvider();
					if (templateProvider instanceof NdConstrainedListProvider)
					{
						// The provider reads its template and current element from the context, so
						// both are pushed before any provider call; the flag makes the finally
						// block pop them.
						providerContext.pushValuedTemplate((NdValuedTemplate) providerTemplate);
						providerContext.pushCurrentElement(null);
						inRuntimeContext = true;
						NdProviderArg args[] = param.getStaticOverrideArguments();
						if (args != null)
						{
							if (args.length > 0)
							{
								// Non-static arguments leave a null at their index so that
								// argument positions stay aligned with the provider's parameters.
								NdProviderStaticArg staticArgs[] = new NdProviderStaticArg[args.length];
								for (int z = 0; z < args.length; z++)
								{
									if (args[z] instanceof NdProviderStaticArg)
										staticArgs[z] = (NdProviderStaticArg) args[z];
								}
								// The reset clears earlier state on the shared provider before the
								// static override arguments are applied.
								ProviderInvocations.safeReset(templateProvider, providerContext);
								ProviderInvocations.safeSetArgs(templateProvider, providerContext, staticArgs);
							}
						}
						values = ProviderInvocations.safeGetAllowedInstantiationValues(
								(NdConstrainedListProvider) templateProvider, providerContext);
					}
				}
			}
			finally
			{
				// Pops run even when a provider call throws, so the shared context is left as it
				// was found.
				if (providerContext != null && inRuntimeContext == true)
				{
					providerContext.popValuedTemplate();
					providerContext.popCurrentElement();
				}
			}
			// The first binding that has a "value" parameter ends the loop whether or not it
			// yielded values; only bindings without one reach continue and move on.
			break;	// only the first binding with a value parameter is used
		}
		return values;
	}

	private String[][] lookupMappedValues(NdDecisionMetaphorBindingDescriptor bindingDescriptors[]) throws NdTemplateException, NdInvalidTemplateException
	{
		String values[] = null;
		// With zero rows, a caller gets an empty grid rather than null when nothing is found.
		String mappedValues[][] = new String[0][2]; // empty grid unless values are found
		boolean inRuntimeContext = false;
		NdProviderContext providerContext = templateManager.getProviderContext();
		for (int i = 0; i < bindingDescriptors.length; ++i)
		{
			try
			{
				NdDecisionMetaphorBindingDescriptor binding = bindingDescriptors[i];
				String templateID = binding.getValue();
				NdTemplate templateRoot = templateManager.getReferenceFactory().createRepositoryItemReference(templateID).lookupTemplate(templateManager);
				NdAbstractParameter param = templateRoot.lookupParameter("value");
				if (param == null)
					continue;	// try the next binding

				NdTemplate providerTemplate = param.getTemplateReference().lookupTemplate(templateManager);
				if (providerTemplate.isValued())
				{
					NdTemplateValueProvider templateProvider = ((NdValuedTemplate) providerTemplate).getProvider();
					if (templateProvider instanceof NdConstrainedListProvider)
					{
						providerContext.pushValuedTemplate((NdValuedTemplate) providerTemplate);
						providerContext.pushCurrentElement(null);
						inRuntimeContext = true;
						NdProviderArg args[] = param.getStaticOverrideArguments();
						if (args != null)
						{
							if (args.length > 0)
							{
								NdProviderStaticArg staticArgs[] = new NdProviderStaticArg[args.length];
								for (int z = 0; z < args.length; z++)
								{
									if (args[z] instanceof NdProviderStaticArg)
										staticArgs[z] = (NdProviderStaticArg) args[z];
								}
								ProviderInvocations.safeReset(templateProvider, providerContext);
								ProviderInvocations.safeSetArgs(templateProvider, providerContext, staticArgs);
							}
						}
						values = ProviderInvocations.safeGetAllowedInstantiationValues((NdConstrainedListProvider) templateProvider, providerContext);
						if (values != null)
						{
							// For example, values {"A","B"} from a plain list provider give
							// {{"A",null},{"B",null}}; a mapped-values provider supplies the help
							// text for column 1.
							mappedValues = new String[values.length][2];
							for (int j = 0; j < values.length; j++)
							{
								String value = values[j];
								String helpValue = null;
								if (templateProvider instanceof NdMappedValuesListProvider)
								{
									helpValue = ((NdMappedValuesListProvider) templateProvider).getInfoValue(value);
								}
								mappedValues[j][0] = value;
								mappedValues[j][1] = helpValue;
							}
						}
					}
				}
			}
			finally
			{
				if (providerContext != null && inRuntimeContext == true)
				{
					providerContext.popValuedTemplate();
					providerContext.popCurrentElement();
				}
			}
			// As in lookupListValues, later bindings are only tried when this one has no "value"
			// parameter.
			break;	// only the first binding with a value parameter is used
		}
		return mappedValues;
	}

	private RangeBounds lookupRangeBounds(NdDecisionMetaphorBindingDescriptor binding) throws NdTemplateException, NdInvalidTemplateException
	{
		// Stays null unless the referenced template's parameter has a range provider.
		RangeBounds range = null;
		NdProviderContext providerContext = templateManager.getProviderContext();
		String templateID = binding.getValue();
		NdTemplate templateRoot = templateManager.getReferenceFactory().createRepositoryItemReference(templateID).lookupTemplate(templateManager);
		NdAbstractParameter param = templateRoot.lookupParameter("value");
		// Templates that name their parameter "value1" are accepted as a fallback.
		if (param == null)
			param = templateRoot.lookupParameter("value1");
		if (param != null)
		{
			NdTemplate providerTemplate = param.getTemplateReference().lookupTemplate(templateManager);
			if (providerTemplate.isValued())
			{
				NdTemplateValueProvider templateProvider = ((NdValuedTemplate) providerTemplate).getProvider();
				if (templateProvider instanceof NdRangeProvider)
				{
					NdProviderArg args[] = param.getStaticOverrideArguments();
					if (args != null)
					{
						if (args.length > 0)
						{
							NdProviderStaticArg staticArgs[] = new NdProviderStaticArg[args.length];
							for (int z = 0; z < args.length; z++)
							{
								if (args[z] instanceof NdProviderStaticArg)
									staticArgs[z] = (NdProviderStaticArg) args[z];
							}
							ProviderInvocations.safeReset(templateProvider, providerContext);
							ProviderInvocations.safeSetArgs(templateProvider, providerContext, staticArgs);
						}
					}
					String lowerBound = ((NdRangeProvider) templateProvider).getLowerBound(providerContext);
					String upperBound = ((NdRangeProvider) templateProvider).getUpperBound(providerContext);
					// The range is always recorded as inclusive at both ends.
					boolean lowerInclusive = true;
					boolean upperInclusive = true;
					boolean alphanumeric = false;
					// Alphanumeric providers mark the range so onCellGroupComplete treats string
					// groups as bounded.
					if (templateProvider instanceof NdAlphanumericProvider)
						alphanumeric = true;
					range = new RangeBounds(lowerBound, upperBound, lowerInclusive, upperInclusive, alphanumeric);
				}
			}
		}
		return range;
	}

	/**
	 * Delegates unchanged to the superclass visit.
	 */
	public void visit(NdNamedContent t) throws NdTemplateException
	{
		super.visit(t);
	}


	/**
	 * Holds what lookupRangeBounds reads from a range provider, with the bounds kept as the
	 * provider's strings.
	 */
	private class RangeBounds
	{
		String lowerBound;
		String upperBound;
		boolean lowerInclusive;
		boolean upperInclusive;
		boolean alphanumeric = false;

		RangeBounds(String lb, String ub, boolean li, boolean ui, boolean alnum)
		{
			this.lowerBound = lb;
			this.upperBound = ub;
			this.lowerInclusive = li;
			this.upperInclusive = ui;
			this.alphanumeric = alnum;
		}
	}
}
