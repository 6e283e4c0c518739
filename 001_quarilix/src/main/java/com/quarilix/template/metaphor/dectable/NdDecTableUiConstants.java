/*
 * Holds the string and int constants used when generating dec table markup; it has only static
 * final fields.
 */
package com.quarilix.template.metaphor.dectable;

/**
 * String and index constants used by the dec table markup.
 * 
 */
public final class NdDecTableUiConstants {

    // Constants for markup generation
    public final static String MOVE_UP_ENABLED_SINGLE="MoveUpEnabledSingle";
    public final static String MOVE_UP_DISABLED_SINGLE="MoveUpDisabledSingle";
    public final static String MOVE_DOWN_ENABLED_SINGLE="MoveDownEnabledSingle";
    public final static String MOVE_DOWN_DISABLED_SINGLE="MoveDownDisabledSingle";
    public final static String CREATE_ENABLED="CreateEnabled";
    public final static String DELETE_ENABLED="DeleteEnabled";
    public final static String DELETE_DISABLED="DeleteDisabled";
    public final static String ADD="add";
    /**
     * The delete, up and down prefixes all end in "_||_", which separates the action word from
     * whatever is appended after it.
     */
    public final static String DELETE_PREFIX="delete_||_";
    public final static String UP_PREFIX="up_||_";
    public final static String DOWN_PREFIX="down_||_";

    public final static String IMAGE_CACHE="imageCache";

    /**
     * -1 lies outside every zero-based index, so it can mark that no index applies.
     */
    public final static int NO_INDEX=-1;
    
    /**
     * Marks the prologue data
     */
    public final static String PROLOGUE_MARKER = "<!--MVH_PROLOGUE-->";

    /**
     * Marks the epilogue data
     */
    public final static String EPILOGUE_MARKER = "<!--MVH_EPILOGUE-->";

    /**
     * Has no closing ">", so it also matches select tags that carry attributes.
     */
    public final static String SELECT_TAG_START = "<select";

}
