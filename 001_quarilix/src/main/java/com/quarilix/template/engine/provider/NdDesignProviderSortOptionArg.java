package com.quarilix.template.engine.provider;

import com.quarilix.util.NdItemSortOption;

/**
 * A <code>NdDesignProviderSortOptionArg</code> is a selectable argument used
 * to define the sorting options used to sort the elements of lists.
 */
public class NdDesignProviderSortOptionArg extends
		NdDesignProviderSelectableArg {
	/**
	 * The default name of the argument used to indicate the sorting properties
	 * to be used. "<code>sort-option</code>".
	 */
	public static final String ARG_SORT_OPTION = "sort-option";
	/**
	 * Kept for findMatchingSortOption, in the same order as the choices built from it.
	 */
	private NdItemSortOption[] options;

	/**
	 * Creates an argument defining the sorting to be used for a list. This
	 * constructor assumes that the argument's name is
	 * <code>sort-option</code> and its options are all the system defined
	 * options defined in {@link NdItemSortOption#SORT_OPTIONS}.
	 */
	public NdDesignProviderSortOptionArg() {
		// The argument is named "sort-option" and offers every option in SORT_OPTIONS.
		this(ARG_SORT_OPTION, NdItemSortOption.SORT_OPTIONS);
	}

	/**
	 * Creates an argument defining the sorting to be used for a list. This
	 * constructor accepts the argument only for the provided argument name,
	 * with all the system defined options as defined in
	 * {@link NdItemSortOption#SORT_OPTIONS}.
	 */
	public NdDesignProviderSortOptionArg(String argName) {
		this(argName, NdItemSortOption.SORT_OPTIONS);
	}

	/**
	 * Creates an argument defining the sorting to be used for a list. This
	 * constructor accepts the argument only for the provided set of options. It
	 * is expected that <code>options</code> consist of a subset of
	 * all the system defined options as defined in
	 * {@link NdItemSortOption#SORT_OPTIONS}.
	 */
	public NdDesignProviderSortOptionArg(NdItemSortOption[] options) {
		this(ARG_SORT_OPTION, options);
	}

	/**
	 * Creates an argument defining the sorting to be used for a list. This
	 * constructor accepts the argument only for the provided argument name, and
	 * only with the subset of options defined. It is expected that
	 * <code>options</code> consist of a subset of all the
	 * system defined options as defined in {@link NdItemSortOption#SORT_OPTIONS}.
	 */
	public NdDesignProviderSortOptionArg(String argName,
			NdItemSortOption[] options) {
		super(argName);
		// Display name, description and mandatory are fixed here, and callers may override them
		// afterwards.
		setDisplayName(NdStrings.getString("SortingArgDisplayName"));
		setDescription(NdStrings.getString("SortingArgDescription"));
		setMandatory(true);
		this.options = options;
		// choices[i] and displayChoices[i] both come from options[i]. An empty options array gives
		// empty choices and no default, and a null array throws NullPointerException.
		String[] choices = new String[options.length];
		String[] displayChoices = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			NdItemSortOption option = options[i];
			choices[i] = option.getName();
			displayChoices[i] = option.getDisplayName();
			// Compared by identity. The default is set only when SORT_CASE_INSENSITIVE is among
			// the options; otherwise it stays null. For example, options {SORT_CASE_INSENSITIVE}
			// makes its name the default.
			if (option == NdItemSortOption.SORT_CASE_INSENSITIVE) {
				setDefaultValue(option.getName());
			}
		}
		setChoices(choices);
		setDisplayChoices(displayChoices);
	}

	/**
	 * Finds the sort option matching the provided sort name.
	 * 
	 * @return an <code>NdItemSortOption</code> whose name matches <code>sortOptionName</code>,
	 *         or <code>null</code> if none does.
	 */
	public NdItemSortOption findMatchingSortOption(String sortOptionName) {
		// A null name matches nothing.
		if (sortOptionName == null) {
			return null;
		}
		// Names are compared exactly and case-sensitively with equals. If two options share a
		// name, the first one wins.
		for (int i = 0; i < options.length; i++) {
			if (sortOptionName.equals(options[i].getName())) {
				return options[i];
			}
		}
		return null;
	}
}
