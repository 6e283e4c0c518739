package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.MetaphorPropertyKeys;

/**
 * Only key strings live here. Most keys are built from SCOREMODEL, so renaming it changes every
 * key under which preferences are stored and read.
 */
public interface ScoreModelSettings extends MetaphorPropertyKeys {

    /**
     * The base name used by the score model settings.
     */
    static final String SCOREMODEL = "scoremodel";
    /**
     * Evaluates to "iwag.scoremodel". None of the setting keys below start with it.
     */
    static final String SCOREMODEL_PACKAGE_PREFIX = "iwag."+SCOREMODEL;

    /**
     * The common prefix for all score model color settings.
     */
    static final String COLOR_PREFIX = SCOREMODEL+".color.";

    /**
     * The common prefix for all score model font settings.
     */
    static final String FONT_PREFIX = SCOREMODEL+".font.";

    /**
     * The common prefix for all score model show settings.
     */
    static final String SHOW_PREFIX = SCOREMODEL+".show.";

    /**
     * The background color of the score model dialog. 
     */
    static final String COLOR_BACKGROUND = COLOR_PREFIX+"background";

    /**
     * The color of the grid in the score model dialog.
     */
    static final String COLOR_GRID     = COLOR_PREFIX+"grid";
    
    /**
     * The background bgcolor of the column headers in the score model dialog.
     */
    static final String COLOR_COLUMN_HEADER = COLOR_PREFIX+"column.header";

    /**
     * The color of the text in the main grid cells in the score model dialog.
     */
    static final String COLOR_CELL_TEXT = COLOR_PREFIX+"cell.text";

    /**
     * The color of the text in the the row and column headers in the score
     * model dialog.
     */
    static final String COLOR_HEADER_TEXT = COLOR_PREFIX+"header.text";

    /**
     * The color of the border of the selected cells in the score model dialog.
     */
    static final String COLOR_SELECTION_BORDER = COLOR_PREFIX+"selection.border";

    /**
     * The default font for the score model grid.
     */
    static final String FONT_DEFAULT = FONT_PREFIX+"default";

    /**
     * Whether or not to draw the row and column headers in the score model
     * grid.
     */
    static final String SHOW_ACTION_HEADERS  = SHOW_PREFIX+"action.headers";

    /**
     * Whether or not to draw the grid lines in the score model grid.
     */
    static final String SHOW_GRID = SHOW_PREFIX+"grid";

    /**
     * Whether or not to show the Name field in the score model dialog for 
     * setting the KeywordValue used for the name of the score for precalculation.
     */
    static final String SHOW_NAME_FIELD = SHOW_PREFIX + "name.field";

    /**
     * The common prefix for hidden score model settings.
     */
    static final String HIDDEN_PREFIX = "hidden."+SCOREMODEL+".";

    /**
     * Evaluates to "hidden.scoremodel.range.validation.enabled". It starts with HIDDEN_PREFIX
     * rather than SCOREMODEL, so a match on the "scoremodel." prefix does not include it.
     */
    static final String HIDDEN_RANGE_VALIDATION_ENABLED = HIDDEN_PREFIX + "range.validation.enabled";

    /**
     * The keys which identify the user settings in the preferences service.
     */
    static final String[] SETTING_KEYS = 
    {
        SHOW_NAME_FIELD,
        
        COLOR_BACKGROUND,
        COLOR_GRID,
        COLOR_COLUMN_HEADER,
        COLOR_CELL_TEXT,
        COLOR_HEADER_TEXT,
        COLOR_SELECTION_BORDER,
        FONT_DEFAULT,
        SHOW_ACTION_HEADERS,
        
        HIDDEN_RANGE_VALIDATION_ENABLED
    };
    
    /**
     * These wizard keys repeat the "scoremodel." text as a literal instead of using SCOREMODEL,
     * and they are not listed in SETTING_KEYS.
     */
    static final String WIZARD_GENERATE_LOCAL_TEMPLATES = "scoremodel.wizard.generate.local.templates";
    static final String WIZARD_ADD_PROPERTIES_OPTIONAL = "scoremodel.wizard.add.properties.optional";
    static final String WIZARD_SELECT_PRECALC_SCORE = "scoremodel.wizard.select.precalc.score";
}
