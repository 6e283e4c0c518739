/*
 * Wraps one case element of a score model. It reads and writes the case's values through the store
 * under fixed keys, and reports against the instance two levels up. The ranges are the "condition
 * cells" elements. Each edit of a range re-reads its bounds into BoundedValue objects, swaps them
 * in the characteristic's validator and then revalidates the characteristic. rangeBounds mirrors
 * the range elements index by index so that old bounds can be taken out again. Insert, delete and
 * move therefore change the elements and that list together. Ranges register only once
 * setCharacteristic has run, and dispose takes them out.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdTemplateElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.metaphor.MetaphorBindingAccessor;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.binding.DecisionBindingSupport;
import com.quarilix.template.metaphor.dectable.AbstractDecTableInfoFactory;
import com.quarilix.template.metaphor.dectable.DecisionTableRenderer;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.util.NdComparisonGroupValidator;

import java.util.Vector;

/**
 * Accessor for a bin of a scorecard characteristic. A bin is a case of the score model: it holds
 * the number, name and label of its characteristic, its score, label, reason code and message,
 * and its ranges, the "condition cells" of the case. Each range is a binding (a comparison such as
 * "Greater than" or "Include range") with its values and a description. The ranges are registered
 * with the characteristic's validator, which checks that the bins of a characteristic do not
 * overlap.
 */
public class Bin extends MetaphorBindingAccessor {

	/**
	 * The bounds of one range of a bin, read from the operators of its binding type: a lower
	 * and/or an upper bound, each inclusive or not, or a discrete value.
	 */
	public class BoundedValue implements NdComparisonGroupValidator.NdRangeOrDiscreteValue {

		/**
		 * A null bound means that side is open; the upper bound is ignored by getBounds for a
		 * discrete value.
		 */
		private final String lowerBound;
		private final String upperBound;
		private final boolean lowerInclusive;
		private final boolean upperInclusive;
		private final boolean discrete;

		BoundedValue(String lowerBound, boolean lowerInclusive, String upperBound, boolean upperInclusive) {
			this.lowerBound = lowerBound;
			this.lowerInclusive = lowerInclusive;
			this.upperBound = upperBound;
			this.upperInclusive = upperInclusive;
			this.discrete = false;
		}

		/**
		 * A discrete value is a closed range whose two bounds are the same value.
		 */
		BoundedValue(String value) {
			this.lowerBound = value;
			this.upperBound = value;
			this.lowerInclusive = true;
			this.upperInclusive = true;
			this.discrete = true;
		}

		/**
		 * {lower, upper} for a range (null for an unbounded side), {value} for a discrete value.
		 */
		public String[] getBounds() {
			return discrete ? new String[] { lowerBound } : new String[] { lowerBound, upperBound };
		}

		public Object getOwnerObject() {
			// Being an inner class, the owner is always the enclosing bin.
			return Bin.this;
		}

		public boolean hasLowerBound() {
			return lowerBound != null;
		}

		public boolean hasUpperBound() {
			return upperBound != null;
		}

		public boolean isLowerBoundInclusive() {
			return lowerInclusive;
		}

		public boolean isUpperBoundInclusive() {
			return upperInclusive;
		}
	}

	/**
	 * Element name of the ranges in the store, shared by every range accessor call below.
	 */
	private static final String RANGES = "condition cells";

	private NdScoreModelModel model;

	private ScoreCharacteristic characteristic;

	/**
	 * Stays -1 until setBinIndex gives the bin its position.
	 */
	private int binIndex = -1;

	/**
	 * Compared with the localized "AllOther" string to spot the catch-all bin.
	 */
	private String expression;

	private boolean optional;

	private ScoreModelRangeTableModel rangeTableModel;

	private NdPromDiffQueryResultsTargetInfo diffTargetInfo;

	/**
	 * The bounds of each range (a Vector of BoundedValue per range index), as registered with the
	 * characteristic's validator.
	 */
	private Vector rangeBounds = new Vector();

	/**
	 * One renderer per bin, used for the display and edit text of its ranges.
	 */
	private final DecisionTableRenderer formatter = new DecisionTableRenderer();

	public Bin(NdScoreModelModel model, MetaphorElementHelper helper, NdInstantiationElement element) {
		super(helper);
		this.model = model;
		setElement(element);
	}

	/**
	 * Store reads and error reports address the score model instance, two levels above the case.
	 */
	protected NdInstantiationElement resolveElement() {
		return getGrandparentElement();
	}

	protected NdInstantiationElement getGrandparentElement() {
		// Requires the case to sit at least two levels below a parent element.
		return getElement().getParent().getParent();
	}

	protected String getEmptyBindingName() {
		return null;
	}

	// characteristic ////////////////////////////////////////////////////////////////////////////

	/**
	 * Links the bin to its characteristic and registers its ranges with the characteristic's
	 * validator.
	 */
	void setCharacteristic(ScoreCharacteristic characteristic) {
		// Order matters: the old bounds must leave the old characteristic's validator before the
		// field changes, because registerRanges only adds to the new one.
		unregisterRanges();
		this.characteristic = characteristic;
		registerRanges();
	}

	void setBinIndex(int binIndex) {
		this.binIndex = binIndex;
		// Keeps an attached range table model on the same index as the bin.
		if (rangeTableModel != null) {
			rangeTableModel.setBinIndex(binIndex);
		}
	}

	/**
	 * The index of the characteristic the case belongs to, as stored on the case.
	 */
	int getCharacteristicIndex() {
		return getCharacteristicNumber();
	}

	int getCharacteristicNumber() {
		// A case with no stored number reads as "0".
		String str = getString("__ND_CharacteristicNumberVH", "0");
		int number = 0;
		try {
			number = Integer.parseInt(str);
		} catch (NumberFormatException ne) {
			// A non-numeric value is reported through the store; should that call return, 0 is
			// returned.
			getStore().throwNumericExpected(getElement(), "__ND_CharacteristicNumberVH", str);
		}
		return number;
	}

	void setCharacteristicNumber(int number) {
		setString("__ND_CharacteristicNumberVH", Integer.toString(number));
	}

	void setCharacteristicName(String name) {
		setString("__ND_CharacteristicNameVH", name);
	}

	void setCharacteristicLabel(String label) {
		setOptionalString("__ND_CharacteristicLabelVH", label);
	}

	/**
	 * The baseline score of the bin's characteristic.
	 */
	public String getBaselineScore() {
		// Needs setCharacteristic to have run first.
		return characteristic.getBaselineScore();
	}

	void setOptional(boolean optional) {
		this.optional = optional;
	}

	// bin values ////////////////////////////////////////////////////////////////////////////////

	/**
	 * The expression of the catch-all bin is the localized "AllOther" string.
	 */
	void setExpression(String expression) {
		this.expression = expression;
	}

	public boolean isAllOther() {
		// A null expression is simply not the catch-all, since equals is called on the localized
		// string.
		return NdStrings.getString("AllOther").equals(expression);
	}

	public String getLabel() {
		return getOptionalString("__ND_BinLabelVH", "");
	}

	public void setLabel(String label) {
		setOptionalString("__ND_BinLabelVH", label);
	}

	/**
	 * The label of the bin's action node in the decision graph of the score model.
	 */
	public String getNodeLabel() {
		return getLabel();
	}

	public boolean isUnexpected() {
		// Only the exact text "true" counts; a missing value reads as "false".
		return "true".equals(getString("__ND_UnexpectedVH", "false"));
	}

	public void setUnexpected(boolean unexpected) {
		setString("__ND_UnexpectedVH", unexpected ? "true" : "false");
	}

	/**
	 * The stored score, in the form Double.valueOf reads.
	 */
	public String getScore() {
		// Reads the same key as getScoreWeight, through getString instead of getOptionalString;
		// both default to "".
		return getString("__ND_PartialScoreVH", "");
	}

	/**
	 * Sets the score from its display form.
	 */
	public void setScore(String score) {
		setOptionalString("__ND_PartialScoreVH", score);
	}

	/**
	 * The score as it is displayed.
	 */
	public String getScoreWeight() {
		return getOptionalString("__ND_PartialScoreVH", "");
	}

	public void setScoreWeight(String scoreWeight) {
		setOptionalString("__ND_PartialScoreVH", scoreWeight);
	}

	/**
	 * The score in the form Double.valueOf reads, whatever the display locale.
	 */
	public String getNormalizedScoreWeight() {
		return getScore();
	}

	public String getReasonCodeName() {
		return getOptionalString("__ND_ReasonCodeVH", "");
	}

	public void setReasonCodeName(String reasonCodeName) {
		setOptionalString("__ND_ReasonCodeVH", reasonCodeName);
	}

	public String getReasonMessage() {
		return getOptionalString("__ND_ReasonCodeMessageVH", "");
	}

	/**
	 * The reason codes the bin's reason code may take.
	 */
	public String[] getAllowedReasonCodes() {
		return getStore().getAllowedDisplayValueStrings(getElement(), "__ND_ReasonCodeVH");
	}

	/**
	 * True while the stored reason code is one the bin allows.
	 */
	public boolean isValid() {
		// Depends only on whether the store holds a string for the reason code key.
		return hasString("__ND_ReasonCodeVH");
	}

	public void setDiffTargetInfo(NdPromDiffQueryResultsTargetInfo diffTargetInfo) {
		this.diffTargetInfo = diffTargetInfo;
	}

	public ScoreModelRangeTableModel getRangeTableModel() {
		return rangeTableModel;
	}

	public void setRangeTableModel(ScoreModelRangeTableModel rangeTableModel) {
		this.rangeTableModel = rangeTableModel;
	}

	/**
	 * Takes the bin's ranges out of the validator and drops its range table model.
	 */
	public void dispose() {
		// Ranges leave the validator before the model is dropped, so a disposed bin no longer
		// takes part in overlap checks.
		unregisterRanges();
		if (rangeTableModel != null) {
			rangeTableModel.dispose();
			rangeTableModel = null;
		}
		diffTargetInfo = null;
	}

	// ranges ////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The catch-all bin has no ranges.
	 */
	public int getRangeCount() {
		// The catch-all bin reports no ranges even if it still holds range elements.
		return isAllOther() ? 0 : countElements(RANGES);
	}

	public void insertNewRange(int rangeIndex) {
		// The element is inserted first and then an empty bounds slot at the same index, so later
		// slots shift with their ranges. Example: with ranges 0 and 1, inserting at 1 moves the
		// old slot 1 to 2, and validateRange fills the new slot.
		createElement(RANGES, rangeIndex);
		rangeBounds.insertElementAt(new Vector(), rangeIndex);
		validateRange(rangeIndex);
	}

	public void deleteRange(int rangeIndex) {
		removeElement(RANGES, rangeIndex);
		// Unregistering must come before removeElementAt, while the slot at this index still holds
		// this range's bounds.
		unregisterRange(rangeIndex);
		rangeBounds.removeElementAt(rangeIndex);
	}

	public void moveRangeUp(int rangeIndex) {
		moveElement(RANGES, rangeIndex, rangeIndex - 1);
		// The slot moves with its range; the bounds themselves are unchanged, so nothing is
		// revalidated. Example: moving range 2 up swaps slots 1 and 2. The index must be at least
		// 1.
		rangeBounds.insertElementAt(rangeBounds.remove(rangeIndex), rangeIndex - 1);
	}

	public void moveRangeDown(int rangeIndex) {
		moveElement(RANGES, rangeIndex, rangeIndex + 1);
		// After the remove the list is one shorter, so rangeIndex + 1 must still be a valid
		// position; the last range cannot move down.
		rangeBounds.insertElementAt(rangeBounds.remove(rangeIndex), rangeIndex + 1);
	}

	/**
	 * Sets the binding (comparison) of the range by its display name.
	 */
	public void selectRangeFormat(int rangeIndex, String formatDisplayName) {
		// A new binding brings new operators, so the bounds are read again.
		setBindingAt(RANGES, rangeIndex, formatDisplayName);
		validateRange(rangeIndex);
	}

	public String getRangeFieldValue(int rangeIndex, int fieldIndex) {
		return getDisplayValueAt(RANGES, rangeIndex, fieldIndex);
	}

	public void setRangeFieldValue(int rangeIndex, int fieldIndex, String value) {
		setValueAt(RANGES, rangeIndex, fieldIndex, value);
		// Validation runs after the value is stored, since readBounds reads the values from the
		// store.
		validateRange(rangeIndex);
	}

	public String getRangeDescription(int rangeIndex) {
		return getStore().getDisplayValueOrDefault(findElementAt(RANGES, rangeIndex), "__ND_BindingDescriptionVH", "");
	}

	public void setRangeDescription(int rangeIndex, String description) {
		// Not validated: the description plays no part in the bounds.
		getStore().setDisplayValue(findElementAt(RANGES, rangeIndex), "__ND_BindingDescriptionVH", description);
	}

	/**
	 * Model failures are stored on the returned info instead of being thrown, here and in the
	 * other info getters.
	 */
	public NdRangeTableCellRenderingInfo getRangeDescriptionRenderingInfo(int rangeIndex) {
		AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo info =
				new AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo();
		try {
			info.setRole(0);
			info.setEditable(true);
			info.setRenderingDescription("{0}");
			info.setValues(new String[] { getRangeDescription(rangeIndex) });
		} catch (NdMetaphorModelException e) {
			info.setException(e);
		}
		return info;
	}

	public NdRangeTableCellRenderingInfo getRangeRenderingInfo(int rangeIndex) {
		AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo info =
				new AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo();
		try {
			NdInstantiationInstance binding = getBindingAt(RANGES, rangeIndex);
			info.setRole(0);
			info.setEditable(true);
			// The display template is rendered for as many values as the range holds.
			info.setRenderingDescription(formatter.renderDisplay(binding, countValuesAt(RANGES, rangeIndex)));
			info.setValues(getDisplayValuesAt(RANGES, rangeIndex));
		} catch (NdMetaphorModelException e) {
			info.setException(e);
		}
		return info;
	}

	public NdRangeTableCellEditingInfo getRangeEditingInfo(int rangeIndex) {
		AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo info =
				new AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo();
		try {
			NdInstantiationInstance binding = getBindingAt(RANGES, rangeIndex);
			info.setEditingDescription(formatter.renderEdit(binding, getValueElementsAt(RANGES, rangeIndex), 0, 0));
			int count = countValuesAt(RANGES, rangeIndex);
			// One list of allowed values per value field of the range, in field order.
			String[][] allowed = new String[count][];
			for (int i = 0; i < count; i++) {
				allowed[i] = getAllowedValuesAt(RANGES, rangeIndex, i);
			}
			info.setAllowedValues(allowed);
			info.setRangeValidationInfo(getRangeRolesAt(RANGES, rangeIndex));
		} catch (NdMetaphorModelException e) {
			info.setException(e);
		}
		return info;
	}

	public NdRangeTableCellTemplatesInfo getRangeFormatTemplatesInfo(int rangeIndex) {
		AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo info =
				new AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo();
		try {
			info.setCurrentCellTemplateDisplayName(getBindingDisplayNameAt(RANGES, rangeIndex));
			info.setAllowedCellTemplateDisplayNames(getAllBindingDisplayNamesAt(RANGES, rangeIndex));
		} catch (NdMetaphorModelException e) {
			info.setException(e);
		}
		return info;
	}

	/**
	 * Reads the bounds of the range again, registers them with the characteristic's validator and
	 * validates the characteristic's ranges.
	 *
	 * @throws NdMetaphorModelException if the range overlaps a range of another bin, or a bound is
	 *         not a number
	 */
	public void validateRange(int rangeIndex) {
		unregisterRange(rangeIndex);
		// Pads with empty slots so that setElementAt is valid even when the index is past the
		// list, for example when no slots were registered yet.
		while (rangeBounds.size() <= rangeIndex) {
			rangeBounds.addElement(new Vector());
		}
		Vector bounds = readBounds(rangeIndex);
		rangeBounds.setElementAt(bounds, rangeIndex);
		// Without a characteristic the bounds are only kept; registerRanges reads them again once
		// one is set.
		if (characteristic != null) {
			for (int i = 0; i < bounds.size(); i++) {
				characteristic.getValidator().add((BoundedValue) bounds.elementAt(i));
			}
			// Validation runs once all of this range's bounds are in the validator.
			characteristic.validate();
		}
	}

	/**
	 * The SRL type of the values the bin compares, or null when the bin has no range.
	 */
	public String getComparisonOperator() {
		if (getRangeCount() == 0) {
			return null;
		}
		// The type comes from the first range only.
		return getValueTypeName(RANGES, 0);
	}

	/**
	 * The rule text (SRL condition) of one range.
	 */
	public String getRuleText(int rangeIndex) {
		NdInstantiationInstance binding = getBindingAt(RANGES, rangeIndex);
		try {
			// The range's binding generates its own "srl" section.
			return binding.generateSection("srl");
		} catch (NdTemplateException e) {
			// Both template failures are turned into a model exception, keeping only the message.
			throw new NdMetaphorModelException(e.getMessage());
		} catch (NdTemplateResolveException e) {
			throw new NdMetaphorModelException(e.getMessage());
		}
	}

	/**
	 * The condition of the bin: its ranges joined by "or", each in parentheses.
	 */
	public String getSrl() {
		int count = getRangeCount();
		StringBuffer srl = new StringBuffer();
		for (int i = 0; i < count; i++) {
			// Example: two ranges with conditions a and b give "(a) or (b)"; a bin with no ranges
			// gives "".
			if (i > 0) {
				srl.append(" or ");
			}
			srl.append('(').append(getRuleText(i)).append(')');
		}
		return srl.toString();
	}

	/**
	 * The bounds of a range from the operators of its binding type: a first operator "=" gives
	 * one discrete value per non-blank value of the range, ">"/">=" a lower bound and "<"/"<=" an upper bound
	 * from the first value; a second operator gives the upper bound from the second value. A range
	 * whose binding type has no operators gives no bounds.
	 */
	private Vector readBounds(int rangeIndex) {
		Vector result = new Vector();
		NdTemplateElement bindingTemplate = getBindingAt(RANGES, rangeIndex).getReferencedElement();
		// A binding that refers to no template yields no bounds at all.
		DecisionBindingSupport.BindingTypeProperties props = bindingTemplate == null ? null
				: DecisionBindingSupport.getBindingTypeProperties(bindingTemplate.getIdeName());
		if (props == null || props.getOperator1() == null) {
			return result;
		}
		String[] values = getValuesAt(RANGES, rangeIndex);
		// A blank first value leaves that bound null, that is, open.
		String first = values.length > 0 && values[0].length() > 0 ? values[0] : null;
		String operator1 = props.getOperator1();
		String operator2 = props.getOperator2();
		// For "=" the second operator is ignored. Example: values {"1", "", "3"} give two discrete
		// values, 1 and 3.
		if (operator1.equals("=")) {
			for (int i = 0; i < values.length; i++) {
				if (values[i].length() > 0) {
					result.addElement(new BoundedValue(values[i]));
				}
			}
		} else if (operator2 != null) {
			String second = values.length > 1 && values[1].length() > 0 ? values[1] : null;
			// Example: ">=" and "<" with values {"10", "20"} give a lower bound of 10, inclusive,
			// and an upper bound of 20, exclusive.
			result.addElement(new BoundedValue(first, operator1.equals(">="), second, operator2.equals("<=")));
		} else if (operator1.startsWith(">")) {
			result.addElement(new BoundedValue(first, operator1.equals(">="), null, false));
		} else {
			// Any single operator other than "=" that does not start with ">" is read as an upper
			// bound, inclusive only for "<=".
			result.addElement(new BoundedValue(null, false, first, operator1.equals("<=")));
		}
		return result;
	}

	private void registerRanges() {
		// Empties the list without unregistering, relying on unregisterRanges having already run,
		// as setCharacteristic does.
		rangeBounds.removeAllElements();
		if (characteristic == null) {
			return;
		}
		// The catch-all bin registers nothing, since it counts zero ranges.
		int count = getRangeCount();
		for (int i = 0; i < count; i++) {
			Vector bounds = readBounds(i);
			rangeBounds.addElement(bounds);
			// Only registers; unlike validateRange, it does not call validate.
			for (int j = 0; j < bounds.size(); j++) {
				characteristic.getValidator().add((BoundedValue) bounds.elementAt(j));
			}
		}
	}

	private void unregisterRange(int rangeIndex) {
		// A slot that was never filled has nothing to remove.
		if (characteristic == null || rangeIndex >= rangeBounds.size()) {
			return;
		}
		Vector bounds = (Vector) rangeBounds.elementAt(rangeIndex);
		for (int j = 0; j < bounds.size(); j++) {
			characteristic.getValidator().remove((BoundedValue) bounds.elementAt(j));
		}
		// The emptied slot stays in place so the indexes of the other ranges are unchanged.
		bounds.removeAllElements();
	}

	private void unregisterRanges() {
		for (int i = 0; i < rangeBounds.size(); i++) {
			unregisterRange(i);
		}
		// Every slot has been unregistered by now, so the list can be dropped whole.
		rangeBounds.removeAllElements();
	}
}
