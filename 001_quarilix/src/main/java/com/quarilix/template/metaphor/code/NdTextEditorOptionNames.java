/*
 * Names of text editor options as string constants, grouped into feature names, their matching
 * enabled switches, completion popup settings, and display and layout settings.
 */
package com.quarilix.template.metaphor.code;

public interface NdTextEditorOptionNames {
  
    public static final String syntaxColor = "syntaxColor";
    public static final String errorHighlighting = "errorHighlighting";
    public static final String codeCompletion = "codeCompletion";
    public static final String syntaxHints = "syntaxHints";

    /**
     * Each of these is the matching feature name above with the suffix .enabled, so syntaxColor
     * pairs with syntaxColor.enabled.
     */
    public static final String syntaxColorEnabled = "syntaxColor.enabled";
    public static final String errorHighlightingEnabled = "errorHighlighting.enabled";
    public static final String codeCompletionEnabled = "codeCompletion.enabled";
    public static final String syntaxHintsEnabled = "syntaxHints.enabled";

    public static final String autoComplete = "autoComplete";
    public static final String autoPopupDelay = "autoPopupDelay";
    public static final String popupMaxChars = "popupMaxChars";
    public static final String popupMaxRows = "popupMaxRows";
    public static final String popupBgColor = "popupBgColor";
    public static final String popupTextColor = "popupTextColor";

    public static final String showFunctionalsInConditions = "showFunctionalsInConditions";
    public static final String showObjectStaticMembers = "showObjectStaticMembers";
    public static final String showSignatures = "showSignatures";
    public static final String sort = "sort";
    public static final String tabSize = "tabSize";
}
