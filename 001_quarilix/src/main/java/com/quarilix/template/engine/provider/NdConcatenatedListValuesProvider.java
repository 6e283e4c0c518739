/*
 * Joins every non-empty "list" argument into one string, with a separator placed between the
 * items. setArgs collects the items and the separator. Both getInstantiationValue and
 * getDisplayValue go through joinValues, which passes each item through the overridable
 * getListItemDisplayValue only for the display value. reset restores the newline separator and
 * drops the collected items. The remaining methods describe the two arguments to the template
 * engine and to design tools.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;

import java.util.Enumeration;
import java.util.Vector;

public class NdConcatenatedListValuesProvider extends NdDefaultTemplateValueProvider
		implements NdTemplateLogicalValueProvider, NdProviderArgInfo, NdDesignProvider {

	/**
	 * Argument name whose values become list items; it may be given many times, and each
	 * occurrence adds one item.
	 */
	public static final String ARG_STRING_LIST = "list";
	public static final String ARG_SEPARATOR = "separator";
	/**
	 * The two descriptors differ only in their boolean flag, which is true for the list argument.
	 */
	private static final NdProviderArgDescriptor LIST_ARG_DESCRIPTOR = new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
			true);
	private static final NdProviderArgDescriptor SEPARATOR_ARG_DESCRIPTOR = new NdProviderArgDescriptor(
			NdProviderArgDescriptor.SINGLE_VALUE, false);

	/**
	 * Newline until a non-empty "separator" argument replaces it.
	 */
	private String separator = "\n";
	/**
	 * Items in the order their arguments appeared; null before the first setArgs and after reset.
	 */
	private Vector values;

	/**
	 * set provider arguments
	 * 
	 * @param args
	 *            arguments
	 */
	public void setArgs(NdProviderContext aContext, NdProviderStaticArg[] args) throws NdTemplateException {
		// Items are rebuilt on each call, but the separator is not cleared here, so one set by an
		// earlier call stays in force until reset.
		values = new Vector();
		for (int i = 0; i < args.length; i++) {
			String name = args[i].getName();
			String value = args[i].getValue();
			// Null or empty values are skipped for both names; if several separators are given,
			// the last non-empty one wins.
			if (name.equals(ARG_SEPARATOR) && value != null && value.length() > 0) {
				separator = value;
			} else if (name.equals(ARG_STRING_LIST) && value != null && value.length() > 0) {
				values.addElement(value);
			}
		}
	}

	/**
	 * reset internal state
	 * 
	 * @param aContext
	 *            current context
	 */
	public void reset(NdProviderContext aContext) throws NdTemplateException {
		separator = "\n";
		values = null;
	}

	/**
	 * Gets instantiation value
	 * 
	 * @return instantiation value
	 */
	public String getInstantiationValue(NdProviderContext aContext) throws NdTemplateException {
		return joinValues(aContext, false);
	}

	/**
	 * Gets display value
	 * 
	 * @return display value
	 */
	public Object getDisplayValue(NdProviderContext aContext) throws NdTemplateException {
		return joinValues(aContext, true);
	}

	/**
	 * Example: items "a", "b", "c" with separator ", " give "a, b, c"; a single item is returned
	 * with no separator, and no items give "".
	 */
	private String joinValues(NdProviderContext aContext, boolean display) throws NdTemplateException {
		if (values == null) {
			missingArgument(ARG_STRING_LIST, aContext);
		}
		if (separator == null) {
			missingArgument(ARG_SEPARATOR, aContext);
		}
		StringBuffer res = new StringBuffer();
		boolean first = true;
		Enumeration elems = values.elements();
		if (elems != null) {
			while (elems.hasMoreElements()) {
				// The separator is written before every item except the first, so none appears at
				// either end.
				if (first) {
					first = false;
				} else {
					res.append(separator);
				}
				String val = (String)elems.nextElement();
				// Only the display path formats items, so the instantiation value always holds the
				// raw argument text.
				if (display) {
					val = getListItemDisplayValue(val);
				}
				res.append(val);
			}
		}
		return res.toString();
	}

	/**
	 * Formats a display value for the list item.
	 * 
	 * @param aString
	 *            a list item value
	 * @return Formatted list item display value
	 */
	protected String getListItemDisplayValue(String aString) {
		return aString;
	}

	/**
	 * Gets provider type
	 * 
	 * @return Provder type string
	 */
	public String getProviderType(NdProviderContext aContext) throws NdTemplateException {
		return "Concatenated list values provider"; //$NON-NLS-1$
	}

	/**
	 * Gets descriptor for the specified provider argument
	 * 
	 * @param argName
	 *            argument name
	 * @return instance of NdProviderArgDescriptor
	 */
	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
		// Any name other than the two known ones throws NdUnsupportedProviderArgException.
		if (argName.equals(ARG_STRING_LIST))
			return LIST_ARG_DESCRIPTOR;
		else if (argName.equals(ARG_SEPARATOR))
			return SEPARATOR_ARG_DESCRIPTOR;
		else
			throw new NdUnsupportedProviderArgException(NdStrings.formatTwo("InvalidArgumentName", argName, getClass().getName())); //$NON-NLS-1$
	}

	public String getDisplayName(NdProviderContext aContext) throws NdTemplateException {
		return NdStrings.getString("ConcatenatedListValuesProviderDisplayName"); //$NON-NLS-1$
	}

	public String getDescription(NdProviderContext aContext) throws NdTemplateException {
		return NdStrings.getString("ConcatenatedListValuesProviderDescription"); //$NON-NLS-1$
	}

	public String getDisplayKey(NdProviderContext aContext) throws NdTemplateException {
		return "CustomProvider"; //$NON-NLS-1$
	}

	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext aContext) throws NdTemplateException {
		NdDesignProviderSingleArg listArgDescr = new NdDesignProviderSingleArg(ARG_STRING_LIST);
		listArgDescr.setDisplayName(NdStrings.getString("ListArg")); //$NON-NLS-1$
		listArgDescr.setDescription(NdStrings.getString("ListArgDesc")); //$NON-NLS-1$
		listArgDescr.setDefaultValue(""); //$NON-NLS-1$
		listArgDescr.setMandatory(true);
		NdDesignProviderTypedArg separatorArgDescr = new NdDesignProviderTypedArg(ARG_SEPARATOR);
		separatorArgDescr.setDisplayName(NdStrings.getString("SeparatorArg")); //$NON-NLS-1$
		separatorArgDescr.setDescription(NdStrings.getString("SeparatorArgDesc")); //$NON-NLS-1$
		// The separator is offered to design tools as a typed argument, while the list is a plain
		// single argument that is mandatory and defaults to "".
		separatorArgDescr.setType(5);
		return new NdDesignProviderArg[] { listArgDescr, separatorArgDescr };
	}

}
