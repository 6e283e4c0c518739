/*
 * Constrains a template value to a list made of literal element values and of values drawn from
 * other list templates, while the delegate named by the type argument checks the value's form.
 * setArgs turns the static arguments into elementValues, listTemplateNames and listTemplateArgs,
 * and reset clears them, so reset must run before setArgs is applied again.
 * validateInstantiationValue asks the delegate provider first, then looks for the value among the
 * literals and the referenced lists. getAllowedInstantiationValues flattens literals and
 * referenced lists in argument order and can drop duplicates. Both methods mark this provider as
 * the invoker to detect recursion and push templates onto the context, popping them in finally
 * blocks.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidAllowedValuesException;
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

public class NdListProvider
	extends NdAbstractListProvider
	implements NdProviderArgInfo
{
	public static final String ARG_TYPE = "type";
	public static final String ARG_ELEMENT = "element";
	public static final String ARG_LIST = "list";
	public static final String ARG_UNIQUE = "unique";

	/**
	 * Shared by all instances and filled once by the static block with the four argument names;
	 * getDescriptor only reads it.
	 */
	private static Hashtable argDescriptors = new Hashtable(11, 1.0f);

	static {
		argDescriptors.put(
			ARG_TYPE,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				false));
		argDescriptors.put(
			ARG_ELEMENT,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				true));
		argDescriptors.put(
			ARG_LIST,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				true));
		argDescriptors.put(
			ARG_UNIQUE,
			new NdProviderArgDescriptor(
				NdProviderArgDescriptor.SINGLE_VALUE,
				false));
	}

	/**
	 * Holds one entry per non-empty element or list argument, in argument order; a null entry
	 * marks where a list reference stood, and the k-th null (counting from zero) pairs with
	 * listTemplateNames[k].
	 */
	private String[] elementValues;
	/**
	 * Parallel to listTemplateArgs; it stays null, not empty, when no list argument had a value.
	 */
	private NdName[] listTemplateNames;
	private NdProviderStaticArg[] listTemplateArgs;
	/**
	 * Set when an element argument is marked not available, so an empty value set can be reported
	 * as a missing dynamic argument rather than a missing static one.
	 */
	private boolean elementUnavailable;
	private boolean listUnavailable;
	private boolean uniqueOnly;

	// implemented NdProviderArgInfo interface

	public NdProviderArgDescriptor getDescriptor(String _argName)
		throws NdTemplateException
	{
		// Unknown argument names are rejected with an exception and never return null.
		NdProviderArgDescriptor _descriptor =
			(NdProviderArgDescriptor) argDescriptors.get(
				_argName);
		if (_descriptor == null) {
			throw new NdTemplateException(
				NdStrings.formatWithTwo(
					"InvalidArgumentName",
					_argName,
					getClass().getName()));
		}
		return _descriptor;
	}

	public String getProviderType(NdProviderContext _context)
		throws NdTemplateException
	{
		return ("Value list provider");
	}

	public void reset(NdProviderContext _context)
		throws NdTemplateException
	{
		// setArgs only ever sets the flags to true, so they must be cleared here or they would
		// carry over from an earlier argument set.
		super.reset(_context);
		setTemplateName(null);
		setTemplateArg(null);
		setDelegate(null);
		elementUnavailable = false;
		listUnavailable = false;
		uniqueOnly = false;
		elementValues = null;
		listTemplateNames = null;
		listTemplateArgs = null;
	}

	public void setArgs(
		NdProviderContext _context,
		NdProviderStaticArg[] _arguments)
		throws NdTemplateException
	{
		Vector _elements = new Vector();
		Vector _listTemplateNames = new Vector();
		Vector _listTemplateArgs = new Vector();
		NdRepository _repository =
			_context.getTemplateManager().getRepository();
		for (int i = 0; i < _arguments.length; i++) {
			String _argName = _arguments[i].getName();
			String _argValue = _arguments[i].getValue();
			// For an unavailable argument only the element and list flags are recorded;
			// unavailable type or unique arguments are ignored, and null or empty values are
			// skipped entirely below.
			if (_arguments[i].isNotAvailable()) {
				if (_argName.equals(ARG_ELEMENT)) {
					elementUnavailable = true;
				}
				else if (_argName.equals(ARG_LIST)) {
					listUnavailable = true;
				}
			}
			else if (
				_argValue != null && _argValue.length() != 0) {
				if (_argName.equals(ARG_TYPE)) {
					// If type appears more than once, the last one wins.
					setTemplateArg(_arguments[i]);
					setTemplateName(NdName.createName(_argValue, _repository));
				}
				else if (_argName.equals(ARG_ELEMENT)) {
					_elements.addElement(_argValue);
				}
				else if (_argName.equals(ARG_LIST)) {
					_listTemplateArgs.addElement(_arguments[i]);
					_listTemplateNames.addElement(NdName.createName(_argValue, _repository));
					// The null placeholder keeps the list's position among the literals; for
					// element a, list L, element b, this gives elementValues [a, null, b] and
					// listTemplateNames [L].
					_elements.addElement(null);
				}
				else if (_argName.equals(ARG_UNIQUE)) {
					// Boolean.valueOf is true only for "true" in any letter case, so any other
					// text turns uniqueness off.
					uniqueOnly = Boolean.valueOf(_argValue.trim()).booleanValue();
				}
			}
		}
		// After this, elementValues is never null, although it may be empty.
		elementValues = new String[_elements.size()];
		_elements.copyInto(elementValues);
		if (_listTemplateNames.size() > 0) {
			listTemplateArgs = new NdProviderStaticArg[_listTemplateArgs.size()];
			_listTemplateArgs.copyInto(listTemplateArgs);
			listTemplateNames = new NdName[_listTemplateNames.size()];
			_listTemplateNames.copyInto(listTemplateNames);
		}
	}

	public boolean validateInstantiationValue(
		NdProviderContext _context,
		String _value)
		throws NdTemplateException
	{
		// An empty value passes when no values are configured; otherwise the missing argument is
		// reported, naming element before list and falling back to a missing static element.
		if (elementValues.length == 0) {
			if (_value == null || _value.length() == 0) {
				return (true);
			}
			if (elementUnavailable) {
				missingDynamicArgument(ARG_ELEMENT, _context);
			}
			else if (listUnavailable) {
				missingDynamicArgument(ARG_LIST, _context);
			}
			else {
				missingArgument(ARG_ELEMENT, _context);
			}
		}
		// The delegate is built lazily from the type argument on first use.
		if (getDelegate() == null) {
			initialize(_context);
		}
		if (_context.isInvoked(this)) {
			throw new NdProviderRecursiveInvocationException(this, _context);
		}
		NdValuedTemplate _template = null;
		NdTemplateValueProvider _provider = null;
		try {
			// The invoker is set before anything is pushed, and the outer finally removes it even
			// when validation returns early.
			_context.setInvoker(this);
			// first check all the values in the allowed values property
			_template = getDelegate();
			_provider = _template.getProvider(false);
			_context.pushValuedTemplate(_template);
			_context.pushCurrentElement(_context.getCurrentElement());
			// A value the delegate rejects skips both searches and ends in false.
			if (_provider.validateInstantiationValue(_context, _value)) {
				// With a matcher, the value is converted once and compared as an object against
				// each allowed string, so two spellings the matcher treats as equal can match;
				// otherwise plain string equality is used.
				NdObjectValueMatcher _matcher =
					(_provider instanceof NdObjectValueMatcher) ? (NdObjectValueMatcher) _provider : null;
				Object _objectValue = (_matcher != null) ? _matcher.getObjectValue(_context, _value) : null;
				for (int i = 0; i < elementValues.length; i++) {
					// Null entries are list placeholders; the lists themselves are searched in the
					// next loop.
					if (elementValues[i] != null) {
						if (_matcher != null) {
							if (_matcher.valuesMatch(_context, _objectValue, elementValues[i])) {
								return (true);
							}
						}
						else if (elementValues[i].equals(_value)) {
							return (true);
						}
					}
				}
				// not in the allowed values, so see if it's in one of the
				// allowed values lists in the list references
				for (int i = 0; listTemplateNames != null && i < listTemplateNames.length; i++) {
					NdValuedTemplate _listTemplate = null;
					NdTemplateValueProvider _listProvider = null;
					try {
						// Each reference is looked up with its own argument, and its provider must
						// implement NdConstrainedListProvider or the cast fails and is rethrown as
						// a template exception.
						_listTemplate = (NdValuedTemplate) _context.lookupTemplate(
							listTemplateNames[i],
							listTemplateArgs[i]);
						_listProvider = _listTemplate.getProvider(false);
						_context.pushValuedTemplate(_listTemplate);
						_context.pushCurrentElement(_context.getCurrentElement());
						String[] _allowedValues =
							((NdConstrainedListProvider) _listProvider).getAllowedInstantiationValues(_context);
						for (int j = 0; _allowedValues != null && j < _allowedValues.length; j++) {
							if (_allowedValues[j] != null) {
								if (_matcher != null) {
									if (_matcher.valuesMatch(_context, _objectValue, _allowedValues[j])) {
										return (true);
									}
								}
								else if (_allowedValues[j].equals(_value)) {
									return (true);
								}
							}
						}
					}
					catch (NdInvalidTemplateException _nitex) {
						throw new NdTemplateException(_nitex);
					}
					catch (ClassCastException _ccex) {
						throw new NdTemplateException(
							NdStrings.formatWithOne(
								"DelegatedTemplateNotConstrained",
								listTemplateNames[i]));
					}
					finally {
						// Pop and release happen only when a provider was obtained, so a failed
						// lookup does not pop entries that were never pushed; this also runs when
						// a match returns true.
						if (_listProvider != null) {
							_context.popValuedTemplate();
							_context.popCurrentElement();
							_listTemplate.releaseProvider();
						}
					}
				}
			}
		}
		finally {
			// The null check mirrors the inner finally, because getProvider may fail before the
			// delegate is pushed.
			if (_provider != null) {
				_context.popValuedTemplate();
				_context.popCurrentElement();
			}
			_context.removeInvoker(this);
			if (_provider != null) {
				_template.releaseProvider();
			}
		}
		return (false);
	}

	public String[] getAllowedInstantiationValues(NdProviderContext _context)
		throws NdTemplateException
	{
		// Failures from single list references are collected here so that the remaining references
		// still add their values.
		Vector _exceptions = new Vector();
		if (elementValues.length == 0) {
			if (elementUnavailable) {
				missingDynamicArgument(ARG_ELEMENT, _context);
			}
			else if (listUnavailable) {
				missingDynamicArgument(ARG_LIST, _context);
			}
		}
		if (_context.isInvoked(this)) {
			throw new NdProviderRecursiveInvocationException(this, _context);
		}
		// The Hashtable serves as a set of values already seen and is only created when uniqueness
		// is on.
		Hashtable _uniqueChecker = null;
		if (uniqueOnly) {
			_uniqueChecker = new Hashtable(101, 1.0f);
		}
		String[] _allowedValues = null;
		if (listTemplateNames != null) {
			Vector _values = new Vector();
			int _listCount = 0;
			// Each null entry takes the next list reference through _listCount, so values keep
			// argument order; for [a, null, b] with L giving [b, c] and unique on, the result is
			// a, b, c, and the trailing b is dropped.
			for (int i = 0; i < elementValues.length; i++) {
				if (elementValues[i] != null) {
					if (!uniqueOnly || (_uniqueChecker.get(elementValues[i]) == null)) {
						_values.addElement(elementValues[i]);
						if (uniqueOnly) {
							_uniqueChecker.put(elementValues[i], elementValues[i]);
						}
					}
				}
				else {
					NdValuedTemplate _template = null;
					NdTemplateValueProvider _provider = null;
					try {
						// Unlike validation, the invoker is set and removed around each referenced
						// list separately.
						_context.setInvoker(this);
						_template = (NdValuedTemplate) _context.lookupTemplate(
							listTemplateNames[_listCount],
							listTemplateArgs[_listCount]);
						_provider = _template.getProvider(false);
						_context.pushValuedTemplate(_template);
						_context.pushCurrentElement(_context.getCurrentElement());
						String[] _list =
							((NdConstrainedListProvider) _provider).getAllowedInstantiationValues(_context);
						for (int j = 0; _list != null && j < _list.length; j++) {
							if (!uniqueOnly || (_uniqueChecker.get(_list[j]) == null)) {
								_values.addElement(_list[j]);
								if (uniqueOnly) {
									_uniqueChecker.put(_list[j], _list[j]);
								}
							}
						}
					}
					catch (NdProviderRecursiveInvocationException _privex) {
						// Recursion is rethrown at once; other failures are only collected so they
						// can be reported together.
						throw _privex;
					}
					catch (NdTemplateException _teex) {
						_exceptions.addElement(_teex);
					}
					catch (NdInvalidTemplateException _nitex) {
						_exceptions.addElement(_nitex);
					}
					catch (ClassCastException _ccex) {
						_exceptions.addElement(
							new NdTemplateException(
								NdStrings.formatWithOne(
									"DelegatedTemplateNotConstrained",
									listTemplateNames[_listCount])));
					}
					finally {
						if (_provider != null) {
							_context.popValuedTemplate();
							_context.popCurrentElement();
						}
						_context.removeInvoker(this);
						if (_provider != null) {
							_template.releaseProvider();
						}
					}
					// The counter moves on even after a failure, so later placeholders still pair
					// with the right reference.
					_listCount++;
				}
			}
			_allowedValues = new String[_values.size()];
			_values.copyInto(_allowedValues);
		}
		else {
			// With no list references there are no null placeholders, so each entry can be used as
			// a key.
			if (uniqueOnly) {
				Vector _values = new Vector();
				for (int i = 0; i < elementValues.length; i++) {
					if (_uniqueChecker.get(elementValues[i]) == null) {
						_values.addElement(elementValues[i]);
						_uniqueChecker.put(elementValues[i], elementValues[i]);
					}
				}
				_allowedValues = new String[_values.size()];
				_values.copyInto(_allowedValues);
			}
			else {
				// A copy is returned so the caller cannot change elementValues.
				_allowedValues =
					new String[elementValues.length];
				System.arraycopy(
					elementValues,
					0,
					_allowedValues,
					0,
					elementValues.length);
			}
		}
		// The collected failures are thrown only after all references were tried, and the values
		// that were gathered travel with the exception.
		if (_exceptions.size() != 0) {
			throw new NdInvalidAllowedValuesException(
				_allowedValues,
				_exceptions,
				_context.getValuedTemplate());
		}
		return (_allowedValues);
	}

	public String getDisplayName(NdProviderContext _context)
		throws NdTemplateException
	{
		return (NdStrings.getText("ListProviderDisplayName"));
	}

	public String getDescription(NdProviderContext _context)
		throws NdTemplateException
	{
		return (NdStrings.getText("ListProviderDescription"));
	}

	public String getDisplayKey(NdProviderContext _context)
		throws NdTemplateException
	{
		return ("ListProvider");
	}

	/**
	 * Describes the four arguments for design tools: a mandatory type template, a true/false
	 * unique choice that defaults to false, repeatable elements whose editor follows the type
	 * argument, and repeatable list references limited to list-valued templates whose provider is
	 * NdConstrainedListProvider.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext _context)
		throws NdTemplateException
	{
		NdDesignProviderValuedTemplateArg _typeArg =
			new NdDesignProviderValuedTemplateArg(ARG_TYPE);
		_typeArg.setDisplayName(
			NdStrings.getText("ListTypeArgDisplayName"));
		_typeArg.setDescription(
			NdStrings.getText("ListTypeArgDescription"));
		_typeArg.setGlobalTemplateAllowed(true);
		_typeArg.setLocalTemplateAllowed(true);
		_typeArg.setBuiltinTemplateAllowed(true);
		_typeArg.setListValuedTemplateAllowed(false);
		_typeArg.setItemTypeProvidersAllowed(true);
		_typeArg.setMandatory(true);

		NdDesignProviderSelectableArg _unique =
			new NdDesignProviderSelectableArg(ARG_UNIQUE);
		_unique.setDisplayKey("Value");
		_unique.setDisplayName(
			NdStrings.getText("ListUniqueArgDisplayName"));
		_unique.setDescription(
			NdStrings.getText("ListUniqueArgDescription"));
		_unique.setChoices(
			new String[]
			{
				NdBooleanProvider.DEFAULT_TRUE_VALUE,
				NdBooleanProvider.DEFAULT_FALSE_VALUE
			});
		_unique.setDisplayChoices(
			new String[]
			{
				NdBooleanProvider.DEFAULT_TRUE_VALUE,
				NdBooleanProvider.DEFAULT_FALSE_VALUE
			});
		_unique.setDefaultValue(NdBooleanProvider.DEFAULT_FALSE_VALUE);
		_unique.setGroup(
			NdStrings.getText("ListOfValues"));
		_unique.setMultiple(false);

		NdDesignProviderTypedDependentArg _element =
			new NdDesignProviderTypedDependentArg(ARG_ELEMENT);
		_element.setDisplayKey("Value");
		_element.setDisplayName(
			NdStrings.getText("ListElementArgDisplayName"));
		_element.setNewCmdName(
			NdStrings.getText("NewListElementArgDisplayName"));
		_element.setDescription(
			NdStrings.getText("ListElementArgDescription"));
		_element.setType(5);
		// Element values are edited according to the template chosen in the type argument.
		_element.setDependentArgName(ARG_TYPE);
		_element.setDefaultValue("");
		_element.setGroup(
			NdStrings.getText("ListOfValues"));
		_element.setMultiple(true);

		NdDesignProviderValuedTemplateArg _list =
			new NdDesignProviderValuedTemplateArg(ARG_LIST);
		_list.setDisplayKey("ValueListReference");
		_list.setDisplayName(
			NdStrings.getText("ListListArgDisplayName"));
		_list.setNewCmdName(
			NdStrings.getText("NewListListArgDisplayName"));
		_list.setDescription(
			NdStrings.getText("ListListArgDescription"));
		_list.setGlobalTemplateAllowed(true);
		_list.setLocalTemplateAllowed(true);
		_list.setGroup(
			NdStrings.getText("ListOfValues"));
		_list.setMultiple(true);
		// List references accept only list-valued templates, matching the cast to
		// NdConstrainedListProvider made at run time.
		_list.setListValuedTemplateAllowed(true);
		_list.setNonListValuedTemplateAllowed(false);
		_list.setAllowedProviderClassName(
			"com.quarilix.template.engine.NdConstrainedListProvider");
		_list.setExclusionFilters(
			new String[]
			{
				"parent-filter",
				"duplicate-template-filter",
				"non-list-provider-filter"
			});

		return(
			new NdDesignProviderArg[]
			{
				_typeArg,
				_unique,
				_element,
				_list
			});
	}
}
