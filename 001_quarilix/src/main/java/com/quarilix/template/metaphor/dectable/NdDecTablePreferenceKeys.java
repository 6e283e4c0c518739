/*
 * Defines the preference keys of the dec table metaphor as dotted strings built by concatenation,
 * so each group (color, font, show, filter, CSV export/import) shares a prefix under the
 * "dectable" root. Hidden keys use the same root behind a "hidden." prefix. ALL_PREFERENCE_KEYS
 * gathers the leaf keys into one array. A new key joins that set only if it is added to the array
 * by hand.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.MetaphorPropertyKeys;

/**
 * Keys used for user preferences for this metaphor. There are two groups: keys
 * used for user level preferences and those under
 * {@link #HIDDEN_DECTABLE_PREFIX}.
 */
public interface NdDecTablePreferenceKeys extends MetaphorPropertyKeys {
    /**
     * Root of every derived prefix below, so changing it renames all of them; for example,
     * COLOR_GRID becomes "dectable.color.grid".
     */
    public static final String DECTABLE_PREFIX = "dectable";

    /**
     * Written as a literal, so it does not follow DECTABLE_PREFIX if the root changes.
     */
    public static final String IWAG_DECTABLE_KEY = "iwag.dectable";
    /**
     * Each group prefix ends with a dot, so leaf keys append a bare name: COLOR_PREFIX +
     * "background" gives "dectable.color.background".
     */
    public static final String COLOR_PREFIX = DECTABLE_PREFIX + "."
        + "color.";
    public static final String FONT_PREFIX = DECTABLE_PREFIX + "."
        + "font.";

    public static final String SHOW_PREFIX = DECTABLE_PREFIX + "."
        + "show.";

    public static final String FILTER_PREFIX = DECTABLE_PREFIX + "."
        + "filter.";

    /**
     * Gives "dectable.csvexportimport.", which CSV_EXPORT_IMPORT_DEFAULT extends with "default".
     */
    public static final String CSV_EXPORT_IMPORT_PREFIX = DECTABLE_PREFIX
        + "." + "csvexportimport.";

    // Colors
    public static final String COLOR_BACKGROUND = COLOR_PREFIX + "background";
    /**
     * Leaf names may be dotted themselves; this yields "dectable.color.cell.listelement.border".
     */
    public static final String COLOR_CELL_LISTELEMENT_BORDER = COLOR_PREFIX
        + "cell.listelement.border";
    public static final String COLOR_GRID = COLOR_PREFIX + "grid";
    public static final String COLOR_MARGIN = COLOR_PREFIX + "margin";
    public static final String COLOR_CONDITION_COLUMN = COLOR_PREFIX
        + "condition.column";
    public static final String COLOR_CONDITION_ROW = COLOR_PREFIX
        + "condition.row";
    public static final String COLOR_ACTION = COLOR_PREFIX + "action";
    /**
     * The header key extends the name of COLOR_CONDITION_COLUMN with ".header", so a prefix match
     * on "dectable.color.condition.column" finds both keys.
     */
    public static final String COLOR_CONDITION_COLUMN_HEADER = COLOR_PREFIX
        + "condition.column.header";
    public static final String COLOR_CONDITION_ROW_HEADER = COLOR_PREFIX
        + "condition.row.header";
    public static final String COLOR_ACTION_HEADER = COLOR_PREFIX
        + "action.header";
    public static final String COLOR_CELL_TEXT = COLOR_PREFIX + "cell.text";
    public static final String COLOR_HEADER_TEXT = COLOR_PREFIX + "header.text";
    public static final String COLOR_SELECTION_BORDER = COLOR_PREFIX
        + "selection.border";

    // Fonts
    public static final String FONT_DEFAULT = FONT_PREFIX + "default";

    // CSV Export Import
    public static final String CSV_EXPORT_IMPORT_DEFAULT = CSV_EXPORT_IMPORT_PREFIX
            + "default";

    // Filters
    public static final String FILTER_DEFAULT = FILTER_PREFIX + "default";

    /**
     * Show keys give "dectable.show." names, such as "dectable.show.action.headers".
     */
    public static final String SHOW_ACTION_HEADERS = SHOW_PREFIX
        + "action.headers";

    public static final String SHOW_FORMATS_BUTTON = SHOW_PREFIX
    + "formats.button";
 
    public static final String SHOW_NAME_FIELD = SHOW_PREFIX + "name.field";

    /**
     * The "hidden." part comes first, giving "hidden.dectable.". Hidden keys therefore do not
     * start with DECTABLE_PREFIX.
     */
    public static final String HIDDEN_DECTABLE_PREFIX = "hidden."
        + DECTABLE_PREFIX + ".";
    public static final String HIDDEN_SELECTION_BORDER_THICKNESS = HIDDEN_DECTABLE_PREFIX
        + "selection.border.thickness";
    public static final String HIDDEN_SELECTION_BORDER_ROUNDED = HIDDEN_DECTABLE_PREFIX
        + "selection.border.rounded";
    /**
     * Gives "hidden.dectable.row.threshold"; the column threshold below follows the same pattern.
     */
    public static final String HIDDEN_ROW_THRESHOLD = HIDDEN_DECTABLE_PREFIX
        + "row.threshold";
    public static final String HIDDEN_COLUMN_THRESHOLD = HIDDEN_DECTABLE_PREFIX
        + "column.threshold";

    /**
    	 * Key that controls whether the canPaste checks are done on the
    	 * client or server.
    	 */
    public static final String HIDDEN_CAN_PASTE_CHECKS_SERVER = HIDDEN_DECTABLE_PREFIX
        + "can-paste-checks-server";

    // Preference keys of this metaphor, not including HIDDEN_CAN_PASTE_CHECKS_SERVER
    public static final String[] ALL_PREFERENCE_KEYS = { SHOW_NAME_FIELD, COLOR_BACKGROUND,
        COLOR_CELL_LISTELEMENT_BORDER, COLOR_GRID, COLOR_MARGIN,
        COLOR_CONDITION_COLUMN, COLOR_CONDITION_ROW, COLOR_ACTION,
        COLOR_CONDITION_COLUMN_HEADER, COLOR_CONDITION_ROW_HEADER,
        COLOR_ACTION_HEADER, COLOR_CELL_TEXT, COLOR_HEADER_TEXT,
        COLOR_SELECTION_BORDER, FONT_DEFAULT, CSV_EXPORT_IMPORT_DEFAULT,
        SHOW_ACTION_HEADERS, FILTER_DEFAULT, SHOW_FORMATS_BUTTON,
        HIDDEN_SELECTION_BORDER_THICKNESS, HIDDEN_SELECTION_BORDER_ROUNDED,
        HIDDEN_ROW_THRESHOLD, HIDDEN_COLUMN_THRESHOLD };
    
    // Configuration wizard keys
    public static final String WIZARD_GENERATE_LOCAL_TEMPLATES = "dectable.wizard.generate.local.templates";
    /**
     * The wizard keys are literal "dectable." strings, not built from DECTABLE_PREFIX, and they
     * are absent from ALL_PREFERENCE_KEYS.
     */
    public static final String WIZARD_SELECT_QE_BINDINGS = "dectable.wizard.select.qe.bindings";
    public static final String WIZARD_ADD_PROPERTIES_OPTIONAL = "dectable.wizard.add.properties.optional";
}
