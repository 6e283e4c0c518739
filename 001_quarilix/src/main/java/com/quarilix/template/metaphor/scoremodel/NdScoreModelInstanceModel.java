/*
 * Keeps an editable score model: an ordered array of scored characteristics, each with its bins,
 * built from the instance's characteristic initializer list and its "cases" list.
 * setMetaphorInstance reads the descriptor and cell groups, rebuilds the characteristics, repairs
 * the bin list and reason codes, and throws NdMetaphorModifiedException when the backing instance
 * had to change. The index-based editing methods then change the characteristic array and mirror
 * each change in the initializer list and the stored characteristic count. Two inner builders
 * produce per-row rendering info with diff markers, and getDAG turns characteristics and bins into
 * a graph of condition and action nodes.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.engines.rules.BooleanInitRule;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.NdStringRuleBaseResource;
import com.quarilix.engines.rules.parser.RuleAttribute;
import com.quarilix.engines.rules.parser.RuleCompiler;
import com.quarilix.engines.rules.parser.RuleConstant;
import com.quarilix.engines.rules.parser.RuleBinaryNode;
import com.quarilix.engines.rules.parser.RuleNode;
import com.quarilix.engines.rules.parser.RuleOperand;
import com.quarilix.engines.rules.parser.RuleWrapper;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdMissingArgumentException;
import com.quarilix.template.engine.NdMissingValueException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.TextWriter;
import com.quarilix.template.engine.TemplateRenderer;
import com.quarilix.template.engine.TemplateRenderException;
import com.quarilix.template.metaphor.AbstractBindingAccessor;
import com.quarilix.template.metaphor.MetaphorElementHelper;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorModifiedException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.graph.NdDAGNode;
import com.quarilix.template.metaphor.graph.DagView;
import com.quarilix.template.metaphor.graph.GraphModelException;
import com.quarilix.template.metaphor.graph.MetaphorGraph;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.util.NdComparisonGroupValidator.NdRangeOrDiscreteValue;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The characteristics array stays null until setMetaphorInstance runs, so the index-based methods,
 * the renderers and getDAG all expect that call to have happened first.
 */
public class NdScoreModelInstanceModel extends NdMetaphorInstanceModel
	implements
		NdScoreModelModel,
		ScoreModel {

	/**
	 * Serves as the default return value when an index error is reported, and as the blank written
	 * over reason fields and codes.
	 */
	private final static String EMPTY = "";

	/**
	 * Kept in display order; reindexCharacteristics keeps each entry's characteristic number equal
	 * to its array index after every insert, delete or move.
	 */
	private ScoreCharacteristic[] characteristics;

	/**
	 * Taken from the descriptor in setMetaphorInstance; getUseReasonCodes, isAllowExpressions and
	 * isReturnReasons read it, so they need that call first.
	 */
	private ScoreReasonOptions settings;

	/**
	 * Filled lazily by getCharacteristicInitializers and dropped by resetState, so a new instance
	 * is looked up again.
	 */
	private NdInstantiationList characteristicInitializers;

	/**
	 * Copied from the collected names in setMetaphorInstance before buildCharacteristics consumes
	 * the working vector, so it keeps the full list of names.
	 */
	private String[] requiredNames;

	/**
	 * Maps each optional group name to whether it can still be added, that is, whether no
	 * characteristic uses it yet.
	 */
	private OptionalRegistry optionalRegistry = new OptionalRegistry();

	/**
	 * Cell groups from the descriptor; buildCharacteristics matches characteristic names against
	 * them to refresh labels, and getAllConditionGroups returns them as they are.
	 */
	private NdDecisionMetaphorCellGroupDescriptor[] cellGroups;

	/**
	 * Builds bin rows for getBinsRenderingInfo; dispose sets it to null, so rendering calls belong
	 * before dispose.
	 */
	ScoreModelBinInfoBuilder binRenderer = new BinRenderer();

	/**
	 * Builds characteristic rows for getCharacteristicsRenderingInfo; cleared together with
	 * binRenderer by dispose.
	 */
	AbstractRenderingInfoBuilder characteristicRenderer = new CharacteristicRenderer();

	/**
	 * Starts with empty per-instance state; the model has content only after setMetaphorInstance.
	 */
	NdScoreModelInstanceModel() {
		resetState();
	}

	/**
	 * Drops both rendering builders; calls that route through them afterwards have no builder to
	 * use.
	 */
	public void dispose() {
		binRenderer = null;
		characteristicRenderer = null;
	}

	/**
	 * Builds one bin row at a time; model errors are stored in the row with setException instead
	 * of being thrown, so one bad bin does not stop a batch.
	 */
	private class BinRenderer extends ScoreModelBinInfoBuilder {
		protected NdScoreModelBinRenderingInfo buildBinInfo(
			int characteristicIndex,
			int binIndex)
			throws NdMetaphorModelException {
			NdBinMutableRenderingInfo result =
				new NdBinMutableRenderingInfo();

			try {
				Bin bin = getBin(characteristicIndex, binIndex);
				result.setUnexpected(bin.isUnexpected());
				result.setAllOther(bin.isAllOther());
				result.setScoreWeight(bin.getScoreWeight());
				// Reason code and message are shown blank whenever getUseReasonCodes is false,
				// even if the bin stores values.
				result.setReasonCodeName(
					getUseReasonCodes() ? bin.getReasonCodeName() : EMPTY);
				result.setReasonMessage(
					getUseReasonCodes() ? bin.getReasonMessage() : EMPTY);
				result.setLabel(
					getBinLabel(characteristicIndex, binIndex));

				// Diff markers are computed only while diff query results are attached; the bin is
				// given the same target info so its own lookups use it.
				if (getDiffQueryResultsTargetInfo() != null) {
					bin.setDiffTargetInfo(getDiffQueryResultsTargetInfo());
					NdInstantiationElement row = bin.getElement();
					NdInstantiationElement[] elements = row.getElements();

					if (elements != null && elements.length > 0) {
						for (int i = 0; i < elements.length; i++) {
							NdPromDiffQueryDifference difference =
								getDiffQueryResultsTargetInfo().getDifference();
							int cellDiff =
								NdPromDiffQueryUtil.getDifferenceType(
									difference,
									elements[i],
									true);

							// -1 means the cell has no difference; for an all-other bin, types 0
							// and 1 are skipped too, so only other difference types mark such a
							// row.
							if (cellDiff != -1
								&& (!result.isAllOther() || (cellDiff != 0
										&& cellDiff != 1))) {
								// condition cells report their differences in the
								// binding and description columns
								if (elements[i].getTemplateElementReference()
									.toString()
									.equals("condition cells")) {
									NdInstantiationElement[] conditions = elements[i].getElements();

									for (int j = 0; j < conditions.length; j++) {
										// Only condition rows with exactly three elements are
										// compared: element 1 marks the binding column and element
										// 2 the description column when their type equals the
										// cell's type; rows of other sizes add nothing.
										if (conditions[j].getElementCount() == 3) {
											if (NdPromDiffQueryUtil.getDifferenceType(
													difference,
													conditions[j].getElement(1),
													true) == cellDiff) {
												addColumnDifference(
													result,
													cellDiff,
													"binding");
											}

											if (NdPromDiffQueryUtil.getDifferenceType(
													difference,
													conditions[j].getElement(2),
													true) == cellDiff) {
												addColumnDifference(
													result,
													cellDiff,
													"__ND_BindingDescriptionVH");
											}
										}
									}
								} else {
									addColumnDifference(
										result,
										cellDiff,
										elements[i]
											.getTemplateElementReference()
											.toString());
								}
							}
						}
					}
				}
			} catch (NdMetaphorModelException e) {
				result.setException(e);
			}

			return result;
		}

		/**
		 * Maps a column name to its index; names unknown to NdBinMutableRenderingInfo give -1 and
		 * are dropped without error.
		 */
		private void addColumnDifference(
			NdBinMutableRenderingInfo rendInfo,
			int cellDiff,
			String column) {
			int colIndex =
				NdBinMutableRenderingInfo.getColumnIndex(column);

			if (colIndex > -1) {
				rendInfo.addDifference(
					new Integer(colIndex),
					new Integer(cellDiff));
			}
		}
	}

	/**
	 * Builds one characteristic row: validity, optional flag, baseline, label and description,
	 * plus diff markers when diff results are attached.
	 */
	private class CharacteristicRenderer
		extends
			AbstractRenderingInfoBuilder {
		protected NdScoreModelCharRenderingInfo getRenderingInfo(
			int row)
			throws NdMetaphorModelException {
			NdCharMutableRenderingInfo result =
				new NdCharMutableRenderingInfo();

			try {
				// A null error text means validation passed, so isValid and the error text always
				// agree.
				String errorText = getCharacteristicValidationError(row);
				result.setIsValid(errorText == null);
				result.setValidationErrors(errorText);
				result.setIsOptional(isCharacteristicOptional(row));
				result.setBaselineScore(getCharacteristicBaselineScore(row));
				result.setLabel(getCharacteristicLabel(row));
				result.setDescription(getCharacteristicDescription(row));

				if (getDiffQueryResultsTargetInfo() != null) {
					// Set before the row's own cells are scanned, so the flag reflects the bins
					// even when the characteristic's cells show no difference.
					result.setChildrenBinContainVisualDiff(hasChildBinVisualDiff(row));
					NdInstantiationElement charInitEle = getCharacteristicInitializers()
							.getElement(row);
					NdInstantiationElement[] elements = charInitEle.getElements();

					if (elements != null && elements.length > 0) {
						for (int i = 0; i < elements.length; i++) {
							NdPromDiffQueryDifference difference =
								getDiffQueryResultsTargetInfo().getDifference();
							int cellDiff =
								NdPromDiffQueryUtil.getDifferenceType(
									difference,
									elements[i],
									false);

							// Unlike bins, every difference type except -1 is kept here, and cells
							// whose column is unknown (index -1) are skipped.
							if (cellDiff != -1) {
								int colIndex =
									NdScoreModelCharRenderingInfo.getColumnIndex(
										elements[i]
											.getTemplateElementReference()
											.toString());

								if (colIndex > -1) {
									result.addDifference(
										new Integer(colIndex),
										new Integer(cellDiff));
								}
							}
						}
					}
				}
			} catch (NdMetaphorModelException e) {
				result.setException(e);
			}
			
			return result;
		}

		/**
		 * Scans bins in order and stops at the first one with a visual difference; the row index
		 * is used without a bounds check, since getRenderingInfo has already read this row.
		 */
		private boolean hasChildBinVisualDiff(
			int row) {
			boolean hasDiff = false;
			for (int i = 0; i < characteristics[row]
				.getBinCount() && !hasDiff; i++) {
				hasDiff = hasVisualDiff(characteristics[row].getBin(i));
			}
			return hasDiff;
		}

		/**
		 * Applies the same filter as BinRenderer, so a characteristic is flagged exactly when one
		 * of its bin rows would show a marker.
		 */
		private boolean hasVisualDiff(
			Bin bin) {
			NdInstantiationElement[] elements =
				bin.getElement()
					.getElements();

			if (elements != null && elements.length > 0) {
				for (int j = 0; j < elements.length; j++) {		
					int cellDiff =
								NdPromDiffQueryUtil.getDifferenceType(
									getDiffQueryResultsTargetInfo().getDifference(),
									elements[j],
									true);	
										
					if (cellDiff != -1
									&& (!bin.isAllOther() || (cellDiff != 0 && cellDiff != 1))) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Turns validation into a value: the exception message when validateCharacteristicRanges
	 * throws, otherwise null.
	 */
	private String getCharacteristicValidationError(
		int index) {
		String errorText = null;

		try {
			validateCharacteristicRanges(index);
		} catch (NdMetaphorModelException e) {
			errorText = e.getMessage();
		}
		return errorText;
	}

	public NdScoreModelBinRenderingInfo[] getBinsRenderingInfo(
		int characteristicIndex,
		int start,
		int end) {
		// Bounds handling and batching are up to ScoreModelBinInfoBuilder; this method only
		// supplies the characteristic index and range.
		return binRenderer.buildBinInfos(
			characteristicIndex,
			start,
			end);
	}

	public NdScoreModelCharRenderingInfo[] getCharacteristicsRenderingInfo(
		int startIndex,
		int count) {
		return characteristicRenderer.getRenderingInfos(startIndex, count);
	}

	protected String getMetaphorTypeLabel() {
		return NdStrings.getString("ScoreModel");
	}

	/**
	 * Clears everything derived from the previous instance so a repeated setMetaphorInstance does
	 * not mix groups or cached lists; the characteristics array is not cleared here but replaced
	 * at the end of setMetaphorInstance.
	 */
	private void resetState() {
		characteristicInitializers = null;
		optionalRegistry.clear();
		requiredNames = null;
		settings = null;
		cellGroups = null;
	}

	/**
	 * Order matters: the descriptor, settings and cell groups must be loaded before
	 * buildCharacteristics, which reads cellGroups and optionalRegistry, and fixModelState must
	 * run on the new characteristics before they are published.
	 */
	protected void setMetaphorInstance(
		NdInstantiationElement instance)
		throws
			NdMetaphorModelException,
			NdMetaphorWarningException {
		super.setMetaphorInstance(instance);
		resetState();
		NdScoreModelSectionFactory factory = new NdScoreModelSectionFactory();
		// Working list of required names; buildCharacteristics removes each name it finds, so the
		// names left over become new characteristics.
		Vector reqdNames = new Vector(20);

		try {
			ScoreModelDescriptor desc =
				factory.getScoreModelDescriptor(
					instance.getTemplate());
			setMetaphorDescriptor(desc);
			settings = desc.getOptions();
			cellGroups = desc.getCellGroups();

			for (int i = 0; i < cellGroups.length; i++) {
				if (cellGroups[i].isMandatory()) {
					optionalRegistry.addOptional(
						cellGroups[i].getName(),
						cellGroups[i].getText());
				} else {
					reqdNames.addElement(cellGroups[i].getName());
				}
			}

			requiredNames = new String[reqdNames.size()];
			reqdNames.copyInto(requiredNames);
		} catch (NdTemplateException e) {
			// Template errors while reading the descriptor are reported against the instance's
			// display path.
			getInnovatorModelSupport().throwMetaphorException(
				getMetaphorInstance().getDisplayPath(),
				e.getMessage());
		}

		NdInstantiationList cases;
		boolean modified = false;

		// A missing "cases" list is created on the instance and counts as a modification.
		try {
			cases = getCasesList();
		} catch (NdMetaphorModelException nce) {
			getInnovatorModelSupport().createElement(instance, "cases");
			cases =
				(NdInstantiationList) instance.safeLookup("cases");
			modified = true;
		}

		NdInstantiationList characteristicList;

		// A missing characteristic initializer list is created in the same way, which also makes
		// the run a modification.
		try {
			characteristicList = getCharacteristicInitializers();
		} catch (NdMetaphorModelException e) {
			getInnovatorModelSupport().createElement(
				instance,
				"__ND_ScoredCharacteristicInitializersVH");
			characteristicList =
				(NdInstantiationList) instance.safeLookup(
					"__ND_ScoredCharacteristicInitializersVH");
			modified = true;
		}

		// Collects user-facing notes, one per line, about characteristics removed and reason codes
		// replaced.
		StringBuffer nodeModifiedEx = new StringBuffer();
		ScoreCharacteristic[] newCharacteristics =
			buildCharacteristics(
				characteristicList,
				cases,
				reqdNames,
				nodeModifiedEx);

		// Rewriting the cases list or a reason code also counts as a modification.
		if (fixModelState(
			settings,
			newCharacteristics,
			cases,
			nodeModifiedEx)) {
			modified = true;
		}

		// Assigned before updateCharacteristicCount, so the stored count matches the rebuilt list.
		characteristics = newCharacteristics;
		updateCharacteristicCount();

		// Structural changes raise the plain exception even when notes were also collected; only
		// when nothing structural changed do the notes become the message, and notes that are only
		// whitespace raise nothing.
		if (modified) {
			throw new NdMetaphorModifiedException();
		} else if (nodeModifiedEx.toString().trim().length() > 0) {
			nodeModifiedEx.insert(0, NdStrings.getString("InstanceModified")
							+ ":\n");
			throw new NdMetaphorModifiedException(
				nodeModifiedEx.toString());
		}
	}

	/**
	 * Cell groups of a score model are all treated as condition groups.
	 */
	protected NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups() {
		return cellGroups;
	}

	/**
	 * A score model has no action groups, so this always returns null.
	 */
	protected NdDecisionMetaphorCellGroupDescriptor[] getAllActionGroups() {
		return null;
	}

	/**
	 * Reports the bad index as a formatted message against the instance's display path.
	 */
	private void throwCharacteristicIndexError(
		int characteristicIndex)
		throws NdMetaphorModelException {
		getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getDisplayPath(),
			NdStrings.formatWith1(
				"CharacteristicIndexOutOfBounds",
				new Integer(characteristicIndex)));
	}

	private void throwBinIndexError(
		ScoreCharacteristic characteristic,
		int binIndex)
		throws NdMetaphorModelException {
		// The characteristic reports the bad bin index itself.
		characteristic.reportBinIndexError(binIndex);
	}

	/**
	 * Wraps each stored element, refreshes its label from the matching cell group, sorts it into
	 * required, optional or unexpected, appends a new characteristic for each required name not
	 * found, numbers the list, attaches each case to the characteristic at its stored index, and
	 * finally removes the unexpected ones with a note.
	 */
	private ScoreCharacteristic[] buildCharacteristics(
		NdInstantiationList characteristics,
		NdInstantiationList cases,
		Vector reqdNames,
		StringBuffer nodeModifiedEx)
		throws NdMetaphorModelException {
		MetaphorElementHelper support = getInnovatorModelSupport();

		NdInstantiationElement[] characteristicElements =
			characteristics.getElements();

		// Sized for all existing elements plus every required name that may still be appended.
		Vector tmpAutoAdd =
			new Vector(characteristicElements.length + reqdNames.size());
		Vector unexpected = new Vector(100);

		for (int i = 0; i < characteristicElements.length; ++i) {
			ScoreCharacteristic characteristic =
				new ScoreCharacteristic(
					this,
					support,
					characteristicElements[i]);
			String characteristicName = characteristic.getName();

			// Only the first group with the same name is used; the label is written only when the
			// localized text differs, so unchanged labels cause no write.
			for (int k = 0; k < cellGroups.length; k++) {
				if (cellGroups[k].getName().equals(
					characteristicName)) {
					String resource =
						getTemplateResourceBundle(
							getMetaphorInstance().getManager(),
							cellGroups[k].getMetaphor().getName());
					String label =
						cellGroups[k].getLocalizedText(
							getMetaphorInstance().getManager().getProviderContext().getClassLoadingContext(),
							resource);

					if (!characteristic.getLabel().equals(label)) {
						characteristic.setLabel(label);
					}

					break;
				}
			}

			// Removing the found name leaves in reqdNames only the required names with no
			// characteristic; an optional name is marked unavailable so it is not offered again.
			int pos = reqdNames.indexOf(characteristicName);

			if (pos != -1) {
				reqdNames.removeElementAt(pos);
				tmpAutoAdd.addElement(characteristic);
			} else if (optionalRegistry.isOptional(characteristicName)) {
				optionalRegistry.setAvailable(characteristicName, false);
				tmpAutoAdd.addElement(characteristic);
			} else {
				tmpAutoAdd.addElement(characteristic);
				unexpected.addElement(characteristic);
			}
		}

		// Required names still left need a new characteristic each.
		int offset = reqdNames.size();

		if (offset > 0) {
			int base = characteristicElements.length;

			for (int j = 0; j < offset; ++j) {
				// New items go after the existing ones; for example, with 3 stored characteristics
				// and 2 missing names they are inserted at positions 3 and 4, and the stored count
				// is refreshed after each insert.
				int k = base + j;
				String name = (String) reqdNames.elementAt(j);
				NdInstantiationElement newItem =
					getInnovatorModelSupport().insertNewItem(
						characteristics,
						k);
				updateCharacteristicCount();
				ScoreCharacteristic newChar =
					createCharacteristic(newItem, name);
				tmpAutoAdd.addElement(newChar);
			}
		}

		int tmpAutoAddCount = tmpAutoAdd.size();

		// Numbers follow list positions while unexpected characteristics are still present,
		// because each case's characteristic index refers to these positions.
		for (int n = 0; n < tmpAutoAddCount; ++n) {
			ScoreCharacteristic tmp =
				(ScoreCharacteristic) tmpAutoAdd.elementAt(n);
			tmp.setCharacteristicNumber(n);
		}

		NdInstantiationElement[] caseElems = cases.getElements();

		// Bins are attached before unexpected characteristics are removed, so the stored indices
		// still line up; an index past the end is reported as a characteristic index error.
		for (int i = 0; i < caseElems.length; ++i) {
			Bin aCase = new Bin(this, support, caseElems[i]);
			int characteristicIdx = aCase.getCharacteristicIndex();

			try {
				((ScoreCharacteristic) tmpAutoAdd
					.elementAt(characteristicIdx))
					.addBin(aCase);
			} catch (IndexOutOfBoundsException e) {
				throwCharacteristicIndexError(characteristicIdx);
			}
		}

		// Each unexpected characteristic adds one note, labelled by its label or by its name when
		// the label is blank, and is removed from the working list and from the instance's list.
		Enumeration e = unexpected.elements();

		while (e.hasMoreElements()) {
			ScoreCharacteristic characteristic =
				(ScoreCharacteristic) e.nextElement();
			if (nodeModifiedEx.length() > 0) {
				nodeModifiedEx.append('\n');
			}
			String label = characteristic.getLabel();
			if (label == null || label.trim().length() == 0) {
				label = characteristic.getName();
			}
			nodeModifiedEx.append(NdStrings.formatWith1("ExtraCharacteristicRemoved", label));

			characteristic.removeExtraBins();
			tmpAutoAdd.removeElement(characteristic);
			characteristics.removeChild(characteristic.getElement());
		}

		ScoreCharacteristic[] array =
			new ScoreCharacteristic[tmpAutoAdd.size()];
		tmpAutoAdd.copyInto(array);
		// Removal leaves gaps in the numbering; for example [A, X, B] numbered 0, 1, 2 becomes [A,
		// B] with B renumbered to 1.
		reindexCharacteristics(array, 0, array.length);
		return array;
	}

	/**
	 * Looked up once per instance and cached; the result is a plain list, not a copy.
	 */
	private NdInstantiationList getCharacteristicInitializers()
		throws NdMetaphorModelException {
		if (characteristicInitializers == null) {
			characteristicInitializers =
				getInnovatorModelSupport().getPlainList(
					getMetaphorInstance(),
					"__ND_ScoredCharacteristicInitializersVH");
		}

		return characteristicInitializers;
	}

	/**
	 * The allowed codes are read from the first bin of the first characteristic; if that fails, a
	 * single-entry array holding an error text is returned.
	 */
	public String[] getAllowedReasonCodes() {
		String[] result;

		try {
			result = getBin(0, 0).getAllowedReasonCodes();
		} catch (NdMetaphorModelException e) {
			result =
				new String[] { "Internal Error: Failure in getAllowedReasonCodes" };
		}

		return result;
	}

	public boolean getUseReasonCodes() {
		return settings.isExcludeZero();
	}

	public boolean isAllowExpressions() {
		return settings.isAllowExpressions();
	}

	// Characteristic functions //////////////////////////////////////////////////////////////////////////////////////////

	public String getCharacteristicBaselineScore(
		int characteristicIndex)
		throws NdMetaphorModelException {
		String result = EMPTY;

		// Out-of-range indices are caught as array exceptions and reported through
		// throwCharacteristicIndexError, the pattern used by most accessors below.
		try {
			result =
				characteristics[characteristicIndex]
					.getBaselineScore();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	public void setCharacteristicBaselineScore(
		int characteristicIndex,
		String baselineScore)
		throws NdMetaphorModelException {
		try {
			characteristics[characteristicIndex].setBaselineScore(
				baselineScore);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	/**
	 * Optionality is decided by the characteristic's name alone, via the registry filled from the
	 * cell groups.
	 */
	public boolean isCharacteristicOptional(
		int characteristicIndex) {
		boolean result = false;

		try {
			result =
				optionalRegistry.isOptional(
					characteristics[characteristicIndex].getName());
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	// Bin functions /////////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isBinUnexpected(
		int characteristicIndex,
		int binIndex) {
		// getBin checks both indices before the bin is read.
		return getBin(characteristicIndex, binIndex).isUnexpected();
	}

	public void setBinUnexpected(
		int characteristicIndex,
		int binIndex,
		boolean value)
		throws NdMetaphorModelException {
		try {
			getBin(characteristicIndex, binIndex).setUnexpected(value);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public String getBinReasonCodeName(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		String codeName = EMPTY;

		try {
			codeName =
				getBin(characteristicIndex, binIndex)
					.getReasonCodeName();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return codeName;
	}

	/**
	 * Codes are compared with exact string equality against the bin's allowed list; a null or
	 * unlisted code is rejected with a formatted error.
	 */
	private void checkReasonCodeAllowed(
		Bin bin,
		String reasonCodeName)
		throws NdMetaphorModelException {
		String[] allowedCodes = bin.getAllowedReasonCodes();

		for (int i = 0; i < allowedCodes.length; ++i) {
			if (allowedCodes[i].equals(reasonCodeName)) {
				return;
			}
		}

		getInnovatorModelSupport().throwMetaphorException(
			getMetaphorInstance().getDisplayPath(),
			NdStrings.formatWith1(
				"ReasonCodeNameNotAllowed",
				reasonCodeName));
	}

	/**
	 * The check runs before the write, so a rejected code leaves the bin unchanged.
	 */
	public void setBinReasonCodeName(
		int characteristicIndex,
		int binIndex,
		String reasonCodeName)
		throws NdMetaphorModelException {
		try {
			Bin bin = getBin(characteristicIndex, binIndex);
			checkReasonCodeAllowed(bin, reasonCodeName);
			bin.setReasonCodeName(reasonCodeName);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public String getBinReasonMessage(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		String result = EMPTY;

		try {
			Bin bin = getBin(characteristicIndex, binIndex);
			result = bin.getReasonMessage();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	public String getBinScoreWeight(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		String result = EMPTY;

		try {
			Bin bin = getBin(characteristicIndex, binIndex);
			result = bin.getScoreWeight();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	/**
	 * The normalized weight is read before and after the change so the characteristic can adjust
	 * its cached highest and lowest bin scores from the old and new values.
	 */
	public void setBinScoreWeight(
		int characteristicIndex,
		int binIndex,
		String value)
		throws NdMetaphorModelException {
		try {
			Bin bin = getBin(characteristicIndex, binIndex);
			String oldScoreWeight = bin.getNormalizedScoreWeight();
			bin.setScoreWeight(value);
			String newScoreWeight = bin.getNormalizedScoreWeight();
			characteristics[characteristicIndex].updateMaxScores(
				oldScoreWeight,
				newScoreWeight);
			characteristics[characteristicIndex].updateMinScores(
				oldScoreWeight,
				newScoreWeight);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public boolean isBinAllOther(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		return getBin(characteristicIndex, binIndex).isAllOther();
	}

	// Characteristic creation ///////////////////////////////////////////////////////////////////////////////////////////

	private ScoreCharacteristic createCharacteristic(
		NdInstantiationElement element,
		String conditionGroupName) {
		// Execute all bindings to check for validity before
		// instantiating the characteristic.
		try {
			// Evaluates every binding up front; missing arguments or values are expected for a
			// fresh item and are ignored, while other failures are reported.
			element.initializeAllValues(true);
		} catch (Exception e) {
			if (isReportableException(e)) {
				getInnovatorModelSupport().throwMetaphorException(
					getMetaphorInstance().getDisplayPath(),
					e.getMessage());
			}
		}

		ScoreCharacteristic newCharacteristic =
			new ScoreCharacteristic(
				this,
				getInnovatorModelSupport(),
				element);
		newCharacteristic.setLabel(
			getConditionGroupLabelFromName(conditionGroupName));
		newCharacteristic.setName(conditionGroupName);
		newCharacteristic.setBaselineScore("0");
		// Starting the highest score at -Double.MAX_VALUE and the lowest at Double.MAX_VALUE lets
		// the first real weight replace both.
		newCharacteristic.setMaxBinScore(new Double(-Double.MAX_VALUE));
		newCharacteristic.setMinBinScore(new Double(Double.MAX_VALUE));
		newCharacteristic.setDescription("");
		newCharacteristic.getBin(0).setScoreWeight("0");
		return newCharacteristic;
	}

	// Optional Characteristic functions /////////////////////////////////////////////////////////////////////////////////

	public String[] getAvailableOptionalCharacteristics() {
		// Returns display labels rather than group names; insertNewCharacteristic takes such a
		// label and maps it back to the group name.
		return optionalRegistry.getAvailableNames();
	}

	/**
	 * Keeps three things in step: the instance's initializer list, the characteristic array and
	 * the stored count; the group is then marked unavailable, which throws
	 * IllegalArgumentException if the name is not registered as optional.
	 */
	public void insertNewCharacteristic(
		int insertIndex,
		String label)
		throws NdMetaphorModelException {
		String conditionGroupName = getConditionGroupNameFromLabel(label);
		NdInstantiationList modelCharacteristicList =
			getCharacteristicInitializers();
		NdInstantiationElement element =
			getInnovatorModelSupport().insertNewItem(
				modelCharacteristicList,
				insertIndex);
		ScoreCharacteristic newCharacteristic =
			createCharacteristic(element, conditionGroupName);
		insertCharacteristic(insertIndex, newCharacteristic);
		updateCharacteristicCount();
		optionalRegistry.setAvailable(conditionGroupName, false);
	}

	/**
	 * Stores the element count of the initializer list as text, for example 5 becomes "5", so it
	 * follows the instance list and not the array.
	 */
	private void updateCharacteristicCount() {
		String elementCount =
			EMPTY
				+ getCharacteristicInitializers().getElementCount();
		getInnovatorModelSupport().setInstanceValue(
			getMetaphorInstance(),
			"__ND_ScoredCharacteristicCountVH",
			elementCount);
	}

	public void addNewCharacteristic(
		String label)
		throws NdMetaphorModelException {
		insertNewCharacteristic(characteristics.length, label);
	}

	/**
	 * Builds a copy one longer; inserting N at 1 into [A, B, C] gives [A, N, B, C] and renumbers
	 * positions 1 to 3. Only the array changes, not the instance's list.
	 */
	public synchronized void insertCharacteristic(
		int insertIndex,
		ScoreCharacteristic characteristic) {
		int currentLength = characteristics.length;
		ScoreCharacteristic[] tmpCharacteristics =
			new ScoreCharacteristic[currentLength + 1];
		System.arraycopy(
			characteristics,
			0,
			tmpCharacteristics,
			0,
			insertIndex);
		System.arraycopy(
			characteristics,
			insertIndex,
			tmpCharacteristics,
			insertIndex + 1,
			currentLength - insertIndex);
		characteristic.setCharacteristicNumber(insertIndex);
		tmpCharacteristics[insertIndex] = characteristic;
		reindexCharacteristics(
			tmpCharacteristics,
			insertIndex,
			tmpCharacteristics.length - insertIndex);
		characteristics = tmpCharacteristics;
	}

	/**
	 * Looks the characteristic up by identity; one not in the array is ignored.
	 */
	public synchronized void deleteCharacteristic(
		ScoreCharacteristic characteristic) {
		int characteristicIndex = -1;

		for (int i = 0; i < characteristics.length; ++i) {
			if (characteristics[i] == characteristic) {
				characteristicIndex = i;

				break;
			}
		}

		if (characteristicIndex >= 0) {
			deleteCharacteristic(characteristicIndex);
		}
	}

	public synchronized void deleteCharacteristic(
		int characteristicIndex) {
		ScoreCharacteristic current = characteristics[characteristicIndex];
		current.removeExtraBins();

		// Checked before the array is replaced, since isCharacteristicOptional reads the
		// characteristic at this index; an optional one becomes available to add again.
		if (isCharacteristicOptional(characteristicIndex)) {
			String name = current.getName();
			optionalRegistry.setAvailable(name, true);
		}

		// Copies all entries except the deleted one, renumbers from that index on, then removes
		// its element from the instance list and updates the count.
		int saveSize = characteristics.length - 1;
		ScoreCharacteristic[] tmpCharacteristics =
			new ScoreCharacteristic[saveSize];
		System.arraycopy(
			characteristics,
			0,
			tmpCharacteristics,
			0,
			characteristicIndex);
		System.arraycopy(
			characteristics,
			characteristicIndex + 1,
			tmpCharacteristics,
			characteristicIndex,
			saveSize - characteristicIndex);
		reindexCharacteristics(
			tmpCharacteristics,
			characteristicIndex,
			tmpCharacteristics.length - characteristicIndex);
		characteristics = tmpCharacteristics;
		getCharacteristicInitializers().removeChild(
			current.getElement());
		updateCharacteristicCount();
	}

	public void addCharacteristic(
		ScoreCharacteristic characteristic) {
		insertCharacteristic(characteristics.length, characteristic);
	}

	/**
	 * True only for indices 0 through length minus 2, which each have a next entry.
	 */
	public boolean canMoveCharacteristicDown(
		int characteristicIndex) {
		return characteristicIndex >= 0
			&& characteristicIndex < (characteristics.length - 1);
	}

	public void moveCharacteristicDown(
		int characteristicIndex)
		throws NdMetaphorModelException {
		if (!canMoveCharacteristicDown(characteristicIndex)) {
			return;
		}

		// Swaps the entry with the next one, renumbers both, and moves the element that came up to
		// the lower position in the instance list; for index 1, entries 1 and 2 swap.
		ScoreCharacteristic tmpCharacteristic =
			characteristics[characteristicIndex + 1];
		characteristics[characteristicIndex + 1] =
			characteristics[characteristicIndex];
		characteristics[characteristicIndex] = tmpCharacteristic;
		reindexCharacteristics(characteristics, characteristicIndex, 2);
		getCharacteristicInitializers().moveChild(
			tmpCharacteristic.getElement(),
			characteristicIndex);		
	}

	/**
	 * True only for indices 1 through length minus 1, which each have an entry before them.
	 */
	public boolean canMoveCharacteristicUp(
		int characteristicIndex) {
		return characteristicIndex > 0
			&& characteristicIndex < characteristics.length;
	}

	public void moveCharacteristicUp(
		int characteristicIndex)
		throws NdMetaphorModelException {
		if (!canMoveCharacteristicUp(characteristicIndex)) {
			return;
		}

		// Mirror of moveCharacteristicDown: swaps with the previous entry and moves this entry's
		// element to index - 1 in the instance list.
		ScoreCharacteristic tmpCharacteristic =
			characteristics[characteristicIndex];
		characteristics[characteristicIndex] =
			characteristics[characteristicIndex - 1];
		characteristics[characteristicIndex - 1] = tmpCharacteristic;
		reindexCharacteristics(
			characteristics,
			characteristicIndex - 1,
			2);
		getCharacteristicInitializers().moveChild(
			tmpCharacteristic.getElement(),
			characteristicIndex - 1);
	}

	/**
	 * The parameter shadows the field, so any array can be renumbered; entries from start up to
	 * start + numberElements - 1 get their own index.
	 */
	private void reindexCharacteristics(
		ScoreCharacteristic[] characteristics,
		int start,
		int numberElements)
		throws NdMetaphorModelException {
		for (int i = start; i < start + numberElements; ++i) {
			characteristics[i].setCharacteristicNumber(i);
		}
	}

	/**
	 * Returns the entry itself, so changes made through it are changes to this model.
	 */
	public ScoreCharacteristic getCharacteristic(
		int characteristicIndex) {
		ScoreCharacteristic result = null;

		try {
			result = characteristics[characteristicIndex];
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	public String getCharacteristicLabel(
		int characteristicIndex)
		throws NdMetaphorModelException {
		String result = EMPTY;

		try {
			result =
				characteristics[characteristicIndex].getLabel();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	public String getCharacteristicDescription(
		int characteristicIndex)
		throws NdMetaphorModelException {
		String result = EMPTY;

		try {
			result =
				characteristics[characteristicIndex]
					.getDescription();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	public void setCharacteristicDescription(
		int characteristicIndex,
		String description)
		throws NdMetaphorModelException {
		try {
			characteristics[characteristicIndex].setDescription(
				description);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public void validateCharacteristicRanges(
		int characteristicIndex)
		throws NdMetaphorModelException {
		try {
			ScoreCharacteristic tmp =
				characteristics[characteristicIndex];
			// Range checks are left to ScoreCharacteristic.validate; this method only maps a bad
			// index to the usual error.
			tmp.validate();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	// Bin functions /////////////////////////////////////////////////////////////////////////////////////////////////////

	private void checkCharacteristicIndex(
		int characteristicIndex)
		throws NdMetaphorModelException {
		// Accepts 0 through length minus 1.
		if (characteristicIndex < 0
			|| characteristicIndex >= characteristics.length) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	/**
	 * Reads the characteristic without a bounds check, so callers run checkCharacteristicIndex
	 * first.
	 */
	private void checkBinIndex(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		ScoreCharacteristic tmp = characteristics[characteristicIndex];
		int binCount = tmp.getBinCount();

		if (binIndex < 0 || binIndex >= binCount) {
			throwBinIndexError(tmp, binIndex);
		}
	}

	public void insertNewBin(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		checkCharacteristicIndex(characteristicIndex);
		// The bin index must name an existing bin, so the bin count itself is rejected here;
		// addNewBin appends instead.
		checkBinIndex(characteristicIndex, binIndex);

		try {
			characteristics[characteristicIndex].insertNewBin(
				binIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	/**
	 * Has no bin index to check; any bounds handling past the characteristic index belongs to
	 * ScoreCharacteristic.
	 */
	public void addNewBin(
		int characteristicIndex)
		throws NdMetaphorModelException {
		try {
			characteristics[characteristicIndex].addNewBin();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public void deleteBin(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		checkCharacteristicIndex(characteristicIndex);
		checkBinIndex(characteristicIndex, binIndex);

		try {
			characteristics[characteristicIndex].removeBin(
				binIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public void moveBinDown(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		checkCharacteristicIndex(characteristicIndex);
		checkBinIndex(characteristicIndex, binIndex);

		try {
			characteristics[characteristicIndex].moveBinDown(
				binIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public void moveBinUp(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		checkCharacteristicIndex(characteristicIndex);
		checkBinIndex(characteristicIndex, binIndex);

		try {
			characteristics[characteristicIndex].moveBinUp(binIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public String getBinLabel(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		String result = EMPTY;

		try {
			Bin bin = getBin(characteristicIndex, binIndex);
			result = bin.getLabel();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	public void setBinLabel(
		int characteristicIndex,
		int binIndex,
		String value)
		throws NdMetaphorModelException {
		checkCharacteristicIndex(characteristicIndex);
		checkBinIndex(characteristicIndex, binIndex);

		try {
			Bin bin = getBin(characteristicIndex, binIndex);
			bin.setLabel(value);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}
	}

	public int getBinCount(
		int characteristicIndex)
		throws NdMetaphorModelException {
		int result = -1;

		try {
			result = characteristics[characteristicIndex].getBinCount();
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
		}

		return result;
	}

	public int getCharacteristicCount() {
		return characteristics.length;
	}

	/**
	 * A range table model is created the first time a bin asks for one and then kept on the bin;
	 * it is given the current indices on every call, new or cached.
	 */
	public NdRangeTableModel getBinRangeTableModel(
		int characteristicIndex,
		int binIndex)
		throws NdMetaphorModelException {
		ScoreModelRangeTableModel model = getBin(characteristicIndex, binIndex).getRangeTableModel();

		if (model == null) {
			model = new ScoreModelRangeTableModel(this, characteristicIndex, binIndex);
			getBin(characteristicIndex, binIndex).setRangeTableModel(model);
		}

		model.assertIndices(characteristicIndex, binIndex);
		return model;
	}

	/**
	 * Stored flag only; none of the editing methods here read it.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly2 = readOnly;
	}

	private boolean readOnly2;
	public boolean isReadOnly() {
		return readOnly2; 
	}

	/**
	 * Keeps optional groups in insertion order for display, with a lookup table for availability
	 * and a cached array of available labels.
	 */
	private static class OptionalRegistry {
		private Hashtable optionalMap = new Hashtable(100);
		private String[] availableCache;
		private Vector optionalOrder = new Vector(100);

		OptionalRegistry() {
			availableCache = null;
		}

		void addOptional(
			String characteristicName,
			String label) {
			// A name may be registered once; a second registration is rejected.
			if (optionalMap.get(characteristicName) != null) {
				throw new IllegalArgumentException(
					"InternalError: Duplicate optional characteristic");
			}

			optionalOrder.addElement(characteristicName);

			optionalMap.put(
				characteristicName,
				new OptionalEntry(Boolean.TRUE, label));
		}

		/**
		 * The map, the order vector and the cached name array are all cleared.
		 */
		void clear() {
			optionalMap.clear();
			optionalOrder.removeAllElements();
			availableCache = null;
		}

		/**
		 * Only registered names may be changed; any change drops the cached array so the next
		 * getAvailableNames rebuilds it.
		 */
		void setAvailable(String name, boolean avail) {
			OptionalEntry entry = (OptionalEntry) optionalMap.get(name);

			if (entry == null) {
				throw new IllegalArgumentException(
					"InternalError: Trying to set available on non-existent optional characteristic");
			}

			entry.available = avail ? Boolean.TRUE : Boolean.FALSE;
			availableCache = null;
		}

		boolean isOptional(String name) {
			return optionalMap.get(name) != null;
		}

		/**
		 * Rebuilds only when the cache is empty, in registration order, keeping the labels of
		 * available entries; the cached array itself is returned, so callers share it.
		 */
		String[] getAvailableNames() {
			if (availableCache == null) {
				Vector vector = new Vector(optionalOrder.size());
				Enumeration enumeration = optionalOrder.elements();

				while (enumeration.hasMoreElements()) {
					String name = (String) enumeration.nextElement();
					OptionalEntry entry =
						(OptionalEntry) optionalMap.get(name);

					if (entry != null && entry.available) {
						vector.addElement(entry.name);
					}
				}

				availableCache = new String[vector.size()];
				vector.copyInto(availableCache);
			}

			return availableCache;
		}
	}

	/**
	 * Availability flag and display label for one optional group.
	 */
	private static class OptionalEntry {
		Boolean available;
		String name;

		OptionalEntry(Boolean b, String n) {
			available = b;
			name = n;
		}
	}

	/**
	 * The range methods from here on delegate to the bin after getBin has checked both indices;
	 * range bounds are left to the bin.
	 */
	public void setRangeDescription(
		int characteristicIndex,
		int binIndex,
		int rangeIndex,
		String description) {
		getBin(characteristicIndex, binIndex).setRangeDescription(
			rangeIndex,
			description);
	}

	public String getRangeDescription(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		return getBin(characteristicIndex, binIndex).getRangeDescription(rangeIndex);
	}

	public NdRangeTableCellRenderingInfo getRangeDescriptionRenderingInfo(int characteristicIndex, int binIndex, int rangeIndex) {
		return getBin(characteristicIndex, binIndex).getRangeDescriptionRenderingInfo(rangeIndex);
	}

	public void setRangeFieldValue(
		int characteristicIndex,
		int binIndex,
		int rangeIndex,
		int fieldIndex,
		String value) {
		getBin(characteristicIndex, binIndex).setRangeFieldValue(rangeIndex,
			fieldIndex,
			value);
	}

	public String getRangeFieldValue(
		int characteristicIndex,
		int binIndex,
		int rangeIndex,
		int fieldIndex) {
		return getBin(characteristicIndex, binIndex).getRangeFieldValue(rangeIndex,
			fieldIndex);
	}

	public void selectRangeFormat(
		int characteristicIndex,
		int binIndex,
		int rangeIndex,
		String value) {
		getBin(characteristicIndex, binIndex).selectRangeFormat(rangeIndex,
			value);
	}

	public void moveRangeDown(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		getBin(characteristicIndex, binIndex).moveRangeDown(rangeIndex);
	}

	public void moveRangeUp(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		getBin(characteristicIndex, binIndex).moveRangeUp(rangeIndex);
	}

	public void insertNewRange(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		getBin(characteristicIndex, binIndex).insertNewRange(rangeIndex);
	}

	public int getRangeCount(
		int characteristicIndex,
		int binIndex) {
		return getBin(characteristicIndex, binIndex).getRangeCount();
	}

	public void deleteRange(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		getBin(characteristicIndex, binIndex).deleteRange(rangeIndex);
	}

	public NdRangeTableCellRenderingInfo getRangeRenderingInfo(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		return getBin(characteristicIndex, binIndex).getRangeRenderingInfo(rangeIndex);
	}

	public NdRangeTableCellEditingInfo getRangeEditingInfo(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		return getBin(characteristicIndex, binIndex).getRangeEditingInfo(rangeIndex);
	}

	public NdRangeTableCellTemplatesInfo getRangeFormatTemplatesInfo(
		int characteristicIndex,
		int binIndex,
		int rangeIndex) {
		return getBin(characteristicIndex, binIndex).getRangeFormatTemplatesInfo(rangeIndex);
	}

	/**
	 * Checks both indices before reading the bin; the catch covers array errors from inside the
	 * characteristic.
	 */
	private Bin getBin(
		int characteristicIndex,
		int binIndex) {
		checkCharacteristicIndex(characteristicIndex);
		checkBinIndex(characteristicIndex, binIndex);

		try {
			return characteristics[characteristicIndex].getBin(binIndex);
		} catch (ArrayIndexOutOfBoundsException e) {
			throwCharacteristicIndexError(characteristicIndex);
			return null;
		}
	}

	/**
	 * Walks up from the element; at each step, if the parent is the instance's "cases" list the
	 * element is matched by identity against every bin, and if it is the instance's initializer
	 * list its position names a characteristic. Returns null once an element has no parent.
	 */
	public AbstractBindingAccessor getModelElementForInstantiationElement(NdInstantiationElement element)
		throws NdMetaphorModelException {
		while (element != null) {
			NdInstantiationElement parent = element.getParent();

			if (parent == null) {
				return null;
			}

			if (parent.isList()
				&& parent.getParent() == getMetaphorInstance()
				&& parent.getTemplateElementReference().equals(
					"cases")) {
				int characteristics = getCharacteristicCount();

				for (int i = 0; i < characteristics; i++) {
					int bins = getBinCount(i);

					for (int j = 0; j < bins; j++) {
						Bin bin = getBin(i, j);

						if (bin.getElement() == element) {
							return bin;
						}
					}
				}
			}

			if (parent.isList()
				&& parent.getParent() == getMetaphorInstance()
				&& parent
					.getTemplateElementReference()
					.equals(
					"__ND_ScoredCharacteristicInitializersVH")) {
				NdInstantiationList characteristics = (NdInstantiationList) parent;
				int index = characteristics.indexOf(element);

				if (index != -1) {
					return getCharacteristic(index);
				}
			}

			element = parent;
		}

		return null;
	}

	private boolean fixModelState(
		ScoreReasonOptions options,
		ScoreCharacteristic[] characteristics,
		NdInstantiationList cases,
		StringBuffer nodeModifiedEx) {
		boolean fixed = false;

		// Both repairs always run, so reason codes are checked even after the bin list has been
		// rewritten.
		if (syncBinElements(characteristics, cases)) {
			fixed = true;
		}

		if (fixInvalidReasonCodes(
			options,
			characteristics,
			nodeModifiedEx)) {
			fixed = true;
		}

		return fixed;
	}

	/**
	 * The replacement is the first allowed code of the first bin of the first characteristic, or
	 * blank when that list is empty; with no characteristics or no bins nothing is replaced.
	 */
	private boolean fixInvalidReasonCodes(
		ScoreReasonOptions options,
		ScoreCharacteristic[] characteristics,
		StringBuffer nodeModifiedEx) {
		boolean fixed = false;
		boolean modified = false;
		StringBuffer replacementList = new StringBuffer();
		String[] allowedReasonCodes = null;

		if (characteristics.length > 0
			&& characteristics[0].getBinCount() > 0) {
			try {
				allowedReasonCodes = characteristics[0].getBin(0).getAllowedReasonCodes();
			} catch (NdMetaphorModelException ex) {
				replacementList.append('\n');
				replacementList.append(
					"InternalError: exception getting allowed reason codes.");
			}
		}

		String newCode = null;

		if (allowedReasonCodes != null) {
			String[] allowed = allowedReasonCodes;

			if (allowed.length > 0) {
				newCode = allowed[0];
			} else {
				newCode = EMPTY;

				if (options.isExcludeZero()) {
					replacementList.append('\n');
					replacementList.append(
						NdStrings.getString("EmptyOrNonExistentReasonCodeList"));
				}
			}

			for (int i = 0; i < characteristics.length; i++) {
				for (int j = 0;
					j < characteristics[i].getBinCount();
					j++) {
					Bin bin = characteristics[i].getBin(j);
					boolean binValid = true;

					try {
						// With exclusion on, a blank code is filled silently; any other code is
						// kept only if the bin reports itself valid, and a read error counts as
						// invalid.
						if (getInnovatorModelSupport().getValueOrDefault(
							bin.getElement(),
							"__ND_ReasonCodeVH",
							EMPTY)
							.equals(EMPTY)
							&& options.isExcludeZero()) {
							bin.setReasonCodeName(newCode);
							fixed = true;
						} else {
							binValid = bin.isValid();
						}
					} catch (NdMetaphorModelException ex) {
						binValid = false;
					}

					// Only invalid bins produce a note; for example, with allowed codes "R1" and
					// "R2", an invalid code becomes "R1" and the note names R1.
					if (!binValid) {
						modified = true;
						bin.setReasonCodeName(newCode);
						fixed = true;
					}
				}
			}
		}

		// newCode is set whenever modified is true, since both are only set inside the block that
		// assigns it.
		if (modified) {
			replacementList.append('\n');
			replacementList.append(newCode.equals(EMPTY)
							? NdStrings.getString("InvalidReasonCodesSetToBlank")
							: NdStrings.formatWith1(
								"InvalidReasonCodesReplaced",
								newCode));
		}

		// Notes reach the user only when exclusion is on; the repairs themselves happen either
		// way.
		if (options.isExcludeZero()) {
			nodeModifiedEx.append(replacementList.toString());
		}

		return fixed;
	}

	/**
	 * Rebuilds the "cases" list in characteristic and bin order, leaving out all-other bins. The
	 * list is rewritten only when the lengths differ or an element differs by identity at some
	 * position, and true is
	 * returned only then.
	 */
	private boolean syncBinElements(
		final ScoreCharacteristic[] characteristics,
		final NdInstantiationList cases) {
		Vector v = new Vector(200, 500);

		for (int i = 0; i < characteristics.length; ++i) {
			for (int j = 0;
				j < characteristics[i].getBinCount();
				++j) {
				Bin bin = characteristics[i].getBin(j);

				if (!bin.isAllOther()) {
					v.addElement(bin.getElement());
				}
			}
		}

		NdInstantiationElement[] current = cases.getElements();
		NdInstantiationElement[] unique =
			new NdInstantiationElement[v.size()];
		v.copyInto(unique);
		// For example, bins [b1, b2] against a stored list [b2, b1] have equal lengths but differ
		// at position 0, so the list is rewritten.
		boolean different = unique.length != current.length;

		for (int i = 0; !different && i < unique.length; ++i) {
			if (unique[i] != current[i]) {
				different = true;

				break;
			}
		}

		if (different) {
			cases.removeAll();

			for (int i = 0; i < unique.length; ++i) {
				cases.addElement(unique[i]);
			}
		}

		return different;
	}

	/**
	 * Missing arguments or values are not reported; a default-value failure is reported only if it
	 * holds some other kind of exception, and all other exceptions are reported.
	 */
	private boolean isReportableException(
		Exception exception) {
		if (exception instanceof NdWrappedRuntimeException) {
			Throwable srcExc =
				((NdWrappedRuntimeException) exception)
					.getSourceThrowable();

			if (srcExc instanceof NdMissingArgumentException
				|| srcExc instanceof NdMissingValueException) {
				return false;
			} else if (srcExc instanceof NdDefaultValueException) {
				NdDefaultValueException defEx =
					(NdDefaultValueException) srcExc;
				Exception[] all = defEx.getExceptions();

				// A default-value failure with no inner exceptions is not reported.
				if (all == null || all.length == 0) {
					return false;
				}

				// For example, inner exceptions [missing value, missing argument] give false,
				// while [missing value, some other exception] give true.
				for (int i = 0; i < all.length; ++i) {
					if (!(all[i] instanceof NdMissingArgumentException)
						&& !(all[i] instanceof NdMissingValueException)) {
						return true;
					}
				}

				if (all.length > 0) {
					return false;
				}
			}
		}

		return true;
	}

	//////////////////////////////////////////////////////////
	// DAG view support
	//

	public NdMetaphorInstanceModel getInstanceModel() {
		return this;
	}

	/**
	 * Graph queries on this model answer empty; the graph itself is built by getDAG.
	 */
	public NdDAGNode getRootNode() {
		return null;
	}

	public int getNodeSuccessorsCount(NdDAGNode node) {
		return 0;
	}

	public int getNodePredecessorsCount(NdDAGNode node) {
		return 0;
	}

	public NdDAGNode getNodeSuccessor(NdDAGNode node, int index) {
		return null;
	}

	public NdDAGNode getNodePredecessor(NdDAGNode node, int index) {
		return null;
	}

	public List getNodeSuccessors(NdDAGNode node) {
		return null;
	}

	public String getNodeConditionLabel(NdDAGNode node) {
		return null;
	}

	/**
	 * Expects nodes created as ScoreModelNode, such as those built by getDAG, and reads their
	 * stored condition.
	 */
	public String getNodeConditionSrl(
		TemplateRenderer renderer,
		NdDAGNode node)
		throws TemplateRenderException {
		return ((ScoreModelNode) node).getCondition();
	}

	public TextWriter genNodeActionSrl(
		MetaphorGraph graph,
		NdContentContainer container,
		NdDAGNode node)
		throws TemplateRenderException {
		return ((ScoreModelNode) node).generateContent(graph, container);
	}

	/**
	 * Returns the bin's own SRL text.
	 */
	private String getBinSrl(
		TemplateRenderer concern,
		Bin varDim)
		throws TemplateRenderException {
		String result = varDim.getSrl();
		return result;
	}

	/**
	 * Characteristics whose counted ranges number this many or fewer get a flat list of bin nodes
	 * rather than a split tree.
	 */
	private final static int LINEAR_SEARCH_THRESHOLD = 4;

	/**
	 * Splits the sorted ranges from lower to upper at mid: a half with two or more ranges gets a
	 * condition node and recursion, a half with one range gets an action node for that range's
	 * bin. For 0 to 4, mid is 2, giving halves 0 to 1 and 2 to 4.
	 */
	private void addRangeNodes(
		TemplateRenderer renderer,
		ScoreLeafNode leaf,
		String dataType,
		int id,
		Vector ranges,
		ScoreModelNode spine,
		String variableName,
		int lower,
		int upper)
		throws TemplateRenderException {
		final int size = upper - lower + 1;
		final int mid = lower + ((size) / 2);
		NdRangeOrDiscreteValue mr =
			(NdRangeOrDiscreteValue) ranges.elementAt(mid);
		String[] mBounds = mr.getBounds();
		boolean needTail = false;

		// process the low range
		//
		if (size / 2 >= 2) {
			StringBuffer condBuf =
				new StringBuffer(
					new StringBuffer().append(variableName).append(
						" < ").toString());

			if (dataType == "string") {
				condBuf.append(
					new StringBuffer().append("\"").append(
						mBounds[0]).append(
						"\"").toString());
			} else {
				condBuf.append(mBounds[0]);
			}

			SyntheticNode synthNode =
				new SyntheticNode(id++, condBuf.toString());
			synthNode.addPredecessor(spine);
			spine.addSuccessor(synthNode);
			addRangeNodes(
				renderer,
				leaf,
				dataType,
				id,
				ranges,
				synthNode,
				variableName,
				lower,
				mid - 1);
		} else { // small enough so we have an action
			NdRangeOrDiscreteValue ndMR =
				(NdRangeOrDiscreteValue) ranges.elementAt(lower);
			Bin otherDim = (Bin) ndMR.getOwnerObject();
			ActionNode binNode =
				new ActionNode(
					id++,
					otherDim.getNodeLabel(),
					getBinSrl(renderer, otherDim),
					new CharacteristicNode(
						otherDim,
						super.getInnovatorModelSupport()));
			spine.addSuccessor(binNode);
			binNode.addPredecessor(spine);
			NdRangeOrDiscreteValue currentRange =
				(NdRangeOrDiscreteValue) ranges.elementAt(lower);
			String[] bBounds = currentRange.getBounds();

			// When the single low range does not end where the mid range starts there is a gap, so
			// a node for the last bin is added below.
			if (!(bBounds[bBounds.length - 1].equals(mBounds[0]))) {
				needTail = true;
			}

		}

		// process the high range
		//
		if (size - (size / 2) >= 2) {
			StringBuffer condBuf = new StringBuffer();

			if (dataType == "string") {
				condBuf.append(
					new StringBuffer().append("\"").append(
						mBounds[0]).append(
						"\"").toString());
			} else {
				condBuf.append(mBounds[0]);
			}

			condBuf.append(
				new StringBuffer().append(" <= ").append(
					variableName).toString());

			SyntheticNode synthNode =
				new SyntheticNode(id++, condBuf.toString());
			synthNode.addPredecessor(spine);
			spine.addSuccessor(synthNode);
			addRangeNodes(
				renderer,
				leaf,
				dataType,
				id,
				ranges,
				synthNode,
				variableName,
				mid,
				upper);
		} else { // small enough so we have an action
			NdRangeOrDiscreteValue ndMR =
				(NdRangeOrDiscreteValue) ranges.elementAt(upper);
			Bin otherDim = (Bin) ndMR.getOwnerObject();
			ActionNode binNode =
				new ActionNode(
					id++,
					otherDim.getNodeLabel(),
					getBinSrl(renderer, otherDim),
					new CharacteristicNode(
						otherDim,
						super.getInnovatorModelSupport()));
			spine.addSuccessor(binNode);
			binNode.addPredecessor(spine);
			NdRangeOrDiscreteValue currentRange =
				(NdRangeOrDiscreteValue) ranges.elementAt(upper);
			String[] bBounds = currentRange.getBounds();

			// A gap between the single high range and the mid range also calls for the tail node,
			// added at most once per call.
			if (!needTail && !(bBounds[0].equals(mBounds[mBounds.length - 1]))) {
				needTail = true;
			}
		}

		// The tail node points at the characteristic's last bin, the same bin getDAG uses as the
		// default.
		if (needTail) { // add a node for the characteristic's last bin

			ScoreCharacteristic current =
				leaf.getAttributeNode().getAttribute();
			Bin empty = current.getBin(current.getBinCount() - 1);
			ActionNode binNode =
				new ActionNode(
					id++,
					new CharacteristicNode(
						empty,
						super.getInnovatorModelSupport()));
			spine.addSuccessor(binNode);
			binNode.addPredecessor(spine);
		}
		// else don't need extra tail check
	}

	/**
	 * Returns the first non-null comparison operator found among the bins, or null when no bin has
	 * one.
	 */
	private String getBoundType(
		ScoreCharacteristic characteristic) {
		for (int j = 0; j < characteristic.getBinCount(); j++) {
			Bin bin = characteristic.getBin(j);
			String comparison = bin.getComparisonOperator();

			if (comparison != null) {
				return comparison;
			}
		}

		return null;
	}

	/**
	 * Searches depth-first, left before right, and returns the binary node that holds the first
	 * RuleAttribute or RuleOperand met. Returns null when there is none.
	 */
	private RuleBinaryNode findComparisonRule(RuleNode node) {
		RuleNode result = null;

		if (node instanceof RuleAttribute) {
			result = node;
		} else if (node instanceof RuleOperand) {
			result = node;
		} else if (node instanceof RuleBinaryNode) {
			RuleBinaryNode binNode = (RuleBinaryNode) node;
			RuleNode[] subNodes =
				{
					binNode.getLeft(),
					binNode.getRight()};

			for (int i = 0; i < subNodes.length; ++i) {
				result = (subNodes[i] instanceof RuleAttribute
					|| subNodes[i] instanceof RuleOperand)
					? binNode : findComparisonRule(subNodes[i]);

				if (result != null) {
					break;
				}
			}
		}

		return (RuleBinaryNode) result;
	}

	/**
	 * Unwraps any wrappers first, so a wrapped number or string still counts; a boolean constant
	 * does not.
	 */
	private boolean isNonBooleanConstant(RuleNode node) {
		while (node instanceof RuleWrapper) {
			node = ((RuleWrapper) node).getWrapped();
		}

		return node instanceof RuleConstant
			&& !(((RuleConstant) node).getValue() instanceof Boolean);
	}

	// Compiles the bin's first rule text, finds its comparison and returns
	// the side that is not a non-boolean constant.
	private String parseRuleLiteral(
		TemplateRenderer renderer,
		Bin bin)
		throws TemplateRenderException {
		String result = null;
		NdRuleAgent agent = renderer.getRuleAgent();

		// Only the first rule text of the bin is compiled; compile and resource errors leave the
		// result null.
		try {
			String source = bin.getRuleText(0);
			NdStringRuleBaseResource resource =
				new NdStringRuleBaseResource(source);
			BooleanInitRule anonRule =
				new BooleanInitRule(agent, resource);
			RuleCompiler compiler = new RuleCompiler(anonRule, true);
			RuleBinaryNode tree = (RuleBinaryNode) compiler.compile();

			// When neither side of the comparison is a non-boolean constant, no variable is picked
			// and the result stays null.
			RuleBinaryNode cmpNode = findComparisonRule(tree);

			if (cmpNode != null) {
				if (isNonBooleanConstant(cmpNode.getLeft())) {
					result = cmpNode.getRight().toString();
				} else if (isNonBooleanConstant(cmpNode.getRight())) {
					result = cmpNode.getLeft().toString();
				}
			}
		} catch (NdCompilationException e) {
			//leave result as null so that normal processing occurs 
		} catch (NdResourceException e) {
			//leave result as null so that normal processing occurs 
		}

		return result;
	}

	private int countBinsBefore(
		ScoreCharacteristic cr) {
		// The last bin of a characteristic is not counted.
		int ctr2 = 0;

		// For example, bins with 2, 3 and 1 ranges give 5.
		for (int binIdx = 0;
			binIdx < cr.getBinCount() - 1;
			binIdx++) {
			ctr2 = ctr2 + cr.getBin(binIdx).getRangeCount();

			for (int rangeIdx = 0;
				rangeIdx < ctr2;
				rangeIdx++) {
			}
		}

		return ctr2;
	}

	/**
	 * Gives each characteristic a leaf node under the root with condition "true", then either one
	 * action node per bin except the last, or a condition node covering all ranges with a split
	 * tree below; the last bin is always added as the default action node.
	 */
	public DagView getDAG(
		TemplateRenderer renderer)
		throws TemplateRenderException {
		int nodeID = 0;
		RootNode root = new RootNode(nodeID++);
		int numCharacteristics = this.getCharacteristicCount();

		for (int i = 0; i < numCharacteristics; ++i) {
			ScoreCharacteristic cr = this.getCharacteristic(i);
			ScoreLeafNode charNode =
				new ScoreLeafNode(
					nodeID++,
					cr.getLabel(),
					i,
					"true",
					new AttributeNode(
						cr,
						super.getInnovatorModelSupport()));
			root.addSuccessor(charNode);
			charNode.addPredecessor(root);
			int numBins = countBinsBefore(cr);
			String rangeDataType = null;
			String rangeVariableName = null;
			int numActualBins = cr.getBinCount();

			// The variable and data type are looked for only when there is more than one bin;
			// otherwise the flat list is used.
			if (numActualBins > 1) {
				rangeDataType = getBoundType(cr);
				rangeVariableName =
					parseRuleLiteral(renderer, cr.getBin(0));
			}

			// Falls back to the flat list when no variable was found, when 4 or fewer ranges are
			// counted, or when there is no operator or the type is boolean.
			if (rangeVariableName == null
				|| numBins <= LINEAR_SEARCH_THRESHOLD
				|| rangeDataType == null
				|| rangeDataType == "boolean") {
				for (int j = 0; j < numActualBins - 1; j++) {
					Bin bin = cr.getBin(j);
					ActionNode binNode =
						new ActionNode(
							nodeID++,
							bin.getNodeLabel(),
							getBinSrl(renderer, bin),
							new CharacteristicNode(
								bin,
								super.getInnovatorModelSupport()));
					charNode.addSuccessor(binNode);
					binNode.addPredecessor(charNode);
				}
			} else {
				Vector sortedRanges =
					cr.getSortedRanges();
				int lower = 0;
				int upper = sortedRanges.size() - 1;
				ScoreModelNode spine = charNode;
				NdRangeOrDiscreteValue lowR =
					(NdRangeOrDiscreteValue) sortedRanges
						.elementAt(lower);
				String[] lowBounds = lowR.getBounds();
				NdRangeOrDiscreteValue highR =
					(NdRangeOrDiscreteValue) sortedRanges
						.elementAt(upper);
				String[] highBounds = highR.getBounds();
				StringBuffer condBuf = new StringBuffer();
				boolean lowUnbounded = false;

				// For example, a lower bound 10 that is inclusive and an upper bound 50 that is
				// exclusive on variable age give "10 <= age and age < 50".
				if (lowR instanceof Bin.BoundedValue) {
					Bin.BoundedValue bv =
						(Bin.BoundedValue) lowR;

					if (!bv.hasLowerBound()) {
						lowUnbounded = true;
					} else {
						if (rangeDataType == "string") {
							condBuf.append(
								new StringBuffer().append("\"").append(
									lowBounds[0]).append(
									"\"").toString());
						} else {
							condBuf.append(lowBounds[0]);
						}

						if (bv.isLowerBoundInclusive()) {
							condBuf.append(" <= ");
						} else {
							condBuf.append(" < ");
						}
						condBuf.append(rangeVariableName);
					}
				} else {
					if (rangeDataType == "string") {
						condBuf.append(
							new StringBuffer().append("\"").append(
								lowBounds[0]).append(
								"\"").toString());
					} else {
						condBuf.append(lowBounds[0]);
					}

					condBuf.append(" <= ");
					condBuf.append(rangeVariableName);
				}

				if (highR instanceof Bin.BoundedValue) {
					Bin.BoundedValue bv =
						(Bin.BoundedValue) highR;

					if (bv.hasUpperBound()) {
						if (!lowUnbounded) {
							condBuf.append(" and ").append(
								rangeVariableName);
						}

						if (bv.isUpperBoundInclusive()) {
							condBuf.append(" <= ");
						} else {
							condBuf.append(" < ");
						}

						if (rangeDataType == "string") {
							condBuf.append(
								new StringBuffer().append("\"").append(
									highBounds[highBounds.length - 1]).append(
									"\"").toString());
						} else {
							condBuf.append(
								highBounds[highBounds.length - 1]);
						}
					}
				} else {
					if (!lowUnbounded) {
						condBuf.append(" and ").append(
							rangeVariableName);
					}

					condBuf.append(" <= ");

					if (rangeDataType == "string") {
						condBuf.append(
							new StringBuffer().append("\"").append(
								highBounds[highBounds.length - 1]).append(
								"\"").toString());
					} else {
						condBuf.append(highBounds[highBounds.length - 1]);
					}
				}

				// The outer condition node covers the whole sorted range, and addRangeNodes builds
				// the split tree under it.
				SyntheticNode synthNode =
					new SyntheticNode(nodeID++, condBuf.toString());
				synthNode.addPredecessor(spine);
				spine.addSuccessor(synthNode);
				addRangeNodes(
					renderer,
					charNode,
					rangeDataType,
					nodeID,
					sortedRanges,
					synthNode,
					rangeVariableName,
					lower,
					upper);
			}

			// The last bin of each characteristic is added as its default action.
			Bin defaultBin = cr.getBin(numActualBins - 1);
			ActionNode defaultBinNode =
				new ActionNode(
					nodeID++,
					new CharacteristicNode(
						defaultBin,
						super.getInnovatorModelSupport()));
			charNode.addSuccessor(defaultBinNode);
			defaultBinNode.addPredecessor(charNode);
		}

		return new ScoreModelGraphAdapter(this, root);
	}

	public NdDAGNode findNode(NdInstantiationElement element) throws GraphModelException {
		return null;
	}
	
	///////////////////////////////////////////////////////////
	// Support for getting executor
	//
	
	private NdDecisionMetaphorDescriptor getDescriptor() {
		return getMetaphorDescriptor();
	}
	
	/**
	 * The mode comes from the descriptor's getIcon value; when that is null or empty, the rule
	 * set's default is used, and when that is null too, the fallback options decide.
	 */
	public String getEffectiveExecutionMode(NdExecutionModeOptions fallback) {
		String mode = getDescriptor().getIcon();

		if (mode == null || mode.length() < 1) {
			mode = NdRuleSet.getDefaultExecutionMode();

			if (mode == null) {
				if (fallback.getUseCompiledExecutionModeByDefault()) {
					mode = NdRuleSet.COMPILED_EXECUTION_MODE;						
				} else {
					mode = fallback.getScoreModelDefaultExecutionMode();
				}
			}
		}

		return mode;
	}
	
	/**
	 * The renderer argument is not needed; the declarations come from the base model.
	 */
	public NdPromSrlParameterContent[] getFormalParameterDeclarations(
		TemplateRenderer renderer)
		throws TemplateRenderException {
		return super.getFormalParameters();
	}
	
	public NdPromSrlVariableContent[] getLocalVariableDeclarations(
		TemplateRenderer renderer)
		throws TemplateRenderException {
		return super.getLocalVariables();
	}

	public NdPromSrlNamedObjectContent[] getLocalObjectDeclarations(
		TemplateRenderer renderer)
		throws TemplateRenderException {
		return super.getLocalObjects();
	}

	public NdContentContainer[] getUserDefinedPatterns(
		TemplateRenderer renderer)
		throws TemplateRenderException {
		return super.getUserDefinedPatterns();
	}

	
	public NdContentContainer[] getUserDefinedRules(
		TemplateRenderer renderer)
		throws TemplateRenderException {
		return super.getUserDefinedRules();
	}
	
	/**
	 * The return type name comes from the descriptor's getTooltip value.
	 */
	public String getReturnTypeName() {
	    return getMetaphorDescriptor().getTooltip();
	}
	
	////////////////////////////////
	// Returns score model settings.
	//
	
	public ScoreReasonOptions getSettings() {
		return settings;
	}
	
	/**
	 * Reads the same settings flag as getUseReasonCodes.
	 */
	public boolean isReturnReasons() {
		return settings.isExcludeZero();
	}

}
