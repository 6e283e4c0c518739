/*
 * Collects the string keys under which code editor options are named, all starting with the
 * "codeeditor" prefix. Related keys are built from a parent key plus one dotted segment.
 * ALL_OPTION_NAMES gathers a fixed subset of these keys together with one key that has no constant
 * of its own.
 */
package com.quarilix.template.metaphor.code;

/**
 * The names of options used by code editor.
 *
 */
public interface NdCodeEditorOptionNames {

    /**
     * Every key in this interface starts with OPTION_ROOT followed by a dot. IWAG_ROOT is the same
     * root placed under "iwag".
     */
    public static final String OPTION_ROOT = "codeeditor";
    public static final String IWAG_ROOT = "iwag.codeeditor";

    /**
     * SYNTAX_COLOR is the parent of the per-token color keys, each adding one segment. For
     * example, SYNTAX_COLOR plus ".literal" equals SYNTAX_COLOR_LITERAL.
     */
    public static final String SYNTAX_COLOR = "codeeditor.syntaxColor";
    public static final String SYNTAX_COLOR_LITERAL = "codeeditor.syntaxColor.literal";
    public static final String SYNTAX_COLOR_OPERATOR = "codeeditor.syntaxColor.operator";
    public static final String SYNTAX_COLOR_STATEMENT = "codeeditor.syntaxColor.statement";
    public static final String SYNTAX_COLOR_SEPARATOR = "codeeditor.syntaxColor.separator";
    public static final String SYNTAX_COLOR_TYPE = "codeeditor.syntaxColor.type";
    public static final String SYNTAX_COLOR_IDENTIFIER = "codeeditor.syntaxColor.identifier";
    public static final String SYNTAX_COLOR_COMMENT = "codeeditor.syntaxColor.comment";
    
    public static final String TAB_SIZE = "codeeditor.tabSize";

    /**
     * Each of these flags is its feature's key followed by ".enabled".
     */
    public static final String SYNTAX_COLOR_ENABLED = "codeeditor.syntaxColor.enabled";
    public static final String ERROR_HIGHLIGHTING_ENABLED = "codeeditor.errorHighlighting.enabled";
    public static final String SYNTAX_HINTS_ENABLED = "codeeditor.syntaxHints.enabled";

    public static final String CODE_COMPLETION_ENABLED = "codeeditor.codeCompletion.enabled";
    public static final String CODE_COMPLETION_SORT = "codeeditor.codeCompletion.sort";
    /**
     * These two completion keys add a segment naming what completion shows.
     */
    public static final String CODE_COMPLETION_SHOW_FUNCTIONALS = "codeeditor.codeCompletion.showFunctionalsInConditions";
    public static final String CODE_COMPLETION_SHOW_STATIC_MEMBERS = "codeeditor.codeCompletion.showObjectStaticMembers";
    public static final String CODE_COMPLETION_AUTO_COMPLETE = "codeeditor.codeCompletion.autoComplete";

    /**
     * The prefixes end with a dot, so appending a name gives a full key. COLOR_BACKGROUND is
     * COLOR_PREFIX plus "background", and FONT_DEFAULT is FONT_PREFIX plus "default". SHOW_PREFIX
     * has no fixed key in this interface.
     */
    public static final String COLOR_PREFIX = "codeeditor.color.";
    public static final String FONT_PREFIX = "codeeditor.font.";
    public static final String SHOW_PREFIX = "codeeditor.show.";

    public static final String COLOR_BACKGROUND = "codeeditor.color.background";
    public static final String FONT_DEFAULT = "codeeditor.font.default";
    
    /**
     * Holds 17 keys, including the literal "codeeditor.syntaxChecked". It leaves out
     * CODE_COMPLETION_SORT, both show-completion keys and the two roots, so a new option appears
     * here only if it is added to this array explicitly.
     */
    public static final String ALL_OPTION_NAMES [] = {
        COLOR_BACKGROUND,
        FONT_DEFAULT,
        "codeeditor.syntaxChecked",
        SYNTAX_COLOR_COMMENT,
        SYNTAX_COLOR_IDENTIFIER,
        SYNTAX_COLOR_LITERAL,
        SYNTAX_COLOR_OPERATOR,
        SYNTAX_COLOR_SEPARATOR,
        SYNTAX_COLOR_STATEMENT,
        SYNTAX_COLOR_TYPE,
        SYNTAX_COLOR,
        SYNTAX_COLOR_ENABLED,
        ERROR_HIGHLIGHTING_ENABLED,
        CODE_COMPLETION_ENABLED,
        SYNTAX_HINTS_ENABLED,
        TAB_SIZE,
        CODE_COMPLETION_AUTO_COMPLETE
    };
}
