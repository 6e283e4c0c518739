package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.MetaphorPropertyKeys;

/**
 * Interface for the preference and property keys used in decision graph metaphor.
 */
public interface DecGraphPreferenceKeys extends MetaphorPropertyKeys {

    /**
     * Keys below are built from this prefix, e.g. COLOR_LINK is "decgraph.color.link". Strings
     * joined only from literals and other constants are compile-time constants that Java copies
     * into the classes using them, so a changed value reaches those classes only when they are
     * recompiled.
     */
    String PREFIX = "decgraph";
    /**
     * No key in this interface is built from this prefix.
     */
    String LEGACY_PREFIX = "iwag.decgraph";
    //
    // Used to identify color preferences.
    //
    String COLOR_PREFIX = PREFIX + ".color.";
    //
    // Used to identify font preferences.
    //
    String FONT_PREFIX = PREFIX + ".font.";
    //
    // Used to identify visibility preferences.
    //
    String SHOW_PREFIX = PREFIX + ".show.";
    //
    // Used to identify view preferences.
    //
    String VIEW_PREFIX = PREFIX + ".view.";

    /**
     * Resolves to "decgraph.view.class".
     */
    String VIEW_CLASS = VIEW_PREFIX + "class";  // identifies the class of rendering view.

    /*** DECISION GRAPH COLOR KEYS ***/

    //
    // DecGraph color keys.
    String COLOR_BACKGROUND = COLOR_PREFIX + "background";
    String COLOR_DIALOG_BACKGROUND = COLOR_PREFIX + "dialog.background";
    String COLOR_CONDITION_NODE = COLOR_PREFIX + "condition.node";
    String COLOR_CONDITION_NODE_TEXT = COLOR_PREFIX + "condition.node.text";
    String COLOR_CONDITION_NODE_BOUNDARY = COLOR_PREFIX + "condition.node.boundary";
    String COLOR_ACTION_NODE = COLOR_PREFIX + "action.node";
    String COLOR_ACTION_NODE_TEXT = COLOR_PREFIX + "action.node.text";
    String COLOR_LINK = COLOR_PREFIX + "link";
    String COLOR_LINK_TEXT = COLOR_PREFIX + "link.text";
    String COLOR_SHADOW = COLOR_PREFIX + "shadow";
    String COLOR_TOOLTIP_BORDER = COLOR_PREFIX + "tooltip.border";
    String COLOR_TOOLTIP_BACKGROUND = COLOR_PREFIX + "tooltip.background";
    String COLOR_TOOLTIP_TEXT = COLOR_PREFIX + "tooltip.text";
    String COLOR_PLANET_NAV_BACKGROUND = COLOR_PREFIX + "planet.nav.background";
    String COLOR_PLANET_NAV_BUTTON_BACKGROUND = COLOR_PREFIX + "planet.nav.button.background";
    String COLOR_PLANET_NAV_BUTTON_TEXT = COLOR_PREFIX + "planet.nav.button.text";
    String COLOR_PRESENTER_OVERVIEW_BACKGROUND = COLOR_PREFIX + "presenter.overview.background";
    String COLOR_PRESENTER_OVERVIEW_BOX = COLOR_PREFIX + "presenter.overview.box";

    /**
     * Preference key for retrieving the preferred stripe color for the odd alternating rows.
     */
    String COLOR_ODD_STRIPE = COLOR_PREFIX + "odd.stripe";

    /**
     * Preference key for retrieving the preferred stripe color for the even alternating rows.
     */
    String COLOR_EVEN_STRIPE = COLOR_PREFIX + "even.stripe";

    /*** DECISION GRAPH FONT KEYS ***/
    String FONT_COMMAND = FONT_PREFIX + "command";
    String FONT_CONDITION_NODE = FONT_PREFIX + "condition.node";
    String FONT_ACTION_NODE = FONT_PREFIX + "action.node";
    String FONT_LINK = FONT_PREFIX + "link";
    String FONT_DEFAULT = FONT_PREFIX + "default";

    /*** DECISION GRAPH VISIBILITY AND OPTION KEYS ***/

    /**
     * Name field flag can be turned on and off for visibility.
     */
    String SHOW_NAME_FIELD = SHOW_PREFIX + "name.field";

    /*** DECISION GRAPH VIEW KEYS ***/

    String HIDDEN_VIEW_PREFIX = "hidden." + VIEW_PREFIX;

    /**
     * Key used to identify the current rendering depth preference.
     */
    String HIDDEN_VIEW_RENDERING_DEPTH = HIDDEN_VIEW_PREFIX + "rendering.depth";

    //
    // Hidden view keys
    //
    String HIDDEN_VIEW_NODE_SEPARATION = HIDDEN_VIEW_PREFIX + "node.separation";
    /**
     * Hidden keys put "hidden." ahead of the prefix, e.g.
     * "hidden.decgraph.view.planet.nav.button.height", so a test for keys starting with
     * "decgraph." does not match them.
     */
    String HIDDEN_VIEW_PLANET_NAV_BUTTON_HEIGHT = HIDDEN_VIEW_PREFIX + "planet.nav.button.height";

    /*** DECISION GRAPH PRESENTATION KEYS ***/

    /**
     * Key used to identify whether or not to show labels on top of lines of the decision graph.
     */
    String SHOW_LABELS_ON_TOP = PREFIX + ".show." + "labelsontop";

    /**
     * Preference key controlling variable repetition in the decision graph.
     */
    String VARIABLE_REPETITION = PREFIX + ".variablerepetition";

    /**
     * Key used to identify whether the levels of the nodes in the decision graph are preserved between views.
     */
    String PRESERVE_LEVELS_BETWEEN_VIEWS = PREFIX + ".preservelevelsbetweenviews";


    /**
     * Key used to identify whether arrowheads should be shown on the decision graph.
     */
    String SHOW_ARROWHEADS = SHOW_PREFIX + "arrowheads";

    /**
     * Key used to identify whether or not curves are drawn on decision graph links or not.
     */
    String USE_CURVES = PREFIX + ".use.curves";

    /**
     * Key used to identify the width of links in the decision graph.
     */
    String LINK_WIDTH = PREFIX + ".link.width";

    /**
     * Key used to identify whether or not to show segment ids on the decision graph.
     */
    String SHOW_SEGMENT_IDS = SHOW_PREFIX + "segmentids";

    /**
     * Key used to identify the label style of the condition nodes.
     */
    String CONDITION_NODE_LABEL_STYLE = PREFIX + ".condition.node.label.style";

    //
    // Highlighting keys
    //

    /**
     * Key used to identify how to highlight the decision graph.
     */
    String HIGHLIGHT_TYPE = PREFIX + ".highlight.type";
    String HIGHLIGHT_MODE = PREFIX + ".highlight.mode";
    /**
     * Resolves to "decgraph.show.counts", the same form as the SHOW_PREFIX keys although written
     * out in full; SHOW_LABELS_ON_TOP is built the same way.
     */
    String SHOW_COUNTS = PREFIX + ".show.counts";

    // values
    String VALUE_NONE = "None";
    /**
     * These strings fill the value arrays below. Spacing and case differ between them ("Fade Away"
     * against "ThroughSelection"), so each must be used exactly as written.
     */
    String VALUE_COLOR = "Color";
    String VALUE_FADE_AWAY = "Fade Away";
    String VALUE_INVISIBLE = "Invisible";
    String VALUE_SELECTION = "Selection";
    String VALUE_THROUGH_SELECTION = "ThroughSelection";
    String VALUE_BELOW_SELECTION = "BelowSelection";
    String VALUE_ABOVE_SELECTION = "AboveSelection";
    String VALUE_PARENTS = "Parents";
    String VALUE_CHILDREN = "Children";
    String VALUE_SIBLINGS = "Siblings";
    String VALUE_SAME_VARIABLE = "SameVariable";
    String VALUE_EXECUTION_FREQUENCY = "ExecutionFrequency";

    // display
    String[] RENDERING_DEPTH_VALUES = {"Brief", "Compact", "Ranges", "Full"};
    /**
     * Each label array runs parallel to its value array: label i belongs to value i. Both must
     * keep the same length and order: 4 rendering depths, 4 highlight types, 9 highlight modes and
     * 2 view types. Labels are looked up through NdStrings when the interface is initialized and
     * keep the strings found then.
     */
    String[] RENDERING_DEPTH_LABELS = {
                                      NdStrings.getString("Brief"),
                                      NdStrings.getString("Compact"),
                                      NdStrings.getString("Ranges"),
                                      NdStrings.getString("Full")};
    /**
     * VALUE_NONE comes last, pairing it with "NoHighlight", the last label.
     */
    String[] HIGHLIGHT_TYPE_VALUES = {VALUE_COLOR, VALUE_FADE_AWAY, VALUE_INVISIBLE, VALUE_NONE};

    String[] HIGHLIGHT_TYPE_LABELS = {
                                     NdStrings.getString("HighlightByColor"),
                                     NdStrings.getString("HighlightByFading"),
                                     NdStrings.getString("HighlightByVisibility"),
                                     NdStrings.getString("NoHighlight")};

    /**
     * Position pairs each mode with its label, e.g. VALUE_THROUGH_SELECTION at index 1 with
     * "HighlightAncestorsAndDescendants".
     */
    String[] HIGHLIGHT_MODE_VALUES = {
                                     VALUE_SELECTION, VALUE_THROUGH_SELECTION, VALUE_BELOW_SELECTION,
                                     VALUE_ABOVE_SELECTION, VALUE_PARENTS, VALUE_CHILDREN, VALUE_SIBLINGS,
                                     VALUE_SAME_VARIABLE,
                                     VALUE_EXECUTION_FREQUENCY};

    String[] HIGHLIGHT_MODE_LABELS = {
                                     NdStrings.getString("HighlightSelectedNodes"),
                                     NdStrings.getString("HighlightAncestorsAndDescendants"),
                                     NdStrings.getString("HighlightDescendantsOnly"),
                                     NdStrings.getString("HighlightAncestorsOnly"),
                                     NdStrings.getString("HighlightParents"),
                                     NdStrings.getString("HighlightChildren"),
                                     NdStrings.getString("HighlightSiblings"),
                                     NdStrings.getString("HighlightNodesOfSameVariable"),
                                     NdStrings.getString("HighlightByFrequency")};

    // End highlighting keys
    //


    /**
     * Key for selecting the QE bindings in the decision graph wizard.
     */
    String WIZARD_SELECT_QE_BINDINGS = "decgraph.wizard.select.qe.bindings";

    /**
     * View type values and their display labels.
     */
    String VIEW_TYPE_TREE = "Tree";
    String VIEW_TYPE_OODG = "OODG";
    String VIEW_TYPE_EDAG = "EDAG";
    String VIEW_TYPE_ACTION_GRAPH = "ACTION_GRAPH";
    /**
     * Only the tree and OODG types are listed; VIEW_TYPE_EDAG and VIEW_TYPE_ACTION_GRAPH have no
     * entry or label here.
     */
    String[] VIEW_TYPE_VALUES = {VIEW_TYPE_TREE, VIEW_TYPE_OODG};
    String[] VIEW_TYPE_LABELS = {NdStrings.getString("LeveledTree"), NdStrings.getString("OODag")};


    /**
     * Keys of the saved decision graph preferences.
     */
    public static final String[] SAVED_PREFERENCE_KEYS =
                                                        new String[] {
                                                         SHOW_NAME_FIELD,
                                                         COLOR_BACKGROUND,
                                                         COLOR_DIALOG_BACKGROUND,
                                                         COLOR_CONDITION_NODE,
                                                         COLOR_CONDITION_NODE_TEXT,
                                                         COLOR_ACTION_NODE,
                                                         COLOR_ACTION_NODE_TEXT,
                                                         COLOR_LINK,
                                                         COLOR_LINK_TEXT,
                                                         COLOR_SHADOW,
                                                         COLOR_TOOLTIP_BORDER,
                                                         COLOR_TOOLTIP_BACKGROUND,
                                                         COLOR_TOOLTIP_TEXT,
                                                         COLOR_PLANET_NAV_BACKGROUND,
                                                         COLOR_PLANET_NAV_BUTTON_BACKGROUND,
                                                         COLOR_PLANET_NAV_BUTTON_TEXT,
                                                         COLOR_PRESENTER_OVERVIEW_BACKGROUND,
                                                         COLOR_PRESENTER_OVERVIEW_BOX,
                                                         FONT_COMMAND,
                                                         FONT_CONDITION_NODE,
                                                         FONT_ACTION_NODE,
                                                         FONT_LINK,
                                                         FONT_DEFAULT,
                                                         VIEW_CLASS,
                                                         HIDDEN_VIEW_RENDERING_DEPTH,
                                                         HIDDEN_VIEW_NODE_SEPARATION,
                                                         HIDDEN_VIEW_PLANET_NAV_BUTTON_HEIGHT,
                                                         PRESERVE_LEVELS_BETWEEN_VIEWS,
                                                         LINK_WIDTH,
                                                         COLOR_ODD_STRIPE,
                                                         SHOW_ARROWHEADS,
                                                         SHOW_SEGMENT_IDS,
                                                         SHOW_COUNTS,
                                                         COLOR_CONDITION_NODE_BOUNDARY,
                                                         COLOR_EVEN_STRIPE,
                                                         SHOW_LABELS_ON_TOP,
                                                         USE_CURVES,
                                                         CONDITION_NODE_LABEL_STYLE,
                                                         HIGHLIGHT_MODE,
                                                         VARIABLE_REPETITION,
                                                         HIGHLIGHT_TYPE};

}
