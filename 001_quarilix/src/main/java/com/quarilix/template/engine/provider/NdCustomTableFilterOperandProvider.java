/*
 * Lists the allowed operand values for a filter on one cell of a custom table, and validates any
 * other value against the cell's datatype. setArgs stores four named arguments in fields.
 * getAllowedInstantiationValues uses them to find a repository item, walk its "cases" structure
 * and gather the distinct display values bound to the matching cells. The result is sorted and
 * always includes an empty entry. validateInstantiationValue first accepts whatever the superclass
 * accepts, then falls back to parsing the value as an integer, a real number, a date, a date-time
 * or a time, chosen by the datatype argument.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSelectableInstantiationList;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.impl.PromItemBase;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdItemSorter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NdCustomTableFilterOperandProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider,
		NdProviderArgInfo

{

	/**
	 * The four fields are set only by setArgs and read during lookup and validation; a field whose
	 * argument is absent keeps its earlier value.
	 */
	String datatype = null;
	String cellName = null;
	String instanceReference = null;
	String cellType = null;

	public String[] getAllowedInstantiationValues(NdProviderContext aContext) throws NdTemplateException {
		NdPromProject project = aContext.getTemplateManager().getProject();

		Set destSet = new HashSet();
		String val = null;

		// A null or empty reference skips the repository lookup, so the result is just the single
		// entry "".
		if (instanceReference != null && !instanceReference.equals("")) {
			String[] tempList = null;

			// a reference of the form "item.path" is split into the item and the path inside it
			if (instanceReference.indexOf(".") > -1) {
				// The split happens at the first dot: "tbl.a.b" gives item "tbl" and path "a.b",
				// and only the item part is turned into a location.
				tempList = new String[2];
				tempList[0] = instanceReference.substring(0, instanceReference.indexOf("."));
				tempList[1] = instanceReference.substring(instanceReference.indexOf(".") + 1);
			}

			NdInstantiationElement instList = null;
			NdLocation location = null;
			if (tempList != null) {
				location = NdPromProjectUtil.convertReferenceToAbsoluteLocation(project, createRepositoryItemReference(aContext, tempList[0]));
			} else {
				location = NdPromProjectUtil.convertReferenceToAbsoluteLocation(project, createRepositoryItemReference(aContext,
						instanceReference));
			}

			// lookup entry by location
			PromItemBase item;
			try {
				// The item's storage content must be an instantiation element; repository failures
				// are rethrown as NdTemplateException with the same message.
				item = (PromItemBase)project.lookupEntryByAbsoluteLocation(location);
				instList = (NdInstantiationElement)(item).getItemStorageContent();
			} catch (NdRomException ex) {
				throw new NdTemplateException(ex, ex.getMessage());
			}

			if (tempList != null) {
				// With a path, the walk starts at the element found under that path inside the
				// item, not at the item's root.
				destSet = collectDisplayValues(instList.lookup(tempList[1]), cellType, cellName);

			} else {
				destSet = collectDisplayValues(instList, cellType, cellName);
			}
		}

		// One extra slot holds the leading "", so a filter operand can be left empty; e.g. the set
		// {"B","A"} gives three entries.
		String[] results = new String[destSet.size() + 1];
		if (destSet.size() > 0) {
			// The HashSet has already removed duplicates, but its order is arbitrary; the sort
			// below fixes the final order.
			NdArray arr = new NdArray(destSet.toArray(), true);
			arr.insert(0, "");
			Object[] obj = arr.getArray();

			for (int i = 0; i < obj.length; i++) {
				results[i] = obj[i].toString();
			}
		} else {
			results[0] = "";
		}

		Object[] sortedResults = new NdItemSorter(results).getSortedItems();

		// The sorted items are copied back over the same array, which has the same length.
		for (int i = 0; i < sortedResults.length; i++) {
			results[i] = (String)sortedResults[i];
		}

		return results;
	}

	/**
	 * Walks groupList's "cases" list, then the cellType list in each case, keeping cells whose
	 * "CELL GROUP NAME" value equals cellName. For each such cell it reads the first element of
	 * its "binding" list and collects the non-null display values of its children, one level of
	 * nested lists included. The lookups use the cellType and cellName fields, which the only
	 * caller passes as the two arguments.
	 */
	private Set collectDisplayValues(NdInstantiationElement groupList, String groupType, String cellNamePolicy) {

		Set retSet = new HashSet();

		// now extract the value from the above element
		NdInstantiationList instList = (NdInstantiationList)groupList.lookup("cases");
		// then get the whole list
		NdInstantiationElement[] list = instList.getElements();
		for (int i = 0; i < list.length; i++) {
			NdInstantiationElement listOfCells = list[i].lookup(cellType);
			NdInstantiationElement[] cells = listOfCells.getElements();
			for (int j = 0; j < cells.length; j++) {
				if (((NdValuedInstance)cells[j].lookup("CELL GROUP NAME")).getValue().equals(cellName)) {

					NdSelectableInstantiationList select = (NdSelectableInstantiationList)cells[j].lookup("binding");
					NdInstantiationElement thisList = select.getElements()[0];
					NdInstantiationElement[] thisElementArray = thisList.getElements();
					for (int m = 0; m < thisElementArray.length; m++) {
						if (thisElementArray[m] instanceof NdValuedInstance) {
							NdValuedInstance result = (NdValuedInstance)thisElementArray[m];
							if (result.getDisplayValue() != null)
								retSet.add(result.getDisplayValue());
						} else {
							NdInstantiationList list1 = (NdInstantiationList)thisElementArray[m];
							NdInstantiationElement list2[] = list1.getElements();
							for (int n = 0; n < list2.length; n++) {
								if (((NdValuedInstance)list2[n]).getDisplayValue() != null)
									retSet.add(((NdValuedInstance)list2[n]).getDisplayValue());
							}
						}
					}
				}
			}
		}
		return retSet;
	}

	/**
	 * Values the superclass accepts pass at once; any other typed value is accepted only if it
	 * parses for the configured datatype.
	 */
	public boolean validateInstantiationValue(NdProviderContext aContext, String aValue) throws NdTemplateException {
		if (super.validateInstantiationValue(aContext, aValue))
			return true;

		return isValidForDatatype(aValue);
	}

	private boolean isValidForDatatype(String aValue) {

		// Datatype names are compared ignoring case; "string" and "money" accept any text, and an
		// unrecognized datatype rejects every value.
		if (this.datatype.equalsIgnoreCase("integer")) {
			try {
				// Surrounding spaces are trimmed, so " 42 " passes, while "4.2" or a number beyond
				// the long range fails.
				Long.parseLong(aValue.trim());
				return true;
			} catch (NumberFormatException ex) {
				return false;
			}

		} else if (this.datatype.equalsIgnoreCase("real")) {

			try {
				Double.valueOf(aValue).doubleValue();
				return true;
			} catch (NumberFormatException ex) {
				return false;
			}

		} else if (this.datatype.equalsIgnoreCase("date")) {
			return isValidDate(aValue);

		} else if (this.datatype.equalsIgnoreCase("datetime")) {
			return isValidDateTime(aValue);
		} else if (this.datatype.equalsIgnoreCase("time")) {
			return isValidTime(aValue);
		} else if (this.datatype.equalsIgnoreCase("string") || this.datatype.equalsIgnoreCase("money")) {
			return true;
		}

		return false;
	}

	/**
	 * The default-locale medium date format is tried first, then the fixed US pattern day-month
	 * abbreviation-year; only whether parsing succeeds matters, and the parsed date is discarded.
	 */
	private boolean isValidDate(String aValue) {
		DateFormat formatDate_Long = new java.text.SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		Date d = null;
		try {
			d = dateFormat.parse(aValue);

		} catch (ParseException e) {

			try {
				d = formatDate_Long.parse(aValue);
			} catch (ParseException pe) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Tried in order: default-locale medium date and time, then the US date pattern with a time
	 * and zone, then the same without a zone; the first success returns true.
	 */
	private boolean isValidDateTime(String aValue) {
		DateFormat formatTime = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss z", Locale.US);
		DateFormat formatTime2 = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
		DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		Date d = null;
		try {
			d = dateTimeFormat.parse(aValue);

		} catch (ParseException e) {

			try {
				d = formatTime.parse(aValue);
			} catch (ParseException pe) {

				try {
					d = formatTime2.parse(aValue);
				} catch (ParseException pe2) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * Tried in order: default-locale medium time, 24-hour "HH:mm:ss" in the default locale, the
	 * same with a zone in US, then with an am/pm marker and a zone.
	 */
	private boolean isValidTime(String aValue) {
		DateFormat formatTime = new java.text.SimpleDateFormat("HH:mm:ss z", Locale.US);
		DateFormat formatTime2 = new java.text.SimpleDateFormat("HH:mm:ss aa z", Locale.US);
		DateFormat formatTime3 = new java.text.SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		DateFormat dateTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		Date d = null;
		try {
			d = dateTimeFormat.parse(aValue);

		} catch (ParseException e) {

			try {
				d = formatTime3.parse(aValue);
			} catch (ParseException pe) {
				try {
					d = formatTime.parse(aValue);
				} catch (ParseException pe2) {
					try {
						d = formatTime2.parse(aValue);
					} catch (ParseException pe3) {
						return false;
					}

				}
			}
		}
		return true;

	}

	/**
	 * set provider arguments
	 * 
	 * @param args
	 *            arguments
	 */
	public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
		// Names must match exactly; unknown names are ignored, and a null or empty array leaves
		// every field unchanged.
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].getName().equals("Dectable Instance Reference")) {
					instanceReference = args[i].getValue();
				} else if (args[i].getName().equals("Dectable Cell Name")) {
					cellName = args[i].getValue();
				} else if (args[i].getName().equals("Dectable Cell Type")) {
					cellType = args[i].getValue();
				} else if (args[i].getName().equals("Dectable Cell Datatype")) {
					datatype = args[i].getValue();
				}
			}
		}

	}

	/**
	 * All four arguments are mandatory and default to ""; their names must stay equal to the names
	 * setArgs matches.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext aContext) {

		NdDesignProviderSingleArg arg1 = new NdDesignProviderSingleArg("Dectable Instance Reference");
		arg1.setDisplayName(NdStrings.getString("DectableInstanceReferenceDispName")); //$NON-NLS-1$
		arg1.setDescription(NdStrings.getString("DectableInstanceReferenceDesc")); //$NON-NLS-1$
		arg1.setDefaultValue(""); //$NON-NLS-1$
		arg1.setMandatory(true);

		NdDesignProviderSingleArg arg2 = new NdDesignProviderSingleArg("Dectable Cell Name");
		arg2.setDisplayName(NdStrings.getString("DectableCellNameDispName")); //$NON-NLS-1$
		arg2.setDescription(NdStrings.getString("DectableCellNameDesc")); //$NON-NLS-1$
		arg2.setDefaultValue(""); //$NON-NLS-1$
		arg2.setMandatory(true);

		NdDesignProviderSingleArg arg4 = new NdDesignProviderSingleArg("Dectable Cell Datatype");
		arg4.setDisplayName(NdStrings.getString("DectableCellDatatypeDispName")); //$NON-NLS-1$
		arg4.setDescription(NdStrings.getString("DectableCellDatatypeDesc")); //$NON-NLS-1$
		arg4.setDefaultValue(""); //$NON-NLS-1$
		arg4.setMandatory(true);

		NdDesignProviderSingleArg arg5 = new NdDesignProviderSingleArg("Dectable Cell Type");
		arg5.setDisplayName(NdStrings.getString("DectableCellTypeDispName")); //$NON-NLS-1$
		arg5.setDescription(NdStrings.getString("DectableCellTypeDesc")); //$NON-NLS-1$
		arg5.setDefaultValue(""); //$NON-NLS-1$
		arg5.setMandatory(true);

		return new NdDesignProviderArg[] { arg1, arg2, arg4, arg5 };

	}

	/**
	 * Gets provider description.
	 * 
	 * @param aContext
	 *            Current contex.
	 * @return Provider description.
	 */
	public String getDescription(NdProviderContext aContext) throws NdTemplateException {
		return NdStrings.getString("CustomTableFilterOperandProviderDescription"); //$NON-NLS-1$
	}

	/**
	 * Gets provider display key.
	 * 
	 * @param aContext
	 *            Current context.
	 * @return provider display key.
	 */
	public String getDisplayKey(NdProviderContext aContext) throws NdTemplateException {
		return "CustomTableFilterOperandProvider"; //$NON-NLS-1$
	}

	/**
	 * Gets provider display name
	 * 
	 * @param aContext
	 *            Current context.
	 * @return Provder display name.
	 */
	public String getDisplayName(NdProviderContext aContext) throws NdTemplateException {
		return NdStrings.getString("CustomTableFilterOperandProviderDisplayName"); //$NON-NLS-1$
	}

	/**
	 * Gets descriptor for the specified provider argument
	 * 
	 * @param argName
	 *            argument name
	 * @return instance of NdProviderArgDescriptor
	 */
	public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException {
		// The name is not checked, so every argument, known or not, gets a new single-value
		// descriptor with the flag false.
		return new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false);
	}// end of getDescriptor()

}
