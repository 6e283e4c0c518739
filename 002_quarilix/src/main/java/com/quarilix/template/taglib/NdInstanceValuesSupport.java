/*
 * Gathers, for the instance at a path below a root instantiation, the candidate values (allowed,
 * or still unselected) with their display strings, and the values currently chosen. All the work
 * happens in the constructor. It copies the candidate arrays, walks the instance or list at the
 * path to collect chosen values, resets an invalid scalar to its default, and may rebuild a fixed
 * single-entry list. When there are no candidate values, the selected vectors are never created
 * and their getters return null.
 */
package com.quarilix.template.taglib;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;

import java.util.Vector;

import javax.servlet.jsp.JspException;

/**
 * This class is used to store and retrieve values and display values of current instance from selection list.
 */
public class NdInstanceValuesSupport {

	private String[] allowedValues;
	private String[] allowedDisplayValues;
	private Vector selectedValues;
	private Vector selectedDisplayValues;

	/**
	 * Reads (un)allowed values and display values, and values and display values of instance identified by path.
	 * Also replaces constant instances of allowed value template with other instances.
	 */
	public NdInstanceValuesSupport(	NdInstantiationElement rootInstantiation, String path, boolean allowed) throws JspException {

		// System.arraycopy into a String array throws ArrayStoreException when any element is not
		// a String; that case is reported as NoStringsFromPath.
		try {
			String[] unselectedOrAllowedValues = null;
			if (allowed)
				unselectedOrAllowedValues = rootInstantiation.tryGetAllowedInstantiationValues(path);
			else
				unselectedOrAllowedValues = rootInstantiation.tryGetUnselectedInstantiationValues(path);
			// A null result leaves allowedValues null, which skips all the selection work below.
			if (unselectedOrAllowedValues != null) {
				allowedValues = new String[unselectedOrAllowedValues.length];
				System.arraycopy(unselectedOrAllowedValues, 0, allowedValues, 0, unselectedOrAllowedValues.length);
			}
			Object[] unselectedOrAllowedDisplayValues = null;
			if (allowed)
				unselectedOrAllowedDisplayValues = rootInstantiation.tryGetAllowedDisplayValues(path);
			else
				unselectedOrAllowedDisplayValues = rootInstantiation.tryGetUnselectedDisplayValues(path);
			// An empty display array means the values double as their own display strings, so both
			// fields then share one array; a null result leaves allowedDisplayValues null.
			if (unselectedOrAllowedDisplayValues != null)
				if (unselectedOrAllowedDisplayValues.length == 0)
					allowedDisplayValues = allowedValues;
				else {
					allowedDisplayValues = new String[unselectedOrAllowedDisplayValues.length];
					System.arraycopy(unselectedOrAllowedDisplayValues, 0, allowedDisplayValues, 0, unselectedOrAllowedDisplayValues.length);
				}
		} catch (ArrayStoreException ase) {
			throw new JspException(NdStrings.formatOne("NoStringsFromPath", path));
		}

		if (allowedValues != null) {
			selectedValues = new Vector();
			selectedDisplayValues = new Vector();
		
			NdInstantiationElement instantiationElement = rootInstantiation.lookup(path);
		
			if (instantiationElement instanceof NdInstantiationList) {
				NdInstantiationList instantiationList = (NdInstantiationList)instantiationElement;
				// Each entry is looked up by its indexed path, for example color[0], then
				// color[1]. Entries that are neither valued nor structured are skipped, so the
				// vectors can be shorter than the list.
				for (int i = 0; i < instantiationList.getElementCount(); i++) {
					
					String value = null;
					String displayValue = null;

					NdInstantiationElement ithElement = rootInstantiation.lookup(path + "[" + i + "]");
					if (ithElement instanceof NdValuedInstance) {
						NdValuedInstance valuedInstance = (NdValuedInstance)ithElement;
						value = valuedInstance.getValue();
						displayValue = valuedInstance.convertDisplayValueToString(valuedInstance.getDisplayValue());
						selectedValues.addElement(value);
						selectedDisplayValues.addElement(displayValue);
					} else if (ithElement instanceof NdStructuredInstance) {
						NdStructuredInstance structuredInstance = (NdStructuredInstance)ithElement;
						try {
							// A structured entry is identified by its template element reference
							// string, and containsAny compares that string against the allowed
							// values.
							value = structuredInstance.getTemplateElementReference().toString();
							displayValue = structuredInstance.getTemplate().getDisplayValue(); 
							// A structured instance whose template has no display value shows its
							// template element reference instead.
							if (displayValue == null) displayValue = value; 
							selectedValues.addElement(value);
							selectedDisplayValues.addElement(displayValue);
						} catch (NdTemplateException e) {
							e.printStackTrace();
							throw new JspException(e.getMessage());
						}
					}
				}
			} else if (instantiationElement instanceof NdValuedInstance) {
				NdValuedInstance valuedInstance = (NdValuedInstance)instantiationElement;
				// A single scalar contributes one entry; its display value is stored as returned,
				// without the string conversion applied to list entries.
				selectedValues.addElement(valuedInstance.getValue());
				selectedDisplayValues.addElement(valuedInstance.getDisplayValue());
			}

			// check value of scalar instance and init to defval, if lost
			if (instantiationElement instanceof NdValuedInstance) {
				NdValuedInstance valuedInstance = (NdValuedInstance)instantiationElement;
				// This check runs after the value was recorded above, so the vectors keep the
				// value read before any reset to the default.
				if (!valuedInstance.validateValue())
					valuedInstance.setValue(valuedInstance.getDefaultValue());
			}

			// hack: replace const instances with allowed values template with proper values
			if (instantiationElement instanceof NdInstantiationList && allowedValues.length > 0 &&
				!containsAny(selectedValues, allowedValues)) {

				NdInstantiationList instantiationList = (NdInstantiationList)instantiationElement;
				// Only a list fixed at exactly one entry, whose allowed values come from a
				// template name, is rebuilt. The entry is removed and recreated from the first
				// allowed value; for path color with allowed values red and blue, that gives
				// color[0:red]. Its values are then initialised. The selected vectors are not
				// refreshed afterwards.
				if (!instantiationList.hasUnlimitedMaximum() && instantiationList.getMinimum() == 1 && instantiationList.getMaximum() == 1 &&
					instantiationList.isAllowedValueTemplateName()) {

					String ithPath = path + "[0:" + allowedValues[0] + "]";
					rootInstantiation.removeElement(ithPath); // detach and remove value
					rootInstantiation.create(ithPath); // create new list instance with default allowed value
					rootInstantiation.lookup(ithPath).initializeAllValues(true); // init values
				}
			}

		}
	}

	public Vector getSelectedValues() {
		return selectedValues;
	}

	public Vector getSelectedDisplayValues() {
		return selectedDisplayValues;
	}

	public String[] getAllowedValues() {
		return allowedValues;
	}

	public String[] getAllowedDisplayValues() {
		return allowedDisplayValues;
	}

	/**
	 * Vector.contains matches by equals, and the loop returns at the first allowed value found
	 * among the selected ones.
	 */
	private boolean containsAny(Vector selectedValues, String[] allowedValues) {
		for (int i = 0; i < allowedValues.length; i++)
			if (selectedValues.contains(allowedValues[i]))
				return true;
		return false;
	}

}
