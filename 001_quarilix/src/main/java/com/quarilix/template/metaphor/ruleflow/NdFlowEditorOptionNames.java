/*
 * Defines property keys for rule flow editor graphics options, built by joining dotted key
 * fragments, plus an array listing a selected set of them. General settings sit under
 * ruleflow.graphics.general and node settings under ruleflow.graphics.nodes. As interface fields,
 * all of these are implicitly public, static and final.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.template.metaphor.MetaphorPropertyKeys;

public interface NdFlowEditorOptionNames extends MetaphorPropertyKeys {
   // ------------------------------------------------------------------------
   // Constants

   String GRAPHICS_GENERAL = "ruleflow.graphics.general";
   String GRAPHICS_NODES = "ruleflow.graphics.nodes";

   // Root key for graphic settings.
   String GRAPHICS_ROOT = "iwag.ruleflow.graphics";

   // Prefix for all general graphic font related options.
   String GENERAL_FONT_PREFIX = GRAPHICS_GENERAL + ".font.";

   // Default node font.
   String GENERAL_FONT_DEFAULT = GENERAL_FONT_PREFIX + "default";

   // Prefix for all general graphic show related options.
   String GENERAL_SHOW_PREFIX = GRAPHICS_GENERAL + ".show.";

   /**
    * Resolves to ruleflow.graphics.general.show.name.field. GENERAL_SHOW_PREFIX already ends with
    * a dot, so suffixes added to it must not start with one.
    */
   String SHOW_NAME_FIELD = GENERAL_SHOW_PREFIX + "name.field";

   /**
    * This key, the four DRAWING margin and grid keys and NODES_ABBREVIATED are, like
    * SHOW_NAME_FIELD, left out of OPTION_NAMES.
    */
   String LINE_STYLE = GRAPHICS_GENERAL + ".drawing.linestyle";

   String DRAWING_HOR_MARGIN = GRAPHICS_GENERAL + ".drawing.hormargin";
   String DRAWING_VERT_MARGIN = GRAPHICS_GENERAL + ".drawing.vertmargin";

   String DRAWING_HOR_GRID_SEP = GRAPHICS_GENERAL + ".drawing.horgridsep";
   String DRAWING_VERT_GRID_SEP = GRAPHICS_GENERAL + ".drawing.vertgridsep";

   String NODES_ABBREVIATED = GRAPHICS_GENERAL + ".nodes.abbreviated";

   // Prefixes for all general graphic color related options.
   String GENERAL_COLOR_BACKGROUND = GRAPHICS_GENERAL + ".color.background";

   String LINE_COLOR = GRAPHICS_GENERAL + ".line.color";
   String LINE_ARROW_COLOR = GRAPHICS_GENERAL + ".line.arrow.color";

   String COLOR_HIGHLIGHT = GRAPHICS_GENERAL + ".color.highlight";

   // Horizontal and vertical separation of flowchart nodes.
   String GRAPH_HOR_SEP = GRAPHICS_GENERAL + ".graph.horsep";
   String GRAPH_VERT_SEP = GRAPHICS_GENERAL + ".graph.vertsep";

   // Absolute minimum step size of a line.
   String LINE_ABSOL_MIN_STEP = GRAPHICS_GENERAL + ".line.absolminstep";

   String INSERT_COLOR_NODE = GRAPHICS_GENERAL + ".insert.color.node";
   String INSERT_COLOR_LINE = GRAPHICS_GENERAL + ".insert.color.line";

   String INSERT_SIZE_WIDTH = GRAPHICS_GENERAL + ".insert.size.width";
   String INSERT_SIZE_HEIGHT = GRAPHICS_GENERAL + ".insert.size.height";

   String COLOR_SHADOW = GRAPHICS_GENERAL + ".color.shadow";
   String COLOR_SHADOW_DEPTH = GRAPHICS_GENERAL + ".color.shadowdepth";

   String DRAWING_ORIENTATION = GRAPHICS_GENERAL + ".drawing.orientation";

   // Prefixes for commonly used flowgraph nodes options.
   String TASK_COLOR_BACKGROUND = GRAPHICS_NODES + ".task.color.background";
   String TASK_COLOR_FRAME = GRAPHICS_NODES + ".task.color.frame";
   String SUBPROCESS_COLOR_BACKGROUND = GRAPHICS_NODES + ".subprocess.color.background";
   String SUBPROCESS_COLOR_FRAME = GRAPHICS_NODES + ".subprocess.color.frame";
   String EVENT_COLOR_BACKGROUND = GRAPHICS_NODES + ".event.color.background";
   String EVENT_COLOR_FRAME = GRAPHICS_NODES + ".event.color.frame";
   /**
    * Loop and decision nodes have only a background color key, while task, subprocess, event and
    * start/end nodes also have a frame color key.
    */
   String LOOP_COLOR_BACKGROUND = GRAPHICS_NODES + ".loop.color.background";
   String DECISION_COLOR_BACKGROUND = GRAPHICS_NODES + ".decision.color.background";
   String STARTEND_COLOR_BACKGROUND = GRAPHICS_NODES + ".startend.color.background";
   String STARTEND_COLOR_FRAME = GRAPHICS_NODES + ".startend.color.frame";
   String DELETION_TEXT_COLOR = GRAPHICS_NODES + ".deletion.text.color";

   String INSTANCE_COLOR_SHADOW = GRAPHICS_NODES + ".instance.color.shadow";

   /**
    * Node keys already sit under ruleflow.graphics.nodes, so this one resolves to
    * ruleflow.graphics.nodes.nodes.abbrevlength, with the segment repeated.
    */
   String NODES_ABBREV_LENGTH = GRAPHICS_NODES + ".nodes.abbrevlength";
   String NODES_DISPLAY_CONDITION = GRAPHICS_NODES + ".nodes.displaycondition";
   /**
    * OPTION_NAMES below lists 30 keys, from GENERAL_FONT_DEFAULT to this one. A new key becomes
    * part of that set only when it is added to the array by hand.
    */
   String NODES_CONDITION_ABBREV_LENGTH = GRAPHICS_NODES + ".nodes.conditionabbrevlength";

   // ------------------------------------------------------------------------
   // Static members

   String OPTION_NAMES[] = {GENERAL_FONT_DEFAULT, GENERAL_COLOR_BACKGROUND,
                            LINE_COLOR, LINE_ARROW_COLOR, COLOR_HIGHLIGHT,
                            GRAPH_HOR_SEP, GRAPH_VERT_SEP, LINE_ABSOL_MIN_STEP,
                            INSERT_COLOR_NODE, INSERT_COLOR_LINE,
                            INSERT_SIZE_WIDTH, INSERT_SIZE_HEIGHT,
                            COLOR_SHADOW, COLOR_SHADOW_DEPTH,
                            DRAWING_ORIENTATION,
                            TASK_COLOR_BACKGROUND, TASK_COLOR_FRAME,
                            SUBPROCESS_COLOR_BACKGROUND, SUBPROCESS_COLOR_FRAME,
                            EVENT_COLOR_BACKGROUND, EVENT_COLOR_FRAME,
                            LOOP_COLOR_BACKGROUND,
                            DECISION_COLOR_BACKGROUND,
                            STARTEND_COLOR_BACKGROUND, STARTEND_COLOR_FRAME,
                            DELETION_TEXT_COLOR, INSTANCE_COLOR_SHADOW,
                            NODES_ABBREV_LENGTH, NODES_DISPLAY_CONDITION,
                            NODES_CONDITION_ABBREV_LENGTH};
}
