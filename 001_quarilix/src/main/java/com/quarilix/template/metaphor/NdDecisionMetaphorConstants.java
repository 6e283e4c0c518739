/*
 * Integer codes for metaphor kinds, rule parts, and decision table, tree and graph layouts, plus a
 * path separator and a few defaults.
 */
package com.quarilix.template.metaphor;

/**
 * Codes are numbered from 0 within each group and repeat across groups, so a value means something
 * only together with the group it came from; 0 is both a decision tree and a condition.
 */
public interface NdDecisionMetaphorConstants {

    // metaphor types
    public static final int METAPHOR_DECISION_TREE = 0;
    public static final int METAPHOR_DECISION_TABLE = 1;
    public static final int METAPHOR_SCORE_MODEL = 2;
    public static final int METAPHOR_CODE_EDITOR = 3;
    public static final int METAPHOR_RULEFLOW = 4;
    public static final int METAPHOR_DECISION_GRAPH = 5;

    // rule id type
    public static final int METAPHOR_CONDITION = 0;
    public static final int METAPHOR_ACTION = 1;

    // decision table orientations types
    public static final int DECTABLE_ORIENTATION_HORIZONTAL = 0;
    public static final int DECTABLE_ORIENTATION_VERTICAL = 1;

    // decision table layout types
    public static final int DECTABLE_LAYOUT_SINGLE_AXIS_ROWS = 0;
    public static final int DECTABLE_LAYOUT_SINGLE_AXIS_COLS = 1;
    public static final int DECTABLE_LAYOUT_DOUBLE_AXIS = 2;
    public static final int DECTABLE_LAYOUT_SINGLE_AXIS = 3;

    // decision axis types
    public static final int DECTABLE_AXIS_ROW = 0;
    public static final int DECTABLE_AXIS_COLUMN = 1;

    // decision table axis types
    public static final int DECTABLE_AXIS_TYPE_CONDITION = 0;
    public static final int DECTABLE_AXIS_TYPE_CONDITION_OPTIONAL = 1;
    public static final int DECTABLE_AXIS_TYPE_ACTION = 2;
    public static final int DECTABLE_AXIS_TYPE_ACTION_OPTIONAL = 3;

    /**
     * Case and other continue the axis type numbering after the four condition and action kinds.
     */
    public static final int DECTABLE_AXIS_TYPE_CASE = 4;
    public static final int DECTABLE_AXIS_TYPE_OTHER = 5;

    // decision tree layout types
    public static final int DECTREE_LAYOUT_LEFT_TO_RIGHT = 0;
    public static final int DECTREE_LAYOUT_RIGHT_TO_LEFT = 1;
    public static final int DECTREE_LAYOUT_TOP_TO_BOTTOM = 2;
    public static final int DECTREE_LAYOUT_BOTTOM_TO_TOP = 3;

    // Decision*Graph layout types
    public static final int DECGRAPH_LAYOUT_LEFT_TO_RIGHT = 0;
    /**
     * Decision graph layouts reuse the values of the matching decision tree layouts, 0 and 2, and
     * have no code for 1 or 3.
     */
    public static final int DECGRAPH_LAYOUT_TOP_TO_BOTTOM = 2;

    // Decision BOM Path separator
    public static final String BOM_ELEMENT_PATH_SEPARATOR = ".";

    public static final int DEFAULT_DYNAMIC_BOM_DEPTH = 2;

    // Parameter Provider Suffix
    public static final String PARAM_CLASSPROPERTIES_PROVIDER_SUFFIX = "properties provider";
}
