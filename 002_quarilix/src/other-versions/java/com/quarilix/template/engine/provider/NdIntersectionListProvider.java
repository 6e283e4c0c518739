/*
 * Computes the intersection of several value sources (pooled element values, named
 * constrained-list templates and dynamic lists) and uses it both to list and to validate
 * instantiation values. After reset, setArgs turns the static arguments into parallel arrays plus
 * an ordered argKinds array of marker objects. collectValueSet walks that order and narrows a
 * Hashtable at each step. validateInstantiationValue first asks the item-type delegate's provider,
 * then checks membership in the intersection, while getAllowedInstantiationValues reports the
 * surviving values in the first source's order. Both guard against recursive invocation through
 * the context's invoker record, and both push and pop valued templates around delegated calls.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdObjectValueMatcher;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Intersection list provider operates on a list of lists. Its allowed
 * instantiation values are the values shared by all of its element, list
 * and dynamic-list arguments. Validation of a single value is first
 * delegated to the template of the item type.
 */
public class NdIntersectionListProvider
	extends NdAbstractListProvider
	implements NdProviderArgInfo
{
	/**
	 * Argument names read by getDescriptor and setArgs; element, list and dynamic-list feed the
	 * intersection, while type names the item-type template.
	 */
	public static final String ARG_TYPE = "type";
	public static final String ARG_ELEMENT = "element";
	public static final String ARG_LIST = "list";
	public static final String ARG_DYNAMIC_LIST = "dynamic-list";

	/**
	 * Identity-only tokens stored in argKinds and compared with ==, recording which kind of source
	 * each intersection step uses.
	 */
	private static final Object elementMarker = new Object();
	private static final Object listMarker = new Object();
	private static final Object dynamicListMarker = new Object();

	/**
	 * Fixed descriptor table keyed by argument name; capacity 11 with load factor 1.0 holds the
	 * four entries without rehashing, and the boolean passed is true for the three value sources
	 * and false for type.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

	static {
		argDescriptors.put(
			ARG_TYPE, 
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, 
				false
			)
		);
		argDescriptors.put(
			ARG_ELEMENT, 
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, 
				true
			)
		);
		argDescriptors.put(
			ARG_LIST, 
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE, 
				true
			)
		);
		argDescriptors.put(
			ARG_DYNAMIC_LIST, 
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.LIST_VALUE, 
				true
			)
		);
	}

	/**
	 * Non-empty values from every element argument, pooled into one step; null when none were
	 * given.
	 */
	private String[] elementValues;
	/**
	 * Parallel to listArgs: index n holds the parsed template name and the static argument of the
	 * n-th non-empty list argument.
	 */
	private NdName[] listNames;
	private NdProviderStaticArg[] listArgs;
	/**
	 * One array per dynamic-list argument, in argument order, consumed by position in
	 * collectValueSet.
	 */
	private String[][] dynamicListValues;
	/**
	 * Ordered intersection steps: one elementMarker at the first element argument that has a
	 * value, then one entry per list or dynamic-list argument; for example, args element a, list
	 * L, element b give [element, list], with a and b both in the first step.
	 */
	private Object[] argKinds;
	/**
	 * First element, list or dynamic-list argument that was not available; it stays set until
	 * reset clears it.
	 */
	private String missingDynamicArgName;

	public NdProviderArgDescriptor getDescriptor(String argName)
		throws NdTemplateException
	{
		NdProviderArgDescriptor descr = 
			(NdProviderArgDescriptor) argDescriptors.get(argName);
		// Unknown names are rejected with an exception naming the argument and this class, so
		// callers never receive null.
		if (descr == null) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo(
					"InvalidArgumentName",
					argName,
					getClass().getName()
				)
			);
		}
		return descr;
	}

	public String getProviderType(NdProviderContext context)
		throws NdTemplateException
	{
		return "Intersection list provider";
	}

	public void reset(NdProviderContext context)
		throws NdTemplateException
	{
		// Clears the delegate so the next validation runs initialize again, then drops every
		// parsed argument so setArgs starts fresh.
		super.reset(context);
		setTemplateName(null);
		setTemplateArg(null);
		setDelegate(null);
		elementValues = null;
		listNames = null;
		listArgs = null;
		dynamicListValues = null;
		argKinds = null;
		missingDynamicArgName = null;
	}

	public void setArgs(
		NdProviderContext context, NdProviderStaticArg[] args
	) throws NdTemplateException {
		NdRepository repository = 
			context.getTemplateManager().getRepository();
		// These locals shadow the fields of the same names, which is why the copies at the end
		// assign through this.
		Vector elements = new Vector();
		Vector listNames = new Vector();
		Vector listArgs = new Vector();
		Vector dynamicLists = new Vector();
		Vector argKinds = new Vector();
		boolean elementMarkerAdded = false;

		for (int i = 0; i < args.length; i++) {
			String name = args[i].getName();
			if (args[i].isNotAvailable()) {
				// An unavailable type argument is ignored; for the value sources only the first
				// missing name is kept, and only when none was recorded earlier.
				if (
					missingDynamicArgName == null
					&&
					(
						name.equals(ARG_ELEMENT)
						||
						name.equals(ARG_LIST)
						||
						name.equals(ARG_DYNAMIC_LIST)
					)
				) {
					missingDynamicArgName = name;
				}
			} else if (name.equals(ARG_TYPE)) {
				String value = args[i].getValue();
				// An empty or null type value leaves the previous template name and argument
				// untouched.
				if (value != null && value.length() != 0) {
					setTemplateArg(args[i]);
					setTemplateName(NdName.createName(value, repository));
				}
			} else if (name.equals(ARG_ELEMENT)) {
				String scalarValue = args[i].getValue();
				if (scalarValue != null && scalarValue.length() != 0) {
					elements.addElement(scalarValue);
					// All element values form one step, so the marker is added once, at the first
					// element argument that has a value.
					if (! elementMarkerAdded) {
						argKinds.addElement(elementMarker);
						elementMarkerAdded = true;
					}
				}
			} else if (name.equals(ARG_LIST)) {
				String listName = args[i].getValue();
				// Empty list names are skipped entirely, which keeps listArgs, listNames and the
				// list markers the same length.
				if (listName != null && listName.length() != 0) {
					listArgs.addElement(args[i]);
					listNames.addElement(
						NdName.createName(listName, repository)
					);
					argKinds.addElement(listMarker);
				}
			} else if (name.equals(ARG_DYNAMIC_LIST)) {
				// Dynamic lists are stored as given, with no emptiness check, one step per
				// argument.
				dynamicLists.addElement(args[i].getListValue());
				argKinds.addElement(dynamicListMarker);
			}
		}
		// The value arrays stay null when their source is empty; collectValueSet reads them only
		// for kinds present in argKinds.
		this.argKinds = new Object[argKinds.size()];
		argKinds.copyInto(this.argKinds);

		if (elements.size() > 0) {
			elementValues = new String[elements.size()];
			elements.copyInto(elementValues);
		}

		if (listNames.size() > 0) {
			this.listArgs = new NdProviderStaticArg[listArgs.size()];
			listArgs.copyInto(this.listArgs);
			this.listNames = new NdName[listNames.size()];
			listNames.copyInto(this.listNames);
		}

		if (dynamicLists.size() > 0) {
			this.dynamicListValues = new String[dynamicLists.size()][];
			dynamicLists.copyInto(this.dynamicListValues);
		}
	}

	///////////////////////////////////
	// Constrained list provider API //
	///////////////////////////////////

	public boolean validateInstantiationValue(
		NdProviderContext context, String value
	) throws NdTemplateException {
		// The delegate is built lazily on the first validation after construction or reset.
		if (getDelegate() == null) {
			initialize(context);
		}

		// Re-entering this provider while it is already on the context's invoker record fails at
		// once instead of recursing.
		if (context.isInvoked(this)) {
			throw new NdProviderRecursiveInvocationException(this, context);
		}
		NdValuedTemplate delegate = null;
		NdTemplateValueProvider provider = null;
		boolean valueOK;
		try {
			context.setInvoker(this);
			delegate = getDelegate();
			provider = delegate.getProvider(false);
			context.pushValuedTemplate(delegate);
			context.pushCurrentElement(context.getCurrentElement());
			valueOK = 
				provider.validateInstantiationValue(context, value);
		} finally {
			// The pops and the release are skipped when getProvider failed, since the pushes come
			// after it; the invoker mark is removed in every case.
			if (provider != null) {
				context.popValuedTemplate();
				context.popCurrentElement();
			}
			context.removeInvoker(this);
			if (provider != null) {
				delegate.releaseProvider();
			}
		}
		// Only values the item type accepts are checked against the intersection; a rejected value
		// returns false without building any sets.
		if (valueOK) {
			Hashtable allowedValues = 
				collectValueSet(context, provider, null);
			// An empty or null value passes when the intersection is empty, e.g. with no value
			// sources or no shared values; otherwise the value is converted with the delegate's
			// provider, the same conversion used for the set keys, and must be present.
			if (
				allowedValues.size() == 0
				&&
				(value == null || value.length() == 0)
			) {
				valueOK = true;
			} else {
				valueOK = 
					allowedValues.get(
						toMatchKey(context, value, provider)
					) != null;
			}
		}
		return valueOK;
	}

	private Object toMatchKey(
		NdProviderContext context, String value, 
		NdTemplateValueProvider templateValueProvider
	) throws NdTemplateException {
		// With an NdObjectValueMatcher the provider's object form becomes the key, so matching
		// follows that form; with a null or other provider the string itself is the key.
		if (templateValueProvider instanceof NdObjectValueMatcher) {
			return 
				((NdObjectValueMatcher) templateValueProvider).getObjectValue(
					context,
					value
				);
		} else {
			return value;
		}
	}

	public String[] getAllowedInstantiationValues(NdProviderContext context)
		throws NdTemplateException
	{
		// Same recursion guard as in validateInstantiationValue; the invoker mark is set before
		// any set is built and removed in finally.
		if (context.isInvoked(this)) {
			throw new NdProviderRecursiveInvocationException(this, context);
		}
		try {
			context.setInvoker(this);
			Vector allowedValueList = new Vector();
			Hashtable allowedValues =
				collectValueSet(context, null, allowedValueList);

			// Sized to the final set, while the list holds the first source's values in their
			// order, possibly with duplicates.
			String[] result = new String[allowedValues.size()];
			int countItems = 0;
			int count = allowedValueList.size();
			for (int i = 0; i < count; i++) {
				String nextValue = (String) allowedValueList.elementAt(i);
				// Removing each reported key means a duplicate is reported once, and because every
				// key came from the first step, exactly result.length slots are filled; for
				// example, list [a,b,a,c] and set {a,c} give [a,c].
				if (allowedValues.get(nextValue) != null) {
					// report in the original order
					result[countItems++] = nextValue;
					allowedValues.remove(nextValue);
				}
			}
			return result;
		} finally {
			context.removeInvoker(this);
		}
	}

	private Hashtable collectValueSet(
		NdProviderContext context,
		NdTemplateValueProvider templateValueProvider,
		Vector allowedValueList
	) throws NdTemplateException {
		// Each argument narrows the set to the values also present in the
		// set built from the previous argument.
		Hashtable allowedValues = new Hashtable();
		// Holds the previous step's set; it is null during the first step, which accepts every
		// value and is the only step that records into allowedValueList, since later steps can
		// only remove values.
		Hashtable lastAllowedValuesSet = null;
		// Shared non-null entry value, needed because Hashtable rejects null values; membership is
		// tested with get != null.
		Object valueMarker = new Object();
		
		// A missing source is passed to missingDynamicArgument before any set is built.
		if (missingDynamicArgName != null) {
			missingDynamicArgument(missingDynamicArgName, context);
		}
		// Positions into listNames/listArgs and dynamicListValues, advanced as their kinds are met
		// in argKinds order.
		int listNo = 0;
		int dynamicListNo = 0;
		for (int i = 0; i < argKinds.length; i++) {
			if (argKinds[i] == elementMarker) {
				// Capacity length+1 with load factor 1.0 avoids rehashing; for example, elements
				// a,b,c as the first step give {a,b,c}, a later list returning b,c,d narrows that
				// to {b,c}, and a dynamic list [c] narrows it to {c}.
				allowedValues =
					new Hashtable(elementValues.length + 1, 1.0f);
				for (int k = 0; k < elementValues.length; k++) {
					String nextValue = elementValues[k];
					if (nextValue == null) {
						missingArgument(ARG_ELEMENT, context);
					}
					Object key = 
						toMatchKey(context, nextValue, templateValueProvider);
					if (
						lastAllowedValuesSet == null
						||
						lastAllowedValuesSet.get(key) != null
					) {
						allowedValues.put(key, valueMarker);
						if (
							lastAllowedValuesSet == null 
							&& allowedValueList != null
						) {
							allowedValueList.addElement(nextValue);
						}
					}
				}
				lastAllowedValuesSet = allowedValues;
			} else if (argKinds[i] == listMarker) {
				NdValuedTemplate constrainedList = null;
				NdTemplateValueProvider listValueProvider = null;
				try {
					// Each referenced list template is looked up and pushed onto the context, as
					// the delegate is, before its values are requested.
					constrainedList =
						(NdValuedTemplate) context.lookupTemplate(
							listNames[listNo],
							listArgs[listNo]
						);
					listValueProvider = constrainedList.getProvider(false);
					context.pushValuedTemplate(constrainedList);
					context.pushCurrentElement(context.getCurrentElement());
					// A provider that is not an NdConstrainedListProvider fails this cast and is
					// reported below as DelegatedTemplateNotConstrained.
					String[] listValues = 
						((NdConstrainedListProvider) listValueProvider)
							.getAllowedInstantiationValues(context);
					// A null result counts as no values and leaves this step's set empty, so every
					// later step, and the final intersection, is empty too.
					allowedValues = new Hashtable(101, 1.0f);
					for (
						int k = 0;
						listValues != null && k < listValues.length; 
						k++
					) {
						String nextValue = listValues[k];
						if (nextValue == null) {
							missingArgument(ARG_LIST, context);
						}
						Object key = 
							toMatchKey(
								context, nextValue, templateValueProvider
							);
						if (
							lastAllowedValuesSet == null
							||
							lastAllowedValuesSet.get(key) != null
						) {
							allowedValues.put(key, valueMarker);
							if (
								lastAllowedValuesSet == null
								&&
								allowedValueList != null
							) {
								allowedValueList.addElement(nextValue);
							}
						}
					}
					lastAllowedValuesSet = allowedValues;
					// Advanced only on success, so the catch below still names the list that
					// failed.
					listNo++;
				} catch (NdInvalidTemplateException e) {
					throw new NdTemplateException(e);
				} catch (ClassCastException e) {
					throw new NdTemplateException(
						NdStrings.formatWithOne(
							"DelegatedTemplateNotConstrained",
							listNames[listNo]
						)
					);
				} finally {
					// Cleanup depends on having obtained the provider, matching the pushes that
					// follow it.
					if (listValueProvider != null) {
						context.popValuedTemplate();
						context.popCurrentElement();
						constrainedList.releaseProvider();
					}
				}
			} else if (argKinds[i] == dynamicListMarker) {
				// Each dynamic-list argument is its own step, taken by position.
				String[] values = dynamicListValues[dynamicListNo];
				allowedValues =
					new Hashtable(values.length + 1, 1.0f);
				for (int k = 0; k < values.length; k++) {
					String nextValue = values[k];
					if (nextValue == null) {
						missingArgument(ARG_DYNAMIC_LIST, context);
					}
					Object key = 
						toMatchKey(context, nextValue, templateValueProvider);
					if (
						lastAllowedValuesSet == null
						||
						lastAllowedValuesSet.get(key) != null
					) {
						allowedValues.put(key, valueMarker);
						if (
							lastAllowedValuesSet == null
							&&
							allowedValueList != null
						) {
							allowedValueList.addElement(nextValue);
						}
					}
				}
				lastAllowedValuesSet = allowedValues;
				dynamicListNo++;
			}
		}
		// With no steps at all, this is the initial empty table.
		return allowedValues;
	}

	///////////////////////////
	// GUI design-time info  //
	///////////////////////////

	public String getDisplayName(
		NdProviderContext context
	) throws NdTemplateException {
		return NdStrings.getText("IntersectionListProviderDisplayName");
	}

	public String getDescription(
		NdProviderContext context
	) throws NdTemplateException {
		return NdStrings.getText("IntersectionListProviderDescription");
	}

	public String getDisplayKey(
		NdProviderContext context
	) throws NdTemplateException {
		return "IntersectionProvider";
	}

	public NdDesignProviderArg[] getArgumentDescriptors(
		NdProviderContext context
	) throws NdTemplateException {

		// Builds four design-time descriptors that mirror the runtime argument names, returned in
		// the order type, element, list, dynamic-list.
		NdDesignProviderValuedTemplateArg itemType =
			new NdDesignProviderValuedTemplateArg(ARG_TYPE);
		itemType.setDisplayName(
			NdStrings.getText("IntersectionListTypeArgDisplayName")
		);
		itemType.setDescription(
			NdStrings.getText("IntersectionListTypeArgDescription")
		);
		itemType.setGlobalTemplateAllowed(true);
		itemType.setLocalTemplateAllowed(true);
		itemType.setBuiltinTemplateAllowed(true);
		itemType.setListValuedTemplateAllowed(false);
		itemType.setItemTypeProvidersAllowed(true);
		itemType.setMandatory(true);

		NdDesignProviderTypedDependentArg element =
			new NdDesignProviderTypedDependentArg(ARG_ELEMENT);
		element.setDisplayKey("Value");
		element.setDisplayName(
			NdStrings.getText("IntersectionListElementArgDisplayName")
		);
		element.setNewCmdName(
			NdStrings.getText("NewIntersectionListElementArgDisplayName")
		);
		element.setDescription(
			NdStrings.getText("IntersectionListElementArgDescription")
		);
		element.setType(5);
		element.setDependentArgName("type");
		element.setDefaultValue("");
		element.setGroup(NdStrings.getText("ListOfValues"));
		element.setMultiple(true);

		NdDesignProviderValuedTemplateArg list = 
			new NdDesignProviderValuedTemplateArg(ARG_LIST);
		list.setDisplayKey("ValueListReference");
		list.setDisplayName(
			NdStrings.getText("IntersectionListListArgDisplayName")
		);
		list.setNewCmdName(
			NdStrings.getText("NewIntersectionListListArgDisplayName")
		);
		list.setDescription(
			NdStrings.getText("IntersectionListListArgDescription")
		);
		list.setGlobalTemplateAllowed(true);
		list.setLocalTemplateAllowed(true);
		list.setGroup(NdStrings.getText("ListOfValues"));
		list.setMultiple(true);
		list.setListValuedTemplateAllowed(true);
		list.setNonListValuedTemplateAllowed(false);
		// Restricting candidates to constrained-list providers matches the cast collectValueSet
		// applies to each referenced list.
		list.setAllowedProviderClassName(
			"com.quarilix.template.engine.NdConstrainedListProvider"
		);
		list.setExclusionFilters(
			new String[] {
				"parent-filter",
				"duplicate-template-filter",
				"non-list-provider-filter"
			}
		);	
		NdDesignProviderDynamicArg dynamicList =
			new NdDesignProviderDynamicArg(ARG_DYNAMIC_LIST);
		dynamicList.setDisplayName(
			NdStrings.getText("IntersectionListDynamicListArgDisplayName")
		);
		dynamicList.setNewCmdName(
			NdStrings.getText(
				"NewIntersectionListDynamicListArgDisplayName"
			)
		);
		dynamicList.setDescription(
			NdStrings.getText("IntersectionListDynamicListArgDescription")
		);
		dynamicList.setGroup(NdStrings.getText("ListOfValues"));
		dynamicList.setMultiple(true);
		dynamicList.setList(true);

		return new NdDesignProviderArg[] {
			itemType, element, list, dynamicList
		};
	}

}


// end of NdIntersectionListProvider.java
